/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache bounded by the total cost of its entries. When a new entry brings the
 * cost over the limit, the entries used longest ago are dropped, but the newest
 * minEntries entries always stay. Null is a valid key.
 */
public class ObjectCache {
    private final long maxCost;
    private final long defaultCost;
    private final int minEntries;
    private long totalCost;

    /** key -&gt; {value, Long cost}, in the order of last use */
    private final LinkedHashMap entries = new LinkedHashMap(16, 0.75f, true);

    public ObjectCache(long maxCost, long defaultCost, int minEntries) {
        this.maxCost = maxCost;
        this.defaultCost = defaultCost;
        this.minEntries = minEntries;
    }

    public synchronized void clear() {
        entries.clear();
        totalCost = 0;
    }

    public synchronized Object get(Object key) {
        Object[] entry = (Object[]) entries.get(key);
        return entry == null ? null : entry[0];
    }

    /** The key under which the value is cached, or null. */
    public synchronized Object findKey(Object value) {
        for (Iterator i = entries.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            Object cached = ((Object[]) e.getValue())[0];
            if (cached == null ? value == null : cached.equals(value)) {
                return e.getKey();
            }
        }
        return null;
    }

    public void put(Object key, Object value) {
        put(key, value, defaultCost);
    }

    public synchronized void put(Object key, Object value, long cost) {
        Object[] old = (Object[]) entries.put(key, new Object[] { value, Long.valueOf(cost) });
        if (old != null) {
            totalCost -= ((Long) old[1]).longValue();
        }
        totalCost += cost;
        for (Iterator i = entries.values().iterator(); totalCost > maxCost && entries.size() > minEntries;) {
            totalCost -= ((Long) ((Object[]) i.next())[1]).longValue();
            i.remove();
        }
    }
}
