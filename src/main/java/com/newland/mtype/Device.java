/*
 * Handle to one connected reader: life-cycle calls, a slot for caller data, and lookup of its
 * modules by standard type or by vendor type name.
 */
package com.newland.mtype;

/**
 * A connected reader and the modules it offers.
 */
public interface Device {

    void destroy();

    void reset();

    boolean isAlive();

    Object getBundle();

    void setBundle(Object bundle);

    /** The module of a standard type, or null when the device has none. */
    Module getStandardModule(ModuleType type);

    /** A vendor module by its type name, or null when the device has none. */
    Module getExModule(String type);
}
