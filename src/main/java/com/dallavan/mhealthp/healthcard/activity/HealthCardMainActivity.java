/*
 * Shows the electronic health card of the current family member. On creation it takes that member
 * from HealthCardManager and, if one exists, requests the card through ApiRequest. The verify
 * state in the response picks which view is inflated into the container: a no-card view with an
 * apply flow, a check view, or a card view that starts a second request for the QR code image. The
 * member can be replaced through the FamilyLoader callback or an EventBus FamilyVo event, and each
 * of these can trigger a new card query; the card response itself can also rebuild it. The
 * activity registers on EventBus in onCreate and unregisters in onDestroy.
 */
package com.dallavan.mhealthp.healthcard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.mhealthp.healthcard.R;
import com.dallavan.mhealthp.healthcard.HealthCardManager;
import com.dallavan.mhealthp.healthcard.activity.base.HcardBaseActivity;
import com.dallavan.mhealthp.healthcard.b.CompleteListener;
import com.dallavan.mhealthp.healthcard.b.ConfirmListener;
import com.dallavan.mhealthp.healthcard.b.FamilyCallback;
import com.dallavan.mhealthp.healthcard.b.FamilyLoader;
import com.dallavan.mhealthp.healthcard.c.ClickUtils;
import com.dallavan.mhealthp.healthcard.c.StringUtils;
import com.dallavan.mhealthp.healthcard.model.CardQrcodeVo;
import com.dallavan.mhealthp.healthcard.model.FamilyVo;
import com.dallavan.mhealthp.healthcard.model.HealthCardInfoVo;
import com.dallavan.mhealthp.healthcard.network.ApiRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class HealthCardMainActivity extends HcardBaseActivity {
     private ImageView ivBack ;
     private TextView tvFamilyNumber;
     private LinearLayout container,emptyView;
     private TextView tvOrgan,tvCardManager,tvChangeInfo;
     /**
      * Created on first query and then reused for every later card query, each of which sets the
      * URL and adds headers and params again on the same instance.
      */
     private ApiRequest healthCardRequest;
     /**
      * Member whose card is shown; stays null until one is loaded. It is also written by the
      * loader callback, by the EventBus event, and by showHealthCard from the response. Both apply
      * intents send it as the "family" extra.
      */
     private FamilyVo family;
     private ApiRequest qrCodeRequest;
     /**
      * Set only when createHaveCardView runs; showQrCode draws the decoded image into it.
      */
     private ImageView codeImage;
     private LinearLayout bottom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hcard_activity_health_card);
        // bindViews must run first, because loadFamily writes to tvFamilyNumber and the null check
        // below uses emptyView.
        bindViews();
        loadFamily();
        bindListeners();
        if(family != null)
            queryHealthCard();
        else
            emptyView.setVisibility(View.VISIBLE);
        // The guard matters because EventBus throws if the same subscriber is registered twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }
    private void queryHealthCard(){
        // Each success and failure callback calls hideLoading, so the indicator is closed on
        // either outcome.
        showLoading();
        if(healthCardRequest == null)
            healthCardRequest = new ApiRequest();
        // With isJkcsCardType, a generic "*.jsonRequest" URL is used and the service headers below
        // choose the service and method; otherwise a dedicated path is used.
        String url = isJkcsCardType() ? "*.jsonRequest" : "api/auth/electronicHealthCard/getElectronicHealthCard";
        healthCardRequest.setUrl(url);
        if(isJkcsCardType()){
            healthCardRequest.addHeader("X-Service-Id", "hcn.ehcService")
                    .addHeader("X-Service-Method", "queryEhc");
        }
        // Reads family.certificate directly, so callers must have a non-null family: onCreate
        // checks it, and the other callers assign a FamilyVo first.
        healthCardRequest.addParam("idType",family.certificate.certificateType)
                .addParam("idNo",family.certificate.certificateNo)
                .addParam("patientId",family.mpiId)
                .onSuccess((code,body,message)->onHealthCardResult(code,body,message))
                .onFail((errCode,errMsg)->onHealthCardError(errCode,errMsg))
                .execute(this);
    }

    private void onHealthCardResult(String code,String body,String message){
        hideLoading();
        // When parsing gives null, no card view is built and the container keeps what it showed
        // before.
        HealthCardInfoVo healthCardInfoVo = JSON.parseObject(body,HealthCardInfoVo.class);
        if(healthCardInfoVo != null){
            showHealthCard(healthCardInfoVo);
        }else{
            hideLoading();
        }
    }
    /**
     * Failures only close the loading indicator; unlike QR failures, no message is shown.
     */
    private void onHealthCardError(int errCode,String errMsg){
        hideLoading();
    }
    private void loadFamily(){
        // Keeps any existing family if the manager has none. The label shows a placeholder prompt
        // when no member is known.
        if(HealthCardManager.getInstance().getFamily() != null)
            family = HealthCardManager.getInstance().getFamily();
        if(family != null){
            tvFamilyNumber.setText(StringUtils.truncate(family.personName,3));
        }else{
            tvFamilyNumber.setText(StringUtils.truncate("请选择",3));
        }
    }

    private void bindViews() {
        bottom = findViewById(R.id.bottom);
        // Sets the bottom bar's starting visibility; showHealthCard can later show it for state
        // "1" with a card id.
        bottom.setVisibility(isJkcsCardType() ? View.VISIBLE : View.GONE);
        emptyView = findViewById(R.id.empty_view);
        ivBack = findViewById(R.id.iv_back);
        tvFamilyNumber = findViewById(R.id.tv_family_number);
        container = findViewById(R.id.container);
        tvOrgan = findViewById(R.id.tv_organ);
        tvCardManager = findViewById(R.id.tv_card_manager);
        tvChangeInfo = findViewById(R.id.tv_changeinfo);
    }

    private void bindListeners(){
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The three text buttons and the family label go through ClickUtils.throttleClick, while
        // the back button uses a plain listener.
        ClickUtils.throttleClick(tvOrgan,v -> onOrganClick(v));
        ClickUtils.throttleClick(tvCardManager,v -> onCardManagerClick(v));
        ClickUtils.throttleClick(tvChangeInfo,v -> onChangeInfoClick(v));
        ClickUtils.throttleClick(tvFamilyNumber,v -> onFamilyNumberClick(v));
    }

    /**
     * Only forwards to a listener registered on HealthCardManager, and does nothing when none is
     * registered.
     */
    private static void onOrganClick(View v){
        ConfirmListener service = HealthCardManager.getInstance().getOrganClickListener();
        if(service != null)
            service.onConfirm();
    }

    /**
     * Like onOrganClick, but for the card manager listener, and it calls onComplete.
     */
    private static void onCardManagerClick(View v){
        CompleteListener service = HealthCardManager.getInstance().getCardManagerListener();
        if(service != null)
            service.onComplete();
    }

    /**
     * Opens ApplyCardInfoSecondActivity with the current family and "type" true; the apply button
     * in the no-card view sends false.
     */
    private void onChangeInfoClick(View v){
        Intent intent = new Intent(mContext,ApplyCardInfoSecondActivity.class);
        intent.putExtra("family",family);
        intent.putExtra("type",true);
        startActivity(intent);
    }
    private void onFamilyNumberClick(View v){
        FamilyLoader loader = HealthCardManager.getInstance().getFamilyLoader();
        // Without a registered loader the click does nothing. When isJkcsCardType is true, the
        // chosen member is stored but the label and the card are not refreshed.
        if(loader != null){
            loader.loadFamily(new FamilyCallback() {
                @Override
                public void onFamilyReady(@NonNull FamilyVo f) {
                    family = f;
                    if(!isJkcsCardType()) {
                        tvFamilyNumber.setText(StringUtils.truncate(family.personName, 3));
                        queryHealthCard();
                    }
                }
            });
        }
    }
    private  void showHealthCard(HealthCardInfoVo healthCardInfoVo){
        // Clearing first keeps exactly one state view in the container across repeated queries.
        container.removeAllViews();
        emptyView.setVisibility(View.GONE);
        if(!StringUtils.isEmpty(healthCardInfoVo.getVerifyState())){
           // "0" and "3" show the no-card view, "2" shows the check view, and "1" shows the card
           // view only when ehealthCardId is non-empty. "1", "3" and any other value also rebuild
           // family from the response when idNo is non-null, so later apply intents carry that
           // member. The change-info button is visible only in the card case.
           switch (healthCardInfoVo.getVerifyState()){
               case "0":
                    container.addView(createNoCardView());
                   tvChangeInfo.setVisibility(View.GONE);
                    break;
               case "2":
                   container.addView(createCheckView());
                   tvChangeInfo.setVisibility(View.GONE);
                   break;
               case "3":
                   if(healthCardInfoVo.getIdNo() != null){
                       family = healthCardInfoVo.buildFamilyVo();
                   }
                   container.addView(createNoCardView());
                   tvChangeInfo.setVisibility(View.GONE);
                   break;
               case "1":
                   if(healthCardInfoVo.getIdNo() != null){
                       family = healthCardInfoVo.buildFamilyVo();
                   }
                   if(!StringUtils.isEmpty(healthCardInfoVo.getEhealthCardId())){
                       container.addView(createHaveCardView(healthCardInfoVo));
                       bottom.setVisibility(View.VISIBLE);
                       // INVISIBLE hides these two buttons but keeps their layout space, unlike
                       // GONE.
                       if(!isJkcsCardType()) {
                           tvOrgan.setVisibility(View.INVISIBLE);
                           tvCardManager.setVisibility(View.INVISIBLE);
                       }
                       tvChangeInfo.setVisibility(View.VISIBLE);
                       // Must follow createHaveCardView, which sets the codeImage that the QR
                       // result is drawn into.
                       loadQrCode(healthCardInfoVo.getEhealthCardId());
                   }else{
                       container.addView(createNoCardView());
                       tvChangeInfo.setVisibility(View.GONE);
                   }
                   break;
               default:
                   if(healthCardInfoVo.getIdNo() != null){
                       family = healthCardInfoVo.buildFamilyVo();
                   }
                   container.addView(createNoCardView());
                   tvChangeInfo.setVisibility(View.GONE);
                   break;
           }
        }else {
            // A null or empty verify state is treated like no card.
            container.addView(createNoCardView());
            tvChangeInfo.setVisibility(View.GONE);
        }
    }
    private void loadQrCode(String healthCardId){
        showLoading();
        // generateTime is a 14-character local timestamp from year to second. It is computed on
        // every call but sent only in the isJkcsCardType branch.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate =   Calendar.getInstance().getTime();
        String generateTime = formatter.format(curDate);
        if(qrCodeRequest == null)
            qrCodeRequest = new ApiRequest();
        String url = isJkcsCardType() ? "*.jsonRequest" : "api/auth/electronicHealthCard/getElectronicHealthCode";
        qrCodeRequest.setUrl(url);
        // That branch adds the service headers plus generateNo (empty), generateTime and codeType
        // "0"; eHealthCardId is added in both branches.
        if(isJkcsCardType()){
            qrCodeRequest.addHeader("X-Service-Id", "hcn.ehcService")
                    .addHeader("X-Service-Method", "apply")
                    .addParam("generateNo","")
                    .addParam("generateTime",generateTime)
                    .addParam("codeType","0");
        }
        qrCodeRequest.addParam("eHealthCardId",healthCardId)
                    .onSuccess((code,body,message)->onQrCodeResult(code,body,message))
                    .onFail((errCode,errMsg)->onQrCodeError(errCode,errMsg))
                    .execute(this);
    }

    private void onQrCodeResult(String code,String body,String message){
        hideLoading();
        // A null parse result shows the QR error toast instead of drawing.
        CardQrcodeVo cardQrcodeVo = JSON.parseObject(body,CardQrcodeVo.class);
        if(cardQrcodeVo != null)
            showQrCode(cardQrcodeVo.getEhealthCode());
        else
            ToastUtil.show("获取健康卡二维码错误");
    }
    /**
     * Shows the failure message from the request callback as a toast.
     */
    private void onQrCodeError(int code,String errMsg){
        hideLoading();
        ToastUtil.show(errMsg);
    }
    private void showQrCode(String code){
        if(code == null){
            ToastUtil.show("获取健康卡二维码错误");
            return;
        }
        byte[] decode;
        try {
            // Android's Base64.decode throws IllegalArgumentException on malformed input, which is
            // caught so a bad payload only shows a toast.
            decode = Base64.decode(code, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            ToastUtil.show("获取健康卡二维码错误");
            return;
        }
        // decodeByteArray returns null for bytes that are not an image, and setImageBitmap(null)
        // then leaves the view without an image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        codeImage.setImageBitmap(bitmap);
    }
    private View createCheckView(){
        return View.inflate(mContext, R.layout.layout_health_card_check, null);
    }
    /**
     * Fills in name, sex and id number. Clicking tv_algin requests the QR code again for the same
     * card id.
     */
    private View createHaveCardView(HealthCardInfoVo healthCardInfoVo){
        View view = View.inflate(mContext, R.layout.layout_haved_health_card, null);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvSex = (TextView) view.findViewById(R.id.tv_sex);
        TextView tvCardnumber = (TextView) view.findViewById(R.id.tv_cardnumber);
        // Stored in a field so the asynchronous QR result can reach the view.
        codeImage = (ImageView) view.findViewById(R.id.iv_code);
        TextView tvAlign = (TextView) view.findViewById(R.id.tv_algin);
        tvName.setText("姓  名： " + healthCardInfoVo.getName());
        tvSex.setText("性  别： " + healthCardInfoVo.getSexValue());
        tvCardnumber.setText(healthCardInfoVo.getIdNo());
        tvAlign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQrCode(healthCardInfoVo.getEhealthCardId());
            }
        });

        return  view;
    }
    private View createNoCardView(){
        View view = View.inflate(mContext, R.layout.layout_no_health_card, null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        final TextView tvApply = (TextView) view.findViewById(R.id.tv_apply);
        TextView agreementTv = (TextView) view.findViewById(R.id.health_card_agreenment_tv);
        agreementTv.setOnClickListener(v -> onAgreementClick(v));
        // The checkbox only recolours the apply button; the apply click checks the box's state
        // again itself.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvApply.setBackgroundResource(R.drawable.btn_green);
                } else {
                    tvApply.setBackgroundResource(R.drawable.gray_corners_n);
                }
            }
        });
        tvApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // family is read at click time, so the intent carries whatever member the
                    // field holds then, including one rebuilt from the card response.
                    if(checkBox.isChecked()){
                        Intent intent = new Intent(mContext,ApplyCardInfoSecondActivity.class);
                        intent.putExtra("family",family);
                        intent.putExtra("type",false);
                        startActivity(intent);
                    }else{
                        ToastUtil.show("请先先勾选同意");
                    }

                }
            });

        return  view;
    }
    private static void onAgreementClick(View v){
        if(HealthCardManager.getInstance().getAgreementListener() != null)
           HealthCardManager.getInstance().getAgreementListener().onRefresh();
    }
    /**
     * Receives every FamilyVo posted on EventBus, on the main thread. Unlike the loader path, it
     * refreshes the label and re-queries regardless of isJkcsCardType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeFamily(FamilyVo familyVo) {
       family = familyVo;
       tvFamilyNumber.setText(StringUtils.truncate(family.personName,3));
       queryHealthCard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the exit listener only if one is registered.
        if(HealthCardManager.getInstance().getExitListener() != null){
            HealthCardManager.getInstance().getExitListener().onExit();
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
