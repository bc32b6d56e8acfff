/*
 * Checks JsExecutor running a named JavaScript function, given either as source text or as a file,
 * with numeric arguments. A missing function name yields null.
 */
package com.nnk.utils.js;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsExecutorTest {

	/**
	 * factor is never defined in this script. Both asserts imply it is 1 when the script runs:
	 * 2*3+1 gives "7" and 3*4+1 gives "13". Adding '' makes each result a string.
	 */
	private static final String JS = "function calc(a, b) { return a * b + factor + ''; }";

	@Test
	void executeJsString() {
		assertEquals("7", JsExecutor.executeJsString(JS, "calc", 2, 3));
		assertNull(JsExecutor.executeJsString(JS, "missing", 2, 3));
	}

	@Test
	void executeJsfile(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("calc.js"), JS);
		assertEquals("13", JsExecutor.executeJsfile(file.toString(), "calc", 3, 4));
	}
}
