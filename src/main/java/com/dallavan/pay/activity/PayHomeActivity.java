/*
 * Shows the pending and paid payment lists for one family member as two tabs, in either cloud or
 * clinic payment mode. The family comes from the inputFamilyVo extra or, failing that, the cached
 * selection, and without one the tabs are never built. The first refreshFamily call inflates the
 * tab layout and creates the fragments. Later calls, from a new intent, a family change or a pay
 * event, only push the current family into the existing fragments and move to the page given by
 * source.
 */
package com.dallavan.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.pay.R;
import com.dallavan.pay.fragment.PayedFragment;
import com.dallavan.pay.fragment.ToPayFragment;

@Route(path = "/pay/PayHomeActivity")
public class PayHomeActivity extends BaseTwoTabActivity {

    @Autowired(name = "isCloud")
    boolean isCloud;
    @Autowired(name = "source")
    int source;
    @Autowired(name = "inputFamilyVo")
    FamilyVo inputFamilyVo;

    private TextView nameTextView;
    private ToPayFragment toPayFragment;
    private PayedFragment payedFragment;

    private boolean dataLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_activity_home);

        initBaseViews();
        bindClickListeners();

        // The explicit extra wins over the cached SelectedFamilyVo entry. If both are null, the
        // screen shows only its header and no tabs.
        selectedFamily = inputFamilyVo == null ? CacheManager.getInstance().get("SelectedFamilyVo", FamilyVo.class) : inputFamilyVo;

        if (selectedFamily != null) {
            refreshFamily();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This path reads the familyVo key, not inputFamilyVo. It leaves source unchanged, so the
        // page it jumps to is still the one from the first launch.
        FamilyVo newFamily = intent.getParcelableExtra("familyVo");

        if (newFamily != null) {
            selectedFamily = newFamily;
            refreshFamily();
        }
    }

    private void initBaseViews() {
        initToolbar(isCloud ? "云支付" : "诊间支付");
        nameTextView = findViewById(R.id.name_tv);
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout), R.color.main);
    }

    private void bindClickListeners() {
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout), this::onChangeFamilyClick);
    }

    private void onChangeFamilyClick(View view) {
        openFamilyPicker();
    }

    private void setupTabs() {
        ViewStub viewStub = findViewById(R.id.view_stub);
        // A ViewStub can be inflated only once, which is why refreshFamily calls this only while
        // dataLoaded is false.
        viewStub.inflate();
        // initViews must run first because bindTabListeners and setFragments use the views it
        // finds in the inflated layout.
        initViews();
        bindTabListeners();
        setFragments(getLeftFragment(), getRightFragment());
    }

    @Override
    protected Fragment getLeftFragment() {
        // After the activity is recreated, the fragment manager still holds the earlier fragments
        // and the adapter reuses them. Keeping those same instances here lets refreshFragments
        // reach the ones on screen. A reused fragment keeps its original arguments.
        toPayFragment = findRestoredFragment(ToPayFragment.class);
        if (toPayFragment != null) {
            return toPayFragment;
        }
        toPayFragment = new ToPayFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("familyVo", selectedFamily);
        bundle.putBoolean("isCloud", isCloud);
        toPayFragment.setArguments(bundle);
        return toPayFragment;
    }

    @Override
    protected Fragment getRightFragment() {
        payedFragment = findRestoredFragment(PayedFragment.class);
        if (payedFragment != null) {
            return payedFragment;
        }
        payedFragment = new PayedFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("familyVo", selectedFamily);
        bundle.putBoolean("isCloud", isCloud);
        payedFragment.setArguments(bundle);
        return payedFragment;
    }

    private <T extends Fragment> T findRestoredFragment(Class<T> type) {
        // Returns the first attached fragment of the given class, or null when there is none.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The pay description action appears only in cloud mode.
        if (isCloud) {
            getMenuInflater().inflate(R.menu.common_menu_tv, menu);
            TextView actionView = (TextView) menu.findItem(R.id.item_common).getActionView();
            actionView.setText("支付说明");
            ClickUtil.setOnClickListener(actionView, PayHomeActivity::onPayDescriptionClick);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private static void onPayDescriptionClick(View view) {
        String url = H5PageUrls.getProtocolUrl("CC_pay_describe");
        ARouter.getInstance()
                .build("/common/WebActivity")
                .withString("title", "支付说明")
                .withString("url", url)
                .navigation();
    }

    @Override
    protected String getLeftTitle() {
        return "待支付";
    }

    @Override
    protected String getRightTitle() {
        return "已支付";
    }

    @Override
    public void onEventBus(Event event) {
        // Both branches assume setupTabs has already run, since viewPager and the two fragments
        // are only assigned along that path.
        switch (event.tag) {
            case "PaySuccessEvent":
            case "cloudPaySubmitOrderSucceedEvent":
                refreshFragments();
                break;
            case "ShowPayedFragmentEvent":
                viewPager.setCurrentItem(1);
                break;
        }

    }

    private void refreshFragments() {
        toPayFragment.setFamily(selectedFamily);
        payedFragment.setFamilyVo(selectedFamily);
    }

    @Override
    protected void onFamilyChanged(FamilyVo familyVo) {
        // Works from selectedFamily rather than the argument it is given.
        refreshFamily();
    }

    private void refreshFamily() {
        nameTextView.setText(selectedFamily.realname);
        if (dataLoaded) {
            // source is used directly as the pager index, so 0 shows the left tab and 1 the right
            // tab.
            viewPager.setCurrentItem(source);
            refreshFragments();

        } else {
            // setFragments opens page 0, so the jump to source has to come after it.
            setupTabs();
            viewPager.setCurrentItem(source);
            dataLoaded = true;
        }
    }
}
