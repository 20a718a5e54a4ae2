/*
 * Kinds of system log entries, each tied to a fixed int code. toString returns the number as text
 * rather than the constant name, and valueOf(int) maps a stored code back through a table built
 * once when the class loads.
 */
package com.privitia.smartscheduler.models;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Type of a system log entry.
 */
public enum ESystemLogType {

    system(0),
    sendDubCheck(1),              // dub-check during sends
    sendDubCheckForReplyWA(2);    // dub-check during WhatsApp replies

    final int value;

    ESystemLogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    @NonNull
    @Override
    public String toString() {
        return Integer.toString(value);
    }

    static Map<Integer, ESystemLogType> map = new HashMap<>();

    static {
        for (ESystemLogType p : ESystemLogType.values()) {
            map.put(p.value, p);
        }
    }

    public static ESystemLogType valueOf(int value) {
        // This overloads the generated valueOf(String) and returns null for an unknown code.
        return map.get(value);
    }
}
