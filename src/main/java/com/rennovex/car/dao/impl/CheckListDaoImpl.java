/*
 * Concrete ORMLite DAO for CheckList: BaseDaoImpl supplies the queries and updates, and this class
 * binds the entity class to a connection source.
 */
package com.rennovex.car.dao.impl;

import com.rennovex.car.dao.CheckListDao;
import com.rennovex.car.entity.detection.CheckList;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CheckListDaoImpl extends BaseDaoImpl<CheckList, Long> implements
        CheckListDao {

	public CheckListDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, CheckList.class);
	}

}
