/*
 * Stand-in for the payment platform: an answer, built as an EPOSPROTOCOL document with RSPCOD and
 * RSPMSG and the fields (and lists of entries) the app's reply classes read.
 */
package standin.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Reply {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    private Reply(String code, String msg) {
        fields.put("RSPCOD", code);
        fields.put("RSPMSG", msg);
    }

    public static Reply ok() {
        return new Reply("00", "成功");
    }

    public static Reply fail(String code, String msg) {
        return new Reply(code, msg);
    }

    public Reply put(String name, Object value) {
        fields.put(name, value == null ? "" : String.valueOf(value));
        return this;
    }

    /** A list element holding one child element per row (entry), each with the row's fields. */
    public Reply list(String name, String entry, List<Map<String, Object>> rows) {
        List<Object> copy = new ArrayList<>();
        copy.add(entry);
        copy.addAll(rows);
        fields.put(name, copy);
        return this;
    }

    /** An element holding one child element per field of the row. */
    public Reply element(String name, Map<String, Object> row) {
        fields.put(name, row);
        return this;
    }

    public static Map<String, Object> row(Object... nameValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            row.put(String.valueOf(nameValues[i]), nameValues[i + 1] == null ? "" : String.valueOf(nameValues[i + 1]));
        }
        return row;
    }

    public String code() {
        return (String) fields.get("RSPCOD");
    }

    @SuppressWarnings("unchecked")
    String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><EPOSPROTOCOL>");
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            if (f.getValue() instanceof List) {
                List<Object> list = (List<Object>) f.getValue();
                String entry = (String) list.get(0);
                xml.append('<').append(f.getKey()).append('>');
                for (Object row : list.subList(1, list.size())) {
                    xml.append('<').append(entry).append('>');
                    for (Map.Entry<String, Object> c : ((Map<String, Object>) row).entrySet()) {
                        Xml.element(xml, c.getKey(), String.valueOf(c.getValue()));
                    }
                    xml.append("</").append(entry).append('>');
                }
                xml.append("</").append(f.getKey()).append('>');
            } else if (f.getValue() instanceof Map) {
                xml.append('<').append(f.getKey()).append('>');
                for (Map.Entry<String, Object> c : ((Map<String, Object>) f.getValue()).entrySet()) {
                    Xml.element(xml, c.getKey(), String.valueOf(c.getValue()));
                }
                xml.append("</").append(f.getKey()).append('>');
            } else {
                Xml.element(xml, f.getKey(), (String) f.getValue());
            }
        }
        return xml.append("</EPOSPROTOCOL>").toString();
    }
}
