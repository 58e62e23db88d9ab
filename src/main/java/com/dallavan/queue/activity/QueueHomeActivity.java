/*
 * Hosts a single MyQueueFragment below a scrolling tips bar, and adds a toolbar action that asks
 * the fragment to refresh. initViews reuses a fragment already placed in frame_layout, as after
 * recreation, and adds a new one only when none is there. This way myQueueFragment is always set
 * before a refresh click can reach it.
 */
package com.dallavan.queue.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.queue.R;
import com.dallavan.queue.fragment.MyQueueFragment;

import io.reactivex.disposables.Disposable;

@Route(path = "/queue/QueueHomeActivity")
public class QueueHomeActivity extends BaseActivity {
    private MyQueueFragment myQueueFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queue_activity_home);

        initViews();
    }

    private void initViews() {
        initToolbar(getString(R.string.queue_pdjh));
        initCloseButton();

        // After recreation the fragment manager has already restored the fragment, so this lookup
        // finds it; adding another would stack two lists in the same container.
        myQueueFragment = (MyQueueFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (myQueueFragment == null) {
            myQueueFragment = new MyQueueFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout, myQueueFragment)
                    .commit();
        }
    }

    private void initCloseButton() {
        TextView tipsTv = (TextView) findViewById(R.id.tips_tv);
        tipsTv.setText(getString(R.string.queue_home_tips_my));
        // A TextView must be selected for its marquee to scroll, so the tips text scrolls only
        // because of this call.
        tipsTv.setSelected(true);
        ((ImageView) findViewById(R.id.close_iv)).setOnClickListener(this::hideTips);
    }

    private void hideTips(View v) {
        findViewById(R.id.tips_layout).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        TextView item = (TextView) menu.findItem(R.id.item_common).getActionView();
        item.setText(getString(R.string.common_refresh));
        item.setOnClickListener(this::onRefreshClick);
        return super.onCreateOptionsMenu(menu);
    }

    private void onRefreshClick(View viewImage) {
        // Works on whichever fragment initViews found or created, so the refresh reaches the one
        // actually on screen.
        myQueueFragment.refresh(true);
    }

    private Disposable disposable;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
