package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.AccountDaoImpl;

/**
 * A remembered login, keyed by the account's user id.
 */
@DatabaseTable(tableName = "tb_account", daoClass = AccountDaoImpl.class)
public class DbXmAccount {

    @DatabaseField(id = true, columnName = "userId")
    private int userId;
    @DatabaseField(columnName = "userName")
    private String userName;
    @DatabaseField(columnName = "password")
    private String password;
    @DatabaseField(columnName = "autoLogin")
    private int autoLogin;

    public DbXmAccount() {
    }

    public DbXmAccount(String userName, String password, int autoLogin, int userId) {
        this.userName = userName;
        this.password = password;
        this.autoLogin = autoLogin;
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(int autoLogin) {
        this.autoLogin = autoLogin;
    }
}
