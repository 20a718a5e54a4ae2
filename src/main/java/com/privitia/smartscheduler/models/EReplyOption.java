/*
 * Who an auto-reply answers, as a fixed int code; the spinner lists them in this order. toString
 * gives the code.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum EReplyOption {

    old_list(0),
    list(1),
    everyone(2),
    everyone_with_ignore(3),
    phonebook(4),
    not_phonebook(5),
    additional_conditions(6);

    int value;
    EReplyOption(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, EReplyOption> map = new HashMap<>();

    static {
        for (EReplyOption p : EReplyOption.values()) {
            map.put(p.value, p);
        }
    }

    public static EReplyOption valueOf(int value) {
        // A code with no constant yields null.
        return map.get(value);
    }
}
