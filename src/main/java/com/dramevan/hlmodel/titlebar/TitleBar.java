/*
 * Wraps an already inflated title bar layout. Child views are looked up once by fixed IDs,
 * optionally through a caller-supplied SparseArray cache. The setters show views, set text, images
 * and the title, and add a fade-on-press effect. The left view can act as a back button that calls
 * onBackPressed on the activity found by unwrapping the view's context.
 */
package com.dramevan.hlmodel.titlebar;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dramevan.hlmodel.R;
import com.dramevan.hlmodel.jsbridge.DrawableHelper;

public class TitleBar {
    private TextView titleView;
    private TextView leftView;
    private TextView rightView;
    private ImageButton rightImageView;
    private ImageButton rightExtraImageView;

    private View rootView;
    /**
     * May be null, in which case every lookup goes straight to findViewById on rootView.
     */
    private SparseArray<View> mViews;

    /**
     * Does nothing when the view's context chain holds no Activity.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivityFromView(v);
            // onBackPressed exists from API 5 (ECLAIR).
            if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                activity.onBackPressed();
            }
        }
    };

    public TextView getTitleView() {
        return titleView;
    }


    /**
     * Each call installs a new touch listener through applyPressAlpha, replacing the previous one,
     * since a view holds one OnTouchListener.
     */
    public TextView setRightText(String txt) {
        rightView.setText(txt);
        rightView.setVisibility(View.VISIBLE);
        applyPressAlpha(rightView);
        return rightView;
    }

    /**
     * Returns the root view of the title bar.
     *
     * @return the title bar container view
     */
    public View getRootView() {
        return rootView;
    }

    public TitleBar(View titleBarContainer, SparseArray<View> viewsCache) {
        this.rootView = titleBarContainer;
        this.mViews = viewsCache;
        this.initViews();
    }

    private void initViews() {
        this.titleView = findViewCached(R.id.title_bar_title);
        this.leftView = findViewCached(R.id.title_bar_left_txt);
        this.rightView = findViewCached(R.id.title_bar_right_txt);
        this.rightImageView = findViewCached(R.id.title_bar_right_img);
        this.rightExtraImageView = findViewCached(R.id.title_bar_right_img_extra);
    }

    public TitleBar showBackButton(String titlebarTitle) {
        return setLeftButton(true, R.drawable.hl_back_icon, titlebarTitle);
    }

    /**
     * With iconVisible false the left view keeps its current visibility and listener; the title is
     * set in both cases.
     */
    public TitleBar setLeftButton(boolean iconVisible, int iconRes, String titlebarTitle) {
        if (iconVisible) {
            leftView.setVisibility(View.VISIBLE);
            applyPressAlpha(leftView);
            leftView.setOnClickListener(backClickListener);
            DrawableHelper.applyIcon(leftView.getContext(), iconRes,leftView);
        }

        this.titleView.setText(titlebarTitle);
        return this;
    }

    public static Activity getActivityFromView(View view) {
        // Unwraps ContextWrapper layers, e.g. a ContextThemeWrapper around the activity, until it
        // reaches an Activity or a context that is neither, which gives null.
        for (Context context = view.getContext();;) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                return null;
            }
        }
    }

    /**
     * The cast is unchecked: the caller's variable type decides, and a mismatch fails with
     * ClassCastException at the assignment.
     */
    private <T extends View> T findViewCached(int id) {
        if (mViews == null) {
            return (rootView.findViewById(id));
        }

        View view = mViews.get(id);
        if (view != null) {
            return (T) view;
        }

        view = rootView.findViewById(id);

        // Misses are not cached, so a view absent now is searched for again on the next lookup.
        if (view != null) {
            mViews.put(id, view);
        }
        return (T) view;
    }

    /**
     * Fades to 0.3 alpha on press and back to 1 on release or cancel; returning false leaves the
     * event unconsumed, so click listeners still fire.
     */
    public View applyPressAlpha(final View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ObjectAnimator.ofFloat(v, "alpha", 1f, 0.3f).start();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ObjectAnimator.ofFloat(v, "alpha", 0.3f, 1f).start();
                        }
                        break;
                }
                return false;
            }
        });
        return v;
    }

    /**
     * Unlike setRightText, this adds no press effect.
     */
    public ImageButton setRightImage(int imgRes) {
        rightImageView.setImageResource(imgRes);
        rightImageView.setVisibility(View.VISIBLE);
        return rightImageView;
    }
}
