/*
 * Turns one prize record from JSON into a Serializable object, keeping redemption details,
 * messages and ids as strings and converting only the prize state to an int.
 */
package com.bellalor.volume.objects;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Object class representation of Prize information
 */
public class Prize implements Serializable {
	private String _id;
	private String _name;
	private String _company;
	private String _redemptionCode;
	private String _redemptionInstructionsStep1;
	private String _redemptionInstructionsStep2;
	/**
	 * Read from the JSON key "congratulations_message".
	 */
	private String _congradulationsMessage;
	private String _tweetText;
	private String _campaignId;
	/**
	 * Stays 0 when the constructor gets null JSON or when prize_state_id is missing or not an
	 * integer.
	 */
	private int _prizeStateId;
	
	public String getId() { return _id; }
	public String getName() { return _name; }
	public String getCompany() { return _company; }
	public String getRedemptionCode() { return _redemptionCode; }
	public String getTweetText() { return _tweetText; }
	public String getCampaignId() { return _campaignId; }
	public String getRedemptionInstructionsStep1() { return _redemptionInstructionsStep1; }
	public String getRedemptionInstructionsStep2() { return _redemptionInstructionsStep2; }
	public String getCongradulationsMessage() { return _congradulationsMessage; }
	public int getPrizeStateId() { return _prizeStateId; }
	
	/**
	 * object constructor
	 */
	public Prize(JSONObject jsonPrize) {
		if(jsonPrize != null) {
			_id = jsonPrize.optString("id");
			_name = jsonPrize.optString("name");
			_company = jsonPrize.optString("company");
			_redemptionCode = jsonPrize.optString("redemption_code");
			_redemptionInstructionsStep1 = jsonPrize.optString("redemption_instructions_step1");
			_redemptionInstructionsStep2 = jsonPrize.optString("redemption_instructions_step2");
			_congradulationsMessage = jsonPrize.optString("congratulations_message");
			_tweetText = jsonPrize.optString("tweet_text");
			_campaignId = jsonPrize.optString("campaign_id");
			// optString gives "" for a missing key, which Integer.parseInt rejects, so a missing
			// state falls to 0 in the catch; "3" gives 3.
			String prizeStateIdString = jsonPrize.optString("prize_state_id");
			if(prizeStateIdString != null) {
				try {
					_prizeStateId = Integer.parseInt(prizeStateIdString);
				} catch(NumberFormatException e) {
					_prizeStateId = 0;
				}
			}
		}
	}
}
