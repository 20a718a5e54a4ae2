/*
 * Kind of a task, each tied to a fixed int code. toString returns the code as text, which is what
 * the database column stores (ORMLite ENUM_TO_STRING), and valueOf(int) maps a code back.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum ETaskType {

    sms(0),
    smsreply(1),
    email(2),
    alarm(3),
    volume(4);

    int value;
    ETaskType(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, ETaskType> map = new HashMap<>();

    static {
        for (ETaskType p : ETaskType.values()) {
            map.put(p.value, p);
        }
    }

    public static ETaskType valueOf(int value) {
        // A code with no constant yields null.
        return map.get(value);
    }
}
