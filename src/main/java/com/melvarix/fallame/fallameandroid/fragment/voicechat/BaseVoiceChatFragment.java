package com.melvarix.fallame.fallameandroid.fragment.voicechat;

import com.melvarix.fallame.fallameandroid.api.response.Call;
import com.melvarix.fallame.fallameandroid.fragment.BaseFragment;

/**
 * Shared base for both sides of a voice call; subclasses read the call that was set on them to
 * identify it in requests.
 */
public abstract class BaseVoiceChatFragment extends BaseFragment {

    protected Call call;

    public void setCall(Call call) {
        this.call = call;
    }
}
