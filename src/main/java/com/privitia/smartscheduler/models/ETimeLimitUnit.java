/*
 * Units for a time limit, stored as fixed int codes. toString yields the number, for example "2"
 * for days, and valueOf(int) reverses it.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum ETimeLimitUnit {

    minutes(0),
    hours(1),
    days(2);

    int value;
    ETimeLimitUnit(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, ETimeLimitUnit> map = new HashMap<>();

    static {
        for (ETimeLimitUnit p : ETimeLimitUnit.values()) {
            map.put(p.value, p);
        }
    }

    public static ETimeLimitUnit valueOf(int value) {
        // This returns null for codes outside 0 to 2.
        return map.get(value);
    }
}
