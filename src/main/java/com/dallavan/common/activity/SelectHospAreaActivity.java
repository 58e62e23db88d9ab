/*
 * Lists the hospital areas passed in the launching intent under "hospAreaList" and routes a tap
 * according to the injected "operation" value. "guide" opens the hospital guide; anything else
 * opens the appointment notice screen. A missing or empty list leaves the screen blank. The screen
 * finishes itself when an "AppointSuccessEvent" is delivered.
 */
package com.dallavan.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.common.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.util.ClickUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dallavan.baselib.event.Event;

import java.util.List;
import java.util.UUID;

@Route(path = "/common/SelectHospAreaActivity")
public class SelectHospAreaActivity extends BaseActivity {
    @Autowired(name = "isCloud")
    boolean isCloud;
    /**
     * Compared against "guide" on each tap; null or any other value leads to the appointment
     * notice.
     */
    @Autowired(name = "operation")
    String operation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_swipe_refresh);
        initUi();
    }

    private void initUi() {
        initToolbar("院区选择");
        loadHospitalAreas();
    }

    private void loadHospitalAreas() {
        final List<HospAreaVo> hospAreaList = getIntent().getParcelableArrayListExtra("hospAreaList");
        // Returns before any adapter is created, so the RecyclerView is left without one.
        if (hospAreaList == null || hospAreaList.size() == 0) {
            return;
        }
        final CommonAdapter adapter = new CommonAdapter<HospAreaVo>(mContext, R.layout.common_item_hospital_area, hospAreaList) {
            @Override
            protected void convert(ViewHolder holder, final HospAreaVo item, final int position) {
                bindItem(holder, item, position);
            }

            protected void bindItem(ViewHolder holder, final HospAreaVo data, final int position) {
                // A fresh random UUID signature gives every bind a new cache key, so Glide reloads
                // picurl each time instead of reusing a cached image. The default picture is shown
                // while loading and on error.
                Glide.with(mContext).load(data.picurl)
                        .apply(new RequestOptions().signature(new ObjectKey(UUID.randomUUID().toString()))
                                .placeholder(R.drawable.common_pic_default).error(R.drawable.common_pic_default))
                        .into((ImageView) holder.getView(R.id.hospital_area_iv));
                holder.setText(R.id.hospital_area_name_tv, data.title);
                holder.setText(R.id.hospital_area_item_address_tv, data.address);
                holder.setText(R.id.hospital_area_item_phone_tv, data.telephone);
                // Hides the divider only under the last row. For example, with 3 areas, positions
                // 0 and 1 show it and position 2 does not.
                holder.setVisible(R.id.divider, position != hospAreaList.size() - 1);
                ClickUtil.setOnClickListener(holder.getItemView(), v -> onItemClick(data, v));
            }

            private void onItemClick(HospAreaVo data, View view) {
                if ("guide".equals(operation)) {
                    // The numeric id is turned into a String by concatenating it with "".
                    new GuideVo().gotoHospitalGuide(data.id + "");
                } else {
                    // Hands the whole tapped area to the notice screen as a Parcelable.
                    ARouter.getInstance().build("/appoint/AppointNoticeActivity")
                            .withParcelable("hospAreaVo", data)
                            .navigation();
                }
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onEventBus(Event event) {
        // Any other event tag is ignored, and the parent handler is not called.
        if ("AppointSuccessEvent".equals(event.tag)) {
            finish();
        }
    }
}
