/*
 * State of an e-mail share of an event. The server reports a state by its constant name
 * (valueOf(String)); toString gives the stored code.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum EEventEmailStatus {

    init(0);

    int value;
    EEventEmailStatus(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, EEventEmailStatus> map = new HashMap<>();

    static {
        for (EEventEmailStatus p : EEventEmailStatus.values()) {
            map.put(p.value, p);
        }
    }

    public static EEventEmailStatus valueOf(int value) {
        // A code with no constant yields null.
        return map.get(value);
    }
}
