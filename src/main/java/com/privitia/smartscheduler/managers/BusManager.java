/*
 * Wraps an EGlobalAction in a MsgGlobalAction and posts it on the default greenrobot EventBus to
 * whatever subscribers are registered there.
 */
package com.privitia.smartscheduler.managers;

import com.privitia.smartscheduler.models.EGlobalAction;
import com.privitia.smartscheduler.msgBus.MsgGlobalAction;

import org.greenrobot.eventbus.EventBus;

public class BusManager {

    public static void PostGlobalAction(EGlobalAction action) {
        MsgGlobalAction msg = new MsgGlobalAction(action);
        EventBus.getDefault().post(msg);
    }
}
