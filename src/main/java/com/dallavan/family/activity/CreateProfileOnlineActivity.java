/*
 * Online profile-creation screen for one family member: it shows that member's details, decides
 * whether a guardian panel applies, and on confirm runs two chained requests. The first request
 * fetches certificate data and the second adds medical cards with the typed SMS code. The flag
 * addGuarderMode is shared by the click handler, the height animator, the button refresh and the
 * submit step. The animator flips it when an animation starts. EventBus events swap in a newly
 * chosen guardian or an edited family record, and later requests use that data.
 */
package com.dallavan.family.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.BaseHttpResultVo;
import com.dallavan.common.model.CardVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.StringUtils;
import com.dallavan.common.view.GetVerifyCodeButton;
import com.dallavan.family.R;
import com.dallavan.family.model.AddCardVo;
import com.dallavan.family.model.CertificateVo;
import com.dallavan.http.HttpClient;
import com.dallavan.http.observer.OptionalValue;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> 在线建档页面 </p>
 */
@Route(path = "/family/CreateProfileActivity")
public class CreateProfileOnlineActivity extends BaseActivity {
    /**
     * Filled from the "familyVo" extra by CreateProfileOnlineActivity$$ARouter$$Autowired.inject.
     * It is replaced wholesale when a ModifyFamilySuccessEvent arrives.
     */
    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    private TextView guarderNameTv;
    private TextView guarderCardTv;
    private TextView guarderCardNumTv;
    private TextView guarderPhoneTv;
    private LinearLayout guarderLayout;
    private GetVerifyCodeButton verifyCodeBtn;
    private EditText verifyCodeEdt;
    private TextView addGuarderTv;
    private View divider;

    // [region] 临时数据
    /** 创建档案手机号 */
    private String phoneNum;
    /**
     * Raw card type and unmasked id number of the current guardian. The guardian text views only
     * show a label and a masked number, so submission reads these fields instead.
     */
    private String guarderCardType;
    private String guarderCardNumber;
    /**
     * 监护人面板的状态
     * <li>true：监护人面板收起，建档时不提交监护人信息</li>
     * <li>false：监护人面板展开，建档时提交监护人信息</li>
     */
    private boolean addGuarderMode = true;
    /** 是否正在播放添加监护人按钮展开/合并动画 */
    private boolean animating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_create_profile);
        // initViews must run before initData, because fillFamilyInfo writes to verifyCodeBtn,
        // addGuarderTv, guarderLayout and divider, which are looked up here.
        initViews();
        initData();
        bindClickListeners();
    }

    private void initViews() {
        initToolbar("在线建档");
        verifyCodeBtn = findViewById(R.id.get_vertify_code_btn);
        guarderLayout = findViewById(R.id.guarder_layout);
        verifyCodeEdt = findViewById(R.id.verify_code_edt);
        addGuarderTv = findViewById(R.id.add_guarder_tv);
        divider = findViewById(R.id.divider);
        guarderNameTv = findViewById(R.id.guarder_name_tv);
        guarderCardTv = findViewById(R.id.guarder_card_tv);
        guarderCardNumTv = findViewById(R.id.guarder_card_num_tv);
        guarderPhoneTv = findViewById(R.id.guarder_phone_tv);

        // With the initial addGuarderMode of true, this shows the "添加监护人" icon and text and a
        // white divider.
        refreshAddGuarderButton();
        measureGuarderHeight();
    }

    private void initData() {
        fillFamilyInfo(familyVo);
        // Prefills the guardian with the session's own family record. fillGuarderInfo dereferences
        // its argument without a check, so this needs a non-null record.
        fillGuarderInfo(UserSession.getSelfFamily());
    }

    /** 填充建档的家人的信息到上面 */
    private void fillFamilyInfo(FamilyVo familyVo) {
        // A null record leaves the labels untouched and phoneNum null.
        if (familyVo == null) {
            return;
        }
        setText(R.id.name_tv, familyVo.realname);
        // Builds the certificate line from the card type label followed by a dash and the masked
        // id number.
        setText(R.id.certificate_num_tv, StringUtils.joinWithoutSpace(new String[]{
                familyVo.getCardTypeStr(),
                "-" + familyVo.getIdcardHideStr()
        }));
        setText(R.id.birthday_tv, familyVo.getBirthday());
        setText(R.id.sex_tv, familyVo.getSex());
        // phoneNum is reused as phoneNo in requestAddCards, and the verify button sends its code
        // to the same number.
        phoneNum = familyVo.mobile;
        verifyCodeBtn.setPhoneNum(phoneNum);
        setText(R.id.mobile_tv, phoneNum);
        verifyCodeBtn.setActivity(this);

        // 当前是为我创建档案，不需要监护人
        if (familyVo.realname.equals(UserSession.getLoginUser().realname) && familyVo.idcard.equals(UserSession.getLoginUser().idcard)) {
            addGuarderTv.setVisibility(View.GONE);
            guarderLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }

        // 小于6岁显示监护人信息
        if (familyVo.getAgeInt() < 6) {
            addGuarderTv.setVisibility(View.GONE);
            guarderLayout.setVisibility(View.VISIBLE);
            addGuarderMode = false;
            divider.setBackgroundColor(getResources().getColor(R.color.bg_color));
        } else {
            addGuarderTv.setVisibility(View.VISIBLE);
            guarderLayout.setVisibility(View.GONE);
            divider.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /** 填充监护人信息到上面 */
    private void fillGuarderInfo(FamilyVo familyVo) {
        // Display fields come from the record's formatted getters, while guarderCardType and
        // guarderCardNumber keep the raw values for submission.
        guarderNameTv.setText(familyVo.realname);
        guarderCardTv.setText(familyVo.getCardTypeStr());
        guarderCardNumTv.setText(familyVo.getIdcardHideStr());
        guarderPhoneTv.setText(familyVo.mobile);
        guarderCardType = familyVo.cardtype;
        guarderCardNumber = familyVo.idcard;
    }

    /**
     * Tapping the guardian name opens a selection page. A newly picked guardian reaches this page
     * as ChangeGuarderEvent in onEventBus.
     */
    private void bindClickListeners() {
        // 添加监护人(展开监护人信息选项卡/隐藏监护人信息选项卡)
        ClickUtil.setOnClickListener(addGuarderTv, this::onAddGuarderClick);
        // 选择监护人(跳转到选择页面)
        ClickUtil.setOnClickListener(guarderNameTv, CreateProfileOnlineActivity::openSelectGuarder);
        // 去完善就诊信息
        ClickUtil.setOnClickListener(findViewById(R.id.tips_complete_info_tv), CreateProfileOnlineActivity.this::openFamilyInfo);
        // 提交建档请求
        ClickUtil.setOnClickListener(findViewById(R.id.confirm_tv), CreateProfileOnlineActivity.this::onConfirmClick);
    }

    /** 点击添加监护人(展开监护人信息选项卡/隐藏监护人信息选项卡) */
    private void onAddGuarderClick(View view) {
        // Ignores taps while an animation runs, so a second tap cannot start an opposite animation
        // mid-way. The flag is set at animation start and cleared at its end.
        if (animating) {
            return;
        }
        // A value of true means the panel is collapsed, so the tap expands it; otherwise the tap
        // collapses it.
        if (addGuarderMode) {
            // 展开监护人详情
            expandGuarder(guarderLayout);
        } else {
            // 隐藏监护人详情
            collapseGuarder(guarderLayout);
        }
    }

    /** 跳转到选择监护人页面 */
    private static void openSelectGuarder(View view) {
        // 跳转到选择监护人页面
        ARouter.getInstance().build("/family/ChangeFamilyActivity")
                .withString("interceptorTag", "selectGuarder")
                .withBoolean("isNeedToSelectCard", false)
                .navigation();
    }

    /** 去完善就诊信息 */
    private void openFamilyInfo(View view) {
        // Passes isFromCreateProfile=true, which FamilyInfoActivity reads into fromCreateProfile.
        // After a save there, it posts ModifyFamilySuccessEvent, which onEventBus uses to refill
        // this page.
        ARouter.getInstance().build("/family/FamilyInfoActivity")
                .withParcelable("familyVo", familyVo)
                .withBoolean("isCanModify", true)
                .withBoolean("isFromCreateProfile", true)
                .navigation();
    }

    /** 提交建档请求 */
    private void onConfirmClick(View view) {
        submitCreateProfile();
    }

    /**
     * <p> 提交建档请求 </p>
     * <p> 监护人面板展开时带上监护人信息，收起时不带监护人信息. </p>
     */
    private void submitCreateProfile() {
        // The map is empty when the panel is collapsed. Otherwise it carries the four guardian
        // fields into the first request through addParams.
        Map<String, Object> item = new HashMap<>();

        // 监护人面板展开时，提交监护人的姓名、证件类型、证件号和手机号
        if (!addGuarderMode) {
            // Name and phone are read from the visible text views, while card type and number come
            // from the raw fields because the card views show masked or label text.
            item.put("guardianName", guarderNameTv.getText());
            item.put("guardianCardType", guarderCardType);
            item.put("guardianCardNumber", guarderCardNumber);
            item.put("guardianMobile", guarderPhoneTv.getText());
        }

        createProfile(item);
    }

    /**
     * <p> 第一步：获取建档所需的证件信息 </p>
     * <p> 第二步：携带验证码添加就诊卡，并处理结果 </p>
     */
    @SuppressLint("CheckResult")
    public void createProfile(Map<String, Object> map) {
        // The first request sends hospital code, fid (empty for the logged-in user, else the
        // member id), the member's mobile, operationType 2 and any guardian fields, and parses a
        // List<CertificateVo>. An empty result is filtered out, so the chain completes without
        // calling handleCreateResult. Otherwise the second request runs on an IO thread and its
        // String reply is handled on the main thread. Any error goes to showError, and the
        // subscription is disposed when the activity is destroyed.
        HttpClient.getInstance().url("auth/register/getHisPhone")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                // 本人=""
                .addParam("fid", familyVo.isLoginUser() ? "" : familyVo.id + "")
                .addParam("patientMobile", familyVo.mobile)
                .addParam("operationType", Integer.valueOf(2))
                .addParams(map)
                // 解析 List<CertificateVo> 实体
                .request(new ObjectResponseParser<List<CertificateVo>>() {
                })
                // 请求前，弹出加载框
                .doOnSubscribe(CreateProfileOnlineActivity.this::showSubmitLoading)
                // 请求结束：关闭加载框
                .doFinally(CreateProfileOnlineActivity.this::dismissSubmitLoading)
                // 检验返回的证件信息是否为空，为空则提示并过滤
                .filter(CreateProfileOnlineActivity::checkResult)
                // 切换到 IO 线程
                .observeOn(Schedulers.io())
                // 第二步：携带验证码请求添加就诊卡
                .flatMap(CreateProfileOnlineActivity.this::requestAddCards)
                // 切换到主线程
                .observeOn(AndroidSchedulers.mainThread())
                // 当页面调用 DESTROY 方法时，取消请求
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                // 处理请求结果
                .subscribe(CreateProfileOnlineActivity.this::handleCreateResult, CreateProfileOnlineActivity::showError);
    }

    /**
     * <p> 显示加载框: "建档中..." </p>
     */
    private void showSubmitLoading(Disposable disposable) throws Exception {
        // The Disposable argument is ignored; it only matches the shape doOnSubscribe expects.
        showLoadingDialog("建档中...");
    }

    /**
     * <p> 请求结束后关闭加载框 </p>
     */
    private void dismissSubmitLoading() throws Exception {
        // Runs from doFinally, which RxJava calls on completion, error or disposal, so the dialog
        // is dismissed even when the chain is cancelled.
        dismissLoadingDialog();
    }

    /**
     * <p> 第一步：检查服务器返回的证件信息是否为空 </p>
     */
    private static boolean checkResult(OptionalValue optionalValue) throws Exception {
        // Null or empty lists trigger the "建档失败" toast and return false. filter then drops the
        // emission, so requestAddCards and handleCreateResult never run.
        List<CertificateVo> result = (List<CertificateVo>) optionalValue.getRaw();
        if (result != null && !result.isEmpty()) {
            return true;
        }
        ToastUtil.show("建档失败");
        return false;
    }

    /**
     * <p> 第二步：调用建卡接口 </p>
     */
    private Observable<String> requestAddCards(OptionalValue optionalValue) throws Exception {
        // Only the first CertificateVo's listMedicalCard is used; checkResult guarantees that
        // index 0 exists. The verification code is whatever verifyCodeEdt holds when this step
        // runs.
        List<CertificateVo> value = (List<CertificateVo>) optionalValue.getValue();
        return HttpClient.getInstance().url("auth/ainfo/card/adds")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                // 本人=""
                .addParam("fid", familyVo.isLoginUser() ? "" : familyVo.id + "")
                .addParam("listMedicalCard", toAddCardVos(value.get(0).listMedicalCard))
                .addParam("phoneNo", phoneNum)
                .addParam("verificationCode", verifyCodeEdt.getText().toString())
                .request();
    }

    /**
     * <p> 第二步：处理建卡接口返回的结果 </p>
     */
    private void handleCreateResult(String result) throws Exception {
        // A code of 200 counts as success; any other code shows the server's message. A null parse
        // result does nothing at all, which leaves the page open with no toast.
        BaseHttpResultVo resultVo = JSON.parseObject(result, BaseHttpResultVo.class);
        if (resultVo != null) {
            if (resultVo.code == 200) {
                // 为本人建档成功后，更新登录用户的认证有效期标记
                if (familyVo.isLoginUser()) {
                    LoginUserVo loginUserVo = UserSession.getLoginUser();
                    loginUserVo.certificationValidityPeriod = "1";
                    UserSession.saveLoginUser(loginUserVo);
                }
                // 发送建档成功事件
                EventBus.getDefault().post(new Event<>("CreateProfileSucceedEvent", familyVo));
                ToastUtil.show("建档成功");
                finish();
            } else {
                ToastUtil.show(resultVo.message);
            }
        }
    }

    /**
     * <p> 显示错误信息 </p>
     */
    private static void showError(Throwable error) throws Exception {
        // Shows the throwable's message as a toast, including exceptions thrown inside
        // requestAddCards or toAddCardVos.
        ToastUtil.show(error.getMessage());
    }

    /**
     * Copies four fields from each CardVo into a new AddCardVo, keeping the order. An empty list
     * yields an empty list, and a null list throws NullPointerException in the for-each loop.
     */
    private List<AddCardVo> toAddCardVos(List<CardVo> value) {
        List<AddCardVo> result = new ArrayList<>();
        for (CardVo cardVo : value) {
            AddCardVo addCardVo = new AddCardVo();
            addCardVo.patientCode = cardVo.patientCode;
            addCardVo.patientMedicalCardNumber = cardVo.patientMedicalCardNumber;
            addCardVo.patientMedicalCardType = cardVo.patientMedicalCardType;
            addCardVo.platformMpi = cardVo.platformMpi;
            result.add(addCardVo);
        }
        return result;
    }

    // [region] 添加监护人按钮的动画

    /** 测量并返回监护人详情面板的高度 */
    private int measureGuarderHeight() {
        // Both specs use UNSPECIFIED, so the layout reports its natural content height rather than
        // its current layout-params height. expandGuarder uses that as its target.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        guarderLayout.measure(w, h);
        return guarderLayout.getMeasuredHeight();
    }

    /** 展开监护人信息 */
    private void expandGuarder(LinearLayout v) {
        // 设置当前显示
        v.setVisibility(View.VISIBLE);
        // 高度从0变为控件的实际高度
        ValueAnimator va = createHeightAnimator(v, 0, measureGuarderHeight());
        // The panel is made visible before starting, then its height goes from 0 up to the
        // measured content height frame by frame.
        va.start();
    }

    /** 隐藏监护人信息 */
    private void collapseGuarder(LinearLayout v) {
        // Shrinks from the current on-screen height to 0. The end listener then sets the panel
        // GONE.
        ValueAnimator va = createHeightAnimator(v, v.getHeight(), 0);
        va.start();
    }

    /** 创建动画 */
    private ValueAnimator createHeightAnimator(final View view, int start, int end) {
        // The start listener flips addGuarderMode, so during and after the animation the flag
        // already describes the new state. For example, with the flag true, an expand sets it
        // false at start and the end listener relabels the button "取消添加监护人". After a collapse the
        // flag is true at the end, so the panel is set GONE.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(animation -> applyAnimatedHeight(view, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                addGuarderMode = !addGuarderMode;
                // 如果要展开，需要先显示监护人面板
                if (!addGuarderMode) {
                    guarderLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                refreshAddGuarderButton();
                // 如果隐藏完成，需要再隐藏监护人面板
                if (addGuarderMode) {
                    guarderLayout.setVisibility(View.GONE);
                }
            }
        });
        return animator;
    }

    /** 根据动画中间值设置当前高度 */
    private static void applyAnimatedHeight(View view, ValueAnimator animation) {
        // ofInt produces an Integer each frame. Writing it to layoutParams.height and reapplying
        // the params triggers a relayout at that pixel height.
        int value = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = value;
        view.setLayoutParams(layoutParams);
    }

    /** 根据是否在显示监护人详情，刷新添加监护人按钮 */
    private void refreshAddGuarderButton() {
        // Icon, text and divider colour all depend on addGuarderMode alone. Calling this at the
        // end of each animation keeps the button in step with the panel.
        Drawable drawable = getResources().getDrawable(addGuarderMode ?
                R.drawable.family_icon_add_guarder : R.drawable.family_icon_hide_guarder);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        addGuarderTv.setCompoundDrawables(drawable, null, null, null);
        addGuarderTv.setText(addGuarderMode ? "添加监护人" : "取消添加监护人");
        divider.setBackgroundColor(getResources().getColor(addGuarderMode ? R.color.white : R.color.bg_color));
    }

    @Override
    public void onEventBus(Event event) {
        // Any other tags are ignored.
        String tag = event.tag;
        // [region] 当用户选择了其它监护人后，更新当前页面要显示监护人信息
        if ("ChangeGuarderEvent".equals(tag)) {
            // Only the guardian display and raw card fields change; the panel's open or closed
            // state is kept.
            FamilyVo familyVo = (FamilyVo) event.data;
            fillGuarderInfo(familyVo);
        }
        // [region] 修改了家人的信息后，刷新当前页面的家人信息
        else if ("ModifyFamilySuccessEvent".equals(tag)) {
            // Replaces the whole record, so later requests use the new object's id, mobile and
            // isLoginUser, and fillFamilyInfo reapplies the self and age rules.
            familyVo = (FamilyVo) event.data;
            fillFamilyInfo(familyVo);
        }
    }
}
