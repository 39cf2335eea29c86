/*
 * Reasons a call can end, split by which side acted and how.
 */
package com.melvarix.fallame.fallameandroid.enums;

public enum CallStopReasonCode {
    NO_ANSWER_FROM_OPERATOR,
    REJECT_BY_CLIENT,
    REJECT_BY_OPERATOR,
    CLOSED_BY_OPERATOR,
    CLOSED_BY_CLIENT
}
