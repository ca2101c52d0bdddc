/*
 * Reads the T_Event table: countEvents returns the row count, and loadEvents turns each row's JSON
 * column back into an Event carrying the row id. Every getInstance call builds a new reader, and
 * each reader opens its own DatabaseHelper through DatabaseHelper.create rather than the shared
 * instance. Both methods open a readable handle, run one query, then close the cursor and release
 * the handle.
 */
package com.mellador.stat.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.mellador.stat.core.data.bean.Event;

import java.util.ArrayList;

/**
 * 从本地数据库中读取统计事件及其数量。
 */
public class EventReader {

    private static EventReader instance = null;
    private static boolean flag = false;
    private DatabaseHelper dbHelper = null;

    protected EventReader(Context context) {
        dbHelper = DatabaseHelper.create(context);
    }


    public static synchronized EventReader getInstance(Context context) {
        // Replaces the stored instance on each call, so callers get a fresh reader every time.
        instance = new EventReader(context);
        return instance;
    }


    /**
     * 获取当前事件总数量。
     */

    public int countEvents() {
        int count = 0;


        // The label passed to the helper is a method name taken from the current stack trace;
        // DatabaseHelper's methods accept it but do not read it.
        SQLiteDatabase db = dbHelper.openReadable(
                Thread.currentThread().getStackTrace()[2].getMethodName());

        // A failed open returns 0, the same result as an empty table.
        if (db == null) {
            return 0;
        }
        String sql = "select count(1) as c from T_Event";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            try {
                count = cursor.getInt(0);
            } catch (Exception e) {
                // do nothing
            }
        }
        cursor.close();
        dbHelper.releaseDatabase(db,
                Thread.currentThread().getStackTrace()[2].getMethodName());
        return count;
    }

    /**
     * 读取所有事件列表。
     */
    public ArrayList<Event> loadEvents() {
        ArrayList<Event> list;
        SQLiteDatabase db = dbHelper.openReadable(
                Thread.currentThread().getStackTrace()[2].getMethodName());
        if (db == null) {
            return new ArrayList<Event>();
        }
        // Column 0 is _id and column 1 is event_str, matching the table that EventStore creates.
        Cursor cursor = db.rawQuery("select * from T_Event", null);
        list = new ArrayList<>();
        Gson gson = new Gson();
        while (cursor.moveToNext()) {
            Event event = null;
            try {
                int id = cursor.getInt(0);
                String eventJson = cursor.getString(1);
                // Rows whose JSON fails to parse, or parses to null, are skipped: event stays
                // null, so the finally block adds nothing.
                event = gson.fromJson(eventJson, Event.class);
                // The id comes from the row, not from the JSON, so deleteEvents later targets the
                // right rows.
                event.id = id;
            } catch (Exception e) {
                continue;
            } finally {
                if (event != null) {
                    list.add(event);
                }
            }
        }
        cursor.close();
        dbHelper.releaseDatabase(db,
                Thread.currentThread().getStackTrace()[2].getMethodName());
        return list;
    }

}
