/*
 * Integer serializer fixed at two bytes per value, set in its constructor.
 */
package com.newland.me.codec;

public class Int16Serializer extends IntegerSerializer{
    public Int16Serializer(){
        setLength(2);
    }
}
