/*
 * Callback that receives OBDUpgradeData, registered through
 * OBDClient.registerOBDFirmwareUpgradeListener.
 */
package com.rennovex.obdapi;

import com.rennovex.obdapi.model.OBDUpgradeData;

public interface OBDFirmwareUpgradeListener {

    public boolean onReciverUpgradeData(OBDUpgradeData data);
}
