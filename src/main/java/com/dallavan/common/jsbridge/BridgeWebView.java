package com.dallavan.common.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallavan.common.autoservice.IJsBridgeNativeHandler;
import com.dallavan.common.util.UrlConfig;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView that carries the JS bridge: once a page has loaded it installs window.WebViewJavascriptBridge,
 * whose callHandler(name, data, callback) reaches the native handler registered under that name;
 * the handler's answer comes back to the page's callback.
 * <p>
 * The page signals queued messages by loading yy://__QUEUE_MESSAGE__/; the native side then asks
 * for them with _fetchQueue(), and the page hands them over as yy://return/_fetchQueue/[json].
 * Only the app's own pages get the bridge and reach the handlers: those of the service host
 * (UrlConfig) and of the host H5ServiceUrls builds the bridge pages on.
 */
public class BridgeWebView extends WebView {
    static final String QUEUE_HAS_MESSAGE = "yy://__QUEUE_MESSAGE__/";
    static final String FETCH_QUEUE_RESULT = "yy://return/_fetchQueue/";
    private static final String JS_FETCH_QUEUE = "WebViewJavascriptBridge._fetchQueue();";
    private static final String JS_HANDLE_MESSAGE = "WebViewJavascriptBridge._handleMessageFromNative(%s);";
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var queue=[],callbacks={},uid=1,frame=document.createElement('iframe');"
            + "frame.style.display='none';document.documentElement.appendChild(frame);"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,callback){var m={handlerName:name,data:data};"
            + "if(callback){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=callback;m.callbackId=id;}"
            + "queue.push(m);frame.src='" + QUEUE_HAS_MESSAGE + "';},"
            + "_fetchQueue:function(){var s=JSON.stringify(queue);queue=[];"
            + "frame.src='" + FETCH_QUEUE_RESULT + "'+encodeURIComponent(s);},"
            + "_handleMessageFromNative:function(s){var m=JSON.parse(s);var cb=callbacks[m.responseId];"
            + "if(cb){delete callbacks[m.responseId];cb(m.responseData);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);"
            + "})();";

    private static final String[] OWN_ORIGINS = {UrlConfig.getBaseServiceUrl(), "https://care.example"};

    private final Map<String, IJsBridgeNativeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient());
    }

    public void registerHandler(IJsBridgeNativeHandler handler) {
        handlers.put(handler.handlerName(), handler);
    }

    /**
     * Handles a bridge URL and returns true; any other URL returns false.
     */
    boolean handleBridgeUrl(String url) {
        if (url.startsWith(FETCH_QUEUE_RESULT)) {
            if (isOwnPage(getUrl())) {
                dispatchMessages(decode(url.substring(FETCH_QUEUE_RESULT.length())));
            }
            return true;
        }
        if (url.startsWith(QUEUE_HAS_MESSAGE)) {
            evaluateJavascript(JS_FETCH_QUEUE, null);
            return true;
        }
        return false;
    }

    /**
     * Passes each message of the JSON array to the handler named in it. A message that carries a
     * callbackId is answered through its JsCallback; one naming no registered handler is dropped.
     */
    void dispatchMessages(String messagesJson) {
        for (JsMessage message : JsMessage.parseMessages(messagesJson)) {
            IJsBridgeNativeHandler handler = handlers.get(message.getHandlerName());
            if (handler == null) {
                continue;
            }
            final String callbackId = message.getCallbackId();
            JsCallback callback = callbackId == null ? JsCallback.EMPTY : new JsCallback() {
                @Override
                public void onResult(String result) {
                    sendResponse(callbackId, result);
                }
            };
            handler.handle(message.getData(), callback);
        }
    }

    private void sendResponse(String callbackId, String result) {
        JsMessage response = new JsMessage();
        response.setResponseId(callbackId);
        response.setResponseData(result);
        String script = String.format(JS_HANDLE_MESSAGE, JSONObject.quote(response.toJson()));
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    private static boolean isOwnPage(String url) {
        Uri page = Uri.parse(url == null ? "" : url);
        for (String origin : OWN_ORIGINS) {
            Uri own = Uri.parse(origin);
            if (own.getScheme().equals(page.getScheme()) && own.getEncodedAuthority().equals(page.getEncodedAuthority())) {
                return true;
            }
        }
        return false;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Takes the bridge URLs and installs the bridge script when a page has loaded.
     */
    public class BridgeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleBridgeUrl(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleBridgeUrl(request.getUrl().toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (isOwnPage(url)) {
                view.evaluateJavascript(BRIDGE_JS, null);
            }
        }
    }
}
