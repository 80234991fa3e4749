/*
 * Eagerly created singleton set in which each token is accepted once: contains removes a match, so
 * add("a") followed by two contains("a") calls yields true, then false.
 */
package com.talnevel.baselib.net;

import java.util.HashSet;
import java.util.Set;

public class OneTimeTokenSet {

    private static final OneTimeTokenSet instance = new OneTimeTokenSet();

    private Set<String> tokens;

    private OneTimeTokenSet() {
        tokens = new HashSet<>();
    }

    public static OneTimeTokenSet getInstance() {
        return instance;
    }

    public void add(String token) {
        tokens.add(token);
    }

    public boolean contains(String token) {
        if (tokens.contains(token)) {
            tokens.remove(token);
            return true;
        }
        return false;
    }
}
