/*
 * Receives Firebase Cloud Messaging pushes and sends each data payload down one of two paths. When
 * the MoEngage helper recognises a payload, the code pulls a campaign id out of its "moe_cid_attr"
 * value, may report it as delivered depending on a remote-config flag, and then passes the payload
 * to the MoEngage Firebase helper. Other payloads are handled only when their "sId" equals "ola".
 * They go to a PushMessageHandler that is created on first use and reused for later messages on
 * this service instance. Every other payload is dropped without any report.
 */
package com.lorvinor.connect.push;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;
import com.lorvinor.connect.models.FeedbackPushConfigData;
import com.lorvinor.customer.app.OLog;

import java.util.Map;
import java.util.regex.Matcher;

public class ConnectGcmListenerService extends FirebaseMessagingService {

	/**
	 * Created on the first matching push and kept for the life of this service instance.
	 */
	PushMessageHandler pushHandler;

	/**
	 * Parses the "feedback_push_config" remote-config string into FeedbackPushConfigData with
	 * Gson; returns null when the value is absent or parsing throws, so callers must null-check
	 * the result.
	 */
	private FeedbackPushConfigData getFeedbackPushConfig() {
		FeedbackPushConfigData feedbackPushConfigData = null;
		FirebaseRemoteConfigValue ratingConfig = FirebaseRemoteConfig.getInstance().getValue("feedback_push_config");
		if (ratingConfig != null) {
			String feedbackPushConfig = ratingConfig.asString();
			Gson gson = new Gson();
			try {
				feedbackPushConfigData = gson.fromJson(feedbackPushConfig, FeedbackPushConfigData.class);
			} catch (Exception e) {
				OLog.debug("FEEDBACK PUSH exception while getting remote config");
			}
		}
		return feedbackPushConfigData;
	}

	/**
	 * Returns the value of the first comma-separated entry whose part before a colon contains
	 * requiredSubstring, with its double quotes removed. It returns "NA" if either input is empty,
	 * no entry matches, or an exception is thrown. Example: "moe_campaign_id":"abc","x":"y" splits
	 * into two entries; the first splits at its colon, its key matches, and the value "abc"
	 * becomes abc. Only the piece after the first colon is kept, so a value that contains a colon
	 * is cut there.
	 */
	@SuppressWarnings("checkstyle:MagicNumber")
    private String extractCampaignId(String campaignObject, String requiredSubstring) {
        String default_CampaignId = "NA";
        try {
            // The contains test is only a pre-filter; the loop below still has to find the key
            // before a colon.
            if (!TextUtils.isEmpty(requiredSubstring) &&
                    !TextUtils.isEmpty(campaignObject)&&campaignObject.contains(requiredSubstring)) {
                String[] emenetarray = campaignObject.split(",");
                if (emenetarray != null && emenetarray.length > 0) {
                    for (String element : emenetarray) {
                        if (element != null && !TextUtils.isEmpty(element)) {
                            String[] keyvalue = element.split(":");
                            if (keyvalue != null && keyvalue.length > 1) {
                                if (keyvalue[0] != null && !TextUtils.isEmpty(keyvalue[0]) &&
                                        keyvalue[0].contains(requiredSubstring)) {
                                    if (keyvalue[1] != null && !TextUtils.isEmpty(keyvalue[1])) {
                                        // Strips every double quote from the value, for example
                                        // "\"abc\"" becomes abc.
                                        return keyvalue[1].replaceAll("\"", Matcher.quoteReplacement(""));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            OLog.error(e, "GET CAMPAIGN ID feedback push");
        }
        return default_CampaignId;
    }

	/**
	 * Reports delivery only for the "moengage" source, and only when the remote config parsed and
	 * its MoEngage flag is on; any other source is ignored.
	 */
	private void trackMoengageCampaign(String campaignId, String channelSource) {
		FeedbackPushConfigData feedbackPushConfigData = getFeedbackPushConfig();
		if (feedbackPushConfigData != null) {
			switch (channelSource) {
				case "moengage":
					if (feedbackPushConfigData.getEnableMoengagePush()){
							ConnectPushManager.getInstance().trackDelivered(campaignId, channelSource);
					}
					break;
				default:
					break;
			}
		}
	}

	@SuppressWarnings("checkstyle:MethodName")
	@Override
	public void onMessageReceived(final RemoteMessage remoteMessage) {
		if (remoteMessage != null) {
			Map<String, String> data = remoteMessage.getData();

			if (com.moengage.pushbase.MoEPushHelper.getInstance().isFromMoEngagePlatform(data)) {
				// A missing "moe_cid_attr" gives the campaign id "NA", which is still tracked
				// before the payload is handed over.
				String campaignId = extractCampaignId(data.get("moe_cid_attr"),"moe_campaign_id");
				trackMoengageCampaign(campaignId, "moengage");
				com.moengage.firebase.MoEFireBaseHelper.getInstance().passPushPayload(getApplicationContext(), data);
			} else {
				Map<String, String> payload = remoteMessage.getData();
				String sId = payload.get("sId");
				// Only an exact "ola" sId reaches PushMessageHandler; a missing sId drops the
				// message.
				if (sId != null && sId.equals("ola")) {
					// Created lazily with this service as its Context.
					if (pushHandler == null) pushHandler = new PushMessageHandler(this);
					pushHandler.handlePush(payload);
				}
			}

		}

	}
}
