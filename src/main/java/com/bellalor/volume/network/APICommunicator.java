/*
 * Runs one HTTP GET or POST on an AsyncTask background thread and hands the parsed JSON result to
 * a listener on the UI thread. query picks a private get or post variant from the APIRequest's
 * method and payload; these store the method, form params and multipart entity in fields and then
 * call execute, so doInBackground works from that shared state. doInBackground reads the body as
 * UTF-8 text, turns it into a JSONObject, and returns an APIResponse with the status code, or null
 * after setting _status on failure. onPostExecute then calls the error or the response callback,
 * tagged with the DataType given at construction. Because an AsyncTask can be executed only once,
 * each instance serves one query.
 */
package com.bellalor.volume.network;

import android.os.AsyncTask;

import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.interfaces.APICommunicatorListener;
import com.bellalor.volume.network.multipart.MultipartEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A generic JSON enabled, AsyncTask driven web service request class
 *
 */
public class APICommunicator extends AsyncTask<String, Void, APIResponse>{
	public static final String TAG = "APICommunicator";
	
	/**
	 * The request types are 0 for unknown, 1 for GET and 2 for POST; the constructor starts at
	 * unknown until query picks a method.
	 */
	public static final int REQUEST_TYPE_UNKNOWN = 0;
	public static final int REQUEST_TYPE_GET = REQUEST_TYPE_UNKNOWN + 1;
	public static final int REQUEST_TYPE_POST = REQUEST_TYPE_GET + 1;
	
	/**
	 * Both are in milliseconds: 15 s to connect and 15 s of socket inactivity while waiting for
	 * data.
	 */
	private static final int CONNECTION_TIMEOUT = 15000;
	private static final int SOCKET_TIMEOUT = 15000;
	
	private DataType _type;
	private DefaultHttpClient _httpClient;
	private APICommunicatorListener _listener;
	private APICommunicatorStatus _status;
	private List<NameValuePair> _params;
	private MultipartEntity _multipartEntity;
	private APIRequest _request;
	private int _httpMethod;
	
	/**
	 * With no listener, onPostExecute drops the result silently.
	 */
	public void setListener(APICommunicatorListener listener){
		_listener = listener;
	}
	
	public APICommunicator(DataType type){
		_type = type;
		_httpMethod = REQUEST_TYPE_UNKNOWN;
	}

	/**
	 * The request must be non-null; a method other than GET or POST calls nothing, so the task
	 * never runs and no callback fires.
	 */
	public void query(APIRequest request){
		_request = request;
		
		if(_request.getHttpMethod() == REQUEST_TYPE_GET){
			get(_request.getUrl());
		}
		else if(_request.getHttpMethod() == REQUEST_TYPE_POST){
			// No params and no multipart gives a bare POST, params alone a form POST, and a
			// multipart entity the three-argument variant.
			if(_request.getQueryParams() == null && _request.getMultipartEntity() == null)
			{
				post(_request.getUrl());
			}
			else if(_request.getMultipartEntity() == null){
				post(_request.getUrl(), request.getQueryParams());	
			}
			else{
				post(_request.getUrl(), request.getQueryParams(), request.getMultipartEntity());
			}

		}
	}
	
	
	private void get(String url){
		_httpMethod = REQUEST_TYPE_GET;
		execute(url);
	}
	
	private void post(String url){
		post(url, null);
	}
	
	private void post(String url, List<NameValuePair> params){
		_httpMethod = REQUEST_TYPE_POST;
		_params = params;
		execute(url);
	}

	private void post(String url, List<NameValuePair> params, MultipartEntity entity){
		_httpMethod = REQUEST_TYPE_POST;
		_params = params;
		_multipartEntity = entity;
		execute(url);
	}
	
	@Override
	protected APIResponse doInBackground(String... url) {
		
		// Reached only when execute is called directly rather than through query.
		if(_httpMethod == REQUEST_TYPE_UNKNOWN){
			throw new IllegalStateException("Unknown request type, use get() or post() methods");
		}
		
		HttpResponse response = null;		
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
		
		// A new client is built for each run with the timeouts above.
		_httpClient = new DefaultHttpClient(httpParameters);
		
		if(_httpMethod == REQUEST_TYPE_GET){
			response = executeGet(url);
		}
		else{
			response = executePost(url);
		}
		
		
		// A null response means executeGet or executePost caught an exception and has already set
		// _status for the error callback.
		if(response == null)
		{ 
			return null;
		}
		
		//get the content of the response
		int statusCode = 0;
		JSONObject jObj = null;
		String json = null;
		HttpEntity httpEntity = null;
	    InputStream is = null;
	    

		try
		{
			httpEntity = response.getEntity();
			is = httpEntity.getContent();
		}
		catch(IOException e)
		{
			_status = APICommunicatorStatus.IO_ERROR;
			e.printStackTrace();
			return null;
		}
		
		try 
		{
            // The reader buffer is 8 characters; each line gets a newline back, which JSON parsing
            // ignores.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();

            json = sb.toString();

        } catch (Exception e) {
        	// Any failure while reading the body is reported as UNKNOWN_ERROR.
        	_status = APICommunicatorStatus.UNKNOWN_ERROR;
        	e.printStackTrace();
        	return null;
        }		
		
		try
        {
                // The body is tried as an object first, then as an array wrapped under "results",
                // so "[1,2]" becomes {"results":[1,2]} and listeners always get a JSONObject.
                jObj = new JSONObject(json);
        }
        catch (JSONException e) 
        {
        	try
            {
        		JSONArray arr = new JSONArray(json);
                jObj = new JSONObject();
                jObj.put("results", arr);
        	}
        	catch(JSONException ex)
            {
        		_status = APICommunicatorStatus.JSON_PARSE_ERROR;
            	e.printStackTrace();
            	return null;
            }
        }
		
		// The status code is read only after parsing succeeds, so a non-2xx reply with a JSON body
		// still reaches onAPICommunicationResponse, while a non-JSON error page ends as
		// JSON_PARSE_ERROR.
		statusCode = response.getStatusLine().getStatusCode();
		
		return new APIResponse(_request, statusCode, jObj);
	}
	

	private HttpResponse executeGet(String... url) {
		HttpResponse response = null;
		
		// Only the first URL passed to execute is used.
		String urlStr = url[0];
		HttpGet get = new HttpGet(urlStr);			
		
		
        try 
        {
			response = _httpClient.execute(get);
		} 
        catch (UnsupportedEncodingException e) 
        {
        	_status = APICommunicatorStatus.UNSUPPORTED_ENCODING_ERROR;
			e.printStackTrace();
		} 
        catch (ClientProtocolException e) 
        {
           	_status = APICommunicatorStatus.CLIENT_PROTOCOL_ERROR;
			e.printStackTrace();
		} 
        catch (IOException e) 
        {
           	_status = APICommunicatorStatus.IO_ERROR;
			e.printStackTrace();
		}
		return response;
	}
	
	private HttpResponse executePost(String... url) {
		HttpResponse response =  null;
		
		String urlStr = url[0];
		HttpPost post = new HttpPost(urlStr);		
        try 
        {
        	if(_params != null){
    			post.setEntity(new UrlEncodedFormEntity(_params, "UTF-8"));        		
        	}
        	
        	// When both params and a multipart entity are set, the multipart entity replaces the
        	// form entity because it is set last.
        	if(_multipartEntity != null){
        		post.setEntity(_multipartEntity);
        	}
			
        	  
        	response = _httpClient.execute(post);
		} 
        catch (UnsupportedEncodingException e) 
        {
        	_status = APICommunicatorStatus.UNSUPPORTED_ENCODING_ERROR;
			e.printStackTrace();
		} 
        catch (ClientProtocolException e) 
        {
           	_status = APICommunicatorStatus.CLIENT_PROTOCOL_ERROR;
			e.printStackTrace();
		} 
        catch (IOException e) 
        {
           	_status = APICommunicatorStatus.IO_ERROR;
			e.printStackTrace();
		}
		return response;
	}
	
	
	@Override
	protected void onPostExecute(APIResponse response) {
		super.onPostExecute(response);
		// Runs on the UI thread; a null result means failure and passes along the last _status
		// that was recorded.
		if(_listener != null){
		if(response == null){
				_listener.onAPICommunicationError(_type, _request, _status);
			}
			else{
				_listener.onAPICommunicationResponse(_type, response);
			}
		}
	}
	
	private String convertStreamToString(InputStream is) throws Exception 
	{
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) 
	    {
	      sb.append(line);
	    }
	    is.close();
	    return sb.toString();
	}
}
