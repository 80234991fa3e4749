/*
 * Controls the screen: clearing it, drawing text and Picture shapes, the cursor position, colours
 * for normal and reversed text, the backlight, and menus. With FlushType.MANUAL, drawn content
 * reaches the screen only on flush. getFontSize and getLCDClass report the font cell and screen
 * sizes.
 */
package com.newland.mtype.module.common.lcd;

import com.newland.mtype.Module;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import java.util.concurrent.TimeUnit;

/**
 * The device's screen.
 */
public interface LCD extends Module {

    void clearScreen();

    void disableBackgroundLight();

    void draw(Picture pic);

    void draw(String text);

    void drawWithinTime(String text, int timer);

    void enableBackgroundLight();

    void flush();

    Point getCursorPosition();

    FontSize getFontSize();

    LCDClass getLCDClass();

    void setCursorPosition(Point target);

    void setDisplayType(DispType type);

    void setFlushType(FlushType type);

    void setNormalWordsColor(Color color);

    void setReversalBackgroundColor(Color color);

    void setReversalWordsColor(Color color);

    /**
     * Shows the tree under root and returns the Menu the user picks, waiting at most timeout in
     * timeUnit.
     */
    Menu showMenu(MenuRoot root, long timeout, TimeUnit timeUnit);
}
