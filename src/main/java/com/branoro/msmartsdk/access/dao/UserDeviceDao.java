/*
 * Keeps the links between users and devices in the SQLite table "user_device", where each row
 * pairs a user_id with a device_sn and carries a role id, a device name and a bind flag. The pair
 * (user_id, device_sn) is unique: update, delete and queryByDeviceAndUser select by that pair,
 * while deleteByDevice, queryByDevice and queryByDeviceAndOwner select by device alone. add,
 * update, delete and deleteByDevice each run in their own transaction and commit only when a row
 * was touched. The bind flag is stored as the text "true" or "false" and parsed back when rows are
 * read.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.UserDevice;

import java.util.ArrayList;
import java.util.List;

public class UserDeviceDao extends BaseDao<UserDevice> {

    private static final String selectAllUserDevicesSql =
            String.format("SELECT * FROM '%s'", "user_device");

    private static final String selectUserDevicesByUserSql =
            String.format("SELECT * FROM '%s' WHERE user_id = ?", "user_device");

    private static final String selectUserDevicesByDeviceSql =
            String.format("SELECT * FROM '%s' WHERE device_sn = ?", "user_device");

    /**
     * Matches at most one row, because the table's UNIQUE constraint covers user_id and device_sn
     * together.
     */
    private static final String selectUserDeviceByDeviceAndUserSql =
            String.format("SELECT * FROM '%s' WHERE device_sn = ? AND user_id = ?", "user_device");

    /**
     * role_id has no uniqueness rule, so this can match several rows for one device.
     */
    private static final String selectUserDeviceByDeviceAndRoleSql =
            String.format("SELECT * FROM '%s' WHERE device_sn = ? AND role_id = ?", "user_device");

    @Override
    public boolean add(UserDevice userDevice) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", userDevice.getUserID());
            cv.put("device_sn", userDevice.getDeviceSN());
            cv.put("role_id", userDevice.getRoleID());
            cv.put("device_name", userDevice.getDeviceName());
            // The flag goes in as the string "true" or "false" although the column is declared
            // BOOLEAN; readers parse that string, so a stored 1 would read back as false.
            cv.put("is_bind", userDevice.isBind() ? "true" : "false");
            // A second row for an existing user_id and device_sn pair breaks the UNIQUE
            // constraint, insert returns -1 and add reports false.
            long id = db.insert("user_device", null, cv);
            if (id > 0) {
                db.setTransactionSuccessful();
            } else {
                // Leaving without setTransactionSuccessful makes endTransaction in finally roll
                // the insert back.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean addBatch(List<UserDevice> users) {
        // Always returns false; nothing is written.
        return false;
    }

    @Override
    public boolean update(UserDevice userDevice) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", userDevice.getUserID());
            cv.put("device_sn", userDevice.getDeviceSN());
            cv.put("role_id", userDevice.getRoleID());
            cv.put("device_name", userDevice.getDeviceName());
            cv.put("is_bind", userDevice.isBind() ? "true" : "false");
            // The row is found by the object's own user_id and device_sn, so those two values
            // cannot be changed here; in effect only role_id, device_name and is_bind change, and
            // no matching row gives 0 and false.
            int row = db.update("user_device", cv,
                    "user_id = ? AND device_sn = ?",
                    new String[]{userDevice.getUserID(), userDevice.getDeviceSN()});
            if (row > 0) {
                db.setTransactionSuccessful();
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean addOrUpdate(UserDevice userDevice) {
        // Arguments go device first, then user; the lookup and the write run in separate
        // transactions.
        if (queryByDeviceAndUser(userDevice.getDeviceSN(), userDevice.getUserID()) != null) {
            return update(userDevice);
        } else {
            return add(userDevice);
        }
    }

    @Override
    public boolean delete(UserDevice userDevice) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes only the single link for this user and device; false if that link did not
            // exist.
            int row = db.delete("user_device",
                    "user_id = ? AND device_sn = ?",
                    new String[]{userDevice.getUserID(), userDevice.getDeviceSN()});
            if (row > 0) {
                db.setTransactionSuccessful();
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean deleteBatch(List<UserDevice> userDevices) {
        // Always returns false without touching the database.
        return false;
    }

    /**
     * Removes every user's link to the device with one statement.
     */
    public boolean deleteByDevice(String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int row = db.delete("user_device",
                    "device_sn = ?",
                    new String[]{deviceSN});
            // A device with no links deletes 0 rows and returns false even though nothing failed.
            if (row > 0) {
                db.setTransactionSuccessful();
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public List<UserDevice> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        List<UserDevice> userDevices = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectAllUserDevicesSql, null);
            // Indexes 0 to 4 follow the column order in getCreateTableSql, which SELECT * makes
            // binding.
            while (cursor.moveToNext()) {
                UserDevice userDevice = new UserDevice();
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                // parseBoolean ignores case and gives false for anything but "true", a null column
                // included.
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
                userDevices.add(userDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userDevices;
    }

    /**
     * Returns every link held by userId, or an empty list on no match or on error.
     */
    public List<UserDevice> queryByUser(String userId) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        List<UserDevice> userDevices = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectUserDevicesByUserSql, new String[]{userId});
            while (cursor.moveToNext()) {
                UserDevice userDevice = new UserDevice();
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
                userDevices.add(userDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userDevices;
    }

    /**
     * Returns every link to deviceSN, with the same empty-list behaviour.
     */
    public List<UserDevice> queryByDevice(String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        List<UserDevice> userDevices = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectUserDevicesByDeviceSql, new String[]{deviceSN});
            while (cursor.moveToNext()) {
                UserDevice userDevice = new UserDevice();
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
                userDevices.add(userDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userDevices;
    }

    public UserDevice queryByDeviceAndUser(String deviceSN, String userId) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        UserDevice userDevice = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectUserDeviceByDeviceAndUserSql, new String[]{deviceSN, userId});
            // On no match, or if the query throws, userDevice stays null, so null does not
            // separate absence from failure.
            if (cursor.moveToNext()) {
                userDevice = new UserDevice();
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userDevice;
    }

    public UserDevice queryByDeviceAndOwner(String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        UserDevice userDevice = null;
        Cursor cursor = null;
        try {
            // "1003" is the owner's role id
            cursor = db.rawQuery(selectUserDeviceByDeviceAndRoleSql, new String[]{deviceSN, "1003"});
            // Only the first matching row is kept; with several rows for this role on one device,
            // which comes first is up to SQLite, as the query has no ORDER BY.
            if (cursor.moveToNext()) {
                userDevice = new UserDevice();
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userDevice;
    }

    @Override
    protected String getTableName() {
        return "user_device";
    }

    @Override
    protected String getCreateTableSql() {
        // There is no primary key; the UNIQUE clause on the pair is what makes add reject
        // duplicates and keeps queryByDeviceAndUser to one row.
        return String.format("CREATE TABLE '%s'(%s)", "user_device",
                "'user_id' TEXT NOT NULL,"
                        + "'device_sn' TEXT NOT NULL,"
                        + "'role_id' TEXT NOT NULL,"
                        + "'device_name' TEXT,"
                        + "'is_bind' BOOLEAN NOT NULL,"
                        + "UNIQUE ('user_id','device_sn')");
    }
}
