/*
 * A named tree node with an optional label, path and child list; items sort by name ignoring case,
 * and comparing against a non-MenuItem throws ClassCastException.
 */
package com.bbpos.audio;

import java.util.List;

final class MenuItem implements Comparable {

    public String name;
    public String path;
    public String label;
    public boolean expanded;
    public List<MenuItem> children;

    @Override
    public final int compareTo(Object object) {
        MenuItem menuItem1 = this;
        MenuItem menuItem2 = (MenuItem) object;
        return menuItem1.name.compareToIgnoreCase(menuItem2.name);
    }

}
