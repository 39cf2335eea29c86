/*
 * Lets ViewModelProvider build a MessageViewModel that needs a context and fortune code. create
 * ignores modelClass and always returns a MessageViewModel, so the unchecked cast holds only when
 * that class is requested.
 */
package com.melvarix.fallame.fallameandroid.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class MessageViewModelFactory implements ViewModelProvider.Factory {
    private Context context;
    private String fortuneCode;

    public MessageViewModelFactory(Context context, String fortuneCode) {
        this.context = context;
        this.fortuneCode = fortuneCode;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new MessageViewModel(context, fortuneCode);
    }
}
