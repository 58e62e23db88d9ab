/*
 * Declares one callback for each stage of a fragment's life, from attach to detach, so an
 * implementation can react to each stage in turn.
 */
package com.dallavan.checkbaselib.framework.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface FragmentLifecycle {

    void onAttach(@NonNull Context context);

    void onCreate(@Nullable Bundle savedInstanceState);

    /**
     * The root view and the saved state may both be null.
     */
    void onViewCreated(@Nullable View rootView, @Nullable Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroyView();

    void onDestroy();

    void onDetach();

}
