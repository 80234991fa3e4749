/*
 * Holds one parsed TLV field as mutable state that callers fill in through the setters. getTagHex
 * is its only derived value, and it reads tLen to decide how many tag bytes to print.
 */
package com.zaldalia.p27.un.lib.model;

/**
 * One field of an EMV TLV string: a 1- or 2-byte tag (tag, then tag2), its length and its value
 * in hex.
 */
public class TLVModel {
    private int tLen;
    private char tag;
    private char tag2;
    private int len;
    private String value;

    public int getTLen() {
        return tLen;
    }

    public void setTLen(int tLen) {
        this.tLen = tLen;
    }

    public char getTag() {
        return tag;
    }

    public void setTag(char tag) {
        this.tag = tag;
    }

    public char getTag2() {
        return tag2;
    }

    public void setTag2(char tag2) {
        this.tag2 = tag2;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The tag in upper-case hex, e.g. "5A" or "5F34". */
    public String getTagHex() {
        // Only a tLen of 2 prints tag2; any other value, including the default 0, prints tag
        // alone. For example, tag 0x5F with tag2 0x34 and tLen 2 gives "5F34".
        return tLen == 2 ? String.format("%02X%02X", (int) tag, (int) tag2) : String.format("%02X", (int) tag);
    }
}
