/*
 * Base callback whose onEmpty shows a toast, leaving onLoaded and onError to subclasses.
 */
package com.dallavan.common.dictionary;

import com.dallavan.baselib.util.ToastUtil;

public abstract class DictionaryCallbackAdapter implements DictionaryCallback {

    @Override
    public void onEmpty() {
        ToastUtil.show("获取字典为空");
    }

}
