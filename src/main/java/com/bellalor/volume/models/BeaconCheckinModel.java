/*
 * Turns one beacon check-in JSON reply into read-only values: status flags, the beacon's name and
 * ids, its major/minor pair, a pending broadcast power and an interaction mode. All parsing
 * happens once in the constructor, and the getters only return what it stored. With a null object
 * every field keeps its Java default: false, 0 or null.
 */
package com.bellalor.volume.models;

import android.util.Log;

import com.bellalor.volume.enums.BeaconInteractionMode;

import org.json.JSONObject;

public class BeaconCheckinModel {
	public static final String TAG = "BeaconCheckinModel";

	private boolean _success;
	private boolean _requiresUpdate;
	private boolean _requiresManagement;
	
	private String _beaconName;
	private int _beaconId;
	private int _campaignBeaconId;
	private int _major;
	private int _minor;
	private int _pendingBroadcastPower;
	private BeaconInteractionMode _interactionMode;
	
	public boolean success() { return _success; }
	public boolean requiresUpdate() { return _requiresUpdate; }
	public boolean requiresManagement() { return _requiresManagement; }
	public int getBeaconId() { return _beaconId; }
	public int getCampaignBeaconId() { return _campaignBeaconId; }
	public String getBeaconName() { return _beaconName; }
	public int getMajor() { return _major; }
	public int getMinor() { return _minor; }
	public int getPendingBroadcastPower() { return _pendingBroadcastPower; }
	public BeaconInteractionMode getInteractionMode() { return _interactionMode; }
	
	public BeaconCheckinModel(JSONObject obj) {
		if(obj != null){
			// The whole payload is logged at error level on each construction.
			Log.e(TAG, obj.toString());
			_success = obj.optBoolean("success", false);
			_requiresUpdate = obj.optBoolean("requires_update", false);
			_requiresManagement = obj.optBoolean("requires_management", false);
			_beaconName = obj.optString("beacon_name");
			_beaconId = obj.optInt("beacon_id");
			_campaignBeaconId = obj.optInt("campaign_beacon_id");
			_major = obj.optInt("major");
			_minor = obj.optInt("minor");
			// The value may be absent, empty or the text "null"; in each of those cases
			// _pendingBroadcastPower stays 0, while other non-numeric text makes parseInt throw
			// NumberFormatException out of the constructor.
			String json = obj.optString("pending_broadcast_power");
			if(json != null && !json.equalsIgnoreCase("null") && !json.equalsIgnoreCase("")){
				_pendingBroadcastPower = Integer.parseInt(json);
			}
			
			json = obj.optString("interaction_mode");
			// Each mode is matched case-insensitively against its getMode() text; a missing or
			// unmatched value leaves _interactionMode null.
			if(json.equalsIgnoreCase(BeaconInteractionMode.NORMAL.getMode())){
				_interactionMode = BeaconInteractionMode.NORMAL;
			}
			else if(json.equalsIgnoreCase(BeaconInteractionMode.PROXIMITY.getMode())){
				_interactionMode = BeaconInteractionMode.PROXIMITY;
			}

			else if(json.equalsIgnoreCase(BeaconInteractionMode.ROAMING.getMode())){
				_interactionMode = BeaconInteractionMode.ROAMING;
			}
		}
	}
	
}
