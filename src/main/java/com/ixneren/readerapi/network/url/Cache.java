/*
 * Two flags for a request, NO_CACHE or USE_CACHE, with no other state.
 */
package com.ixneren.readerapi.network.url;

/**
 * @decratio 接口是否缓存
 */
public enum Cache {
    NO_CACHE, USE_CACHE
}
