/*
 * Callback a PickerDataSource uses to hand back the items it loaded for one level.
 */
package com.talnevel.welriren.widget.multiPicker.model;

import java.util.List;

/**
 * Receives the items of one picker level; an empty list means the level above was the last.
 */
public interface ItemsCallback<T> {
    void onItemsLoaded(List<T> items);
}
