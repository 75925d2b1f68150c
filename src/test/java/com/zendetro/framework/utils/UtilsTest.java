/*
 * Exercises the password checks in VerifyUtil, the JSON helpers in JsonUtil and the font from
 * ImgFontByte against fixed inputs and expected outputs. The JSON cases map onto the public fields
 * of Item. The malformed-input cases require failures to come back as null or an empty string,
 * because a thrown exception would fail the test.
 */
package com.zendetro.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UtilsTest {

	/**
	 * Public fields with no accessors. The expected JSON strings list name before n, so
	 * serialization must follow that order.
	 */
	public static class Item implements Serializable {
		public String name;
		public int n;
	}

	@Test
	public void passwordRules() {
		assertTrue(VerifyUtil.validateLen("Abc12345"));
		// The two inputs differ by one character, so the minimum length lies between seven and
		// eight.
		assertFalse(VerifyUtil.validateLen("Abc1234"));

		assertTrue(VerifyUtil.validateInput("abcDEF12"));
		assertTrue(VerifyUtil.validateInput("abc!ef12"));
		assertFalse(VerifyUtil.validateInput("abcdefg12"));

		assertTrue(VerifyUtil.validateKey("Kb7Zp@9x"));
		assertFalse(VerifyUtil.validateKey("xQWER9"));
		assertFalse(VerifyUtil.validateKey("xrewq9"));
		assertFalse(VerifyUtil.validateKey("x!@#$y"));
		assertFalse(VerifyUtil.validateKey("x;lkjy"));

		// True means the password passes. The mixed-case pair fails while the unrelated pair
		// passes, so a case-insensitive occurrence of the name is rejected.
		assertFalse(VerifyUtil.validateContainsName("Admin", "xxADMIN12"));
		assertTrue(VerifyUtil.validateContainsName("admin", "Pass123!"));

		// A password that spells the name with symbol and digit substitutions is rejected.
		assertFalse(VerifyUtil.validateReplace("admin", "@dm1n2024"));
		assertTrue(VerifyUtil.validateReplace("admin", "Xyz!9Qw"));
	}

	@Test
	public void jsonConversions() {
		Item item = JsonUtil.jsonToObject("{\"name\":\"a\",\"n\":2}", Item.class);
		assertEquals("a", item.name);
		assertEquals(2, item.n);
		String data = "{\"item\":{\"name\":\"b\",\"n\":3},\"items\":[{\"name\":\"c\"}],\"msg\":\"ok\"}";
		assertEquals(3, JsonUtil.parseJsonToObject(data, "item", Item.class).n);
		// A nested object comes back as raw JSON text, and a string value comes back without its
		// quotes.
		assertEquals("{\"name\":\"b\",\"n\":3}", JsonUtil.parseJson(data, "item"));
		assertEquals("ok", JsonUtil.parseJson(data, "msg"));
		assertEquals("c", JsonUtil.parseJsonToList(data, "items", Item.class).get(0).name);
		// A key absent from the input yields null rather than an empty list.
		assertNull(JsonUtil.parseJsonToList(data, "none", Item.class));
		// With a null key, the whole input is parsed as the array.
		List<Item> list = JsonUtil.parseJsonToList("[{\"n\":5}]", null, Item.class);
		assertEquals(5, list.get(0).n);
		assertEquals("{\"name\":\"a\",\"n\":2}", JsonUtil.parseObjectToJson(item));
		assertEquals("[{\"name\":\"a\",\"n\":2}]", JsonUtil.parseListToJson(Arrays.asList(item)));
		assertEquals("{\"k\":1}", JsonUtil.parseMapToJson(Collections.<String, Object>singletonMap("k", 1)));

		assertNull(JsonUtil.jsonToObject("{bad", Map.class));
		assertNull(JsonUtil.parseJsonToObject("{bad", "item", Item.class));
		assertNull(JsonUtil.parseJsonToList("{bad", null, Item.class));
		assertEquals("", JsonUtil.parseJson("{bad", "msg"));
	}

	@Test
	public void imageFont() {
		// Only the size and the plain style are checked, not the font face.
		Font font = new ImgFontByte().getFont(18);
		assertEquals(18, font.getSize());
		assertTrue(font.isPlain());
	}
}
