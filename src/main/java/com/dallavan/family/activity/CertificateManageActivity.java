/*
 * Lists the health cards bound to one family member, which arrives as the familyVo route extra,
 * under that member's name and masked ID number. Each row's unbind link asks for confirmation,
 * then sends a JSON delete request. On success it broadcasts RemoveBindSuccessEvent and either
 * drops the row or closes the screen. A CertificateSuccessEvent reloads the whole contact list and
 * takes this member's cards from it by id. The cards list is shared by the adapter and both
 * network paths, and it is only changed in place.
 */
package com.dallavan.family.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HisCardVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.StringUtils;
import com.dallavan.family.R;
import com.dallavan.family.archive.ArchiveChecker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/family/CertificateManageActivity")
public class CertificateManageActivity extends BaseActivity {
    /**
     * Filled from the familyVo extra; initViews reads its fields directly, so it must be set
     * before onCreate builds the views.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;
    private HttpRequest unbindRequest;
    private CommonAdapter<HisCardVo> cardAdapter;
    /**
     * The same instance is handed to the adapter, which is why setCards and the unbind path change
     * its contents instead of reassigning it.
     */
    private List<HisCardVo> cards = new ArrayList<>();
    private HttpRequest contactRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_certificate_manage);
        initViews();
        setupListeners();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        initToolbar(getString(R.string.family_certificate_manage));
        TextView nameTv = findViewById(R.id.name_tv);
        TextView certificateTv = findViewById(R.id.idcard_tv);
        nameTv.setText(family.realname);
        certificateTv.setText(StringUtils.maskMiddle(family.idcard));
        // The list is filled before the adapter is built so the first layout already shows the
        // member's cards.
        setCards(family.getHisBusCardList());
        cardAdapter = new CommonAdapter<HisCardVo>(mContext, R.layout.family_item_certificate_manage, cards) {
            @Override
            protected void convert(ViewHolder holder, HisCardVo item, int position) {
                bindCard(holder, item, position);
            }

            /**
             * 绑定证件卡
             */
            protected void bindCard(ViewHolder holder, HisCardVo vo, int position) {
                // The divider is hidden only on the last row: with 3 cards, positions 0 and 1 show
                // it and position 2 does not.
                holder.setText(R.id.common_tv, vo.getCardInfo())
                        .setVisible(R.id.divider_view, position != cards.size() - 1)
                        .setOnClickListener(R.id.remove_bind_tv, view -> onRemoveClick(vo, view));
            }

            private void onRemoveClick(HisCardVo vo, View view) {
                //弹出对话框
                new DialogViews.AlertDialogBuilder(mContext)
                        .setMessage(getString(R.string.family_certificate_manage_dialog_tips))
                        .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                        .setNegativeButton(getString(R.string.common_cancel), (dialog, which) -> onCancelClick(dialog, which))
                        .setPositiveButton(getString(R.string.common_confirm),(dialog,which) -> onConfirmClick(vo, dialog, which))
                        .create().show();
            }

            private void onConfirmClick(HisCardVo vo, DialogInterface dialog, int which) {
                dialog.dismiss();
                unbindCard(vo);
            }

            private void onCancelClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(cardAdapter);
        // Assigned here because loadContacts and its callbacks use this helper for the loading,
        // empty and error views.
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout),R.color.main);
    }

    /**
     * 添加监听器
     */
    private void setupListeners() {
        ClickUtil.setOnClickListener(findViewById(R.id.add_other_account_tv), this::onAddAccountClick);
    }

    /**
     * 添加其它账户
     */
    private void onAddAccountClick(View view) {
        new ArchiveChecker(this).onFamilyAdded(family);
    }

    /**
     * A null list leaves the current cards untouched; a non-null one replaces them all.
     */
    private void setCards(List<HisCardVo> cards) {
        if (cards != null) {
            this.cards.clear();
            this.cards.addAll(cards);
        }
    }

    /**
     * 解除绑定
     */
    private void unbindCard(HisCardVo hisCardVo) {
        // Cancelling the loading dialog calls cancelUnbind, which cancels this same request
        // object.
        showLoadingDialog("解绑中...", this::cancelUnbind);
        // One request object is created lazily and reused for every later unbind.
        if (unbindRequest == null) {
            unbindRequest = new HttpRequest();
        }
        unbindRequest.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/ainfo/card/del")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("fid", family.isLoginUser() ? "" : family.id + "")
                .addParam("patientCode", hisCardVo.patientCode)
                .addParam("patientMedicalCardType", hisCardVo.patientMedicalCardType)
                .addParam("patientMedicalCardNumber", hisCardVo.patientMedicalCardNumber)
                .onSuccess((seq, com, data) -> onUnbindSuccess(hisCardVo, seq, com, data))
                .onFail((code, message) -> onUnbindError(code, message))
                .execute(this);
    }

    private void cancelUnbind() {
        unbindRequest.cancel();
    }

    private void onUnbindSuccess(HisCardVo hisCardVo, String seq, String com, String data) {
        dismissLoadingDialog();
        ToastUtil.show(getString(R.string.family_remove_bind_success));
        EventBus.getDefault().post(new Event<>("RemoveBindSuccessEvent"));
        // A size of 1 means the card just unbound was the only one, so the screen closes instead
        // of showing an empty list. With 3 cards, the confirmed card is removed and 2 rows are
        // redrawn.
        if (cards.size() == 1) {
            finish();
        } else {
            cards.remove(hisCardVo);
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On failure the list is left as it was; only the server message is shown and the dialog is
     * closed.
     */
    private void onUnbindError(int code, String message) {
        ToastUtil.show(message);
        dismissLoadingDialog();
    }

    /**
     * 加载联系人
     */
    private void loadContacts() {
        mLoadViewHelper.showLoading();
        if (contactRequest == null) {
            contactRequest = new HttpRequest();
        }
        contactRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/ainfo/contact/list")
                .onSuccess((seq, data, com) -> onContactsLoaded(seq, com, data))
                .onFail((code, message) -> onContactsError(code, message))
                .execute(this);
    }

    /**
     * The response is parsed as a list of members, and the one whose id equals this screen's
     * member supplies the new cards. If no member matches, the old cards stay but the content view
     * is still shown. A null or empty list shows the empty view instead.
     */
    private void onContactsLoaded(String seq, String com, String data) {
        List<FamilyVo> families;
        families = JSON.parseArray(data, FamilyVo.class);
        if (families != null && families.size() > 0) {
            for (FamilyVo vo : families) {
                if (vo.id == family.id) {
                    setCards(vo.getHisBusCardList());
                    break;
                }
            }
            cardAdapter.notifyDataSetChanged();
            mLoadViewHelper.showContent();
        } else {
            mLoadViewHelper.showEmpty();
        }
    }

    private void onContactsError(int code, String message) {
        ToastUtil.show(message);
        // The retry button runs loadContacts again, which first switches back to the loading view.
        mLoadViewHelper.showError(view -> onRetryClick(view));
    }

    private void onRetryClick(View view) {
        loadContacts();
    }

    /**
     * Only CertificateSuccessEvent is acted on; it refetches the member list so newly certified
     * cards appear.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        if ("CertificateSuccessEvent".equals(event.tag)) {
            loadContacts();
        }
    }
}
