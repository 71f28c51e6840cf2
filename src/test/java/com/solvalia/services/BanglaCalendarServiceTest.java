/*
 * Plain JUnit checks of BanglaCalendarService, with dates given as dd-MM-yyyy and results in
 * Bengali as day, month and year.
 */
package com.solvalia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Locale;

import org.junit.Test;

public class BanglaCalendarServiceTest {

	@Test
	public void banglaYearTurnsOnFourteenthApril() {
		BanglaCalendarService service = new BanglaCalendarService();
		// The thirteenth gives the last day of the ending year and the fourteenth the first day of
		// the next.
		assertEquals("৩০ চৈত্র, ১৪২১", service.getbangladate("13-04-2015"));
		assertEquals("০১ বৈশাখ, ১৪২২", service.getbangladate("14-04-2015"));
		assertEquals("৩০ চৈত্র, ১৪২২", service.getbangladate("13-04-2016"));
		assertEquals("৩০ চৈত্র, ১৪২৪", service.getbangladate("13-04-2018"));
	}

	@Test
	public void monthRollsOverOnFourteenthJanuary() {
		assertEquals("৩০ পৌষ, ১৪৩২", new BanglaCalendarService().getbangladate("13-01-2026"));
		assertEquals("০১ মাঘ, ১৪৩২", new BanglaCalendarService().getbangladate("14-01-2026"));
	}

	@Test
	public void twoThousandIsALeapYear() {
		assertEquals("১৮ ফাল্গুন, ১৪০৬", new BanglaCalendarService().getbangladate("01-03-2000"));
	}

	@Test
	public void weekdayIsFoundOnAPhoneSetToBengali() {
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			String english = new BanglaCalendarService().get_dayname();
			// Compared against the name found under a US default, so a Bengali default locale must
			// not change the result.
			Locale.setDefault(new Locale("bn", "BD"));
			String bengali = new BanglaCalendarService().get_dayname();
			assertNotNull(bengali);
			assertEquals(english, bengali);
		} finally {
			// Restored because the default locale is shared by everything else running in this
			// JVM.
			Locale.setDefault(before);
		}
	}
}
