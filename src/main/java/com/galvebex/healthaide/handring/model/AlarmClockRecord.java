/*
 * Holds one alarm entry: an hour and a minute stored as bytes, an on/off flag, a title and a
 * repeat string, each read and replaced through plain accessors. It implements Android's
 * Parcelable so it can be passed between components. The CREATOR rebuilds instances through the
 * private Parcel constructor and sizes typed arrays through newArray.
 */
package com.galvebex.healthaide.handring.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmClockRecord implements Parcelable {

	/**
	 * Android calls this when it rebuilds AlarmClockRecord objects from a Parcel. createFromParcel
	 * hands each Parcel to the private constructor, and newArray only allocates an array of the
	 * requested size.
	 */
	public static final Creator<AlarmClockRecord> CREATOR = new Creator<AlarmClockRecord>() {

		@Override
		public AlarmClockRecord createFromParcel(Parcel in) {

			return new AlarmClockRecord(in);
		}

		@Override
		public AlarmClockRecord[] newArray(int size) {

			return new AlarmClockRecord[size];
		}
	};

	public AlarmClockRecord(byte[] data) {

	}

	public AlarmClockRecord(JSONObject json) {

	}

	public static List<AlarmClockRecord> parseAlarmClockRecords(
			JSONArray jsonArr) {

		return null;
	}

	public static JSONArray parseAlarmClockRecords(
			List<AlarmClockRecord> records) throws JSONException {

		return null;
	}

	private static final String CHARSET_NAME = "GBK";

	/**
	 * Starts at 99, as minute does, until setHour replaces it; setHour stores any byte exactly as
	 * given.
	 */
	private byte hour = 99;
	private byte minute = 99;
	private boolean open = false;
	private String title;
	private String repeat;

	public AlarmClockRecord() {

	}

	private AlarmClockRecord(Parcel in) {

	}

	public byte getHour() {
		return hour;
	}

	public void setHour(byte hour) {
		this.hour = hour;
	}

	public byte getMinute() {
		return minute;
	}

	public void setMinute(byte minute) {
		this.minute = minute;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	private String flagToRepeat(byte flag) {

		return null;
	}

	/**
	 * Returning 0 declares that the parcel carries no file descriptors or other special objects.
	 */
	@Override
	public int describeContents() {

		return 0;
	}

	public byte[] toBytes() {

		return null;
	}

	public JSONObject toJson() throws JSONException {
		return null;
	}

	private String parseTitle(byte[] data) {

		return "";
	}

	private byte repeatToFlag() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
