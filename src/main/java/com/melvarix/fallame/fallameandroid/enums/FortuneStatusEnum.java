/*
 * Statuses of a fortune request, each carrying a string resource for its label and two flags.
 * lookup maps a status name to its constant. The two list methods return the names of the
 * constants whose flag is set, in declaration order.
 */
package com.melvarix.fallame.fallameandroid.enums;

import com.melvarix.fallame.fallameandroid.R;

import java.util.ArrayList;
import java.util.List;

public enum FortuneStatusEnum {

    INITIAL(R.string.status_initial, true, true),
    PENDING(R.string.status_pending, true, true),
    RESERVED(R.string.status_reserved, true, true),
    INPROGRESS(R.string.status_inprogress, true, true),
    INTERACTION(R.string.status_interaction, true, true),
    READ(R.string.status_read, false, true),
    REJECTED(R.string.status_rejected, false, true),
    SYSTEM_CLOSED(R.string.status_system_closed, false, true),
    CLOSED(R.string.status_closed, false, true),
    AR_REQUEST(R.string.ar_request, false, true),
    STATUS_SLOT_1(R.string.slot_1, false, true),
    STATUS_SLOT_2(R.string.slot_2, false, true),
    STATUS_SLOT_3(R.string.slot_3, false, true);

    /**
     * Resource id from R.string, which callers resolve to text.
     */
    private int stringSource;
    private boolean countable;
    private boolean messageReady;

    FortuneStatusEnum(int stringSource, boolean countable, boolean messageReady){
        this.stringSource = stringSource;
        this.countable = countable;
        this.messageReady = messageReady;
    }

    FortuneStatusEnum(){

    }

    public int getStringSource() {
        return stringSource;
    }

    public boolean isCountable() {
        return countable;
    }

    public boolean isMessageReady() {
        return messageReady;
    }

    /**
     * valueOf is exact and case-sensitive, so "pending" or an unknown name returns fallback. A
     * null str throws NullPointerException, which is not caught.
     */
    public static FortuneStatusEnum lookup(String str, FortuneStatusEnum fallback) {
        try {
            return valueOf(str);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Returns the five statuses INITIAL through INTERACTION, the only constants with countable
     * true.
     */
    public static List<String> getCountables() {
        List<String> ret = new ArrayList<>();
        for (FortuneStatusEnum fse : FortuneStatusEnum.values()) {
            if (fse.isCountable()) {
                ret.add(fse.name());
            }
        }

        return ret;
    }

    /**
     * Every constant passes messageReady true, so this returns all thirteen names.
     */
    public static List<String> getMessageReadyOnes() {
        List<String> ret = new ArrayList<>();
        for (FortuneStatusEnum fse : FortuneStatusEnum.values()) {
            if (fse.isMessageReady()) {
                ret.add(fse.name());
            }
        }
        return ret;
    }

}
