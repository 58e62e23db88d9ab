/*
 * Shows a drawable that is first fitted and centred in the view, then zoomed and panned by touch.
 * Three matrices work together: baseMatrix holds the fit, zoomMatrix holds the user's scale and
 * offset in view coordinates, and drawMatrix is their product, handed to the ImageView. Every
 * gesture edits zoomMatrix and then calls applyMatrix, which clamps the picture's position and
 * publishes the result. A new drawable or a new view size refits the picture and drops the zoom.
 */
package com.dallavan.baselib.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture to the view and lets the user zoom it with two fingers
 * (1x to 4x) and drag it while zoomed.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Scratch array for reading zoomMatrix values, reused on every scale step.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getZoom();
                // Clamps the new zoom to 1..4 and scales by the ratio needed to reach it. At zoom
                // 3.5 with a gesture factor of 1.5, the target is 4, so the factor becomes 4/3.5,
                // about 1.14. Scaling about the focus point keeps the spot between the fingers
                // still.
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = target / zoom;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the old position minus the new one, so they are negated to
                // move the picture with the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consumes the event so that the view keeps receiving the rest of the gesture. Both
        // detectors see every event.
        return true;
    }

    /**
     * Fits the picture centred in the view and drops any zoom. Until the view has a size (also
     * while the super constructor sets an XML src) there is nothing to fit.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (getWidth() == 0 || getHeight() == 0 || drawable == null) {
            return;
        }
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // CENTER scales uniformly to fit inside the view and centres the result, so at zoom 1 the
        // picture never exceeds the view.
        baseMatrix.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoomMatrix.reset();
        applyMatrix();
    }

    private float getZoom() {
        zoomMatrix.getValues(values);
        // Scaling is always uniform, so the X scale alone gives the zoom.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the picture centred on an axis where it is smaller than the view, and its edges
     * outside the view on an axis where it is larger, then shows it.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        drawMatrix.set(baseMatrix);
        // postConcat applies the zoom after the fit, in view coordinates, which matches the focus
        // points and scroll offsets given in view pixels.
        drawMatrix.postConcat(zoomMatrix);
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        float dx = correction(rect.left, rect.right, getWidth());
        float dy = correction(rect.top, rect.bottom, getHeight());
        // The correction also goes into zoomMatrix, so the clamped position is kept for the next
        // gesture instead of being recomputed from an out-of-range offset.
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }

    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            // Content no larger than the view is centred: start 10 and end 70 in a 100-pixel view
            // give a shift of 10, so the content spans 20..80.
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            // Larger content with a gap at the start is pulled back to 0: start 20 and end 420 in
            // a 300-pixel view give a shift of -20.
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
