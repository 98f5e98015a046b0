/*
 * Handles broadcasts about network services appearing or disappearing and about Wi-Fi state. When
 * a service becomes available, the host address from the play-service lookup is stored in the
 * PlaySdk singleton. A JSON message listener is then registered for the service named in the
 * SERVICE_NAME extra. Each listener reads a command field, updates PlaySdk, PlaybackStateStore or
 * CredentialManager, and posts integer-coded Messages to whatever UiHandler HandlerProvider holds
 * at that moment. For the play service, a delayed status request may lead
 * restorePreviousPlaySession to resend a saved song command. Wi-Fi broadcasts go straight to
 * PlaySdk.
 */
package com.syrolin.playsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.platform.servicediscovery.ConnectionUtil;
import com.syrolin.platform.servicediscovery.CredentialManager;
import com.syrolin.platform.servicediscovery.DiscoveryManager;
import com.syrolin.platform.servicediscovery.ServiceListener;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.messaging.HandlerProvider;
import com.syrolin.playsdk.models.FmStationsResponse;
import com.syrolin.playsdk.models.MediaItemlistDataResponse;
import com.syrolin.playsdk.models.RadioStation;
import com.syrolin.playsdk.models.ServicesResponse;
import com.syrolin.playsdk.uidesign.HomeScreen.UiHandler;
import com.syrolin.playsdk.util.CommandBuilder;
import com.syrolin.playsdk.util.FmStationStore;
import com.syrolin.playsdk.util.PlaybackStateStore;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for service discovery and Wi-Fi broadcasts and forwards the services' messages to the UI handler.
 */
public class BackgroundReceiver extends BroadcastReceiver {

    private int counter = 0 ;

    /**
     * Branches on the action string with exact, case-sensitive comparison. An action that matches
     * none of the four names is ignored. Work started here, such as the listeners and the delayed
     * Handler posts, keeps running after this method returns.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The singleton is captured once in a final local, so the anonymous listeners below can
        // write playlist, sync and service data into it each time a message arrives.
        final PlaySdk olaOndemandSdk = PlaySdk.getInstance();

        // Availability handling needs two things: the resolved play-service info and a non-null
        // extras bundle. The SERVICE_NAME extra then picks which of the three listeners to
        // register.
        if(intent.getAction().equals("OLA_LABS_SERVICE_AVAILABLE")) {
            Logger.debug("ServicesDiscovery", "====== NSDConstants.SERVICE_AVAILABLE");


            // The lookup always uses the play-service name, whichever service the broadcast names.
            // So the address stored below is the play host even for the FM or pulse announcement,
            // and when that info is missing no listener is registered for any service.
            NsdServiceInfo serviceInfo = DiscoveryManager.getInstance(context).getServiceInfo("OlaPlayService");
            if ( serviceInfo != null) {

                olaOndemandSdk.setServiceAddress(serviceInfo.getHost().getHostAddress());
                Logger.debug("OlaOnDemandContentApp", "**Discovered Service address is " + olaOndemandSdk.getServiceAddress());

                Bundle extras = intent.getExtras();
                if (extras != null) {
                   // This extra decides the branch. A name that matches none of the three services
                   // registers nothing and schedules no request.
                   final String serviceId= extras.getString("SERVICE_NAME");
                    Logger.debug("ServicesDiscovery", "====== NSDConstants.SERVICE_AVAILABLE "+serviceId);

                    if(serviceId.equals("OlaPlayService")) {
                        // A new anonymous listener is built on every availability broadcast for
                        // this name. Whether an earlier one is replaced is left to
                        // DiscoveryManager.registerListener.
                        DiscoveryManager.getInstance(context).registerListener("OlaPlayService", new ServiceListener.MessageListener() {

                            @Override
                            public void onMessageReceived(JSONObject serviceResponse, int transactionId) {
                                Logger.debug("OlaOnDemandContentApp", "=== JSON command" + serviceResponse.toString());
                                String command = null;
                                try {

                                    Logger.debug("OlaOnDemandContentApp", "==== onRxMessageSuccess Command JSON " + serviceResponse);

                                    // getString throws JSONException when the key is missing. The
                                    // outer catch then only prints the trace, so a message without
                                    // a command posts nothing.
                                    command = serviceResponse.getString("command");

                                    // Catalogue replies are split by catalog_type. A type matching
                                    // none of the five strings below is ignored in this stage.
                                    if (command.equals("action_getcatalogue_reply")) {

                                        String catalogReplyType = serviceResponse.getString("catalog_type");


                                        if (catalogReplyType.equals("group")) {


                                            // The entire reply, not just one field, is forwarded
                                            // as a string under "data" with what 101. The UI
                                            // handler is left to parse it.
                                            String result = serviceResponse.toString();
                                            Logger.debug("ServicesDiscovery", "Got Reply " + result);

                                            if (!TextUtils.isEmpty(result)) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("data", result);
                                                UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                                if (handler != null) {
                                                    Message msg = handler.obtainMessage();
                                                    msg.what = 101;
                                                    msg.setData(bundle);
                                                    handler.sendMessage(msg);
                                                }
                                            }
                                        } else if (catalogReplyType.equals("playlist")) {
                                            Logger.debug("ServicesDiscovery", "Got Reply for Playlist");

                                            String result = serviceResponse.toString();
                                            Logger.debug("ServicesDiscovery","Reply ");

                                            // Gson maps the full reply onto
                                            // MediaItemlistDataResponse. Content and name are
                                            // copied into PlaySdk before the UI is posted, so the
                                            // what 102 handler can read them from the singleton as
                                            // well as from the parcelled object.
                                            Gson gson = new Gson();
                                            MediaItemlistDataResponse playList = gson.fromJson(result, MediaItemlistDataResponse.class);

                                            olaOndemandSdk.setPlaylistItems(playList.getContent());
                                            olaOndemandSdk.setPlaylistName(playList.getPlaylistName());

                                            UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                            if (handler != null) {
                                                Message msg = handler.obtainMessage();
                                                Bundle bundle = new Bundle();
                                                // The parsed response is passed as a Parcelable
                                                // under PLAY_LIST. The UI therefore receives the
                                                // object itself rather than the raw JSON string used
                                                // for group replies.
                                                bundle.putParcelable("PLAY_LIST",playList);
                                                msg.setData(bundle);
                                                msg.what = 102;
                                                handler.sendMessage(msg);
                                            }

                                        }

                                        else if (catalogReplyType.equals("playlist_query")) {


                                            // This reply answers the playlist_query command that
                                            // the action_play branch below sends. The raw JSON is
                                            // saved to PlaybackStateStore before parsing. Its
                                            // items go to setSyncItems, not setPlaylistItems.
                                            String result = serviceResponse.toString();

                                            Logger.debug("ONSYNC","Playlist Query Response " + result);

                                            PlaybackStateStore.getInstance(context.getApplicationContext()).saveQueryResponse(serviceResponse);


                                            Gson gson = new Gson();
                                            MediaItemlistDataResponse playList = gson.fromJson(result, MediaItemlistDataResponse.class);

                                            olaOndemandSdk.setSyncItems(playList.getContent());
                                            olaOndemandSdk.setPlaylistName(playList.getPlaylistName());

                                            // what 105 carries no bundle, so the UI must read the
                                            // sync items and the playlist name back from PlaySdk.
                                            UiHandler handler = HandlerProvider.getInstance(context.getApplicationContext()).getHandler();
                                            if (handler != null) {
                                                Message msg = handler.obtainMessage();
                                                msg.what = 105;
                                                handler.sendMessage(msg);
                                            }

                                        }

                                        else if (catalogReplyType.equals("playlist_remote_query")) {


                                            // Answers the playlist_remote_query sent by the
                                            // action_remote_play branch. The handling matches the
                                            // playlist_query case except that what 112 is posted.
                                            String result = serviceResponse.toString();

                                            Logger.debug("ONSYNC","Playlist Query Response " + result);

                                            PlaybackStateStore.getInstance(context.getApplicationContext()).saveQueryResponse(serviceResponse);


                                            Gson gson = new Gson();
                                            MediaItemlistDataResponse playList = gson.fromJson(result, MediaItemlistDataResponse.class);

                                            olaOndemandSdk.setSyncItems(playList.getContent());
                                            olaOndemandSdk.setPlaylistName(playList.getPlaylistName());

                                            UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                            if (handler != null) {
                                                Message msg = handler.obtainMessage();
                                                msg.what = 112;
                                                handler.sendMessage(msg);
                                            }

                                        }



                                        else if (catalogReplyType.equals("services")) {
                                            // The services reply fills three PlaySdk fields: the
                                            // services list, the service status, and the public
                                            // lastPlayedPlaylist field read directly from the
                                            // response.
                                            Logger.debug("ServicesDiscovery", "Got Reply for Playlist");

                                            String result = serviceResponse.toString();
                                            Logger.debug("ServicesDiscovery","Reply ");

                                            Gson gson = new Gson();
                                            ServicesResponse servicesResponse = gson.fromJson(result, ServicesResponse.class);

                                            olaOndemandSdk.setServices(servicesResponse.getServices());
                                            olaOndemandSdk.setServiceStatus(servicesResponse.getServiceStatus());
                                            olaOndemandSdk.setLastPlayedPlaylist(servicesResponse.lastPlayedPlaylist);


                                            UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                            if (handler != null) {
                                                Message msg = handler.obtainMessage();
                                                // what 103 has no payload, so the UI reads the
                                                // updated services from PlaySdk.
                                                msg.what = 103;
                                                handler.sendMessage(msg);
                                            }

                                        }
                                    } else if (command.equals("action_tripstarted")) {
                                        // The trip start is announced in order: UI message 104,
                                        // then PlaySdk.onTripStarted, then an implicit broadcast
                                        // whose action equals the command name, for other
                                        // receivers in the app.
                                        Logger.debug("ServicesDiscovery", "Obtainted ACTION_TRIP_STARTED");


                                        UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                        if (handler != null) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 104;
                                            handler.sendMessage(msg);
                                        }

                                        PlaySdk.getInstance().onTripStarted();

                                        Intent bintent = new Intent();
                                        bintent.setAction("action_tripstarted");
                                        context.sendBroadcast(bintent);

                                    } else if(command.equals("action_stop")){

                                        // A stop from the play service only posts what 106. Stored
                                        // playback state is left untouched here.
                                        UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                        if (handler != null) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 106;
                                            handler.sendMessage(msg);
                                        }
                                    } else if(command.equals("action_seekto_sync")){

                                        UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                        if (handler != null) {

                                            // pos and max_pos are read only when a handler exists,
                                            // so a missing key throws only then. Both go out as
                                            // POS and MAXPOS under what 120.
                                            int pos = serviceResponse.getInt("pos");
                                            int maxPos = serviceResponse.getInt("max_pos");
                                            Message msg = handler.obtainMessage();
                                            msg.what = 120;
                                             Bundle bundle = new Bundle();
                                            bundle.putInt("POS",pos);
                                            bundle.putInt("MAXPOS",maxPos);
                                            msg.setData(bundle);
                                            handler.sendMessage(msg);
                                        }
                                    } else if(command.equals("action_seekto")){

                                        UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                        if (handler != null) {

                                            // Shares what 120 with the sync variant but puts only
                                            // POS in the bundle. For this command the MAXPOS key
                                            // is absent.
                                            int pos = serviceResponse.getInt("pos");
                                            Message msg = handler.obtainMessage();
                                            msg.what = 120;
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("POS",pos);
                                            msg.setData(bundle);
                                            handler.sendMessage(msg);
                                        }
                                    }
                                            else if (command.equals("action_getdxcstatusResponse")){
                                        // This is the reply to the request scheduled by
                                        // requestDxcStatus. The recovering flag is cleared first,
                                        // whatever the reply contains.
                                        PlaybackStateStore.getInstance(context.getApplicationContext()).setDxcRecovering(false);
                                        int tripStatus = 0;
                                        JSONObject songItemData ;
                                        long pos = 0;
                                        int volume = 0;
                                        // A missing or unreadable tripStatus leaves the value at
                                        // 0, so the restoration block below is skipped and the
                                        // message ends here for this stage.
                                        try {
                                            if (serviceResponse.has("tripStatus")) {
                                                tripStatus = serviceResponse.getInt("tripStatus");
                                            }
                                        } catch (Exception ex) {
                                            Logger.debug("OlaOnDemandContentApp", "ACTION_GET_DXC_STATUS_RESPONSE Error in Retriving json value " + ex);
                                            tripStatus = 0;
                                        }

                                        // 5: trip in progress
                                        if (tripStatus == 5 ) {
                                            // Recovery mirrors a live trip start: UI what 104,
                                            // credentials, then onTripStarted. Unlike the
                                            // action_tripstarted branch, no broadcast is sent.
                                            Logger.debug("OlaOnDemandContentApp", "DXC Sending TRIP_STARTED message after recovering from reboot");


                                            UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                            if (handler != null) {
                                                Message msg = handler.obtainMessage();
                                                msg.what = 104;
                                                handler.sendMessage(msg);
                                            }


                                            // Absent names become empty strings, so
                                            // CredentialManager is overwritten with "" rather than
                                            // keeping older values.
                                            String customerName = serviceResponse.has("customerName") ? serviceResponse.getString("customerName") : "";

                                            String driverName = serviceResponse.has("driverName") ? serviceResponse.getString("driverName") : "";

                                            CredentialManager.getInstance(context).setCustomerName(customerName);
                                            CredentialManager.getInstance(context).setDriverName(driverName);
                                            PlaySdk.getInstance().onTripStarted();
                                            try {
                                                // pos and volume are read only for the log line
                                                // below. restorePreviousPlaySession receives the
                                                // whole reply and reads songItemData again itself.
                                                songItemData = null;
                                                if (serviceResponse.has("songItemData")) {
                                                    songItemData = serviceResponse.getJSONObject("songItemData");
                                                }

                                                if (serviceResponse.has("pos")) {
                                                    pos = serviceResponse.getLong("pos");
                                                }

                                                if (serviceResponse.has("volume")) {
                                                    volume = serviceResponse.getInt("volume");
                                                }

                                                Logger.debug("OlaOnDemandContentApp", "DXC Current Status TripStatue::" + tripStatus + " SeekPos::" + pos + " volume::" + volume);


                                                // Restoration runs only when the reply contains a
                                                // songItemData object. Errors inside it are caught
                                                // by the local catch, so the outer listener keeps
                                                // going.
                                                if (songItemData != null) {
                                                    restorePreviousPlaySession(context, serviceResponse);
                                                    Logger.debug("OlaOnDemandContentApp", "Restore Previous Playback State::" + songItemData);
                                                }

                                            } catch (Exception ex) {
                                                Logger.debug("OlaOnDemandContentApp", "Exception in DXC/CXC Reboot: " + ex);
                                                ex.printStackTrace();
                                            }
                                        }

                                    }
                                    else if(command.equals("action_sync")){
                                        // The whole sync command is forwarded as a string under
                                        // SYNC with what 107, leaving its fields to the UI.
                                        UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                        if (handler != null) {
                                            Message msg = handler.obtainMessage();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("SYNC",serviceResponse.toString());
                                            msg.setData(bundle);
                                            msg.what = 107;
                                            handler.sendMessage(msg);
                                        }

                                    }


                                // Second stage. Play and seek acknowledgements skip the device
                                // check and only post what 111. The log time is System.nanoTime
                                // divided by 1,000,000, so 5,000,000,000 ns prints as 5000 ms.
                                if (command.equals("action_play_ack")
                                        || command.equals("action_seekto_ack")) {
                                    Logger.debug("ServicesDiscovery", "Received ACK from PEER***T3_a" + System.nanoTime()/1000000L);

                                    UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                    if (handler != null) {
                                        Message msg = handler.obtainMessage();
                                        msg.what = 111;
                                        handler.sendMessage(msg);
                                    }
                                } else  {

                                     // Every non-acknowledgement command must carry device_id,
                                     // including those already handled in the first stage. Without
                                     // it, getString throws here and the outer catch ends the
                                     // message after the first-stage effects have already
                                     // happened.
                                     String rxDeviceID = serviceResponse.getString("device_id");

                                    Logger.debug("OlaOnDemandContentApp", "==== rxDeviceId::" + rxDeviceID + " NSDUtils.getDeviceID(context))::" + ConnectionUtil.getDeviceId(context));



                                        // Commands whose device_id equals this device's id,
                                        // ignoring case, are dropped. Only commands from other
                                        // devices reach the branches below.
                                        if (!rxDeviceID
                                                .equalsIgnoreCase(ConnectionUtil.getDeviceId(context))) {
                                            // Another device started playback. Its catalog,
                                            // provider and playlist name are stored, and then a
                                            // playlist_query goes back to the play service. The
                                            // reply returns as a catalogue reply of type
                                            // playlist_query.
                                            if (command.equals("action_play")) {

                                                Logger.debug("OlaOnDemandContentApp","==== Broadcast intent to terminate the activity ");


                                                // The empty defaults matter. If catalog_id is
                                                // missing, the catch leaves all three strings empty,
                                                // nothing is stored, and the query is still sent
                                                // with empty ids.
                                                String catalogId="";
                                                String providerId="";
                                                String playlistName="";

                                            try {
                                                catalogId = serviceResponse.getString("catalog_id");
                                                if(serviceResponse.has("provider_id")){
                                                    providerId=  serviceResponse.getString("provider_id");
                                                }
                                                if(serviceResponse.has("playlist_name")){
                                                    playlistName= serviceResponse.getString("playlist_name");
                                                }
                                                // The whole command is also saved as last played.
                                                // The action_pause branch later compares incoming
                                                // pauses against its catalog_id and item_pos.
                                                PlaybackStateStore.getInstance(context.getApplicationContext()).setCatalogId(catalogId);
                                                PlaybackStateStore.getInstance(context.getApplicationContext()).setProviderId(providerId);
                                                PlaybackStateStore.getInstance(context.getApplicationContext()).setPlaylistName(playlistName);
                                                PlaybackStateStore.getInstance(context.getApplicationContext()).saveLastPlayed(serviceResponse);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                                JSONObject _command = CommandBuilder.buildCommand(context, "playlist_query", catalogId, providerId);

                                               // The transaction id passed with this command is 0.
                                               DiscoveryManager.getInstance(context).sendCommand("OlaPlayService", _command, 0);
                                            }
                                            else if (command.equals("action_remote_play")) {

                                                Logger.debug("OlaOnDemandContentApp","==== Broadcast intent to terminate the activity ");

                                                // Same flow as action_play but with no playlist
                                                // name. The ids go into the same PlaybackStateStore
                                                // fields, and the query sent is
                                                // playlist_remote_query.
                                                String catalogId="";
                                                String providerId="";

                                                try {
                                                    catalogId = serviceResponse.getString("catalog_id");
                                                    if(serviceResponse.has("provider_id")){
                                                        providerId=  serviceResponse.getString("provider_id");
                                                    }
                                                    PlaybackStateStore.getInstance(context.getApplicationContext()).setCatalogId(catalogId);
                                                    PlaybackStateStore.getInstance(context.getApplicationContext()).setProviderId(providerId);
                                                    PlaybackStateStore.getInstance(context.getApplicationContext()).saveLastPlayed(serviceResponse);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                JSONObject _command = CommandBuilder.buildCommand(context, "playlist_remote_query", catalogId, providerId);

                                                DiscoveryManager.getInstance(context).sendCommand("OlaPlayService", _command, 0);
                                            }
                                            else if (command.equals("action_remote_seekto_sync")) {
                                                // The raw command is forwarded under SYNC with what
                                                // 113. This is distinct from the 107 used for the
                                                // local sync command.
                                                UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                                if (handler != null) {
                                                    Message msg = handler.obtainMessage();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("SYNC",serviceResponse.toString());
                                                    msg.setData(bundle);
                                                    msg.what = 113;
                                                    handler.sendMessage(msg);
                                                }


                                            } else if (command.equals("action_volume_level")) {
                                                // The volume command is passed through whole as a
                                                // string under VOL_LEVEL with what 116.
                                                UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                                if (handler != null) {
                                                    Message msg = handler.obtainMessage();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("VOL_LEVEL",serviceResponse.toString());
                                                    msg.setData(bundle);
                                                    msg.what = 116;
                                                    handler.sendMessage(msg);
                                                }

                                            }else if (command.equals("action_pause")) {

                                                // A pause is shown only if it targets the stored
                                                // last played item: the same catalog_id, ignoring
                                                // case, and the same item_pos. For example, with
                                                // stored "abc" at position 3, a pause for "ABC" at 3
                                                // posts 109, while one at 4 does not. If no last
                                                // played entry is stored, nothing happens.
                                                JSONObject lastplayed = PlaybackStateStore.getInstance(context).getLastPlayed();
                                                if (lastplayed != null) {

                                                    int itemPos = -1;
                                                    try {
                                                        // If item_pos cannot be read, itemPos stays -1 and
                                                        // the group and playing mode are not copied into
                                                        // PlaySdk.
                                                        itemPos = lastplayed.getInt("item_pos");


                                                        String groupName = lastplayed.getString("group_name");
                                                        int playingMode = lastplayed.getInt("playing_mode");

                                                        PlaySdk.getInstance().setGroupName(groupName);
                                                        PlaySdk.getInstance().setPlayingMode(playingMode);

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Either getString or getInt here can throw when the
                                                    // key is missing. That ends the message in the outer
                                                    // catch without a UI post.
                                                    if (serviceResponse.getString("catalog_id").equalsIgnoreCase(lastplayed.getString("catalog_id"))
                                                            && serviceResponse.getInt("item_pos") == itemPos) {

                                                        UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                                        if (handler != null) {
                                                            Message msg = handler.obtainMessage();
                                                            msg.what = 109;
                                                            handler.sendMessage(msg);
                                                        }
                                                    }
                                                }

                                            }
                                            else if (command.equals("action_remote_pause")) {



                                                // The remote pause is matched against the catalog id
                                                // that the play or remote play branches stored. A
                                                // pause for any other catalog is ignored.
                                                if (serviceResponse.getString("catalog_id").equalsIgnoreCase(PlaybackStateStore.getInstance(context.getApplicationContext()).getCatalogId())) {

                                                    UiHandler handler = HandlerProvider.getInstance(context.getApplicationContext()).getHandler();
                                                    if (handler != null) {
                                                        Message msg = handler.obtainMessage();
                                                        msg.what = 114;
                                                        handler.sendMessage(msg);
                                                    }
                                                }

                                            }
                                            else if (command.equals("action_remote_resume")) {
                                                // Remote resume posts what 115 with no check against
                                                // the stored catalog, unlike the two pause branches
                                                // above.
                                                UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                                if (handler != null) {
                                                    Message msg = handler.obtainMessage();
                                                    msg.what = 115;
                                                    handler.sendMessage(msg);
                                                }
                                            }

                                        }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                        // The status request is scheduled after the listener is registered, so its
                        // reply is decoded by the action_getdxcstatusResponse branch.
                        requestDxcStatus(context);

                }else if(serviceId.equals("OlaFMService")){

                        // Listener for the FM service. Its command names overlap those of the play
                        // service, such as action_play and action_stop, but they are handled
                        // separately and post different codes.
                        DiscoveryManager.getInstance(context).registerListener("OlaFMService", new ServiceListener.MessageListener() {

                            @Override
                            public void onMessageReceived(JSONObject serviceResponse, int transactionId) {
                                Logger.debug("OlaOnDemandContentApp", "=== JSON command" + serviceResponse.toString());
                                String command = null;
                                try {

                                    Logger.debug("OlaOnDemandContentApp", "==== onRxMessageSuccess Command JSON " + serviceResponse);

                                    command = serviceResponse.getString("command");

                                    Logger.debug("OlaOnDemandContentApp", "==== Received Command " + command);

                                    // The station content string is stored raw through
                                    // FmStationStore before any check, even when it is empty. Only
                                    // non-empty content is parsed into PlaySdk.
                                    if (command.equals("action_getfmstations")) {

                                        String content = serviceResponse.getString("content");
                                        FmStationStore.saveStations(context, content);
                                        if (!TextUtils.isEmpty(content)) {

                                            // Any parse failure is caught here. A bad station list
                                            // therefore still logs the content below and does not
                                            // reach the outer JSONException catch.
                                            try {
                                                Gson gson = new Gson();
                                                FmStationsResponse fmStations = gson.fromJson(content, FmStationsResponse.class);

                                                if (fmStations != null) {
                                                    ArrayList<RadioStation> stations = fmStations.getStations();

                                                    PlaySdk.getInstance().setFmStations(stations);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();

                                            }

                                        }
                                        Logger.debug("OlaOnDemandContentApp", "==== Received Response for ACTION_GET_FM_STATIONS " + content);
                                    }
                                    else if(command.equals("action_play")){
                                        // FM play is forwarded whole under FM_PLAY with what 118.
                                        // No device-id filtering applies on this listener.
                                        UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                        if (handler != null) {
                                            Message msg = handler.obtainMessage();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FM_PLAY",serviceResponse.toString());
                                            msg.setData(bundle);
                                            msg.what = 118;
                                            handler.sendMessage(msg);
                                        }


                                    }else if(command.equals("action_stop")){

                                        // FM stop is forwarded under FM_STOP with what 119.
                                        // PlaySdk state is not changed here.
                                        UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                        if (handler != null) {
                                            Message msg = handler.obtainMessage();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FM_STOP",serviceResponse.toString());
                                            msg.setData(bundle);
                                            msg.what = 119;
                                            handler.sendMessage(msg);
                                        }


                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    try {
                        // new Handler() binds to the current thread's Looper and throws a
                        // RuntimeException on a thread without one. The catch below logs that
                        // case. The station request goes to the FM service after 3000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                        // The two-argument buildCommand takes only the city string. The returned
                        // JSON is sent as it is, with transaction id 0.
                        JSONObject _command = CommandBuilder.buildCommand(context, "Bengaluru");
                        Logger.debug("ServicesDiscovery", "Command JSON : " + _command + ", Time Stamp : " + new Date());
                        DiscoveryManager.getInstance(context).sendCommand("OlaFMService", _command, 0);
                        }
                        }, 3000);

                    }catch(Exception e){
                        Logger.debug("ServicesDiscovery", "Exception in LRUCache ");
                        Logger.logException(e);
                    }
                }

                    else if(serviceId.equals("OlaPulseService")){
                        Logger.debug("Client", "==== Client:: PULSE SERVICE AVAILABLE" );
                        // The pulse listener handles only trip-stopped and ETA commands. Any other
                        // command is ignored without a log.
                        DiscoveryManager.getInstance(context).registerListener("OlaPulseService", new ServiceListener.MessageListener() {

                            @Override
                            public void onMessageReceived(JSONObject serviceResponse, int transactionId) {
                                Logger.debug("ServicesDiscovery", "onRxMessageSuccess" + serviceResponse.toString());
                                Logger.debug("OlaOnDemandContentApp", "==== PULSE onRxMessageSuccess Command JSON " + serviceResponse);

                                try {
                                    String command = serviceResponse.getString("command");

                                    // Trip end is announced in a fixed order: UI what 108, then an
                                    // end broadcast, then a trip-stopped broadcast, and
                                    // PlaySdk.onTripStopped last.
                                    if (command.equals("action_tripstopped")) {

                                        Logger.info("ServicesDiscovery","***Received ACTION_TRIP_STOPPED CXC..");

                                        UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                        if (handler != null) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 108;
                                            handler.sendMessage(msg);
                                        }
                                        Intent intent = new Intent();
                                        intent.setAction("OLA_ON_DEMAND_END");
                                        context.sendBroadcast(intent);

                                       Intent bintent = new Intent();
                                        bintent.setAction("action_tripstopped");
                                        context.sendBroadcast(bintent);
                                        PlaySdk.getInstance().onTripStopped();
                                    }else if (command.equals("action_eta_update")) {
                                        Logger.info("ServicesDiscovery","***Received ACTION_ETA_UPDATE CXC..");
                                        UiHandler handler = HandlerProvider.getInstance(context).getHandler();
                                        // eta is read before the handler check. A missing eta
                                        // therefore ends processing even when no handler is
                                        // registered. The seconds travel in arg1 with what 117,
                                        // with no bundle.
                                        int etaInSec = serviceResponse.getInt("eta");
                                        Logger.info("ServicesDiscovery","***Received ACTION_ETA_UPDATE CXC.."+ etaInSec);
                                        if (handler != null) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 117;
                                            msg.arg1 = etaInSec;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    }



            }

}else {
                // Without resolved play-service info, the availability broadcast only logs. No
                // listener is registered and no request is sent.
                Logger.info("OlaOnDemandContentApp", "Service Info NULL.");
    }


        }else if(intent.getAction().equals("OLA_LABS_SERVICE_LOST")) {
        // Service loss forwards the original extras as the message data with what 121, so the UI
        // can read SERVICE_NAME. Listeners registered earlier are not removed here.
        Logger.debug("ServicesDiscovery", "Received Service Lost BroadCast Message");
        Bundle extras = intent.getExtras();
        if (extras != null) {

            String serviceId = extras.getString("SERVICE_NAME");
            Logger.debug("ServicesDiscovery", "====== Service LOST "+serviceId);

            UiHandler handler = HandlerProvider.getInstance(context).getHandler();
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 121;
                msg.setData(extras);
                handler.sendMessage(msg);
            }
            }

        }


        else if(intent.getAction().equals("com.syrolin.play.WIFI_CONNECTED")) {
            Logger.debug("ServicesDiscovery", "Received WIFI_CONNECTED Broadcast Message");
            // Wi-Fi connection handling is left entirely to PlaySdk. No discovery or UI work
            // happens in this receiver.
            PlaySdk.getInstance().onWifiConnected();
        }
        else if(intent.getAction().equals("com.syrolin.play.WIFI_DISCONNECTED")) {
            Logger.debug("ServicesDiscovery", "Received WIFI_DISCONNECTED Broadcast Message");
            // Likewise for disconnection: PlaySdk alone reacts, and no UI message is posted from
            // here.
            PlaySdk.getInstance().onWifiDisconnected();
        }

    }

    /**
     * Sends the status command to the play service 3000 ms later, through a Handler on the calling
     * thread's Looper. The action_getdxcstatusResponse branch decodes the reply. A failure to
     * build the Handler is logged, not rethrown.
     */
    private void requestDxcStatus(final Context context) {
        //To check whether it is DXC
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JSONObject _command = CommandBuilder.buildDxcStatusCommand(context);
                    Logger.debug("ServicesDiscovery", "Command JSON : " + _command + ", Time Stamp : " + new Date());
                    DiscoveryManager.getInstance(context).sendCommand("OlaPlayService", _command, 0);
                }
            }, 3000);

        }catch(Exception e){
            Logger.debug("OlaOnDemandContentApp", "Exception in getDxcStatus ");
            Logger.logException(e);
        }
    }

    /**
     * Resends the saved song command so earlier playback resumes. A stored action_stop resends
     * nothing. A command with a frequency field goes to the FM service, and any other goes to the
     * play service. The whole status reply becomes the last played entry when songItemData has a
     * catalog_id.
     */
    private void restorePreviousPlaySession(Context context,JSONObject dxcCurrentState) {

        JSONObject songItemData;

        try {
            songItemData = dxcCurrentState.has("songItemData") ? dxcCurrentState.getJSONObject("songItemData") : null;

            // songItemData must have a command field to be resent. Otherwise only the warning log
            // runs.
            if ((songItemData != null) & songItemData.has("command")) {
                if (songItemData.getString("command").equals("action_stop")) {
                    Logger.debug("OlaOnDemandContentApp", "Dont do Anything!!");
                } else {
                    Logger.debug("OlaOnDemandContentApp", "==== restorePreviousPlaySession ");
                    try {
                        // The full status reply, not just songItemData, is saved as last played,
                        // so later pause matching reads catalog_id and item_pos from that outer
                        // object.
                        if (songItemData.has("catalog_id")) {
                            songItemData.getString("catalog_id");


                            PlaybackStateStore.getInstance(context.getApplicationContext()).saveLastPlayed(dxcCurrentState);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The frequency key alone chooses the target service. The songItemData object
                    // is sent unchanged as the command, with transaction id 0.
                    String radioStationValidateUrl = songItemData.has("frequency") ? songItemData.getString("frequency") : null;
                    if (radioStationValidateUrl != null) {
                        Logger.debug("ServicesDiscovery", "Play LastPlayed FM");
                        DiscoveryManager.getInstance(context).sendCommand("OlaFMService", songItemData, 0);
                    } else {
                        Logger.debug("ServicesDiscovery", "Play LastPlayed Song");
                        DiscoveryManager.getInstance(context).sendCommand("OlaPlayService", songItemData, 0);
                    }

                }
            } else {
                Logger.debug("ServicesDiscovery", "Something gone wrong. Dont restore previous play state!!");
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
