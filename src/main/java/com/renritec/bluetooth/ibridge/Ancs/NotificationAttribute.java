/*
 * Stores one attribute's id, its length and its own copy of the bytes.
 */
package com.renritec.bluetooth.ibridge.Ancs;

class NotificationAttribute {
    public byte attributeId;
    public int length;
    public byte[] value;

    public NotificationAttribute(byte id, byte[] data) {
        this.attributeId = id;
        this.length = data.length;
        this.value = new byte[length];
        // Copying keeps the caller's later edits to data out of this attribute.
        System.arraycopy(data, 0, value, 0, length);
    }

    @Override
    public String toString() {
        String str = "";
        str += "id=" + attributeId + ";";
        str += "length=" + length + ";";
        // Decodes value with the platform default charset.
        str += "attribute=" + new String(value);
        return str;
    }
}
