package com.bellalor.volume.models;

import com.bellalor.volume.objects.EventNotification;
import com.bellalor.volume.objects.NewsNotification;
import com.bellalor.volume.objects.Notification;
import com.bellalor.volume.objects.SongNotification;
import com.bellalor.volume.objects.VideoNotification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The notifications of one group, sent as a top-level array that arrives as "results". Each item
 * holds a "Notification" object beside its payload, and the payload's key picks the kind.
 */
public class NotificationsModel {
	public static final String TAG = "NotificationsModel";
	
	private ArrayList<Notification> _notificationsArrayList;
	
	public ArrayList<Notification> getNotificationsArrayList(){return _notificationsArrayList;}
	
	public NotificationsModel(JSONObject obj) {
		_notificationsArrayList = new ArrayList<Notification>();
		JSONArray jsonArray = obj.optJSONArray("results");
		if(jsonArray != null){
			for(int i = 0 ; i < jsonArray.length() ; i++){
				JSONObject json = jsonArray.optJSONObject(i);
				// Items that are no object or carry no known payload are skipped.
				if(json == null){
					continue;
				}
				if(json.has("News")){
					_notificationsArrayList.add(new NewsNotification(json));
				}
				else if(json.has("Event")){
					_notificationsArrayList.add(new EventNotification(json));
				}
				else if(json.has("MusicAlbum")){
					_notificationsArrayList.add(new SongNotification(json));
				}
				else if(json.has("Video")){
					_notificationsArrayList.add(new VideoNotification(json));
				}
			}
		}
	}
}
