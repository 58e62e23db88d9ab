/*
 * Carries the settings for a CustomDialog and applies them. DialogParams gathers the theme,
 * content source, texts, click listeners and window size, gravity and animation. apply() builds a
 * ViewHolder2 for the content, registers it on the DialogHelper and sets the dialog's content
 * view, optionally wrapped in a RoundCornerView. It then pushes the texts, listeners and window
 * attributes. DialogHelper itself only holds the dialog, its window and the view holder, and
 * forwards text and click calls to the holder.
 */
package com.dallavan.opcommon.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;

public class DialogHelper {
    private CustomDialog dialog;
    private ViewHolder2 viewHolder;
    private Window window;

    private DialogHelper(CustomDialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }

    public static DialogHelper create(CustomDialog dialog, Window window) {
        return new DialogHelper(dialog, window);
    }

    public CustomDialog getDialog(){
        return dialog;
    }

    public Window getWindow() {
        return window;
    }

    public void setViewHolder(ViewHolder2 holder) {
        viewHolder = holder;
    }

    /**
     * Requires setViewHolder to have run first; apply does this before its text and listener
     * loops.
     */
    public void setText(int viewId, CharSequence text) {
        viewHolder.setText(viewId, text);
    }

    public void setOnClickListener(@IdRes int id, View.OnClickListener listener) {
        viewHolder.setOnClickListener(id, listener);
    }

    public static class DialogParams {
        public Context context;
        public int theme;   //style
        public int layoutId;
        public View customView;
        public boolean cancelable               =   true;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;
        /**
         * Keyed by view id; apply writes each entry into the matching TextView.
         */
        public SparseArray<CharSequence> texts = new SparseArray<>();
        public SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();
        /**
         * WRAP_CONTENT by default; the same width and height go to the window and, when rounded,
         * to the corner wrapper.
         */
        public int width = WindowManager.LayoutParams.WRAP_CONTENT;
        public int height = WindowManager.LayoutParams.WRAP_CONTENT;
        public int gravity = Gravity.CENTER;
        public int windowAnimations;  //进出动画:style
        /**
         * Zero means no rounding; any other value wraps the content in a RoundCornerView.
         */
        public float cornerRadius;

        public DialogParams(Context context, int themeId) {
            this.context = context;
            this.theme = themeId;
        }

        public void apply(DialogHelper dialogHelper) {
            ViewHolder2 viewHolder = null;
            if (layoutId != 0) {
                viewHolder = new ViewHolder2(context, layoutId);
            }
            // Checked after layoutId, so when both are set the custom view wins and the inflated
            // layout is discarded.
            if (customView != null) {
                viewHolder = new ViewHolder2(customView);
            }

            if (viewHolder == null)
                throw new NullPointerException("the ContentView of dialog cannot be null");

            dialogHelper.setViewHolder(viewHolder);
            if (cornerRadius != 0F) {
                RoundCornerView cornerView = new RoundCornerView(context);
                cornerView.addView(viewHolder.getRootView());
                cornerView.setRadius(cornerRadius);
                dialogHelper.getDialog().setContentView(cornerView);
                // The cast relies on setContentView having given the wrapper FrameLayout layout
                // params; the wrapper gets the same width and height as the window below.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cornerView.getLayoutParams();
                lp.width = width;
                lp.height = height;
                cornerView.setLayoutParams(lp);
            } else {
                //设置整体内容View
                dialogHelper.getDialog().setContentView(viewHolder.getRootView());
            }
            //设置Text相关
            for (int i = 0; i < texts.size(); i++) {
                dialogHelper.setText(texts.keyAt(i), texts.valueAt(i));
            }
            //设置点击事件相关
            for (int i = 0; i < clickListeners.size(); i++) {
                dialogHelper.setOnClickListener(clickListeners.keyAt(i), clickListeners.valueAt(i));
            }
            //设置 Dialog 相关
            Window win = dialogHelper.getWindow();
            // The attributes are read, changed and set back, since edits to the returned object
            // take effect through setAttributes.
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = width;
            params.height = height;
            params.gravity = gravity;
            params.windowAnimations = windowAnimations;
            win.setAttributes(params);
        }
    }
}
