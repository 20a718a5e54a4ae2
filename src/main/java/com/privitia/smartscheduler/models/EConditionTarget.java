/*
 * What part of an incoming message a reply condition tests. toString gives the code.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum EConditionTarget {

    content_message(0);

    int value;
    EConditionTarget(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, EConditionTarget> map = new HashMap<>();

    static {
        for (EConditionTarget p : EConditionTarget.values()) {
            map.put(p.value, p);
        }
    }

    public static EConditionTarget valueOf(int value) {
        // A code with no constant yields null.
        return map.get(value);
    }
}
