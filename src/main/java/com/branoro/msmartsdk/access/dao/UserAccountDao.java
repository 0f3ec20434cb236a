/*
 * Keeps user accounts in the SQLite table account, keyed by user_id, with email, mobile and a
 * password. The password is never written as given but as a salted PBKDF2 result. add and update
 * both run the password through hashPassword inside a transaction on DBManager's shared writable
 * database. They return false on zero affected rows or any exception, which rolls the transaction
 * back. addOrUpdate chooses between them by first looking the user up with query. Reads build
 * Account objects by column position, so the password field they return holds the stored salt:hash
 * string.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.Account;
import com.branoro.msmartsdk.common.utils.Util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UserAccountDao extends BaseDao<Account> {

    private static final String queryByUserIdSql = String.format("SELECT * FROM '%s' WHERE user_id=?", "account");
    private static final String queryAllSql = String.format("SELECT * FROM '%s'", "account");

    /**
     * Only a salted PBKDF2 hash of the password is stored, as "salt:hash" in hex.
     */
    private static String hashPassword(String password) throws Exception {
        // A fresh random salt on every call means the same password gives a different stored
        // string each time. Checking a password must therefore reuse the salt stored before the
        // colon.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // 10000 iterations of HMAC-SHA1 derive a 256-bit key, so the hash part is 32 bytes. A null
        // password throws here, and add or update then return false.
        byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        return Util.bytesToHexString(salt) + ":" + Util.bytesToHexString(hash);
    }

    @Override
    public boolean add(Account account) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", account.getUserID());
            values.put("user_email", account.getUserEmail());
            values.put("user_mobile", account.getUserMobile());
            // Hashing happens inside the try, so a failure there is caught and reported as false
            // with nothing inserted.
            values.put("user_password", hashPassword(account.getUserPassword()));
            // user_id is the primary key, so inserting an existing id makes insert return -1 and
            // add return false.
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

    @Override
    public boolean addBatch(List<Account> accountsList) {
        return false;
    }

    @Override
    public boolean update(Account account) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", account.getUserID());
            values.put("user_email", account.getUserEmail());
            values.put("user_mobile", account.getUserMobile());
            // The account must carry the plain password, because it is hashed again here with a
            // new salt. A value read back by query is already a salt:hash string.
            values.put("user_password", hashPassword(account.getUserPassword()));
            // Zero matching rows, such as an unknown user id, return false.
            long result = db.update(getTableName(), values, "user_id = ?", new String[]{account.getUserID()});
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
     * Returns the first row for the user id, or null when none exists or the query throws. The
     * cursor is closed in every case.
     */
    public Account query(String userID) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(queryByUserIdSql, new String[]{userID});
            while (cursor.moveToNext()) {
                Account account = new Account();
                account.setUserID(cursor.getString(0));
                account.setUserEmail(cursor.getString(1));
                account.setUserMobile(cursor.getString(2));
                // Column 3 is the stored salt:hash string, not the password as entered.
                account.setUserPassword(cursor.getString(3));
                return account;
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
    public boolean addOrUpdate(Account account) {
        // An existing user is updated, otherwise the user is inserted. The lookup and the write
        // run as separate steps, each with its own transaction.
        if (query(account.getUserID()) != null) {
            return update(account);
        }
        return add(account);
    }

    @Override
    public boolean delete(Account account) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Matches only on user_id; if no row has that id, the method returns false.
            long result = db.delete(getTableName(), "user_id = ?", new String[]{account.getUserID()});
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
    public boolean deleteBatch(List<Account> accountsList) {
        return false;
    }

    @Override
    public List<Account> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        Cursor cursor = null;
        List<Account> accountList = new ArrayList<Account>();
        try {
            cursor = db.rawQuery(queryAllSql, null);
            while (cursor.moveToNext()) {
                Account account = new Account();
                account.setUserID(cursor.getString(0));
                account.setUserEmail(cursor.getString(1));
                account.setUserMobile(cursor.getString(2));
                account.setUserPassword(cursor.getString(3));
                accountList.add(account);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return accountList;
    }

    @Override
    protected String getTableName() {
        return "account";
    }

    @Override
    protected String getCreateTableSql() {
        // user_email and user_mobile declare no type and allow null. user_password is required,
        // and add and update fill it with the output of hashPassword.
        String fieldStr = "'user_id' TEXT PRIMARY KEY NOT NULL," +
                "'user_email'," +
                "'user_mobile'," +
                "'user_password' TEXT NOT NULL";
        return String.format("CREATE TABLE '%s'(%s)", getTableName(), fieldStr);
    }
}
