/*
 * Builds a fresh MessageDataSource whenever the paging library asks, passing on the stored context
 * and fortune code, and publishes each new source through LiveData so observers can reach the
 * current one. Both setters must run before create.
 */
package com.melvarix.fallame.fallameandroid.adapter;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.melvarix.fallame.fallameandroid.api.response.Message;

public class MessageDataSourceFactory extends DataSource.Factory {
    private MutableLiveData<PageKeyedDataSource<Integer, Message>> itemLiveDataSource = new MutableLiveData<>();
    private Context mCtx;
    private String fortuneCode;

    public void setMCtx(Context mCtx) {
        this.mCtx = mCtx;
    }

    public void setFortuneCode(String fortuneCode) {
        this.fortuneCode = fortuneCode;
    }

    public DataSource<Integer, Message> create() {
        MessageDataSource itemDataSource = new MessageDataSource();
        itemDataSource.setMCtx(mCtx);
        itemDataSource.setFortuneCode(fortuneCode);
        // postValue hands the value to the main thread, so create may run on a background thread.
        itemLiveDataSource.postValue(itemDataSource);
        return itemDataSource;
    }

    public MutableLiveData<PageKeyedDataSource<Integer, Message>> getItemLiveDataSource() {
        return itemLiveDataSource;
    }
}
