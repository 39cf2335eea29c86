/*
 * Names privilege kinds; the key of COMMENTER is the same text as its constant name.
 */
package com.melvarix.fallame.fallameandroid.application.preferences;

public enum PrivilegeType {
    COMMENTER("COMMENTER");

    private String key;

    PrivilegeType(String key) {
        this.key = key;
    }

    PrivilegeType() {

    }

    public String getKey() {
        return key;
    }
}
