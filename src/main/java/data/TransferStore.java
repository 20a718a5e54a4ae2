/*
 * Hands objects from a picker screen to the screen that started it: put keeps the value under a
 * key in memory (the process the two screens share) until the next put under that key; get reads
 * it back (null when nothing was put).
 */
package data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TransferStore {
    static final Map<String, Object> values = new HashMap<>();

    /** The two trailing arguments are passed as null by every caller and not used. */
    public static synchronized void put(Context context, Object value, String key, Object unused1, Object unused2) {
        values.put(key, value);
    }

    public static synchronized Object get(Context context, String key) {
        return values.get(key);
    }
}
