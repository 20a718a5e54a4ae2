/*
 * Codes for flow activity events, each tied to a fixed int. toString returns that int as text, and
 * valueOf(int) maps a code back to its constant through a table built once when the class loads.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum EFlowActivityAction {

    task_started(0),
    message_sent(1),
    message_failed(2),
    task_completed(3),
    task_failed(4),
    flow_started(5),
    flow_completed(6),
    task_suppressed(7),              // dub-check suppressed this recipient
    recipient_flow_completed(8);     // flow completed for a single recipient

    int value;
    EFlowActivityAction(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, EFlowActivityAction> map = new HashMap<>();

    static {
        for (EFlowActivityAction p : EFlowActivityAction.values()) {
            map.put(p.value, p);
        }
    }

    public static EFlowActivityAction valueOf(int value) {
        // This overloads the generated valueOf(String). It returns null for a code that has no
        // constant, such as 9.
        return map.get(value);
    }
}
