/*
 * Resolves the start page URL for a merchant code by POSTing a getHomeIndex request to a gateway
 * chosen by environment on an AsyncTask. It then opens that page in HealthyCareCommonActivity or
 * passes it to a callback, and showInFragment hands a given URL to a fragment instead. A single
 * process-wide instance holds the bridge, merchant code, environment and the last resolved URL.
 * initialize or loadUrl must supply a merchant code before updateMerchantCode or openUrl will act.
 * Each fetch runs fetchRedirectUrl off the main thread, then handleResult on it, which falls back
 * to a fixed page per environment whenever the reply yields no http URL.
 */
package com.dramevan.hlmodel.bsincp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dramevan.hlmodel.jsbridge.JsCallbackHelper;
import com.dramevan.hlmodel.jsbridge.NetworkUtils;
import com.dramevan.hlmodel.jsbridge.ServerUrlStore;
import com.dramevan.hlmodel.view.HLFragment;
import com.dramevan.hlmodel.view.HealthyCareCommonActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 一个service请求，返回跳转的URL
 */
public class BSINCPManager {
    private final String tag=BSINCPManager.class.getSimpleName();
    /**
     * Static and set only by loadUrl, so every later fetch result, including those started by
     * initialize or updateMerchantCode, is also delivered to the last callback given.
     */
    private static UrlCallback urlCallback;
    private boolean enabled;
    private int environment;
    private String fileProviderAuthority;
    /**
     * Set by initialize before its fetch and cleared in handleResult; only initialize consults it,
     * so loadUrl and updateMerchantCode can start fetches while one is running.
     */
    private volatile boolean loading;    // 是否正在请求服务地址
    private Context appContext;

    private static BSINCPManager instance;

    private String merchantCode;
    private BridgeApi bridge;


    /**
     * Set to 1 by showInFragment and never reset here; while it is 1, handleResult does not start
     * the activity for showPage fetches.
     */
    private int launchMode;

    /**
     * Redirect URL without the bridge parameters; loadUrl reuses it for the same merchant code and
     * appends the parameters again on each call.
     */
    private volatile String resolvedUrl;

    public interface UrlCallback {
        void onUrlReady(String url);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
    }

    public String getFileProviderAuthority() {
        return this.fileProviderAuthority;
    }

    private BSINCPManager(Context context) {
        // Only the application context is kept, which is why activities are started from it with
        // FLAG_ACTIVITY_NEW_TASK.
        appContext = context.getApplicationContext();
    }


    /**
     * The first caller's context fixes appContext; contexts passed on later calls are ignored
     * here, though loadUrl replaces it.
     */
    public static synchronized BSINCPManager getInstance(Context context) {
        if (null == instance) {
            synchronized (BSINCPManager.class) {
                if (null == instance) {
                    instance = new BSINCPManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * Does nothing while a fetch started here is in flight or the network is down, and then the
     * bridge, code and environment are not stored either; an empty merchant code stores the values
     * but starts no fetch.
     */
    public void initialize(BridgeApi _bridge, String _merchantCode,int env) {
        if (loading) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            return;
        }
        bridge = _bridge;
        merchantCode = _merchantCode;
        environment = env;
        if(!TextUtils.isEmpty(merchantCode)){
            loading = true;
            new RedirectTask(merchantCode, false).execute();
        }
    }

    public BridgeApi getBridge(){
        return bridge;
    }

    public int getEnvironment() {
        return environment;
    }
    public String getMerchantCode() {
        return merchantCode;
    }
    public boolean isProductionEnv(){
        // Environments 1 and 2 select test gateways and 3 the production one, as fetchRedirectUrl
        // shows.
        return environment == 3;
    }

    /**
     * Returns early when no merchant code has been stored yet; otherwise the bridge hears the old
     * and new codes before the field changes, and the fetch runs with showPage true so the new
     * page opens.
     */
    public void updateMerchantCode(String _merchantCode){
        if(TextUtils.isEmpty(merchantCode)){
            Log.i(tag, "请配置merchantCode");
            return;
        }
        if (null != bridge) {
            bridge.onMerchantChanged(appContext, merchantCode, _merchantCode);
        }
        merchantCode = _merchantCode;
        new RedirectTask(merchantCode, true).execute();
    }

    public void openUrl(String url){
        if(TextUtils.isEmpty(merchantCode)){
            Log.i(tag, "请配置merchantCode");
            return;
        }
        // The bridge parameters are added before saving, so ServerUrlStore keeps the decorated
        // URL.
        url = JsCallbackHelper.appendBridgeParams(appContext,url);
        Intent intent = new Intent(appContext, HealthyCareCommonActivity.class).putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ServerUrlStore.saveUrl(appContext,url);
        appContext.startActivity(intent);
    }


    public void loadUrl(Context context, String _merchantCode, UrlCallback callback) {
        appContext = context.getApplicationContext();
        // The cache is used only if a URL exists and the code matches: after loading code A,
        // calling with A answers at once, while calling with B refetches and the callback fires
        // later from handleResult.
        if (TextUtils.isEmpty(resolvedUrl) || !TextUtils.equals(merchantCode, _merchantCode)) {
            merchantCode = _merchantCode;
            urlCallback = callback;
            new RedirectTask(merchantCode, false).execute();
        } else {
            if (callback != null) {
                callback.onUrlReady(JsCallbackHelper.appendBridgeParams(context, resolvedUrl));
            }
        }
    }

    public void showInFragment(HLFragment fragment, String _url) {
        // Marks fragment mode so later showPage results do not also open the activity; the URL
        // travels in the fragment arguments before loadInitialPage is called.
        launchMode = 1;
        Bundle bundle = new Bundle();
        bundle.putString("url", _url);
        fragment.setArguments(bundle);
        ServerUrlStore.saveUrl(appContext,_url);
        fragment.loadInitialPage();
    }

    class RedirectTask extends AsyncTask<Void, Void, String> {
        String merchantCode;
        boolean showPage;

        public RedirectTask(String merchantCode, boolean showPage) {
            this.merchantCode = merchantCode;
            this.showPage = showPage;
        }

        @Override
        protected void onPostExecute(String redirectUrl) {
            handleResult(redirectUrl);
        }

        protected void handleResult(String redirectUrl){
            // Cleared first so initialize can start another fetch even when this one failed.
            loading = false;
            // An empty body or one not starting with http counts as failure; e.g. environment 2
            // with a non-200 reply falls back to the develop page from getUrlForEnvironment.
            if(TextUtils.isEmpty(redirectUrl) || !redirectUrl.startsWith("http")){
                redirectUrl = getUrlForEnvironment(environment);
            }
            resolvedUrl = redirectUrl;
            redirectUrl = JsCallbackHelper.appendBridgeParams(appContext,redirectUrl);

            if (showPage && (launchMode != 1)) {
                Intent intent = new Intent(appContext, HealthyCareCommonActivity.class);
                intent.putExtra("url",redirectUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ServerUrlStore.saveUrl(appContext,redirectUrl);
                appContext.startActivity(intent);
            }
            // The callback gets the decorated URL, while resolvedUrl keeps the plain one.
            if(null != urlCallback){
                urlCallback.onUrlReady(redirectUrl);
            }
        }


        @Override
        protected String doInBackground(Void... voids) {
            return fetchRedirectUrl(voids);
        }


        protected String fetchRedirectUrl(Void... voids){
            // Both start empty: an environment other than 1, 2 or 3 leaves url empty, so new URL
            // throws MalformedURLException and the empty body is returned.
            String url="";
            String body="";

            // 1、2 测试环境
            if(environment==1){
                // The hlmodel.gateway system property, when set, replaces the test gateway base
                // for environments 1 and 2.
                url = System.getProperty("hlmodel.gateway", "https://staging.example") + "/cloud-wxap-gateway/*.jsonRequest";
            }else if(environment==2){
                url = System.getProperty("hlmodel.gateway", "https://staging.example") + "/develop/cloud-wxap-gateway/*.jsonRequest";
            }
            // 3生产环境
            else if(environment==3){
                url = "https://app.example/*.jsonRequest";
            }

            HttpURLConnection urlConnection;
            try {
                URL url2 = new URL(url);
                urlConnection = (HttpURLConnection) url2.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);

                urlConnection.setRequestProperty("Content-Type","application/json;charset=utf-8");
                // These headers name the service and method the gateway dispatches the call to.
                urlConnection.setRequestProperty("X-Service-Method","getHomeIndex");
                urlConnection.setRequestProperty("X-Service-Id","cloud_wxap.externalService");
                urlConnection.connect();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tenantCode", merchantCode);
                jsonObject.put("portalType", "patient");
                jsonObject.put("parameters",merchantCode);

                // The arguments go as a JSON array holding one object, e.g.
                // [{"tenantCode":"A","portalType":"patient","parameters":"A"}] for code A.
                String par = "[" + jsonObject.toString() + "]";
                // 写数据
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                        urlConnection.getOutputStream(), "UTF-8"));
                bw.write(par);
                bw.close();

                // 获取服务器返回结果
                int responsecode = urlConnection.getResponseCode();
                // Any non-200 status leaves body empty, so the JSON parse below throws and the
                // empty string is returned.
                if (responsecode == HttpURLConnection.HTTP_OK) {
                    //取得返回的数据
                    InputStream is = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line="";
                    while ((line = reader.readLine()) != null) {
                        body += line;
                    }
                }
                // Expects a reply shaped {"body":{"redirectUrl":...}}; a missing key throws
                // JSONException and the raw body is returned instead.
                JSONObject jsonObj = new JSONObject(body);
                JSONObject bodyObj = jsonObj.getJSONObject("body");
                return bodyObj.getString("redirectUrl");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }catch (JSONException e) {
                e.printStackTrace();
            }
            // on failure the raw response body is handed on
            return body;
        }
    }



    /**
     * Fallback pages: 1 gives staging, 3 production, and any other value, including 2, the develop
     * page.
     */
    public static String getUrlForEnvironment(int env){
        if(env == 1){
            return "https://staging.example/patient-nurse/wx_nurse_gdzs-patient.html";
        }
        else if(env == 3){
            return "https://app.example/patient/wx_nurse_gdzs-patient.html";
        }
        else{
            return "https://staging.example/develop/patient-nurse/wx_nurse_gdzs-patient.html";
        }
    }


}
