/*
 * Lets the user pick a family member, shown as expandable groups of each member's bound cards,
 * taken from the contact list endpoint. The refreshListener does all fetching, both for
 * swipe-to-refresh and for reload, which first shows the loading view. The isAppoint and
 * isNeedToSelectCard extras configure the adapter, and a non-empty interceptorTag picks a
 * FamilyAction from the factory. A ChangeFamilyEvent carries the chosen member to that action, or
 * else caches it and closes the screen. Several other events trigger a refetch.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.expandable_adapter.ExpandableGroupWrapper;
import com.dallavan.common.family.action.FamilyAction;
import com.dallavan.common.family.action.FamilyActionFactory;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HisCardVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.SwipeRefreshUtils;
import com.dallavan.family.R;
import com.dallavan.family.adapter.FamilyAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/family/ChangeFamilyActivity")
public class ChangeFamilyActivity extends BaseActivity {
    @Autowired(name = "interceptorTag")
    String interceptorTag;
    @Autowired(name = "title")
    String title;
    private LinearLayout manageLayout;
    /**
     * Stays null when no interceptorTag was passed; onEventBus then takes the cache-and-finish
     * path.
     */
    private FamilyAction selectionHandler;
    private boolean appointMode;
    private boolean needSelectCard;
    private FamilyAdapter familyAdapter;
    private HttpRequest requestClient;
    /**
     * Shared with familyAdapter; it is cleared and refilled in place on each successful load.
     */
    private List<ExpandableGroupWrapper<FamilyVo, HisCardVo>> families = new ArrayList<>();
    /**
     * Used by the swipe gesture, by reload, and by every refresh event, so all of them go through
     * the same request and callbacks.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onRefresh() {
            // One request object is created lazily and reused for every refresh.
            if (requestClient == null) {
                requestClient = new HttpRequest();
            }
            requestClient.setType(HttpRequest.RequestType.FORM)
                    .setUrl("auth/ainfo/contact/list")
                    .onSuccess((seq, data, com) -> onFamiliesLoaded(seq, com, data))
                    .onFail((code, message) -> onFamiliesError(code, message))
                    .onFinish(() -> hideLoading())
                    .execute(ChangeFamilyActivity.this);
        }

        private void onFamiliesLoaded(String seq, String com, String data) {
            List<FamilyVo> vos = JSON.parseArray(data, FamilyVo.class);
            if (vos != null && vos.size() > 0) {
                // The groups are cleared only when the response has members; an empty response
                // keeps the old groups and shows the empty view, which can retry through this
                // listener.
                families.clear();
                for (FamilyVo vo : vos) {
                    // needSelectCard is passed to every group, so all groups share the same
                    // card-selection setting.
                    families.add(new ExpandableGroupWrapper<FamilyVo, HisCardVo>(vo, vo.getHisBusCardList(), needSelectCard));
                }
                familyAdapter.refresh();
                mLoadViewHelper.showContent();
            } else {
                mLoadViewHelper.showEmpty(refreshListener);
            }
        }

        private void onFamiliesError(int code, String message) {
            ToastUtil.show(message);
            mLoadViewHelper.showError(view -> onRetryClick(view));
        }

        /**
         * 重试点击
         */
        private void onRetryClick(View view) {
            reload();
        }

        /**
         * 隐藏加载提示
         */
        private void hideLoading() {
            mLoadViewHelper.finishRefresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_change_family);
        // Both extras are optional: appointMode defaults to false and needSelectCard to true.
        appointMode = getIntent().getBooleanExtra("isAppoint", false);
        needSelectCard = getIntent().getBooleanExtra("isNeedToSelectCard", true);
        if (!TextUtils.isEmpty(interceptorTag)) {
            selectionHandler = FamilyActionFactory.create().get(interceptorTag);
        }
        initViews();
        setupManageClick();
        // reload comes after initViews because it needs mLoadViewHelper and familyAdapter.
        reload();
    }

    /**
     * 设置管理家庭点击事件
     */
    private void setupManageClick() {
        // openMyFamilyList is static, so no reference to this activity is kept by the listener.
        ClickUtil.setOnClickListener(manageLayout,ChangeFamilyActivity::openMyFamilyList);
    }

    /**
     * 打开我的家庭
     */
    private static void openMyFamilyList(View view) {
        ARouter.getInstance().build("/family/MyFamilyListActivity")
                .withBoolean("isFromChangeFamily", true)
                .navigation();
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        // An empty or missing title extra falls back to the default select-family string.
        initToolbar(TextUtils.isEmpty(title) ? getString(R.string.family_select_family) : title);
        manageLayout = findViewById(R.id.manage_family_layout);
        familyAdapter = new FamilyAdapter(mContext, families);
        familyAdapter.setCertificationEnabled(appointMode);
        familyAdapter.setHisCardMode(needSelectCard);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(familyAdapter);
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout),R.color.main);
        mLoadViewHelper.setSwipeRefreshLayout(swipeRefreshLayout);
    }

    private void reload() {
        mLoadViewHelper.showLoading();
        refreshListener.onRefresh();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        switch (event.tag) {
            case "DeleteFamilySuccessEvent":
            case "RemoveBindSuccessEvent":
            case "CreateProfileSucceedEvent":
            case "AddFamilySuccessEvent":
            case "CertificateSuccessEvent":
                refreshListener.onRefresh();
                break;
            case "ChangeFamilyEvent":
                // The event data is cast directly, so a ChangeFamilyEvent must carry a FamilyVo.
                FamilyVo familyVo = (FamilyVo) event.data;
                if (selectionHandler != null) {
                    selectionHandler.execute(familyVo);
                } else {
                    // Without an action the screen closes even when nothing was cached, which
                    // happens when the member has no bound card.
                    saveSelectedFamily(familyVo);
                    finish();
                }
                break;
        }
    }

    private void saveSelectedFamily(FamilyVo familyVo) {
        // Only a member with a bound card is stored under SelectedFamilyVo; any earlier cached
        // value is left in place otherwise.
        if (familyVo.hasBindCard()) {
            CacheManager.getInstance().put("SelectedFamilyVo", familyVo);
        }
    }
}
