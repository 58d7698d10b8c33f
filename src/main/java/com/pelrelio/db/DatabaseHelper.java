package com.pelrelio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.IDevPostureDao;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevPosture;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.db.model.DbXmNewAlarm;

import java.sql.SQLException;

/**
 * The app's one SQLite database and its DAOs. Each DAO is made once (ORMLite's DaoManager caches
 * it), so listeners registered on one reach every writer.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "pelrelio.db";
    private static final int DB_VERSION = 1;
    private static final Class<?>[] TABLES = {
            DbXmAccount.class, DbXmAlarm.class, DbXmNewAlarm.class, DbXmDevice.class, DbXmDevPosture.class
    };

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }

    public IAccountDao getAccountDao() throws SQLException {
        return getDao(DbXmAccount.class);
    }

    public IAlarmDao getAlarmDao() throws SQLException {
        return getDao(DbXmAlarm.class);
    }

    public INewAlarmDao getNewAlarmDao() throws SQLException {
        return getDao(DbXmNewAlarm.class);
    }

    public IDeviceDao getDeviceDao() throws SQLException {
        return getDao(DbXmDevice.class);
    }

    public IDevPostureDao getDevPostureDao() throws SQLException {
        return getDao(DbXmDevPosture.class);
    }

    @Override
    public void close() {
        super.close();
        synchronized (DatabaseHelper.class) {
            instance = null;
        }
    }
}
