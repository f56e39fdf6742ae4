/*
 * Backs each URI with an in-memory SQLite table chosen by the URI's last path segment, so the
 * tables made in onCreate must match the URIs the tests insert into and query.
 */
package com.prilanix.watch.face.ksana.phoneworker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Test provider for the call log (content://call_log/calls) and the SMS inbox
 * (content://sms/inbox), which Robolectric does not offer: rows live in an in-memory SQLite table
 * named by the URI's last segment.
 */
public class PhoneRecordsProvider extends ContentProvider {

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so all rows are lost when this provider
        // instance goes away.
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, type INTEGER, new INTEGER)");
        mDatabase.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address TEXT, person TEXT, date INTEGER, creator TEXT, body TEXT, read INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // groupBy and having are always null. A last segment that names no table makes SQLite
        // throw.
        return mDatabase.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the URI. SQLiteDatabase.insert returns -1 when the insert
        // fails, and the URI then ends in "/-1".
        return Uri.withAppendedPath(uri, String.valueOf(mDatabase.insert(uri.getLastPathSegment(), null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete and update change nothing and report 0 rows; the tests only insert and query.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
