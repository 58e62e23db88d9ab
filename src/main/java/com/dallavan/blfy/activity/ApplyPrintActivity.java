/*
 * Runs a five-step wizard for applying to print medical records: fill in info, upload photos, pick
 * records, record use, then confirm and submit. All five steps share one container, and every step
 * fragment stays alive; a step change only hides or shows fragments. A step change first slides
 * the progress icon, and only when that 400 ms animation ends does it retitle the toolbar, recolor
 * the step bar and swap the visible fragment. The answers live in this activity's fields behind
 * public getters and setters, so they outlast switching between hidden fragments. Activity and
 * permission results are forwarded to the fill-info or upload-photo fragment.
 */
package com.dallavan.blfy.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.blfy.R;
import com.dallavan.blfy.activity.base.BlfyBaseActivity;
import com.dallavan.blfy.util.ClickThrottler;
import com.dallavan.blfy.fragment.FillInfoFragment;
import com.dallavan.blfy.fragment.MedicalRecordUseFragment;
import com.dallavan.blfy.fragment.SelectMedicalRecordFragment;
import com.dallavan.blfy.fragment.SubmitFragment;
import com.dallavan.blfy.fragment.UploadPicFragment;
import com.dallavan.blfy.model.BlfyApplyRecordDetailVo;
import com.dallavan.blfy.model.BlfyBillRuleVo;
import com.dallavan.blfy.model.BlfyInHospRecordVo;
import com.dallavan.blfy.model.BlfyPatientVo;
import com.dallavan.blfy.model.BlfyPicVo;
import com.dallavan.blfy.model.BlfyPrintContentItemVo;
import com.dallavan.blfy.model.BlytItemVo;

import java.util.List;

/**
 * Registered with ARouter under this path, so other modules can open it by path string.
 */
@Route(path = "/blfy/ApplyPrintActivity")
public class ApplyPrintActivity extends BlfyBaseActivity {

    /**
     * Ranges over 0 to 4 for the five steps. It starts at 0, which matches the direct showFillInfo
     * call in onCreate, and animateToStep multiplies it to get the icon's X offset.
     */
    private int step;                  //当前步骤
    /**
     * Records which way the last step change went, so updateStepStyles knows whether to gray out
     * the marker being left or highlight the one being entered.
     */
    private enum Direction {
        LEFT, RIGHT                 //后退左移，前进右移
    }

    /**
     * Set by previousStep or goToStep before every animation and read only in the animation-end
     * work, so it is never read while still null.
     */
    private Direction direction;    //运动方向

    //公共数据
    private boolean readOnly;
    /**
     * Null for a new application; it is set only from the launch bundle in onCreate.
     */
    private BlfyApplyRecordDetailVo applyRecord;  //申请记录，主要用于修改
    private BlfyPatientVo patient;      //选择患者
    private BlfyInHospRecordVo inHospRecord;    //选择住院记录
    private boolean confirmed;
    private List<BlfyPicVo> picList; //所有照片
    private List<BlfyPicVo> selectedPicList; //选择的需要打印的照片
    private BlfyBillRuleVo billRule;    //需要打印的费用
    private List<BlfyPrintContentItemVo> printContentItems; //需要打印的内容
    private int pageNum;        //需要打印页数
    private String printName;  //打印抬头
    private List<BlytItemVo> blytItems; // 病历用途
    private String remark;
    private boolean selfApply;
    private int certificateType;
    private List<BlfyPicVo> selfPics;
    private List<BlfyPicVo> otherPics;

    public int stepCount;

    //步骤界面
    private FillInfoFragment fillInfoFragment;
    private UploadPicFragment uploadPicFragment;
    private SelectMedicalRecordFragment selectMedicalRecordFragment;
    private MedicalRecordUseFragment medicalRecordUseFragment;         //选择病历用途
    private SubmitFragment submitFragment;

    //步骤控件
    private TextView titleTv;                   //标题
    private ImageView processIv;
    private View fillInfoRightLine;
    private View uploadPicLeftLine;
    private View uploadPicRightLine;
    private View xzblLeftLine;
    private View xzblRightLine;
    private View blytLeftLine;
    private View blytRightLine;
    private View submitLeftLine;
    private RoundTextView uploadPicCycle;
    private RoundTextView xzblCycle;
    private RoundTextView blytCycle;
    private RoundTextView submitCycle;
    private TextView uploadPicTv;
    private TextView xzblTv;
    private TextView blytTv;
    private TextView submitTv;

    /**
     * Time of the last accepted back-arrow tap. Starting at 0 means the first tap is always
     * accepted.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blfy_activity_apply_print);

        // The launch bundle under "key" carries an existing record in key1 and a flag in key2;
        // ApplyRecordActivity.onDetailLoaded fills these same names. Without the bundle,
        // applyRecord stays null and readOnly stays false. With it, a missing key2 also gives
        // false.
        Bundle bundle = getIntent().getBundleExtra("key");
        if (bundle != null) {
            applyRecord = bundle.getParcelable("key1");
            readOnly = bundle.getBoolean("key2", false);
        }

        // initViews must run first: it sets up the toolbar that setupNavigation attaches to and
        // finds the step views that later animations recolor.
        initViews();

        setupNavigation();

        // Shows step 0 directly, with no animation, because step is already 0 and the progress
        // icon still has zero translation.
        showFillInfo();
    }

    private void initViews() {
        //标题栏
        initToolbar("填写信息");
        // The toolbar starts with the step 0 title, so it is correct before any step change; later
        // titles come from getStepTitle.
        titleTv = toolbar.findViewById(R.id.title_tv);

        //步骤控件
        fillInfoRightLine = findViewById(R.id.fill_info_right_line);
        uploadPicLeftLine = findViewById(R.id.upload_pic_left_line);
        uploadPicRightLine = findViewById(R.id.upload_pic_right_line);
        xzblLeftLine = findViewById(R.id.xzbl_left_line);
        xzblRightLine = findViewById(R.id.xzbl_right_line);
        blytLeftLine = findViewById(R.id.blyt_left_line);
        blytRightLine = findViewById(R.id.blyt_right_line);
        submitLeftLine = findViewById(R.id.submit_left_line);
        uploadPicCycle = findViewById(R.id.upload_pic_cycle);
        xzblCycle = findViewById(R.id.xzbl_cycle);
        blytCycle = findViewById(R.id.blyt_cycle);
        submitCycle = findViewById(R.id.submit_cycle);
        uploadPicTv = findViewById(R.id.upload_pic_tv);
        xzblTv = findViewById(R.id.xzbl_tv);
        blytTv = findViewById(R.id.blyt_tv);
        submitTv = findViewById(R.id.submit_tv);
        processIv = findViewById(R.id.process_iv);
        postAlignProcessIcon();
    }

    /**
     * 页面setContentView后，视图控件并没有测量绘制完成，需post后再获取相应值
     */
    private void postAlignProcessIcon() {
        processIv.post(this::alignProcessIcon);
    }

    /**
     * Sets the icon's top-left margins from the step bar's laid-out left and top. x is left +
     * dp_30 + dp_4 and y is top + dp_4, and both margins then subtract dp_9. The cast requires
     * processIv to sit in a RelativeLayout. animateToStep moves the icon only by translationX from
     * this base, so this fixes its position for step 0.
     */
    private void alignProcessIcon() {
        LinearLayout stepBar = findViewById(R.id.fill_info_layout);
        int x = stepBar.getLeft() + DimenUtil.getDimen(R.dimen.dp_30) + DimenUtil.getDimen(R.dimen.dp_4);
        int y = stepBar.getTop() + DimenUtil.getDimen(R.dimen.dp_4);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) processIv.getLayoutParams();
        params.setMargins(x - DimenUtil.getDimen(R.dimen.dp_9), y - DimenUtil.getDimen(R.dimen.dp_9), 0, 0);
        processIv.setLayoutParams(params);
    }

    private void setupNavigation() {
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    /**
     * On step 0 the back arrow closes the activity; on any other step it goes back one. Because of
     * this check, step never drops below 0 through the back arrow.
     */
    private void onNavigationClick(View v) {

        long currentTimeMillis = System.currentTimeMillis();
        // Taps within 500 ms of the last accepted tap are dropped. That gap is longer than the 400
        // ms slide, so two accepted back taps cannot start overlapping animations.
        if (currentTimeMillis - lastClickTime > 500) {
            lastClickTime = currentTimeMillis;
        } else {
            return;
        }

        if (step == 0) {
            finish();
        } else {
            previousStep();
        }
    }

    /**
     * 回到上一步
     */
    public void previousStep() {
        // Decrements first, so animateToStep, updateStepStyles and showCurrentStep all read the
        // destination step. Callers must keep step above 0; onNavigationClick checks this before
        // calling.
        step--;
        direction = Direction.LEFT;
        animateToStep();
    }

    /**
     * 去下一步
     */
    public void goToStep(int step) {
        // Sets any given index, not just step + 1, but always marks the move as RIGHT, so
        // updateStepStyles highlights the marker of the target step. Indices outside 0 to 4 give
        // an empty title and leave the shown fragment unchanged.
        this.step = step;
        direction = Direction.RIGHT;
        animateToStep();
    }

    private void animateToStep() {
        // The X offset is absolute, not cumulative: it is dp_68 × step. Step 3, for example, sits
        // 3 × dp_68 right of the aligned base, so back and forward moves land on the same spots.
        // The title, colors and fragment change only in onAnimationEnd, so the new step appears
        // after the 400 ms slide.
        processIv.animate()
                .setDuration(400)
                .translationX(DimenUtil.getDimen(R.dimen.dp_68) * step)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        titleTv.setText(getStepTitle());
                        updateStepStyles();
                        showCurrentStep();
                    }
                })
                .start();
    }

    /**
     * Each case recolors the connector lines, circle and label of one step marker. Going back, the
     * destination step's case grays the marker after it: moving from 2 to 1 runs case 1 and grays
     * step 2's xzbl views. Going forward, the destination step's own marker is highlighted: moving
     * to 2 highlights those same xzbl views. The first marker has no circle or label field here,
     * so forward case 0 and back case 4 do nothing.
     */
    private void updateStepStyles() {
        if (direction == Direction.LEFT) {
            switch (step) {
                case 0:
                    applyStepStyle(fillInfoRightLine, uploadPicLeftLine, uploadPicCycle, uploadPicTv);
                    break;
                case 1:
                    applyStepStyle(uploadPicRightLine, xzblLeftLine, xzblCycle, xzblTv);
                    break;
                case 2:
                    applyStepStyle(xzblRightLine, blytLeftLine, blytCycle, blytTv);
                    break;
                case 3:
                    applyStepStyle(blytRightLine, submitLeftLine, submitCycle, submitTv);
                    break;
            }
        } else {
            switch (step) {
                case 1:
                    applyStepStyle(fillInfoRightLine, uploadPicLeftLine, uploadPicCycle, uploadPicTv);
                    break;
                case 2:
                    applyStepStyle(uploadPicRightLine, xzblLeftLine, xzblCycle, xzblTv);
                    break;
                case 3:
                    applyStepStyle(xzblRightLine, blytLeftLine, blytCycle, blytTv);
                    break;
                case 4:
                    applyStepStyle(blytRightLine, submitLeftLine, submitCycle, submitTv);
                    break;
            }
        }
    }

    /**
     * rightLine is the line leaving the previous marker and leftLine is the line entering this
     * one, so the whole connector changes together with the circle and label. LEFT picks blfy_gray
     * (text_tips for the label) and RIGHT picks blfy_main for all four. The circle's color goes
     * through the RoundTextView delegate, not through the view's own background.
     */
    private void applyStepStyle(View rightLine, View leftLine, RoundTextView cycle, TextView tv) {
        rightLine.setBackgroundColor(ContextCompat.getColor(mContext, direction == Direction.LEFT ? R.color.blfy_gray : R.color.blfy_main));
        leftLine.setBackgroundColor(ContextCompat.getColor(mContext, direction == Direction.LEFT ? R.color.blfy_gray : R.color.blfy_main));
        cycle.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, direction == Direction.LEFT ? R.color.blfy_gray : R.color.blfy_main));
        tv.setTextColor(ContextCompat.getColor(mContext, direction == Direction.LEFT ? R.color.text_tips : R.color.blfy_main));

    }

    /**
     * Titles follow the same index order as showCurrentStep; any index outside 0 to 4 yields an
     * empty title.
     */
    private String getStepTitle() {
        switch (step) {
            case 0:
                return "填写信息";
            case 1:
                return "上传照片";
            case 2:
                return "选择病历";
            case 3:
                return "病历用途";
            case 4:
                return "确认提交";
            default:
                return "";
        }
    }

    /**
     * Indices outside 0 to 4 leave the current fragment on screen.
     */
    private void showCurrentStep() {
        switch (step) {
            case 0:
                showFillInfo();
                break;
            case 1:
                showUploadPic();
                break;
            case 2:
                showSelectRecord();
                break;
            case 3:
                showMedicalRecordUse();
                break;
            case 4:
                showSubmit();
                break;
        }
    }

    //步骤一：填写信息
    private void showFillInfo() {
        // All five show methods follow one pattern. The fragment is created on the first visit and
        // added to R.id.container in this transaction. hideAllFragments then hides every existing
        // step fragment in its own transaction, and this one is shown. hideAllFragments commits
        // first, so its hides run before this show and the chosen fragment ends up visible.
        // Fragments are hidden, never removed, so their input persists as the user moves back and
        // forth.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (null == fillInfoFragment) {
            fillInfoFragment = new FillInfoFragment();
            transaction.add(R.id.container, fillInfoFragment);
        }

        hideAllFragments();
        transaction.show(fillInfoFragment);
        transaction.commit();
    }

    //步骤二：上传照片
    private void showUploadPic() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (null == uploadPicFragment) {
            uploadPicFragment = new UploadPicFragment();
            transaction.add(R.id.container, uploadPicFragment);
        }

        hideAllFragments();
        transaction.show(uploadPicFragment);
        transaction.commit();
    }

    //步骤三：选择病历
    private void showSelectRecord() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (null == selectMedicalRecordFragment) {
            selectMedicalRecordFragment = new SelectMedicalRecordFragment();
            transaction.add(R.id.container, selectMedicalRecordFragment);
        }

        hideAllFragments();
        transaction.show(selectMedicalRecordFragment);
        transaction.commit();
    }

    //步骤四：病历用途
    private void showMedicalRecordUse() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (null == medicalRecordUseFragment) {
            medicalRecordUseFragment = new MedicalRecordUseFragment();
            transaction.add(R.id.container, medicalRecordUseFragment);
        }

        hideAllFragments();
        transaction.show(medicalRecordUseFragment);
        transaction.commit();
    }

    //步骤五：确定提交
    private void showSubmit() {
        // Unlike the other steps, revisiting this one does more than show the fragment again.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (null == submitFragment) {
            submitFragment = new SubmitFragment();
            transaction.add(R.id.container, submitFragment);
        } else {
            // initData runs only on an existing fragment being shown again; a fragment created in
            // this call does not get it.
            submitFragment.initData();
        }

        hideAllFragments();
        transaction.show(submitFragment);
        transaction.commit();
    }

    /**
     * Commits a separate transaction that hides each step fragment created so far and skips those
     * still null. This includes the fragment the caller is about to show.
     */
    private void hideAllFragments() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (null != fillInfoFragment) {
            transaction.hide(fillInfoFragment);
        }
        if (null != uploadPicFragment) {
            transaction.hide(uploadPicFragment);
        }
        if (null != selectMedicalRecordFragment) {
            transaction.hide(selectMedicalRecordFragment);
        }
        if (null != medicalRecordUseFragment) {
            transaction.hide(medicalRecordUseFragment);
        }
        if (null != submitFragment) {
            transaction.hide(submitFragment);
        }
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 with result code 6 goes to the fill-info fragment. Every other result,
        // including other result codes for request 3, goes to the upload-photo fragment if it
        // exists and is dropped otherwise.
        if (resultCode == 6 && requestCode == 3) {
            fillInfoFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            if (uploadPicFragment != null) {
                uploadPicFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded to the upload-photo fragment, whatever its request
        // code.
        uploadPicFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public BlfyApplyRecordDetailVo getApplyRecord() {
        return applyRecord;
    }

    /**
     * Taken from key2 of the launch bundle; false when the bundle or the key is absent.
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * These setters and getters are the wizard's shared store. Each field holds one reference,
     * replaced on every set, with no copying or validation.
     */
    public void setPatient(BlfyPatientVo patient) {
        this.patient = patient;
    }

    public BlfyPatientVo getPatient() {
        return patient;
    }

    public void setInHospRecord(BlfyInHospRecordVo inHospRecord) {
        this.inHospRecord = inHospRecord;
    }

    public BlfyInHospRecordVo getInHospRecord() {
        return inHospRecord;
    }

    public void setBillRule(BlfyBillRuleVo billRule) {
        this.billRule = billRule;
    }

    public void setPrintContentItems(List<BlfyPrintContentItemVo> printContentItems) {
        this.printContentItems = printContentItems;
    }

    public List<BlfyPrintContentItemVo> getPrintContentItems() {
        return printContentItems;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPrintName(String printName) {
        this.printName = printName;
    }

    public String getPrintName() {
        return printName;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setPicList(List<BlfyPicVo> picList) {
        this.picList = picList;
    }

    public List<BlfyPicVo> getPicList() {
        return picList;
    }

    public void setSelectedPicList(List<BlfyPicVo> selectedPicList) {
        this.selectedPicList = selectedPicList;
    }

    public List<BlfyPicVo> getSelectedPicList() {
        return selectedPicList;
    }

    public void setBlytItems(List<BlytItemVo> blytItems) {
        this.blytItems = blytItems;
    }

    public List<BlytItemVo> getBlytItems() {
        return blytItems;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setSelfApply(boolean selfApply) {
        this.selfApply = selfApply;
    }

    public boolean isSelfApply() {
        return selfApply;
    }

    public void setCertificateType(int certificateType) {
        this.certificateType = certificateType;
    }

    public int getCertificateType() {
        return certificateType;
    }

    public void setSelfPics(List<BlfyPicVo> selfPics) {
        this.selfPics = selfPics;
    }

    public List<BlfyPicVo> getSelfPics() {
        return selfPics;
    }

    public void setOtherPics(List<BlfyPicVo> otherPics) {
        this.otherPics = otherPics;
    }

    public List<BlfyPicVo> getOtherPics() {
        return otherPics;
    }

    /**
     * Adds a text action labeled 关闭 (close). Its throttled click ends the wizard from any step,
     * unlike the back arrow, which steps back first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blfy_menu_tv, menu);
        TextView titleTV = (TextView) menu.findItem(R.id.item_common).getActionView();
        titleTV.setText("关闭");
        ClickThrottler.throttleClicks(titleTV, this::onCloseClicked);
        return super.onCreateOptionsMenu(menu);
    }

    private void onCloseClicked(View v) {
        finish();
    }
}
