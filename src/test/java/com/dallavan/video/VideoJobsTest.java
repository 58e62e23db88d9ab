/*
 * Drives the video invitation and cloud waiting room screens under Robolectric against
 * CommonTestApp's server, whose "videoMeetings" table supplies each invitation's fields and is
 * read back for the connectStatus each action leaves. The invite helper builds the push payload
 * from a table row and opens the screen through ARouter. The tests then click, wait with await,
 * and check either the next started intent or the row. setUp must start CommonTestApp and run
 * VideoInitializer before any screen opens. tearDown puts back the static AppConfig.appRunning
 * flag that setUp forces to true.
 */
package com.dallavan.video;

import static com.dallavan.common.CommonTestApp.assertFilled;
import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.idle;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.family.FamilyTestApp.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.startup.AppInitializer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.backend.ApiError;
import com.dallavan.backend.HospitalServer;
import com.dallavan.common.AppConfig;
import com.dallavan.common.CommonTestApp;
import com.dallavan.hlwyy.pub.startup.VideoInitializer;
import com.dallavan.hlwyy.video_tencent_demo.TencentVideoJoinActivity;
import com.dallavan.queue.activity.CloudQueueActivity;
import com.dallavan.video_common.R;
import com.dallavan.video_common.activity.VideoInviteActivity;
import com.yanzhenjie.permission.PermissionActivity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Video: a doctor's invitation refused or accepted (the SDK's app key from the signed video
 * gateway, then the room joined with the user's identity), and the call answered from the cloud
 * waiting room, the room entered once the system grants what it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /**
     * Holds AppConfig.appRunning as found before setUp so tearDown can restore it; without it the
     * forced true would stay in the static flag for later tests.
     */
    private boolean appWasRunning;

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        // The app is open, so a closed invitation does not open the main tabs anew.
        appWasRunning = AppConfig.appRunning;
        AppConfig.appRunning = true;
        // Runs VideoInitializer through androidx.startup's AppInitializer before any screen in
        // these tests is opened.
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(VideoInitializer.class);
        // The device's alarm sound, which the invitation rings with.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        AppConfig.appRunning = appWasRunning;
    }

    @Test
    public void invitationRefusedClosesAndAcceptedJoinsTheRoom() throws Exception {
        VideoInviteActivity refused = invite("880002");
        click(refused.findViewById(R.id.refuse_tv));
        // Waits for the screen to finish before reading the row, so that the refusal has been
        // written when connectStatus 8 is checked.
        await(refused::isFinishing);
        assertEquals(8, meeting("880002").getIntValue("connectStatus"));

        VideoInviteActivity invite = invite("880001");
        click(invite.findViewById(R.id.accept_tv));
        // The accept click's started intent; the expected userSig joins the meeting id and user
        // id, so meeting 880001 and user pt_10001 give sig-880001-pt_10001.
        Intent join = nextStarted();
        assertEquals(TencentVideoJoinActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(1400000001, join.getIntExtra("sdkAppId", 0));
        assertEquals(880001, join.getIntExtra("roomId", 0));
        assertEquals("pt_10001", join.getStringExtra("userId"));
        assertEquals("sig-880001-pt_10001", join.getStringExtra("userSig"));
        // Accepting leaves connectStatus 1 on the row; the invite screen is awaited to finish only
        // after the join intent has been checked.
        assertEquals(1, meeting("880001").getIntValue("connectStatus"));
        await(invite::isFinishing);
    }

    @Test
    public void aCanceledInvitationStopsPollingAndAFailedQueryAfterAcceptCloses() throws Exception {
        // Two rows for this test only: 880009 arrives with status 9 and 880008 with status 0, so
        // it can still be accepted. They have no joinUserId or joinToken, so invite passes nulls
        // for those fields. finally removes both rows so the other tests see the table unchanged.
        JSONObject canceled = JSON.parseObject("{meetingId:'880009',userId:'10001',doctorName:'赵敏',patientName:'张三',connectStatus:9}");
        JSONObject accepted = JSON.parseObject("{meetingId:'880008',userId:'10001',doctorName:'赵敏',patientName:'张三',connectStatus:0}");
        CommonTestApp.server.table("videoMeetings").add(canceled);
        CommonTestApp.server.table("videoMeetings").add(accepted);
        // Keeps the original query handler so the counting wrapper can delegate to it and finally
        // can restore it.
        HospitalServer.Handler query = CommonTestApp.server.handler("auth/videoMeeting/queryInformation");
        AtomicInteger polls = new AtomicInteger();
        // Counts each status query the invite screen sends and forwards it unchanged.
        CommonTestApp.server.route("auth/videoMeeting/queryInformation", call -> {
            polls.incrementAndGet();
            return query.handle(call);
        });
        try {
            VideoInviteActivity invite = invite("880009");
            await(invite::isFinishing);
            // The count when the screen finished. Advancing the main looper 5 seconds, sleeping
            // 300 ms for background threads and idling again must add no query, which shows
            // polling stopped.
            int sent = polls.get();
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
            Thread.sleep(300);
            idle();
            assertEquals(sent, polls.get());

            VideoInviteActivity waiting = invite("880008");
            // Queries fail with a 500 only from here on, after 880008 has opened, so the failure
            // hits the query that follows accept, and the screen must then close.
            CommonTestApp.server.route("auth/videoMeeting/queryInformation", call -> {
                throw new ApiError(500, "网络异常");
            });
            click(waiting.findViewById(R.id.accept_tv));
            await(waiting::isFinishing);
        } finally {
            CommonTestApp.server.route("auth/videoMeeting/queryInformation", query);
            CommonTestApp.server.table("videoMeetings").remove(canceled);
            CommonTestApp.server.table("videoMeetings").remove(accepted);
        }
    }

    @Test
    public void calledInTheCloudWaitingRoomTheVideoEntryJoinsTheRoom() throws Exception {
        // Opens the waiting room by its ARouter path and waits until the video entry is visible
        // and filled before clicking it.
        CloudQueueActivity queue = open(ARouter.getInstance().build("/queue/CloudQueueActivity"), CloudQueueActivity.class);
        View video = queue.findViewById(com.dallavan.queue.R.id.video_layout);
        await(() -> video.getVisibility() == View.VISIBLE);
        assertFilled(video);
        click(video);
        Intent join = nextStarted();
        assertEquals(TencentVideoJoinActivity.class.getName(), join.getComponent().getClassName());
        // Room 880003 and its signature come from the server's waiting room data, not from an
        // invitation.
        assertEquals(880003, join.getIntExtra("roomId", 0));
        assertEquals("pt_10001", join.getStringExtra("userId"));
        assertEquals("sig-880003-pt_10001", join.getStringExtra("userSig"));

        // Builds the join screen from the started intent itself, then answers its permission
        // request; the hang-up button showing means the room was entered.
        TencentVideoJoinActivity room = Robolectric.buildActivity(TencentVideoJoinActivity.class, join).setup().get();
        answerAsTheSystem();
        await(() -> room.findViewById(R.id.video_hang_up).isShown());
    }

    /**
     * Answers AndPermission's request (its screen first looks for a rationale, then opens a second
     * one that asks) as the system does for a user who allows it: what the manifest declares is
     * granted, anything else is denied without asking.
     */
    private static void answerAsTheSystem() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PermissionActivity asking;
        // Each started screen must resolve in the manifest. The first AndPermission screen may
        // only look for a rationale without requesting, so screens are built until one has made a
        // request.
        do {
            Intent screen = nextStarted();
            assertNotNull("not in the manifest: " + screen, app.getPackageManager().resolveActivity(screen, 0));
            asking = Robolectric.buildActivity(PermissionActivity.class, screen).setup().get();
        } while (shadowOf(asking).getLastRequestedPermission() == null);
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        // One result per requested permission, taken from the package manager's check, so only
        // what the manifest declares comes out granted.
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = app.getPackageManager().checkPermission(asked.requestedPermissions[i], app.getPackageName());
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                // Granting on the shadow application too makes later permission checks agree with
                // the result delivered below.
                shadowOf(app).grantPermissions(asked.requestedPermissions[i]);
            }
        }
        // Delivers the results straight to the asking screen, as the system would after its
        // dialog.
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /**
     * The invitation screen as a doctor's video push opens it, with the meeting it carries.
     */
    private static VideoInviteActivity invite(String meetingId) throws InterruptedException {
        // Copies the row's fields under the key names the push payload uses; a field missing from
        // the row goes in as null.
        JSONObject row = meeting(meetingId);
        JSONObject meeting = new JSONObject();
        meeting.put("meetingId", meetingId);
        meeting.put("uid", row.getString("userId"));
        meeting.put("docName", row.getString("doctorName"));
        meeting.put("displayName", row.getString("patientName"));
        meeting.put("joinUserId", row.getString("joinUserId"));
        meeting.put("joinToken", row.getString("joinToken"));
        return open(ARouter.getInstance().build("/video/VideoInviteActivity").withString("meetingVoJsonStr", meeting.toJSONString()), VideoInviteActivity.class);
    }

    /**
     * Scans the table for the first row with this meetingId and returns that row itself, not a
     * copy. An unknown id fails the test with the id as the message.
     */
    private static JSONObject meeting(String meetingId) {
        for (Object row : CommonTestApp.server.table("videoMeetings")) {
            if (meetingId.equals(((JSONObject) row).getString("meetingId"))) {
                return (JSONObject) row;
            }
        }
        throw new AssertionError(meetingId);
    }
}
