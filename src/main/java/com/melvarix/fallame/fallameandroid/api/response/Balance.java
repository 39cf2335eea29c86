/*
 * Models a balance reply with per-kind fortune data and a credit block, and derives readable
 * credit figures from the credit's available free and paid counts. Every derived method reads
 * credit.getAvailable() directly, so credit and its available part must be set before any of them
 * is called, or a NullPointerException follows.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Balance {
    @SerializedName("free_fortune")
    @Getter
    @Setter
    private BalanceData freeFortune;

    @SerializedName("paid_fortune")
    @Getter
    @Setter
    private BalanceData paidFortune;

    @SerializedName("voice_fortune")
    @Getter
    @Setter
    private BalanceData voiceFortune;

    @SerializedName("credit")
    @Getter
    @Setter
    private Credit credit;

    public int getAllAvailableFreeCredit() {
        return this.credit.getAvailable().getFree();
    }

    public int getAllAvailablePaidCredit() {
        return this.credit.getAvailable().getPaid();
    }

    /**
     * Formats with pattern "#" and Turkish symbols, giving digits with no grouping separator or
     * fraction, so 1500 becomes "1500".
     */
    public String getAvailableFreeString() {
        DecimalFormat format = new DecimalFormat("#", new DecimalFormatSymbols(new Locale("tr", "TR")));
        format.setMinimumFractionDigits(0);
        return format.format(this.credit.getAvailable().getFree());
    }

    /**
     * Same formatting as the free string, applied to the paid count.
     */
    public String getAvailablePaidString() {
        DecimalFormat format = new DecimalFormat("#", new DecimalFormatSymbols(new Locale("tr", "TR")));
        format.setMinimumFractionDigits(0);
        return format.format(this.credit.getAvailable().getPaid());
    }

    public boolean hasAnyCredit() {
        return this.credit.getAvailable().getFree() > 0 || this.credit.getAvailable().getPaid() > 0;
    }

    /**
     * Puts the paid count first and adds " ve " only when both counts are positive: paid 3 and
     * free 250 give "3 falcık ve 250 altın", free 5 alone gives "5 altın", and both zero or
     * negative give an empty string.
     */
    public String getAvailableCreditCombined() {
        StringBuilder creditStringBuilder = new StringBuilder();
        if (this.credit.getAvailable().getFree() > 0 || this.credit.getAvailable().getPaid() > 0) {

            boolean hasPaid = false;

            if (this.credit.getAvailable().getPaid() > 0) {
                hasPaid = true;
                creditStringBuilder.append(getAvailablePaidString() + " falcık");
            }

            if (this.credit.getAvailable().getFree() > 0) {
                if (hasPaid) {
                    creditStringBuilder.append(" ve ");
                }

                creditStringBuilder.append(getAvailableFreeString() + " altın");
            }
        }

        return creditStringBuilder.toString();
    }
}
