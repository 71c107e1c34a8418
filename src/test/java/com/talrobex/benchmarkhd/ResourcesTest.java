/*
 * Checks that every id listed in public.xml equals the id the generated R class holds for the same
 * type and name, and that the runtime resolves that id back to the same type and name. The XML is
 * read by a path relative to the working directory, so the test must run from the module root.
 */
package com.talrobex.benchmarkhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	/** Every resource res/ holds (as public.xml lists them) has the id R.java gives its name. */
	@Test
	public void eachWrittenResourceHasTheIdOfItsNameInR() throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), StandardCharsets.UTF_8);
		Map<String, Integer> written = new HashMap<>();
		// Each match captures type, name and hex id; dots in names become underscores as in R
		// field names, giving keys of the form type + "/" + name.
		Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"([\\w.]+)\" id=\"0x(\\w+)\"").matcher(xml);
		while (m.find())
			written.put(m.group(1) + "/" + m.group(2).replace('.', '_'), Integer.parseUnsignedInt(m.group(3), 16));
		// Guards against the pattern matching nothing, which would let the final count check pass
		// at zero.
		assertTrue(written.size() > 100);
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				String key = type.getSimpleName() + "/" + field.getName();
				// Only static int fields named in public.xml are compared; array fields and names
				// absent from the XML are skipped.
				if (!written.containsKey(key) || field.getType() != int.class || !Modifier.isStatic(field.getModifiers()))
					continue;
				int id = field.getInt(null);
				assertEquals(key, (int) written.get(key), id);
				// Reverse lookup: the id must resolve to the same type and name, with dots again
				// turned into underscores.
				assertEquals(key, key, res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_'));
				checked++;
			}
		}
		// Every written entry must have been found in R exactly once.
		assertEquals(written.size(), checked);
	}
}
