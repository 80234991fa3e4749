/*
 * Integer serializer fixed at eight bytes per value, set in its constructor.
 */
package com.newland.me.codec;

public class Int64Serializer extends IntegerSerializer{
    public Int64Serializer(){
        setLength(8);
    }
}
