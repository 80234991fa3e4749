/*
 * Loads the address items for a level and a given item, then delivers the result to the callback.
 */
package com.talnevel.utilslib.widget.selAddress.model;

public interface AddressRepository {
    void load(int level, AddressItem addressItem, AddressLoadCallback callback);
}
