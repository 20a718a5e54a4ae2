/*
 * An app-wide action posted on the event bus through BusManager.PostGlobalAction. No action is
 * posted or handled yet, so the enum has no constants.
 */
package com.privitia.smartscheduler.models;

public enum EGlobalAction {
}
