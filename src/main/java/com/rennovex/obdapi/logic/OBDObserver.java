package com.rennovex.obdapi.logic;

import com.rennovex.obdapi.model.OBDData;

/**
 *
 数据监听接口 ： 首先有控件实现注册监听，并处理监听到的数据
 如果不需要处理则返回false，所以如果返回false那么第一个注册的
 则都会执行
 ，通过返回boolean对数据进行传递
 */
public interface OBDObserver {

    /**
     * 数据回调接口
     * @param obdData
     * @return true  停止数据传递
     * @return false 继续数据传递
     */
    boolean handlerOBDData(OBDData obdData);
}
