/*
 * Declares a login request contract that takes a URL, a JSON string and a caching callback.
 */
package com.dravevel.android.partbuilding.http;

import org.xutils.common.Callback;

/**
 * 接口请求集合
 */

public interface RequestInterface {
    void login(String url, String json, Callback.CacheCallback<String> callback);
}
