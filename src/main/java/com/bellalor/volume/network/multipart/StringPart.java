package com.bellalor.volume.network.multipart;

import java.nio.charset.StandardCharsets;

/**
 * A plain form field, sent as UTF-8. A null value is sent empty.
 */
public class StringPart extends Part {
	
	public StringPart(String name, String value){
		super(name, (value == null ? "" : value).getBytes(StandardCharsets.UTF_8), null, null);
	}
}
