/*
 * Integer serializer fixed at four bytes per value, set in its constructor.
 */
package com.newland.me.codec;

public class Int32Serializer extends IntegerSerializer{
    public Int32Serializer(){
        setLength(4);
    }
}
