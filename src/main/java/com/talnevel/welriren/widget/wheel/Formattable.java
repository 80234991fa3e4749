/*
 * Single-method contract for the label a wheel draws for each item.
 */
package com.talnevel.welriren.widget.wheel;

/**
 * An item a WheelView can show: the text it draws for it.
 */
public interface Formattable {
    String format();
}
