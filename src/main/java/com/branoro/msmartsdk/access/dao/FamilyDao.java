/*
 * Stores families in a seven-column SQLite table keyed by family_id, using the helper reached
 * through DBManager. Single-row writes each run in their own transaction and mark it successful
 * only when insert returns a row id or update or delete changes a row. Batch methods commit once
 * for the whole list and report whether every item succeeded. add is a plain insert, so
 * addOrUpdate and addBatch look the id up first to choose between update and insert; errors are
 * printed and come back as false, null or an empty list.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.Family;

import java.util.ArrayList;
import java.util.List;

public class FamilyDao extends BaseDao<Family> {
    private static final String TABLE_NAME = "family";
    private static final String selectAllSql = String.format("SELECT * FROM '%s'", TABLE_NAME);
    /**
     * Matches family_id exactly, with no case folding.
     */
    private static final String selectByIdSql = String.format("SELECT * FROM '%s' WHERE family_id = ?", TABLE_NAME);

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getCreateTableSql() {
        // This column order fixes the cursor indexes 0 to 6 in queryAll and query, so adding or
        // moving a column means changing those reads as well. Only id, number and name are NOT
        // NULL, so a null in any of them makes insert return -1.
        return String.format("CREATE TABLE '%s'(%s)", TABLE_NAME,
                "'family_id' TEXT PRIMARY KEY NOT NULL," +
                        "'family_number' TEXT NOT NULL," +
                        "'family_name' TEXT NOT NULL," +
                        "'family_description' TEXT," +
                        "'family_address' TEXT," +
                        "'family_coordinate' TEXT," +
                        "'family_create_time' TEXT");
    }

    @Override
    public boolean add(Family family) {
        boolean result = false;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("family_id", family.getFamilyID());
            values.put("family_number", family.getFamilyNumber());
            values.put("family_name", family.getFamilyName());
            values.put("family_description", family.getFamilyDescription());
            values.put("family_address", family.getFamilyAddress());
            values.put("family_coordinate", family.getFamilyCoordinate());
            values.put("family_create_time", family.getFamilyCreateTime());

            // An id that already exists breaks the primary key, so insert returns -1, the
            // transaction rolls back and add returns false; use addOrUpdate when the row may
            // already exist.
            long res = db.insert(TABLE_NAME, null, values);
            if (res > 0) {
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
    public boolean update(Family family) {
        boolean result = false;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("family_id", family.getFamilyID());
            values.put("family_number", family.getFamilyNumber());
            values.put("family_name", family.getFamilyName());
            values.put("family_description", family.getFamilyDescription());
            values.put("family_address", family.getFamilyAddress());
            values.put("family_coordinate", family.getFamilyCoordinate());
            values.put("family_create_time", family.getFamilyCreateTime());
            // Returns the number of rows changed, so an absent id gives 0 and the method returns
            // false.
            int ret = db.update(TABLE_NAME, values, "family_id=?", new String[]{family.getFamilyID()});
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
    public boolean addOrUpdate(Family family) {
        // Returns whatever the chosen method returns, so the caller need not know whether the row
        // already exists.
        if (query(family.getFamilyID()) != null) {
            return update(family);
        } else {
            return add(family);
        }
    }

    @Override
    public boolean addBatch(List<Family> families) {
        int count = 0;
        boolean result = false;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Family family : families) {
                ContentValues values = new ContentValues();
                values.put("family_id", family.getFamilyID());
                values.put("family_number", family.getFamilyNumber());
                values.put("family_name", family.getFamilyName());
                values.put("family_description", family.getFamilyDescription());
                values.put("family_address", family.getFamilyAddress());
                values.put("family_coordinate", family.getFamilyCoordinate());
                values.put("family_create_time", family.getFamilyCreateTime());

                // Checking each id before writing keeps ids already in the table from hitting the
                // primary key on insert.
                if (query(family.getFamilyID()) != null) {
                    values.put("family_create_time", family.getFamilyCreateTime());
                    if (db.update(TABLE_NAME, values, "family_id=?", new String[]{family.getFamilyID()}) > 0) {
                        count++;
                    }
                } else {
                    long res = db.insert(TABLE_NAME, null, values);
                    if (res > 0) {
                        count++;
                    }
                }
            }
            // The commit happens whatever each item's outcome; with three families and one failed
            // insert, count is 2, the result is false, and the other two rows stay written. An
            // exception rolls back all of them, and an empty list returns true.
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        if (count == families.size()) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean delete(Family family) {
        boolean result = false;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // No matching row leaves nothing to undo, and the method returns false.
            int ret = db.delete(TABLE_NAME, "family_id=?", new String[]{family.getFamilyID()});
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
    public boolean deleteBatch(List<Family> families) {
        int count = 0;
        boolean result = false;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Family family : families) {
                // Ids that are absent or repeated in the list leave count below the list size, so
                // the result is false even though the matched rows are deleted and committed.
                int res = db.delete(TABLE_NAME, "family_id=?", new String[]{family.getFamilyID()});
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
        if (count == families.size()) {
            result = true;
        }
        return result;
    }

    @Override
    public List<Family> queryAll() {
        Cursor cursor = null;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        List<Family> list = new ArrayList<>();
        try {
            cursor = db.rawQuery(selectAllSql, null);
            Family family;
            // Each row becomes a new Family filled by position; no rows or a failed query give an
            // empty list, never null.
            while (cursor.moveToNext()) {
                family = new Family();
                family.setFamilyID(cursor.getString(0));
                family.setFamilyNumber(cursor.getString(1));
                family.setFamilyName(cursor.getString(2));
                family.setFamilyDescription(cursor.getString(3));
                family.setFamilyAddress(cursor.getString(4));
                family.setFamilyCoordinate(cursor.getString(5));
                family.setFamilyCreateTime(cursor.getString(6));
                list.add(family);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public Family query(String familyID) {
        Cursor cursor = null;
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getReadableDatabase();
        try {
            cursor = db.rawQuery(selectByIdSql, new String[]{familyID});
            // family_id is the primary key and compared exactly, so at most one row can match.
            if (cursor.moveToFirst()) {
                Family family = new Family();
                family.setFamilyID(cursor.getString(0));
                family.setFamilyNumber(cursor.getString(1));
                family.setFamilyName(cursor.getString(2));
                family.setFamilyDescription(cursor.getString(3));
                family.setFamilyAddress(cursor.getString(4));
                family.setFamilyCoordinate(cursor.getString(5));
                family.setFamilyCreateTime(cursor.getString(6));
                return family;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached both when the id is absent and after an error, so null does not tell the two
        // apart.
        return null;
    }
}
