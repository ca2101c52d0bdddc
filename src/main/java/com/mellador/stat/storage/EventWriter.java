/*
 * Writes and deletes T_Event rows, storing each Event as its Gson JSON. Every write opens a handle
 * through the shared DatabaseHelper's openWritable, which holds the helper's lock until
 * releaseDatabase. Single inserts, batch inserts and deletes on one helper therefore run one at a
 * time. saveAll and save check the element type before inserting.
 */
package com.mellador.stat.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellador.stat.core.data.bean.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计事件的数据库写入与删除操作。
 */
public class EventWriter {

    private static EventWriter instance = null;
    private DatabaseHelper dbHelper = null;
    private Context context;

    public EventWriter(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Not synchronized: the first caller's context builds the instance, and later contexts are
     * ignored.
     */
    public static EventWriter getInstance(Context context) {
        if (instance == null) {
            instance = new EventWriter(context);
        }
        return instance;
    }

    /**
     * 批量添加事件，只写入 id 大于 0 的事件
     */
    private boolean insertBatch(ArrayList<?> objs) {
        SQLiteDatabase db = dbHelper.openWritable(
                Thread.currentThread().getStackTrace()[2].getMethodName());
        if (db == null) {
            return false;
        }
        SQLiteStatement statement = null;
        // One transaction wraps all rows, so a failure on any row rolls back the whole batch and
        // returns false.
        db.beginTransaction();
        try {
            Gson gson = new Gson();
            String sql = "insert into T_Event (_id,event_str)" + " values (?,?)";
            statement = db.compileStatement(sql);
            for (int i = 0; i < objs.size(); i++) {
                Event event = (Event) objs.get(i);
                // The batch reuses each event's own id as _id; events whose id is 0 or below are
                // skipped.
                if (event.id > 0) {
                    statement.bindLong(1, event.id);
                    statement.bindString(2, gson.toJson(event));
                    statement.execute();
                    // Clearing the bindings lets the compiled statement be reused for the next
                    // row.
                    statement.clearBindings();
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                statement.close();
            }
            // endTransaction commits only if setTransactionSuccessful ran; the handle and the lock
            // are released in every case.
            db.endTransaction();
            dbHelper.releaseDatabase(db,
                    Thread.currentThread().getStackTrace()[2].getMethodName());
        }
        return false;
    }


    /**
     * 保存单个事件对象，非 Event 类型不保存。
     */
    public boolean save(Object object) {
        // Anything that is not an Event, null included, is rejected with a printed message.
        if (object instanceof Event) {
            return insertEvent((Event) object);
        }
        System.out.println("Unknown object!");
        return false;
    }

    /**
     * 添加一条事件
     */
    private boolean insertEvent(Event event) {
        ContentValues cv = new ContentValues();
        Gson gson = new Gson();
        // _id is left out, so SQLite assigns the next autoincrement id.
        String eventJson = gson.toJson(event);
        cv.put("event_str", eventJson);

        SQLiteDatabase db = dbHelper.openWritable(
                Thread.currentThread().getStackTrace()[2].getMethodName());
        if (db == null) {
            return false;
        }
        long row = db.insert("T_Event", null, cv);
        if (!db.inTransaction()) {
            dbHelper.releaseDatabase(db,
                    Thread.currentThread().getStackTrace()[2].getMethodName());
        }
        // db.insert returns -1 on failure, so the result is true only when a row was added.
        return row != -1;
    }

    /**
     * 批量保存事件列表。
     */
    public boolean saveAll(ArrayList<?> objs) {
        // An empty list returns false. Only the first element's type is checked before insertBatch
        // casts every element.
        if (objs.isEmpty()) {
            System.out.println("no datas");
            return false;
        }
        Object object = objs.get(0);
        if (object instanceof Event) {
            return insertBatch(objs);
        }
        System.out.println("Unknown object!");
        return false;
    }

    /**
     * 删除指定的事件
     */
    public boolean deleteEvents(List<Event> events) {
        SQLiteDatabase db = dbHelper.openWritable(
                Thread.currentThread().getStackTrace()[2].getMethodName());
        if (db == null) {
            return false;
        }
        List<String> ids = new ArrayList<>();
        for (Event e : events) {
            // Example: events with ids 3 and 7 give the clause _id IN (3,7). The ids are numbers,
            // so they are joined without quoting.
            ids.add(e.id + "");
        }
        int row;
        try {
            row = db.delete("T_Event",
                    "_id " + "IN" + " (" + TextUtils.join(",", ids.toArray(new String[ids.size()])) + ")", null);
        } finally {
            // The release runs in finally, so the lock is given back even if the delete throws.
            if (!db.inTransaction()) {
                dbHelper.releaseDatabase(db,
                        Thread.currentThread().getStackTrace()[2].getMethodName());
            }
        }
        return row != -1;
    }
}
