package com.mellador.stat.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 统计事件数据库帮助类，提供建表及读写数据库的打开与释放，写操作通过锁互斥。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /***
     * 数据库名字
     * */
    private static final String DATABASE_NAME = "wonder_stat.db";
    /***
     * 数据库版本
     * */
    private static final int DATABASE_VERSION = 1;
    /**
     * getInstance shares this one helper with the writer. create() returns a separate, unshared
     * helper.
     */
    private static DatabaseHelper instance = null;

    //每次操作数据库,即可保证互斥写入
    private ReentrantLock lock = null;

    /**
     * 构造函数
     */
    protected DatabaseHelper(Context context, String dbname,
                             int version) {
        // The cursor factory is null, so SQLite's default cursors are used.
        super(context, dbname, null, version);
    }

    protected DatabaseHelper(Context context, int version) {
        this(context, DATABASE_NAME, version);
    }


    /**
     * 创建新的数据库帮助实例。
     */
    public static DatabaseHelper create(Context context) {
        return new DatabaseHelper(context);
    }

    /***
     * 数据访问实例
     * */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    protected DatabaseHelper(Context context) {
        this(context, DATABASE_VERSION);
    }

    /**
     * No schema is created here. T_Event comes from EventStore.initDatabase, which must run before
     * any read or write.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
    }


    /**
     * 创建table的方法
     */
    public boolean createTable(String sql) {
        boolean result = false;
        // openWritable returns with the lock held, so every call must be followed by
        // releaseDatabase, also when the statement throws.
        SQLiteDatabase db = openWritable("createTableWithSQL");
        try {
            if (db != null) {
                db.execSQL(sql);
                result = true;
            }
        } finally {
            releaseDatabase(db, "createTableWithSQL");
        }
        return result;
    }


    /**
     * 关闭数据库
     */
    @Override
    public void close() {
        super.close();
    }


    /**
     * 释放数据库时也释放锁
     */
    public void releaseDatabase(SQLiteDatabase db, String type) {
        // Each call closes the handle and unlocks once. ReentrantLock.unlock throws
        // IllegalMonitorStateException when the current thread does not hold the lock. A null
        // handle means the open failed and already gave the lock back.
        if (db == null) {
            return;
        }
        if (db.isOpen()) {
            db.close();
        }
        if (lock != null) {
            lock.unlock();
        }
    }

    /**
     * 打开数据库可写的方法
     */
    public synchronized SQLiteDatabase openWritable(String type) {
        // The lock is created lazily inside this synchronized method, so only one lock ever exists
        // per helper.
        if (lock == null) {
            lock = new ReentrantLock();
        }
        // The lock stays held until releaseDatabase, unless opening fails and null is returned.
        lock.lock();
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            lock.unlock();
        }
        return db;
    }

    /**
     * 打开数据库可读的方法
     */
    public SQLiteDatabase openReadable(String type) {
        SQLiteDatabase db = null;
        try {
            // Reads take no lock, so they may run while a write holds it.
            db = getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

}
