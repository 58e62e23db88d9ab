/*
 * Takes one family member from the list's real-name badge to the status screen, tries the face
 * check and then uploads a certificate photo. setUp grants camera and storage permissions so the
 * upload screen can start its picker without asking. The photo is a small PNG written to the cache
 * directory and passed back as the picker's result. The test then checks that the server row held
 * from the start has changed state and that the status screen shows the new state.
 */
package com.dallavan.family;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.family.FamilyTestApp.click;
import static com.dallavan.family.FamilyTestApp.rowOf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.common.CommonTestApp;
import com.dallavan.family.activity.CardAuthActivity;
import com.dallavan.family.activity.MyFamilyListActivity;
import com.dallavan.family.activity.RealNameAuthActivity;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The real-name status of a patient, opened from the family list's badge, the face check
 * handed to WeChat (absent here), and the certificate photo uploaded for review.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    @Before
    public void setUp() throws Exception {
        FamilyTestApp.start();
        // Without these permissions the upload tap would request them and not start the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void certificatePhotoIsUploadedForReview() throws Exception {
        // Held before the flow starts; the server updates this same object, so later reads see the
        // submitted state.
        JSONObject member = null;
        for (Object o : CommonTestApp.server.table("contacts")) {
            if ("李小雨".equals(((JSONObject) o).getString("realname"))) {
                member = (JSONObject) o;
            }
        }
        MyFamilyListActivity families = open(ARouter.getInstance().build("/family/MyFamilyListActivity"), MyFamilyListActivity.class);
        RecyclerView list = families.findViewById(R.id.recyclerview);
        // The list loads from the server, so the test waits for its rows before searching them.
        await(() -> list.getAdapter().getItemCount() >= 3);
        TextView badge = rowOf(list, R.id.name_tv, "李小雨").findViewById(R.id.certificate_tv);
        assertEquals("未认证>", badge.getText().toString());
        click(badge);
        RealNameAuthActivity status = Robolectric.buildActivity(RealNameAuthActivity.class, CommonTestApp.nextStarted()).setup().get();
        TextView certificateResult = status.findViewById(R.id.tv_zjrz_result);
        // The status is loaded from the server, so the test waits for both the certificate result
        // and the face item.
        await(() -> "去认证".equals(certificateResult.getText().toString()));
        await(() -> status.findViewById(R.id.rl_rlsb_main_view).getVisibility() == View.VISIBLE);
        click(status.findViewById(R.id.rl_rlsb_main_view));
        // The face check is handed to WeChat, which is not installed here, so tapping it only
        // shows this toast.
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());

        click(status.findViewById(R.id.rl_card_main_view));
        CardAuthActivity upload = Robolectric.buildActivity(CardAuthActivity.class, CommonTestApp.nextStarted()).setup().get();
        click(upload.findViewById(R.id.submit_tv));
        // Submitting with no photo stops at this toast and leaves the screen open.
        assertEquals("请上传证件照", ShadowToast.getTextOfLatestToast());

        click(upload.findViewById(R.id.upload_card_iv));
        // The picker was started for a result, and receiveResult needs that same intent to deliver
        // the answer.
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        // The picked path is passed back in Matisse's selection extra, which is where the screen
        // reads it from.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        // The delete icon shows once a photo is held, which confirms the result was accepted.
        assertEquals(View.VISIBLE, upload.findViewById(R.id.delete_iv).getVisibility());

        click(upload.findViewById(R.id.submit_tv));
        await(upload::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The server moves the row to state "2" and stores the member's id number in verifyInfo.
        assertEquals("2", member.getString("certifyState"));
        assertEquals("460100201206011023", member.getJSONObject("verifyInfo").getString("idOrNo"));
        // The status screen, still open, refreshes to show the review in progress.
        await(() -> "认证中".equals(certificateResult.getText().toString()));
    }
}
