/*
 * ORMLite DAO contract for CheckList rows, keyed by Long ids.
 */
package com.rennovex.car.dao;

import com.rennovex.car.entity.detection.CheckList;
import com.j256.ormlite.dao.Dao;

public interface CheckListDao extends Dao<CheckList, Long> {

}
