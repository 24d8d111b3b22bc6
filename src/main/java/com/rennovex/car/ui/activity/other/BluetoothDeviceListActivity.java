/*
 * Shows bonded Bluetooth devices in one list and, on request, devices found by discovery in a
 * second list, then returns the tapped device's address and name to the caller. Each list holds
 * maps keyed "Name" and "Address", and CommonAdapter renders them through a single mapping of Name
 * to the row's text view. A broadcast receiver registered in initDatas adds discovered devices and
 * restores the scan controls when discovery ends. It is unregistered in onDestroy, so registration
 * and unregistration must stay paired. The bonded list is rebuilt on every resume, so devices
 * paired in system settings appear on return.
 */
package com.rennovex.car.ui.activity.other;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.other.Mapping;
import com.rennovex.car.ui.adapter.CommonAdapter;
import com.rennovex.obdapi.logic.util.DataTypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothDeviceListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    // Return Intent extra
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String EXTRA_DEVICE_NAME = "device_name";

    // Member fields
    private BluetoothAdapter mBtAdapter;
    /**
     * Rows for the bonded-device list. getPairedDevices clears and refills this list, and
     * pairedAdapter holds the same list object, so changes show after notifyDataSetChanged.
     */
    private List<Map<String, Object>> pairedDatas;
    /**
     * Rows for discovered devices. The list is cleared when each scan starts, and mReceiver
     * appends to it as devices are reported.
     */
    private List<Map<String, Object>> newDatas;
    /**
     * Each adapter is created lazily on the first fill and only notified after that, so the row
     * list must never be replaced by a new object.
     */
    private CommonAdapter pairedAdapter;
    private CommonAdapter newAdapter;

    private ListView bdl_paired_lv;
    private ListView bdl_new_lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup the window
        baseSetBodyView(R.layout.bluetooth_device_list, true);
        setTitleText("蓝牙连接");
        setBtnLeftVisiable(true);
        // The left and right top-bar buttons and the scan button all go to onClick, which tells
        // them apart by view id.
        setBtnLeftOnClickListener(this);
        setBtnRightVisiable(true);
        setBtnRightOnClickListener(this);
        setBtnRightBackground(R.drawable.public_top_btn_sys);
        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);

        // Views must exist before initDatas runs, because getPairedDevices ends in
        // setPairedAdapter, which binds to bdl_paired_lv.
        initViews();
        initDatas();

    }

    private void initViews() {
        bdl_paired_lv = (ListView) findViewById(R.id.bdl_paired_lv);
        bdl_new_lv = (ListView) findViewById(R.id.bdl_new_lv);
        bdl_paired_lv.setOnItemClickListener(this);
        bdl_new_lv.setOnItemClickListener(this);
        findViewById(R.id.bdl_scan_btn).setOnClickListener(this);

    }

    private void initDatas() {
        pairedDatas = new ArrayList<Map<String, Object>>();
        newDatas = new ArrayList<Map<String, Object>>();
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered a second time below for the other action, and onReceive
        // tells the two apart by the action string.
        this.registerReceiver(mReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);

        // Get the local Bluetooth adapter
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Enabling is only requested, not awaited. After the prompt closes, onResume rebuilds the
        // bonded list.
        if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }

        // Get a set of currently paired devices
        getPairedDevices();
    }

    private void getPairedDevices() {
        // Clearing first stops repeated calls from onCreate and onResume from duplicating rows.
        pairedDatas.clear();
        // If there are paired devices, add each one to the list
        if (mBtAdapter == null) {
            // Without a Bluetooth adapter the result stays canceled and no rows are added.
            setResult(Activity.RESULT_CANCELED);
        } else {
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            if (pairedDevices == null) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        Map<String, Object> itemMap = new HashMap<String, Object>();
                        itemMap.put("Name", device.getName());
                        itemMap.put("Address", device.getAddress());
                        pairedDatas.add(itemMap);
                        // This runs once per device: the first call creates and binds the adapter,
                        // and later calls only notify it.
                        setPairedAdapter();
                    }
                } else {
                    // When nothing is bonded, one placeholder row is shown. It has a Name and no
                    // Address entry.
                    Map<String, Object> itemMap = new HashMap<String, Object>();
                    itemMap.put("Name", "暂无发现蓝牙设备");
                    pairedDatas.add(itemMap);
                    setPairedAdapter();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // This runs on every return to the screen, including the first after onCreate, so the
        // bonded list is always current when shown.
        getPairedDevices();
        super.onResume();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bdl_scan_btn:
                // Discovery needs an adapter that is present and enabled; otherwise a tip is shown
                // and nothing starts.
                if (mBtAdapter != null && mBtAdapter.isEnabled()) {
                    doDiscovery();
                } else {
                    showTips("请先打开蓝牙，谢谢！");
                }
                break;
            case R.id.btn_topbar_left:
                finish();
                break;
            case R.id.btn_topbar_right:
                // Open the system Bluetooth settings
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                // Opens the system Bluetooth settings screen. When the user comes back, onResume
                // rebuilds the bonded list.
                startActivityForResult(intent, 0);
                break;
        }

    }

    /**
     * The row comes from whichever list was tapped; position indexes that list's adapter.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Cancel discovery because it's costly and we're about to connect
        mBtAdapter.cancelDiscovery();

        // Both lists use CommonAdapter, whose getItem returns the row map, so this cast holds
        // whichever list was tapped.
        @SuppressWarnings("unchecked")
        Map<String, Object> itemMap = ((Map<String, Object>) ((Adapter) parent.getAdapter()).getItem(position));
        String address = DataTypeUtil.getString(itemMap.get("Address"));
        String name = DataTypeUtil.getString(itemMap.get("Name"));

        // Create the result Intent and include the MAC address
        Intent intent = new Intent();
        // A missing value is sent as an empty string, so these extras are never null.
        intent.putExtra(EXTRA_DEVICE_ADDRESS, (address == null ? "" : address));
        intent.putExtra(EXTRA_DEVICE_NAME, (name == null ? "" : name));

        // Set result and finish this Activity
        this.setResult(Activity.RESULT_OK, intent);
        // Besides serving as the activity result, the same intent is sent as a broadcast.
        sendBroadcast(intent);
        finish();
    }

    /**
     * Only the Name field is bound to a view. Address stays in the map for onItemClick to read.
     */
    private List<Mapping> getMapings() {
        List<Mapping> mappings = new ArrayList<Mapping>();
        Mapping m = new Mapping();
        m.FieldName = "Name";
        m.ResId = R.id.bdl_item_name;
        mappings.add(m);
        return mappings;
    }

    /**
     * The adapter keeps a reference to pairedDatas, so later calls only need to notify it.
     */
    private void setPairedAdapter() {
        if (pairedAdapter == null) {
            pairedAdapter = new CommonAdapter(bdl_paired_lv, R.layout.bluetooth_device_list_item, getMapings(),
                    pairedDatas);
            bdl_paired_lv.setAdapter(pairedAdapter);
        } else {
            pairedAdapter.notifyDataSetChanged();
        }
    }

    private void setNewAdapter() {
        if (newAdapter == null) {
            newAdapter = new CommonAdapter(bdl_new_lv, R.layout.bluetooth_device_list_item, getMapings(), newDatas);
            bdl_new_lv.setAdapter(newAdapter);
        } else {
            newAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    private void doDiscovery() {
        // The button stays disabled and the progress bar visible until mReceiver handles
        // ACTION_DISCOVERY_FINISHED.
        findViewById(R.id.bdl_scan_btn).setEnabled(false);
        findViewById(R.id.bdl_new_pb).setVisibility(View.VISIBLE);

        // Clearing before setNewAdapter empties the visible list, including a placeholder row left
        // by an earlier scan.
        newDatas.clear();
        setNewAdapter();
        // If we're already discovering, stop it
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        mBtAdapter.startDiscovery();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            getPairedDevices();
        }

    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can change newDatas
     * and the views directly.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If it's already paired, skip it, because it's been listed
                // already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // Bonded devices are skipped here because the paired list already shows them.
                    String address = device.getAddress();
                    String name = device.getName();
                    // A device with no address or no name is dropped without a row.
                    if (StringUtil.isNullOrEmpty(address) || StringUtil.isNullOrEmpty(name)) {
                    } else {
                        Map<String, Object> itemMap = new HashMap<String, Object>();
                        itemMap.put("Name", device.getName());
                        itemMap.put("Address", address);
                        // Discovery can report the same device more than once; checking the
                        // address keeps one row per device.
                        if (!isDeviceInNewDatas(address)) {
                            newDatas.add(itemMap);
                        }
                    }
                }

                // The list is notified after every found broadcast, whether or not a row was
                // added.
                setNewAdapter();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                findViewById(R.id.bdl_scan_btn).setEnabled(true);
                findViewById(R.id.bdl_new_pb).setVisibility(View.GONE);
                setTitle("选择蓝牙");
                // When the scan found nothing, a placeholder row is added. Its Address is the
                // empty string, so isDeviceInNewDatas can still compare it.
                if (newDatas.size() == 0) {
                    Map<String, Object> itemMap = new HashMap<String, Object>();
                    itemMap.put("Name", "暂无发现蓝牙设备");
                    itemMap.put("Address", "");
                    newDatas.add(itemMap);
                }
                setNewAdapter();
            }
        }
    };

    /**
     * Walks newDatas comparing each row's Address entry. Every row added to newDatas has one,
     * including the placeholder, so map.get never yields null here.
     */
    private boolean isDeviceInNewDatas(String address) {
        boolean result = false;
        for (Map<String, Object> map : newDatas) {
            if (map.get("Address").equals(address)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            // Discovery runs across the whole adapter, not just this screen, so it is stopped here
            // before the receiver is unregistered.
            mBtAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
    }

}
