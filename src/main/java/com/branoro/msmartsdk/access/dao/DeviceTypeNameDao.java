/*
 * Keeps device-type-to-display-name pairs in a two-column SQLite table keyed by device type, using
 * the shared helper reached through DBManager. Each write opens its own transaction on the
 * writable database and marks it successful only when a row was changed, so endTransaction rolls
 * back otherwise. Errors are printed and come back as false or null rather than thrown. Lookups by
 * type ignore letter case, while updates and deletes match the key exactly, which is why add and
 * addBatch update through the key read back from the table.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.DeviceTypeName;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeNameDao extends BaseDao<DeviceTypeName> {
    private static final String TABLE_NAME = "device_type_name";
    /**
     * The read methods take column 0 as device_type and column 1 as the name, matching the column
     * order in the create statement.
     */
    private static final String selectAllSql = String.format("SELECT * FROM '%s'", TABLE_NAME);
    /**
     * With COLLATE NOCASE, "AC" and "ac" find the same row, so callers get a match whatever casing
     * was stored.
     */
    private static final String selectByTypeSql = String.format("SELECT * FROM '%s' WHERE device_type = ? COLLATE NOCASE", TABLE_NAME);

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getCreateTableSql() {
        // device_type is the primary key and compares case-sensitively here, so rows differing
        // only in case can coexist, while a second insert of the exact same type fails.
        return String.format("CREATE TABLE '%s'(%s)", TABLE_NAME,
                "'device_type' TEXT PRIMARY KEY NOT NULL," +
                        "'device_type_name' TEXT NOT NULL");
    }

    @Override
    public boolean add(DeviceTypeName deviceTypeName) {
        boolean result = false;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("device_type", deviceTypeName.getDeviceType());
            values.put("device_type_name", deviceTypeName.getDeviceTypeName());

            // The update below matches on the stored row's own key because "device_type=?"
            // compares exactly; e.g. stored "AC" and incoming "ac" gives WHERE device_type='AC',
            // and the values then rewrite the key to "ac".
            DeviceTypeName existing = query(deviceTypeName.getDeviceType());
            if (existing != null) {
                if (db.update(TABLE_NAME, values, "device_type=?", new String[]{existing.getDeviceType()}) > 0) {
                    db.setTransactionSuccessful();
                    result = true;
                }
            } else {
                // insert returns the new rowid, or -1 when it fails, so only a positive value
                // counts as success.
                long res = db.insert(TABLE_NAME, null, values);
                if (res > 0) {
                    db.setTransactionSuccessful();
                    result = true;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public boolean update(DeviceTypeName deviceTypeName) {
        boolean result = false;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("device_type", deviceTypeName.getDeviceType());
            values.put("device_type_name", deviceTypeName.getDeviceTypeName());

            // The key is matched exactly, so a type differing only in case from the stored one
            // changes no row and returns false.
            if (db.update(TABLE_NAME, values, "device_type=?", new String[]{deviceTypeName.getDeviceType()}) > 0) {
                db.setTransactionSuccessful();
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public boolean addBatch(List<DeviceTypeName> deviceTypeNameList) {
        int count = 0;
        boolean result = false;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (DeviceTypeName deviceTypeName : deviceTypeNameList) {
                ContentValues values = new ContentValues();
                values.put("device_type", deviceTypeName.getDeviceType());
                values.put("device_type_name", deviceTypeName.getDeviceTypeName());

                DeviceTypeName existing = query(deviceTypeName.getDeviceType());
                if (existing != null) {
                    if (db.update(TABLE_NAME, values, "device_type=?", new String[]{existing.getDeviceType()}) > 0) {
                        count++;
                    }
                } else {
                    long res = db.insert(TABLE_NAME, null, values);
                    if (res > 0) {
                        count++;
                    }
                }
            }
            // The transaction commits even when some items changed no row, so those that did stay
            // written while the count check returns false; an exception rolls back every item. An
            // empty list gives 0 == 0 and returns true.
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        if (count == deviceTypeNameList.size()) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean addOrUpdate(DeviceTypeName item) {
        // The lookup ignores case but update matches exactly, so a case-only difference reaches
        // update, changes nothing and returns false, unlike add, which reuses the stored key.
        if (query(item.getDeviceType()) != null) {
            return update(item);
        } else {
            return add(item);
        }
    }

    @Override
    public boolean delete(DeviceTypeName deviceTypeName) {
        boolean result = false;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // No matching row means nothing to undo; the method just returns false.
            int ret = db.delete(TABLE_NAME, "device_type=?", new String[]{deviceTypeName.getDeviceType()});
            if (ret > 0) {
                db.setTransactionSuccessful();
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public boolean deleteBatch(List<DeviceTypeName> deviceTypeNameList) {
        int count = 0;
        boolean result = false;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (DeviceTypeName deviceTypeName : deviceTypeNameList) {
                // Each item must remove a row for true; deleting [X, X] removes X once, leaves
                // count 1 against size 2 and returns false, though the deletion is still
                // committed.
                int res = db.delete(TABLE_NAME, "device_type=?", new String[]{deviceTypeName.getDeviceType()});
                if (res > 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        if (count == deviceTypeNameList.size()) {
            result = true;
        }
        return result;
    }

    public DeviceTypeName query(String deviceType) {
        Cursor cursor = null;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        try {
            cursor = db.rawQuery(selectByTypeSql, new String[]{deviceType});
            // Only the first matching row is read; if rows differing only in case exist, which one
            // comes first is up to SQLite.
            if (cursor.moveToNext()) {
                DeviceTypeName typeName = new DeviceTypeName();
                typeName.setDeviceType(cursor.getString(0));
                typeName.setDeviceTypeName(cursor.getString(1));
                return typeName;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached both when no row matches and after an error, so null does not tell the two
        // apart.
        return null;
    }

    @Override
    public List<DeviceTypeName> queryAll() {
        Cursor cursor = null;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        List<DeviceTypeName> list = new ArrayList<>();
        try {
            cursor = db.rawQuery(selectAllSql, null);
            while (cursor.moveToNext()) {
                DeviceTypeName deviceTypeName = new DeviceTypeName();
                deviceTypeName.setDeviceType(cursor.getString(0));
                deviceTypeName.setDeviceTypeName(cursor.getString(1));
                list.add(deviceTypeName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Never null: no rows or a failed query give an empty list.
        return list;
    }
}
