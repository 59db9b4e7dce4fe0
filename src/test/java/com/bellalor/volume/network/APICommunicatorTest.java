/*
 * Drives APICommunicator through single requests against the test backend and checks what its
 * listener receives: news pages that parse and page correctly, a parse error for a body that is
 * not JSON, a form-encoded fan post and a multipart comment post. Each test calls query, which
 * clears the two result fields, sends one request, then idles the main looper until the listener
 * has set one of them or ten seconds have passed. Because the fields are shared, each query's
 * result replaces the one before it within a test.
 */
package com.bellalor.volume.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.bellalor.volume.TestBackend;
import com.bellalor.volume.constants.APIConstants;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.RequestType;
import com.bellalor.volume.interfaces.APICommunicatorListener;
import com.bellalor.volume.models.CommentsModel;
import com.bellalor.volume.models.FanUpdateModel;
import com.bellalor.volume.models.NewsModel;
import com.bellalor.volume.network.multipart.ImageBytesPart;
import com.bellalor.volume.network.multipart.MultipartEntity;
import com.bellalor.volume.network.multipart.StringPart;

/** The app's network code against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class APICommunicatorTest {

	/**
	 * Band id given as the first argument of the news and fan-update URL templates.
	 */
	private static final String BAND = "12";

	/**
	 * Written by the listener callbacks; the wait loop in query stops as soon as either field is
	 * non-null.
	 */
	private APIResponse _response;
	private APICommunicatorStatus _error;

	@Before
	public void startBackend() throws Exception {
		// Called only for its side effect before each test; the returned URL is discarded here and
		// fetched again where a test needs it.
		TestBackend.apiUrl();
	}

	/**
	 * If neither callback arrives within ten seconds both fields stay null, so a test that then
	 * reads _response fails with a NullPointerException instead of hanging.
	 */
	private void query(int method, String url, ArrayList<NameValuePair> params, MultipartEntity entity) {
		_response = null;
		_error = null;
		// The listener ignores the data type it is given, so NEWS serves for every request
		// whatever the URL.
		APICommunicator communicator = new APICommunicator(DataType.NEWS);
		communicator.setListener(new APICommunicatorListener() {
			public void onAPICommunicationResponse(DataType type, APIResponse response) { _response = response; }
			public void onAPICommunicationError(DataType type, APIRequest request, APICommunicatorStatus status) { _error = status; }
		});
		// Params and entity may both be null; every test passes at most one of them, so GETs, a
		// form post and a multipart post are each covered.
		APIRequest request = new APIRequest(method, url, RequestType.INITIAL, null, params);
		request.setMultipartEntity(entity);
		communicator.query(request);
		// The deadline is wall-clock time, separate from the looper's simulated clock that idleFor
		// advances in 20 ms steps.
		long end = System.currentTimeMillis() + 10000;
		while (_response == null && _error == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	@Test
	public void newsPagesArriveUnderResultsUntilAnEmptyPage() {
		// The template takes band, 320 and a page number; page 1 gives five items and leaves
		// hasMore on.
		query(APICommunicator.REQUEST_TYPE_GET, String.format(APIConstants.GET_NEWS_URL, BAND, 320, 1), null, null);
		NewsModel news = new NewsModel(_response.getResponse());
		assertEquals(5, news.getNewsArrayList().size());
		assertTrue(news.hasMore());

		query(APICommunicator.REQUEST_TYPE_GET, String.format(APIConstants.GET_NEWS_URL, BAND, 320, 2), null, null);
		news.add(_response.getResponse());
		assertEquals(10, news.getNewsArrayList().size());
		// Item 0 comes from page 1 and item 5 from page 2, so different ids show that add appended
		// a new page rather than the same one again.
		assertFalse(news.getNewsArrayList().get(0).getId().equals(news.getNewsArrayList().get(5).getId()));

		// Page 9 is expected to hold no items, and adding it must turn hasMore off.
		query(APICommunicator.REQUEST_TYPE_GET, String.format(APIConstants.GET_NEWS_URL, BAND, 320, 9), null, null);
		news.add(_response.getResponse());
		assertFalse(news.hasMore());
	}

	@Test
	public void aBodyThatIsNoJsonIsAParseError() throws Exception {
		// A PNG the backend serves is a successful response whose body is not JSON, so the
		// expected error comes from parsing, not from the transport.
		query(APICommunicator.REQUEST_TYPE_GET, TestBackend.apiUrl().replace("/api", "/media/cover.png"), null, null);
		assertEquals(APICommunicatorStatus.JSON_PARSE_ERROR, _error);
	}

	@Test
	public void aFormPostRegistersTheFan() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data[Fan][os_type]", "2"));
		params.add(new BasicNameValuePair("data[Fan][email_address]", "ana@example.org"));
		// The device id in the URL is fixed for this test; a positive fan id in the reply shows
		// the backend holds a record for it.
		query(APICommunicator.REQUEST_TYPE_POST, String.format(APIConstants.POST_FAN_UPDATE_URL, BAND, "device-form-test"), params, null);
		FanUpdateModel fan = new FanUpdateModel(_response.getResponse());
		assertTrue(Integer.parseInt(fan.getFan().getId()) > 0);
	}

	@Test
	public void aMultipartCommentIsListedByTheNextGet() {
		// Text parts and a binary image part are mixed in one body; event_id 203 ties this post to
		// the GET below.
		MultipartEntity entity = new MultipartEntity();
		entity.addPart(new StringPart("data[Comment][comment]", "See you in Halifax"));
		entity.addPart(new StringPart("data[Comment][name]", "ana"));
		entity.addPart(new StringPart("data[Comment][lat]", "44.65"));
		entity.addPart(new StringPart("data[Comment][lon]", "-63.57"));
		entity.addPart(new StringPart("data[Comment][event_id]", "203"));
		entity.addPart(new ImageBytesPart("data[Comment][upload]", new byte[] {1, 2, 3}, "noAvatar.png", "image/png"));
		// Only that some response came back is checked here; the comment itself is proven by
		// reading it back.
		query(APICommunicator.REQUEST_TYPE_POST, APIConstants.POST_COMMENT_URL, null, entity);
		assertNotNull(_response);

		query(APICommunicator.REQUEST_TYPE_GET, String.format(APIConstants.GET_EVENT_COMMENTS_URL, "203"), null, null);
		CommentsModel comments = new CommentsModel(_response.getResponse());
		boolean listed = false;
		// The event may list other comments too, so every entry is scanned and the flag OR-ed
		// rather than checking one position.
		for (com.bellalor.volume.objects.Comment comment : comments.getCommentsArrayList()) {
			listed |= comment.getComment().equals("See you in Halifax") && comment.getName().equals("ana");
		}
		assertTrue(listed);
	}
}
