/*
 * Operations on a fortune, each with a code string; the code of INTERACTION is TO_INTERACTION, not
 * its constant name.
 */
package com.melvarix.fallame.fallameandroid.enums;

public enum FortuneOperationType {

    HIDE("HIDE"),
    INTERACTION("TO_INTERACTION");

    private String code;

    FortuneOperationType(String code) {
        this.code = code;
    }

    FortuneOperationType() {
    }

    public String getCode() {
        return code;
    }
}
