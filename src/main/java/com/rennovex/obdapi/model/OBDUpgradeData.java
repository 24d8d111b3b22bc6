/*
 * A firmware upgrade step whose state, progress and next package number are fixed in the
 * constructor and only read afterwards.
 */
package com.rennovex.obdapi.model;

/**
 * 固件升级进度：状态(1成功，0失败)、进度百分比和下一个包序号
 */
public class OBDUpgradeData {

    private int state;
    private int progress;
    private int pkgNum;

    public OBDUpgradeData(int state, int progress, int pkgNum) {
        this.state = state;
        this.progress = progress;
        this.pkgNum = pkgNum;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns the progress field under the name ratio; there is no getProgress.
     */
    public int getRatio() {
        return progress;
    }

    public int getPkgNum() {
        return pkgNum;
    }
}
