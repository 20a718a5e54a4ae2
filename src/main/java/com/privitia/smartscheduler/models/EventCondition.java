/*
 * One condition of a reply task: what part of the message it tests (Target), how it compares
 * (Condition), what a match does (Action) and the value compared with.
 */
package com.privitia.smartscheduler.models;

public class EventCondition {

    public EConditionTarget Target;
    public EConditionCondition Condition;
    public EConditionAction Action;
    public String Value;

    public EventCondition(EConditionTarget target, EConditionCondition condition, EConditionAction action, String value) {
        this.Target = target;
        this.Condition = condition;
        this.Action = action;
        this.Value = value;
    }
}
