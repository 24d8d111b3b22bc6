/*
 * Callbacks for connection state, registered through OBDClient.registerOBDConnectionListener;
 * connectionFailed receives the exception that caused the failure.
 */
package com.rennovex.obdapi;

public interface OBDConnectionListener {

    //正在连接
    public void connecting();

    public void connectionFailed(Exception e);

    //连接成功
    public void connectionSuccessful();

    public void connectionFireOff();

    //连接中断
    public void connectionClosed();

}
