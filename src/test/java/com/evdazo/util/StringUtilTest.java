package com.evdazo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The byte search that multipart parsing rests on, and the value rules of script arguments. */
public class StringUtilTest {

	private static byte[] b(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	public void indexOfFindsKeyAfterPartialMatch() {
		// "--a--ab" holds a partial "--ab" at 0 before the real one at 3
		assertEquals(3, StringUtil.indexOf(b("--a--ab"), b("--ab")));
		assertEquals(-1, StringUtil.indexOf(b("--a--a"), b("--ab")));
		assertEquals(-1, StringUtil.indexOf(new byte[0], b("x")));
	}

	@Test
	public void indexOfHonoursStartOffset() {
		assertEquals(4, StringUtil.indexOf(b("ab--ab"), b("ab"), 1));
	}

	@Test
	public void numbersAndQuotes() {
		assertTrue(StringUtil.isNumber("-42"));
		assertFalse(StringUtil.isNumber("4.2"));
		assertEquals("a b", StringUtil.removeSurroundingQuotes("\"a b\""));
		assertEquals("\"", StringUtil.removeSurroundingQuotes("\""));
	}
}
