/*
 * Tests that opening discharge medication from the ZyServiceActivity hub hands the module its
 * session, organisation and patient. Each test builds the hub, clicks its discharge medication
 * entry, checks that the module's home route was requested, and then reads what DischargeConfig
 * holds. One test puts a chosen family member in CacheManager under "SelectedFamilyVo" before the
 * click. The other leaves that key empty and checks that the module's patient source opens the
 * family picker instead.
 */
package com.dallavan.dischargemedication;

import static com.dallavan.common.CommonTestApp.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.AppConfig;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.dischargemedication.config.DischargeConfig;
import com.dallavan.dischargemedication.model.PatientInfoVo;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.activity.ZyServiceActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Discharge medication from the inpatient services hub: the session, organisation and
 * patient handed to the module, and its home route asked for (no screen in the tree answers it).
 */
@RunWith(RobolectricTestRunner.class)
public class DischargeMedicationEntryTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test builds the hub against the state that start() sets
        // up.
        CommonTestApp.start();
    }

    private static void openFromHub() {
        ZyServiceActivity hub = Robolectric.buildActivity(ZyServiceActivity.class).setup().get();
        // Idling the main looper for a second lets work posted while the hub was being set up run
        // before the click, so the click reaches a hub that has finished loading.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        hub.findViewById(R.id.dicharge_medication_ll).performClick();
    }

    @Test
    public void theModuleGetsTheSessionAndTheChosenPatient() throws Exception {
        // The chosen member is the first row of the server's "contacts" table, converted with
        // fastjson, so its idcard is the value the module should receive.
        FamilyVo family = JSON.toJavaObject(CommonTestApp.server.table("contacts").getJSONObject(0), FamilyVo.class);
        CacheManager.getInstance().put("SelectedFamilyVo", family);
        openFromHub();
        CommonTestApp.assertRequested("/dischargemedication/HomeActivity");

        // These values are expected after a patient has been handed over and are asserted as fixed
        // values.
        assertEquals(2, AppConfig.familyType);
        PatientInfoVo patient = DischargeConfig.getPatient();
        assertEquals(1, patient.getPatientIdCardType());
        assertEquals(family.idcard, patient.getPatientIdCardNumber());
        assertEquals("460631436", DischargeConfig.getInstance().getOrganizationProvider().getOrganization().getOrgCode());
    }

    @Test
    public void withoutAChosenPatientTheModuleAsksThePickerForOne() throws Exception {
        openFromHub();
        CommonTestApp.assertRequested("/dischargemedication/HomeActivity");
        // Nothing was cached under "SelectedFamilyVo", so the module has no patient and must ask
        // for one.
        assertNull(DischargeConfig.getPatient());

        // The callback is empty because the test only checks which screen choosePatient starts,
        // not the patient it would return.
        DischargeConfig.getInstance().getPatientSource().choosePatient(patient -> { });
        assertEquals("com.dallavan.family.activity.ChangeFamilyActivity", nextStarted().getComponent().getClassName());
    }
}
