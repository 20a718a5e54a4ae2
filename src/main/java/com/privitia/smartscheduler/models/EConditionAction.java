/*
 * What a matching reply condition does. toString gives the code.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum EConditionAction {

    accept_if_match(0);

    int value;
    EConditionAction(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, EConditionAction> map = new HashMap<>();

    static {
        for (EConditionAction p : EConditionAction.values()) {
            map.put(p.value, p);
        }
    }

    public static EConditionAction valueOf(int value) {
        // A code with no constant yields null.
        return map.get(value);
    }
}
