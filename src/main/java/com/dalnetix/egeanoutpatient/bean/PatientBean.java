/*
 * Serializable data holder for one patient, carrying identity, profile strings, two int flags and
 * the avatar as raw bytes, so the whole object can be written with Java serialization, for example
 * into an intent extra.
 */
package com.dalnetix.egeanoutpatient.bean;

import java.io.Serializable;

/**
 * 患者信息
 *
 */
public class PatientBean implements Serializable {
	/**
	 * Fixed version id; changing it makes earlier serialized forms unreadable, while changing only
	 * the fields lets them load with missing fields at default values.
	 */
	private static final long serialVersionUID = 1L;
	private String pGuId;// 患者guid
	private String pName;
	private String pSex;
	private String pBirthday;
	private String pPic_name;// 头像文件名
	private String creation_date;
	private String release_date;
	private int mark;
	private int read;// 1 有未读消息
	/**
	 * Kept as bytes; a Bitmap field would not be serializable with this class, since Bitmap is
	 * Parcelable but not Serializable.
	 */
	private byte[] picBitmap;// 头像

	public String getpGuId() {
		return pGuId;
	}

	public void setpGuId(String pGuId) {
		this.pGuId = pGuId;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public String getpSex() {
		return pSex;
	}

	public void setpSex(String pSex) {
		this.pSex = pSex;
	}

	public String getpBirthday() {
		return pBirthday;
	}

	public void setpBirthday(String pBirthday) {
		this.pBirthday = pBirthday;
	}

	public String getpPic_name() {
		return pPic_name;
	}

	public void setpPic_name(String pPic_name) {
		this.pPic_name = pPic_name;
	}

	public String getCreation_date() {
		return creation_date;
	}

	public void setCreation_date(String creation_date) {
		this.creation_date = creation_date;
	}

	public String getRelease_date() {
		return release_date;
	}

	public void setRelease_date(String release_date) {
		this.release_date = release_date;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public byte[] getPicBitmap() {
		return picBitmap;
	}

	public void setPicBitmap(byte[] picBitmap) {
		this.picBitmap = picBitmap;
	}
}
