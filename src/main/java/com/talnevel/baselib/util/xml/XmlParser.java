/*
 * Walks a pull parser over the text. Text is collected only while inside an element at depth 2,
 * the root's direct children, and map order follows their order in the document.
 */
package com.talnevel.baselib.util.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a flat reply such as &lt;EPOSPROTOCOL&gt;&lt;RSPCOD&gt;00&lt;/RSPCOD&gt;...&lt;/EPOSPROTOCOL&gt;
 * into a map of the root's child elements and their text. Returns null for text that is not XML.
 */
public final class XmlParser {
    private XmlParser() {
    }

    public static Map<String, String> parseToMap(String xml) {
        // Null, empty or whitespace-only input returns null without creating a parser.
        if (xml == null || xml.trim().isEmpty()) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            Map<String, String> map = new LinkedHashMap<>();
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // The root element is at depth 1, so its own text and any text of deeper
                    // elements is skipped.
                    name = parser.getDepth() == 2 ? parser.getName() : null;
                    if (name != null && !map.containsKey(name)) {
                        // An element with no text still gets an entry, holding "". A repeated name
                        // keeps its first entry, so its text is appended.
                        map.put(name, "");
                    }
                } else if (event == XmlPullParser.TEXT && name != null) {
                    // Appending also covers text delivered in several events. For
                    // <A>1</A><A>2</A>, A maps to "12".
                    map.put(name, map.get(name) + parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    // Any closing tag ends collection. Whitespace between siblings, or text after
                    // a nested child closes, is therefore not recorded.
                    name = null;
                }
            }
            return map;
        } catch (Exception e) {
            // Malformed XML anywhere returns null, never a partial map.
            return null;
        }
    }
}
