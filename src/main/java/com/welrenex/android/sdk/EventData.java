/*
 * A map of event fields under fixed key names, sent by EventLogger as form fields. Calling a
 * setter again replaces the value, and a null value is left out of the post because ApiClient
 * skips nulls.
 */
package com.welrenex.android.sdk;

import java.util.HashMap;

class EventData extends HashMap<String, String> {
	void setAction(String action) {
		put("action", action);
	}
	
	void setFunnelId(String funnelId) {
		put("funnelId", funnelId);
	}
	
	void setAdId(String adId) {
		put("adId", adId);
	}
	
	void setAdType(String adType) {
		put("adType", adType);
	}
	
	void setCampaignTypeId(String campaignTypeId) {
		put("campaignTypeId", campaignTypeId);
	}
	
	void setAdvertiserName(String advertiserName) {
		put("advertiserName", advertiserName);
	}
	
	void setCampaignName(String campaignName) {
		put("campaignName", campaignName);
	}
	
	void setAdvertiserId(String advertiserId) {
		put("advertiserId", advertiserId);
	}
	
	void setCampaignId(String campaignId) {
		put("campaignId", campaignId);
	}
}
