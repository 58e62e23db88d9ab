/*
 * Shows call video in a draggable system overlay window. onCreate adds an inflated layout to the
 * WindowManager. Binding then moves the GL surface of FloatingVideoHolder.videoView into that
 * layout and marks FloatingVideoHolder.windowShowing true, and onDestroy removes the window and
 * clears the flag. Drags move the window by updating its layout params, and a tap without movement
 * reopens TencentVideoJoinActivity.
 */
package com.dallavan.hlwyy.video_tencent_demo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.tencent.liteav.renderer.TXCGLSurfaceView;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TencentVideoWindowService extends Service {

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private LayoutInflater inflater;

    private View floatView;

    private TXCloudVideoView videoView;

    @Override
    public void onCreate() {
        super.onCreate();
        addFloatingWindow();
    }

    private void addFloatingWindow(){
        // The application context is used for the window manager and inflater, so the overlay does
        // not depend on any activity.
        windowManager = (WindowManager)getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = createLayoutParams();
        // With TOP|LEFT gravity, x and y are pixel offsets from the screen's top-left corner, so
        // the window first appears 70 px right and 210 px down.
        layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
        layoutParams.x = 70;
        layoutParams.y = 210;
        inflater = LayoutInflater.from(getApplicationContext());
        // Inflated with no parent because the WindowManager becomes its container.
        floatView = inflater.inflate(R.layout.service_video_window_layout,null);
        windowManager.addView(floatView,layoutParams);
    }

    private WindowManager.LayoutParams createLayoutParams(){
        layoutParams = new WindowManager.LayoutParams();
        // Android O (API 26) and later require TYPE_APPLICATION_OVERLAY for app overlays, and
        // older versions use TYPE_PHONE; either needs the overlay permission granted to the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        }else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable and not touch-modal: key input stays with the window below and touches
        // outside the overlay pass through, while touches inside still reach the video view.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The video surface is moved on bind rather than in onCreate, so
        // FloatingVideoHolder.videoView must already hold the call's view when a client binds.
        bindVideoView();
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void bindVideoView(){
        videoView = floatView.findViewById(R.id.float_videoview);

        // If the surface is null or has no parent, nothing is moved, but the flag and listeners
        // below are still set.
        TXCGLSurfaceView surfaceView = FloatingVideoHolder.videoView.getGLSurfaceView();
        if (surfaceView != null && surfaceView.getParent() != null){
            ViewGroup group = (ViewGroup)surfaceView.getParent();
            //子布局只能被添加到一个父布局中，需先从原来的父布局移除
            group.removeView(surfaceView); //讲视频布局从原来的页面中移除
            videoView.addVideoView(surfaceView);//将视频布局添加到当前页面中
        }
        FloatingVideoHolder.windowShowing = true;
        // The touch listener handles dragging and decides, through its return value, whether the
        // click listener below fires.
        videoView.setOnTouchListener(new WindowTouchListener());
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TencentVideoWindowService.this,TencentVideoJoinActivity.class);
                // NEW_TASK is needed because the activity is started from a Service rather than an
                // Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * lastRawX and lastRawY hold the previous pointer position for incremental moves; downX and
     * downY hold the press point used to tell a drag from a tap.
     */
    private int lastRawX,lastRawY;
    private int rawX,rawY,downX,downY,x,y;
    private boolean moved;

    private class WindowTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                    // Each move shifts the window by the pointer's change since the last event: a
                    // pointer going from x 100 to 130 adds 30 to layoutParams.x.
                    layoutParams.x += rawX - lastRawX;
                    layoutParams.y += rawY - lastRawY;
                    windowManager.updateViewLayout(floatView,layoutParams);
                    lastRawX = rawX;
                    lastRawY = rawY;
                    break;
                case MotionEvent.ACTION_UP:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    // A release at least 1 px from the press point on screen counts as a
                    // drag.
                    if (Math.abs(downX - x) >= 1 || Math.abs(downY - y) >= 1) {
                        moved = true;
                    }
                    break;
            }
            // moved is reset on every press, so moves return false. An UP after movement returns
            // true, consuming it so the click listener does not reopen the activity, while an
            // unmoved UP returns false and counts as a click.
            return moved;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The window is removed only if one was added and not yet removed; clearing floatView
        // keeps it from being removed twice.
        if (floatView != null){
            windowManager.removeView(floatView);
            floatView = null;
            FloatingVideoHolder.windowShowing = false;
        }
    }

    /**
     * Returned from onBind so a client in the same process can get this service instance directly.
     */
    public class LocalBinder extends Binder{
        public TencentVideoWindowService getService(){
            return TencentVideoWindowService.this;
        }
    }
}
