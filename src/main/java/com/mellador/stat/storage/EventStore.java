/*
 * Static holder that wires up one DatabaseHelper and one EventWriter on the first getInstance
 * call. It exposes table creation and save calls that delegate to them. The context and reader are
 * replaced on every getInstance call, while the helper and writer stay as they were first created.
 */
package com.mellador.stat.storage;

import android.content.Context;

import com.mellador.stat.core.data.bean.Event;

import java.util.ArrayList;

/**
 * 统计事件数据访问入口，封装读写操作。
 */
public class EventStore {

    private static EventStore instance = null;

    private static DatabaseHelper dbHelper = null;
    private static EventWriter writer = null;
    private static EventReader reader = null;
    private static Context context = null;

    /**
     * 获取读写实例。
     */
    public static synchronized EventStore getInstance(Context appContext) {
        context = appContext;
        // A new EventReader is made on every call, before the null check, so getReader returns the
        // reader from the latest getInstance.
        reader = EventReader.getInstance(appContext);
        if (instance == null) {
            instance = new EventStore();
            dbHelper = DatabaseHelper.getInstance(context);
            writer = EventWriter.getInstance(context);
        }
        return instance;
    }

    /**
     * 创建事件表。
     */
    private void createEventTable() {
        // Two columns: an autoincrement _id and the event serialized as JSON text. The
        // if-not-exists clause lets initDatabase run repeatedly.
        String sql = "create table if not exists T_Event(" + "_id integer primary key autoincrement," + "event_str text" + ")";
        // A failure is only printed, not thrown.
        if (!dbHelper.createTable(sql)) {
            System.out.println("create table T_Event failure!");
        }
    }

    /**
     * 获取写入器。
     */
    public EventWriter getWriter() {
        return writer;
    }

    /**
     * 关闭数据库。
     */
    public void close() {
        dbHelper.close();
    }

    /***
     * 初始化数据库
     * */
    public void initDatabase() {
        createEventTable();
    }

    /**
     * 获取读取器。
     */
    public EventReader getReader() {
        return reader;
    }

    /**
     * 批量保存事件记录。
     */
    public boolean saveEvents(ArrayList<?> events) {
        // Delegates to EventWriter.saveAll, which returns false for an empty list.
        return writer.saveAll(events);
    }

    /**
     * 保存单条事件记录。
     */
    public boolean saveEvent(Event event) {
        return writer.save(event);
    }

}
