/*
 * Pairs a finished ApiRequest with its ResponseBean. Code, message and data are read from the
 * bean, so setResponse must come first; buildResult always does this.
 */
package com.ixneren.readerapi.network;

/**
 * @decratio 返回数据
 */

public class ApiResult<T> {
    private ApiRequest request;
    private ResponseBean response;

    public ApiResult(ApiRequest request) {
        this.request = request;
    }

    public ApiResult setResponse(ResponseBean response) {
        this.response = response;
        return this;
    }

    /**
     * handleResult looks callbacks up by this key.
     */
    public String getCacheKey() {
        return request.getCacheKey();
    }
    public String getCode() {
        return response.getCode();
    }

    /**
     * Unchecked cast to the caller's T, so a mismatch with responseType shows up only where the
     * value is used.
     */
    public T getData() {
        return (T)response.getData();
    }
    public String getMsg(){
        return response.getMsg();
    }

}
