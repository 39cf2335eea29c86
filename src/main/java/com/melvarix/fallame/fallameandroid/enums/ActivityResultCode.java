/*
 * Holds a single result code, OK, whose getValue returns 100.
 */
package com.melvarix.fallame.fallameandroid.enums;

public enum ActivityResultCode {
    OK(100);

    private int value;

    ActivityResultCode(int value) {
        this.value = value;
    }

    ActivityResultCode() {

    }

    public int getValue() {
        return value;
    }
}
