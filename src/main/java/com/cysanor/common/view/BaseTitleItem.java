/*
 * Holds the text of one title-bar entry, along with an optional TextView and an optional Handler.
 * It gives subclasses null-guarded helpers that send messages to that Handler, or queue and cancel
 * Runnables on it. Subclasses build their own view, react to messages and carry out the refresh,
 * start, stop and release steps. Until setHandler is called, every post and remove call is
 * silently dropped. Until setTextView is called, setContentText only stores the text.
 */
package com.cysanor.common.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

/**
 * 渲染单元
 */
public abstract class BaseTitleItem {

    private Handler handler;//消息机制
    private String contentText;//文字内容
    private TextView textView;

    /**
     * 构造方法
     */
    public BaseTitleItem(String text) {
        this.contentText = text;
    }

    /**
     * 设置handler
     */
    protected void setHandler(Handler handler) {
        this.handler = handler;
    }

    protected void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * 获取文字内容
     */
    protected String getContentText() {
        // Never returns null; an unset or null text is reported as an empty string.
        return contentText != null ? contentText : "";
    }

    /**
     * 设置文字内容
     */
    protected void setContentText(String text) {
        // The text is stored even when no view is bound; a bound view is updated in the same call.
        contentText = text;
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * 发送消息封装
     */
    protected void postMessage(Message msg) {
        if (null != handler) {
            handler.sendMessage(msg);
        }
    }

    /**
     * 发送队列任务
     */
    protected void postTask(Runnable run) {
        if (null != handler) {
            handler.post(run);
        }
    }

    /**
     * 移除任务
     */
    protected void removeTask(Runnable run) {
        if (null != handler) {
            handler.removeCallbacks(run);
        }
    }

    /**
     * 创建条目视图
     */
    protected abstract View createView();


    /**
     * 处理消息，更新UI
     */
    protected abstract void handleMessage(Message msg);

    /**
     * 是否准备就绪
     */
    public abstract boolean isReady();

    /**
     * 刷新一次
     */
    public abstract void refresh();


    /**
     * 开始
     */
    protected abstract void onStart();


    /**
     * 结束
     */
    protected abstract void onStop();


    protected abstract void onRelease();
}
