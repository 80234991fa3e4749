/*
 * Comparator for SortItem lists that puts '#' rows last and otherwise compares the letter strings
 * lexicographically.
 */
package com.talnevel.welriren.widget.sortlistview;

import java.util.Comparator;

/**
 * Orders rows by their letter, with the rows filed under "#" (names not starting with a Latin
 * letter) last.
 */
public class PinyinComparator implements Comparator<SortItem> {
    @Override
    public int compare(SortItem a, SortItem b) {
        boolean aOther = "#".equals(a.getSortLetters());
        boolean bOther = "#".equals(b.getSortLetters());
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        // Two '#' rows reach here and compare equal; the letter strings must not be null.
        return a.getSortLetters().compareTo(b.getSortLetters());
    }
}
