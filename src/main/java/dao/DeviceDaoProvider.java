package dao;

import android.content.Context;

import com.pelrelio.db.DatabaseHelper;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;

import java.sql.SQLException;

/**
 * The DAOs of the app database, from the shared DatabaseHelper. A DAO that cannot be created is
 * reported as IllegalStateException carrying the SQLException.
 */
public final class DeviceDaoProvider {

    private DeviceDaoProvider() {
    }

    private static DatabaseHelper helper(Context context) {
        return DatabaseHelper.getInstance(context.getApplicationContext());
    }

    public static IDeviceDao getDeviceDao(Context context) {
        try {
            return helper(context).getDeviceDao();
        } catch (SQLException e) {
            throw new IllegalStateException("device dao unavailable", e);
        }
    }

    public static IAlarmDao getAlarmDao(Context context) {
        try {
            return helper(context).getAlarmDao();
        } catch (SQLException e) {
            throw new IllegalStateException("alarm dao unavailable", e);
        }
    }

    public static INewAlarmDao getNewAlarmDao(Context context) {
        try {
            return helper(context).getNewAlarmDao();
        } catch (SQLException e) {
            throw new IllegalStateException("new alarm dao unavailable", e);
        }
    }

    public static IAccountDao getAccountDao(Context context) {
        try {
            return helper(context).getAccountDao();
        } catch (SQLException e) {
            throw new IllegalStateException("account dao unavailable", e);
        }
    }
}
