package com.dallavan.dmbaselib.framework.delegate;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * The base Activity forwards each of its own lifecycle callbacks to the method of the same name.
 */
public interface ActivityLifecycle {
	/**
	 * {@link android.app.Activity#onCreate(Bundle)}
	 */
	void onCreate(@Nullable Bundle savedInstanceState);

	/**
	 * {@link android.app.Activity#onStart()}
	 */
	void onStart();

	/**
	 * {@link android.app.Activity#onResume()}
	 */
	void onResume();

	/**
	 * {@link android.app.Activity#onPause()}
	 */
	void onPause();

	/**
	 * {@link android.app.Activity#onStop()}
	 */
	void onStop();

	/**
	 * {@link android.app.Activity#onDestroy()}
	 */
	void onDestroy();
}
