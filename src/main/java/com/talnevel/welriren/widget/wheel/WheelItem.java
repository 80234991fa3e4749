/*
 * Formattable holding a fixed label; format returns the constructor's string unchanged.
 */
package com.talnevel.welriren.widget.wheel;

/**
 * A wheel item that shows a fixed text.
 */
public class WheelItem implements Formattable {
    private final String text;

    public WheelItem(String text) {
        this.text = text;
    }

    @Override
    public String format() {
        return text;
    }
}
