/*
 * Holds one process-wide instance that owns the SQLite helper and a registry of nine table DAOs.
 * initDatabase must run first: it fills the registry, builds the helper on the application context
 * and opens the database. On first creation of the file, that open makes the helper's onCreate
 * build each DAO's table. Until then dbHelper is null and every getter returns null, while the
 * DAOs reach the database through getInstance().dbHelper.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Hashtable;
import java.util.Map;

public final class DBManager {

    /**
     * Created lazily by getInstance and not replaced afterwards.
     */
    private static DBManager instance;

    public static final String DB_NAME = "MSMART_SDK3";
    public static final int DB_VERSION = 1;
    /**
     * Keyed by DAO class name. It is a Hashtable, so puts and gets are synchronized, and its
     * iteration order in onCreate need not match the insertion order.
     */
    private final Map<String, BaseDao> daoMap = new Hashtable<String, BaseDao>();

    /**
     * Null until initDatabase runs. It is volatile so a helper set under the lock is seen by
     * threads that read it without the lock, as the getters and DAOs do.
     */
    volatile SQLiteOpenHelper dbHelper;

    /**
     * Synchronized on the class, so two first callers cannot create two instances.
     */
    public synchronized static DBManager getInstance() {
        if (instance == null) {
            DBManager instance = new DBManager();
            DBManager.instance = instance;
        }
        return instance;
    }

    private DBManager() {
    }

    /**
     * Once dbHelper is set, later calls do nothing, even with another name or version.
     */
    public synchronized final void initDatabase(Context context, String dbName, int dbVersion) {
        if (dbHelper == null) {
            DeviceDao deviceDao = new DeviceDao();
            DeviceTypeNameDao deviceTypeNameDao = new DeviceTypeNameDao();
            UserAccountDao userAccountDao = new UserAccountDao();
            UserDao userDao = new UserDao();
            UserDeviceDao userDeviceDao = new UserDeviceDao();
            UserFriendDao userFriendDao = new UserFriendDao();
            UserFamilyDao userFamilyDao = new UserFamilyDao();
            FamilyDao familyDao = new FamilyDao();
            FamilyDeviceDao familyDeviceDao = new FamilyDeviceDao();
            daoMap.put(DeviceDao.class.getName(), deviceDao);
            daoMap.put(DeviceTypeNameDao.class.getName(), deviceTypeNameDao);
            daoMap.put(UserAccountDao.class.getName(), userAccountDao);
            daoMap.put(UserDao.class.getName(), userDao);
            daoMap.put(UserDeviceDao.class.getName(), userDeviceDao);
            daoMap.put(UserFriendDao.class.getName(), userFriendDao);
            daoMap.put(UserFamilyDao.class.getName(), userFamilyDao);
            daoMap.put(FamilyDao.class.getName(), familyDao);
            daoMap.put(FamilyDeviceDao.class.getName(), familyDeviceDao);
            // The registry must be filled before the database is opened, because onCreate walks
            // daoMap to create tables. The application context keeps the helper from holding a
            // shorter-lived context.
            dbHelper = new DatabaseHelper(context.getApplicationContext(), dbName, dbVersion);
            // Opening here runs onCreate for a new database file now rather than on the first DAO
            // call.
            dbHelper.getReadableDatabase();
        }
    }

    final class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(final Context context, final String name, final int version) {
            super(context, name, null, version);
        }

        @Override
        public final void onCreate(final SQLiteDatabase db) {
            // Each DAO drops and then creates its own table, once per fresh database file.
            for (BaseDao dao : daoMap.values()) {
                dao.onCreateTable(db);
            }
        }

        @Override
        public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        }

        @Override
        public final void onOpen(final SQLiteDatabase db) {

        }

        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

    public final DeviceDao getDeviceDao() {
        // Null before initDatabase. The cast holds because the key and the stored object come from
        // the same class, and the getters below follow the same pattern.
        return dbHelper != null ? (DeviceDao) daoMap.get(DeviceDao.class.getName()) : null;
    }

    public final DeviceTypeNameDao getDeviceTypeNameDao() {
        return dbHelper != null ? (DeviceTypeNameDao) daoMap.get(DeviceTypeNameDao.class.getName()) : null;
    }

    public final FamilyDao getFamilyDao() {
        return dbHelper != null ? (FamilyDao) daoMap.get(FamilyDao.class.getName()) : null;
    }

    public final FamilyDeviceDao getFamilyDeviceDao() {
        return dbHelper != null ? (FamilyDeviceDao) daoMap.get(FamilyDeviceDao.class.getName()) : null;
    }

    public final UserAccountDao getUserAccountDao() {
        return dbHelper != null ? (UserAccountDao) daoMap.get(UserAccountDao.class.getName()) : null;
    }

    public final UserDao getUserDao() {
        return dbHelper != null ? (UserDao) daoMap.get(UserDao.class.getName()) : null;
    }

    public final UserDeviceDao getUserDeviceDao() {
        return dbHelper != null ? (UserDeviceDao) daoMap.get(UserDeviceDao.class.getName()) : null;
    }

    public final UserFamilyDao getUserFamilyDao() {
        return dbHelper != null ? (UserFamilyDao) daoMap.get(UserFamilyDao.class.getName()) : null;
    }

    public final UserFriendDao getUserFriendDao() {
        return dbHelper != null ? (UserFriendDao) daoMap.get(UserFriendDao.class.getName()) : null;
    }

}
