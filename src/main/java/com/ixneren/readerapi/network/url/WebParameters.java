/*
 * Lists the API endpoints, each with a method name, a path appended to the root URL, and a cache
 * setting turned into a boolean at construction. RequestInfo reads all three.
 */
package com.ixneren.readerapi.network.url;

/**
 * @decratio 接口参数
 */
public enum WebParameters {

    /** 活动服务 */
    GET_TASK_MENU("getTaskMenu", "/task/menu", Cache.NO_CACHE),
    GET_TASK_LIST("getTaskList", "/task/list", Cache.NO_CACHE),
    /**
     * The only endpoint listed with Cache.USE_CACHE. Unless RequestInfo overrides the setting, its
     * data is saved after each web fetch, and a cached copy is answered without a web request.
     */
    GET_TASK_CENTER("getTaskCenter", "/task/center", Cache.USE_CACHE),
    GET_TASK_REWARD("getTaskReward", "/task/reward", Cache.NO_CACHE),
    ADD_BOOK_SHELF_TASK("addBookShelfTask", "/task/bookshelf", Cache.NO_CACHE),
    CHANGE_CONFIG_TASK("changeConfigTask", "/task/changeConfig", Cache.NO_CACHE),
    ADD_READER_TIME_TASK("addReaderTimeTask", "/task/readTime", Cache.NO_CACHE),
    GET_RED_DOT_TASK("getRedDotTask", "/state/init", Cache.NO_CACHE),
    GET_REFRESH_TASK("getRefreshTask", "/task/refresh", Cache.NO_CACHE),

    /** 书城 */
    GET_RANK_TITLES("getRankTitles", "/bookmall/rankingTitle", Cache.NO_CACHE),
    GET_RANK_CONTENT("getRankContent", "/bookmall/rankingContent", Cache.NO_CACHE),
    GET_SEARCH_ONLINE("getSearchOnline", "/bookmall/listEveryOneSearch", Cache.NO_CACHE),
    GET_SEARCH_HOT_TOP("getSearchHotTop", "/bookmall/searchHotBook10", Cache.NO_CACHE),
    /**
     * Method name and path both feed RequestInfo.buildKey, so renaming either one means entries
     * cached under the old key are no longer looked up.
     */
    GET_SEARCH_KEYWORDS("getSearchKeywords", "/bookmall/search580", Cache.NO_CACHE);


    private String methodName;
    private String reqUrl;
    private boolean useCache;

    WebParameters(String methodName, String reqUrl, Cache cache) {
        this.methodName = methodName;
        this.reqUrl = reqUrl;
        // Any Cache value other than USE_CACHE, including null, gives false.
        useCache = Cache.USE_CACHE == cache;
    }

    public String getMethodName() {
        return methodName;
    }
    public String getReqUrl() {
        return reqUrl;
    }

    public boolean useCache() {
        return useCache;
    }

}
