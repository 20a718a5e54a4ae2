/*
 * The server's settings answer (GetServerSetting); the client uses it only when IsValid.
 */
package com.privitia.smartscheduler.models;

public class ServerSetting {

    public boolean IsValid;
}
