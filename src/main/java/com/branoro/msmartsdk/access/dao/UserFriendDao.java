/*
 * Stores friend links in the SQLite table user_friend, one row per ordered (user_id, friend_id)
 * pair with an optional note name. Each write opens its own transaction on the writable database
 * from DBManager and commits only when the statement changes a row. Reads map the three columns by
 * position, following the order in getCreateTableSql. addOrUpdate combines queryByUserAndFriend
 * with update or add, while the two batch methods return false without touching the database.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.UserFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友关系DAO
 */
public class UserFriendDao extends BaseDao<UserFriend> {

    private static final String selectAllSql = String.format("SELECT * FROM '%s'","user_friend");
    /**
     * Only user_id is filtered, so a user's friends are the rows where that user is in user_id;
     * rows naming them as friend_id are not returned.
     */
    private static final String selectByUserSql = String.format("SELECT * FROM '%s' WHERE user_id=?","user_friend");
    private static final String selectByUserAndFriendSql = String.format("SELECT * FROM '%s' WHERE user_id=? AND friend_id=?","user_friend");

    @Override
    public boolean add(UserFriend entity) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id",entity.getUserID());
            cv.put("friend_id",entity.getFriendID());
            cv.put("friend_note_name",entity.getFriendNoteName());
            // A duplicate (user_id, friend_id) pair violates the UNIQUE constraint, so insert
            // returns -1 and the transaction ends without being marked successful, rolling the
            // insert back.
            long result = db.insert("user_friend", null, cv);
            if(result > 0){
                db.setTransactionSuccessful();
                return true;
            }else{
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Does nothing and reports failure for any list, including an empty one.
     */
    @Override
    public boolean addBatch(List<UserFriend> entityList) {

        return false;
    }

    /**
     * Writes the key columns back with the same values used in the WHERE clause, so only
     * friend_note_name actually changes; false when no row has that pair.
     */
    @Override
    public boolean update(UserFriend entity) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id",entity.getUserID());
            cv.put("friend_id",entity.getFriendID());
            cv.put("friend_note_name",entity.getFriendNoteName());
            String where = "user_id = ? AND friend_id = ?";
            String[] whereArgs = {entity.getUserID(),entity.getFriendID()};
            int result = db.update("user_friend", cv, where, whereArgs);
            if(result > 0){
                db.setTransactionSuccessful();
                return true;
            }
            return false;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            db.endTransaction();
        }
    }

    /**
     * The lookup and the write are separate transactions; when the lookup throws it returns null
     * and the entity goes to add, which then fails on an existing pair.
     */
    @Override
    public boolean addOrUpdate(UserFriend entity) {
        UserFriend localUserFriend=this.queryByUserAndFriend(entity.getUserID(),entity.getFriendID());
        if(localUserFriend!=null){
            return this.update(entity);
        }else {
            return this.add(entity);
        }
    }

    /**
     * Removes the one row for the pair; false when it did not exist, leaving nothing to commit.
     */
    @Override
    public boolean delete(UserFriend entity) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String where = "user_id = ? AND friend_id = ?";
            String[] whereArgs = {entity.getUserID(),entity.getFriendID()};
            int result = db.delete("user_friend", where, whereArgs);
            if(result > 0){
                db.setTransactionSuccessful();
                return true;
            }
            return false;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes nothing and returns false for any list.
     */
    @Override
    public boolean deleteBatch(List<UserFriend> entityList) {

        return false;
    }

    /**
     * Removes rows where the user is in user_id only; rows where the user appears as friend_id
     * stay. Returns false when there were none.
     */
    public boolean deleteByUser(String user_id) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String where = "user_id = ?";
            String[] whereArgs = {user_id};
            int result = db.delete("user_friend", where, whereArgs);
            if(result > 0){
                db.setTransactionSuccessful();
                return true;
            }
            return false;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the user's rows, or an empty or partial list if the query fails, since the exception
     * is only printed.
     */
    public List<UserFriend> query(String userID) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        List<UserFriend> result = new ArrayList<UserFriend>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectByUserSql, new String[]{userID});
            while(cursor.moveToNext()){
                UserFriend uf = new UserFriend();
                // Positions 0, 1 and 2 are user_id, friend_id and friend_note_name as declared in
                // getCreateTableSql.
                uf.setUserID(cursor.getString(0));
                uf.setFriendID(cursor.getString(1));
                uf.setFriendNoteName(cursor.getString(2));
                result.add(uf);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return result;
    }



    /**
     * Returns the row for the pair, or null if none exists or the query throws; the UNIQUE
     * constraint allows at most one.
     */
    public UserFriend queryByUserAndFriend(String userID,String friendId) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectByUserAndFriendSql, new String[]{userID, friendId});
            if(cursor.moveToNext()){
                UserFriend uf = new UserFriend();
                uf.setUserID(cursor.getString(0));
                uf.setFriendID(cursor.getString(1));
                uf.setFriendNoteName(cursor.getString(2));
                return uf;
            }else{
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally {
            // Closes the cursor even though both branches return from inside the try block.
            if(cursor!=null){
                cursor.close();
            }
        }
    }

    /**
     * Maps every row the same way as query, returning whatever was read before any failure.
     */
    @Override
    public List<UserFriend> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        List<UserFriend> result = new ArrayList<UserFriend>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectAllSql, null);
            while(cursor.moveToNext()){
                UserFriend uf = new UserFriend();
                uf.setUserID(cursor.getString(0));
                uf.setFriendID(cursor.getString(1));
                uf.setFriendNoteName(cursor.getString(2));
                result.add(uf);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return result;
    }

    @Override
    protected String getTableName() {
        return "user_friend";
    }

    /**
     * The table has no primary key; the UNIQUE clause on the pair is what makes add reject
     * duplicates and lets update and lookups address one row. (A, B) and (B, A) are separate rows.
     */
    @Override
    protected String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("'user_id' TEXT NOT NULL,");
        sb.append("'friend_id' TEXT NOT NULL,");
        sb.append("'friend_note_name' TEXT,");
        sb.append("UNIQUE ('user_id','friend_id')");
        String sql = String.format("CREATE TABLE '%s'(%s)","user_friend",sb.toString());
        return sql;
    }
}
