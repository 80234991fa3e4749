/*
 * Groups app-wide constants in nested holders whose private constructors, like the outer one, stop
 * them from being instantiated.
 */
package com.talnevel.welriren.global;

/**
 * App-wide constants.
 */
public final class Constant {
    private Constant() {
    }

    public static final class App {
        /** Key material for the values the app keeps encrypted in its preferences. */
        public static final String AES_CONSTANT = "welriren.prefs";

        private App() {
        }
    }
}
