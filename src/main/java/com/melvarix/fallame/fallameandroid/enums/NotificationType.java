/*
 * Notification kinds, each matched by a short type code.
 */
package com.melvarix.fallame.fallameandroid.enums;

public enum NotificationType {
    STANDARD("std"),
    MESSAGE("msg"),
    SMF("smf"),
    CALL("call");

    private String type;

    NotificationType(String type) {
        this.type = type;
    }

    /**
     * Scans the constants in order for an exact code match, so "msg" gives MESSAGE. An unknown
     * code returns null, and a null code throws NullPointerException.
     */
    public static NotificationType getByCode(String code) {
        for (int i = 0; i < NotificationType.values().length; i++) {
            if (code.equals(NotificationType.values()[i].type)) {
                return NotificationType.values()[i];
            }
        }

        return null;
    }
}
