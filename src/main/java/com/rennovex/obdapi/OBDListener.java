/*
 * Callback that OBDClient.registerOBDListener hands to OBDObservable to receive OBDData.
 */
package com.rennovex.obdapi;

import com.rennovex.obdapi.model.OBDData;

public interface OBDListener {

    public boolean onReciverOBDData(OBDData obbData);

}
