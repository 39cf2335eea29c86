/*
 * Models the settings payload that Gson parses, with each annotated field bound to the JSON key
 * named in its annotation. Lombok generates the accessors, a builder and both constructors. The ok
 * state is inherited from BaseResponse and set through setOk. The notOk factory gives callers an
 * empty instance flagged as failed, for use where no settings payload is available.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = false)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SettingsResponse extends BaseResponse {

    @SerializedName("not_allowed_versions")
    private List<Integer> notAllowedVersions;

    @SerializedName("messaging_ping_duration")
    private Long messagingPingDuration;

    @SerializedName("s_p_active")
    private Boolean spActive;

    /**
     * Being a primitive, volume reads 0 when the key is absent, whereas the boxed Boolean and Long
     * fields stay null, so callers cannot tell a missing volume from a zero one.
     */
    @SerializedName("volume")
    private int volume;

    @SerializedName("volume_desc")
    private String volumeDesc;

    @SerializedName("is_voice_fortune_active")
    private Boolean voiceFortuneActive;

    @SerializedName("test_voice_record_url")
    private String testVoiceRecordUrl;

    @SerializedName("announcement_id")
    private String announcementId;

    @SerializedName("announcement_url")
    private String announcementUrl;

    @SerializedName("marquee_active")
    private Boolean marqueeActive;

    @SerializedName("marquee_text")
    private String marqueeText;

    /**
     * The field name differs from its key: the JSON value stat_ping_duration fills
     * statPingInterval.
     */
    @SerializedName("stat_ping_duration")
    private Long statPingInterval;

    @SerializedName("singlemail_active")
    private Boolean singlemailActive;

    @SerializedName("daily_credit_mp3")
    private String dailyCreditMp3;

    @SerializedName("daily_credit_countdown_mp3")
    private String dailyCreditCountdownMp3;

    @SerializedName("quick_payment_product")
    private String quickPaymentProduct;

    @SerializedName("animated_main_fg_button")
    private Boolean animatedFgButton;

    @SerializedName("question_in_advance_status")
    private Boolean questionInAdvanceStatus;

    @SerializedName("bonus_activity")
    private BonusActivity bonusActivity;

    @SerializedName("default_lottery_type")
    private String defaultLotteryType;

    @SerializedName("lottery_enabled")
    private Boolean lotteryEnabled;

    @SerializedName("ad_free")
    private Boolean isAdFree;

    @SerializedName("ad_free_product_id")
    private String adFreeProductId;

    @SerializedName("askFiveStar")
    private Boolean askFiveStar;

    @SerializedName("active_fortune_types")
    private Set<String> activeFortuneTypes;

    @SerializedName("ad_provider")
    private AdProvider adProvider;

    @SerializedName("contactPhone")
    private String contactPhone;

    /**
     * There is no annotation here, so under Gson's default naming the JSON key is the field name
     * itself, showQODPopup.
     */
    private Boolean showQODPopup;

    @SerializedName("showQuiz")
    private Boolean showQuiz;

    @SerializedName("messagingMode")
    private String messagingMode;

    private Boolean announceActive;

    private String announceCode;

    private String announceDesc;

    /**
     * The nested fields carry no annotations either, so their keys likewise follow the field names
     * as written.
     */
    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    public class AdProvider {

        private String defaultProvider;

        private String mainProvider;

        private String lotteryProvider;

        private String wawProvider;
    }

    public static SettingsResponse notOk() {
        // The empty builder leaves every object field null and volume at 0, and the next line then
        // clears the inherited ok flag.
        SettingsResponse settingsResponse = SettingsResponse.builder().build();
        settingsResponse.setOk(false);
        return settingsResponse;
    }
}
