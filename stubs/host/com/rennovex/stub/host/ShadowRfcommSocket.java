/*
 * Stand-in for the device's Bluetooth stack, the part that opens RFCOMM links (named in
 * src/test/resources/robolectric.properties as a shadow of BluetoothSocket): as on a phone, a connect to
 * an address where no adapter answers (no OBDAdapterStub installed there) throws IOException; a connect to
 * an installed adapter stand-in goes on as Robolectric's socket does.
 */
package com.rennovex.stub.host;

import android.bluetooth.BluetoothSocket;

import com.rennovex.obdapi.stub.OBDAdapterStub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

@Implements(BluetoothSocket.class)
public class ShadowRfcommSocket extends ShadowBluetoothSocket {

    @RealObject
    private BluetoothSocket socket;

    @Override
    @Implementation
    protected void connect() throws IOException {
        if (!OBDAdapterStub.isInstalled(socket.getRemoteDevice().getAddress())) {
            setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
            close();
        }
        super.connect();
    }
}
