package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmAccount;

import java.util.List;

/**
 * Remembered logins.
 */
public interface IAccountDao {

    int deleteAccount(DbXmAccount account);

    int insertAccount(DbXmAccount account);

    DbXmAccount queryByName(String userName);

    DbXmAccount queryByUserId(int userId);

    List<DbXmAccount> queryForAllAccount();

    int updateAccount(DbXmAccount account);
}
