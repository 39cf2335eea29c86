/*
 * Two messaging implementations a caller can choose between.
 */
package com.melvarix.fallame.fallameandroid.enums;

public enum MessagingInfrastructureType {
    OLD_WAY,
    CHATKIT
}
