/*
 * Abstract base for DAOs that each own one table. Subclasses supply the table name, the CREATE
 * statement and the CRUD methods. The shared code rebuilds and clears the table through the
 * writable database held by the DBManager singleton.
 */
package com.branoro.msmartsdk.access.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class BaseDao<Entity> {

    protected BaseDao() {
    }

    protected abstract String getTableName();

    protected abstract String getCreateTableSql();

    public abstract boolean add(Entity entity);

    public abstract boolean addBatch(List<Entity> entities);

    public abstract boolean update(Entity entity);

    public abstract boolean delete(Entity entity);

    public abstract boolean deleteBatch(List<Entity> entities);

    public abstract List<Entity> queryAll();

    public abstract boolean addOrUpdate(Entity entity);

    /**
     * Called from the helper's onCreate. The DROP runs first so the CREATE never meets an existing
     * table of the same name.
     */
    protected void onCreateTable(SQLiteDatabase db) {
        db.execSQL(String.format("DROP TABLE IF EXISTS '%s'", getTableName()));
        db.execSQL(getCreateTableSql());
    }

    public boolean deleteAll() {
        SQLiteDatabase db = DBManager.getInstance().dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // No deleted rows returns false, so clearing an already empty table reports failure
            // and the transaction is not marked successful.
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

}
