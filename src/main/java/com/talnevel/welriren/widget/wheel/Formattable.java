package com.talnevel.welriren.widget.wheel;

/**
 * One row of a WheelView: the text it shows.
 */
public interface Formattable {
    String format();
}
