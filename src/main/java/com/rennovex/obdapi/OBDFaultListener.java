/*
 * Callback interface that takes fault-related OBDData and returns a boolean.
 */
package com.rennovex.obdapi;

import com.rennovex.obdapi.model.OBDData;

public interface OBDFaultListener {


    public boolean onReciverOBDFaultData(OBDData obbData);

}
