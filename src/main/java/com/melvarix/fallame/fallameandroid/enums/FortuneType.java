/*
 * Fortune kinds, each holding a fixed Turkish display label that getTurkishDescription returns
 * verbatim, whatever the device locale.
 */
package com.melvarix.fallame.fallameandroid.enums;

public enum FortuneType {

    COFFEE("Kahve Falı"),
    YILDIZNAME("Yıldızname Falı"),
    KATINA("Katina Falı"),
    TAROT("Tarot Falı"),
    TROUBLE("Dert Ortağı"),
    AR("Fallame Bilgilendirme");

    private String turkishDescription;

    FortuneType(String turkishDescription){
        this.turkishDescription = turkishDescription;
    }

    public String getTurkishDescription() {
        return turkishDescription;
    }
}
