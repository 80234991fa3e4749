/*
 * Receives the result of an address load: the item list, or the exception on failure.
 */
package com.talnevel.utilslib.widget.selAddress.model;

import java.util.List;

public interface AddressLoadCallback {
    void onSuccess(List<AddressItem> list);
    void onFailure(Exception throwable);
}
