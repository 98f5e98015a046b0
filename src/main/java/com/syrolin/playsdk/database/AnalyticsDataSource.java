/*
 * Keeps analytics events as JSON rows in analytics_table, one row per event key, each marked IDLE
 * or REQUESTED. saveAnalytics folds repeats of the same key into one IDLE row by appending
 * timestamps. fetchIdleData returns every IDLE row and marks it REQUESTED under a request id.
 * Afterwards deleteByRequest removes that request's rows, or revertState turns them back to IDLE,
 * merging with any IDLE row that gathered the same key meanwhile. Each public method opens the
 * writable database, runs under this object's lock and closes the helper before returning.
 */
package com.syrolin.playsdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.models.AnalyticsEvent;
import com.syrolin.playsdk.models.AnalyticsRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsDataSource {

	public static final String TAG = "AnalyticsDataSource";
	private SQLiteDatabase database;
	private AnalyticsDbHelper dbHelper;
	/**
	 * Cursor reads depend on this order: index 0 is s_no, 1 the event key, 2 the JSON data.
	 */
	private String[] columns = { "s_no", "_id", "data" };

	private enum RequestState {
		IDLE, REQUESTED
	}

	/**
	 * Any rows still REQUESTED are returned to IDLE as soon as an instance is created.
	 */
	public AnalyticsDataSource(Context context) {
		dbHelper = new AnalyticsDbHelper(context);
		resetIdleState();
	}

	private void closeDatabase() {
		dbHelper.close();
	}

	private void openDatabase() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	private void resetIdleState() {
		revertState("");
	}

	/**
	 * Reading and re-marking happen under one lock with the same IDLE filter, so within this
	 * instance the rows returned are the rows switched to REQUESTED with requestId; an empty table
	 * gives an empty list.
	 */
	public List<AnalyticsRow> fetchIdleData(String requestId) {
		synchronized (this) {
			Logger.debug(TAG, "Fetching idle data");
			List<AnalyticsRow> data = new ArrayList<>();
			openDatabase();
			Cursor cursor = database.query("analytics_table", columns, "state = ?", new String[] {RequestState.IDLE.name()}, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AnalyticsRow row = new AnalyticsRow();
				AnalyticsEvent event = readEvent(cursor);
				row.setEvent(event);
				row.setEventId(cursor.getString(1));
				row.setSerialNumber(cursor.getInt(0));
				data.add(row);
				cursor.moveToNext();
			}
			cursor.close();
			Logger.debug(TAG, "Idle data: " + new Gson().toJson(data));
			ContentValues values = new ContentValues();
			values.put("request_id", requestId);
			values.put("state", RequestState.REQUESTED.name());
			database.update("analytics_table", values, "state = ?", new String[] {RequestState.IDLE.name()});
			closeDatabase();
			return data;
		}
	}

	/**
	 * Expects the database to be open already. If several IDLE rows share the key, the last one
	 * read is returned; none gives null.
	 */
	private AnalyticsRow findIdleRow(String cardId) throws Exception {
		AnalyticsRow existingRow = null;
		Cursor cursor = database.query("analytics_table", columns, "_id = ? AND state = ?", new String[] {cardId, RequestState.IDLE.name()}, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			existingRow = new AnalyticsRow();
			AnalyticsEvent existingEvent = readEvent(cursor);
			existingRow.setEvent(existingEvent);
			existingRow.setEventId(cursor.getString(1));
			existingRow.setSerialNumber(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
		return existingRow;
	}

	public void saveAnalytics(AnalyticsEvent event) {
		synchronized (this) {
			String key;
			// The key joins category, action, label, the optional meta value and type with no
			// separator. Example: "ride", "tap", "play", meta "x", type "click" give
			// "ridetapplayxclick", or "ridetapplayclick" without meta.
			if (event.getMeta() != null && !TextUtils.isEmpty(event.getMeta().getValue())) {
				key = event.getCategory() + event.getAction() + event.getLabel() + event.getMeta().getValue() + event.getType();
			} else {
				key = event.getCategory() + event.getAction() + event.getLabel() + event.getType();
			}
			openDatabase();
			AnalyticsRow existingRow = null;
			// A failed lookup counts as no row, so a new row is inserted.
			try {
				existingRow = findIdleRow(key);
			} catch (Exception e) {
			}
			ContentValues values = new ContentValues();
			values.put("_id", key);
			values.put("state", RequestState.IDLE.name());
			long currentTime = System.currentTimeMillis();
			ArrayList<Long> times;
			AnalyticsEvent existingEvent;
			if (existingRow == null) {
				times = new ArrayList<>();
				existingEvent = event;
				Logger.debug(TAG, key + "   " + currentTime);
			} else {
				// Repeats reuse the stored timestamp list; the cast relies on Gson deserializing a
				// List field as an ArrayList. Example: stored [100] and now 250 give [100, 250]
				// with last timestamp 250.
				times = (ArrayList<Long>) existingRow.getEvent().getTimestamps();
				existingEvent = existingRow.getEvent();
				Logger.debug(TAG, key + "   " + currentTime);
			}
			times.add(currentTime);
			existingEvent.setTimestamps(times);
			existingEvent.setLastTimestamp(currentTime);
			values.put("data", serialize(existingEvent));
			if (existingRow == null) {
				Logger.debug(TAG, "Inserting data: " + new Gson().toJson(existingEvent));
				database.insert("analytics_table", null, values);
			} else {
				Logger.debug(TAG, "Updating data: " + new Gson().toJson(existingEvent));
				// Matching on s_no changes only the found row and leaves its request_id column as
				// it was.
				database.update("analytics_table", values, "s_no = ?", new String[] {"" + existingRow.getSerialNumber()});
			}
			closeDatabase();
		}
	}

	/**
	 * Each matching REQUESTED row either merges into the IDLE row with the same key or, when there
	 * is none, is switched back to IDLE in place; a failure is logged for that row and the loop
	 * continues.
	 */
	public synchronized void revertState(String requestId) {
		Logger.debug(TAG, "Reverting state: " + (TextUtils.isEmpty(requestId) ? "All" : requestId));
		AnalyticsRow row;
		openDatabase();
		Map<String, AnalyticsRow> idleMap = null;
		try{
			idleMap = getIdleRowsMap();
		}catch (Exception e) {Logger.info(TAG,"Error reading idle data");}
		String whereClause;
		String[] whereArgs;
		// An empty or null requestId reverts every REQUESTED row; otherwise every REQUESTED row
		// with that request_id is reverted.
		if (!TextUtils.isEmpty(requestId)) {
			whereClause = "request_id = ? AND state = ?";
			whereArgs = new String[] {requestId, RequestState.REQUESTED.name()};
		} else {
			whereClause = "state = ?";
			whereArgs = new String[] {RequestState.REQUESTED.name()};
		}
		Cursor cursor = database.query("analytics_table", columns, whereClause, whereArgs, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String revertKey = cursor.getString(1);
			try {
				if (idleMap.containsKey(revertKey)) {
					row = idleMap.get(revertKey);
					mergeRows(row, readEvent(cursor), cursor.getInt(0));
				} else {
					markRowIdle(cursor.getInt(0));
				}
			} catch (Exception e) {
				Logger.info(TAG, "Exception updating serial number");
			}
			cursor.moveToNext();
		}
		cursor.close();
		closeDatabase();
	}

	/**
	 * Expects an open database; when several IDLE rows share a key, the last one read wins.
	 */
	private synchronized  Map<String, AnalyticsRow> getIdleRowsMap() throws Exception{
		AnalyticsRow existingRow;
		Map<String,AnalyticsRow> idleMap  = new HashMap<>();
		Cursor cursor = database.query("analytics_table", columns, "state = ?", new String[] {RequestState.IDLE.name()}, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			existingRow = new AnalyticsRow();
			existingRow.setSerialNumber(cursor.getInt(0));
			AnalyticsEvent existingEvent = readEvent(cursor);
			existingRow.setEvent(existingEvent);
			existingRow.setEventId(cursor.getString(1));
			idleMap.put(existingRow.getEventId(),existingRow);
			cursor.moveToNext();
		}
		cursor.close();
		Logger.debug(TAG,"Idle map: " + idleMap);
		return idleMap;
	}

	public synchronized void deleteByRequest(String requestId) {
		openDatabase();
		// Deletes every row carrying that request_id, whatever its state.
		database.delete("analytics_table", "request_id=?", new String[]{requestId});
		closeDatabase();
	}

	/**
	 * Example: idle times [300, 500] and requested [100, 400] become [100, 300, 400, 500] with
	 * last timestamp 500, and the requested row is deleted. The idle event is changed in place, so
	 * a second requested row with the same key merges on top of the first. A requested event
	 * without timestamps leaves both rows untouched.
	 */
	private void mergeRows(AnalyticsRow idleRow, AnalyticsEvent requestedEvent, int requestRowId) throws Exception {
		Logger.debug(TAG, "Merging and deleting row " + requestRowId);
		if(requestedEvent == null || requestedEvent.getTimestamps() == null) return;
		AnalyticsEvent idleEvent = idleRow.getEvent();
		List<Long> idleTimes = idleEvent.getTimestamps();
		idleTimes.addAll(requestedEvent.getTimestamps());
		Collections.sort(idleTimes);
		idleEvent.setLastTimestamp(idleTimes.get(idleTimes.size() - 1));
		ContentValues values = new ContentValues();
		values.put("data", serialize(idleEvent));
		database.update("analytics_table", values, "s_no = ?", new String[] {"" + idleRow.getSerialNumber()});
		database.delete("analytics_table", "s_no=?", new String[]{"" + requestRowId});
	}

	private String serialize(AnalyticsEvent event) {
		return new Gson().toJson(event);
	}

	/**
	 * Changes only the state column; request_id is kept.
	 */
	private void markRowIdle(int sNo) throws Exception {
		Logger.debug(TAG, "Updating row state to idle: " + sNo);
		ContentValues values = new ContentValues();
		values.put("state", RequestState.IDLE.name());
		database.update("analytics_table", values, "s_no = ?", new String[] {"" + sNo});
	}

	private AnalyticsEvent readEvent(Cursor cursor) {
		String data = cursor.getString(2);
		AnalyticsEvent event = new Gson().fromJson(data, AnalyticsEvent.class);
		return event;
	}
}
