/*
 * Stand-in for the payment platform: what earlier requests stored (users and their sessions,
 * shops), plus a place each area keeps its own records, and the settings a test gives it.
 */
package standin.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Store {
    /** A registered account and the shop it runs. */
    public static final class User {
        public final String phone;
        public String password;
        public String name = "";
        public final String shopId;
        public final String shopNo;
        public String shopName = "";
        public String token;
        public final Map<String, Object> data = new ConcurrentHashMap<>();
        /** The shop's trades, oldest first, each by the field names of the app's trade replies. */
        public final List<Map<String, String>> trades = new CopyOnWriteArrayList<>();
        /** What the shop may withdraw, in fen: paid trades raise it, withdrawals lower it. */
        public long balance;

        User(String phone, String password, String shopId, String shopNo) {
            this.phone = phone;
            this.password = password;
            this.shopId = shopId;
            this.shopNo = shopNo;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Object> areas = new ConcurrentHashMap<>();
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final java.util.Set<String> replacedTokens = ConcurrentHashMap.newKeySet();
    private int shops;

    public synchronized User register(String phone, String password) {
        shops++;
        User u = new User(phone, password, "SHOP" + (100000 + shops), "8" + (10000000 + shops));
        users.put(phone, u);
        return u;
    }

    public synchronized User user(String phone) {
        return users.get(phone);
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByShop(String shopId) {
        for (User u : users.values()) {
            if (u.shopId.equals(shopId)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Opens a new session for the user; the token goes back to the app as its access token. */
    public synchronized String openSession(User u) {
        if (u.token != null) {
            replacedTokens.add(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    /** Whether a newer session of the same user replaced the one this token opened. */
    public boolean wasReplaced(String token) {
        return token != null && replacedTokens.contains(token);
    }

    /** An area's own records, made on first use. */
    @SuppressWarnings("unchecked")
    public <T> T area(String name, Class<T> type) {
        return (T) areas.computeIfAbsent(name, k -> {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A setting a test (or the start command) gives the platform, e.g. "version.latest". */
    public void set(String name, String value) {
        if (value == null) {
            settings.remove(name);
        } else {
            settings.put(name, value);
        }
    }

    public String setting(String name, String fallback) {
        String v = settings.get(name);
        return v == null ? fallback : v;
    }
}
