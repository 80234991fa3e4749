/*
 * Gives Bluetooth scanners a shared base: it holds the default adapter, a Handler on the main
 * looper, a scanning flag and the DeviceListener, and leaves starting and stopping a scan to
 * subclasses. Its helpers turn the adapter on and off, look up a device by MAC address, collect
 * found devices without repeating an address, and build display names that fall back to the
 * address.
 */
package com.newland.mtypex.bluetooth.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.newland.mtypex.bluetooth.adapter.listener.DeviceListener;

import java.util.ArrayList;

/**
 * 描述：蓝牙帮助类
 */
public abstract class BluetoothHelper {
    protected Handler handler;
    protected BluetoothAdapter adapter;
    /**
     * Only read here through isScanning; subclasses are expected to update it as their scans start
     * and stop.
     */
    protected boolean scanning = false;
    protected DeviceListener listener;

    public BluetoothHelper(Context context, DeviceListener listener) {
        // Binding the Handler to the main looper makes any work posted through it run on the UI
        // thread.
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;
        // This is null on hardware without Bluetooth; isAdapterEnabled checks for that case.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 启动蓝牙设备
     *
     * @return 是否成功
     */
    public boolean enableAdapter() {
        // 蓝牙已经启用
        if (this.adapter.isEnabled()) {
            return true;
        }

        // 立即启动蓝牙设备
        if (this.adapter.enable()) {
            // enable() only requests the switch, so true means the request was accepted, and the
            // adapter may still be turning on.
            return true;
        }

        return false;
    }

    /**
     * 查找蓝牙设备
     *
     * @param address 设备的MAC地址
     * @return device
     */
    public BluetoothDevice findDevice(String address) {
        try {
            return this.adapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取设备显示的名称
     *
     * @param device 设备
     * @return 设备名
     */
    public String getDeviceName(BluetoothDevice device) {
        // 获取设备名
        String name = device.getName();

        // 当设备名为空时
        if (TextUtils.isEmpty(name)) {
            // Covers both a null name and an empty one, so the list never shows a blank entry.
            name = device.getAddress();
        }

        return name;
    }

    /**
     * 扫描蓝牙设备
     *
     * @return 是否扫描成功
     */
    public abstract boolean startScan();

    /**
     * 停止扫描蓝牙设备
     */
    public abstract void stopScan();

    /**
     * 添加设备到容器中
     *
     * @param devices 设备容器
     * @param device  新增设备
     * @return 是否成功
     */
    public boolean addDevice(ArrayList<BluetoothDevice> devices, BluetoothDevice device) {
        // Locking the list keeps the check and the add atomic, so two callbacks for the same
        // address cannot both insert it.
        synchronized (devices) {
            for (int i = 0; i < devices.size(); i++) {
                BluetoothDevice current = devices.get(i);

                // 当设备已经存在
                if (current.getAddress().equals(device.getAddress())) {
                    // Devices are matched by address, not identity, so a repeat sighting leaves
                    // the list unchanged and returns false.
                    return false;
                }
            }

            // 添加设备到集合中
            return devices.add(device);
        }
    }

    /**
     * 将设备集合转换为设备名称的数组
     *
     * @param devices 设备集合
     * @return 名称数组
     */
    public String[] getDeviceNames(ArrayList<BluetoothDevice> devices) {
        if (devices == null || devices.size() == 0) {
            // Null rather than an empty array is returned for both a null and an empty list.
            return null;
        }

        // 创建名称集合
        String[] names = new String[devices.size()];

        // 拉取名称
        for (int i = 0; i < devices.size(); i++) {
            names[i] = getDeviceName(devices.get(i));
        }

        return names;
    }

    /**
     * 禁用蓝牙设备
     */
    public void disableAdapter() {
        if (this.adapter.isEnabled()) {
            this.adapter.disable();
        }
    }

    /**
     * 检查蓝牙是否可用
     *
     * @return 是否可用
     */
    public boolean isAdapterEnabled() {
        return this.adapter != null && adapter.isEnabled();
    }

    /**
     * 检查是否正在扫描
     *
     * @return true 正在扫描设备
     */
    public boolean isScanning() {
        return this.scanning;
    }
}
