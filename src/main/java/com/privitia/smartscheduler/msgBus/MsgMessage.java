/* Bus message carrying a text for the user, such as the body of a pushed notification. */
package com.privitia.smartscheduler.msgBus;

public class MsgMessage {
    public final String body;

    public MsgMessage(String body) {
        this.body = body;
    }
}
