/*
 * Builds a MultipartEntity from two text parts and one image part and compares what writeTo
 * produces, byte for byte, with a body assembled by hand around the boundary read from its
 * Content-Type header; the content length, getContent and isRepeatable must agree with that same
 * output.
 */
package com.bellalor.volume.network.multipart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The multipart/form-data body a comment is posted with, byte for byte. */
public class MultipartEntityTest {

	@Test
	public void partsAreWrittenBetweenBoundariesInOrder() throws Exception {
		MultipartEntity entity = new MultipartEntity();
		// The non-ASCII text must be written as UTF-8, and the null value must give an empty part
		// body, which is the blank line in the expected text.
		entity.addPart(new StringPart("data[Comment][comment]", "Café \u2615"));
		entity.addPart(new StringPart("data[Comment][name]", null));
		// The image bytes hold a zero and a CR LF, which must pass through untouched rather than
		// be treated as text or a separator.
		entity.addPart(new ImageBytesPart("data[Comment][upload]", new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, '\r', '\n'}, "noAvatar.png", "image/png"));

		String type = entity.getContentType().getValue();
		assertTrue(type, type.startsWith("multipart/form-data; boundary="));
		// The boundary is whatever follows the first '=' in the header, so the test does not
		// depend on how it is generated.
		String boundary = type.substring(type.indexOf('=') + 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"data[Comment][comment]\"\r\n\r\nCafé \u2615\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"data[Comment][name]\"\r\n\r\n\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"data[Comment][upload]\"; filename=\"noAvatar.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, '\r', '\n'});
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

		ByteArrayOutputStream written = new ByteArrayOutputStream();
		entity.writeTo(written);
		assertArrayEquals(out.toByteArray(), written.toByteArray());
		assertEquals(written.size(), entity.getContentLength());
		assertArrayEquals(written.toByteArray(), entity.getContent().readAllBytes());
		assertTrue(entity.isRepeatable());
	}
}
