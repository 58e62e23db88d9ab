/*
 * Round button that draws a translucent outer disc, an opaque inner dot and centered text, and can
 * show two expanding rings while animating. onMeasure turns the view into a square and derives the
 * center and radii from it. startAnimation and stopAnimation switch a Handler loop that advances
 * two progress counters and redraws about every 10 ms. Attributes set the ring width, color and
 * text resource, size and color.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.dallavan.common.R;

/**
 * 带波纹动效的圆形按钮
 */
public class CircularRippleButton extends View {

    /**
     * 布局内容区域的绘制边界
     */
    private int contentLeft, contentTop, contentRight, contentBottom;
    private int viewWidth, viewHeight;

    /**
     * Both are half the measured side, so drawing is relative to the view's top-left corner and
     * padding does not shift the center.
     */
    float centerX, centerY;
    float outerRadius, innerRadius;//外部波纹及内部小圆点的半径

    /**
     * Side of the square, reused for the ring spread and for centering the text.
     */
    int diameter;

    private boolean animating;//是否执行过渡的波纹动画

    /**
     * Counts from 0 to 100, then wraps to 0; it sets both the alpha and the radius of the first
     * ring.
     */
    private int rippleProgress = 0;//波纹过渡动画的计时器
    /**
     * Starting at -33 keeps the second ring hidden for the first 33 ticks, so it trails the first
     * ring by a third of a cycle.
     */
    private int pulseProgress = -33;//脉冲动画的计时器

    private Paint ripplePaint = new Paint();

    private int rippleWidth = dpToPx(3);//脉冲动画的线宽
    private int rippleColor = Color.WHITE;//波纹的颜色

    /**
     * Stays 0 when the crb_text attribute is absent; drawText then fails the lookup and draws no
     * text.
     */
    private int textResId;
    private Paint textPaint = new Paint();
    private int textColor;
    private int textSize;

    public CircularRippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircularRippleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    //初始化参数
    private void initAttributes(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        initPaints();
    }

    //读取参数
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularRippleButton, 0, 0);
        try {
            rippleWidth = a.getDimensionPixelSize(R.styleable.CircularRippleButton_crb_ripple_width, rippleWidth);
            rippleColor = a.getColor(R.styleable.CircularRippleButton_crb_ripple_color, rippleColor);
            textSize = a.getDimensionPixelSize(R.styleable.CircularRippleButton_crb_text_size, textSize);
            textResId = a.getResourceId(R.styleable.CircularRippleButton_crb_text, textResId);
            textColor = a.getColor(R.styleable.CircularRippleButton_crb_text_color, textColor);
        } finally {
            a.recycle();
        }
    }

    //初始化画笔
    private void initPaints() {
        ripplePaint.setColor(rippleColor);
        ripplePaint.setAntiAlias(true);
        ripplePaint.setStyle(Paint.Style.FILL);
        ripplePaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //根据宽和高的较小值决定正方形的边长
        int minDiameter = Math.min(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight());

        // The int division happens before the float assignment, so a side of 201 gives a center of
        // 100, not 100.5.
        centerX = centerY = minDiameter / 2;

        //内部小圆点的半径为边长的1/4
        innerRadius = minDiameter / 4;
        // The outer disc always extends 15 px beyond the inner dot; for a side of 200 the radii
        // are 50 and 65.
        outerRadius = innerRadius + 15;

        diameter = minDiameter;
        // The measured size is the smaller content extent, with no padding added back.
        setMeasuredDimension(minDiameter, minDiameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画过渡动画
        drawPulse(canvas);
        drawRipples(canvas);
        drawText(canvas);
    }

    /**
     * 绘制按钮周围的一圈半透明的波纹
     */
    private void drawRipples(Canvas canvas) {
        ripplePaint.setStyle(Paint.Style.FILL);
        //转换外部波纹色值的透明度
        ripplePaint.setAlpha(100);
        canvas.drawCircle(centerX, centerY, outerRadius, ripplePaint);
        ripplePaint.setAlpha(255);
        //画内部小圆点
        canvas.drawCircle(centerX, centerY, innerRadius, ripplePaint);
    }

    /**
     * 绘制空心圆动画
     */
    private void drawPulse(Canvas canvas) {
        if (animating) {
            //计算动画内空心圆的最大扩散距离
            float maxStrokeWidth = diameter * 3 / 20;

            ripplePaint.setAlpha(100);
            ripplePaint.setStyle(Paint.Style.STROKE);
            ripplePaint.setStrokeWidth(dpToPx(3));

            //过渡动画的空心圆
            //透明度随动画进度递减
            int differentialAlpha = (int) (100.0f - rippleProgress * 1.0f);
            ripplePaint.setAlpha(differentialAlpha);
            canvas.drawCircle(centerX, centerY, outerRadius + 2 + rippleProgress * maxStrokeWidth / 100, ripplePaint);

            //同样情况，绘制第二个空心圆
            if (pulseProgress >= 0) {
                ripplePaint.setAlpha((int) (100.0f - pulseProgress * 1.0f));
                canvas.drawCircle(centerX, centerY, outerRadius + 2 + maxStrokeWidth * pulseProgress / 100, ripplePaint);
            }

        }
    }

    /**
     * 绘制按钮上的文字
     */
    private void drawText(Canvas canvas) {
        try {
            // A missing string resource is caught below, so a button without text still draws its
            // circles.
            String msg = getResources().getString(textResId);
            //文字的宽
            float textWidth = textPaint.measureText(msg);
            //测量文字高度需要用FontMetrics
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            int fontHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            //文字居中显示
            canvas.drawText(msg, (diameter - textWidth) / 2.0f, (diameter / 2) + fontHeight / 4, textPaint);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        computeContentBounds();
        invalidate();
    }

    private void computeContentBounds() {
        int minSize = Math.min(viewWidth, viewHeight);
        int excessWidth = viewWidth - minSize;
        int excessHeight = viewHeight - minSize;

        contentTop = getPaddingTop() + (excessHeight / 2);
        contentBottom = getPaddingBottom() + (excessHeight / 2);
        contentLeft = getPaddingLeft() + (excessWidth / 2);
        contentRight = getPaddingRight() + (excessWidth / 2);
    }

    /**
     * 执行过渡的波纹动画
     */
    public void startAnimation() {
        // Guarded so repeated calls do not queue more than one tick loop.
        if (!animating) {
            animating = true;
            animHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 关闭过渡的波纹动画
     */
    public void stopAnimation() {
        if (animating) {
            animating = false;
            // Removing pending messages ends the loop; the counters are not reset, so the next
            // start resumes where this one stopped.
            animHandler.removeMessages(0);
            invalidate();
        }
    }

    /**
     * Each message redraws and, while animating, advances both counters and schedules the next
     * tick; a tick arriving after stop only redraws.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
            if (animating) {
                rippleProgress++;
                if (rippleProgress > 100) {
                    rippleProgress = 0;
                }

                pulseProgress++;
                if (pulseProgress > 100) {
                    pulseProgress = 0;
                }

                // About a 10 ms step, so one cycle of 101 steps takes roughly one second plus
                // drawing time.
                sendEmptyMessageDelayed(0, 10);
            }
        }
    };

    /**
     * 把dp转换成像素值
     */
    private int dpToPx(float dps) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; 3 dp at density 2.75 gives
        // 8.25 + 0.5, which is 8 px.
        return (int) (dps * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTextColor(int color) {
        if (textPaint != null) {
            textPaint.setColor(color);
        }
        invalidate();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hiding the window stops the animation, and nothing here restarts it when the window
        // becomes visible again; another startAnimation call is needed.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            if (animating) {
                stopAnimation();
            }
        }
    }


}
