package com.rennovex.car.entity.maintain;

/**
 * 保养提醒项（仅用于界面显示），按保养里程排序
 */
public class MaintainWarnItem implements Comparable<MaintainWarnItem> {

	private String shortStr;
	private String name;
	private int mileage;		//保养里程
	private int startMileage;
	private int endMileage;
	private int level;
	private int leftMileage;	//剩余里程

	public String getShortStr() {
		return shortStr;
	}

	public void setShortStr(String shortStr) {
		this.shortStr = shortStr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMileage() {
		return mileage;
	}

	public void setMileage(int mileage) {
		this.mileage = mileage;
	}

	public int getStartMileage() {
		return startMileage;
	}

	public void setStartMileage(int startMileage) {
		this.startMileage = startMileage;
	}

	public int getEndMileage() {
		return endMileage;
	}

	public void setEndMileage(int endMileage) {
		this.endMileage = endMileage;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLeftMileage() {
		return leftMileage;
	}

	public void setLeftMileage(int leftMileage) {
		this.leftMileage = leftMileage;
	}

	@Override
	public int compareTo(MaintainWarnItem another) {
		return mileage > another.mileage ? 1 : mileage < another.mileage ? -1 : 0;
	}
}
