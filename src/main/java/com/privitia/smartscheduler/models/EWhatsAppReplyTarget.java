/*
 * The reply target choice stored as an int code, where 0 is both. toString gives the number, and
 * valueOf(int) maps a code back through a static table.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum EWhatsAppReplyTarget {

    both(0),
    wa(1),
    wb(2);

    int value;
    EWhatsAppReplyTarget(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, EWhatsAppReplyTarget> map = new HashMap<>();

    static {
        for (EWhatsAppReplyTarget p : EWhatsAppReplyTarget.values()) {
            map.put(p.value, p);
        }
    }

    public static EWhatsAppReplyTarget valueOf(int value) {
        // Unknown codes give null rather than an exception.
        return map.get(value);
    }
}
