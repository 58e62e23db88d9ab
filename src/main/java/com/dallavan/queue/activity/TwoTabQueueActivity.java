/*
 * Shows two tabs on top of BaseTwoTabActivity: "我的队列" holding MyQueueFragment and "全院" holding
 * HospQueueFragment. initPage creates both fragments before setFragments asks createLeftFragment
 * and createRightFragment for them. Those methods only return the fields, so initFragments must
 * run first or null would be passed.
 */
package com.dallavan.queue.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.common.activity.base.BaseTwoTabActivity;
import com.dallavan.queue.R;
import com.dallavan.queue.fragment.HospQueueFragment;
import com.dallavan.queue.fragment.MyQueueFragment;

import io.reactivex.disposables.Disposable;

@Route(path = "/queue/TwoTabQueueActivity")
public class TwoTabQueueActivity extends BaseTwoTabActivity {
    private MyQueueFragment myQueueFragment;
    private HospQueueFragment hospQueueFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queue_activity_two_tab);
        initPage();
        bindTabClicks();
    }

    private void initPage() {
        initToolbar("排队叫号");

        initFragments();
        initViews();

        setFragments(createLeftFragment(), createRightFragment());
    }

    private void initFragments() {
        // A new pair is created on every onCreate and handed to the base class through
        // setFragments.
        myQueueFragment = new MyQueueFragment();
        hospQueueFragment = new HospQueueFragment();
    }

    @Override
    protected Fragment createLeftFragment() {
        return myQueueFragment;
    }

    @Override
    protected Fragment createRightFragment() {
        return hospQueueFragment;
    }

    private Disposable disposable;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    protected String getLeftTitle() {
        return "我的队列";
    }

    @Override
    protected String getRightTitle() {
        return "全院";
    }
}
