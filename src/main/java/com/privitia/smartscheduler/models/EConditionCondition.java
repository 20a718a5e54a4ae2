/*
 * How a reply condition compares its value; the codes are the positions in the match-type spinner
 * (0 equal to 4 not_contain). toString gives the code.
 */
package com.privitia.smartscheduler.models;

import java.util.HashMap;
import java.util.Map;

public enum EConditionCondition {

    equal(0),
    contain(1),
    start_with(2),
    end_with(3),
    not_contain(4);

    int value;
    EConditionCondition(int value) {
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
    @Override
    public String toString() {
        return Integer.toString(value);
    }
    static Map<Integer, EConditionCondition> map = new HashMap<>();

    static {
        for (EConditionCondition p : EConditionCondition.values()) {
            map.put(p.value, p);
        }
    }

    public static EConditionCondition valueOf(int value) {
        // A code with no constant yields null.
        return map.get(value);
    }
}
