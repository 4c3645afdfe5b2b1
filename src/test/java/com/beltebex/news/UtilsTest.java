package com.beltebex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltebex.util.Utils;

import org.junit.Test;

import java.util.TimeZone;

/** The text rules of Utils that the forms and the server answers rest on. */
public class UtilsTest {

	@Test
	public void decodeUnicodeTurnsOnlyUnicodeEscapesIntoCharacters() {
		assertEquals("{\"msg\":\"已回复A\"}", Utils.decodeUnicode("{\"msg\":\"\\u5df2\\u56DE\\u590d\\u0041\"}"));
		assertEquals("a\\\\u0041", Utils.decodeUnicode("a\\\\u0041")); // an escaped backslash stays a pair
		assertEquals("\\n\\u12", Utils.decodeUnicode("\\n\\u12")); // other escapes and a cut-off tail stay
		assertEquals("\\u12G4", Utils.decodeUnicode("\\u12G4"));
		assertNull(Utils.decodeUnicode(null));
	}

	@Test
	public void formatTimeTakesSecondsAloneAndMillisWithAPattern() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			assertEquals("2024-06-02 03:46", Utils.formatTime(1717300000L));
			assertEquals("2024-06-02", Utils.formatTime(1717300000000L, "yyyy-MM-dd"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void isPhoneWantsElevenDigitsStartingWithOne() {
		assertTrue(Utils.isPhone("13800138000"));
		assertFalse(Utils.isPhone("23800138000"));
		assertFalse(Utils.isPhone("1380013800"));
		assertFalse(Utils.isPhone("138001380001"));
		assertFalse(Utils.isPhone("1380013800a"));
		assertFalse(Utils.isPhone(null));
	}

	@Test
	public void isEmailWantsNameAtDomainWithLetterEnding() {
		assertTrue(Utils.isEmail("zhang.san+1@mail.example.com"));
		assertFalse(Utils.isEmail("zhangsan@example"));
		assertFalse(Utils.isEmail("zhangsan@example.c"));
		assertFalse(Utils.isEmail("zhang san@example.com"));
		assertFalse(Utils.isEmail("zhangsan@@example.com"));
		assertFalse(Utils.isEmail("@example.com"));
		assertFalse(Utils.isEmail(null));
	}

	@Test
	public void testPwdWantsSixToSixteenLettersOrDigits() {
		assertTrue(Utils.testPwd("abc123"));
		assertTrue(Utils.testPwd("ABCdef1234567890"));
		assertFalse(Utils.testPwd("abc12"));
		assertFalse(Utils.testPwd("ABCdef12345678901"));
		assertFalse(Utils.testPwd("abc 123"));
		assertFalse(Utils.testPwd("abc12!"));
		assertFalse(Utils.testPwd(null));
	}
}
