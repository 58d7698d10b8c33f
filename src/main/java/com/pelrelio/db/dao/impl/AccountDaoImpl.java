/*
 * Stores and reads DbXmAccount rows through ORMLite's BaseDaoImpl, keyed by an Integer id. Each
 * method calls one inherited DAO operation and catches its exception, printing the stack trace, so
 * callers never see an SQLException. On failure counts come back as 0 and lookups as null, just as
 * for a null or empty argument.
 */
package com.pelrelio.db.dao.impl;

import android.text.TextUtils;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.model.DbXmAccount;

import java.sql.SQLException;
import java.util.List;

public class AccountDaoImpl extends BaseDaoImpl<DbXmAccount, Integer>
        implements IAccountDao {

    public AccountDaoImpl(Class<DbXmAccount> dataClass) throws SQLException {
        super(dataClass);
    }

    public AccountDaoImpl(ConnectionSource connectionSource, Class<DbXmAccount> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    public AccountDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DbXmAccount> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public int deleteAccount(DbXmAccount account) {
        if (null == account)
            return 0;
        int cnt = 0;
        try {
            cnt = delete(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cnt;
    }

    @Override
    public int insertAccount(DbXmAccount account) {
        if (null == account)
            return 0;
        int cnt = 0;
        try {
            cnt = create(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cnt;
    }

    @Override
    public DbXmAccount queryByName(String userName) {
        if (TextUtils.isEmpty(userName))
            return null;
        DbXmAccount account = null;
        try {
            List<DbXmAccount> list = queryForEq("userName", userName);
            if (null != list && list.size() >= 1) {
                account = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return account;
    }

    @Override
    public DbXmAccount queryByUserId(int userId) {
        // queryForId looks up by the Integer primary key, so an id with no row returns null.
        DbXmAccount account = null;
        try {
            account = queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return account;
    }

    @Override
    public List<DbXmAccount> queryForAllAccount() {
        // Null here, not an empty list, signals that the query failed.
        List<DbXmAccount> accounts = null;
        try {
            accounts = queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accounts;
    }

    @Override
    public int updateAccount(DbXmAccount account) {
        if (null == account)
            return 0;
        int cnt = 0;
        try {
            cnt = update(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cnt;
    }
}
