/*
 * Stores in-app campaign targeting rules and display details in a local SQLite database and
 * matches incoming events against them. The shared database field stays null until open() runs, so
 * open() has to come before any query, insert or delete method. Rules live in campaign_rules,
 * keyed by campaign id and limited by a validity window in epoch milliseconds. Each rule's
 * event_rules column holds Trigger JSON that findMatchingCampaignId parses with Gson. The matching
 * campaign_detail row holds CampaignDetail JSON plus a remaining show count. decrementShowCount
 * lowers that count and removes both tables' rows once it runs out.
 */
package com.lorvinor.connect.inapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.lorvinor.connect.inapp.models.Attribute;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.connect.inapp.models.EventPayload;
import com.lorvinor.connect.inapp.models.Trigger;
import com.lorvinor.customer.app.OLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InAppDatabaseHelper extends SQLiteOpenHelper {

    private static final String INAPP_DB = "InAppDb";
    private static final int DATABASE_VERSION = 1;

    private static final String CAMPAIGN_RULES = "campaign_rules";
    private static final String CAMPAIGN_DETAIL = "campaign_detail";

    private static final String ID = "id";
    private static final String CAMPAIGN_ID = "campaign_id";
    private static final String VALID_FROM = "valid_from";
    private static final String VALID_TO = "valid_to";
    private static final String EVENT_NAME = "event_name";
    private static final String EVENT_RULES = "event_rules";
    private static final String PRIORITY = "priority";
    private static final String CREATED_AT = "created_at";
    private static final String CAMPAIGN_REQUEST_ID = "campaign_request_id";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String DETAILS = "details";
    private static final String MAX_SHOWS = "max_shows";

    /**
     * Shared handle that every query method uses; it is assigned only by open(), so calling any of
     * them before open() dereferences null.
     */
    SQLiteDatabase database;

    public InAppDatabaseHelper(Context context) {
        super(context, INAPP_DB, null, DATABASE_VERSION);

    }

    /**
     * Calls getWritableDatabase a second time if the first call throws SQLiteException; a second
     * failure is not caught and propagates to open().
     */
    private SQLiteDatabase openWritableDatabase() throws SQLiteException {
        SQLiteDatabase dbase = null;
        try {
            OLog.l("InApp 1st attempt try");
            dbase = this.getWritableDatabase();
            OLog.l("InApp 1st attempt success");
        } catch(SQLiteException sqle){
            OLog.l("InApp  2nd attempt try");
            dbase = this.getWritableDatabase();
            OLog.l("InApp  2nd attempt success");
        }
        return dbase;

    }

    /**
     * Returns the campaign id of the highest-priority rule for this event whose attribute
     * conditions all hold, or null. Example: rule A (priority 5) needs city eq ["x"] and rule B
     * (priority 3) has an empty attribute list; for an event with city "y", A fails and B matches,
     * so B's id is returned.
     */
    public String findMatchingCampaignId(EventPayload eventPayload) {

        long now = System.currentTimeMillis();

        // The current time is inlined into the SQL, so only rules whose window contains now are
        // read; ties in priority keep whatever order SQLite returns.
        String query = "select campaign_id ,event_rules ,event_name from campaign_rules where valid_from <= " + now + " AND valid_to >= " + now + " AND event_name = ? order by priority DESC";
        Cursor cursor =
                database.rawQuery(query, new String[]{eventPayload.getEvent()});

        String matchingCampaignId = null;

        if (cursor != null) {
            boolean isMatchingRuleFound = false;
            Map<String, String> paramsInEvent = eventPayload.getAttributes();
            // Rules come in priority order; the first one whose attribute conditions all hold wins
            while (cursor.moveToNext()) {
                String rules = cursor.getString(cursor.getColumnIndex("event_rules"));
                matchingCampaignId = cursor.getString(cursor.getColumnIndex("campaign_id"));
                Trigger trigger = new Gson().fromJson(rules, Trigger.class);
                // A rule whose attributes are null is skipped entirely, while an empty list
                // matches at once because the loop below never clears the flag.
                if (trigger.getAttributes() != null) {
                    isMatchingRuleFound = true;
                    for (Attribute attribute : trigger.getAttributes()) {
                        if (paramsInEvent.containsKey(attribute.getKey())
                                && attribute.operate(paramsInEvent.get(attribute.getKey()))) {
                            continue;
                        }
                        isMatchingRuleFound = false;
                        matchingCampaignId = null;
                        break;
                    }
                    if (isMatchingRuleFound) {
                        break;
                    }
                }
            }
            // matchingCampaignId is set for every row read, so it has to be cleared here when the
            // loop ended without a match, for example after a rule with null attributes.
            if (!isMatchingRuleFound) {
                matchingCampaignId = null;
            }
            cursor.close();
        }
        return matchingCampaignId;
    }

    /**
     * Removes the campaign's detail row and all its rules, whatever their validity.
     */
    public void deleteCampaign(String campaignId) {

        database.delete("campaign_detail", "campaign_id=?", new String[]{campaignId});
        database.delete("campaign_rules", "campaign_id=?", new String[]{campaignId});

    }

    /**
     * Rules are pruned first so that the detail cleanup below sees which campaigns still have at
     * least one rule left.
     */
    public void deleteExpiredCampaigns() {

        database.delete("campaign_rules", "valid_to<?",
                new String[]{String.valueOf(System.currentTimeMillis())});

        // Drops detail rows for campaigns that no longer have any rule, including those left
        // without rules by the delete above.
        database.execSQL("Delete from campaign_detail where campaign_id NOT IN (select DISTINCT campaign_id from campaign_rules)");

    }

    public void clearCampaigns() {

        database.delete("campaign_rules", null, null);
        database.delete("campaign_detail", null, null);

    }

    /**
     * Reads only the first detail row for the id and parses its JSON into CampaignDetail; returns
     * null when no row exists.
     */
    public CampaignDetail getCampaignDetail(String campaignId) {

        CampaignDetail campaignDetail = null;

        Cursor cursor = database.rawQuery(String.format(Locale.ENGLISH, "select %s from %s where %s = ?", DETAILS, CAMPAIGN_DETAIL, CAMPAIGN_ID), new String[]{String.valueOf(campaignId)});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String details = cursor.getString(cursor.getColumnIndex(DETAILS));
                campaignDetail = new Gson().fromJson(details, CampaignDetail.class);
            }
            cursor.close();
        }
        return campaignDetail;
    }

    /**
     * The type column is always "1" and created_at is the current time; requestId goes into the
     * name column and requestType into campaign_request_id.
     */
    public void insertCampaignDetail(String campaignId, String requestId, String requestType, String details, int maxShows) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(CAMPAIGN_ID, campaignId);
        contentValues.put(NAME, requestId);
        contentValues.put(CAMPAIGN_REQUEST_ID, requestType);
        contentValues.put(TYPE, "1");
        contentValues.put(DETAILS, details);
        contentValues.put(CREATED_AT, System.currentTimeMillis());
        contentValues.put(MAX_SHOWS, maxShows);
        database.insert(CAMPAIGN_DETAIL, null, contentValues);

    }

    /**
     * validFrom and validTo are compared with System.currentTimeMillis in the queries, so they are
     * expected in epoch milliseconds.
     */
    public void insertCampaignRule(String campaignId, long validFrom, long validTo, String eventName, String eventRulesJson, int priority) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(CAMPAIGN_ID, campaignId);
        contentValues.put(VALID_FROM, validFrom);
        contentValues.put(VALID_TO, validTo);
        contentValues.put(EVENT_NAME, eventName);
        contentValues.put(EVENT_RULES, eventRulesJson);
        contentValues.put(PRIORITY, priority);
        contentValues.put(CREATED_AT, System.currentTimeMillis());
        database.insert(CAMPAIGN_RULES, null, contentValues);
    }

    /**
     * Must be called before any other method here because it is the only place the database field
     * is set.
     */
    public void open() {
        database = openWritableDatabase();
    }

    /**
     * Lists each distinct event name with a rule that has not yet expired; valid_from is not
     * checked, so rules not yet active are included. Returns an empty list when there are none.
     */
    public List<String> getEventNames() {

        Cursor cursor = database.rawQuery("select " + "DISTINCT "
                + "event_name from " + CAMPAIGN_RULES +
                " where " + VALID_TO + " >= '" + System.currentTimeMillis() + "'", null);
        List<String> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(cursor.getColumnIndex(EVENT_NAME)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;

    }

    /**
     * A stored count below 2 deletes the campaign, while a larger count is reduced by one. For
     * example, 3 becomes 2, then 1, and the next call deletes the campaign. No row means nothing
     * changes.
     */
    public void decrementShowCount(String campaignId) {
        Cursor cursor = database.rawQuery("select "
                + " max_shows from " + CAMPAIGN_DETAIL +
                " where " + CAMPAIGN_ID + " = ?", new String[]{String.valueOf(campaignId)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(cursor.getColumnIndex(MAX_SHOWS));
                if (count < 2) {
                    deleteCampaign(campaignId);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(MAX_SHOWS, --count);
                    database.update(CAMPAIGN_DETAIL, values, CAMPAIGN_ID + "=?", new String[]{campaignId});
                }
            }
            cursor.close();
        }
    }

    /**
     * Both tables use "if not exists", so running this against an existing database leaves current
     * tables and data untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String CREATE_TABLE_CAMPAIGN_RULES = "CREATE TABLE if not exists " + CAMPAIGN_RULES + "(" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                CAMPAIGN_ID + " TEXT," +
                VALID_FROM + " INTEGER," +
                VALID_TO + " INTEGER," +
                EVENT_NAME + " TEXT," +
                EVENT_RULES + " TEXT," +
                PRIORITY + " INTEGER," +
                CREATED_AT + " INTEGER" +

                ")";

        String CREATE_TABLE_CAMPAIGN_DETAIL = "CREATE TABLE if not exists " + CAMPAIGN_DETAIL + "(" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                CAMPAIGN_ID + " TEXT," +
                CAMPAIGN_REQUEST_ID + " TEXT," +
                NAME + " TEXT," +
                TYPE + " TEXT," +
                DETAILS + " TEXT," +
                MAX_SHOWS + " INTEGER," +
                CREATED_AT + " INTEGER" +
                ")";
        sqLiteDatabase.execSQL(CREATE_TABLE_CAMPAIGN_RULES);
        sqLiteDatabase.execSQL(CREATE_TABLE_CAMPAIGN_DETAIL);


    }

    /**
     * Existing tables are not altered or dropped, so a column added to onCreate would not reach
     * tables that already exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        //creates any table that does not exist yet
        onCreate(sqLiteDatabase);

    }


}
