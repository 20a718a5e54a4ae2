/*
 * Lifecycle status of a flow as a stable int code. toString yields the number, for example "1" for
 * running, and valueOf(int) reverses it.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum EFlowStatus {

    pending(0),
    running(1),
    completed(2);

    int value;
    EFlowStatus(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, EFlowStatus> map = new HashMap<>();

    static {
        for (EFlowStatus p : EFlowStatus.values()) {
            map.put(p.value, p);
        }
    }

    public static EFlowStatus valueOf(int value) {
        // This returns null when no status has the code.
        return map.get(value);
    }
}
