/*
 * Tests U: isempty is true for null and "" but not "0", reg_phone takes eleven-digit numbers and
 * rejects ten or twelve digits, a leading 2 or a letter, and LongdatetoString formats a count of
 * seconds in the default time zone.
 */
package com.bf.crc360_new.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

/** U 的检查与时间格式化 */
public class UTest {

	@Test
	public void isemptyIsTrueForNullAndEmptyOnly() {
		assertTrue(U.isempty(null));
		assertTrue(U.isempty(""));
		assertFalse(U.isempty("0"));
	}

	@Test
	public void regPhoneAcceptsElevenDigitMobileNumbers() {
		assertTrue(U.reg_phone("13800138000"));
		assertTrue(U.reg_phone("18912345678"));
		assertFalse(U.reg_phone("1380013800"));
		assertFalse(U.reg_phone("138001380001"));
		assertFalse(U.reg_phone("23800138000"));
		assertFalse(U.reg_phone("1380013800a"));
	}

	@Test
	public void longdatetoStringTakesSeconds() {
		TimeZone old = TimeZone.getDefault();
		// UTC is set so the day and hour do not depend on the machine's zone. The finally block
		// puts the old zone back for the tests that follow.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// 1500033600 秒 = 2017-07-14 12:00 UTC
			assertEquals("2017-07-14", U.LongdatetoString("yyyy-MM-dd", 1500033600L));
			assertEquals("2017-07-14 12:00", U.LongdatetoString("yyyy-MM-dd HH:mm", 1500033600L));
		} finally {
			TimeZone.setDefault(old);
		}
	}
}
