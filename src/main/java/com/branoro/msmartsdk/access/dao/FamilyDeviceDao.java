/*
 * Stores links between families and devices in the SQLite table family_device. Each row holds a
 * device serial number, a family id and an activated flag kept as the text "true" or "false".
 * Every write takes the writable database from DBManager's shared helper and runs its statement in
 * a transaction. A write returns false when the statement touches no row or throws; the
 * transaction is then left unmarked, so it rolls back. Reads rebuild FamilyDevice objects by
 * column position, so they depend on the column order set in getCreateTableSql. addOrUpdate nests
 * add inside its own transaction, so a failed insert also undoes the delete before it.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.FamilyDevice;

import java.util.ArrayList;
import java.util.List;

public class FamilyDeviceDao extends BaseDao<FamilyDevice> {

    /**
     * Bound to one family id, this returns every device row of that family.
     */
    private static final String queryByFamilySql = String.format("SELECT * FROM '%s' WHERE family_id = ?", "family_device");

    /**
     * Since device_sn is unique, this matches at most one row.
     */
    private static final String queryByDeviceSql = String.format("SELECT * FROM '%s' WHERE device_sn = ?", "family_device");
    /**
     * get also uses this as a prefix and appends its own WHERE clause to it.
     */
    private static final String queryAllSql = String.format("SELECT * FROM '%s'", "family_device");


    @Override
    public boolean add(FamilyDevice familyDevice) {

        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("family_id", familyDevice.getFamilyID());
            values.put("device_sn", familyDevice.getDeviceSN());
            // The flag is stored as text. Readers turn it back with Boolean.parseBoolean, which
            // gives true only for "true" in any case, so every other value reads as false.
            values.put("is_activated", familyDevice.isActivated() ? "true" : "false");
            // insert returns -1 instead of throwing on a constraint error, such as a second row
            // for the same device_sn. Returning before setTransactionSuccessful lets
            // endTransaction roll the insert back.
            long result = db.insert(getTableName(), null, values);
            if (result <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Writes every item in one transaction. replace removes any row that clashes on a unique
     * column before inserting, so a device sent again overwrites its old row instead of failing.
     */
    @Override
    public boolean addBatch(List<FamilyDevice> familyDeviceList) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        int count = 0;
        try {
            for (FamilyDevice familyDevice : familyDeviceList) {
                ContentValues values = new ContentValues();
                values.put("family_id", familyDevice.getFamilyID());
                values.put("device_sn", familyDevice.getDeviceSN());
                values.put("is_activated", familyDevice.isActivated() ? "true" : "false");
                long result = db.replace(getTableName(), null, values);
                if (result > 0) {
                    count++;
                }
            }
            // Commits even if some items were not written; the returned count check reports that
            // case instead.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // True only when every replace returned a row id. For example, three items with one failed
        // give 2 != 3, so false. An empty list gives 0 == 0, so true. After an exception the count
        // falls short and the batch is rolled back.
        return count == familyDeviceList.size();
    }

    @Override
    public boolean update(FamilyDevice familyDevice) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("family_id", familyDevice.getFamilyID());
            values.put("is_activated", familyDevice.isActivated() ? "true" : "false");
            // Rows are matched by device_sn alone, so this can move a device to another family.
            // Zero matched rows returns false.
            long result = db.update(getTableName(), values, "device_sn = ?", new String[]{familyDevice.getDeviceSN()});
            if (result <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean addOrUpdate(FamilyDevice familyDevice) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes any existing row for the device first, so add cannot hit the unique
            // device_sn constraint. The delete count is ignored, so a device not yet stored works
            // too.
            db.delete(getTableName(), "device_sn = ? ", new String[]{familyDevice.getDeviceSN()});
            // add opens a nested transaction on the same connection. If it ends without success,
            // the outer transaction is rolled back as well, which restores the deleted row.
            if (!add(familyDevice)) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Returns the first row matching both ids, or null when none matches or the query throws.
     */
    public FamilyDevice get(String familyID, String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(queryAllSql+" where family_id = ? AND device_sn = ?", new String[]{familyID, deviceSN});
            while (cursor.moveToNext()) {
                FamilyDevice familyDevice = new FamilyDevice();
                // Columns are read by position (0 family_id, 1 device_sn, 2 is_activated), as
                // declared in getCreateTableSql.
                familyDevice.setFamilyID(cursor.getString(0));
                familyDevice.setDeviceSN(cursor.getString(1));
                familyDevice.setActivated(Boolean.parseBoolean(cursor.getString(2)));
                return familyDevice;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the return from inside the loop, so the cursor is
            // always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public boolean delete(FamilyDevice familyDevice) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Returns false when no row had that serial number, so deleting an absent device
            // reports failure.
            long result = db.delete(getTableName(), "device_sn = ?", new String[]{familyDevice.getDeviceSN()});
            if (result <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean deleteBatch(List<FamilyDevice> deviceList) {
        return false;
    }

    /**
     * Removes every device of the family. A family with no devices yields false.
     */
    public boolean deleteByFamily(String familyID) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            long result = db.delete(getTableName(), "family_id = ? ", new String[]{familyID});
            if (result <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    public boolean deleteByDevice(String deviceSN){
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Same as delete but takes the serial number directly; an unknown serial gives false.
            long result = db.delete(getTableName(), "device_sn = ? ", new String[]{deviceSN});
            if (result <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean deleteAll() {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // A null where clause deletes all rows and reports how many were removed. An already
            // empty table therefore gives false.
            long result = db.delete(getTableName(), null, null);
            if (result <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public List<FamilyDevice> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        Cursor cursor = null;
        List<FamilyDevice> result = new ArrayList<FamilyDevice>();
        try {
            cursor = db.rawQuery(queryAllSql, null);
            while (cursor.moveToNext()) {
                FamilyDevice familyDevice = new FamilyDevice();
                familyDevice.setFamilyID(cursor.getString(0));
                familyDevice.setDeviceSN(cursor.getString(1));
                familyDevice.setActivated(Boolean.parseBoolean(cursor.getString(2)));
                result.add(familyDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same mapping as queryAll, limited to the rows of one family.
     */
    public List<FamilyDevice> queryByFamily(String familyID) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        Cursor cursor = null;
        List<FamilyDevice> result = new ArrayList<FamilyDevice>();
        try {
            cursor = db.rawQuery(queryByFamilySql, new String[]{familyID});
            while (cursor.moveToNext()) {
                FamilyDevice familyDevice = new FamilyDevice();
                familyDevice.setFamilyID(cursor.getString(0));
                familyDevice.setDeviceSN(cursor.getString(1));
                familyDevice.setActivated(Boolean.parseBoolean(cursor.getString(2)));
                result.add(familyDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the single row for the serial number, or null when there is none or the query fails.
     */
    public FamilyDevice queryByDevice(String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(queryByDeviceSql, new String[]{deviceSN});
            while (cursor.moveToNext()) {
                FamilyDevice familyDevice = new FamilyDevice();
                familyDevice.setFamilyID(cursor.getString(0));
                familyDevice.setDeviceSN(cursor.getString(1));
                familyDevice.setActivated(Boolean.parseBoolean(cursor.getString(2)));
                return familyDevice;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected String getTableName() {
        return "family_device";
    }

    @Override
    protected String getCreateTableSql() {
        // device_sn UNIQUE limits each device to one row. This makes queryByDevice return at most
        // one result and makes add fail for a device already stored.
        String fieldStr = "'family_id' INTEGER NOT NULL," +
                "'device_sn' TEXT NOT NULL UNIQUE," +
                "'is_activated' BOOLEAN NOT NULL,"+
                "UNIQUE ('family_id','device_sn')";
        return String.format("CREATE TABLE '%s'(%s)", getTableName(), fieldStr);
    }
}
