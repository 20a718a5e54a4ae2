/*
 * Run state of an event as a fixed int code. init is the state of a new event, so the live
 * queries (status <> archived) find it; archived rows are hidden from every live query. toString
 * gives the stored code.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum EEventStatus {

    init(0),
    started(1),
    missed(2),
    archived(3);

    int value;
    EEventStatus(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, EEventStatus> map = new HashMap<>();

    static {
        for (EEventStatus p : EEventStatus.values()) {
            map.put(p.value, p);
        }
    }

    public static EEventStatus valueOf(int value) {
        // A code with no constant yields null.
        return map.get(value);
    }
}
