/*
 * Shows a single-choice list whose title, action string, choices and optional current choice
 * arrive as intent extras. Tapping a row posts a ChoiceEvent with that action and item to the
 * default EventBus and closes the screen, so callers get the pick by subscribing to the bus rather
 * than through an activity result. The toolbar's navigation button closes the screen without
 * posting anything.
 */
package com.dallavan.mhealthp.healthcard.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallavan.mhealthp.healthcard.R;
import com.dallavan.mhealthp.healthcard.activity.base.HcardBaseActivity;
import com.dallavan.mhealthp.healthcard.model.ChoiceItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DicActivity extends HcardBaseActivity
{
    ListView listView;

    String title;
    String action;
    ArrayList<ChoiceItem> items;
    ChoiceItem result;
    ChoiceAdapter adapter;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The action is passed back so a subscriber can tell which of its requests this pick
            // answers.
            EventBus.getDefault().post(new ChoiceEvent(action,adapter.getItemAt(position)));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hcard_activity_dic);
        Intent intent = getIntent();
        action = intent.getStringExtra("action");
        title = intent.getExtras().getString("title");
        // "data" must hold a non-null list, because the loop below iterates it without a check.
        items = (ArrayList<ChoiceItem>) intent.getSerializableExtra("data");
        result = (ChoiceItem) intent.getSerializableExtra("result");

        // Clears any isChoice flags that came in with the serialized items, then marks the item
        // that indexOf finds equal to "result" under ChoiceItem's equals. If no item matches, none
        // is marked.
        for(ChoiceItem c : items)
            c.isChoice = false;
        if(result != null)
        {
            int idx = items.indexOf(result);
            if(idx!=-1)
                items.get(idx).isChoice = true;
        }
        // This must run before the adapter is attached, because it assigns listView.
        setupViews();
        adapter = new ChoiceAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    public void setupViews() {
        initToolbar(title);
        toolbar.setNavigationOnClickListener(view->onNavigationClick(view));
        listView = (ListView) findViewById(R.id.listView);
    }


    private long lastClickTime = 0L;

    // Ignores repeated taps within 500 ms
    private void onNavigationClick(View view) {
        long currentTime = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first tap always passes. For example, taps at 10,000
        // ms and 10,300 ms close the screen once, since the gap is only 300.
        if (currentTime - lastClickTime > 500) {
            lastClickTime = currentTime;
            finish();
        }
    }
}
