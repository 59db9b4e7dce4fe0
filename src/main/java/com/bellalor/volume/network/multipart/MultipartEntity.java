/*
 * Builds a multipart/form-data body in an in-memory buffer under one random boundary. Each addPart
 * call writes the delimiter line, then lets the Part write its headers and data, then ends the
 * part with CRLF. The closing boundary is never stored; getBody appends it to a copy of the buffer
 * on every call, so the length, content and writeTo all rebuild the full body and parts can still
 * be added afterwards.
 */
package com.bellalor.volume.network.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data request body built in memory. Parts are sent in the order they were added.
 */
public class MultipartEntity extends AbstractHttpEntity {
	
	private String _boundary;
	private ByteArrayOutputStream _parts;
	
	public MultipartEntity(){
		// The random UUID's 32 hex digits, behind four dashes, make it unlikely that the boundary
		// occurs inside any part's data.
		_boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		_parts = new ByteArrayOutputStream();
		// The header must name this same boundary, or the server cannot split the parts.
		setContentType("multipart/form-data; boundary=" + _boundary);
	}
	
	public void addPart(Part part){
		writeAscii("--" + _boundary + "\r\n");
		part.writeTo(_parts);
		writeAscii("\r\n");
	}
	
	private void writeAscii(String text){
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		_parts.write(bytes, 0, bytes.length);
	}
	
	/**
	 * The parts followed by the closing boundary.
	 */
	private byte[] getBody(){
		// The buffer is only copied, never consumed, which is why isRepeatable can return true.
		byte[] parts = _parts.toByteArray();
		byte[] end = ("--" + _boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII);
		byte[] body = new byte[parts.length + end.length];
		System.arraycopy(parts, 0, body, 0, parts.length);
		System.arraycopy(end, 0, body, parts.length, end.length);
		return body;
	}
	
	@Override
	public boolean isRepeatable(){
		return true;
	}
	
	@Override
	public long getContentLength(){
		return getBody().length;
	}
	
	@Override
	public InputStream getContent(){
		return new ByteArrayInputStream(getBody());
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException{
		out.write(getBody());
	}
	
	@Override
	public boolean isStreaming(){
		return false;
	}
}
