/*
 * Checks StringUtil's emptiness tests, joins, key-value parsing, marker-based substrings, and
 * reflective joins of an object's fields. The reflective asserts expect fields in declaration
 * order, stopping at the field named by the flag.
 */
package com.nnk.utils.http.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class StringUtilTest {

	@SuppressWarnings("unused")
	private static class Order {
		private String id = "7";
		private String amount = "100";
		private String sign = "x";
		/**
		 * Declared after the flag field sign, so its value must never appear in any join.
		 */
		private String after = "never";
	}

	@Test
	void emptinessAndJoins() {
		assertTrue(StringUtil.isAnyEmpty("a", null));
		assertFalse(StringUtil.isAnyEmpty("a", "b"));
		assertTrue(StringUtil.isNotEmpty("a"));
		// Each element is followed by "|", the last one included.
		assertEquals("a|b|", StringUtil.getAppendString("a", "b"));
		// An empty string, the text "null" and a null element each become NA, and the results are
		// joined by spaces.
		assertEquals("a NA NA NA", StringUtil.transitionProtocol(new String[] { "a", "", "null", null }));
	}

	@Test
	void keyValueToMap() {
		Map<String, String> map = StringUtil.KeyValueToMap("a=1&b=2", "&", "=");
		assertEquals(Map.of("a", "1", "b", "2"), map);
		// Each pair splits at its first "=" only: s=x== keeps the value x==, and b= keeps an empty
		// value.
		assertEquals(Map.of("a", "1", "b", "", "s", "x=="), StringUtil.KeyValueToMap("a=1&b=&s=x==", "&", "="));
	}

	@Test
	void subStrings() {
		String src = "x<a>body</a>y";
		assertEquals("body", StringUtil.subString(src, "<a>", "</a>"));
		// The Before form keeps the start marker, and the After form keeps both markers.
		assertEquals("<a>body", StringUtil.subStringByStrBefore(src, "<a>", "</a>"));
		assertEquals("<a>body</a>", StringUtil.subStringByStrAfter(src, "<a>", "</a>"));
	}

	@Test
	void appendFieldsUpToFlag() {
		Order order = new Order();
		assertEquals("id7amount100", StringUtil.getAppendStr(order, "sign"));
		assertEquals("7&100&", StringUtil.getAppendStrByValue(order, "sign", "&"));
		assertEquals("id=7&amount=100&", StringUtil.getAppendStrByKeyValue(order, "sign", "=", "&"));
	}
}
