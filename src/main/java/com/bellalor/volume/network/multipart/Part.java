package com.bellalor.volume.network.multipart;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One field of a multipart/form-data body. A file part also carries a file name and a content
 * type; a plain field carries neither.
 */
public abstract class Part {
	
	private String _name;
	private byte[] _data;
	private String _fileName;
	private String _mimeType;
	
	protected Part(String name, byte[] data, String fileName, String mimeType){
		_name = name;
		_data = data;
		_fileName = fileName;
		_mimeType = mimeType;
	}
	
	/**
	 * Writes the part's headers, the blank line and its data; the boundary lines around it are
	 * MultipartEntity's.
	 */
	void writeTo(ByteArrayOutputStream out){
		String headers = "Content-Disposition: form-data; name=\"" + _name + "\"";
		if(_fileName != null){
			headers += "; filename=\"" + _fileName + "\"";
		}
		headers += "\r\n";
		if(_mimeType != null){
			headers += "Content-Type: " + _mimeType + "\r\n";
		}
		byte[] bytes = (headers + "\r\n").getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
		out.write(_data, 0, _data.length);
	}
}
