package com.rennovex.car.entity.addr;

/**
 * 省份
 */
public class Province {
}
