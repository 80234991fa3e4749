/*
 * Part of the stand-in for the K205 reader SDK (com.nexgo): a reader seen in a search.
 */
package com.nexgo.b;

public class c_2 {
    private final String name;
    private final String address;

    public c_2(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
