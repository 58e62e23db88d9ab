/*
 * Lists family members in a pull-to-refresh list capped at six, and each row offers QR code, info
 * editing, card binding and certificate actions that open other screens through ARouter. The data
 * comes from the "auth/ainfo/contact/list" request in refreshListener. That request replaces the
 * families list shared with the adapter, updates the count text and copies the login user's own
 * certification state into the session. onCreate must run initViews before loadFamilies, because
 * the load helper and adapter are created there. EventBus events from the screens this one opens
 * trigger a reload, or close the screen when it was opened to change family.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundDelegate;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HisCardVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.util.SwipeRefreshUtils;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.family.R;
import com.dallavan.family.archive.ArchiveChecker;
import com.dallavan.family.archive.FamilyCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/family/MyFamilyListActivity")
public class MyFamilyListActivity extends BaseActivity {

    /**
     * Read from the "isFromChangeFamily" intent extra; it decides whether
     * CreateProfileSucceedEvent closes this screen or reloads the list.
     */
    @Autowired(name = "isFromChangeFamily")
    boolean fromChangeFamily;

    /**
     * Created lazily on the first refresh and reused for every later one.
     */
    private HttpRequest request;
    /**
     * The same list object is handed to the adapter, so refreshes change it in place with clear
     * and addAll; assigning a new list would leave the adapter showing the old one.
     */
    private List<FamilyVo> families = new ArrayList<>();

    private CommonAdapter<FamilyVo> adapter;
    /**
     * Handles the bind-card tap for members that have no bound card yet.
     */
    private FamilyCallback cardBinder;
    TextView tipsTv;
    LinearLayout addFamilyLayout, bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_my_family_list);
        initViews();
        // The listener can only be attached after initViews has found addFamilyLayout.
        ClickUtil.setOnClickListener(addFamilyLayout, v -> {
            // Six is the same cap used by updateTips; with six entries loaded, a tap only shows a
            // toast saying at most six people can be added.
            if (families.size() >= 6) {
                ToastUtil.show("最多只能添加6人");
                return;
            }
            ARouter.getInstance()
                    .build("/family/AddFamilyActivity")
                    .withBoolean("isAddFamily", true)
                    .navigation();
        });
        // Needs mLoadViewHelper, which initRecyclerView creates.
        loadFamilies();
    }

    private void initViews() {
        StatusBarUtil.setTranslucent(this);
        initToolbar(getString(R.string.family_my_family));
        StatusBarUtil.setNavigationIcon(mToolbar, R.drawable.base_back_white);
        StatusBarUtil.setToolbarPadding(this, mToolbar);
        tipsTv = findViewById(R.id.tips_tv);
        addFamilyLayout = findViewById(R.id.add_family_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        cardBinder = new ArchiveChecker(this);
        initRecyclerView();
    }

    private void initRecyclerView() {
        // Binds one FamilyVo per row; rows are recycled, so each bind sets every view it touches,
        // including visibility in both card branches.
        adapter = new CommonAdapter<FamilyVo>(mContext, R.layout.family_item_family, families) {
            @Override
            protected void convert(ViewHolder holder, FamilyVo vo, int pos) {
                holder.setText(R.id.name_tv, vo.getName());
                holder.setText(R.id.relation_tv, vo.getRelation());
                // The login user's own entry gets the deep orange relation color; every other
                // member gets the main color.
                holder.setTextColor(R.id.relation_tv,
                        ContextCompat.getColor(mContext, vo.isLoginUser() ? R.color.deep_orange : R.color.main));

                holder.setVisible(R.id.tag_iv, false);

                // Certificate status badge
                RoundTextView certificateTv = (RoundTextView) holder.getView(R.id.certificate_tv);
                RoundDelegate delegate = certificateTv.getDelegate();
                certificateTv.setText(vo.getCertificateStr());
                // Text and outline share the status color resource from the FamilyVo, drawn with a
                // stroke width of 1.
                certificateTv.setTextColor(getResources().getColor(vo.getCertificateTextColorRes()));
                delegate.setStrokeWidth(1);
                delegate.setStrokeColor(getResources().getColor(vo.getCertificateTextColorRes()));

                List<HisCardVo> cardList = vo.getHisBusCardList();
                // With more than one card, each card's info becomes its own single-line,
                // end-ellipsized row in the flow layout; with one card or none, the single
                // common_tv is used instead.
                if (cardList != null && cardList.size() > 1) {
                    holder.setVisible(R.id.flow_layout, true);
                    holder.setVisible(R.id.common_tv, false);
                    FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.flow_layout);
                    // A recycled holder may still hold the previous member's card rows, so they
                    // are removed before this member's are added.
                    flowLayout.removeAllViews();
                    for (HisCardVo cardVo : cardList) {
                        TextView tv = new TextView(mContext);
                        tv.setTextSize(14);
                        tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));
                        tv.setText(cardVo.getCardInfo());
                        tv.setSingleLine(true);
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        ViewGroup.MarginLayoutParams ml = new ViewGroup.MarginLayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ml.setMargins(0, DimenUtil.getDimen(R.dimen.dp_1), 0, DimenUtil.getDimen(R.dimen.dp_1));
                        tv.setLayoutParams(ml);
                        flowLayout.addView(tv);
                    }
                } else {
                    holder.setVisible(R.id.flow_layout, false);
                    holder.setVisible(R.id.common_tv, true);
                    // Exactly one card shows its info in the secondary color; a null or empty list
                    // shows the no-certificate text in the tips color.
                    if (cardList != null && cardList.size() == 1) {
                        holder.setText(R.id.common_tv, vo.getCardInfo(cardList.get(0)));
                        holder.setTextColor(R.id.common_tv,
                                ContextCompat.getColor(mContext, R.color.text_secondary));
                    } else {
                        holder.setText(R.id.common_tv, getString(R.string.family_no_certificate_info));
                        holder.setTextColor(R.id.common_tv,
                                ContextCompat.getColor(mContext, R.color.text_tips));
                    }
                }

                ClickUtil.setOnClickListener(holder.getView(R.id.show_qrcode_tv), v -> {
                    // The QR code screen opens only when the member has a bound card and at least
                    // one card in the list; otherwise a toast asks the user to bind a card first.
                    if (vo.hasBindCard() && vo.hisBusCardList.size() > 0) {
                        ARouter.getInstance().build("/family/QrcodeActivity")
                                .withParcelable("familyVo", vo).navigation();
                    } else {
                        ToastUtil.show("请先绑卡");
                    }
                });
                ClickUtil.setOnClickListener(holder.getView(R.id.modify_info_tv), v -> {
                    // isCanModify is true only while no card is bound; the login user's entry goes
                    // to CompleteInfoActivity, and other members go to FamilyInfoActivity with
                    // isModifyFamily set.
                    if (vo.isLoginUser()) {
                        // Self: complete info path
                        ARouter.getInstance().build("/family/CompleteInfoActivity")
                                .withParcelable("familyVo", vo).withBoolean("isCanModify", !vo.hasBindCard()).navigation();
                    } else {
                        ARouter.getInstance().build("/family/FamilyInfoActivity")
                                .withParcelable("familyVo", vo).withBoolean("isModifyFamily", true)
                                .withBoolean("isCanModify", !vo.hasBindCard()).navigation();
                    }
                });
                ClickUtil.setOnClickListener(holder.getView(R.id.bind_card_tv), v -> {
                    // Without a bound card, start binding; otherwise manage certificates
                    if (!vo.hasBindCard()) {
                        cardBinder.onFamilyAdded(vo);
                    } else {
                        ARouter.getInstance().build("/family/CertificateManageActivity")
                                .withParcelable("familyVo", vo).navigation();
                    }
                });
                // Certificate badge: a label that still needs action opens real-name authentication
                ClickUtil.setOnClickListener(holder.getView(R.id.certificate_tv), v -> {
                    if (vo.getCertificateStr().endsWith(">")) {
                        ARouter.getInstance().build("/family/RealNameAuthActivity")
                                .withParcelable("familyVo", vo).navigation();
                    }
                });
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(refreshLayout, refreshListener);
        // mLoadViewHelper gets the swipe layout here; refreshListener's onFinish calls its
        // finishRefresh after each request, whether it succeeded or failed.
        mLoadViewHelper = new LoadViewHelper(
                findViewById(R.id.load_layout), R.color.main);
        mLoadViewHelper.setSwipeRefreshLayout(refreshLayout);
    }

    private void loadFamilies() {
        // Shows the loading view, then runs the same request a swipe would, without needing a
        // swipe gesture.
        mLoadViewHelper.showLoading();
        refreshListener.onRefresh();
    }

    /**
     * Initialized as a field, so it exists before onCreate and can be passed to the swipe layout
     * and to the empty view as their retry action.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (request == null) request = new HttpRequest();
            request.setType(HttpRequest.RequestType.FORM)
                    .setUrl("auth/ainfo/contact/list")
                    .onSuccess((url, resp, code) -> {
                        List<FamilyVo> list = JSON.parseArray(resp, FamilyVo.class);
                        // Only a non-empty result replaces the list; on a null or empty result the
                        // previous entries stay in families and the empty view is shown, with this
                        // listener as its retry.
                        if (list != null && list.size() > 0) {
                            families.clear();
                            families.addAll(list);
                            adapter.notifyDataSetChanged();
                            updateTips();
                            // Runs after families is replaced, because it searches the new list
                            // for the login user's entry.
                            syncLoginUserCertification();
                            mLoadViewHelper.showContent();
                        } else {
                            mLoadViewHelper.showEmpty(refreshListener);
                        }
                    })
                    .onFail((statusCode, error) -> {
                        ToastUtil.show(error);
                        // The error view's retry goes through loadFamilies, so the loading view
                        // shows again before the request.
                        mLoadViewHelper.showError(v -> loadFamilies());
                    })
                    .onFinish(() -> mLoadViewHelper.finishRefresh())
                    .execute(MyFamilyListActivity.this);
        }
    };

    @SuppressLint("SetTextI18n")
    private void updateTips() {
        // Example: with 4 members the text says 4 have been added and 2 more can be added, and the
        // bottom layout stays visible; with 6 members the layout is hidden.
        tipsTv.setText("已经添加" + families.size() + "人，还能添加" + (6 - families.size()) + "人");
        bottomLayout.setVisibility(families.size() < 6 ? View.VISIBLE : View.GONE);
    }

    /**
     * When the login user's own family entry has no certification period or
     * period "2", marks the login user the same way and posts
     * UpdateToUnCertificateEvent.
     */
    private void syncLoginUserCertification() {
        LoginUserVo loginUser = UserSession.getLoginUser();
        for (FamilyVo familyVo : families) {
            // Only the first entry whose uid equals the login user's id is checked; the break ends
            // the loop whether or not anything changed.
            if (familyVo.uid == loginUser.id) {
                // Example: a period of "1" leaves the session untouched, while null or "2" stores
                // "2" on the login user and posts the event to other screens.
                if (familyVo.certificationValidityPeriod == null
                        || "2".equals(familyVo.certificationValidityPeriod)) {
                    loginUser.certificationValidityPeriod = "2";
                    UserSession.saveLoginUser(loginUser);
                    EventBus.getDefault().post(new Event<>("UpdateToUnCertificateEvent"));
                }
                break;
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        // These seven tags reload the list without showing the loading view; tags not listed here
        // are ignored.
        switch (event.tag) {
            case "AddFamilySuccessEvent":
            case "DeleteFamilySuccessEvent":
            case "ModifyFamilySuccessEvent":
            case "RemoveBindSuccessEvent":
            case "CertificateSuccessEvent":
            case "AuthCertificateEvent":
            case "CompleteInfoSuccessEvent":
                refreshListener.onRefresh();
                break;
            case "CreateProfileSucceedEvent":
                // Opened for changing family: close; otherwise refresh the list
                if (fromChangeFamily) {
                    this.finish();
                } else {
                    refreshListener.onRefresh();
                }
                break;
        }
    }
}
