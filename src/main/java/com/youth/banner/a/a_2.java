/*
 * Declares one method, dq, that takes an int position and returns nothing.
 */
package com.youth.banner.a;

public interface a_2 {
    void dq(int position);
}
