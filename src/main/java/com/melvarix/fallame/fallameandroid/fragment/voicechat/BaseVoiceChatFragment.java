package com.melvarix.fallame.fallameandroid.fragment.voicechat;

import android.os.Bundle;

import com.melvarix.fallame.fallameandroid.api.response.Call;
import com.melvarix.fallame.fallameandroid.fragment.BaseFragment;

/**
 * Shared base for both sides of a voice call; subclasses read the call that was set on them to
 * identify it in requests. The call is kept in the arguments, so a recreated fragment has it too.
 */
public abstract class BaseVoiceChatFragment extends BaseFragment {

    protected Call call;

    public void setCall(Call call) {
        this.call = call;
        Bundle arguments = new Bundle();
        arguments.putSerializable("call", call);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        call = (Call) getArguments().getSerializable("call");
    }
}
