package com.qihoo.gamecenter.sdk.common;

/**
 * Stand-in for the 360 SDK's callback interface (outside code): receives a result as JSON text.
 */
public interface IDispatcherCallback {
    void onFinished(String data);
}
