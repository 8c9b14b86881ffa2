/*
 * Binds an endpoint from WebParameters to the root URL read from CommUrlManager at construction,
 * and derives the full URL, the cache flag and the cache key from that endpoint.
 */
package com.ixneren.readerapi.network;

import com.ixneren.readerapi.hash.Md5Util;
import com.ixneren.readerapi.network.url.Cache;
import com.ixneren.readerapi.network.url.WebParameters;
import com.google.gson.Gson;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;

/**
 *
 * @decratio 网络请求配置信息
 */
public final class RequestInfo {
    private String baseUrl;
    private WebParameters params;
    private Cache cacheMode;

    public RequestInfo(WebParameters params) {
        this.baseUrl = CommUrlManager.getZwscCreadRootUrl();
        this.params = params;
    }

    public String getMethodName() {
        return params.getMethodName();
    }
    public String getReqUrl() {
        return params.getReqUrl();
    }

    public boolean useCache() {
        // When cacheMode is null, the endpoint's own flag decides; otherwise only Cache.USE_CACHE
        // turns caching on.
        return cacheMode == null ? params.useCache() : (cacheMode == Cache.USE_CACHE);
    }

    /**
     * The key is the MD5 hex of method name, path and the body's Gson JSON, built under a
     * class-wide lock. For GET_TASK_CENTER with no body it is md5Hex of
     * "getTaskCenter/task/center", and bodies with equal JSON share one key.
     */
    public String buildKey(Object req) {
        synchronized (RequestInfo.class) {
            StringBuffer text = new StringBuffer();
            String methodName = getMethodName();
            text.append(methodName);
            String reqUrl = getReqUrl();
            text.append(reqUrl);
            if(req!=null){
                Gson gson = new Gson();
                String json = gson.toJson(req);
                text.append(json);
            }
            String key = Md5Util.md5Hex(text.toString());
            return key;
        }
    }

    public String buildBaseKey() {
        return buildKey(null);
    }

    public String getFullUrl() {
        String url = baseUrl + getReqUrl();
        return CommonParams.appendParams(url);
    }

}
