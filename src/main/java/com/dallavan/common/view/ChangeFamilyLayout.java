/*
 * Compound view that shows the currently selected patient and opens the patient list page when
 * tapped. It reads the selection from the cache when attached and from "ChangeFamilyEvent" events
 * while attached, updates its name text and forwards each accepted selection to a FamilyCallback.
 * With needSelectCard on, a cached patient without a medical card number counts as no selection.
 * Colors and icons are fixed at construction from the skinType attribute.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.R;
import com.dallavan.common.callback2.FamilyCallback;
import com.dallavan.common.model.FamilyVo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 切换就诊人的布局（图像、姓名、提示、箭头）
 */
public class ChangeFamilyLayout extends LinearLayout {

    private boolean showIcon;//是否显示家庭成员的头像
    private boolean needSelectCard;//跳转至切换就诊人时是否需要选定就诊卡
    /**
     * Defaults to 2; only the value 1 switches to the white text and arrow, and any other value
     * gives the normal colors.
     */
    private int skinType;//风格。1时使用白色文字和箭头

    private ImageView familyIcon;//家庭成员的头像
    private TextView nameText;//家庭成员的姓名
    private TextView tipText;//提示文字
    private ImageView arrowIcon;//右箭头

    private FamilyVo selectedFamily;//已选定的就诊人
    private FamilyCallback changeFamilyCallback;

    public ChangeFamilyLayout(Context context) {
        this(context, null);
    }

    public ChangeFamilyLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangeFamilyLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes must be read first because initViews uses skinType and showIcon to pick
        // colors and icons.
        readAttributes(context, attrs);
        initViews(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeFamilyLayout);
        showIcon = a.getBoolean(R.styleable.ChangeFamilyLayout_isShowIcon, true);
        needSelectCard = a.getBoolean(R.styleable.ChangeFamilyLayout_isNeedSelectCard, false);
        skinType = a.getInt(R.styleable.ChangeFamilyLayout_skinType, 2);
        a.recycle();
    }

    private void initViews(Context context) {
        View rootView = View.inflate(context, R.layout.common_layout_change_family, this);

        familyIcon = rootView.findViewById(R.id.family_icon_iv);
        nameText = rootView.findViewById(R.id.family_name_tv);
        tipText = rootView.findViewById(R.id.family_change_tip_tv);
        arrowIcon = rootView.findViewById(R.id.family_change_arrow_iv);
        arrowIcon.setImageResource(skinType == 1 ? R.drawable.common_arrow_right_white : R.drawable.common_arrow_right);

        nameText.setTextColor(context.getResources().getColor(skinType == 1 ? R.color.white : R.color.text_primary));
        nameText.setHintTextColor(context.getResources().getColor(skinType == 1 ? R.color.white : R.color.text_hint));
        tipText.setTextColor(context.getResources().getColor(skinType == 1 ? R.color.white : R.color.text_tips));
        if (showIcon) {
            familyIcon.setImageResource(skinType == 1 ? R.drawable.common_icon_patient_main_color : R.drawable.common_icon_patient);
        } else {
            familyIcon.setVisibility(GONE);
        }

        //跳转至就诊人列表页面
        rootView.setOnClickListener(v -> openFamilyChange(v));
    }

    //跳转至就诊人列表页面
    private void openFamilyChange(View v) {
        // Only the card flag is passed; the selection made there reaches this view through the
        // EventBus handler below, not through a result.
        ARouter.getInstance().build("/family/ChangeFamilyActivity")
                .withBoolean("isNeedToSelectCard", needSelectCard)
                .navigation();
    }

    public void setFamilyName(String familyName) {
        nameText.setText(familyName);
    }

    public void setChangeFamilyCallback(FamilyCallback changeFamilyCallback) {
        this.changeFamilyCallback = changeFamilyCallback;
    }

    @Override
    protected void onAttachedToWindow() {
        // The callback sees the cached selection only if it was set before the view is attached.
        super.onAttachedToWindow();

        //获取已选定的就诊人
        selectedFamily = getCachedFamilyVo();
        if (selectedFamily != null) {
            // When a card is required, a cached patient without a card number is dropped, leaving
            // the name text unchanged and the callback uncalled.
            if (needSelectCard) {//需要选定就诊卡
                if (selectedFamily.patientMedicalCardNumber != null) {
                    setFamilyName(selectedFamily.getNameAndCardNumber());
                } else {
                    selectedFamily = null;
                }
            } else {
                setFamilyName(selectedFamily.realname);
            }
            if (selectedFamily != null && changeFamilyCallback != null) {
                changeFamilyCallback.onFamilySelected(selectedFamily);
            }
        }
        // Registration is paired with the unregister in onDetachedFromWindow, so events are
        // received only while the view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        // Events with any other tag are ignored.
        if ("ChangeFamilyEvent".equals(event.tag)) {
            // A null payload clears the selection without changing the shown name or calling the
            // callback.
            selectedFamily = (FamilyVo) event.data;
            if (selectedFamily != null) {
                // Unlike the cache path, this event path does not drop a patient without a card
                // number when a card is required.
                setFamilyName(needSelectCard ? selectedFamily.getNameAndCardNumber() : selectedFamily.realname);

                if (changeFamilyCallback != null) {
                    changeFamilyCallback.onFamilySelected(selectedFamily);
                }
            }
        }
    }

    /**
     * Returns the current selection and re-reads the cache only while none is held, so a selection
     * from an event takes precedence over the cache.
     */
    public FamilyVo getSelectedFamilyVo() {
        if (selectedFamily == null) {
            // The cache fallback here applies the same card-number filter as on attach.
            selectedFamily = getCachedFamilyVo();
            if (needSelectCard && selectedFamily != null && selectedFamily.patientMedicalCardNumber == null) {
                selectedFamily = null;
            }
        }
        return selectedFamily;
    }

    private FamilyVo getCachedFamilyVo() {
        return CacheManager.getInstance().get("SelectedFamilyVo", FamilyVo.class);
    }

}
