/*
 * Callback reporting the address item picked at a given level.
 */
package com.talnevel.utilslib.widget.selAddress.listener;

import com.talnevel.utilslib.widget.selAddress.model.AddressItem;

public interface OnAddressSelectedListener {
    void onAddressSelected(int level, AddressItem address);
}
