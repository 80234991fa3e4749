/*
 * Implementations decode len bytes of data starting at offset and encode a value; both may throw
 * any Exception.
 */
package com.newland.mtypex.serializer;

/**
 * Turns the value of one request or response field into its bytes and back.
 */
public interface Serializer {

    Object deserialize(byte[] data, int offset, int len) throws Exception;

    byte[] serialize(Object value) throws Exception;
}
