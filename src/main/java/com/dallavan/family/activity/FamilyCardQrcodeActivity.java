/*
 * Displays a family member's medical cards as a horizontal tab row with a QR code for the selected
 * card. selectedIndex is shared between the adapter and the click handler. Binding the selected
 * row writes the card number into the activity layout and queues QR rendering on the main handler.
 * A tap stores the new index and rebinds every row, which moves the highlight and redraws the QR
 * code.
 */
package com.dallavan.family.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.QrCodeUtil;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HisCardVo;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.family.R;
import com.dallavan.zxinglib.encode.QrEncoder;

import java.util.List;

/**
 * <p> 显示就诊卡二维码 </p>
 *
 */
@Route(path = "/family/QrcodeActivity")
public class FamilyCardQrcodeActivity extends BaseActivity {

    /**
     * Filled from the "familyVo" extra by FamilyCardQrcodeActivity$$ARouter$$Autowired.inject.
     * initViews dereferences it directly, so it must be non-null.
     */
    @Autowired(name = "familyVo")
    FamilyVo familyVo;
    /**
     * Bound to the main looper. QR rendering is posted here instead of running inside row binding,
     * and it reads qrcodeIv's measured size when it runs.
     */
    private Handler handler;
    private RecyclerView cardTypeRv;
    private ImageView qrcodeIv;
    private CommonAdapter<HisCardVo> cardTypeAdapter;
    /*-----------------------------------  临时变量--------------------------------------*/
    private List<HisCardVo> hisCardList;
    /**
     * Starts at 0, so the first card is selected when the list first binds.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_dialog_show_qrcode);
        initViews();
    }

    @Override
    protected void setScreenOrientation() {
        // On API level 26 exactly, the base class's orientation setup is skipped; every other
        // level calls through to it.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
            // Android 8.0 上不设置屏幕方向
        } else {
            super.setScreenOrientation();
        }
    }

    private void initViews() {
        handler = new Handler(getMainLooper());
        // The adapter renders from this list, so its order decides which card index 0 selects.
        hisCardList = familyVo.hisBusCardList;
        cardTypeRv = this.<RecyclerView>findViewById(R.id.card_type_rv);
        qrcodeIv = this.<ImageView>findViewById(R.id.qrcode_iv);

        cardTypeRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        cardTypeAdapter = createCardTypeAdapter(hisCardList);
        cardTypeRv.setAdapter(cardTypeAdapter);

        ClickUtil.setOnClickListener(findViewById(R.id.close_iv), this::onCloseClick);
    }

    private void onCloseClick(View view) {
        finish();
    }

    private CommonAdapter<HisCardVo> createCardTypeAdapter(List<HisCardVo> hisBusCardList) {
        return new CommonAdapter<HisCardVo>(this, R.layout.family_item_dialog_card_type, hisBusCardList) {
            @Override
            protected void convert(ViewHolder holder, HisCardVo hisCardVo, int position) {
                bindCardType(holder, hisCardVo, position);
            }

            // The selected row gets the indicator and the main colour, and other rows use the
            // primary text colour. For example, with selectedIndex 1 only the second tab is
            // highlighted. Each row's click stores its adapter position in selectedIndex and calls
            // notifyDataSetChanged, so all rows rebind against the new index.
            protected void bindCardType(ViewHolder holder, final HisCardVo hisCardVo, final int position) {
                // 绑定就诊卡类型
                holder.setVisible(R.id.indicator_view, selectedIndex == position)
                        .setText(R.id.card_type_tv, hisCardVo.patientMedicalCardName)
                        .setTextColorRes(R.id.card_type_tv, selectedIndex == position ? R.color.main : R.color.text_primary);

                // 绑定就诊卡号码
                if (selectedIndex == position) {
                    // When the selected card has an empty number, the method returns before
                    // touching the card number text or the QR image, so both keep their earlier
                    // content.
                    if (TextUtils.isEmpty(hisCardVo.patientMedicalCardNumber)) {
                        return;
                    }
                    // Writes to card_num_tv in the activity layout, not inside the row.
                    FamilyCardQrcodeActivity.this.setText(R.id.card_num_tv, hisCardVo.getCardInfo());
                    handler.post(() -> showQrcode(hisCardVo));
                }

                // 就诊码选择点击事件
                holder.getItemView().setOnClickListener(v -> onCardTypeClick(holder, v));
            }

            /**
             * <p> 显示二维码图片 </p>
             *
             * @param hisCardVo {@link HisCardVo}
             */
            private void showQrcode(HisCardVo hisCardVo) {
                // Type 7 cards with a 64-character number are encoded by QrEncoder at the view's
                // measured width and height with a logo bitmap. Every other card goes through
                // QrCodeUtil, which takes only the measured width.
                Bitmap bitmap = hisCardVo.patientMedicalCardType == 7 && hisCardVo.patientMedicalCardNumber.length() == 64 ?
                        QrEncoder.encode(hisCardVo.patientMedicalCardNumber,
                                qrcodeIv.getMeasuredWidth(),
                                qrcodeIv.getMeasuredHeight(),
                                BitmapFactory.decodeResource(FamilyCardQrcodeActivity.this.getResources(), R.drawable.family_qr_logo)) :
                        QrCodeUtil.createQrCode(hisCardVo.patientMedicalCardNumber, qrcodeIv.getMeasuredWidth());

                qrcodeIv.setImageBitmap(bitmap);
            }

            /**
             * <p> 就诊卡选择事件 </p>
             */
            private void onCardTypeClick(ViewHolder holder, View view) {
                // 切换选中的就诊卡
                selectedIndex = holder.getAdapterPosition();
                // 刷新列表
                notifyDataSetChanged();
            }
        };
    }
}
