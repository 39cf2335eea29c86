/*
 * Kinds of toast message to show: error, success, warning or info.
 */
package com.melvarix.fallame.fallameandroid.enums;

public enum ToastyType {

    ERROR,
    SUCCESS,
    WARNING,
    INFO
}
