/*
 * Runs Bluetooth discovery on a background thread each time the service is started, and collects
 * the addresses of found devices through a broadcast receiver. onStartCommand creates the thread
 * once. Later starts wake it with notify, but only when ThreadState shows it is waiting. The
 * thread runs one discovery, marks itself waiting and blocks in wait() until it is notified again
 * or onDestroy interrupts it. When a discovery finishes with at least one device, the receiver
 * settles on an address and posts a delayed broadcast that carries it.
 */
package com.rennovex.car.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Runs Bluetooth discovery on a worker thread. When a scan ends having found at least one device,
 * it broadcasts "com.rennovex.bluetooth" with an address after mDelayMillis.
 */
public class SearchBluetoothService extends Service {
  
    private final String TAG = "SearchService";
    private BluetoothAdapter mBtAdapter;
    private List<String> mNewDevicesArray;
    /**
     * Written as 0 by the search thread just before it waits, and as 1 by onStartCommand after it
     * sends a notify. This stops repeated starts from notifying again while a scan is already
     * running.
     */
    private ThreadState mThreadState;
    private Thread mSearchThread;
    private String mAddress; // 当前绑定的地址
    /**
     * Set to 120000 ms (two minutes) by computerDelayTime on every start.
     */
    private long mDelayMillis;
    
    private Handler mHandler;
    private int mCount;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate");
        // Synchronized because the receiver adds to this list while the search thread clears it.
        mNewDevicesArray = Collections.synchronizedList(new ArrayList<String>());
        mThreadState = new ThreadState();
        mHandler = new Handler();
        mDelayMillis = 0;
        mCount = 0;
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // 注册搜索结果广播
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver handles both actions and branches on the intent action. onDestroy
        // unregisters it once.
        registerReceiver(mReceiver, filter);
        // 注册搜索完成广播
        IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter2);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand");
        // A sticky restart can deliver a null intent. The address is then null and mCount drops to
        // 0.
        String address = intent != null ? intent.getStringExtra("address") : null;
        // Starts with "A", "A", "B" give mCount 0, 1, 0. The first "A" counts as new because
        // mAddress starts out null.
        if (address != null && address.equals(mAddress)) {
            mCount += 1;
        } else {
            mCount = 0;
        }
        mAddress = address;
        Log.v(TAG, "onStartCommand" + mAddress);
        computerDelayTime();
        // The thread's first loop pass already starts a discovery, so the notify below only
        // matters for later starts.
        if (mSearchThread == null) {
            mSearchThread = new ThreadSearch();
            mSearchThread.start();
        }
        if (mThreadState.state == 0) {
            // The lock must be the thread object, because run() waits on synchronized(this) and
            // notify needs the same monitor.
            synchronized (mSearchThread) {
                mSearchThread.notify();
                mThreadState.state = 1;
            }
        }
        // START_STICKY lets the system restart the service, possibly with the null intent handled
        // above.
        return Service.START_STICKY;
    }
    
    private void computerDelayTime() {
        mDelayMillis = 120000;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        unregisterReceiver(mReceiver);
        mHandler.removeCallbacksAndMessages(null);
        if (mSearchThread != null) {
            // Makes the pending wait() throw InterruptedException, which ends run().
            mSearchThread.interrupt();
        }
    }
    
    // 搜索线程类
    private class ThreadSearch extends Thread {
        @Override
        public void run() {
            while (true) {
                synchronized (this) {
                    try {
                        doDiscovery();
                        Log.v(TAG, Thread.currentThread().getName() + " thread run");
                        mThreadState.state = 0;
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
        
        /**
         * Does nothing while the adapter is disabled, yet the loop still marks the thread as
         * waiting. A running scan is cancelled first so the new one starts fresh. The list is
         * cleared so devices from the previous scan do not count.
         */
        private void doDiscovery() {
            // 如果蓝牙可用,重新搜索
            if (mBtAdapter.isEnabled()) {
                if (mBtAdapter.isDiscovering()) {
                    mBtAdapter.cancelDiscovery();
                }
                mNewDevicesArray.clear();
                // 启用蓝牙搜索
                mBtAdapter.startDiscovery();
                Log.v(TAG, "doDiscovery");
            }
        }
    }
    
    // 搜索线程的状态类
    private class ThreadState {
        public int state = 0;// 0:等待，1:搜索中
    }
    
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 从Intent对象中得到从Intent获得新发现的设备蓝牙对象
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.v(TAG, "ACTION_FOUND:" + device.getAddress());
                mNewDevicesArray.add(device.getAddress());
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.v(TAG, "ACTION_DISCOVERY_FINISHED  size:" + mNewDevicesArray.size());
                // 当前连接一直跟不到后新的地址代替
                if (mNewDevicesArray.size() > 0) {
                    // If the current address (or a null one) was not seen, it is replaced by
                    // whatever bonded device the set iterator yields first. With no bonded devices
                    // the address is kept.
                    if (!mNewDevicesArray.contains(mAddress)) {
                        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
                        if (pairedDevices.size() > 0) {
                            if (pairedDevices.iterator().hasNext()) {
                                mAddress = pairedDevices.iterator().next().getAddress();
                            }
                        }
                    }
                    // 搜索结束后，延迟一定时间后发送广播
                    mHandler.postDelayed(new DelayRunnable(), mDelayMillis);
                }
            }
        }
        
        private void sendBroadCast() {
            Intent intent = new Intent("com.rennovex.bluetooth");
            // mAddress is read when the broadcast is sent, so a start that arrives during the
            // delay changes what goes out.
            intent.putExtra("address", mAddress);
            // 发送广播
            sendBroadcast(intent);
        }
        class DelayRunnable implements Runnable {
            @Override
            public void run() {
                sendBroadCast();
            }
        }
    };

}
