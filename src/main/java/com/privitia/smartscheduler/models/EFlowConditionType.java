/*
 * Kinds of flow conditions with fixed int codes. toString gives the code as text, not the name,
 * and valueOf(int) looks the constant up in a static table.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum EFlowConditionType {

    recipients_from_previous(0),
    time_limit(1),
    previous_task_success(2);

    int value;
    EFlowConditionType(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, EFlowConditionType> map = new HashMap<>();

    static {
        for (EFlowConditionType p : EFlowConditionType.values()) {
            map.put(p.value, p);
        }
    }

    public static EFlowConditionType valueOf(int value) {
        // A code with no matching constant returns null rather than throwing.
        return map.get(value);
    }
}
