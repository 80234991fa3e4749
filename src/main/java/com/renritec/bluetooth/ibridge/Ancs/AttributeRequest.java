/*
 * Pairs an attribute id with a maximum length; toString renders both, e.g. id=3;maxLength=20.
 */
package com.renritec.bluetooth.ibridge.Ancs;

class AttributeRequest {
    public byte attributeId;
    public int maxLength;

    public AttributeRequest() {
    }

    @Override
    public String toString() {
        String str = "";
        str += "id=" + attributeId + ";";
        str += "maxLength=" + maxLength;
        return str;
    }
}
