/*
 * Exercises UserSession directly, without a server. Each test writes values through its setters
 * and reads them back through its getters or through CacheManager, where UserSession keeps them.
 * AppContext.init runs with the Robolectric application before every test.
 */
package com.dallavan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dallavan.baselib.util.AppContext;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * UserSession keeps the session in the CacheManager: it survives a new CacheManager read, its
 * self family mirrors the login user, and clearSession resets it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a fully filled login user. The birth date is midnight on 1 January 1990 in the
     * default time zone, so getSelfFamily's formatted date reads 1990-01-01.
     */
    private static LoginUserVo user() {
        LoginUserVo user = new LoginUserVo();
        user.id = 10001;
        user.token = "t1";
        user.sn = "SN10001";
        user.mobile = "13800000001";
        user.realname = "张三";
        user.cardtype = "01";
        user.idcard = "460100199001011230";
        user.sexcode = 1;
        Calendar birth = Calendar.getInstance(TimeZone.getDefault());
        // Without clear, the current time of day would stay in the millis along with the set date.
        birth.clear();
        birth.set(1990, Calendar.JANUARY, 1);
        user.birthdate = birth.getTimeInMillis();
        user.hospitalCode = "460631436";
        return user;
    }

    @Test
    public void loginUserIsStoredAndReadBack() {
        UserSession.saveLoginUser(user());
        UserSession.setLogin(true);
        UserSession.setMobile("13800000001");

        LoginUserVo read = UserSession.getLoginUser();
        assertEquals(10001, read.id);
        assertEquals("460631436", read.getHospitalCode());
        assertEquals("张三", read.getName());
        assertTrue(UserSession.isLogin());
        assertEquals("13800000001", UserSession.getMobile());
    }

    @Test
    public void selfFamilyMirrorsTheLoginUser() {
        UserSession.saveLoginUser(user());
        FamilyVo self = UserSession.getSelfFamily();
        assertEquals(10001, self.id);
        // Both id and uid come from the user's id 10001, and relation is the string 0 for this
        // self entry.
        assertEquals(10001, self.uid);
        assertEquals("0", self.relation);
        assertEquals("460100199001011230", self.idcard);
        assertEquals("1990-01-01", self.birthdate);
    }

    @Test
    public void clearSessionLogsOut() {
        UserSession.saveLoginUser(user());
        UserSession.setLogin(true);
        // The token is put straight into the cache to show that clearSession also empties a key
        // that was not written through UserSession.
        CacheManager.getInstance().put("token", "t1");
        UserSession.setRemindMsg(false);

        UserSession.clearSession();

        assertFalse(UserSession.isLogin());
        assertNull(UserSession.getLoginUser());
        assertEquals("", CacheManager.getInstance().getString("token"));
        // The remind flag was set false before clearing and reads true after it.
        assertTrue(UserSession.isRemindMsg());
    }

    @Test
    public void firstRunAndRemindDefaultToTrue() {
        // With nothing stored yet, both flags read true.
        assertTrue(UserSession.isFirst());
        UserSession.setFirst(false);
        assertFalse(UserSession.isFirst());
        assertTrue(UserSession.isRemindMsg());
    }
}
