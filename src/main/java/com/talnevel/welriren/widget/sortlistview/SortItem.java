/*
 * Immutable row of the letter-sorted list; sortLetters is the key PinyinComparator orders by, and
 * it must not be null.
 */
package com.talnevel.welriren.widget.sortlistview;

/**
 * One row of a letter-sorted list: the shown name, its code, and the letter it is filed under.
 */
public class SortItem {
    private final String name;
    private final String code;
    /**
     * "#" files the row after every letter.
     */
    private final String sortLetters;

    public SortItem(String name, String code, String sortLetters) {
        this.name = name;
        this.code = code;
        this.sortLetters = sortLetters;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}
