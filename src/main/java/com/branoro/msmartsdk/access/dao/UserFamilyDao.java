/*
 * Stores user-to-family memberships in the SQLite table user_family, one row per (user_id,
 * family_id) pair with a role, a default-family flag and a nickname. Each write opens its own
 * transaction on the writable database from DBManager and commits only when the statement reports
 * a changed row, so a failed or no-op write leaves nothing behind. Reads run the prepared SELECT
 * strings and map columns by position, which ties them to the column order in getCreateTableSql.
 * addOrUpdate chains a lookup with either update or add, and the last two methods override BaseDao
 * hooks that return the table name and its CREATE statement.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.UserFamily;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户家庭关系Dao
 */
public class UserFamilyDao extends BaseDao<UserFamily> {

    /**
     * The table name is wrapped in single quotes; SQLite accepts a quoted string where an
     * identifier is expected, so it names the same table as the CREATE statement.
     */
    private static final String selectAllSql = String.format("SELECT * FROM '%s'","user_family");
    private static final String selectByUserSql = String.format("SELECT * FROM '%s' WHERE user_id = ?","user_family");
    private static final String selectByFamilySql = String.format("SELECT * FROM '%s' WHERE family_id = ?","user_family");
    /**
     * Placeholders take family_id first and user_id second, so callers must pass the arguments in
     * that order, as queryByFamilyIdAndUserId does.
     */
    private static final String selectByFamilyAndUserSql = String.format("SELECT * FROM '%s' WHERE family_id = ? AND user_id = ? ","user_family");


    @Override
    public boolean add(UserFamily entity) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id",entity.getUserID());
            cv.put("family_id",entity.getFamilyID());
            cv.put("role_id",entity.getRoleID());
            // Stored as the text "true" or "false"; readers turn it back with
            // Boolean.parseBoolean, so any other stored text reads as false.
            cv.put("is_default_family",entity.isDefaultFamily()?"true":"false");
            cv.put("family_nickname",entity.getNickName());
            // insert returns the new row id, or -1 on failure, such as a second row for the same
            // user and family hitting the UNIQUE constraint; only a positive id commits, otherwise
            // endTransaction rolls the insert back.
            long result = db.insert("user_family", null, cv);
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
            // Runs on every path, including the early returns; without a prior
            // setTransactionSuccessful it rolls back.
            db.endTransaction();
        }
    }

    /**
     * Inserts all entities in one transaction and marks it successful even when some inserts fail,
     * so the rows that did insert are kept and the return value only says whether every insert
     * succeeded. Example: three entities where the second duplicates an existing pair gives count
     * 2, two rows committed and false. An empty list returns true.
     */
    @Override
    public boolean addBatch(List<UserFamily> entityList) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        int count = 0;
        try{
            for (UserFamily entity : entityList) {
                ContentValues cv = new ContentValues();
                cv.put("user_id",entity.getUserID());
                cv.put("family_id",entity.getFamilyID());
                cv.put("role_id",entity.getRoleID());
                cv.put("is_default_family",entity.isDefaultFamily()?"true":"false");
                cv.put("family_nickname",entity.getNickName());
                long result = db.insert("user_family", null, cv);
                if(result > 0){
                    count++;
                }
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            // An exception skips setTransactionSuccessful, so the whole batch rolls back while
            // count still holds the inserts made before it; count is then below the list size and
            // the method returns false.
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return count == entityList.size();
    }


    /**
     * Matches the row by user_id and family_id and rewrites only the three non-key columns; zero
     * matched rows returns false with nothing committed.
     */
    @Override
    public boolean update(UserFamily entity) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("role_id",entity.getRoleID());
            cv.put("is_default_family",entity.isDefaultFamily()?"true":"false");
            cv.put("family_nickname",entity.getNickName());
            String where = "user_id = ? AND family_id = ?";
            String[] whereArgs = {entity.getUserID(),entity.getFamilyID()};
            int result = db.update("user_family", cv, where, whereArgs);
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
     * Removes the one row for the entity's user and family; false when no row matched.
     */
    @Override
    public boolean delete(UserFamily entity) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String where = "user_id = ? AND family_id = ?";
            String[] whereArgs = {entity.getUserID(),entity.getFamilyID()};
            int result = db.delete("user_family", where, whereArgs);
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
     * Deletes each pair in one transaction and ignores the per-row counts, so it returns true
     * whenever no exception occurs, even if no row matched or the list is empty; an exception
     * rolls back every delete in the batch.
     */
    @Override
    public boolean deleteBatch(List<UserFamily> entityList) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (UserFamily entity : entityList) {
                String where = "user_id = ? AND family_id = ?";
                String[] whereArgs = {entity.getUserID(),entity.getFamilyID()};
                db.delete("user_family", where, whereArgs);
            }
            db.setTransactionSuccessful();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            db.endTransaction();
        }
    }


    /**
     * Looks up the existing row first, then updates or inserts. The lookup and the write run in
     * separate transactions, and a lookup that throws returns null, which sends the entity to add,
     * where the UNIQUE constraint makes a duplicate insert return false.
     */
    @Override
    public boolean addOrUpdate(UserFamily entity) {
        UserFamily localUserFamily=this.queryByFamilyIdAndUserId(entity.getFamilyID(),entity.getUserID());
        if(localUserFamily!=null){
            return this.update(entity);
        }else {
            return this.add(entity);
        }
    }

    /**
     * Removes every family membership of one user; false when the user had none.
     */
    public boolean deleteByUser(String user_id) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String where = "user_id = ? ";
            String[] whereArgs = {user_id};
            int result = db.delete("user_family", where, whereArgs);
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
     * Removes every member row of one family; false when none existed.
     */
    public boolean deleteByFamily(String family_id) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String where = "family_id = ? ";
            String[] whereArgs = {family_id};
            int result = db.delete("user_family", where, whereArgs);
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
     * Same as delete, but takes the two keys directly instead of an entity.
     */
    public boolean deleteByFamilyAndUser(String family_id,String user_id) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String where = "family_id = ? AND user_id = ?";
            String[] whereArgs = {family_id,user_id};
            int result = db.delete("user_family", where, whereArgs);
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
     * Column positions 0 to 4 follow the order user_id, family_id, role_id, is_default_family,
     * family_nickname from getCreateTableSql; reordering the schema would put values into the
     * wrong fields. If reading fails part way, the rows mapped so far are returned instead of an
     * error.
     */
    @Override
    public List<UserFamily> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        List<UserFamily> result = new ArrayList<UserFamily>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectAllSql, null);
            while(cursor.moveToNext()){
                UserFamily uf = new UserFamily();
                uf.setUserID(cursor.getString(0));
                uf.setFamilyID(cursor.getString(1));
                uf.setRoleID(cursor.getString(2));
                uf.setDefaultFamily(Boolean.parseBoolean(cursor.getString(3)));
                uf.setNickName(cursor.getString(4));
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
     * Returns all memberships of one user, mapped as in queryAll; the list is empty when there are
     * none or the query fails before any row.
     */
    public List<UserFamily> queryByUser(String userID) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        List<UserFamily> result = new ArrayList<UserFamily>();
        Cursor cursor = null;
        try {

            cursor = db.rawQuery(selectByUserSql, new String[]{userID});
            while(cursor.moveToNext()){
                UserFamily uf = new UserFamily();
                uf.setUserID(cursor.getString(0));
                uf.setFamilyID(cursor.getString(1));
                uf.setRoleID(cursor.getString(2));
                uf.setDefaultFamily(Boolean.parseBoolean(cursor.getString(3)));
                uf.setNickName(cursor.getString(4));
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
     * Returns all member rows of one family, mapped as in queryAll, with the same partial-list
     * behaviour on failure.
     */
    public List<UserFamily> queryByFamily(String familyID) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        List<UserFamily> result = new ArrayList<UserFamily>();
        Cursor cursor = null;
        try {

            cursor = db.rawQuery(selectByFamilySql, new String[]{familyID});
            while(cursor.moveToNext()){
                UserFamily uf = new UserFamily();
                uf.setUserID(cursor.getString(0));
                uf.setFamilyID(cursor.getString(1));
                uf.setRoleID(cursor.getString(2));
                uf.setDefaultFamily(Boolean.parseBoolean(cursor.getString(3)));
                uf.setNickName(cursor.getString(4));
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
     * Returns the first matching row, or null when none matches or the query throws; the UNIQUE
     * pair constraint allows at most one match.
     */
    public UserFamily queryByFamilyIdAndUserId(String familyID,String userID) {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {

            cursor = db.rawQuery(selectByFamilyAndUserSql, new String[]{familyID,userID});
            if(cursor.moveToNext()){
                UserFamily uf = new UserFamily();
                uf.setUserID(cursor.getString(0));
                uf.setFamilyID(cursor.getString(1));
                uf.setRoleID(cursor.getString(2));
                uf.setDefaultFamily(Boolean.parseBoolean(cursor.getString(3)));
                uf.setNickName(cursor.getString(4));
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

    @Override
    protected String getTableName() {
        return "user_family";
    }

    /**
     * The table has no primary key; the UNIQUE clause on the pair is what makes duplicate
     * memberships fail in add and lets lookups and updates address a single row.
     */
    @Override
    protected String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("'user_id' TEXT NOT NULL,");
        sb.append("'family_id' TEXT NOT NULL,");
        sb.append("'role_id' TEXT,");
        // BOOLEAN gives the column numeric affinity in SQLite, but the text "true" or "false"
        // written here is not a number, so it is kept as text and read back with getString.
        sb.append("'is_default_family' BOOLEAN NOT NULL,");
        sb.append("'family_nickname' TEXT,");
        sb.append("UNIQUE ('user_id','family_id')");
        String sql = String.format("CREATE TABLE '%s'(%s)","user_family",sb.toString());
        return sql;
    }


}
