/*
 * Replacement of the channel SDK framework's HTTP queue (served by no registry): named queues that
 * each run their items one by one on a worker thread with HttpURLConnection and hand the body to
 * the item's callback on that thread.
 */
package com.netease.ntunisdk.base.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HTTPQueue {
    private static final Map<String, HTTPQueue> queues = new HashMap<>();

    private final ExecutorService worker;

    public static class QueueItem {
        public String method = "GET";
        public String url;
        public int soTimeout;
        public int connectionTimeout;
        public HTTPCallback callback;
    }

    private HTTPQueue(final String name) {
        worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "HTTPQueue-" + name);
            t.setDaemon(true);
            return t;
        });
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = queues.get(name);
        if (queue == null) {
            queue = new HTTPQueue(name);
            queues.put(name, queue);
        }
        return queue;
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    /** certPath names extra trusted certificates; none are needed here. */
    public void init(Context ctx, String certPath) {
    }

    public void addItem(final QueueItem item) {
        worker.execute(() -> {
            String body = null;
            String error = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(item.url).openConnection();
                conn.setRequestMethod(item.method);
                conn.setConnectTimeout(item.connectionTimeout);
                conn.setReadTimeout(item.soTimeout);
                int code = conn.getResponseCode();
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) {
                    in.transferTo(out);
                    in.close();
                }
                if (code < 400) body = out.toString("UTF-8"); else error = "HTTP " + code;
            } catch (Exception e) {
                error = e.toString();
            } finally {
                if (conn != null) conn.disconnect();
            }
            if (item.callback != null) item.callback.processResult(body, error);
        });
    }
}
