/*
 * Describes one API call: the body to send, the RequestInfo that supplies URL, cache key and cache
 * flag, the class the reply data is parsed into, and the listener that submit attaches.
 * NetworkManager carries it inside a Message and finds its callback again by getCacheKey.
 */
package com.ixneren.readerapi.network;

import android.os.Message;

/**
 * @decratio 请求参数
 */

public class ApiRequest {

    private RequestCallback listener;

    private Object body = null;
    private Class<?> responseType = null;
    private RequestInfo requestInfo;

    public ApiRequest(Object reqBody, RequestInfo requestInfo, Class<?> responseType) {
        this.body = reqBody;
        this.requestInfo = requestInfo;
        this.responseType = responseType;
    }

    public void setListener(RequestCallback listener) {
        this.listener = listener;
    }

    public String getUrl() {
        return requestInfo.getFullUrl();
    }
    /**
     * Both branches end in RequestInfo.buildKey, since buildBaseKey passes null, so equal bodies
     * on one endpoint give the same key.
     */
    public String getCacheKey() {
        if (body== null) {
            return requestInfo.buildBaseKey();
        } else {
            return requestInfo.buildKey(body);
        }
    }

    public boolean isCacheEnabled() {
        return requestInfo.useCache();
    }

    public Message obtainMessage(int what) {
        Message msg = Message.obtain();
        msg.obj = this;
        msg.what = what;
        return msg;
    }

    public Class<?> getResponseType() {
        return responseType;
    }

    public Object getBody() {
        return body;
    }

    public RequestCallback getListener() {
        return listener;
    }
}
