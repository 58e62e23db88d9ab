/*
 * Verifies a family member's identity in one of two ways taken from
 * DictionaryUtils.getReservedPhoneItems(). Way "1" checks a code sent to a reserved phone and then
 * binds that phone entry's medical cards. Any other way binds one card chosen by type and number.
 * onCreate builds the views, then loadData filters the passed CertificateVo list, applies the
 * first way and loads the tips, and then the click handlers are bound. Shared fields carry the
 * chosen way, the raw phone number, the candidate cards and the loaded card types between the
 * pickers, the code dialog and the two submit requests. Both submit paths end in showSuccess,
 * which marks the logged-in member's session, posts CertificateSuccessEvent, optionally routes on
 * to targetPath and finishes.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.baselib.view.dialog.ItemPickerDialog;
import com.dallavan.baselib.view.picker.OptionsPicker;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.DictionaryUtils;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.callback.TextConfigLoaderImpl;
import com.dallavan.common.feature.VerifyCodeHelper;
import com.dallavan.common.model.BaseHttpResultVo;
import com.dallavan.common.model.CardVo;
import com.dallavan.common.model.DictionaryVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.model.TextConfigVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.DialogUtils;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.family.R;
import com.dallavan.family.card.BindCardDialog;
import com.dallavan.family.model.AddCardVo;
import com.dallavan.family.model.CardTypeVo;
import com.dallavan.family.model.CertificateVo;
import com.dallavan.http.HttpClient;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/family/CertificateActivity")
public class CertificateActivity extends BaseActivity {
    /**
     * Injected from the "familyVo" extra and read without null checks from loadData onward.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;
    /**
     * Route opened after a successful verification; when null, finishWithResult only finishes.
     */
    @Autowired(name = "AROUTER_PATH")
    String targetPath;
    /**
     * Extras forwarded to targetPath; finishWithResult copies only some value types across.
     */
    @Autowired(name = "AROUTER_BUNDLE")
    Bundle targetBundle;

    private TextView nameView;
    private TextView idcardView;
    private TextView idcardTypeView;
    private LinearLayout certificateWayLayout;
    private TextView certificateWayView;
    private EditText mobileEdit;
    private RoundTextView getCodeView;
    private EditText verifyCodeEdit;
    private LinearLayout mobileLayout;
    private TextView cardTypeView;
    private EditText cardNumEdit;
    private LinearLayout cardLayout;
    private TextView helpView;
    private TextView submitView;
    private WebView tipsWebView;

    /**
     * Read from the "certificateVos" extra in loadData. It must be non-null, since
     * filterValidPhones loops over it directly.
     */
    private ArrayList<CertificateVo> certificateVos;
    /**
     * Raw reserved number of the chosen entry, used for the code request and the card binding.
     * mobileEdit shows a formatted copy instead.
     */
    private String phoneNo;
    /**
     * True when the chosen entry's first medical card has type "5". With way "1" it makes
     * showSuccess wait on a confirmation dialog.
     */
    private boolean isSpecialCard;
    /**
     * Entries of certificateVos whose phone is non-empty and passes
     * ChineseCharUtils.isMobileNumber, in the original order; this is the only list handlePhones
     * ever receives.
     */
    private ArrayList<CertificateVo> validCertificates;

    private OptionsPicker<String> certificateWayPicker;
    /**
     * Current way. Its iid "1" picks the phone branch in handleWayChanged, onSubmitClick and
     * showSuccess.
     */
    private DictionaryVo selectedWay;
    /**
     * Index into the reserved-phone items, kept so the picker reopens on the last choice.
     */
    private int certificateWayIndex;
    /**
     * Titles cached from the reserved-phone items, in the same order as that list.
     */
    private ArrayList<String> certificateWayTitles;

    private OptionsPicker<String> cardTypePicker;
    private CardTypeVo selectedCardType;
    private int cardTypeIndex;
    /**
     * Filled in step with cardTypes, so picker index i names cardTypes.get(i). An empty list means
     * the types are not loaded yet.
     */
    private ArrayList<String> cardTypeTitles = new ArrayList<String>();
    private List<CardTypeVo> cardTypes = new ArrayList<>();

    private HttpRequest cardListRequest;
    /**
     * Cards of the chosen phone entry. Each fillCertificate replaces them, and chooseMedicalCard
     * submits them.
     */
    private List<CardVo> medicalCards = new ArrayList<>();

    private HttpRequest addCardRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_certificate);
        initViews();
        loadData();
        bindClicks();
    }

    private void initViews() {
        initToolbar(getString(R.string.family_certificate));
        nameView = findViewById(R.id.name_tv);
        idcardView = findViewById(R.id.idcard_tv);
        idcardTypeView = findViewById(R.id.idcard_type_tv);
        certificateWayLayout = findViewById(R.id.certificate_way_layout);
        certificateWayView = findViewById(R.id.certificate_way_tv);
        mobileEdit = findViewById(R.id.mobile_edt);
        getCodeView = findViewById(R.id.get_code_tv);
        verifyCodeEdit = findViewById(R.id.verify_code_edt);
        mobileLayout = findViewById(R.id.mobile_layout);
        cardTypeView = findViewById(R.id.card_type_tv);
        cardNumEdit = findViewById(R.id.card_num_edt);
        cardLayout = findViewById(R.id.card_layout);
        helpView = findViewById(R.id.help_tv);
        submitView = findViewById(R.id.submit_tv);
        tipsWebView = findViewById(R.id.auth_tips_tv);
        // Tips arrive as HTML from the text config and are shown with JavaScript enabled on a
        // transparent, zero-alpha background.
        tipsWebView.getSettings().setJavaScriptEnabled(true);
        tipsWebView.getSettings().setDefaultTextEncodingName("utf-8");
        tipsWebView.setBackgroundColor(Color.TRANSPARENT);
        tipsWebView.getBackground().setAlpha(0);
    }

    private void loadData() {
        certificateVos = getIntent().getParcelableArrayListExtra("certificateVos");
        validCertificates = new ArrayList<>();
        filterValidPhones();
        nameView.setText(family.realname);
        idcardView.setText(family.idcard);
        idcardTypeView.setText(family.getCardTypeStr());
        // Defaults to the first reserved-phone item, so that list must be non-empty.
        // handleWayChanged then sets up the matching rows, and for way "1" it can open a phone
        // dialog at once.
        selectedWay = (DictionaryVo) DictionaryUtils.getReservedPhoneItems().get(0);
        certificateWayView.setText(selectedWay.title);
        handleWayChanged(selectedWay.iid);
        // Tips for the key "PM_au_reminder" of the login user's hospital load through the config
        // loader and reach the WebView in showTips.
        new TextConfigLoaderImpl(this, vo -> showTips(vo))
                .loadTextConfig(UserSession.getLoginUser().getHospitalCode(), "PM_au_reminder");
    }

    private void showTips(TextConfigVo vo) {
        tipsWebView.loadDataWithBaseURL(null, vo.content, "text/html", "utf-8", null);
    }

    private void filterValidPhones() {
        for (CertificateVo vo : certificateVos) {
            if (!TextUtils.isEmpty(vo.phone) && ChineseCharUtils.isMobileNumber(vo.phone)) {
                validCertificates.add(vo);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void bindClicks() {
        ClickUtil.setOnClickListener(certificateWayLayout, this::onCertificateWayClick);
        findViewById(R.id.card_type_layout).setOnClickListener(this::onCardTypeClick);
        ClickUtil.setOnClickListener(getCodeView, this::onGetCodeClick);
        ClickUtil.setOnClickListener(submitView, this::onSubmitClick);
        ClickUtil.setOnClickListener(helpView, this::onHelpClick);
    }

    private void onCertificateWayClick(View view) {
        KeyboardUtils.hideKeyboard(this);
        // Titles are built once and reused; a null or empty cache is rebuilt.
        if (certificateWayTitles == null || certificateWayTitles.size() == 0) {
            certificateWayTitles = toWayTitles(DictionaryUtils.getReservedPhoneItems());
        }
        if (certificateWayPicker == null) {
            initCertificateWayPicker();
        }
        certificateWayPicker.setPicker(certificateWayTitles);
        certificateWayPicker.setCyclic(false);
        certificateWayPicker.setSelectOptions(certificateWayIndex);
        certificateWayPicker.show();
    }

    private void onCardTypeClick(View view) {
        KeyboardUtils.hideKeyboard(this);
        // With no card types loaded yet, queryCardList fetches them and opens the picker on
        // success; later clicks open the picker directly.
        if (cardTypeTitles.size() == 0) {
            queryCardList();
        } else {
            showCardTypePicker();
        }
    }

    private void onGetCodeClick(View view) {
        // Asks for confirmation first, showing the number the code will go to.
        showCancelDialog();
    }

    private void onSubmitClick(View view) {
        if (selectedWay == null) {
            ToastUtil.show("请选择认证方式");
            return;
        }
        // Way "1" needs only a verification code and then binds the entry's cards. Other ways need
        // a card type and a number, and add that one card.
        if (TextUtils.equals("1", selectedWay.iid)) {
            if (TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                ToastUtil.show(getString(R.string.common_input_verify_code_please));
                KeyboardUtils.showSoftInput(mContext, verifyCodeEdit);
                return;
            }
            chooseMedicalCard();
        } else {
            // In this code, cardTypeView's text is set only by onCardTypeSelected, which sets
            // selectedCardType at the same time.
            if (TextUtils.isEmpty(cardTypeView.getText().toString())) {
                ToastUtil.show(getString(R.string.family_select_card_type_please));
                return;
            }
            if (TextUtils.isEmpty(cardNumEdit.getText().toString())) {
                ToastUtil.show(getString(R.string.family_input_card_number_please));
                KeyboardUtils.showSoftInput(mContext, cardNumEdit);
                return;
            }
            addCard();
        }
    }

    private void onHelpClick(View view) {
        ARouter.getInstance().build("/common/WebActivity")
                .withString("title", getString(R.string.family_certificate))
                .withString("url", H5PageUrls.getProtocolUrl("PM_au_obtain"))
                .navigation();
    }

    private void showCardTypePicker() {
        if (cardTypePicker == null) {
            initCardTypePicker();
        }
        cardTypePicker.setPicker(cardTypeTitles);
        cardTypePicker.setCyclic(false);
        cardTypePicker.setSelectOptions(cardTypeIndex);
        cardTypePicker.show();
    }

    /**
     * Cannot be dismissed by tapping outside. The negative button only closes it; the positive one
     * closes it and requests the code.
     */
    private void showCancelDialog() {
        new DialogViews.AlertDialogBuilder(mContext)
                .setMessage(buildCancelTips())
                .setCancelable(false)
                .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                .setNegativeButton("取消", (dialog, which) -> onCancelDialog(dialog, which))
                .setPositiveButton("确定", (dialog, which) -> onConfirmCancel(dialog, which))
                .create().show();
    }

    private static void onCancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onConfirmCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
        requestVerifyCode();
    }

    /**
     * Left string, then the number as displayed in mobileEdit, then the right string.
     */
    private String buildCancelTips() {
        return getString(R.string.family_certificate_tips_left)
                + mobileEdit.getText().toString()
                + getString(R.string.family_certificate_tips_right);
    }

    private void initCertificateWayPicker() {
        certificateWayPicker = new OptionsPicker<>(mContext);
        certificateWayPicker.setThemeColor(ContextCompat.getColor(mContext, R.color.main));
        certificateWayPicker.setCancelable(true);
        certificateWayPicker.setTitle("请选择认证方式");
        certificateWayPicker.setOnOptionsSelectListener((options1, option2, options3) -> onCertificateWaySelected(options1, option2, options3));
    }

    private void onCertificateWaySelected(int options1, int option2, int options3) {
        certificateWayIndex = options1;
        // The picker's index is looked up in the same items list the titles came from, so the two
        // must keep the same order.
        selectedWay = (DictionaryVo) DictionaryUtils.getReservedPhoneItems().get(options1);
        certificateWayView.setText(selectedWay.title);
        handleWayChanged(selectedWay.iid);
    }

    private void handleWayChanged(String iid) {
        // Way "1" hides both rows until fillCertificate shows the phone row. Picking way "1" again
        // reruns handlePhones, which may reopen the phone list or the warning dialog. Other ways
        // show only the card row.
        if (TextUtils.equals("1", iid)) {
            cardLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.GONE);
            handlePhones(validCertificates);
        } else {
            cardLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.GONE);
        }
    }

    private void initCardTypePicker() {
        cardTypePicker = new OptionsPicker<>(mContext);
        cardTypePicker.setThemeColor(ContextCompat.getColor(mContext, R.color.main));
        cardTypePicker.setCancelable(true);
        cardTypePicker.setTitle("请选择卡类型");
        cardTypePicker.setOnOptionsSelectListener((options1, option2, options3) -> onCardTypeSelected(options1, option2, options3));
    }

    private void onCardTypeSelected(int options1, int option2, int options3) {
        cardTypeIndex = options1;
        selectedCardType = cardTypes.get(cardTypeIndex);
        cardTypeView.setText(selectedCardType.cardtypetitle);
        // Card types "7" and "10" take the member's ID number and lock the field. Any other type
        // clears the field and unlocks it.
        if (selectedCardType.cardype.equals("7") || selectedCardType.cardype.equals("10")) {
            cardNumEdit.setText(family.idcard);
            cardNumEdit.setFocusable(false);
            cardNumEdit.setLongClickable(false);
        } else {
            cardNumEdit.setText("");
            cardNumEdit.setFocusable(true);
            // Needed because setFocusable(false) also turned off focus in touch mode, and
            // setFocusable(true) alone does not turn it back on.
            cardNumEdit.setFocusableInTouchMode(true);
            cardNumEdit.setLongClickable(true);
        }
    }

    private ArrayList<String> toWayTitles(ArrayList<DictionaryVo> list) {
        ArrayList<String> titles = new ArrayList<String>();
        for (DictionaryVo vo : list) {
            titles.add(vo.title);
        }
        return titles;
    }

    private void chooseMedicalCard() {
        // Stops here when the chosen entry has no cards or no entry has been filled yet.
        if (medicalCards.size() == 0) {
            ToastUtil.show(getString(R.string.family_not_query_card_info));
            return;
        }
        // A single card is sent at once, with no dialog to close. More than one card opens
        // BindCardDialog, whose chosen list is sent and which is closed after the request.
        if (medicalCards.size() == 1) {
            submitNewCards(medicalCards, null);
        }
        if (medicalCards.size() > 1) {
            new BindCardDialog(mContext)
                    .setCards(medicalCards)
                    .setListener((cardVos, dialog) -> onCardChosen(cardVos, dialog))
                    .build()
                    .show();
        }
    }

    private void onCardChosen(List<CardVo> cardVos, Dialog dialog) {
        submitNewCards(cardVos, dialog);
    }

    private void handlePhones(List<CertificateVo> vos) {
        // With no valid reserved phone, a dialog shows the member's name and ID, and phone
        // verification cannot go on.
        if (vos.isEmpty()) {
            DialogUtils.showConfirmDialog(mContext, family.realname + "  " + family.idcard + "  您在本院建档时预留手机号有误，请到医院窗口修改信息" + getString(R.string.family_certificate_tips_card));
        } else if (vos.size() == 1) {
            fillCertificate(vos.get(0));
        } else {
            // vos is always validCertificates, whose entries all passed this same check. So
            // phoneList matches vos in size and order, and the picked index maps straight back
            // into vos.
            List<String> phoneList = new ArrayList<>();
            for (CertificateVo vo : vos) {
                if (!TextUtils.isEmpty(vo.phone) && ChineseCharUtils.isMobileNumber(vo.phone)) {
                    phoneList.add(vo.phone);
                }
            }
            ItemPickerDialog dialog = new ItemPickerDialog(this);
            dialog.setItems(phoneList).setTitle("请选择预留手机号").setTitleColor(R.color.main).setOnItemClickListener(index -> onPhoneSelected(vos, index)).build();
            dialog.show();
        }
    }

    private void onPhoneSelected(List<CertificateVo> vos, int index) {
        fillCertificate(vos.get(index));
    }

    /**
     * Shows the phone and code row. Cards and isSpecialCard are always replaced; an entry without
     * cards leaves them empty and false.
     */
    private void fillCertificate(CertificateVo vo) {
        phoneNo = vo.phone;
        // phoneNo keeps the raw number for requests; only the field shows the formatted form.
        mobileEdit.setText(ChineseCharUtils.formatMobile(phoneNo));
        //验证码显示
        mobileLayout.setVisibility(View.VISIBLE);
        isSpecialCard = false;
        medicalCards.clear();
        if (vo.listMedicalCard != null && vo.listMedicalCard.size() > 0) {
            // Only the first card decides the special flag, yet every card of the entry is kept
            // for binding.
            isSpecialCard = vo.listMedicalCard.get(0).patientMedicalCardType.equals("5");
            medicalCards.addAll(vo.listMedicalCard);
        }
    }

    private void requestVerifyCode() {
        // Sends to the raw phoneNo with user type "1" and module type "107", and hands getCodeView
        // to the helper as its code button.
        new VerifyCodeHelper(this)
                .setRequestUrl("util/phonecode")
                .setMobile(phoneNo)
                .setUserType("1")
                .setModuleType("107")
                .setCodeButton(getCodeView)
                .show();
    }

    private void queryCardList() {
        // The loading dialog receives a callback that cancels this request. The HttpRequest is
        // created once and reused on later queries.
        showLoadingDialog(() -> cancelCardList());
        if (cardListRequest == null) {
            cardListRequest = new HttpRequest();
        }
        cardListRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/hinfo/getCardList")
                .onSuccess((url, result, msg) -> onCardListLoaded(url, result, msg))
                .onFail((code, msg) -> onCardListError(code, msg))
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelCardList() {
        cardListRequest.cancel();
    }

    private void onCardListLoaded(String url, String result, String msg) {
        // A null or empty list adds nothing, so the next click queries again. Otherwise types and
        // titles are appended in step and the picker opens.
        List<CardTypeVo> vos = JSON.parseArray(result, CardTypeVo.class);
        if (vos != null && vos.size() > 0) {
            cardTypes.addAll(vos);
            for (CardTypeVo vo : cardTypes) {
                cardTypeTitles.add(vo.cardtypetitle);
            }
            showCardTypePicker();
        }
    }

    private static void onCardListError(int code, String msg) {
        ToastUtil.show(msg);
    }

    @SuppressLint("CheckResult")
    private void submitNewCards(List<CardVo> cards, Dialog dialog) {
        // fid stays empty for the logged-in user and is the member's id otherwise; addCard follows
        // the same rule.
        String fid = "";
        if (!family.isLoginUser()) {
            fid = family.id + "";
        }
        HttpClient.getInstance().
                url("auth/ainfo/card/adds")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("fid", fid)
                .addParam("listMedicalCard", toAddCardVos(cards))
                .addParam("phoneNo", phoneNo)
                .addParam("verificationCode", verifyCodeEdit.getText().toString())
                .request()
                .compose(ClickUtil.bindUntilEvent(this, ActivityEvent.DESTROY))
                .doFinally(() -> dismissAfterSubmit(dialog))
                .doOnSubscribe(disposable -> onSubmitStart(disposable))
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        handleResponse(result);
                    }

                    public void handleResponse(String result) throws Exception {
                        BaseHttpResultVo vo = JSON.parseObject(result, BaseHttpResultVo.class);
                        if (vo != null) {
                            // Only code 200 counts as success; any other code shows the server
                            // message, and a null parse result shows nothing.
                            if (vo.code == 200) {
                                showSuccess();
                            } else {
                                ToastUtil.show(vo.message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        ToastUtil.show(throwable.getMessage());
                    }
                });
    }

    private void dismissAfterSubmit(Dialog dialog) throws Exception {
        dismissLoadingDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onSubmitStart(Disposable disposable) throws Exception {
        showLoadingDialog();
    }

    private void addCard() {
        // Sent as JSON, unlike the FORM card-list query. It relies on selectedCardType, which is
        // set together with the type label checked in onSubmitClick.
        showLoadingDialog(() -> cancelAddCard());
        if (addCardRequest == null) {
            addCardRequest = new HttpRequest();
        }
        addCardRequest.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/ainfo/card/add")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("fid", family.isLoginUser() ? "" : family.id + "")
                .addParam("cardType", selectedCardType.cardype)
                .addParam("cardNum", cardNumEdit.getText().toString())
                .onSuccess((url, result, msg) -> onAddCardSuccess(url, result, msg))
                .onFail((code, msg) -> onAddCardError(code, msg))
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelAddCard() {
        addCardRequest.cancel();
    }

    private void onAddCardSuccess(String url, String result, String msg) {
        showSuccess();
    }

    private static void onAddCardError(int code, String msg) {
        ToastUtil.show(msg);
    }

    private void showSuccess() {
        // The confirmation dialog appears only for way "1" with isSpecialCard. Every other success
        // shows a toast and finishes at once.
        if (TextUtils.equals("1", selectedWay.iid) && isSpecialCard) {
            new DialogViews.AlertDialogBuilder(mContext)
                    .setMessage(getString(R.string.family_certificate_success))
                    .setCancelable(false)
                    .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                    .setPositiveButton("确定", (dialog, which) -> onSuccessConfirmed(dialog, which))
                    .create().show();
        } else {
            ToastUtil.show("认证成功");
            finishWithResult();
        }
    }

    private void onSuccessConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finishWithResult();
    }

    private void finishWithResult() {
        // Only the logged-in member's own session is changed: certificationValidityPeriod becomes
        // "1" and is saved before the event is posted.
        if (family.isLoginUser()) {
            LoginUserVo loginUserVo = UserSession.getLoginUser();
            loginUserVo.certificationValidityPeriod = "1";
            UserSession.saveLoginUser(loginUserVo);
        }
        EventBus.getDefault().post(new Event<>("CertificateSuccessEvent", family));
        if (targetPath != null) {
            Postcard nextRouter = ARouter.getInstance().build(targetPath);
            // Copies only String, Integer, Boolean, Double, Bundle and Parcelable values; any
            // other type is dropped. Bundle is tested before Parcelable because a Bundle is also
            // Parcelable. Example: {"id": 5, "show": true} becomes withInt("id", 5) and
            // withBoolean("show", true).
            if (targetBundle != null && targetBundle.size() > 0) {
                for (String key : targetBundle.keySet()) {
                    Object value = targetBundle.get(key);
                    if (value instanceof String) {
                        nextRouter.withString(key, (String) value);
                    } else if (value instanceof Integer) {
                        nextRouter.withInt(key, ((Integer) value).intValue());
                    } else if (value instanceof Boolean) {
                        nextRouter.withBoolean(key, ((Boolean) value).booleanValue());
                    } else if (value instanceof Double) {
                        nextRouter.withDouble(key, ((Double) value).doubleValue());
                    } else if (value instanceof Bundle) {
                        nextRouter.withBundle(key, (Bundle) value);
                    } else if (value instanceof Parcelable) {
                        nextRouter.withParcelable(key, (Parcelable) value);
                    }
                }
            }
            nextRouter.navigation();
        }
        // Finishes in every case, after any onward navigation has been started.
        finish();
    }

    /**
     * Copies just the patient code, card number and card type of each card, in the same order.
     */
    private List<AddCardVo> toAddCardVos(List<CardVo> cards) {
        List<AddCardVo> addCardVos = new ArrayList<>();
        for (CardVo vo : cards) {
            AddCardVo addCardVo = new AddCardVo();
            addCardVo.patientCode = vo.patientCode;
            addCardVo.patientMedicalCardNumber = vo.patientMedicalCardNumber;
            addCardVo.patientMedicalCardType = vo.patientMedicalCardType;
            addCardVos.add(addCardVo);
        }
        return addCardVos;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the tips WebView once the base class has run its own teardown.
        tipsWebView.destroy();
    }
}
