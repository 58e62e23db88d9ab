/*
 * Shows one block of text under a toolbar, taking both the toolbar title and the text from fields
 * that ARouter injection fills from the launch extras.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.appoint.R;
import com.dallavan.common.activity.base.BaseActivity;

/**
 * A doctor's full "擅长" or "简介" text, opened from the doctor's page.
 */
@Route(path = "/appoint/DocInfoActivity")
public class DocInfoActivity extends BaseActivity {
    /**
     * These names must equal the extra keys the caller puts, because the injector reads the Intent
     * by these same strings.
     */
    @Autowired(name = "title")
    String title;
    @Autowired(name = "content")
    String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_doc_info);
        // Any field that injection has not set is still null when it is read here.
        initToolbar(title);
        setText(R.id.content_tv, content);
    }
}
