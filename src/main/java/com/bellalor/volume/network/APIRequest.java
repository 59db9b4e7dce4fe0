package com.bellalor.volume.network;

import android.os.Bundle;

import com.bellalor.volume.enums.RequestType;
import com.bellalor.volume.network.multipart.MultipartEntity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * One request for APICommunicator. The params bundle travels with the request so that callers can
 * read back what was asked, such as the page; the query params are the form fields of a POST.
 */
public class APIRequest {
	public static final String TAG = "APIRequest";
	
	private int _httpMethod;
	private String _url;
	private RequestType _type;
	private Bundle _params;
	private ArrayList<NameValuePair> _queryParams;
	private MultipartEntity _multipartEntity;
	
	public int getHttpMethod(){return _httpMethod;}
	public String getUrl(){return _url;}
	public RequestType getType(){return _type;}
	public Bundle getParams(){return _params;}
	public ArrayList<NameValuePair> getQueryParams(){return _queryParams;}
	public MultipartEntity getMultipartEntity(){return _multipartEntity;}
	
	/**
	 * httpMethod is APICommunicator.REQUEST_TYPE_GET (1) or REQUEST_TYPE_POST (2). params and
	 * queryParams may be null.
	 */
	public APIRequest(int httpMethod, String url, RequestType type, Bundle params, ArrayList<NameValuePair> queryParams){
		_httpMethod = httpMethod;
		_url = url;
		_type = type;
		_params = params;
		_queryParams = queryParams;
	}
	
	/**
	 * A POST with a multipart entity sends it as the body instead of the query params.
	 */
	public void setMultipartEntity(MultipartEntity entity){
		_multipartEntity = entity;
	}
}
