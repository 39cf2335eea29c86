package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.BaseResponse;

/**
 * Receives a plain ok/error result. Bounded by BaseResponse so that raw uses hand over a
 * BaseResponse.
 */
public interface BaseResultListener<T extends BaseResponse> {
    /**
     * T is whichever BaseResponse subtype the endpoint delivers.
     */
    void onResult(T response);
}
