/*
 * Holds the title-bar TextView of the current activity, set up by the nested builder. The builder
 * only stores the clickable flag, the background colour and the name. build() then looks up
 * check_title_tv in the activity's current layout, applies the three values to it and wraps the
 * view. build() must run after the activity's content view has been set. If the layout has no
 * check_title_tv, findViewById returns null and setText throws.
 */
package com.dallavan.checkcommon.view.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.dallavan.checkappointment.R;

/**
 * The chosen organisation, shown in the screen's title bar; tapping it chooses another.
 */
public class OrganizationDialog {

    /**
     * The same TextView found in the activity, not a copy, so changes made through the getter show
     * on screen.
     */
    private final TextView organizationView;

    private OrganizationDialog(TextView organizationView) {
        this.organizationView = organizationView;
    }

    public TextView getOrganizationView() {
        return organizationView;
    }

    public static class OrganizationDialogBuilder {

        private final Activity activity;
        /**
         * Defaults to false, so the title ignores taps unless setClickable(true) is called before
         * build().
         */
        private boolean clickable;
        /**
         * An ARGB colour int; if never set it stays 0, which is fully transparent.
         */
        private int backgroundColor;
        /**
         * Null until set; build() then shows an empty title.
         */
        private String organizationName;

        public OrganizationDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public OrganizationDialogBuilder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public OrganizationDialogBuilder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public OrganizationDialogBuilder setOrganizationName(String organizationName) {
            this.organizationName = organizationName;
            return this;
        }

        public OrganizationDialog build() {
            TextView view = activity.findViewById(R.id.check_title_tv);
            view.setText(organizationName);
            view.setClickable(clickable);
            view.setBackgroundColor(backgroundColor);
            return new OrganizationDialog(view);
        }
    }
}
