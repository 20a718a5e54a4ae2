/* Bus message asking the event screens to reload; IsNotify tells whether the user is told. */
package com.privitia.smartscheduler.msgBus;

public class MsgBusEvent {
    public boolean IsNotify;
}
