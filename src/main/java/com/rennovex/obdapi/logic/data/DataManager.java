/*
 * Holds process-wide state in public static fields that any code can read or assign directly; the
 * flags start false and the position list starts empty.
 */
package com.rennovex.obdapi.logic.data;

import java.util.ArrayList;
import java.util.List;

public class DataManager {
	public static String sn;
	public static String vin;
	public static int currentMileage;

	public static boolean isScan = false;
	public static boolean isSupport2E = false;
	public static List<Integer> positionList = new ArrayList<Integer>();
}
