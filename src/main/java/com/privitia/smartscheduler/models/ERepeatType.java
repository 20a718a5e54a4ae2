/*
 * How an event repeats: not at all, on chosen weekdays, or every N units. toString gives the
 * stored code.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum ERepeatType {

    no(0),
    daily(1),
    every(2);

    int value;
    ERepeatType(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, ERepeatType> map = new HashMap<>();

    static {
        for (ERepeatType p : ERepeatType.values()) {
            map.put(p.value, p);
        }
    }

    public static ERepeatType valueOf(int value) {
        // A code with no constant yields null.
        return map.get(value);
    }
}
