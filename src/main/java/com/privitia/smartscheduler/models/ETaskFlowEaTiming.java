/*
 * When something fires during a task flow, stored as a fixed int code. toString gives the number,
 * and valueOf(int) maps a code back through a static lookup table.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum ETaskFlowEaTiming {

    on_complete(0),     // fire only when everything is done
    per_reply_sent(1);  // fire after every reply sent

    int value;
    ETaskFlowEaTiming(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, ETaskFlowEaTiming> map = new HashMap<>();

    static {
        for (ETaskFlowEaTiming p : ETaskFlowEaTiming.values()) {
            map.put(p.value, p);
        }
    }

    public static ETaskFlowEaTiming valueOf(int value) {
        // A code with no constant, such as 2, yields null.
        return map.get(value);
    }
}
