/*
 * Stand-in for the unserved security SDK's request-signing component: the members the app calls.
 */
package com.alibaba.wireless.security.jaq.avmp;

public interface IJAQAVMPSignComponent {
    boolean initialize();

    byte[] avmpSign(int type, byte[] input);
}
