/*
 * Singleton front for the inbox database. initWithNetwork creates and opens the database helper,
 * so it must run before onInit or save, which both use that helper. onInit deletes every stored
 * entry. save passes an InboxEntity's fields straight to the helper, which applies expiry and the
 * size cap.
 */
package com.lorvinor.connect.inbox;

import android.content.Context;

import com.lorvinor.connect.inapp.ConnectInAppSdk;
import com.lorvinor.connect.wrapper.BaseSDK;
import com.lorvinor.networkinterface.NetworkService;

import java.util.Map;

public class InboxManager extends BaseSDK {

    private static InboxManager instance = null;
    private InboxDatabaseHelper dbHelper;

    private InboxManager() {

    }

    public static InboxManager getInstance() {
        if (instance == null) {
            synchronized (ConnectInAppSdk.class) {
                if (instance == null) {
                    instance = new InboxManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initialize(Context context, Map<String, String> args) {
    }

    @Override
    public void initWithNetwork(Context context, NetworkService retrofit) {
        dbHelper = new InboxDatabaseHelper(context);
        dbHelper.open();
    }

    @Override
    public void onInit() {
        dbHelper.clearAll();
    }

    public void save(InboxEntity inboxEntity) {
        dbHelper.saveEntry(inboxEntity.type, inboxEntity.entityId, inboxEntity.validFrom, inboxEntity.validTo, inboxEntity.details);
    }
}
