/*
 * Builds a menu tree. Each Menu has a display name, an eCode and its own mutable list of children.
 * addSubMenu appends a child and returns this, so calls can be chained. A node without children is
 * a leaf, and only MenuRoot overrides isRoot to return true.
 */
package com.newland.mtype.module.common.lcd.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a device menu; its code comes back when the user picks it.
 */
public class Menu {

    private final String menuName;
    private final String eCode;
    private final List<Menu> subMenu = new ArrayList<Menu>();

    public Menu(String menuName, String eCode) {
        this.menuName = menuName;
        this.eCode = eCode;
    }

    /**
     * Appends with no check, so a duplicate entry is added twice.
     */
    public Menu addSubMenu(Menu menu) {
        subMenu.add(menu);
        return this;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getECode() {
        return eCode;
    }

    /**
     * Returns the live list, so adding to or removing from it changes the tree directly.
     */
    public List<Menu> getSubMenu() {
        return subMenu;
    }

    public boolean isLeaf() {
        return subMenu.isEmpty();
    }

    public boolean isRoot() {
        return false;
    }

    @Override
    public String toString() {
        return menuName + "(" + eCode + ")";
    }
}
