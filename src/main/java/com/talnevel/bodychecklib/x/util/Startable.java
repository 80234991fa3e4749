/*
 * Contract for a component whose start reports success as a boolean.
 */
package com.talnevel.bodychecklib.x.util;

/**
 * Something that is started once and can report whether it runs.
 */
public interface Startable {
    boolean start();

    boolean isRunning();
}
