/*
 * Immutable value of an int id, a text, a color string and a SpannableString, with equality,
 * hashing and toString over all four fields. The no-argument constructor goes through the mask
 * constructor so that every field takes its default.
 */
package com.talnevel.welriren.data.display;

import android.text.SpannableString;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FilterDialogText {

    private final int id;

    private final String text;

    private final String textColor;

    private final SpannableString spannableString;

    public FilterDialogText(int id, String text, String textColor, SpannableString spannableString) {
        this.id = id;
        this.text = text;
        this.textColor = textColor;
        this.spannableString = spannableString;
    }

    public final int getId() {
        return id;
    }

    // Arguments whose bit is set in mask fall back to their defaults.
    public FilterDialogText(int id, String text, String textColor, SpannableString spannableString, int mask, DefaultConstructorMarker marker) {
        // Bit 1 resets id to 0, and bits 2, 4 and 8 reset text, textColor and spannableString to
        // null. The marker argument is never read.
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? (String) null : text, (mask & 4) != 0 ? (String) null : textColor, (mask & 8) != 0 ? (SpannableString) null : spannableString);
    }

    public final String getText() {
        return text;
    }

    public final String getTextColor() {
        return textColor;
    }

    public final SpannableString getSpannableString() {
        return spannableString;
    }

    public FilterDialogText() {
        // Mask 15 sets all four bits, so this form yields id 0 and three nulls.
        this(0, null, null, null, 15, null);
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof FilterDialogText) {
                FilterDialogText filterDialogText = (FilterDialogText) obj;
                // Every field must match, so two entries with the same id but different text are
                // not equal.
                if ((this.id == filterDialogText.id) && Intrinsics.areEqual(this.text, filterDialogText.text) && Intrinsics.areEqual(this.textColor, filterDialogText.textColor) && Intrinsics.areEqual(this.spannableString, filterDialogText.spannableString)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Uses the same 31-multiplier scheme and counts nulls as 0. For id 2 with every other
        // field null, the result is ((2*31)*31)*31 = 59582.
        int hashCode = this.id * 31;
        String str = this.text;
        int hashCode2 = 0;
        hashCode = (hashCode + (str != null ? str.hashCode() : 0)) * 31;
        String str2 = this.textColor;
        hashCode = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
        SpannableString spannableString = this.spannableString;
        if (spannableString != null) {
            hashCode2 = spannableString.hashCode();
        }
        return hashCode + hashCode2;
    }

    public String toString() {
        // Prints the label CommonFilterDialogText followed by all four fields.
        return "CommonFilterDialogText(id=" + this.id + ", text=" + this.text + ", textColor=" + this.textColor + ", spannableString=" + this.spannableString + ")";
    }
}
