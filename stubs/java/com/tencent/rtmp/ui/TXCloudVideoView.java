package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.liteav.renderer.TXCGLSurfaceView;

/**
 * Stand-in for Tencent LiteAV's video view (a plain FrameLayout; nothing is drawn).
 */
public class TXCloudVideoView extends FrameLayout {
    private TXCGLSurfaceView surfaceView;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TXCGLSurfaceView getGLSurfaceView() {
        if (surfaceView == null) {
            surfaceView = new TXCGLSurfaceView(getContext());
        }
        return surfaceView;
    }

    public void addVideoView(TXCGLSurfaceView view) {
        addView(view);
    }
}
