/*
 * A shared singleton fills an 8-byte array from one SecureRandom and keeps that same array, so
 * getPlaintext returns the last generated key, or null before gen3DES has run.
 */
package com.melvelia.oaf.datahub.protocol;

import java.security.SecureRandom;

public class AuthDataFactory {
    private static AuthDataFactory ourInstance = new AuthDataFactory();

    public static AuthDataFactory getInstance() {
        return ourInstance;
    }

    private SecureRandom secureRandom = new SecureRandom();

    private AuthDataFactory() {

    }

    public static final int SIZE_3DES = 8;
    private byte[] plaintext;
    public byte[] gen3DES() {
        byte[] key = new byte[SIZE_3DES];
        secureRandom.nextBytes(key);
        plaintext = key;
        return key;
    }

    public byte[] getPlaintext(){
        return plaintext;
    }



}
