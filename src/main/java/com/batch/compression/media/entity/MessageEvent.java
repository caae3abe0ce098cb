/*
 * Tags a message with a flag string and reports whether it is a refresh-user event.
 */
package com.batch.compression.media.entity;

public class MessageEvent {

    private static final String flagRefreshUser = "refreshUser";

    private final String flag;

    /**
     * Private, so refreshUserEvent is the only way to create one.
     */
    private MessageEvent(final String flag) {
        this.flag = flag;
    }

    public static MessageEvent refreshUserEvent() {
        return new MessageEvent(flagRefreshUser);
    }

    public boolean isRefreshUser() {
        return flag.equals(flagRefreshUser);
    }

}
