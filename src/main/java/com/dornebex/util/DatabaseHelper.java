/*
 * Opens the local account database and creates a user table with name, pwd, time, realname,
 * restime and logincount columns. excuteSql runs one statement on a freshly opened writable
 * database, logs any SQLException instead of throwing, and closes the database afterwards.
 */
package com.dornebex.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地账号数据库 sh_sdk.db
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "sh_sdk.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists user(name TEXT, pwd TEXT, time TEXT, realname TEXT, restime TEXT, logincount INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, losing every stored account, then recreates it
        // empty.
        db.execSQL("drop table if exists user");
        onCreate(db);
    }

    /**
     * 执行一条 SQL 语句
     */
    public void excuteSql(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            SHLog.e("excuteSql failed: " + sql + " " + e);
        } finally {
            db.close();
        }
    }
}
