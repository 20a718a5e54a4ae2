/* Bus message carrying an app-wide action to every subscriber. */
package com.privitia.smartscheduler.msgBus;

import com.privitia.smartscheduler.models.EGlobalAction;

public class MsgGlobalAction {
    public final EGlobalAction action;

    public MsgGlobalAction(EGlobalAction action) {
        this.action = action;
    }
}
