/*
 * Stand-in for the payment platform: reads the flat EPOSPROTOCOL requests and writes elements.
 */
package standin.platform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Xml {
    /**
     * Only leaf elements without attributes match, and numeric character references stay
     * undecoded; an XML parser would read both.
     */
    private static final Pattern FIELD = Pattern.compile("<([A-Za-z_][\\w.-]*)>([^<]*)</\\1>");

    private Xml() {
    }

    /** The child elements of the request's root and their text. */
    static Map<String, String> fields(String xml) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(xml);
        while (m.find()) {
            fields.put(m.group(1), unescape(m.group(2)));
        }
        return fields;
    }

    static void element(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': xml.append("&lt;"); break;
                case '>': xml.append("&gt;"); break;
                case '&': xml.append("&amp;"); break;
                default: xml.append(c);
            }
        }
        xml.append("</").append(name).append('>');
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
