// Stand-in for the Firebase realtime database server behind com.firebase.client: one in-memory
// JSON tree per host, the value listeners on it, and the host's email/password accounts.
package com.firebase.client;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The tree is copy-on-write: a write rebuilds only the maps along its path, so a snapshot keeps the
 * value it was taken with, and a listener whose node is still the same object was not touched.
 * Nodes are TreeMaps in key order; leaves are String, Long, Double, Boolean or List.
 */
final class Store {
    static final Gson GSON = new Gson();
    private static final Pattern INTEGER_KEY = Pattern.compile("0|-?[1-9][0-9]{0,9}");
    private static final Map<String, Store> HOSTS = new HashMap<String, Store>();
    private static long lastPushId;

    /** Keys that are 32-bit integers first, in numeric order, then the others lexicographically. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = asInt(a);
            Long y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private Object root;
    private final List<Registration> registrations = new ArrayList<Registration>();
    private final Map<String, Account> accounts = new HashMap<String, Account>();

    static synchronized Store forHost(String host) {
        Store store = HOSTS.get(host);
        if (store == null) {
            store = new Store();
            HOSTS.put(host, store);
        }
        return store;
    }

    /** "-" and 19 digits, strictly increasing, so push keys sort in creation order. */
    static synchronized String nextPushKey() {
        lastPushId = Math.max(System.currentTimeMillis() * 1000000L, lastPushId + 1);
        return String.format("-%019d", lastPushId);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    synchronized Object get(List<String> path) {
        return at(root, path);
    }

    /** Applies every write (path to plain value, null removes), then tells the touched listeners. */
    synchronized void write(Map<List<String>, Object> writes) {
        Object before = root;
        for (Map.Entry<List<String>, Object> write : writes.entrySet()) {
            root = put(root, write.getKey(), 0, write.getValue());
        }
        for (Registration registration : registrations) {
            Object now = at(root, registration.query.path);
            if (now != at(before, registration.query.path)) {
                registration.deliver(now);
            }
        }
    }

    /** Sends the current value at once (later, on the main looper); keeps listening if asked to. */
    synchronized void listen(Query query, ValueEventListener listener, boolean keep) {
        Registration registration = new Registration(query, listener);
        registration.deliver(at(root, query.path));
        if (keep) {
            registrations.add(registration);
        }
    }

    synchronized void unlisten(Query query, ValueEventListener listener) {
        for (Registration registration : registrations) {
            if (registration.listener == listener && registration.query.path.equals(query.path)) {
                registrations.remove(registration);
                return;
            }
        }
    }

    /** Returns the new uid, or null when the email is taken. */
    synchronized String addAccount(String email, String password) {
        String id = email.toLowerCase();
        if (accounts.containsKey(id)) {
            return null;
        }
        Account account = new Account(password);
        accounts.put(id, account);
        return account.uid;
    }

    synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    /** "a/b/" gives [a, b]. */
    static List<String> segments(String path) {
        List<String> segments = new ArrayList<String>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<String, Object>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll(cast(node));
        }
        String key = path.get(index);
        Object child = put(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** A bean, map or boxed value as JSON would hold it; null fields and empty objects vanish. */
    static Object toTree(Object value) {
        return value == null ? null : fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(fromJson(item));
            }
            return list;
        }
        if (element.isJsonObject()) {
            TreeMap<String, Object> map = new TreeMap<String, Object>(KEY_ORDER);
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (!primitive.isNumber()) {
            return primitive.getAsString();
        }
        Number number = primitive.getAsNumber();
        if (number instanceof Long || number instanceof Integer || number instanceof Short
                || number instanceof Byte || number instanceof BigInteger) {
            return number.longValue();
        }
        double d = number.doubleValue();
        return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
    }

    /** A deep copy of a tree value, so callers can't change the stored tree. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<String, Object>(KEY_ORDER);
            for (Map.Entry<String, Object> entry : cast(value).entrySet()) {
                map.put(entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }

    private static Long asInt(String key) {
        if (!INTEGER_KEY.matcher(key).matches()) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (Long) value : null;
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliver(Object value) {
            final DataSnapshot snapshot = new DataSnapshot(query.getKey(), value, query.orderBy);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            });
        }
    }

    /** An email/password account: a random uid and a salted SHA-256 hash of the password. */
    static final class Account {
        final String uid = UUID.randomUUID().toString();
        private final byte[] salt = new byte[16];
        private final byte[] hash;

        Account(String password) {
            new SecureRandom().nextBytes(salt);
            hash = hash(password);
        }

        boolean matches(String password) {
            return password != null && MessageDigest.isEqual(hash, hash(password));
        }

        private byte[] hash(String password) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(salt);
                return digest.digest(password.getBytes(Charset.forName("UTF-8")));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
