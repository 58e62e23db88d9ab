package com.tencent.liteav.renderer;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for Tencent LiteAV's GL surface (a plain SurfaceView).
 */
public class TXCGLSurfaceView extends SurfaceView {
    public TXCGLSurfaceView(Context context) {
        super(context);
    }
}
