// Stand-in for the robot's projector settings provider (content://com.qh.ContactProjector, part
// of the robot's system, not in the tree): keeps the values the app writes (status, mirror,
// horizontal, vertical, contrast, bright, chromaticity, saturation, sharpness, model) and gives
// them back as one row.
package com.qh;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class ProjectorProvider extends ContentProvider {
    private final ContentValues values = new ContentValues();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues changed, String selection, String[] selectionArgs) {
        values.putAll(changed);
        return 1;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : values.keySet().toArray(new String[0]);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = values.get(columns[i]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues added) {
        update(uri, added, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
