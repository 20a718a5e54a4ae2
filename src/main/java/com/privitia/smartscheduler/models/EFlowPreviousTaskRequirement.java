/*
 * How far a previous task must have got, stored as a fixed int code. toString gives the code, and
 * valueOf(int) maps it back using a static table filled when the class loads.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum EFlowPreviousTaskRequirement {

    started(0),
    message_sent(1),
    completed(2);

    int value;
    EFlowPreviousTaskRequirement(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, EFlowPreviousTaskRequirement> map = new HashMap<>();

    static {
        for (EFlowPreviousTaskRequirement p : EFlowPreviousTaskRequirement.values()) {
            map.put(p.value, p);
        }
    }

    public static EFlowPreviousTaskRequirement valueOf(int value) {
        // Unknown codes give null instead of an exception.
        return map.get(value);
    }
}
