/*
 * Delivery state of an SMS recipient; new recipients start as pending. toString gives the stored
 * code.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum EEventSmsStatus {

    pending(0);

    int value;
    EEventSmsStatus(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, EEventSmsStatus> map = new HashMap<>();

    static {
        for (EEventSmsStatus p : EEventSmsStatus.values()) {
            map.put(p.value, p);
        }
    }

    public static EEventSmsStatus valueOf(int value) {
        // A code with no constant yields null.
        return map.get(value);
    }
}
