/*
 * Filter of the main task list: which task kinds to show and a title search. A new filter shows
 * every kind and searches nothing.
 */
package com.privitia.smartscheduler.models;

public class FilterModel {

    public boolean isSendSms;
    public boolean isSendEmail;
    public boolean isAlarm;
    public boolean isForward;
    public boolean isReplyChat;
    public boolean isReplySms;
    public String Search;

    public FilterModel() {
        this.isSendSms = true;
        this.isSendEmail = true;
        this.isAlarm = true;
        this.isForward = true;
        this.isReplyChat = true;
        this.isReplySms = true;
        this.Search = "";
    }
}
