/*
 * Mutable tab description: an int id plus four nullable strings for title, icon, pressed icon and
 * action, each with a getter and setter. Equality, hashing and toString cover all five fields. The
 * no-argument constructor goes through the mask constructor so that every field takes its default.
 */
package com.talnevel.welriren.data.display;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NavigationTabItem {
    private int id;

    private String title;

    private String icon;

    private String pressedIcon;

    private String action;

    public NavigationTabItem(int id, String title, String icon, String pressedIcon, String action) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.pressedIcon = pressedIcon;
        this.action = action;
    }

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    // Arguments whose bit is set in mask fall back to their defaults.
    public NavigationTabItem(int id, String title, String icon, String pressedIcon, String action, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4, 8 and 16 select the defaults for id, title, icon, pressedIcon and action,
        // which are 0 or null. The marker argument is ignored.
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? (String) null : title, (mask & 4) != 0 ? (String) null : icon, (mask & 8) != 0 ? (String) null : pressedIcon, (mask & 16) != 0 ? (String) null : action);
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final void setPressedIcon(String pressedIcon) {
        this.pressedIcon = pressedIcon;
    }

    public final String getPressedIcon() {
        return this.pressedIcon;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    public final String getAction() {
        return this.action;
    }

    public NavigationTabItem() {
        // Mask 31 sets all five bits, so every field starts at its default.
        this(0, (String) null, (String) null, (String) null, (String) null, 31, (DefaultConstructorMarker) null);
    }

    /**
     * Equality and hashing read fields that have setters. Changing an item after it is used as a
     * HashMap key or HashSet element leaves it stored under its old hash.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof NavigationTabItem) {
                NavigationTabItem other = (NavigationTabItem) obj;
                return this.id == other.id && Intrinsics.areEqual(this.title, other.title) && Intrinsics.areEqual(this.icon, other.icon) && Intrinsics.areEqual(this.pressedIcon, other.pressedIcon) && Intrinsics.areEqual(this.action, other.action);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int hashCode() {
        // With id 1 and all strings null, each step only multiplies by 31, giving 31^4 = 923521.
        return ((((this.id * 31 + (this.title != null ? this.title.hashCode() : 0)) * 31 + (this.icon != null ? this.icon.hashCode() : 0)) * 31 + (this.pressedIcon != null ? this.pressedIcon.hashCode() : 0)) * 31 + (this.action != null ? this.action.hashCode() : 0));
    }

    public String toString() {
        return "NavigationTabItem(id=" + this.id + ", title=" + this.title + ", icon=" + this.icon + ", pressedIcon=" + this.pressedIcon + ", action=" + this.action + ")";
    }
}
