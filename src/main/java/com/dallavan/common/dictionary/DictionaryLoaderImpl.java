/*
 * Fetches one dictionary's child items from the server and hands them to a DictionaryCallback. The
 * loading dialog belongs to the activity that IAppService supplies and stays up for the length of
 * the request. The group response needs a non-empty child list before onLoaded runs; anything else
 * becomes onEmpty, and a network failure becomes onError.
 */
package com.dallavan.common.dictionary;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.model.dictionary.DictionaryGroupVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;

/**
 *  字典加载器
 */
public class DictionaryLoaderImpl implements DictionaryLoader {

    @Override
    public void loadDictionary(String dictionaryId, final DictionaryCallback callback) {

        IAppService service = ARouter.getInstance()
                .navigation(IAppService.class);
        final BaseLoadingActivity activity = service.getLoadingActivity();

        // A null id shows a toast and returns without sending a request or calling the callback,
        // so the caller hears nothing.
        if (dictionaryId != null) {
            // doOnSubscribe opens the dialog when the request starts, and doFinally closes it
            // whether the request succeeds, fails or is disposed.
            HttpClient.getInstance()
                    .url("util/getDictionaryListByDictionaryId")
                    .addParam("dictionaryId", dictionaryId)
                    .request(new ObjectResponseParser<DictionaryGroupVo>(){})
                    .doOnSubscribe(disposable -> activity.showLoadingDialog("数据加载中"))
                    .doFinally(() -> activity.dismissLoadingDialog())
                    .subscribe(new ApiObserver() {
                        @Override
                        protected void onSuccess(Object result) {
                            handleGroup((DictionaryGroupVo) result);
                        }

                        // A null callback drops the result. A null group, or a null or empty child
                        // list, calls onEmpty. For example, a group with zero children gives
                        // onEmpty, and one with three children gives onLoaded with those three.
                        protected void handleGroup(DictionaryGroupVo result) {
                            if (callback == null) return;
                            if (result != null) {
                                if (result.child != null && !result.child.isEmpty()) {
                                    callback.onLoaded(result.child);
                                } else {
                                    callback.onEmpty();
                                }
                            } else {
                                callback.onEmpty();
                            }
                        }

                        // Errors go to onError with only the exception message, and are skipped
                        // when no callback was given.
                        @Override
                        public void onError(HttpException e) {
                            if (callback != null) {
                                callback.onError(e.getMessage());
                            }
                        }
                    });
        } else {
            ToastUtil.show("查询字典的名称为空");
        }
    }

}
