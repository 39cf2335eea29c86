/*
 * Integer request codes for activities started for a result; getValue returns them, and they must
 * stay distinct so results can be told apart.
 */
package com.melvarix.fallame.fallameandroid.enums;

public enum ActivityRequestCode {
    EDIT_PROFILE_SELECT_PICTURE_FROM_CAMERA(1871),
    EDIT_PROFILE_SELECT_PICTURE_FROM_GALLERY(1872),
    QUIZ_ACTIVITY(1894);


    private int value;

    ActivityRequestCode(int value) {
        this.value = value;
    }

    ActivityRequestCode() {

    }

    public int getValue() {
        return value;
    }
}
