/*
 * Reads target/aapt/R.java, splits it into class bodies that end at a line of four spaces and a
 * brace, and compares each id the pattern finds with the committed R field of the same name,
 * skipping styleable. Ids are compared as lowercase hex without 0x, e.g. 0x7f020001 against
 * "7f020001". checked > 0 makes the test fail when the patterns match nothing.
 */
package com.bellalor.wil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every resource that aapt packs must keep the id that the committed R gives it. */
public class ResourceIdsTest {

	@Test
	public void packedIdsMatchCommittedR() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/aapt/R.java")), "UTF-8");
		Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(generated);
		int checked = 0;
		while (type.find()) {
			if (type.group(1).equals("styleable")) continue;
			Matcher id = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
			while (id.find()) {
				String name = type.group(1) + "/" + id.group(1);
				int committed = Class.forName("com.bellalor.wil.R$" + type.group(1)).getField(id.group(1)).getInt(null);
				assertEquals(name, Integer.toHexString(committed), id.group(2).substring(2));
				checked++;
			}
		}
		assertTrue(checked > 0);
	}
}
