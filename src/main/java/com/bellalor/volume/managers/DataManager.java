/*
 * Keeps one in-memory copy of each kind of server data, keyed by DataType, and coordinates
 * fetching it. Each request method packs its parameters into a Bundle and hands it to requestData.
 * requestData either replays the cached result to that type's listeners or passes the request to
 * requestDataFromServer, which builds a URL, an HTTP method and form fields and sends them through
 * a new APICommunicator. The communicator reports back to onAPICommunicationResponse or
 * onAPICommunicationError. On success these store the timestamp, the request and the model for the
 * type, then notify every listener registered for it. Listeners receive only the type and the
 * request, and they read the model through the matching getter.
 */
package com.bellalor.volume.managers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bellalor.volume.constants.APIConstants;
import com.bellalor.volume.constants.Constants;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.RequestType;
import com.bellalor.volume.interfaces.APICommunicatorListener;
import com.bellalor.volume.interfaces.DataListener;
import com.bellalor.volume.models.AppInfoModel;
import com.bellalor.volume.models.BandModel;
import com.bellalor.volume.models.BeaconCheckinModel;
import com.bellalor.volume.models.CampaignsModel;
import com.bellalor.volume.models.CommentsModel;
import com.bellalor.volume.models.EventsModel;
import com.bellalor.volume.models.FanUpdateModel;
import com.bellalor.volume.models.NewsModel;
import com.bellalor.volume.models.NotificationsModel;
import com.bellalor.volume.models.OfficialModel;
import com.bellalor.volume.models.PrizeModel;
import com.bellalor.volume.models.SocialModel;
import com.bellalor.volume.models.SongsModel;
import com.bellalor.volume.models.VideosModel;
import com.bellalor.volume.network.APICommunicator;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.volume.network.APIResponse;
import com.bellalor.volume.objects.Message;
import com.bellalor.volume.objects.Social;
import com.bellalor.wil.R;
import com.bellalor.wil.VolumeApplication;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements APICommunicatorListener so that each APICommunicator it creates reports back here;
 * the constructor is private, so instances come only from getInstance.
 */
public class DataManager implements APICommunicatorListener {
	public static final String TAG = "DataManager";
	
	/**
	 * Created lazily by getInstance and never reset in this class.
	 */
	private static DataManager _instance;
	
	/**
	 * Epoch-millisecond time of the last stored server response, per type; 0 means no response yet
	 * or cleared, which makes the cache check in requestData fail.
	 */
	private long[] _lastUpdates;
	/**
	 * The last request whose response was stored, per type; it is handed to listeners and read
	 * back by the paging methods to compute the next page.
	 */
	private APIRequest[] _origRequests;
	/**
	 * One listener list per DataType, built in the constructor, so get(type.getType()) stays in
	 * range as long as getType stays within DataType.values().
	 */
	private ArrayList<ArrayList<DataListener>> _listeners;
	/**
	 * Band id formatted into most URLs; it is 0 until setBandId is called.
	 */
	private int _bandId;
	
	/**
	 * Cached models, each null until its type's first response and again after clearCachedData;
	 * onAPICommunicationResponse replaces them or appends to them.
	 */
	private SocialModel _socialData;
	private NewsModel _newsData;
	private EventsModel _allEventsData;
	private EventsModel _closeEventsData;
	private SongsModel _songsData;
	private VideosModel _videosData;
	private AppInfoModel _appInfoData;
	private BandModel _bandData;
	private CommentsModel _newsCommentsModel;
	private CommentsModel _eventCommentsModel;
	private OfficialModel _officialModel;
	private NotificationsModel _notificationsModel;
	private FanUpdateModel _fanUpdateModel;
	private CampaignsModel _campaignsModel;
	private PrizeModel _prizeModel;
	/**
	 * _prizeModel above is written by both PRIZE and PRIZE_SET_REDEEMABLE responses, while this
	 * field holds only PRIZE_STATE results.
	 */
	private PrizeModel _prizeStateModel;
	private Message _messageData;
	private BeaconCheckinModel _beaconCheckinModel;
	
	private DataManager() {
		// Arrays sized by the DataType count; throughout the class, getType() is used as the
		// constant's position in DataType.values().
		_lastUpdates = new long[DataType.values().length];
		_origRequests = new APIRequest[DataType.values().length];
		
		_listeners = new ArrayList<ArrayList<DataListener>>();
		for (int i = 0; i < DataType.values().length; i++) {
			_listeners.add(new ArrayList<DataListener>());
			// Already zero by Java default; zero marks each type as never fetched.
			_lastUpdates[i] = 0;
		}
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same instance afterward.
	 */
	public static DataManager getInstance() {
		if (_instance == null)
			_instance = new DataManager();
		return _instance;
	}
	
	/**
	 * Only stored: requests already sent keep the id they were formatted with, and cached data is
	 * not cleared when the id changes.
	 */
	public void setBandId(int bandId) {
		_bandId = bandId;
	}
	
	/**
	 * Each register/unregister pair below forwards to the generic methods with a fixed DataType
	 * and adds no checks of its own.
	 */
	public void registerSocialDataListener(DataListener listener) {
		registerDataListener(DataType.SOCIAL, listener);
	}
	
	public void unregisterSocialDataListener(DataListener listener) {
		unregisterDataListener(DataType.SOCIAL, listener);
	}
	
	public void registerNewsDataListener(DataListener listener) {
		registerDataListener(DataType.NEWS, listener);
	}
	
	public void unregisterNewsDataListener(DataListener listener) {
		unregisterDataListener(DataType.NEWS, listener);
	}
	
	/**
	 * One listener is attached to both ALL_EVENTS and CLOSE_EVENTS, so it gets callbacks for
	 * either and must look at the type argument.
	 */
	public void registerEventsDataListener(DataListener listener) {
		registerDataListener(DataType.ALL_EVENTS, listener);
		registerDataListener(DataType.CLOSE_EVENTS, listener);
	}
	
	public void unregisterEventsDataListener(DataListener listener) {
		unregisterDataListener(DataType.ALL_EVENTS, listener);
		unregisterDataListener(DataType.CLOSE_EVENTS, listener);
	}
	
	public void registerSongsDataListener(DataListener listener) {
		registerDataListener(DataType.SONGS, listener);
	}
	
	public void unregisterSongsDataListener(DataListener listener) {
		unregisterDataListener(DataType.SONGS, listener);
	}
	
	public void registerVideosDataListener(DataListener listener) {
		registerDataListener(DataType.VIDEOS, listener);
	}
	
	public void unregisterVideosDataListener(DataListener listener) {
		unregisterDataListener(DataType.VIDEOS, listener);
	}
	
	public void registerAppInfoDataListener(DataListener listener) {
		registerDataListener(DataType.APP_INFO, listener);
	}
	
	public void unregisterAppInfoDataListener(DataListener listener) {
		unregisterDataListener(DataType.APP_INFO, listener);
	}
	
	public void registerBandDataListener(DataListener listener) {
		registerDataListener(DataType.BAND, listener);
	}
	
	public void unregisterBandDataListener(DataListener listener) {
		unregisterDataListener(DataType.BAND, listener);
	}
	
	public void registerNewsCommentsDataListener(DataListener listener) {
		registerDataListener(DataType.NEWS_COMMENTS, listener);
	}
	
	public void unregisterNewsCommentsDataListener(DataListener listener) {
		unregisterDataListener(DataType.NEWS_COMMENTS, listener);
	}
	
	public void registerNotificationsDataListener(DataListener listener) {
		registerDataListener(DataType.NOTIFICATIONS, listener);
	}
	
	public void unregisterNotificaitonsDataListener(DataListener listener) {
		unregisterDataListener(DataType.NOTIFICATIONS, listener);
	}
	
	public void registerEventCommentsDataListener(DataListener listener) {
		registerDataListener(DataType.EVENTS_COMMENTS, listener);
	}
	
	public void unregisterEventCommentsDataListener(DataListener listener) {
		unregisterDataListener(DataType.EVENTS_COMMENTS, listener);
	}
	
	public void registerOfficialTweetsDataListener(DataListener listener) {
		registerDataListener(DataType.OFFICIAL_TWEETS, listener);
	}
	
	public void unregisterOfficialTweetsDataListener(DataListener listener) {
		unregisterDataListener(DataType.OFFICIAL_TWEETS, listener);
	}
	
	public void registerFanUpdateDataListener(DataListener listener) {
		registerDataListener(DataType.FAN_UPDATE, listener);
	}
	
	public void unregisterFanUpdateDataListener(DataListener listener) {
		unregisterDataListener(DataType.FAN_UPDATE, listener);
	}
	
	public void registerCampaignsDataListener(DataListener listener) {
		registerDataListener(DataType.CAMPAIGNS, listener);
	}
	
	public void unregisterCampaignsDataListener(DataListener listener) {
		unregisterDataListener(DataType.CAMPAIGNS, listener);
	}
	
	public void registerPrizeDataListener(DataListener listener) {
		registerDataListener(DataType.PRIZE, listener);
	}
	
	public void unregisterPrizeDataListener(DataListener listener) {
		unregisterDataListener(DataType.PRIZE, listener);
	}
	
	public void registerPrizeStateDataListener(DataListener listener) {
		registerDataListener(DataType.PRIZE_STATE, listener);
	}
	
	public void unregisterPrizeStateDataListener(DataListener listener) {
		unregisterDataListener(DataType.PRIZE_STATE, listener);
	}
	
	public void registerMessageDataListener(DataListener listener) {
		registerDataListener(DataType.MESSAGE, listener);
	}
	
	public void unregisterMessageDataListener(DataListener listener) {
		unregisterDataListener(DataType.MESSAGE, listener);
	}
	
	public void registerBeaconCheckinDataListener(DataListener listener) {
		registerDataListener(DataType.BEACON_CHECKIN, listener);
	}
	
	public void unregisterBeaconCheckinDataListener(DataListener listener) {
		unregisterDataListener(DataType.BEACON_CHECKIN, listener);
	}
	
	/**
	 * Getters return the live cached model, or null before the first response or after
	 * clearCachedData; listeners call them after onDataRetrieved, because the callback carries no
	 * model.
	 */
	public SocialModel getSocialData() {
		return _socialData;
	}
	
	public NewsModel getNewsData() {
		return _newsData;
	}
	
	public EventsModel getAllEventsData() {
		return _allEventsData;
	}
	
	public EventsModel getCloseEventsData() {
		return _closeEventsData;
	}
	
	public SongsModel getSongsData() {
		return _songsData;
	}
	
	public VideosModel getVideosData() {
		return _videosData;
	}
	
	public AppInfoModel getAppInfoData() {
		return _appInfoData;
	}
	
	public BandModel getBandData() {
		return _bandData;
	}
	
	public CommentsModel getNewsCommentsData() {
		return _newsCommentsModel;
	}
	
	public CommentsModel getEventCommentsData() {
		return _eventCommentsModel;
	}
	
	public OfficialModel getOfficialTweetsData() {
		return _officialModel;
	}
	
	public NotificationsModel getNotificationsData() {
		return _notificationsModel;
	}
	
	public FanUpdateModel getFanUpdateData() {
		return _fanUpdateModel;
	}
	
	public CampaignsModel getCampaignsData() {
		return _campaignsModel;
	}
	
	public PrizeModel getPrizeData() {
		return _prizeModel;
	}
	
	public PrizeModel getPrizeStateData() {
		return _prizeStateModel;
	}
	
	public Message getMessageData() {
		return _messageData;
	}
	
	public BeaconCheckinModel getBeaconCheckinData() {
		return _beaconCheckinModel;
	}
	
	/*
	 * 
	 * These registration functions must be used
	 * by classes which receive information from DataManager
	 * 
	 */
	public void registerDataListener(DataType type, DataListener listener) {
		// Returns early when an equal listener is already present, so registering twice still
		// yields one callback per event, in registration order.
		ArrayList<DataListener> listenerArrayList = _listeners.get(type.getType());
		Iterator<DataListener> listeners = listenerArrayList.iterator();
		while (listeners.hasNext()) {
			if (listeners.next().equals(listener))
				return;
		}
		listenerArrayList.add(listener);
	}
	
	/**
	 * Removes the listener from the list of every type.
	 */
	public void unregisterDataListener(DataListener listener) {
		DataType[] types = DataType.values();
		for (int i = 0; i < types.length; i++) {
			unregisterDataListener(types[i], listener);
		}
	}
	
	public void unregisterDataListener(DataType type, DataListener listener) {
		ArrayList<DataListener> listenerArrayList = _listeners.get(type.getType());
		Iterator<DataListener> listeners = listenerArrayList.iterator();
		// Removing through the iterator keeps the traversal valid and drops every equal entry, not
		// just the first; a listener that is not present is ignored.
		while (listeners.hasNext()) {
			if (listeners.next().equals(listener))
				listeners.remove();
		}
	}
	
	public void requestSocialData(RequestType requestType) {
		Bundle b = new Bundle();
		// MORE with data already cached pages backward by sending the last loaded item's id as
		// max_id, and since_id is left out, so the URL gets Bundle's default 0. Any other case,
		// including MORE with nothing cached, starts fresh with both ids 0.
		if (requestType == RequestType.MORE && _socialData != null) {
			// When the model reports no more items, returns without sending a request and without
			// calling any listener.
			if (!_socialData.hasMore())
				return;
			
			ArrayList<Social> tweets = _socialData.getSocialArrayList();
			// The id string must parse as a long, and the list must be non-empty, since get(size -
			// 1) on an empty list throws.
			b.putLong("max_id", Long.parseLong(tweets.get(tweets.size() - 1).getIdString()));
		} else {
			b.putLong("max_id", 0);
			b.putLong("since_id", 0);
		}
		
		requestData(DataType.SOCIAL, requestType, b);
	}
	
	public void requestNewsData(RequestType requestType, int screenWidth) {
		Bundle b = new Bundle();
		b.putInt("screen_width", screenWidth);
		// Paging uses the page number stored in the last request: if that request asked for page
		// 2, this asks for page 3. The stored request is present here because
		// onAPICommunicationResponse sets it together with _newsData, and clearCachedData clears
		// both.
		if (requestType == RequestType.MORE && _newsData != null) {
			if (!_newsData.hasMore())
				return;
			
			APIRequest lastRequest = _origRequests[DataType.NEWS.getType()];
			b.putInt("page", lastRequest.getParams().getInt("page") + 1); // increment page
		} else {
			// MORE with no cached model also lands here with page 1; requestData still skips the
			// cache for MORE, and because the field is null the response builds a new model.
			b.putInt("page", 1);
		}
		
		requestData(DataType.NEWS, requestType, b);
	}
	
	/**
	 * No change check: the coordinates go straight into the URL, and an INITIAL call within the
	 * CLOSE_EVENTS cache lifetime replays the old result even for a new position.
	 */
	public void requestCloseEventsData(RequestType requestType, double lat, double lon) {
		Bundle b = new Bundle();
		b.putDouble("latitude", lat);
		b.putDouble("longitude", lon);

		requestData(DataType.CLOSE_EVENTS, requestType, b);
	}
	
	public void requestAllEventsData(RequestType requestType) {
		Bundle b = new Bundle();
		if (requestType == RequestType.MORE && _allEventsData != null) {
			if (!_allEventsData.hasMore())
				return;
			
			APIRequest lastRequest = _origRequests[DataType.ALL_EVENTS.getType()];
			b.putInt("page", lastRequest.getParams().getInt("page") + 1); // increment page
		} else {
			b.putInt("page", 1);
		}
		
		requestData(DataType.ALL_EVENTS, requestType, b);
	}
	
	public void requestSongsData(RequestType requestType, String countryCode) {
		Bundle b = new Bundle();
		// Likewise, an INITIAL call with a different country code gets the cached songs while the
		// SONGS cache lifetime has not passed.
		b.putString("country_code", countryCode);
		
		requestData(DataType.SONGS, requestType, b);
	}
	
	public void requestVideosData(RequestType requestType) {
		Bundle b = new Bundle();
		if (requestType == RequestType.MORE && _videosData != null) {
			if (!_videosData.hasMore())
				return;
			
			APIRequest lastRequest = _origRequests[DataType.VIDEOS.getType()];
			b.putInt("page", lastRequest.getParams().getInt("page") + 1); // increment page
		} else {
			b.putInt("page", 1);
		}
		
		requestData(DataType.VIDEOS, requestType, b);
	}
	
	/**
	 * No parameters are needed, because these URLs take only the band id; the INITIAL type lets
	 * them be served from cache.
	 */
	public void requestAppInfoData() {
		requestData(DataType.APP_INFO, RequestType.INITIAL, null);
	}
	
	public void requestBandData() {
		requestData(DataType.BAND, RequestType.INITIAL, null);
	}
	
	public void requestNewsCommentsData(RequestType requestType, String articleId) {
		Bundle b = new Bundle();
		// The id is the URL's only argument; each response replaces the previous comments model
		// for its type, so news and event comments are kept apart.
		b.putString("id", articleId);
		
		requestData(DataType.NEWS_COMMENTS, requestType, b);
	}
	
	public void requestEventCommentsData(RequestType requestType, String eventId) {
		Bundle b = new Bundle();
		b.putString("id", eventId);

		requestData(DataType.EVENTS_COMMENTS, requestType, b);
	}
	
	public void requestOfficialTweetsData(RequestType requestType) {
		Bundle b = new Bundle();
		if (requestType == RequestType.MORE && _officialModel != null) {
			if (!_officialModel.hasMore())
				return;
			
			ArrayList<Social> tweets = _officialModel.getSocialArrayList();
			// When the list is null no max_id is put, and the URL gets Bundle's default 0.
			if (tweets != null)
				b.putLong("max_id", Long.parseLong(tweets.get(tweets.size() - 1).getIdString()));
		} else {
			b.putLong("max_id", 0);
			b.putLong("since_id", 0);
		}
		
		requestData(DataType.OFFICIAL_TWEETS, requestType, b);
	}
	
	public void requestNotificationsData(RequestType requestType, String alertId, int screenWidth) {
		Bundle b = new Bundle();
		b.putString("id", alertId);
		b.putInt("screen_width", screenWidth);
		// The cache holds one group, so another group is asked of the server.
		APIRequest lastRequest = _origRequests[DataType.NOTIFICATIONS.getType()];
		// For example, a stored request for alert id "a" followed by a call for "b" clears the
		// model and its timestamp, so requestData goes to the server. TextUtils.equals treats two
		// nulls as equal. On the first call there is no stored request, so nothing is cleared.
		if (lastRequest != null && !TextUtils.equals(alertId, lastRequest.getParams().getString("id")))
			clearCachedData(DataType.NOTIFICATIONS);
		
		requestData(DataType.NOTIFICATIONS, requestType, b);
	}
	
	public void postFanUpdate() {
		Bundle b = new Bundle();
		// Only the device id travels in the bundle; the rest of the profile form is gathered in
		// requestDataFromServer at send time.
		b.putString("device_id", VolumeApplication.getUniqueDeviceId());
		
		requestData(DataType.FAN_UPDATE, RequestType.INITIAL, b);
	}
	
	public void postPrizeSetRedeemable(String prizeId) {
		Bundle b = new Bundle();
		// Prize calls carry the prize id and device id. PRIZE_SET_REDEEMABLE is sent as a POST,
		// and its response overwrites the same _prizeModel that PRIZE fills.
		b.putString("id", prizeId);
		b.putString("device_id", VolumeApplication.getUniqueDeviceId());
		
		requestData(DataType.PRIZE_SET_REDEEMABLE, RequestType.INITIAL, b);
	}
	
	public void requestCampaignsData() {
		requestData(DataType.CAMPAIGNS, RequestType.INITIAL, null);
	}
	
	public void requestPrizeData(String prizeId) {
		Bundle b = new Bundle();
		b.putString("id", prizeId);
		b.putString("device_id", VolumeApplication.getUniqueDeviceId());
		
		requestData(DataType.PRIZE, RequestType.INITIAL, b);
	}
	
	public void requestPrizeStateData(String prizeId) {
		Bundle b = new Bundle();
		b.putString("id", prizeId);
		b.putString("device_id", VolumeApplication.getUniqueDeviceId());
		
		requestData(DataType.PRIZE_STATE, RequestType.INITIAL, b);
	}
	
	public void requestMessageData(String messageId, int screenWidth) {
		Bundle b = new Bundle();
		b.putString("id", messageId);
		b.putInt("screen_width", screenWidth);
		
		requestData(DataType.MESSAGE, RequestType.INITIAL, b);
	}
	
	public void postBeaconCheckin(ArrayList<NameValuePair> queryParams) {
		Bundle b = new Bundle();
		// The caller's list is placed in the bundle and later used as the POST form fields as
		// given; putSerializable accepts it because ArrayList is Serializable.
		b.putSerializable("query_params", queryParams);

		requestData(DataType.BEACON_CHECKIN, RequestType.INITIAL, b);
	}
	
	public void postBeaconInformationUpdate(int beaconId, int batteryPercentage, byte powerLevel) {
		Bundle b = new Bundle();
		b.putInt("id", beaconId);
		b.putInt("battery_percentage", batteryPercentage);
		// requestDataFromServer turns the battery percentage and the power byte into strings for
		// the form fields.
		b.putByte("power_level", powerLevel);
		
		requestData(DataType.BEACON_INFO_UPDATE, RequestType.INITIAL, b);
	}
	
	public void postBeaconManagementComplete(int beaconId) {
		Bundle b = new Bundle();
		b.putInt("id", beaconId);
		
		requestData(DataType.BEACON_MANAGE_COMPLETE, RequestType.INITIAL, b);
	}
	
	/*
	 * requestData
	 * requestDataFromServer
	 * requestDataFromCache
	 * 
	 * Methods that determine whether should contact server
	 * Mechanisms for getting information from server
	 * Mechanism for calling observers
	 * 
	 */
	public void requestData(DataType type, RequestType requestType, Bundle bundle) {
		// Picks the cache lifetime for the type, then chooses between the cache and the server.
		int cacheLength;
		// Cache lifetimes are in milliseconds because they are added to a
		// System.currentTimeMillis() timestamp. Every DataType needs a case here, or requestData
		// throws.
		switch (type) {
		case SOCIAL:
			cacheLength = Constants.CACHE_LENGTH_SOCIAL;
			break;
		case ALL_EVENTS:
			cacheLength = Constants.CACHE_LENGTH_ALL_EVENTS;
			break;
		case NEWS:
			cacheLength = Constants.CACHE_LENGTH_NEWS;
			break;
		case SONGS:
			cacheLength = Constants.CACHE_LENGTH_SONGS;
			break;
		case VIDEOS:
			cacheLength = Constants.CACHE_LENGTH_VIDEOS;
			break;
		case APP_INFO:
			cacheLength = Constants.CACHE_LENGTH_APP_INFO;
			break;
		case BAND:
			cacheLength = Constants.CACHE_LENGTH_BAND_INFO;
			break;
		case NEWS_COMMENTS:
			cacheLength = Constants.CACHE_LENGTH_DONT_CACHE;
			break;
		case EVENTS_COMMENTS:
			cacheLength = Constants.CACHE_LENGTH_DONT_CACHE;
			break;
		case OFFICIAL_TWEETS:
			cacheLength = Constants.CACHE_LENGTH_OFFICIAL_TWEETS;
			break;
		case CLOSE_EVENTS:
			cacheLength = Constants.CACHE_LENGTH_CLOSE_EVENTS;
			break;
		case NOTIFICATIONS:
			cacheLength = Constants.CACHE_LENGTH_NOTIFICATIONS;
			break;
		case FAN_UPDATE:
			cacheLength = Constants.CACHE_LENGTH_DONT_CACHE;
			break;
		case CAMPAIGNS:
			cacheLength = Constants.CACHE_LENGTH_DONT_CACHE;
			break;
		case PRIZE:
			cacheLength = Constants.CACHE_LENGTH_DONT_CACHE;
			break;
		case PRIZE_SET_REDEEMABLE:
			cacheLength = Constants.CACHE_LENGTH_DONT_CACHE;
			break;
		case PRIZE_STATE:
			cacheLength = Constants.CACHE_LENGTH_DONT_CACHE;
			break;
		case MESSAGE:
			cacheLength = Constants.CACHE_LENGTH_DONT_CACHE;
			break;
		case BEACON_CHECKIN:
			cacheLength = Constants.CACHE_LENGTH_DONT_CACHE;
			break;
		case BEACON_INFO_UPDATE:
			cacheLength = Constants.CACHE_LENGTH_DONT_CACHE;
			break;
		case BEACON_MANAGE_COMPLETE:
			cacheLength = Constants.CACHE_LENGTH_DONT_CACHE;
			break;
		default:
			throw new IllegalArgumentException("Unknown DataType");
		}
		
		// Only INITIAL requests can be served from cache; any other request type always reaches
		// the server. For example, a response stored at 1,000,000 with a 60,000 lifetime is
		// replayed for an INITIAL call at 1,050,000 but fetched again at 1,070,000. With a stored
		// time of 0, the sum is at most an int's 2,147,483,647, far below current epoch
		// milliseconds, so the server is asked. The cache path ignores the bundle.
		if (requestType == RequestType.INITIAL
				&& _lastUpdates[type.getType()] + cacheLength >= System.currentTimeMillis())
			requestDataFromCache(type);
		else
			requestDataFromServer(type, requestType, bundle);
	}
	
	/**
	 * Builds and sends one HTTP request; the result arrives later through
	 * onAPICommunicationResponse or onAPICommunicationError on this instance.
	 */
	public void requestDataFromServer(DataType type, RequestType requestType, Bundle bundle) {
		String urlString = null;
		// Stays GET unless a case below sets it to POST.
		int httpMethod = APICommunicator.REQUEST_TYPE_GET;
		ArrayList<NameValuePair> queryParams = null;
		
		// Types without parameters pass null, so a fresh bundle is made before the type index is
		// stored in it.
		if (bundle == null)
			bundle = new Bundle();
		
		bundle.putInt("type", type.getType());
		// A new communicator for each call, built with the same DataType as type and reporting
		// back to this manager.
		APICommunicator communicator = new APICommunicator(DataType.values()[type.getType()]);
		communicator.setListener(this);
		
		switch (type) {
		case SOCIAL:
			// Missing keys read as 0 from Bundle, which is how both MORE requests without since_id
			// and fresh loads get formatted.
			long maxId = bundle.getLong("max_id");
			long sinceId = bundle.getLong("since_id");
			urlString = String.format(APIConstants.GET_SOCIAL_URL, _bandId, maxId, sinceId);
			break;
		case ALL_EVENTS:
			int eventsPage = bundle.getInt("page");
			urlString = String.format(APIConstants.GET_ALL_EVENTS_URL, _bandId, eventsPage);
			break;
		case NEWS:
			int newsPage = bundle.getInt("page");
			int pageWidth = bundle.getInt("screen_width");
			urlString = String.format(APIConstants.GET_NEWS_URL, _bandId, pageWidth, newsPage);
			break;
		case SONGS:
			String countryCode = bundle.getString("country_code");
			urlString = String.format(APIConstants.GET_SONGS_URL, _bandId, countryCode);
			break;
		case VIDEOS:
			int videosPage = bundle.getInt("page");
			urlString = String.format(APIConstants.GET_VIDEOS_URL, _bandId, videosPage);
			break;
		case APP_INFO:
			urlString = String.format(APIConstants.GET_APP_INFO_URL, _bandId);
			break;
		case BAND:
			urlString = String.format(APIConstants.GET_BAND_URL, _bandId);
			break;
		case NEWS_COMMENTS:
			String articleId = bundle.getString("id");
			urlString = String.format(APIConstants.GET_NEWS_COMMENTS_URL, articleId);
			break;
		case EVENTS_COMMENTS:
			String eventId = bundle.getString("id");
			urlString = String.format(APIConstants.GET_EVENT_COMMENTS_URL, eventId);
			break;
		case OFFICIAL_TWEETS:
			long officialMaxId = bundle.getLong("max_id");
			long officialSinceId = bundle.getLong("since_id");
			urlString = String.format(APIConstants.GET_OFFICIAL_TWEETS_URL, _bandId, officialMaxId, officialSinceId);
			break;
		case CLOSE_EVENTS:
			double lat = bundle.getDouble("latitude");
			double lon = bundle.getDouble("longitude");
			urlString = String.format(APIConstants.GET_CLOSE_EVENTS_URL, _bandId, lat, lon);
			break;
		case NOTIFICATIONS:
			String alertId = bundle.getString("id");
			int notificationsPageWidth = bundle.getInt("screen_width");
			urlString = String.format(APIConstants.GET_NOTIFICATIONS_URL, _bandId, alertId, notificationsPageWidth);
			break;
		// Posts the fan's profile as data[Fan][...] form fields, with the device id in the URL.
		case FAN_UPDATE:
			String fanDeviceId = bundle.getString("device_id");
			urlString = String.format(APIConstants.POST_FAN_UPDATE_URL, _bandId, fanDeviceId);
			httpMethod = APICommunicator.REQUEST_TYPE_POST;
			
			AccountsManager accountsManager = AccountsManager.getInstance();
			queryParams = new ArrayList<NameValuePair>();
			// Device type is the localized str_android resource followed by the manufacturer and
			// model.
			queryParams.add(new BasicNameValuePair("data[Fan][device_type]", VolumeApplication.APPLICATION.getResources().getString(R.string.str_android) + " - " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL));
			queryParams.add(new BasicNameValuePair("data[Fan][os_type]", Integer.toString(Constants.OS_TYPE)));
			queryParams.add(new BasicNameValuePair("data[Fan][os_version]", Integer.toString(android.os.Build.VERSION.SDK_INT)));
			TelephonyManager telephoneyManager = (TelephonyManager) VolumeApplication.APPLICATION.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number can return null, and the field is still added with that value.
			String phoneNumber = telephoneyManager.getLine1Number();
			queryParams.add(new BasicNameValuePair("data[Fan][phone_number]", phoneNumber));
			String twitterHandle = accountsManager.getUsername(AccountType.TWITTER);
			// This handle alone is also skipped when empty; the other usernames are added whenever
			// they are non-null.
			if (twitterHandle != null && !twitterHandle.equals(""))
				queryParams.add(new BasicNameValuePair("data[Fan][twitter_handle]", twitterHandle));
			String facebookHandle = accountsManager.getUsername(AccountType.FACEBOOK);
			if (facebookHandle != null)
				queryParams.add(new BasicNameValuePair("data[Fan][facebook_handle]", facebookHandle));
			String rdioHandle = accountsManager.getUsername(AccountType.RDIO);
			if (rdioHandle != null)
				queryParams.add(new BasicNameValuePair("data[Fan][rdio_handle]", rdioHandle));
			String email = accountsManager.getUsername(AccountType.EMAIL);
			if (email != null)
				queryParams.add(new BasicNameValuePair("data[Fan][email_address]", email));

			// real names
			String emailRealName = accountsManager.getRealName(AccountType.EMAIL);
			String phoneRealName = accountsManager.getRealName(AccountType.PHONE);
			// At most one given_real_name field is added: the EMAIL account's name wins, and the
			// PHONE account's name is used only when the EMAIL one is null.
			if (emailRealName != null)
				queryParams.add(new BasicNameValuePair("data[Fan][given_real_name]", emailRealName));
			else if (phoneRealName != null)
				queryParams.add(new BasicNameValuePair("data[Fan][given_real_name]", phoneRealName));
			
			String twitterRealName = AccountsManager.getInstance().getRealName(AccountType.TWITTER);
			if (twitterRealName != null)
				queryParams.add(new BasicNameValuePair("data[Fan][twitter_real_name]", twitterRealName));
			
			String facebookRealName = AccountsManager.getInstance().getRealName(AccountType.FACEBOOK);
			if (facebookRealName != null)
				queryParams.add(new BasicNameValuePair("data[Fan][facebook_real_name]", facebookRealName));
			
			queryParams.add(new BasicNameValuePair("data[Fan][urban_airship_uuid]", AppSettingsManager.getInstance().getUrbanAirshipAppId()));
			
			// location
			LocationManager locationManager = (LocationManager) VolumeApplication.APPLICATION.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			// With enabledOnly set to false, a provider can be chosen even if it is disabled. Its
			// last known fix may be null, and then lat and lon are left out.
			String provider = locationManager.getBestProvider(criteria, false);
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				queryParams.add(new BasicNameValuePair("data[Fan][lat]", String.valueOf(location.getLatitude())));
				queryParams.add(new BasicNameValuePair("data[Fan][lon]", String.valueOf(location.getLongitude())));
			}
			break;
		case CAMPAIGNS:
			urlString = String.format(APIConstants.GET_CAMPAIGNS_URL, _bandId);
			break;
		case PRIZE:
			String prizeId = bundle.getString("id");
			String prizeDeviceId = bundle.getString("device_id");
			urlString = String.format(APIConstants.GET_PRIZE_URL, prizeId, prizeDeviceId);
			break;
		case PRIZE_SET_REDEEMABLE:
			httpMethod = APICommunicator.REQUEST_TYPE_POST;
			String redeemablePrizeId = bundle.getString("id");
			String redeemableDeviceId = bundle.getString("device_id");
			urlString = String.format(APIConstants.POST_SET_REDEEMABLE, redeemablePrizeId, redeemableDeviceId);
			break;
		case PRIZE_STATE:
			String statePrizeId = bundle.getString("id");
			String stateDeviceId = bundle.getString("device_id");
			urlString = String.format(APIConstants.GET_PRIZE_STATE_URL, statePrizeId, stateDeviceId);
			break;
		case MESSAGE:
			String messageId = bundle.getString("id");
			int screenWidth = bundle.getInt("screen_width");
			urlString = String.format(APIConstants.GET_MESSAGE_URL, messageId, screenWidth);
			break;
		case BEACON_CHECKIN:
			httpMethod = APICommunicator.REQUEST_TYPE_POST;
			// The check-in URL uses the stored fan id, and the list from postBeaconCheckin becomes
			// the form fields through an unchecked cast.
			urlString = String.format(APIConstants.POST_BEACON_CHECKIN, AppSettingsManager.getInstance().getFanId());
			queryParams = (ArrayList<NameValuePair>) bundle.getSerializable("query_params");
			break;
		case BEACON_INFO_UPDATE:
			httpMethod = APICommunicator.REQUEST_TYPE_POST;
			urlString = String.format(APIConstants.POST_BEACON_INFORMATION_UPDATE,
					AppSettingsManager.getInstance().getFanId(), bundle.getInt("id"));
			queryParams = new ArrayList<NameValuePair>();
	        // Both values are sent as decimal strings; the byte keeps its sign, so a power byte of
	        // -12 becomes "-12".
	        queryParams.add(new BasicNameValuePair("data[Beacon][last_battery_level]", bundle.getInt("battery_percentage") + ""));
	        queryParams.add(new BasicNameValuePair("data[Beacon][last_broadcast_power]", String.valueOf(bundle.getByte("power_level"))));
			break;
		case BEACON_MANAGE_COMPLETE:
			httpMethod = APICommunicator.REQUEST_TYPE_POST;
			urlString = String.format(APIConstants.POST_BEACON_MANAGEMENT_COMPLETE,
					AppSettingsManager.getInstance().getFanId(), bundle.getInt("id"));
			break;
		default:
			throw new IllegalArgumentException("Unknown DataType");
		}
		
		// The request type and bundle are stored in the request; onAPICommunicationResponse reads
		// the type back from response.getRequest() to choose between appending and replacing.
		APIRequest request = new APIRequest(httpMethod, urlString, requestType, bundle, queryParams);
		communicator.query(request);
	}
	
	/**
	 * Drops a type's model and marks it as unfetched, so its next INITIAL request goes to the
	 * server. MESSAGE, BEACON_INFO_UPDATE and BEACON_MANAGE_COMPLETE have no case here and throw
	 * IllegalArgumentException. PRIZE and PRIZE_SET_REDEEMABLE both null the shared _prizeModel.
	 */
	public void clearCachedData(DataType type) {
		switch (type) {
		case SOCIAL:
			_socialData = null;
			break;
		case ALL_EVENTS:
			_allEventsData = null;
			break;
		case NEWS:
			_newsData = null;
			break;
		case SONGS:
			_songsData = null;
			break;
		case VIDEOS:
			_videosData = null;
			break;
		case APP_INFO:
			_appInfoData = null;
			break;
		case BAND:
			_bandData = null;
			break;
		case NEWS_COMMENTS:
			_newsCommentsModel = null;
			break;
		case EVENTS_COMMENTS:
			_eventCommentsModel = null;
			break;
		case OFFICIAL_TWEETS:
			_officialModel = null;
			break;
		case CLOSE_EVENTS:
			_closeEventsData = null;
			break;
		case NOTIFICATIONS:
			_notificationsModel = null;
			break;
		case FAN_UPDATE:
			_fanUpdateModel = null;
			break;
		case CAMPAIGNS:
			_campaignsModel = null;
			break;
		case PRIZE:
			_prizeModel = null;
			break;
		case PRIZE_SET_REDEEMABLE:
			_prizeModel = null;
			break;
		case PRIZE_STATE:
			_prizeStateModel = null;
			break;
		case BEACON_CHECKIN:
			_beaconCheckinModel = null;
			break;
		default:
			throw new IllegalArgumentException("Unknown DataType");
		}
		// A zero timestamp makes the cache check fail, and a null request goes with a null model,
		// so the paging methods fall into their page-1 branch.
		_lastUpdates[type.getType()] = 0;
		_origRequests[type.getType()] = null;
	}
	
	/**
	 * Replays the cached state: each listener gets the stored request and true rather than false.
	 * It walks the live list, unlike the response and error paths, which copy it, so a listener
	 * must not register or unregister from within this callback.
	 */
	public void requestDataFromCache(DataType type) {
		ArrayList<DataListener> listenerArrayList = _listeners.get(type.getType());
		Iterator<DataListener> listeners = listenerArrayList.iterator();
		while (listeners.hasNext()) {
			listeners.next().onDataRetrieved(DataType.values()[type.getType()], _origRequests[type.getType()], true);
		}
	}
	
	@Override
	public void onAPICommunicationResponse(DataType type, APIResponse response) {
		ArrayList<DataListener> listenerArrayList = _listeners.get(type.getType());
		// Copies the listener list first, so registrations that change during the callbacks below
		// do not disturb the iteration; listeners added during them are not called this time.
		Iterator<DataListener> listeners = new ArrayList<DataListener>(listenerArrayList).iterator();
		
		if (!hasEnoughFreeMemory()) {
		}
		
		// cache updates
		_lastUpdates[type.getType()] = System.currentTimeMillis();
		_origRequests[type.getType()] = response.getRequest();
		JSONObject jsonObject = response.getResponse();
		
		RequestType requestType = response.getRequest().getType();
		switch (type) {
		// MORE appends the new page to the existing model, and INITIAL, or MORE with no model yet,
		// replaces it; only SOCIAL, ALL_EVENTS, NEWS, VIDEOS and OFFICIAL_TWEETS append.
		case SOCIAL:
			if (requestType == RequestType.MORE && _socialData != null)
				_socialData.add(jsonObject);
			else
				_socialData = new SocialModel(jsonObject);
			break;
		case ALL_EVENTS:
			if (requestType == RequestType.MORE && _allEventsData != null) {
				_allEventsData.add(jsonObject);
			}
			else
				_allEventsData = new EventsModel(jsonObject);
			break;
		case NEWS:
			if (requestType == RequestType.MORE && _newsData != null)
				_newsData.add(jsonObject);
			else
				_newsData = new NewsModel(jsonObject);
			break;
		case SONGS:
			_songsData = new SongsModel(jsonObject);
			break;
		case VIDEOS:
			if (requestType == RequestType.MORE && _videosData != null)
				_videosData.add(jsonObject);
			else
				_videosData = new VideosModel(jsonObject);
			break;
		case APP_INFO:
			_appInfoData = new AppInfoModel(jsonObject);
			break;
		case BAND:
			_bandData = new BandModel(jsonObject);
			break;
		case NEWS_COMMENTS:
			_newsCommentsModel = new CommentsModel(jsonObject);
			break;
		case EVENTS_COMMENTS:
			_eventCommentsModel = new CommentsModel(jsonObject);
			break;
		case OFFICIAL_TWEETS:
			if (requestType == RequestType.MORE && _officialModel != null) {
				_officialModel.add(jsonObject);
			} else
				_officialModel = new OfficialModel(jsonObject);
			break;
		case CLOSE_EVENTS:
			_closeEventsData = new EventsModel(jsonObject);
			break;
		case NOTIFICATIONS:
			_notificationsModel = new NotificationsModel(jsonObject);
			break;
		case FAN_UPDATE:
			_fanUpdateModel = new FanUpdateModel(jsonObject);
			break;
		case CAMPAIGNS:
			_campaignsModel = new CampaignsModel(jsonObject);
			break;
		case PRIZE:
			_prizeModel = new PrizeModel(jsonObject);
			break;
		case PRIZE_SET_REDEEMABLE:
			_prizeModel = new PrizeModel(jsonObject);
			break;
		case PRIZE_STATE:
			_prizeStateModel = new PrizeModel(jsonObject);
			break;
		case MESSAGE:
			_messageData = new Message(jsonObject);
			break;
		case BEACON_CHECKIN:
			_beaconCheckinModel = new BeaconCheckinModel(jsonObject);
			break;
		// BEACON_INFO_UPDATE and BEACON_MANAGE_COMPLETE keep no model, but their listeners are
		// still notified below.
		default:
			break;
		}
		
		// send information to listeners
		while (listeners.hasNext()) {
			// The false flag marks fresh server data, as opposed to the true passed by the cache
			// replay.
			listeners.next().onDataRetrieved(DataType.values()[type.getType()], _origRequests[type.getType()], false);
		}
	}

	@Override
	public void onAPICommunicationError(DataType type, APIRequest apiRequest, APICommunicatorStatus error) {
		// send information to listeners
		ArrayList<DataListener> listenerArrayList = _listeners.get(type.getType());
		Iterator<DataListener> listeners = new ArrayList<DataListener>(listenerArrayList).iterator();
		while (listeners.hasNext()) {
			listeners.next().onDataRetrievalError(DataType.values()[type.getType()], apiRequest, error);
		}
	}
	
	/**
	 * True only when the free heap is strictly greater than the threshold.
	 */
	private boolean hasEnoughFreeMemory() {
		// freeMemory reports bytes.
		return getFreeMemorySize() > Constants.MIN_AVAILABLE_MEMORY_BYTES;
	}
	
	/**
	 * Runtime.freeMemory counts only the free space inside the heap already allocated, not the
	 * room the heap could still grow into. Any exception yields 0, which hasEnoughFreeMemory
	 * treats as not enough.
	 */
	public static long getFreeMemorySize() {
		 long freeSize = 0L;
		 try {
			 Runtime info = Runtime.getRuntime();
			 freeSize = info.freeMemory();
		 } catch(Exception e) {}
		 return freeSize;
	}
}
