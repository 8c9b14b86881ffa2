/*
 * Runs API requests on a thread pool and delivers each result once, to the listener registered
 * under the request's cache key. submit stores the listener and posts a what-3 message, which
 * handleMessage routes to executeRequest. That step either answers from NetworkCache or fetches
 * from the web through a new callable and FutureTask. The web path posts a what-1 message, which
 * goes on to the result channel and then to handleResult, where the callback is called and
 * dropped.
 */
package com.ixneren.readerapi.network;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixneren.reader.ui.util.CallbackDispatcher;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @decration 网络服务
 */

public class NetworkManager extends CallbackDispatcher<RequestCallback> {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built manager.
     */
    private static volatile NetworkManager instance;

    public static final String TAG = NetworkManager.class.getSimpleName();

    /**
     * 获得当前CPU的核心数
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * 设置线程池的核心线程数为 CPU_COUNT + 1
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * 设置线程池的最大线程数为 CPU_COUNT * 2 + 1
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * 设置线程池空转的最大存活时间：1秒
     */
    private static final int KEEP_ALIVE = 1;

    /**
     * Assigned by the constructor, so it stays null until getInstance first runs. On a 4-core
     * device the pool keeps 5 core threads and grows to 9, and threads above 5 end after 1 idle
     * second.
     */
    public static Executor executor = null;

    /**
     * 使用ThreadFactory创建新线程
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        // Counts from 1, so threads are named NetworkManager #1, #2 and so on.
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "NetworkManager #" + mCount.getAndIncrement());
        }
    };

    /**
     * 构造一个固定大小的任务列队容量的为128个
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(128);

    /**
     * Rebuilt by initTask on each web fetch, so these fields always hold the task for the most
     * recent request.
     */
    private RequestCallable requestTask;
    private FutureTask<?> futureTask;


    private final AtomicBoolean isActive = new AtomicBoolean();
    /**
     * runRequest sets this before it posts its own result, and deliverResult posts only while it
     * is false, so a finished run is not posted a second time from done.
     */
    private final AtomicBoolean hasStarted = new AtomicBoolean();

    private NetworkCache cacheManager;

    private NetworkManager() {
        // Threads beyond the core count start only once the 128-slot queue is full. With the queue
        // full and every thread busy, execute throws RejectedExecutionException under the default
        // abort policy.
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE,
                TimeUnit.SECONDS,
                WORK_QUEUE, THREAD_FACTORY);
        cacheManager = NetworkCache.getInstance();
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    private ApiResult buildResult(ApiRequest request, ResponseBean response) {
        return new ApiResult(request).setResponse(response);
    }

    private void initTask() {
        // The task reads its request field, which fetchFromWeb sets before execute; assigning it
        // later would let call see null.
        final RequestCallable task = requestTask = new RequestCallable() {

            @Override
            public Object call() throws Exception {
                return runRequest();
            }

            public ApiResult runRequest() throws Exception {
                hasStarted.set(true);
                ApiRequest request = this.request;
                ResponseBean response = NetworkRequester.request(request.getUrl(), request.getBody(), request.getResponseType());
                // An empty answer (null response) fails like an unparsable one, with an empty bean.
                if (response == null)
                    response = new ResponseBean();
                if (request.isCacheEnabled()) {
                    // The response's data is cached here.
                    cacheManager.saveAsync(request.getCacheKey(), response.getData());
                }
                // The result is posted here on the pool thread, before the FutureTask completes,
                // so done finds hasStarted set and posts nothing more.
                return postResult(buildResult(request, response));
            }

        };
        futureTask = new FutureTask<ApiResult>(requestTask) {

            @Override
            protected void done() {
                try {
                    ApiResult result = get();
                    deliverResult(result);
                } catch (InterruptedException e) {
                    Log.w(TAG, e);
                } catch (ExecutionException e) {
                    // The request threw: it fails with an empty bean, so its callback is called
                    // and removed.
                    Log.w(TAG, e.getCause());
                    postResult(buildResult(task.request, new ResponseBean()));
                } catch (CancellationException e) {
                    deliverResult(null);
                }
            }

        };
    }

    private void deliverResult(ApiResult result) {
        if (!hasStarted.get()) {
            postResult(result);
        }

    }


    /**
     * Wraps the result as what 1 for handleMessage and returns it, so runRequest can pass it back
     * through call.
     */
    private ApiResult postResult(ApiResult result) {
        Message msg = Message.obtain();
        msg.obj = result;
        msg.what = 1;
        sendMessage(msg);
        return result;
    }

    /**
     * 请求数据
     */
    public void submit(ApiRequest request, RequestCallback listener) {
        // If this key is already pending, an identical request is in flight. This call is then
        // dropped and its listener is never registered or called, so only the first listener gets
        // the shared result.
        if (!containsCallback(request.getCacheKey())) {
            request.setListener(listener);
            putCallback(request.getCacheKey(), request.getListener());

            // what 3 routes to executeRequest in handleMessage, and the request itself travels as
            // msg.obj.
            Message msg = request.obtainMessage(3);
            sendMessage(msg);
            NetLogger.logMessage(TAG, "create key = ", request.getCacheKey());
            NetLogger.logMessage(TAG, "requestNetwork", request.getUrl());
        }
    }

    public boolean hasCache(String key) {
        return cacheManager.exists(key);
    }
    public void getCache(String key,Class<?> responseType, NetworkCache.Callback callback) {
        cacheManager.load(key,responseType, callback);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Message resultMsg = Message.obtain();
                resultMsg.obj = msg.obj;
                sendResultMessage(resultMsg);
                break;
            case 3://处理业务请求
                executeRequest(msg);
                break;
        }
    }

    private void executeRequest(Message msg) {
        final ApiRequest request = (ApiRequest) msg.obj;
        NetLogger.logMessage(TAG, "executeRequest", request.getUrl());
        if (shouldFetchNetwork(request)) {
            fetchFromWeb(request);
        }
    }

    /**
     * Returns true only when caching is off. With caching on it returns false and the load
     * callback takes over: a hit is wrapped with code "0" and sent straight to the result channel,
     * and a miss calls fetchFromWeb itself.
     */
    private boolean shouldFetchNetwork(final ApiRequest request) {
        boolean fetchNetwork = true;
        if (!request.isCacheEnabled()) {
            fetchNetwork = true;
        } else {
            cacheManager.load(request.getCacheKey(),request.getResponseType(), new NetworkCache.Callback() {
                @Override
                public void onResult(Object data) {
                    if (data != null) {
                        ApiResult cacheResult = buildResult(request, new ResponseBean("0","请求成功",data));
                        Message resultMsg = Message.obtain();
                        resultMsg.obj = cacheResult;
                        sendResultMessage(resultMsg);
                        NetLogger.logMessage(TAG, "requestLocal", data.toString());
                    } else {
                        fetchFromWeb(request);
                    }
                }
            });
            fetchNetwork = false;
        }

        return fetchNetwork;
    }

    /**
     * Order matters here: initTask replaces the shared task fields, then the request is set on the
     * new callable, and only then is the FutureTask queued.
     */
    private void fetchFromWeb(ApiRequest request) {
        initTask();
        requestTask.request = request;
        executor.execute(futureTask);
        NetLogger.logMessage(TAG, "requestWeb", request.getUrl());
    }

    @Override
    protected void handleResultMessage(Message msg) {
        handleResult(msg);
    }

    /**
     * The callback map key is the cache key. The callback is removed after a single delivery.
     */
    private void handleResult(Message msg) {
        // Code "0", from a parsed success or a cache hit, leads to onSuccess. Any other code,
        // including the null code of an empty bean, goes to onFailure. A result whose key has no
        // callback is ignored.
        ApiResult result = (ApiResult) msg.obj;
        String key = result.getCacheKey();
        String resCode = result.getCode();
        if (containsCallback(key)) {
            if(TextUtils.equals("0",resCode)){
                getCallback(key).onSuccess(result);
            }else{
                getCallback(key).onFailure(new ErrorInfo(resCode,result.getMsg()),result.getData());
            }
            removeCallback(key);
            NetLogger.logMessage(TAG, "remove key = ", key);
        }
    }

    /**
     * 网络请求处理
     */
    private static abstract class RequestCallable<Requester, Response> implements Callable<Response> {
        /**
         * Set by fetchFromWeb before the task is queued; runRequest and the failure path in done
         * both read it.
         */
        ApiRequest request;
    }


}
