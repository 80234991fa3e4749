/*
 * Immutable, serializable value of a region code and name; the picker compares picks by code, and
 * its 全部 entry reuses the parent's code.
 */
package com.talnevel.utilslib.widget.selAddress.model;

import java.io.Serializable;

/**
 * One region of the address picker: its code, which is the parent code of the next level, and its
 * name.
 */
public class AddressItem implements Serializable {
    private final String code;
    private final String name;

    public AddressItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
