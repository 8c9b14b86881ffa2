/*
 * Mutable holder pairing a location's coordinates with an optional label, url, path, format and
 * raw data bytes. Every field is set and read through plain accessors, with no validation,
 * conversion or defaults.
 */
package com.ixneren.readerapi.beans;

public class LocationData {

	private String url;
	private String path;
	private String label;

	/**
	 * Stored and returned by reference, so a caller that changes the array changes this object's
	 * data too.
	 */
	private byte[] data;

	private String format;

	/**
	 * Both coordinates stay 0.0 until set, which looks the same as a real zero coordinate.
	 */
	private double latitude;
	private double longitude;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
