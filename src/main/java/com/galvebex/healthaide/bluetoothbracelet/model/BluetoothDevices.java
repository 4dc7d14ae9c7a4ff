/*
 * Stores a scanned device's name, address and signal strength, all set once in the constructor;
 * only name and address have getters.
 */
package com.galvebex.healthaide.bluetoothbracelet.model;

/**
 * 扫描到的蓝牙设备
 */
public class BluetoothDevices {
	private String name;
	private String address;
	private int rssi;

	public BluetoothDevices(String name, String address, int rssi) {
		this.name = name;
		this.address = address;
		this.rssi = rssi;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
