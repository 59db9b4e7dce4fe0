package com.bellalor.volume.network.multipart;

/**
 * A file field holding image bytes, such as data[Comment][upload].
 */
public class ImageBytesPart extends Part {
	
	public ImageBytesPart(String name, byte[] data, String fileName, String mimeType){
		super(name, data, fileName, mimeType);
	}
}
