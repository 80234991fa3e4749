/*
 * Holds one notification: an app identifier, three extra strings and a list of attributes,
 * searchable by attribute id and printable as text.
 */
package com.renritec.bluetooth.ibridge.Ancs;

import java.util.ArrayList;
import java.util.List;

class AncsNotification {
    public String appIdentifier;
    public String extraString1;
    public String extraString2;
    public String extraString3;
    private List<NotificationAttribute> attributes;

    public AncsNotification() {
        // Starts empty, so findAttribute then returns null and toString prints nothing after
        // attributes=.
        attributes = new ArrayList<NotificationAttribute>();
    }

    // Returns the last attribute with the given id, or null if none matches
    public NotificationAttribute findAttribute(byte attributeType) {
        NotificationAttribute result = null;
        // No early exit, so a later duplicate id replaces an earlier match.
        for (NotificationAttribute attr : attributes) {
            if (attr.attributeId == attributeType) {
                result = attr;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        String str = "";
        str += "appIdentifier=" + appIdentifier + ";";
        str += "attributes=";
        for (NotificationAttribute attr : attributes) {
            str += "<" + attr.toString() + ">";
        }
        return str;
    }
}
