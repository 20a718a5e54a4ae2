/*
 * Channel of a message step when it is not plain SMS: WA marks a WhatsApp send. toString gives
 * the code.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum EMsgType {

    WA(0);

    int value;
    EMsgType(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, EMsgType> map = new HashMap<>();

    static {
        for (EMsgType p : EMsgType.values()) {
            map.put(p.value, p);
        }
    }

    public static EMsgType valueOf(int value) {
        // A code with no constant yields null.
        return map.get(value);
    }
}
