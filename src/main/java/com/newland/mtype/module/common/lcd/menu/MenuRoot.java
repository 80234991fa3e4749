/*
 * The unnamed top node of a menu tree, with an empty name and code. It is the only node whose
 * isRoot returns true.
 */
package com.newland.mtype.module.common.lcd.menu;

/**
 * The top of a menu tree; it is not shown itself.
 */
public class MenuRoot extends Menu {

    public MenuRoot() {
        super("", "");
    }

    @Override
    public boolean isRoot() {
        return true;
    }
}
