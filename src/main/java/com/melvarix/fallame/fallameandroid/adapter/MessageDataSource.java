/*
 * Loads the messages of one fortune code page by page for the Android paging library, keyed by
 * page number starting at 0. loadInitial creates the Volley queue that loadBefore and loadAfter
 * reuse, so those calls depend on loadInitial having run first. The queue is stopped when this
 * source is invalidated. The context and fortune code come through the setters and must be set
 * before the first load. With a null fortune code no request is sent and the callback is not
 * called.
 */
package com.melvarix.fallame.fallameandroid.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.paging.PageKeyedDataSource;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.Message;

import java.util.ArrayList;

public class MessageDataSource extends PageKeyedDataSource<Integer, Message> {
    private RequestQueue requestQueue;
    private Context mCtx;
    /**
     * Read by MessageViewModel for its PagedList config; the requests here pass only a page
     * number.
     */
    public static final int PAGE_SIZE = 50;
    private static final int FIRST_PAGE = 0;
    private String fortuneCode;

    public void setMCtx(Context mCtx) {
        this.mCtx = mCtx;
    }

    public void setFortuneCode(String fortuneCode) {
        this.fortuneCode = fortuneCode;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, Message> callback) {
        // One queue serves this data source's loads and stops once it is invalidated.
        requestQueue = Volley.newRequestQueue(mCtx);
        addInvalidatedCallback(requestQueue::stop);
        if (fortuneCode == null)
            return;
        requestQueue.add(
                RequestGenerator.builder()
                        .context(mCtx)
                        .build()
                        .getMessages(fortuneCode, FIRST_PAGE, response -> {
                            if (response.isOk()) {
                                // A successful first page gets a null previous key, so nothing
                                // loads before page 0, and a next key of 1.
                                callback.onResult(response.getMessages(), null, FIRST_PAGE + 1);
                            } else {
                                // A refused first page ends the list empty.
                                callback.onResult(new ArrayList<>(), null, null);
                            }
                        })
        );
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Message> callback) {
        if (fortuneCode == null)
            return;
        requestQueue.add(
                RequestGenerator.builder()
                        .context(mCtx)
                        .build()
                        .getMessages(fortuneCode, params.key, response -> {
                            // The previous key steps down by one while the key is above 1. For
                            // example, key 3 gives 2, and key 1 gives null, which stops loading
                            // backward.
                            Integer key = (params.key > 1) ? params.key - 1 : null;
                            // Only a non-null, OK response delivers a page; otherwise no result is
                            // passed on.
                            if (response != null && response.isOk())
                                callback.onResult(response.getMessages(), key);
                        })
        );
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Message> callback) {
        if (fortuneCode == null)
            return;
        requestQueue.add(
                RequestGenerator.builder()
                        .context(mCtx)
                        .build()
                        .getMessages(fortuneCode, params.key, response -> {
                            if (response != null && response.isOk()) {
                                // An empty page ends the list. For example, page 4 with messages
                                // gives next key 5, while page 4 with zero messages gives null,
                                // and no further loadAfter follows.
                                Integer key = (response.getMessages().size() != 0) ? params.key + 1 : null;
                                callback.onResult(response.getMessages(), key);
                            }
                        })
        );
    }
}
