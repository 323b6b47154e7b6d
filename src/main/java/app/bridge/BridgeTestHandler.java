/*
 * Test handler for a DSBridge page: asyn and syn both hand the received message straight back.
 */
package app.bridge;

import android.webkit.JavascriptInterface;

import wendu.dsbridge.CompletionHandler;

public class BridgeTestHandler{
    @JavascriptInterface
    public void asyn(Object msg, CompletionHandler<Object> handler) {
        handler.complete(msg);
    }

    @JavascriptInterface
    public Object syn(Object msg) {
        return msg;
    }
}
