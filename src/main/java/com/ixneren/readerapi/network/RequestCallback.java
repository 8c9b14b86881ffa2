/*
 * Receives the result of a network request, either success or failure.
 */
package com.ixneren.readerapi.network;

public interface RequestCallback {
    void onSuccess(ApiResult apiResult);
    void onFailure(ErrorInfo error, Object params);
}
