/*
 * Exercises the common web screens under Robolectric: each test opens a screen through ARouter,
 * calls the WebView's clients by hand through ShadowWebView, and checks what was loaded, started,
 * toasted or evaluated. picture writes small PNG-headed files into the session cache, and pick
 * answers the screen's pending ACTION_GET_CONTENT request with their paths in Matisse's
 * selection-path extra, the form the image picker returns. The upload tests chain these: the
 * screen's chooser or bridge handler opens the picker, pick answers it, and the test waits for the
 * answer to reach the page.
 */
package com.dallavan.common;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.idle;
import static com.dallavan.common.CommonTestApp.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.util.SignUtil;
import com.dallavan.common.activity.common.JsBridgeWebActivity;
import com.dallavan.common.activity.common.WebActivity;
import com.dallavan.common.activity.common.WebUriHandlerActivity;
import com.dallavan.common.model.FamilyVo;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web pages: the plain page, the page whose links go to the IWebUriHandler services (with its
 * file chooser and digital-ward mode), and the JS-bridge page with its image upload.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        // Grants camera and storage before any screen asks, so picker and upload paths run without
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static File picture(String name) throws Exception {
        // The session cache directory is created if missing; the file holds the PNG signature
        // start and three more bytes.
        File dir = new File(UserSession.getCachePath());
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        return file;
    }

    /**
     * Answers the image picker that the screen opened with the given files, as the picker does.
     */
    public static void pick(Activity screen, File... files) {
        ShadowActivity shadow = shadowOf(screen);
        // Takes the screen's next for-result start and checks it is a content request before
        // answering it.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        // Answers RESULT_OK with the picked paths in Matisse's extra, the way the image picker
        // returns its selection.
        shadow.receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
    }

    @Test
    public void webPageLoadsTheUrlUnderTheGivenTitle() throws Exception {
        String url = CommonTestApp.server.getHost() + "/common-mobile-dist/#/about";
        WebActivity screen = open(ARouter.getInstance().build("/common/WebActivity")
                .withString("title", "关于我们")
                .withString("url", url), WebActivity.class);
        WebView webView = screen.findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(webView);
        assertEquals(url, page.getLastLoadedUrl());
        // The page reports a different title, yet the toolbar keeps the title passed in.
        page.getWebChromeClient().onReceivedTitle(webView, "About");
        assertEquals("关于我们", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void hookedPageHandsAppLinksToTheHandlers() throws Exception {
        WebUriHandlerActivity screen = open(ARouter.getInstance().build("/common/WebUriHandlerActivity")
                .withString("url", "https://care.example/common-mobile-dist/#/followup"), WebUriHandlerActivity.class);
        WebView webView = screen.findViewById(R.id.web_view);
        // A link without the business-type parameter is left to the WebView and loads in place, so
        // false.
        assertFalse(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "https://care.example/common-mobile-dist/#/next"));
        // With com_dallavan_app_business_type=12 the link is taken, and a handler starts
        // WebActivity on the news page instead.
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "https://care.example/common-mobile-dist/#/followup?com_dallavan_app_business_type=12"));
        Intent news = CommonTestApp.nextStarted();
        assertEquals(WebActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("健康资讯", news.getStringExtra("title"));
        assertTrue(news.getStringExtra("url").endsWith("/base-service/#/about/news"));
    }

    @Test
    public void fileChooserAnswersThePageWithProviderUris() throws Exception {
        WebUriHandlerActivity screen = open(ARouter.getInstance().build("/common/WebUriHandlerActivity")
                .withString("url", "https://care.example/common-mobile-dist/#/feedback"), WebUriHandlerActivity.class);
        WebView webView = screen.findViewById(R.id.web_view);
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> chooser = answers::add;

        // The first chooser call is answered with one content Uri under the app's file provider,
        // whose path ends with the picked file name.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, chooser, null);
        idle();
        pick(screen, picture("feedback.png"));
        await(() -> answers.size() == 1);
        assertEquals("com.dallavan.xamrmyy.pub.provider", answers.get(0)[0].getAuthority());
        assertTrue(answers.get(0)[0].getPath().endsWith("feedback.png"));

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, chooser, null);
        idle();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled request still answers the callback, with null, so each chooser call gets
        // exactly one answer.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void digitalWardLoadsTheWardPageOfTheInpatient() throws Exception {
        CacheManager.getInstance().put("SelectedFamilyVo", UserSession.getSelfFamily());
        WebUriHandlerActivity screen = open(ARouter.getInstance().build("/common/WebUriHandlerActivity")
                .withString("title", "呼叫护士")
                .withString("digitalWardType", "01"), WebUriHandlerActivity.class);
        View callNurse = screen.findViewById(R.id.call_nurse_btn);
        // The call-nurse button shows only after the inpatient lookup for the selected family has
        // returned.
        await(() -> callNurse.getVisibility() == View.VISIBLE);

        callNurse.performClick();
        String url = shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://ward.example/ward/index.html#/call?"));
        // Reparses only the query, because it follows the # fragment and Uri would read it as part
        // of the fragment.
        Uri ward = Uri.parse("https://ward.example/?" + url.substring(url.indexOf('?') + 1));
        assertEquals("460631436", ward.getQueryParameter("orgCode"));
        assertEquals("ZY20261210001", ward.getQueryParameter("patientId"));
        // Rebuilds the sign: every other query value, ordered by parameter name through the
        // TreeMap, joined with no separator and passed to SignUtil.sign.
        TreeMap<String, String> signed = new TreeMap<>();
        for (String name : ward.getQueryParameterNames()) {
            signed.put(name, ward.getQueryParameter(name));
        }
        String sign = signed.remove("sign");
        assertEquals(SignUtil.sign(String.join("", signed.values())), sign);
    }

    @Test
    public void digitalWardOfAPatientNotInHospitalShowsNoPage() throws Exception {
        FamilyVo family = UserSession.getSelfFamily();
        // A different ID number makes the self family a patient not in hospital, so the screen
        // toasts and hides the web view.
        family.idcard = "460100200001011234";
        CacheManager.getInstance().put("SelectedFamilyVo", family);
        WebUriHandlerActivity screen = open(ARouter.getInstance().build("/common/WebUriHandlerActivity")
                .withString("digitalWardType", "02"), WebUriHandlerActivity.class);
        await(() -> "该患者并非在院状态".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.web_view).getVisibility());
    }

    @Test
    public void bridgePageUploadsThePicturesThePageAsksFor() throws Exception {
        String url = CommonTestApp.server.getHost() + "/common-mobile-dist/#/upload";
        JsBridgeWebActivity screen = open(ARouter.getInstance().build("/common/JsBrdigeWebActivity")
                .withString("title", "上传资料")
                .withBoolean("toolBarVisible", true)
                .withString("url", url), JsBridgeWebActivity.class);
        WebView webView = screen.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        assertEquals(url, page.getLastLoadedUrl());
        // A finished page on a foreign host gets no script; only the screen's own URL gets the
        // bridge installed.
        page.getWebViewClient().onPageFinished(webView, "https://news.example/");
        assertNull(page.getLastEvaluatedJavascript());
        page.getWebViewClient().onPageFinished(webView, url);
        assertTrue(page.getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge={"));

        // The data field is itself a JSON string, hence the doubly escaped quotes.
        String messages = "[{\"handlerName\":\"callAddNewImage\",\"data\":\"{\\\"maxCount\\\":2}\",\"callbackId\":\"cb_1\"}]";
        // The queue signal is taken, and the view answers by evaluating _fetchQueue().
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "yy://__QUEUE_MESSAGE__/"));
        assertTrue(page.getLastEvaluatedJavascript().contains("_fetchQueue()"));
        // The fetch result arrives URL-encoded, as the bridge script sends it; its message runs
        // callAddNewImage, which opens the picker.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "yy://return/_fetchQueue/" + URLEncoder.encode(messages, "UTF-8"));
        idle();
        pick(screen, picture("report1.png"), picture("report2.png"));
        // The answer is sent back on the main looper after both uploads, so the test waits for the
        // native-to-page call.
        await(() -> page.getLastEvaluatedJavascript().startsWith("WebViewJavascriptBridge._handleMessageFromNative("));

        String script = page.getLastEvaluatedJavascript();
        // The argument is a quoted JSON string of the response, so it is parsed twice, first to a
        // String and then to the object.
        JSONObject answer = JSON.parseObject(JSON.parseObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')), String.class));
        assertEquals("cb_1", answer.getString("responseId"));
        // responseData holds a JSON array with one upload URL for each picked file.
        List<String> urls = JSON.parseArray(answer.getString("responseData"), String.class);
        assertEquals(2, urls.size());
        assertTrue(urls.get(0).startsWith(CommonTestApp.server.getHost() + "/base-service/api/upload/file?name="));
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("上传资料", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }
}
