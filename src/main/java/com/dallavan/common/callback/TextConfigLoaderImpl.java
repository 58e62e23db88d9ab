/*
 * Fetches a text configuration for an institution code and a type code from the server and passes
 * a non-null result to the listener. loadTextConfig builds the request. Subscribing to it runs
 * showLoading. When the request ends, doFinally runs dismissLoading. A successful response goes
 * through handleResult. Only the constructor sets activity and listener, and the loading helpers
 * read the fields on each call.
 */
package com.dallavan.common.callback;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.fragment.BaseLoadingFragment;
import com.dallavan.common.model.TextConfigVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;

import io.reactivex.disposables.Disposable;

/**
 * 文字配置加载Impl
 */
public class TextConfigLoaderImpl implements TextConfigLoader {

    /**请求监听*/
    private TextConfigListener listener;
    /**Fragment的loading*/
    private BaseLoadingFragment loadingFragment;
    /**activity的loading*/
    private BaseLoadingActivity activity;

    /**
     * 构造器
     * @param activity Activity
     * @param listener 请求监听
     */
    public TextConfigLoaderImpl(BaseLoadingActivity activity,TextConfigListener listener){
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void loadTextConfig(String hospitalCode, String code) {
        // Only code is checked. A null hospitalCode is passed to addParam unchanged.
        if (code == null){
            throw new NullPointerException("paramters is null");
        }

        // The trailing {} creates an anonymous subclass of the parser, so the TextConfigVo type
        // argument is kept in that class's signature. In RxJava, doFinally runs after success,
        // error or disposal, so dismissLoading runs on each of those paths.
        HttpClient.getInstance()
                .url("auth/sysCopywriting/getSysCopywriting")
                .addParam("hospitalCode",hospitalCode)
                .addParam("code",code)
                .request(new ObjectResponseParser<TextConfigVo>() {})
                .doOnSubscribe(this::showLoading)
                .doFinally(this::dismissLoading)
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object data) {
                        // The cast relies on the parser built above returning a TextConfigVo.
                        handleResult((TextConfigVo) data);
                    }

                    @Override
                    public void onError(HttpException error) {
                    }
                });
    }

    /**
     * A null result is dropped with no callback. A non-null one needs a non-null listener, because
     * listener is not checked here.
     */
    private void handleResult(TextConfigVo vo){
        if (vo != null){
            listener.onTextConfigSucceed(vo);
        }
    }

    /**
     * The Disposable parameter and throws clause only satisfy the consumer signature that
     * doOnSubscribe expects.
     */
    private void showLoading(Disposable disposable) throws Exception {
        if (activity != null){
            activity.showLoadingDialog();
        }
        if (loadingFragment != null){
            loadingFragment.showLoadingDialog("",null);
        }
    }

    private void dismissLoading() throws Exception {
        if (activity != null){
            activity.dismissLoadingDialog();
        }
    }
}
