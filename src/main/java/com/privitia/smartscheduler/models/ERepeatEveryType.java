/*
 * Unit of an every-N repeat. toString gives the stored code.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum ERepeatEveryType {

    minute(0),
    day(1),
    week(2),
    month(3),
    year(4);

    int value;
    ERepeatEveryType(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, ERepeatEveryType> map = new HashMap<>();

    static {
        for (ERepeatEveryType p : ERepeatEveryType.values()) {
            map.put(p.value, p);
        }
    }

    public static ERepeatEveryType valueOf(int value) {
        // A code with no constant yields null.
        return map.get(value);
    }
}
