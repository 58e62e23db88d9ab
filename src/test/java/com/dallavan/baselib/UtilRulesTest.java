/*
 * Checks baselib utilities by calling them with fixed inputs and asserting exact outputs: date
 * conversion between patterns, whole-day arithmetic against today, ID-number checks with birthday
 * and gender, mobile checks and masking, the MD5 signature and CacheManager persistence. Only the
 * cache test needs setup: AppContext is initialised before CacheManager is used. Expected instants
 * come from a local-time Calendar helper, so they match what DateUtil computes in the same default
 * time zone.
 */
package com.dallavan.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dallavan.baselib.util.AppContext;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.IdCardUtil;
import com.dallavan.baselib.util.SignUtil;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HisCardVo;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The baselib rules that the app's forms, lists and requests rest on: date formatting, parsing and
 * day arithmetic, ID-card and mobile checks, the request signature and the persistent cache.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    private static Calendar day(int year, int month, int dayOfMonth, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and its milliseconds, which set() leaves in place, so the
        // instants built here match parsed values exactly.
        calendar.clear();
        calendar.set(year, month, dayOfMonth, hour, minute, second);
        return calendar;
    }

    @Test
    public void datesAreReformattedAndParsedAsTheCallersPassThem() {
        // The text is parsed with the first pattern and printed with the second, and fields
        // missing from the output pattern are dropped.
        assertEquals("2024-03-05", DateUtil.formatDate("2024-03-05 14:30:00", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        assertEquals("14:30", DateUtil.formatDate("2024-03-05 14:30:00", "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        assertEquals("20240305", DateUtil.formatDate("2024-03-05", "yyyy-MM-dd", "yyyyMMdd"));
        assertEquals("2024-03-05", DateUtil.formatDate("20240305", "yyyyMMdd", "yyyy-MM-dd"));
        // Unparseable text comes back unchanged and null stays null, with no exception in either
        // case.
        assertEquals("暂无", DateUtil.formatDate("暂无", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        assertNull(DateUtil.formatDate(null, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));

        long afternoon = day(2024, Calendar.MARCH, 5, 14, 30, 0).getTimeInMillis();
        assertEquals("2024-03-05", DateUtil.formatDate(afternoon));
        // The two format overloads take the pattern and the time in opposite orders.
        assertEquals("2024-03-05 14:30:00", DateUtil.format("yyyy-MM-dd HH:mm:ss", afternoon));
        assertEquals("2024-03-05 14:30:00", DateUtil.format(new Date(afternoon), "yyyy-MM-dd HH:mm:ss"));

        long midnight = day(2024, Calendar.MARCH, 5, 0, 0, 0).getTimeInMillis();
        // Only the date part is read, so a value that has a time of day still yields that day's
        // local midnight.
        assertEquals(midnight, DateUtil.parseDate("2024-03-05"));
        assertEquals(midnight, DateUtil.parseDate("2024-03-05 14:30:00"));
        // Failure gives 0 here but null from parse, and the parseDate that takes a pattern keeps
        // the time of day.
        assertEquals(0, DateUtil.parseDate("unknown"));
        assertEquals(afternoon, DateUtil.parseDate("yyyy-MM-dd HH:mm:ss", "2024-03-05 14:30:00").getTime());
        assertNull(DateUtil.parse("unknown"));
    }

    @Test
    public void ageAndDayComparisonsCountWholeDays() {
        Calendar birthday = Calendar.getInstance();
        // A birthday exactly 30 years ago gives 30; moved one day later, the 30th birthday is
        // still ahead, so only 29 completed years count.
        birthday.add(Calendar.YEAR, -30);
        assertEquals(30, DateUtil.calculateAge(birthday.getTimeInMillis()));
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, DateUtil.calculateAge(birthday.getTimeInMillis()));

        // Day steps follow the calendar, through a leap February and across the end of a year.
        assertEquals("2024-02-29", DateUtil.getNextDay("2024-02-28"));
        assertEquals("2025-01-01", DateUtil.getNextDay("2024-12-31"));
        assertEquals("2024-02-29", DateUtil.getPreviousDay("2024-03-01"));

        assertTrue(DateUtil.isBefore("2024-01-01", "2024-01-02"));
        assertFalse(DateUtil.isBefore("2024-01-02", "2024-01-01"));
        // isBefore is strict, so the same day on both sides gives false.
        assertFalse(DateUtil.isBefore("2024-01-02", "2024-01-02"));

        String now = DateUtil.getToday();
        assertEquals(DateUtil.formatDate(new Date()), now);
        // isNotBeforeToday includes today, while isAfterToday excludes it.
        assertTrue(DateUtil.isNotBeforeToday(now));
        assertFalse(DateUtil.isNotBeforeToday(DateUtil.getPreviousDay(now)));
        assertFalse(DateUtil.isAfterToday(now));
        assertTrue(DateUtil.isAfterToday(DateUtil.getNextDay(now)));

        Date early = day(2024, Calendar.MARCH, 5, 0, 0, 1).getTime();
        Date late = day(2024, Calendar.MARCH, 5, 23, 59, 59).getTime();
        // Only the calendar day counts: 00:00:01 and 23:59:59 on one day match, but the next
        // midnight does not.
        assertTrue(DateUtil.isSameDay(early, late));
        assertFalse(DateUtil.isSameDay(late, day(2024, Calendar.MARCH, 6, 0, 0, 0).getTime()));
    }

    @Test
    public void idCardChecksumBirthdayAndGender() {
        // Eighteen characters pass, with the check character X accepted in either case; each false
        // case changes one thing: the check character, the birth-date digits, the length or a
        // letter among the digits.
        assertTrue(IdCardUtil.isValid("11010519491231002X"));
        assertTrue(IdCardUtil.isValid("11010519491231002x"));
        assertTrue(IdCardUtil.isValid("460100199001011230"));
        assertFalse(IdCardUtil.isValid("110105194912310021"));
        assertFalse(IdCardUtil.isValid("46010019900230123X"));
        assertFalse(IdCardUtil.isValid("460100209901011232"));
        assertFalse(IdCardUtil.isValid("11010519491231002"));
        assertFalse(IdCardUtil.isValid("11010519491231002X1"));
        assertFalse(IdCardUtil.isValid("1101051949123100AX"));
        assertFalse(IdCardUtil.isValid(""));

        assertEquals("1949-12-31", IdCardUtil.getBirthday("11010519491231002X"));
        // Gender follows the parity of the 17th character: 2 is even and reads as female, and 3 in
        // the next number is odd and reads as male.
        assertEquals("女", IdCardUtil.getGender("11010519491231002X"));
        assertEquals("男", IdCardUtil.getGender("460100199001011230"));
    }

    @Test
    public void mobileNumbersAreCheckedAndMasked() {
        // The number must be eleven digits starting with 1; a second digit of 3 or 9 passes, while
        // 2 is refused.
        assertTrue(ChineseCharUtils.isMobileNumber("13812345678"));
        assertTrue(ChineseCharUtils.isMobileNumber("19912345678"));
        assertFalse(ChineseCharUtils.isMobileNumber("12812345678"));
        assertFalse(ChineseCharUtils.isMobileNumber("23812345678"));
        assertFalse(ChineseCharUtils.isMobileNumber("1381234567"));
        assertFalse(ChineseCharUtils.isMobileNumber("138123456789"));
        assertFalse(ChineseCharUtils.isMobileNumber("1381234567a"));
        assertFalse(ChineseCharUtils.isMobileNumber(""));

        // The first three and last four digits are kept, and the middle four are masked.
        assertEquals("138****5678", ChineseCharUtils.formatMobile("13812345678"));

        assertTrue(ChineseCharUtils.containsChinese("/sdcard/图片/a.jpg"));
        assertFalse(ChineseCharUtils.containsChinese("/sdcard/pic/a.jpg"));
        // The text is split on the separator and joined with the replacement; an empty separator
        // changes nothing.
        assertEquals("1.修复\n2.优化", ChineseCharUtils.format("1.修复;2.优化", ";", "\n"));
        assertEquals("1.修复;2.优化", ChineseCharUtils.format("1.修复;2.优化", "", "\n"));
    }

    @Test
    public void signIsTheLowerCaseMd5OfTheValuesInKeyOrder() {
        // The expected digests are fixed lower-case hex, so any change of hash, letter case or
        // text encoding fails here.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtil.sign("abc"));
        assertEquals("2164da72eb0a6cd76f2795b4ce4ea0c8", SignUtil.sign("挂号张三"));
        // device, sn, timestamp, token, utype: the key order in which the server joins them
        String keyOrder = "d" + "SN1" + "1700000000000" + "t1" + "1";
        // The same values joined in insertion order give a different digest, so the join must
        // follow key order.
        String putOrder = "SN1" + "t1" + "1" + "d" + "1700000000000";
        assertEquals("5e38c5292e90333578d8c2641997a523", SignUtil.sign(keyOrder));
        assertNotEquals(SignUtil.sign(keyOrder), SignUtil.sign(putOrder));
    }

    @Test
    public void cacheSurvivesANewInstanceAndForgetsRemovedKeys() {
        AppContext.init(RuntimeEnvironment.getApplication());
        FamilyVo family = new FamilyVo();
        family.id = 7;
        family.realname = "张三";
        family.relation = "1";
        HisCardVo card = new HisCardVo();
        card.patientMedicalCardNumber = "A1";
        family.hisBusCardList = Collections.singletonList(card);
        CacheManager cache = CacheManager.getInstance();
        cache.put("token", "t1");
        // The second put overwrites the first, so only t2 is read back.
        cache.put("token", "t2");
        cache.put("isLogin", true);
        // The Object cast picks the object overload, and getString still reads the value back.
        cache.put("sn", (Object) "SN1");
        cache.put("SelectedFamilyVo", family);

        // A new instance sees the persisted values, as after a restart, so storage is not per
        // instance.
        CacheManager restarted = new CacheManager();
        assertEquals("t2", restarted.getString("token"));
        assertTrue(restarted.getBoolean("isLogin"));
        assertEquals("SN1", restarted.getString("sn"));
        FamilyVo read = restarted.get("SelectedFamilyVo", FamilyVo.class);
        assertEquals(7, read.id);
        assertEquals("张三", read.realname);
        assertEquals("1", read.relation);
        assertEquals("A1", read.hisBusCardList.get(0).patientMedicalCardNumber);

        // A write through one instance is seen by the other, and putting an empty string or null
        // clears the stored object.
        restarted.put("SelectedFamilyVo", (Object) "");
        assertNull(cache.get("SelectedFamilyVo", FamilyVo.class));
        restarted.put("SelectedFamilyVo", (Object) null);
        assertNull(cache.get("SelectedFamilyVo", FamilyVo.class));
        // A removed key falls back to defaults: an empty string from getString, the given value
        // when one is passed, and false for booleans unless a default is given.
        assertEquals("", cache.getString("SelectedFamilyVo"));
        assertEquals("none", cache.getString("SelectedFamilyVo", "none"));
        assertFalse(cache.getBoolean("never"));
        assertTrue(cache.getBoolean("never", true));
    }
}
