/*
 * Stand-in for the payment platform: one request as the app sent it.
 */
package standin.platform;

import java.util.Map;

public final class Request {
    public final String route;
    public final Map<String, String> fields;
    public final Map<String, String> headers;
    public final Store store;

    Request(String route, Map<String, String> fields, Map<String, String> headers, Store store) {
        this.route = route;
        this.fields = fields;
        this.headers = headers;
        this.store = store;
    }

    /** A field of the request, "" when absent. */
    public String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    /** The first of these fields the request carries, "" when none. */
    public String any(String... names) {
        for (String n : names) {
            if (fields.containsKey(n)) {
                return fields.get(n);
            }
        }
        return "";
    }

    /** The session the Authorization header names, or null. */
    public Store.User user() {
        return store.userByToken(headers.get("authorization"));
    }
}
