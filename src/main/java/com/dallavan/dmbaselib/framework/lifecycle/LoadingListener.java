/*
 * Shows and hides a loading indicator; LoadingTransformer calls these around each subscription.
 */
package com.dallavan.dmbaselib.framework.lifecycle;

public interface LoadingListener {
	void showLoading();

	void hideLoading();
}
