package com.cysanor.common.utils;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide broadcast of Messages: every registered Handler gets its own copy of each message
 * sent, on the Handler's own thread. May be used from any thread.
 */
public class MessageCenter {

    /**
     * Copy-on-write lets a sender loop while others register or unregister; each send sees a
     * snapshot.
     */
    private static final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    public static void register(Handler handler) {
        // Duplicates are ignored, so each handler gets one copy of each message.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregister(Handler handler) {
        handlers.remove(handler);
    }

    public static void sendMessage(Message msg) {
        for (Handler handler : handlers) {
            // Each handler needs its own Message, because one Message can be queued only once; the
            // caller keeps msg.
            Message copy = Message.obtain(msg);
            handler.sendMessage(copy);
        }
    }
}
