/*
 * Robolectric tests of the consultation chat room, run against the test server and the Huanxin
 * chat SDK. ChatManager.gotoChatRoom only starts an intent, which the test then builds into the
 * chat activity. The first test loads the history of an in-progress consultation and sends a
 * message. It then sets the server's consultation row to ended and hands the fragment a doctor's
 * end message, and restores the row in finally because the server data is shared across tests. The
 * second test covers a consultation still waiting for the doctor and its cancel path.
 */
package com.dallavan.remoteservice;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.family.FamilyTestApp.click;
import static com.dallavan.family.FamilyTestApp.clickDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.startup.AppInitializer;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.chat.helper.ChatManager;
import com.dallavan.chat.helper.ExtMsgUtil;
import com.dallavan.common.CommonTestApp;
import com.dallavan.hlwyy.pub.startup.HuanxinInitializer;
import com.dallavan.remoteservice.activity.RemoteServiceChatActivity;
import com.dallavan.remoteservice.fragment.RemoteServiceChatFragment;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.EaseChatMessageList;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Chat room: opened by ChatManager for a consultation of the logged-in user (seeded C90001 in
 * progress, C90002 waiting); the consult detail drives the status bar, the history comes from the
 * backend, and the doctor's end message re-queries the detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        // The chat SDK is started through its initializer after the test app, so the chat screens
        // have a client to load history and send through.
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(HuanxinInitializer.class);
    }

    @Test
    public void chatRoomLoadsHistorySendsAndEndsOnTheEndMessage() throws Exception {
        // Kept so the test can later change the status the server reports for this consultation.
        JSONObject consult = consult("C90001");
        ChatManager.gotoChatRoom("C90001");
        RemoteServiceChatActivity room = Robolectric.buildActivity(RemoteServiceChatActivity.class, nextStarted()).setup().get();
        ListView list = ((EaseChatMessageList) room.findViewById(R.id.message_list)).getListView();
        TextView status = room.findViewById(R.id.tv_status);
        // The list holds at least three history messages and the status bar reads in progress once
        // the consult detail arrives.
        await(() -> list.getAdapter().getCount() >= 3 && "进行中".equals(status.getText().toString()));
        assertEquals("王建国医生", ((TextView) room.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("有没有胸痛或者心慌？", ((EMTextMessageBody) ((EMMessage) list.getAdapter().getItem(2)).getBody()).getMessage());

        // The list size before sending is the index that the sent message takes when it is
        // appended at the end.
        int count = list.getAdapter().getCount();
        ((EditText) room.findViewById(R.id.et_sendmessage)).setText("没有胸痛");
        click(room.findViewById(R.id.btn_send));
        // The sent message carries ext data naming the session's patient.
        assertEquals("张三", ExtMsgUtil.getExtVo((EMMessage) list.getAdapter().getItem(count)).patientName);

        // The server row is set to status 3 before the end message arrives, so the detail re-query
        // it triggers reads as ended.
        consult.put("onlineConsultAppointmentRecordStatus", "3");
        try {
            // Builds a received group text message as the doctor's end message, with ext of
            // msgType end and the visible users. It is fed to the fragment's listener directly
            // instead of through the SDK.
            EMMessage end = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            end.setTo("C90001");
            end.setChatType(EMMessage.ChatType.GroupChat);
            end.addBody(new EMTextMessageBody("本次问诊已结束"));
            end.setAttribute("ext", "{\"msgType\":\"end\",\"visibleUsers\":[\"10001\",\"D1001\"]}");
            ((RemoteServiceChatFragment) room.getSupportFragmentManager().findFragmentById(R.id.container))
                    .onMessageReceived(Collections.singletonList(end));
            await(() -> "已结束".equals(status.getText().toString()));
            // Once ended, the input menu is hidden.
            assertEquals(View.GONE, room.findViewById(R.id.input_menu).getVisibility());
            click(room.findViewById(R.id.tv_consult_again));
            // Consult again opens a web page whose URL carries the same doctor's id.
            assertTrue(nextStarted().getStringExtra("url").contains("docid=1001"));
        } finally {
            // Puts back the seeded in-progress status so other tests see C90001 as it was.
            consult.put("onlineConsultAppointmentRecordStatus", "2");
        }
    }

    @Test
    public void waitingConsultationCountsDownToRefundAndCancelsThroughTheReasonPage() throws Exception {
        ChatManager.gotoChatRoom("C90002");
        // The controller is kept so the screen can be destroyed at the end of the test.
        ActivityController<RemoteServiceChatActivity> controller = Robolectric.buildActivity(RemoteServiceChatActivity.class, nextStarted()).setup();
        RemoteServiceChatActivity room = controller.get();
        TextView status = room.findViewById(R.id.tv_status);
        await(() -> "待接诊".equals(status.getText().toString()));
        // A waiting consultation shows the auto-refund notice and no input menu.
        assertEquals("后自动退款", ((TextView) room.findViewById(R.id.instruction_tv)).getText().toString());
        assertEquals(View.GONE, room.findViewById(R.id.input_menu).getVisibility());

        click(room.findViewById(R.id.tv_cancel));
        // button1 is the dialog's positive button, which confirms the cancel.
        clickDialog(android.R.id.button1);
        // The cancel reason page is a web page whose URL carries the consultation id.
        assertTrue(nextStarted().getStringExtra("url").contains("cid=C90002"));
        controller.destroy();
    }

    /**
     * Finds a consultation in the server's consultations table by consultId with a linear scan. It
     * throws AssertionError naming the id when no row matches.
     */
    private static JSONObject consult(String consultId) {
        for (JSONObject consult : CommonTestApp.server.table("consultations").toJavaList(JSONObject.class)) {
            if (consultId.equals(consult.getString("consultId"))) {
                return consult;
            }
        }
        throw new AssertionError(consultId);
    }
}
