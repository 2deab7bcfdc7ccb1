/*
 * SQLite helper for ISchool.db that creates an area table (sys_area) and a key/content table
 * (data_content). Raw SQL can be run through operateData and queryData. saveDataContent replaces
 * the content stored under a key, and getData reads it back through ProtocolHelper.parserRes.
 * Failures are logged rather than thrown, so callers see a null result instead of an exception.
 */
package com.bribetor.ischool.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bribetor.ischool.http.ProtocolHelper;
import com.bribetor.ischool.http.ResponseObject;
import com.bribetor.ischool.utils.Constants;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Fixed at 1, so onUpgrade runs only after this value is raised for an existing database.
     */
    private static int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ISchool.db";

    public DbHelper(Context context, String name,
                    SQLiteDatabase.CursorFactory factory, int version) {
        // The name, factory and version arguments are not used: the fixed name, a null factory and
        // DATABASE_VERSION are always passed.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sys_area = "CREATE TABLE sys_area (" +
                "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "[id] VARCHAR(32) not null," +
                "[area_code] VARCHAR(32) not null," +
                "[area_name] VARCHAR(64) not null," +
                "[province] VARCHAR(32) not null," +
                "[parId] VARCHAR(32)," +
                "[area_seq] NUMBER(4)" +
                ")";
        db.execSQL(sys_area);

        String data_content = "CREATE TABLE data_content (" +
                "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "[data_code] VARCHAR(128) not null," +
                "[data_content] CLOB" +
                ")";
        db.execSQL(data_content);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: these tables and three mis_hospital tables are dropped, and
        // onCreate then rebuilds only sys_area and data_content.
        String sys_area = "drop table if exists [sys_area]";
        db.execSQL(sys_area);

        String data_content = "drop table if exists [data_content]";
        db.execSQL(data_content);

        String mis_hospital = "drop table if exists [mis_hospital]";
        db.execSQL(mis_hospital);

        String mis_hospital_dept = "drop table if exists [mis_hospital_dept]";
        db.execSQL(mis_hospital_dept);

        String mis_hospital_doctor = "drop table if exists [mis_hospital_doctor]";
        db.execSQL(mis_hospital_doctor);

        onCreate(db);

    }
    /**
     * 数据库表主要操作数据
     * @param sql
     */
    public void operateData(String sql) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.d(Constants.SYS_TAG, e.getMessage());
        }
    }
    /**
     * 数据库表主要查询数据
     * @param sql
     */
    public Cursor queryData(String sql) {
        // Returns null when the query fails, so callers must check for null and close the cursor
        // themselves.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            Log.d(Constants.SYS_TAG, e.getMessage());
        }
        return cursor;
    }


    /***
     * 根据数据Key 获取数据
     */
    @SuppressWarnings("resource")
    public ResponseObject getData(String strKey) throws Exception {
        ResponseObject ro = null;
        try {
            // The always-true "1==1" lets the optional key filter be appended with "and". A null
            // or empty key applies no filter and reads the first row of the table.
            String strSql = "SELECT * FROM data_content WHERE 1==1";
            String[] args = null;
            if (strKey != null && !strKey.equals("")) {
                strSql += " and data_code = ?";
                args = new String[]{strKey};
            }
            Cursor cursor = this.getReadableDatabase().rawQuery(strSql, args);
            // Column 2 is data_content (0 is _id, 1 is data_code). If no row matches, getString
            // throws, the error is logged and null is returned.
            cursor.moveToFirst();
            ro = ProtocolHelper.parserRes(String.valueOf(cursor.getString(2)));
        } catch (Exception e) {
            Log.d(Constants.SYS_TAG, e.getMessage());
        }
        return ro;
    }

    /***
     * 保存Key Map 数据
     */
    public void saveDataContent(String strKey, String strContent)
            throws Exception {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Delete and insert run in one transaction, so each key ends up with exactly one row.
            // endTransaction in finally rolls back unless setTransactionSuccessful was reached.
            db.beginTransaction();
            try {
                String strSql = "delete from [data_content] where data_code = ?";
                db.execSQL(strSql, new Object[]{strKey});
                strSql = "insert into [data_content](data_code,data_content) values(?, ?)";
                // Single quotes are replaced with double quotes before storing. strContent must be
                // non-null, because a NullPointerException here is not caught by the SQLException
                // handler.
                db.execSQL(strSql, new Object[]{strKey, strContent.replace("'", "\"")});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
