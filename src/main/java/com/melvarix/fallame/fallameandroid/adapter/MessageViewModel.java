/*
 * Connects a MessageDataSourceFactory for one fortune code to a LivePagedListBuilder.
 * itemPagedList then emits paged message lists, and liveDataSource follows the data source
 * currently in use. The factory is given its context and fortune code before the builder is made,
 * because every data source it creates copies them.
 */
package com.melvarix.fallame.fallameandroid.adapter;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PageKeyedDataSource;
import androidx.paging.PagedList;

import com.melvarix.fallame.fallameandroid.api.response.Message;

public class MessageViewModel extends ViewModel {
    public LiveData<PagedList<Message>> itemPagedList;
    public LiveData<PageKeyedDataSource<Integer, Message>> liveDataSource;
    public MessageDataSourceFactory itemDataSourceFactory;

    public MessageViewModel(Context context, String fortuneCode) {
        itemDataSourceFactory = new MessageDataSourceFactory();
        itemDataSourceFactory.setMCtx(context);
        itemDataSourceFactory.setFortuneCode(fortuneCode);
        liveDataSource = itemDataSourceFactory.getItemLiveDataSource();

        // Placeholders are on, so the list may report positions whose items are still null. The
        // page size comes from MessageDataSource.PAGE_SIZE (50).
        PagedList.Config config =
                new PagedList.Config.Builder()
                        .setEnablePlaceholders(true)
                        .setPageSize(MessageDataSource.PAGE_SIZE)
                        .build();

        itemPagedList = new LivePagedListBuilder<Integer, Message>(itemDataSourceFactory, config).build();
    }
}
