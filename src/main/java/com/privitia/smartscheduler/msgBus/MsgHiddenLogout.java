/* Bus message posted when the server refused the session and the app signed out. */
package com.privitia.smartscheduler.msgBus;

public class MsgHiddenLogout {
}
