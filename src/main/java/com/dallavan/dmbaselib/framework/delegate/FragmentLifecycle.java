/*
 * Mirrors the Fragment lifecycle callbacks from onAttach to onDetach as one type that both a
 * delegate and FragmentPresenter implement. This lets the presenter wrap the delegate and emit a
 * lifecycle event around each call.
 */
package com.dallavan.dmbaselib.framework.delegate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The base Fragment forwards each of its own lifecycle callbacks to the method of the same name.
 */
public interface FragmentLifecycle {

	void onAttach(@NonNull Context context);

	void onCreate(@Nullable Bundle savedInstanceState);

	void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroyView();

	void onDestroy();

	void onDetach();
}
