/*
 * Composite value key of a year string, a month and a car id; equals and hashCode compare all
 * three, so equal keys find the same hash-map entry.
 */
package com.rennovex.car.entity;

import java.io.Serializable;

public class DataKey implements Serializable {

    private static final long serialVersionUID = 1L;
    public String year;
    public int month;
    public long carId;

    public DataKey(String year, int month, long carId) {
        super();
        this.year = year;
        this.month = month;
        this.carId = carId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into 32 bits by XOR-ing its high half into its low half; for carId 1
        // this adds 1, and for 1L<<32 it also adds 1.
        result = prime * result + (int) (carId ^ (carId >>> 32));
        result = prime * result + month;
        result = prime * result + ((year == null) ? 0 : year.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DataKey other = (DataKey) obj;
        if (carId != other.carId) {
            return false;
        }
        if (month != other.month) {
            return false;
        }
        // A null year equals only another null year, which matches the 0 that hashCode uses for
        // it.
        if (year == null) {
            if (other.year != null) {
                return false;
            }
        } else if (!year.equals(other.year)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "DataKey [year=" + year + ", firstMonth=" + month + ", carId="
                + carId + "]";
    }

}
