/*
 * Captures standard output while GetVersionCode.main runs and checks that the only thing printed
 * is the version string.
 */
package com.talvebex.freegiftcards;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

	@Test
	public void printsTheVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// trim ignores surrounding whitespace such as a line ending.
		assertEquals("0.0.25", buf.toString().trim());
	}
}
