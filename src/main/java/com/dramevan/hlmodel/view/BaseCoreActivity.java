/*
 * Base activity that locks the screen to portrait, tints the status bar and offers shared UI
 * helpers to subclasses. Views looked up through findCachedView are kept in one SparseArray, which
 * is also handed to TitleBar. The empty/loading overlay is a single view that is resolved once and
 * then reconfigured on each showEmptyView call; showLoading and hideEmptyView act on that same
 * instance. Toasts go through one reused Toast object, and addPressEffect gives a view press
 * feedback by fading its alpha on touch.
 */
package com.dramevan.hlmodel.view;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dramevan.hlmodel.R;
import com.dramevan.hlmodel.jsbridge.DrawableHelper;
import com.dramevan.hlmodel.jsbridge.StatusBarUtils;
import com.dramevan.hlmodel.jsbridge.ViewFinder;
import com.dramevan.hlmodel.titlebar.TitleBar;

public class BaseCoreActivity extends AppCompatActivity {
    protected ProgressDialog progressDialog;
    public Context context;
    private Toast toast;
    private String lastToastText;

    /**
     * Maps view id to view. Only non-null lookups are stored, so an id missing from the layout is
     * searched again on every call.
     */
    private SparseArray<View> viewCache = new SparseArray<>();
    protected boolean pendingRefresh;

    /**
     * Paging defaults: the page starts at 1 and a page holds 20 items.
     */
    public int page = 1;

    public int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both hooks run before context is assigned, so overrides of them must use this rather
        // than the context field, which is still null here.
        setupOrientation();
        initStatusBar();
        context = this;
    }

    protected void setupOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void initStatusBar() {
        StatusBarUtils.applyStatusBarTint(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy() so the dialog does not outlive the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDestroy();
    }

    private View emptyView;

    /**
     * Uses the default no-data drawable, with no spinner and no reload button.
     */
    public View showEmptyView(String text) {
        return showEmptyView(text, R.drawable.hl_nodata);
    }

    public View showEmptyView(String text, int drawableRes) {
        return showEmptyView(text, drawableRes, false, null);
    }

    public View showEmptyView(String text, int drawableRes, boolean loading, Handler.Callback reload) {
        // Prefer the empty layout from the content view, otherwise inflate a standalone one
        if (emptyView == null) {
            emptyView = findCachedView(R.id.empty_layout);
            if (emptyView != null) {
                VISIBLE(emptyView);
            } else {
                // Inflated with no parent, so this view is not attached anywhere; the caller has
                // to add the returned view to its layout.
                emptyView = LayoutInflater.from(context).inflate(R.layout.hl_layout_list_empty_view_ylibs, null);
            }
        }
        // Made visible on every call, since hideEmptyView may have set it to GONE.
        VISIBLE(emptyView);
        TextView emptyToast = (TextView) ViewFinder.find(emptyView, R.id.empty_toast);
        // Null or empty text leaves the previous message in place rather than clearing it.
        if (!TextUtils.isEmpty(text)) {
            emptyToast.setText(text);
        }
        // A resource id of 0 or below removes any compound drawable, which is how showLoading
        // shows text only.
        if (drawableRes > 0) {
            DrawableHelper.setDrawable(context, drawableRes, emptyToast);
        } else {
            emptyToast.setCompoundDrawables(null, null, null, null);
        }
        // The animated indicator is always hidden; only the ProgressBar reflects the loading flag.
        GONE(ViewFinder.find(emptyView, R.id.empty_load_anim));
        ProgressBar progressBar = (ProgressBar) ViewFinder.find(emptyView, R.id.empty_load);
        if (loading) {
            VISIBLE(progressBar);
        } else {
            GONE(progressBar);
        }
        View reloadView = ViewFinder.find(emptyView, R.id.empty_reload);
        // The reload callback receives a blank Message from the pool and gets no details about the
        // click.
        if (reload != null) {
            VISIBLE(reloadView);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload.handleMessage(Message.obtain());
                }
            });
        } else {
            GONE(reloadView);
        }
        return emptyView;
    }

    /**
     * Passes drawable 0 and loading true, so the overlay shows the loading text with the spinner,
     * no icon and no reload button.
     */
    public View showLoading() {
        return showEmptyView("加载中...", 0, true, null);
    }

    /**
     * Resolves the title bar container through the cache and passes the same viewCache on to
     * TitleBar.
     */
    public TitleBar titleBar(String title) {
        return new TitleBar(findCachedView(R.id.title_bar_layout), viewCache).showBackButton(title);
    }

    /**
     * Unchecked cast: T must match the real view class, or a ClassCastException surfaces where the
     * caller assigns the result.
     */
    public <T extends View> T findCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return (T) view;
    }


    /**
     * Null-tolerant visibility setter, so a lookup that found nothing can be passed straight in;
     * VISIBLE and INVISIBLE work the same way.
     */
    public void GONE(View v) {
        if (v == null) {
            return;
        }
        v.setVisibility(View.GONE);
    }


    public void VISIBLE(View v) {
        if (v == null) {
            return;
        }
        v.setVisibility(View.VISIBLE);
    }


    public void INVISIBLE(View v) {
        if (v == null) {
            return;
        }
        v.setVisibility(View.INVISIBLE);
    }

    public void showToast(String text) {
        // Reuses the current toast unless the text changed
        if (toast != null) {
            // Normalising to "" lets equals compare against the last text; e.g. showing "A" twice
            // reuses the first Toast and just calls show again.
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
            if (!text.equals(lastToastText)) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        // Recorded after both branches so the next call compares against the text now on screen.
        lastToastText = text;
        toast.show();
    }

    public int getScreenWidth(Context context) {
        return DrawableHelper.getScreenWidth(context);
    }

    public int getScreenHeight(Context context) {
        return DrawableHelper.getScreenHeight(context);
    }


    /**
     * Returns the same view for chaining. Alpha drops from 1.0 to 0.3 on press and goes back to
     * 1.0 on release or cancel; both animations start from fixed values, whatever the current
     * alpha is.
     */
    public View addPressEffect(View touchView) {
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.3F).start();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ObjectAnimator.ofFloat(view, "alpha", 0.3F, 1.0F).start();
                        }
                        break;
                }
                // The return value comes from a GestureDetector built fresh for this single event,
                // and all its callbacks return false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    return new GestureDetector(context, new GestureDetector.OnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public void onShowPress(MotionEvent e) {

                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                            return false;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {

                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            return false;
                        }
                    }).onTouchEvent(motionEvent);
                } else {
                    return true;
                }
            }
        });
        return touchView;
    }

    /**
     * Only hides the overlay; the view stays in emptyView, so the next showEmptyView reuses it.
     */
    public void hideEmptyView() {
        GONE(emptyView);
    }


    Runnable resetFlagTask = new Runnable() {
        @Override
        public void run() {
            toastCooling = false;
        }
    };
    private boolean toastCooling = false;
}
