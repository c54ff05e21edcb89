/*
 * Runs one app-server request per call to request. The call goes through XCAPI.call on a
 * BackgroundExecutor thread, and parse turns the JSON into a result. The result, or null when the
 * call or parse fails, is posted to the main looper, where deliver runs unless doCancel has been
 * called by then.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixsario.xcapi.XCAPI;

import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在后台线程请求应用服务器的360接口，在UI线程交出结果；失败时交出null，取消后什么也不交。
 */
abstract class AppServerTask<T> {
    private static final String LOG_TAG = AppServerTask.class.getSimpleName();

    /**
     * Volatile because doCancel may run on any thread while the flag is read on the main thread.
     */
    private volatile boolean cancelled;

    void request(final String path, final String... params) {
        // Bound to the main looper, so deliver runs on the UI thread whichever thread called
        // request.
        final Handler handler = new Handler(Looper.getMainLooper());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                T answer = null;
                try {
                    answer = parse(XCAPI.call(path, params));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "请求" + path + "失败", e);
                }
                final T result = answer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery, so cancelling does not stop the request itself but
                        // prevents the result from being delivered.
                        if (!cancelled) {
                            deliver(result);
                        }
                    }
                });
            }
        });
    }

    public void doCancel() {
        cancelled = true;
    }

    abstract T parse(JSONObject json) throws JSONException;

    abstract void deliver(T result);
}
