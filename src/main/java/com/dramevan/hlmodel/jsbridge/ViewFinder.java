/*
 * Looks up a descendant view by id, giving null when none matches.
 */
package com.dramevan.hlmodel.jsbridge;

import android.view.View;

/**
 * Finds a child view by id.
 */
public class ViewFinder {

    public static View find(View root, int id) {
        return root.findViewById(id);
    }
}
