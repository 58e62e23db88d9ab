/*
 * Takes a Uri together with the activity it came from and returns a boolean result.
 */
package com.dallavan.common.autoservice;

import android.net.Uri;

import com.dallavan.common.activity.base.BaseActivity;

public interface IWebUriHandler {

	boolean handleUri(BaseActivity baseActivity, Uri uri);

}
