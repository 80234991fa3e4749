/*
 * Holds a compile-time debug constant, set to true, for code that checks it.
 */
package com.newland.config;

public class DebugFlags{
    public static final boolean DEBUG = true;
}
