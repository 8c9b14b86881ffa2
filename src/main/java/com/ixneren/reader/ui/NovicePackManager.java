/*
 * Keeps one shared manager that fetches a novice pack and claims a registration gift over the
 * network, then hands the results to registered listeners. The public request methods queue tasks
 * by integer code, and handleMessage runs them on the worker thread named in its comment by
 * calling AccountApi. Usable results are posted back under a second set of codes to handleResult,
 * which notifies listeners on the main thread. The last delivered pack is cached for
 * getNovicePack, and a fetch within five seconds of the last non-null one is skipped.
 */
package com.ixneren.reader.ui;

import android.os.Message;
import android.text.TextUtils;

import com.ixneren.reader.ui.util.AsyncListenerManager;
import com.ixneren.readerapi.beans.AwardRegistGiftData;
import com.ixneren.readerapi.beans.NovicePackInfo;
import com.ixneren.readerapi.network.AccountApi;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.utils.ReaderLogger;
import com.cysanor.common.utils.ToastUtil;

import java.io.IOException;

public class NovicePackManager extends AsyncListenerManager<NovicePackManager.NovicePackListener> {
    private static NovicePackManager instance;
    private NovicePackInfo novicePack;

    private long lastFetchTime;

    private NovicePackManager() {
    }

    /**
     * Creates the instance lazily, with a second check inside the class lock so concurrent first
     * calls construct only one manager.
     */
    public static NovicePackManager getInstance() {
        if (instance == null) {
            synchronized (NovicePackManager.class) {
                if (instance == null) {
                    instance = new NovicePackManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the static field makes the next getInstance call build a new manager.
        instance = null;
    }

    // 子线程中
    @Override
    protected void handleMessage(Message msg) {
        ReaderLogger.logErrorTag("zhongp", "doInBackground: 6666666666666666666666666");
        if (msg != null) {
            ReaderLogger.logErrorTag("zhongp", "(msg.what: " + msg.what);
            switch (msg.what) {
                // Code 19 is queued by requestNovicePack and code 20 by requestAwardRegist; the id
                // is checked again here before any network call.
                case 19: {
                    fetchNovicePack();
                    break;
                }

                case 20: {
                    String presentId = (String) msg.obj;
                    if (!TextUtils.isEmpty(presentId)) {
                        registerAward(presentId);
                    }
                    break;
                }

            }
        }
    }

    // 主线程
    @Override
    protected void handleResult(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                // Codes 29 and 40 are the result codes posted by fetchNovicePack and
                // registerAward; a null payload is dropped.
                case 29: {
                    NovicePackInfo pack = (NovicePackInfo) msg.obj;
                    if (pack != null) {
                        notifyNovicePack(pack);
                    }
                    break;
                }

                case 40: {
                    AwardRegistGiftData data = (AwardRegistGiftData) msg.obj;
                    if (data != null) {
                        notifyGiftReceived(data);
                    }
                    break;
                }
            }
        }
    }

    public NovicePackInfo getNovicePack() {
        return novicePack;
    }

    private void setNovicePack(NovicePackInfo pack) {
        this.novicePack = pack;
    }

    private void fetchNovicePack() {
        // lastFetchTime moves only on a non-null response, so an empty or failed fetch can be
        // retried at once, while a request 3000 ms after a success returns without calling the
        // network.
        if (System.currentTimeMillis() - lastFetchTime < 5 * 1000) {
            return;
        }

        NovicePackInfo pack = null;
        try {
            pack = AccountApi.getNovicePackInfo();
            if (pack != null) {
                lastFetchTime = System.currentTimeMillis();
                Message resultMsg = Message.obtain();
                resultMsg.obj = pack;
                resultMsg.what = 29;
                postResult(resultMsg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NetErrorException e) {
            e.printStackTrace();
        }
    }

    private void notifyGiftReceived(AwardRegistGiftData data){
        // Holds the listeners lock for the whole delivery loop.
        synchronized (listeners) {
            for (NovicePackListener listener : listeners) {
                listener.onGiftReceived(data);
            }

        }
    }


    public void notifyNovicePack(NovicePackInfo pack) {
        synchronized (listeners) {
            // The cache is set under the same lock before any listener runs, so a listener calling
            // getNovicePack sees this pack.
            setNovicePack(pack);
            for (NovicePackListener listener : listeners) {
                listener.onNovicePackLoaded(pack);
            }
        }
    }


    private void registerAward(String presentId) {

        AwardRegistGiftData data = null;
        try {
            data = AccountApi.awardRegistGift(presentId);
            // Only a code of "0" counts as success, and only then, with a non-empty pop-mall list,
            // is a result posted; otherwise the server message, if present, is shown as a short
            // toast.
            if (data != null && data.getCode().equals("0")) {
                if (data != null && data.getData() != null && data.getData().getPopMall() != null
                        && !data.getData().getPopMall().isEmpty()) {
                    ReaderLogger.logErrorTag("zhongp", "doAwardRegistResult: 领取完数据:==== " + data.toString());

                    Message resultMsg = Message.obtain();
                    resultMsg.what = 40;
                    resultMsg.obj = data;
                    postResult(resultMsg);
                }
            } else {
                if (data != null && !TextUtils.isEmpty(data.getMsg())) {
                    ToastUtil.showShort(data.getMsg());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NetErrorException e) {
            e.printStackTrace();
        }
    }


    public void requestNovicePack() {
        sendEmptyTask(19);
    }

    public void requestAwardRegist(String presentId) {
        // Null or empty ids are dropped without queuing a task.
        if (!TextUtils.isEmpty(presentId)) {
            Message msg = Message.obtain();
            msg.obj = presentId;
            msg.what = 20;
            sendTask(msg);
        }
    }


    /**
     * Both callbacks are invoked from handleResult on the main thread.
     */
    public interface NovicePackListener {
        void onNovicePackLoaded(NovicePackInfo pack);
        void onGiftReceived(AwardRegistGiftData data);
    }
}
