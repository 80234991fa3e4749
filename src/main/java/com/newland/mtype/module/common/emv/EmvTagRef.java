/*
 * Immutable description of one tag: its number, the class and field name that hold it, and the
 * Java type of its value, such as Integer for AIDConfig's 0xDF01 field.
 */
package com.newland.mtype.module.common.emv;

/**
 * A tag the SDK knows: where it is kept and the Java type of its value.
 */
public class EmvTagRef {

    private final int tag;
    private final Class<?> owner;
    private final String fieldName;
    private final Class<?> valueType;

    public EmvTagRef(int tag, Class<?> owner, String fieldName, Class<?> valueType) {
        this.tag = tag;
        this.owner = owner;
        this.fieldName = fieldName;
        this.valueType = valueType;
    }

    public int getTag() {
        return tag;
    }

    public Class<?> getOwner() {
        return owner;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Class<?> getValueType() {
        return valueType;
    }
}
