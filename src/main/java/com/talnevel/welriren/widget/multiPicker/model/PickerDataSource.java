/*
 * Supplies items level by level, delivering them to the callback rather than returning them.
 */
package com.talnevel.welriren.widget.multiPicker.model;

/**
 * Loads the items of a picker level below the given parent (null for the first level).
 */
public interface PickerDataSource<T> {
    void loadItems(int level, T parent, ItemsCallback<T> callback);
}
