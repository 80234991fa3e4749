/*
 * Builds an outgoing command from a name and attributes and serializes it to bytes. addAttribute
 * appends attributes in call order, toBytes writes them in that order after the name, and
 * attributesLength sizes the buffer to match. name must be set before toBytes.
 */
package com.renritec.bluetooth.ibridge.Ancs;

import com.renritec.bluetooth.ibridge.utils.ByteUtils;
import java.util.ArrayList;
import java.util.List;

class AncsCommand {
    public static byte commandId = 0x01;
    public String name;

    private List<NotificationAttribute> attributes = null;
    public AncsCommand(){
        attributes = new ArrayList<NotificationAttribute>();
    }
    public void addAttribute(byte attributeId,byte[] value)
    {
        NotificationAttribute attribute = new NotificationAttribute(attributeId,value);
        attributes.add(attribute);
    }
    // Layout: command id, null-terminated name, then id, 2-byte length and value of each attribute
    public byte[] toBytes() {
        // The 2 covers the command id and the zero terminator; e.g. name "ab" with one 3-byte
        // attribute gives 2+2+(1+2+3)=10 bytes.
        int len = 2+name.length() + attributesLength();
        byte[] buffer = new byte[len];
        int pos = 0;
        buffer[pos] = commandId;pos++;
        System.arraycopy(name.getBytes(),0,buffer,pos,name.length());pos+=name.length();
        buffer[pos] = 0x00;pos++;
        for (NotificationAttribute attr: attributes) {
            buffer[pos] = attr.attributeId;pos++;
            // The attribute length takes two bytes at pos, in the byte order used by
            // ByteUtils.intToBytes.
            ByteUtils.intToBytes(attr.length, buffer, pos, 2);pos+=2;
            System.arraycopy(attr.value,0,buffer,pos,attr.length);pos+=attr.length;
        }
        return buffer;
    }
    @Override public String toString() {
        String str = "";
        str = str.concat("CommandID=" + AncsUtils.commandIdToString(commandId) + ";");
        str = str.concat("attributes=");
        for (NotificationAttribute attr: attributes) {
            str = str.concat("<"+attr.toString()+">");
        }
        return str;
    }
    /**
     * Each attribute adds one id byte, two length bytes and its value, matching what toBytes
     * writes per attribute.
     */
    private int attributesLength(){
        int len = 0;
        for (NotificationAttribute attr: attributes) {
            len++;
            len+=2;
            len+=attr.length;
        }
        return len;
    }
}
