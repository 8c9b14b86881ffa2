/*
 * Sends the reader's task requests through the shared NetworkManager, each built from a
 * RequestInfo for a WebParameters endpoint and an ApiRequest that names the response body class.
 * The bookshelf and reader-config tasks run once: shouldRunTask reads a SharedPrefsUtil key, and
 * only a successful response stores the current time under it, so later calls return early while a
 * failure leaves the key unset for a retry. The reader-time and red-dot requests hand the caller's
 * callback straight to the network layer, while the task-center request adapts the result to
 * TaskCenterCallback. The task-center cache helpers look up the cache under the base key built
 * from the same endpoint.
 */
package com.ixneren.reader.ui.util;

import com.ixneren.readerapi.beans.reqBody.TaskReaderTimeReqBody;
import com.ixneren.readerapi.beans.respBody.TaskCenterRespBody;
import com.ixneren.readerapi.beans.respBody.TaskCommonRespBody;
import com.ixneren.readerapi.beans.respBody.TaskReaderTimeRespBody;
import com.ixneren.readerapi.beans.respBody.TaskRedDotRespBody;
import com.ixneren.readerapi.network.ApiRequest;
import com.ixneren.readerapi.network.ApiResult;
import com.ixneren.readerapi.network.BaseRequestCallback;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkCache;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.url.WebParameters;
import com.cysanor.common.utils.SharedPrefsUtil;

public class TaskApi {

    public static void addBookshelfTask() {
        // The guard and the success handler below use the same key, so the two must stay spelled
        // alike or the task would be sent on every call.
        if (!shouldRunTask("add_bookshelf_task")) {
            return;
        }
        RequestInfo requestInfo = new RequestInfo(WebParameters.ADD_BOOK_SHELF_TASK);
        // No request body is sent; the response is parsed as TaskCommonRespBody.
        ApiRequest apiRequest = new ApiRequest(null, requestInfo, TaskCommonRespBody.class);
        NetworkManager.getInstance().submit(apiRequest, new BaseRequestCallback() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                // Any nonzero value marks the task done, because shouldRunTask compares the stored
                // long with 0.
                SharedPrefsUtil.getInstance().putLong("add_bookshelf_task", System.currentTimeMillis());
            }

            // Nothing is stored on failure, so the next call sends the request again.
            @Override
            public void onFailure(ErrorInfo reason, Object addition) {

            }
        });
    }

    public static void changeReaderConfigTask() {
        // Same one-shot guard as the bookshelf task, under its own key.
        if (!shouldRunTask("change_reader_config_task")) {
            return;
        }
        RequestInfo requestInfo = new RequestInfo(WebParameters.CHANGE_CONFIG_TASK);
        ApiRequest apiRequest = new ApiRequest(null, requestInfo, TaskCommonRespBody.class);
        NetworkManager.getInstance().submit(apiRequest, new BaseRequestCallback() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                SharedPrefsUtil.getInstance().putLong("change_reader_config_task", System.currentTimeMillis());
            }

            @Override
            public void onFailure(ErrorInfo reason, Object addition) {

            }
        });
    }

    // True while no success time has been stored for the task.
    public static boolean shouldRunTask(String spKey) {
        // A key never written reads as the default 0, so a fresh install returns true until the
        // first successful response.
        return SharedPrefsUtil.getInstance().getLong(spKey, 0L) == 0L;
    }

    /**
     * All three values travel as strings; UploadDataThread passes a start time read from
     * preferences, the current time in milliseconds as the end, and the count of today's stored
     * records.
     */
    public static void addReaderTimeTask(String startTime, String endTime, String chapterNum, BaseRequestCallback callback) {
        TaskReaderTimeReqBody reqBody = new TaskReaderTimeReqBody();
        reqBody.chapterNum = chapterNum;
        reqBody.startTime = startTime;
        reqBody.endTime = endTime;
        RequestInfo requestInfo = new RequestInfo(WebParameters.ADD_READER_TIME_TASK);
        ApiRequest apiRequest = new ApiRequest(reqBody, requestInfo, TaskReaderTimeRespBody.class);
        NetworkManager.getInstance().submit(apiRequest, callback);
    }

    public static void getRedDotTask(BaseRequestCallback callback) {
        RequestInfo requestInfo = new RequestInfo(WebParameters.GET_RED_DOT_TASK);
        ApiRequest apiRequest = new ApiRequest(null, requestInfo, TaskRedDotRespBody.class);
        NetworkManager.getInstance().submit(apiRequest, callback);
    }

    /**
     * A null callback is allowed; the request is still sent and its result discarded.
     */
    public static void fetchTaskCenter(final TaskCenterCallback callback) {
        RequestInfo requestInfo = new RequestInfo(WebParameters.GET_TASK_CENTER);
        ApiRequest apiRequest = new ApiRequest(null, requestInfo, TaskCenterRespBody.class);
        NetworkManager.getInstance().submit(apiRequest, new BaseRequestCallback() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                if (callback != null) {
                    // The cast holds because TaskCenterRespBody.class was named as the response
                    // type of this request.
                    callback.onSuccess((TaskCenterRespBody) apiResult.getData());
                }
            }

            @Override
            public void onFailure(ErrorInfo reason, Object addition) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public static boolean isTaskCenterCached() {
        // A fresh RequestInfo for the task-center endpoint is built only to derive the cache key,
        // so this check and fetchTaskCenterCached use the same key.
        return NetworkManager.getInstance().hasCache(new RequestInfo(WebParameters.GET_TASK_CENTER).buildBaseKey());
    }

    public static void fetchTaskCenterCached(final NetworkCache.Callback callback) {
        NetworkManager.getInstance().getCache(new RequestInfo(WebParameters.GET_TASK_CENTER).buildBaseKey(),
                TaskCenterRespBody.class, callback);
    }

    /**
     * Narrows the network callback to the parsed body on success and a bare failure signal.
     */
    public interface TaskCenterCallback {
        void onSuccess(TaskCenterRespBody body);

        void onFailure();
    }
}
