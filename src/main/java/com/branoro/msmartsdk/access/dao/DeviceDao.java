/*
 * Maps Device objects to rows of a ten-column device table keyed by serial number, with device_id
 * kept unique. Each write runs in its own transaction on the writable database from DBManager and
 * reports success from the count of affected rows. Reads build Devices by column position, so the
 * column order in getCreateTableSql and the getString indexes must stay in step. The two online
 * flags are stored as the text true or false and parsed back with Boolean.parseBoolean.
 * addOrUpdate and addBatch choose between insert and update by first looking the serial number up
 * with query.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao extends BaseDao<Device> {

    /**
     * The table name is written out here rather than taken from getTableName, which these static
     * constants cannot call, so both must change together.
     */
    private static final String SQL_SELECT_BY_SN = String.format("SELECT * FROM '%s' WHERE device_sn = ?", "device");
    private static final String SQL_SELECT_ALL = String.format("SELECT * FROM '%s'", "device");
    private static final String SQL_SELECT_BY_DEVICE_ID = String.format("SELECT * FROM '%s' WHERE device_id = ?", "device");

    @Override
    protected String getTableName() {
        return "device";
    }

    @Override
    protected String getCreateTableSql() {
        StringBuilder table = new StringBuilder();
        // This column order fixes the cursor indexes 0 to 9 used by the query methods, since
        // SELECT * returns columns in table order.
        table.append("'device_sn' TEXT PRIMARY KEY NOT NULL,");
        table.append("'device_id' TEXT NOT NULL UNIQUE,");
        table.append("'device_name' TEXT NOT NULL,");
        table.append("'device_ssid' TEXT ,");
        table.append("'device_type' TEXT NOT NULL,");
        table.append("'device_subtype' TEXT ,");
        table.append("'device_protocol_version' TEXT ,");
        // BOOLEAN is only a type affinity in SQLite. The values written here are the strings true
        // and false.
        table.append("'is_lan_online' BOOLEAN NOT NULL,");
        table.append("'is_wan_online' BOOLEAN NOT NULL,");
        table.append("'device_description' TEXT");
        return String.format("CREATE TABLE '%s'(%s)", getTableName(), table.toString());
    }

    @Override
    public boolean add(Device device) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("device_sn", device.getDeviceSN());
            values.put("device_id", device.getDeviceID());
            values.put("device_name", device.getDeviceName());
            values.put("device_ssid", device.getDeviceSSID());
            values.put("device_type", device.getDeviceType());
            values.put("device_subtype", device.getDeviceSubtype());
            values.put("device_protocol_version", device.getDeviceProtocolVersion());
            // Stored as text so Boolean.parseBoolean can read it back. Any other stored value
            // would read as false.
            values.put("is_lan_online", device.isLanOnline() ? "true" : "false");
            values.put("is_wan_online", device.isWanOnline() ? "true" : "false");
            values.put("device_description", device.getDeviceDescription());
            // insert returns -1 on failure, such as a duplicate device_sn or device_id or a null
            // in a NOT NULL column. Returning here skips setTransactionSuccessful, so
            // endTransaction rolls the insert back.
            if (db.insert(this.getTableName(), null, values) <= 0) {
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
    public boolean addBatch(List<Device> devices) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        // count tallies the devices whose insert or update touched a row, and the result compares
        // it with the list size.
        int count = 0;
        try {
            for (Device device : devices) {
                ContentValues values = new ContentValues();
                values.put("device_sn", device.getDeviceSN());
                values.put("device_id", device.getDeviceID());
                values.put("device_name", device.getDeviceName());
                values.put("device_ssid", device.getDeviceSSID());
                values.put("device_type", device.getDeviceType());
                values.put("device_subtype", device.getDeviceSubtype());
                values.put("device_protocol_version", device.getDeviceProtocolVersion());
                values.put("is_lan_online", device.isLanOnline() ? "true" : "false");
                values.put("is_wan_online", device.isWanOnline() ? "true" : "false");
                values.put("device_description", device.getDeviceDescription());
                // Chooses update when a row with this serial number already exists and insert
                // otherwise.
                if (query(device.getDeviceSN()) != null) {
                    if (db.update(this.getTableName(), values, "device_sn=?", new String[]{device.getDeviceSN()}) > 0) {
                        count++;
                    }
                } else {
                    if (db.insert(this.getTableName(), null, values) > 0) {
                        count++;
                    }
                }
            }
            // Commits whatever succeeded even if some rows failed, so a false result does not mean
            // nothing was written. For example, with three devices where the second insert returns
            // -1, two rows commit and the method returns false. An exception skips this line, so
            // everything in the batch rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // An empty list returns true, since 0 equals 0.
        return count == devices.size();
    }

    @Override
    public boolean update(Device device) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("device_sn", device.getDeviceSN());
            values.put("device_id", device.getDeviceID());
            values.put("device_name", device.getDeviceName());
            values.put("device_ssid", device.getDeviceSSID());
            values.put("device_type", device.getDeviceType());
            values.put("device_subtype", device.getDeviceSubtype());
            values.put("device_protocol_version", device.getDeviceProtocolVersion());
            values.put("is_lan_online", device.isLanOnline() ? "true" : "false");
            values.put("is_wan_online", device.isWanOnline() ? "true" : "false");
            values.put("device_description", device.getDeviceDescription());
            // Rows are matched by serial number, so a Device whose serial number is not stored
            // matches nothing and returns false.
            if (db.update(this.getTableName(), values, "device_sn=?", new String[]{device.getDeviceSN()}) <= 0) {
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
    public boolean delete(Device device) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Only the serial number is used to pick the row, and no match gives false.
            if (db.delete(this.getTableName(), "device_sn=?", new String[]{device.getDeviceSN()}) <= 0) {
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
    public boolean deleteBatch(List<Device> devices) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        int count = 0;
        try {
            for (Device device : devices) {
                // A serial number that is absent, or repeated in the list, deletes nothing and
                // makes the result false, though the other deletions still commit.
                if (db.delete(this.getTableName(), "device_sn=?", new String[]{device.getDeviceSN()}) > 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return count == devices.size();
    }

    @Override
    public boolean addOrUpdate(Device device) {
        // The lookup and the write are separate steps, each with its own database access. A
        // missing row leads to add and an existing one to update.
        if (query(device.getDeviceSN()) != null) {
            return update(device);
        } else {
            return add(device);
        }
    }

    @Override
    public boolean deleteAll() {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Like the base version, an empty table gives false.
            if (db.delete(this.getTableName(), null, null) <= 0) {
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
     * Deletes by serial number alone, for callers without a Device object, and returns false if no
     * row has that number.
     */
    public boolean delete(String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (db.delete(this.getTableName(), "device_sn=?", new String[]{deviceSN}) <= 0) {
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
    public List<Device> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        List<Device> devices = new ArrayList<Device>();
        Cursor cursor = null;
        try {
            // An error part way through is logged, and the devices read so far are still returned.
            cursor = db.rawQuery(SQL_SELECT_ALL, null);
            while (cursor.moveToNext()) {
                Device device = new Device();
                device.setDeviceSN(cursor.getString(0));
                device.setDeviceID(cursor.getString(1));
                device.setDeviceName(cursor.getString(2));
                device.setDeviceSSID(cursor.getString(3));
                device.setDeviceType(cursor.getString(4));
                device.setDeviceSubtype(cursor.getString(5));
                device.setDeviceProtocolVersion(cursor.getString(6));
                // Reads back the text written by add, where stored true gives true and anything
                // else gives false.
                device.setLanOnline(Boolean.parseBoolean(cursor.getString(7)));
                device.setWanOnline(Boolean.parseBoolean(cursor.getString(8)));
                device.setDeviceDescription(cursor.getString(9));
                devices.add(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return devices;
    }

    /**
     * device_sn is the primary key, so at most one row matches. The loop returns the first row,
     * and falls through to null when there is none or the query throws.
     */
    public Device query(String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL_SELECT_BY_SN, new String[]{deviceSN});
            while (cursor.moveToNext()) {
                Device device = new Device();
                device.setDeviceSN(cursor.getString(0));
                device.setDeviceID(cursor.getString(1));
                device.setDeviceName(cursor.getString(2));
                device.setDeviceSSID(cursor.getString(3));
                device.setDeviceType(cursor.getString(4));
                device.setDeviceSubtype(cursor.getString(5));
                device.setDeviceProtocolVersion(cursor.getString(6));
                device.setLanOnline(Boolean.parseBoolean(cursor.getString(7)));
                device.setWanOnline(Boolean.parseBoolean(cursor.getString(8)));
                device.setDeviceDescription(cursor.getString(9));
                return device;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return from inside the loop, so the cursor
            // is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * device_id is UNIQUE, so this also yields at most one Device, or null when nothing matches or
     * the query throws.
     */
    public Device queryByDeviceID(String deviceID) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL_SELECT_BY_DEVICE_ID, new String[]{deviceID});
            while (cursor.moveToNext()) {
                Device device = new Device();
                device.setDeviceSN(cursor.getString(0));
                device.setDeviceID(cursor.getString(1));
                device.setDeviceName(cursor.getString(2));
                device.setDeviceSSID(cursor.getString(3));
                device.setDeviceType(cursor.getString(4));
                device.setDeviceSubtype(cursor.getString(5));
                device.setDeviceProtocolVersion(cursor.getString(6));
                device.setLanOnline(Boolean.parseBoolean(cursor.getString(7)));
                device.setWanOnline(Boolean.parseBoolean(cursor.getString(8)));
                device.setDeviceDescription(cursor.getString(9));
                return device;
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

}
