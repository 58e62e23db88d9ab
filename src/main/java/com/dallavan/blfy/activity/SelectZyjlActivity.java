/*
 * Lets the user pick one in-hospital record from a list passed in as parcelables under "key2".
 * Each row shows patient name, department and admission and discharge dates through a
 * CommonAdapter. Tapping a row sends that record back under "zyjl" with result code 6 and closes
 * the screen.
 */
package com.dallavan.blfy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.blfy.R;
import com.dallavan.blfy.activity.base.BlfyBaseActivity;
import com.dallavan.blfy.model.BlfyInHospRecordVo;
import com.dallavan.blfy.util.ClickThrottler;

import java.util.ArrayList;

public class SelectZyjlActivity extends BlfyBaseActivity {
    private ArrayList<BlfyInHospRecordVo> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blfy_activity_select_zyjl);
        records = getIntent().getParcelableArrayListExtra("key2");
        initViews();
    }

    private void initViews() {
        initToolbar("住院记录选择");
        RecyclerView rv = findViewById(R.id.recyclerview);
        // The adapter gets the list exactly as received, with no sorting or filtering.
        CommonAdapter<BlfyInHospRecordVo> adapter = new CommonAdapter<BlfyInHospRecordVo>(mContext, R.layout.blfy_item_in_hosp_record, records) {
            @Override
            protected void convert(ViewHolder holder, BlfyInHospRecordVo vo, int position) {
                bindItem(holder, vo, position);
            }

            protected void bindItem(ViewHolder holder, final BlfyInHospRecordVo vo, int position) {
                holder.setText(R.id.name_tv, vo.patientName);
                holder.setText(R.id.dept_tv, vo.departmentName);
                holder.setText(R.id.in_hos_date_tv, vo.inDate);
                holder.setText(R.id.out_hos_date_tv, vo.outDate);
                // The listener captures this row's vo and is set again on every bind, so a
                // recycled row always returns the record it currently shows.
                ClickThrottler.throttleClicks(holder.getItemView(), view -> onRecordClick(vo, view));
            }

            private void onRecordClick(BlfyInHospRecordVo vo, View view) {
                Intent i = new Intent();
                i.putExtra("zyjl", vo);
                // The caller must check for result code 6, not RESULT_OK, to read the "zyjl"
                // extra.
                setResult(6, i);
                finish();
            }
        };
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(adapter);
    }
}
