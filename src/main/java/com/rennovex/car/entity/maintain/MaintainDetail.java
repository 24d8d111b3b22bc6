package com.rennovex.car.entity.maintain;

/**
 * Plain in-memory object with no JPA or Gson annotations. It gathers a display name, several meter
 * readings, two booleans and the matching CarDefMaintain for one maintenance item, and it sorts by
 * the meter field alone.
 */
public class MaintainDetail implements Comparable<MaintainDetail> {

    private String name;

    private int fMeter;

    private int sMeter;

    private int meter;
    
    private int currentMaintainMeter;
    
    private CarDefMaintain carDefMaintain;

    /**
     * isInCarType and isCanFound default to false and take no part in compareTo.
     */
    private boolean isInCarType;
    
    public CarDefMaintain getCarDefMaintain() {
		return carDefMaintain;
	}

	public void setCarDefMaintain(CarDefMaintain carDefMaintain) {
		this.carDefMaintain = carDefMaintain;
	}

	private String shortStr;
    
	public String getShortStr() {
		return shortStr;
	}

	public void setShortStr(String shortStr) {
		this.shortStr = shortStr;
	}

	private boolean isCanFound;
	
	public boolean isCanFound() {
		return isCanFound;
	}

	public void setCanFound(boolean isCanFound) {
		this.isCanFound = isCanFound;
	}

	public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getfMeter() {
        return fMeter;
    }

    public void setfMeter(int fMeter) {
        this.fMeter = fMeter;
    }

    public int getsMeter() {
        return sMeter;
    }

    public void setsMeter(int sMeter) {
        this.sMeter = sMeter;
    }

    public int getMeter() {
        return meter;
    }

    public void setMeter(int meter) {
        this.meter = meter;
    }

    public int getCurrentMaintainMeter() {
        return currentMaintainMeter;
    }

    public void setCurrentMaintainMeter(int currentMaintainMeter) {
        this.currentMaintainMeter = currentMaintainMeter;
    }

    public boolean isInCarType() {
        return isInCarType;
    }

    public void setInCarType(boolean isInCarType) {
        this.isInCarType = isInCarType;
    }

	@Override
	public String toString() {
		return "MaintainDetail [name=" + name + ", fMeter=" + fMeter
				+ ", sMeter=" + sMeter + ", meter=" + meter
				+ ", currentMaintainMeter=" + currentMaintainMeter
				+ ", carDefMaintain=" + carDefMaintain + ", isInCarType="
				+ isInCarType + ", isCanFound=" + isCanFound + ", shortStr="
				+ shortStr + "]";
	}

	@Override
	public int compareTo(MaintainDetail m1) {
        // Orders ascending by meter alone, using comparisons rather than subtraction so large
        // values cannot overflow. For example, a meter of 5000 against 12000 gives -1, and equal
        // meters give 0. Because of that 0, a TreeSet or TreeMap keyed by this type keeps only one
        // entry per meter value. A null argument throws NullPointerException.
        return meter>m1.meter? 1 : meter<m1.meter? -1 :0;
	}
	
	
	
}
