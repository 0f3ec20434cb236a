/*
 * Stores User records in the SQLite table "user", one row per user_id, through the database helper
 * held by the DBManager singleton. add, update and delete each run one statement in their own
 * transaction and commit only when it touched a row, so a false result leaves nothing committed.
 * addBatch writes a whole list in a single transaction, and both it and addOrUpdate call query
 * first to choose between update and insert. The readers map columns by position, which ties them
 * to the column order in getCreateTableSql.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.User;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends BaseDao<User> {

    /**
     * SELECT * returns columns in table order, so the cursor indexes used by the readers depend on
     * that order.
     */
    private static final String selectAllUsersSql =
            String.format("SELECT * FROM '%s'", "user");

    private static final String selectUserByIdSql =
            String.format("SELECT * FROM '%s' WHERE user_id=?", "user");

    @Override
    public boolean add(User user) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", user.getUserID());
            cv.put("user_nick_name", user.getUserNickName());
            cv.put("user_signature", user.getUserSignature());
            cv.put("user_sex", user.getUserSex());
            cv.put("user_age", user.getUserAge());
            cv.put("user_address", user.getUserAddress());
            cv.put("user_telephone", user.getUserTelephone());
            cv.put("user_email", user.getUserEmail());
            cv.put("user_mobile", user.getUserMobile());
            cv.put("user_pic_url", user.getUserPicUrl());
            // insert returns the new row id, or -1 on failure such as a second row with an
            // existing user_id breaking the primary key; only a positive id commits.
            long id = db.insert("user", null, cv);
            if (id > 0) {
                db.setTransactionSuccessful();
            } else {
                // Returning here still runs finally, and since the transaction was never marked
                // successful, endTransaction rolls it back.
                return false;
            }
        } catch (Exception e) {
            // An exception also ends in rollback and false, so callers cannot tell an error from a
            // refused insert.
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean update(User user) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            // user_id is written as well, but the WHERE clause matches that same value, so this
            // method never changes a user's key.
            cv.put("user_id", user.getUserID());
            cv.put("user_nick_name", user.getUserNickName());
            cv.put("user_signature", user.getUserSignature());
            cv.put("user_sex", user.getUserSex());
            cv.put("user_age", user.getUserAge());
            cv.put("user_address", user.getUserAddress());
            cv.put("user_telephone", user.getUserTelephone());
            cv.put("user_email", user.getUserEmail());
            cv.put("user_mobile", user.getUserMobile());
            cv.put("user_pic_url", user.getUserPicUrl());
            int row = db.update("user", cv, "user_id = ?",
                    new String[]{user.getUserID()});
            // row counts the matched rows; 0 means no user has this id, and update returns false
            // instead of inserting.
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
    public boolean addBatch(List<User> users) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        int num = 0;
        try {
            for (User user : users) {
                ContentValues cv = new ContentValues();
                cv.put("user_id", user.getUserID());
                cv.put("user_nick_name", user.getUserNickName());
                cv.put("user_signature", user.getUserSignature());
                cv.put("user_sex", user.getUserSex());
                cv.put("user_age", user.getUserAge());
                cv.put("user_address", user.getUserAddress());
                cv.put("user_telephone", user.getUserTelephone());
                cv.put("user_email", user.getUserEmail());
                cv.put("user_mobile", user.getUserMobile());
                cv.put("user_pic_url", user.getUserPicUrl());
                // Each user is looked up first and then updated if found, otherwise inserted.
                if (query(user.getUserID()) != null) {
                    int row = db.update("user", cv, "user_id = ?",
                            new String[]{user.getUserID()});
                    if (row > 0) {
                        num++;
                    }
                } else {
                    long id = db.insert("user", null, cv);
                    if (id > 0) {
                        num++;
                    }
                }
            }
            // This commits even when some users were not written; only an exception skips it and
            // rolls back every row of the batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // True only when every user was counted; an empty list gives 0 == 0 and so true, while an
        // exception inside the loop leaves num short and gives false.
        return num == users.size();
    }

    @Override
    public boolean addOrUpdate(User user) {
        // The lookup and the write run in separate transactions.
        return query(user.getUserID()) != null ? update(user) : add(user);
    }

    @Override
    public boolean delete(User user) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Only the argument's user_id is used to find the row; returns false when no row has
            // that id.
            int row = db.delete("user", "user_id = ?",
                    new String[]{user.getUserID()});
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
    public boolean deleteBatch(List<User> users) {
        // Always returns false without touching the database.
        return false;
    }

    public User query(String userId) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectUserByIdSql, new String[]{userId});
            // user_id is the primary key, so at most one row matches; no match falls through to
            // return null.
            if (cursor.moveToFirst()) {
                User user = new User();
                user.setUserID(cursor.getString(0));
                user.setUserNickName(cursor.getString(1));
                user.setUserSignature(cursor.getString(2));
                user.setUserSex(cursor.getString(3));
                user.setUserAge(cursor.getString(4));
                user.setUserAddress(cursor.getString(5));
                user.setUserTelephone(cursor.getString(6));
                user.setUserEmail(cursor.getString(7));
                user.setUserMobile(cursor.getString(8));
                user.setUserPicUrl(cursor.getString(9));
                return user;
            }
        } catch (Exception e) {
            // Errors are logged and also end in null, so null covers both a missing user and a
            // failed read.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public List<User> queryAll() {
        Cursor cursor = null;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        List<User> users = new ArrayList<User>();
        try {
            cursor = db.rawQuery(selectAllUsersSql, null);
            // An empty table, or an error before the first row, yields an empty list rather than
            // null.
            while (cursor.moveToNext()) {
                User user = new User();
                user.setUserID(cursor.getString(0));
                user.setUserNickName(cursor.getString(1));
                user.setUserSignature(cursor.getString(2));
                user.setUserSex(cursor.getString(3));
                user.setUserAge(cursor.getString(4));
                user.setUserAddress(cursor.getString(5));
                user.setUserTelephone(cursor.getString(6));
                user.setUserEmail(cursor.getString(7));
                user.setUserMobile(cursor.getString(8));
                user.setUserPicUrl(cursor.getString(9));
                users.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return users;
    }

    @Override
    protected String getTableName() {
        return "user";
    }

    @Override
    protected String getCreateTableSql() {
        // This column order fixes the cursor indexes 0 to 9 read by query and queryAll, so adding
        // or reordering columns requires changing both; every field, age included, is TEXT.
        return String.format("CREATE TABLE '%s'(%s)", "user",
                "'user_id' TEXT PRIMARY KEY NOT NULL,"
                        + "'user_nick_name' TEXT,"
                        + "'user_signature' TEXT,"
                        + "'user_sex' TEXT,"
                        + "'user_age' TEXT,"
                        + "'user_address' TEXT,"
                        + "'user_telephone' TEXT,"
                        + "'user_email' TEXT,"
                        + "'user_mobile' TEXT,"
                        + "'user_pic_url' TEXT");
    }
}
