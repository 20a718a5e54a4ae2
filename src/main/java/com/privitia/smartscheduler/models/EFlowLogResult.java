/*
 * Outcome of a flow log entry as a fixed int code. toString yields the number, for example "2" for
 * failed, and valueOf(int) reverses it.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum EFlowLogResult {

    passed(0),
    skipped(1),
    failed(2);

    int value;
    EFlowLogResult(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, EFlowLogResult> map = new HashMap<>();

    static {
        for (EFlowLogResult p : EFlowLogResult.values()) {
            map.put(p.value, p);
        }
    }

    public static EFlowLogResult valueOf(int value) {
        // This returns null for unknown codes such as 3.
        return map.get(value);
    }
}
