package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmDevPosture;

import java.util.List;

/**
 * Saved camera postures, by device.
 */
public interface IDevPostureDao {

    int insert(DbXmDevPosture devPosture);

    List<DbXmDevPosture> queryAllByDevId(int devId);

    int remove(DbXmDevPosture dbXmDevPosture);
}
