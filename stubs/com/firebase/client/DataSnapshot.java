// Stand-in for com.firebase.client.DataSnapshot of the old Firebase realtime database Android
// client: an unchanging copy of one node of the in-memory tree, taken when it was read or changed.
package com.firebase.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final String orderBy;

    /** value is a node of the copy-on-write tree, which is never changed in place. */
    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** A Map, List, String, Long, Double or Boolean; null when there is no data. */
    public Object getValue() {
        return Store.copy(value);
    }

    /** The data mapped onto the class as Gson maps JSON onto it; null when there is no data. */
    public <T> T getValue(Class<T> type) {
        return value == null ? null : Store.GSON.fromJson(Store.GSON.toJsonTree(value), type);
    }

    public boolean hasChild(String path) {
        return Store.at(value, Store.segments(path)) != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** By key, or with an orderBy child: none first, then false, true, numbers, strings, objects. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : Store.cast(value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue(), null));
            }
        }
        if (orderBy != null) {
            final List<String> by = Store.segments(orderBy);
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    Object x = Store.at(a.value, by);
                    Object y = Store.at(b.value, by);
                    int order = rank(x) - rank(y);
                    if (order == 0 && x instanceof Boolean) {
                        order = ((Boolean) x).compareTo((Boolean) y);
                    } else if (order == 0 && x instanceof Number) {
                        order = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                    } else if (order == 0 && x instanceof String) {
                        order = ((String) x).compareTo((String) y);
                    }
                    return order != 0 ? order : Store.KEY_ORDER.compare(a.key, b.key);
                }
            });
        }
        return children;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        return value instanceof String ? 3 : 4;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
