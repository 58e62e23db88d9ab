/*
 * Shows the privacy dialog from the flags and the version passed to newInstance. onCreateView
 * picks the title and the cancel text from those flags. The two links open protocol pages through
 * the WebActivity route, and the two buttons end in agree or disagree.
 */
package com.dallavan.hlwyy.pub.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.hlwyy.pub.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The privacy-protection dialog. Agreeing records the policy version as signed (uploaded by
 * MainTabActivity) and posts AgreeAndContinueEvent; disagreeing posts DisagreeAndExitEvent.
 */
public class PrivacyProtectionFragment extends DialogFragment {

    /**
     * Keys of the arguments Bundle; newInstance writes them and onCreateView reads them.
     */
    private static final String ARG_STARTUP = "isStartup";
    private static final String ARG_UPDATED = "isUpdated";
    private static final String ARG_VERSION = "versionNo";

    /**
     * @param isStartup shown by the launcher screen, where disagreeing leaves the app
     * @param isUpdated the user signed an earlier version of the policy
     * @param versionNo the policy version the user signs by agreeing
     */
    public static PrivacyProtectionFragment newInstance(boolean isStartup, boolean isUpdated, double versionNo) {
        // The options go in the arguments Bundle rather than in fields, because the framework
        // restores arguments when it recreates the fragment.
        PrivacyProtectionFragment fragment = new PrivacyProtectionFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_STARTUP, isStartup);
        args.putBoolean(ARG_UPDATED, isUpdated);
        args.putDouble(ARG_VERSION, versionNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must come before the dialog is built, which happens after onCreate; calling it
        // here gives a dialog with no title and the CustomDialog theme.
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_dialog_privacy_protection, container, false);
        // requireArguments throws IllegalStateException if the fragment was created without
        // newInstance.
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.title_tv)).setText(args.getBoolean(ARG_UPDATED)
                ? R.string.app_privacy_updated_title : R.string.app_privacy_title);
        ((TextView) view.findViewById(R.id.cancel_tv)).setText(args.getBoolean(ARG_STARTUP)
                ? R.string.app_privacy_disagree_exit : R.string.app_privacy_disagree);
        view.findViewById(R.id.protocol_tv).setOnClickListener(v -> openProtocol("AboutusUserPrivacy", R.string.app_user_protocol));
        view.findViewById(R.id.privacy_protection_tv).setOnClickListener(v -> openProtocol("US_privacy_protect", R.string.app_privacy_protocol));
        view.findViewById(R.id.confirm_tv).setOnClickListener(v -> agree(args.getDouble(ARG_VERSION)));
        view.findViewById(R.id.cancel_tv).setOnClickListener(v -> disagree());
        return view;
    }

    /**
     * key picks the protocol page from H5PageUrls, and titleRes becomes the web page's title.
     */
    private void openProtocol(String key, int titleRes) {
        ARouter.getInstance().build("/common/WebActivity")
                .withString("title", getString(titleRes))
                .withString("url", H5PageUrls.getProtocolUrl(key))
                .navigation();
    }

    /**
     * Stores the version through String.valueOf, so 1.5 becomes "1.5", and marks that local
     * version as not yet synced. The flag and the session are set before dismissal and before the
     * event is posted, so handlers already see the policy as confirmed.
     */
    private void agree(double versionNo) {
        UserSession.setLocalSignVersion(String.valueOf(versionNo));
        UserSession.setLocalVersionSync(false);
        AppConfig.hasPrivacyConfirmed = true;
        dismiss();
        EventBus.getDefault().post(new Event<>("AgreeAndContinueEvent"));
    }

    /**
     * Dismisses before posting, as agree does, and leaves the stored version untouched; the event
     * name alone tells listeners which choice the user made.
     */
    private void disagree() {
        dismiss();
        EventBus.getDefault().post(new Event<>("DisagreeAndExitEvent"));
    }
}
