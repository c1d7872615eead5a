/*
 * Data holder for one visit record: its visit time string, shown by the list adapter, and its
 * record number.
 */
package com.dalnetix.egeanoutpatient.bean;

/**
 * 就诊记录
 *
 */
public class TreatNotes {
	private String data;// 就诊时间
	private String sn;// 记录编号

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}
