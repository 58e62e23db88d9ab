package com.dallavan.remoteservice;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.family.FamilyTestApp.click;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.CommonTestApp;
import com.dallavan.queue.activity.CloudQueueActivity;
import com.dallavan.remoteservice.activity.RemoteServiceHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J55 remote service home: the unpaid cloud fee lights the payment badge, and the waiting tile
 * opens the cloud waiting room.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceHomeTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
    }

    @Test
    public void unpaidCloudFeeShowsTheBadgeAndTheWaitingTileOpensTheQueue() throws Exception {
        RemoteServiceHomeActivity home = open(ARouter.getInstance().build("/remoteservice/RemoteServiceHomeActivity"), RemoteServiceHomeActivity.class);
        View badge = home.findViewById(R.id.cloud_pay_indicator);
        await(() -> badge.getVisibility() == View.VISIBLE);

        click(home.findViewById(R.id.waitting_layout));
        assertEquals(CloudQueueActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
