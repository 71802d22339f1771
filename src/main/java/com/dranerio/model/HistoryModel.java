/*
 * Mutable holder of five text values for one order history entry, set and read through plain
 * accessors with no checks.
 */
package com.dranerio.model;

public class HistoryModel {

	String ord_no, ord_date, deliver_date, ref_no,status;

	public String get_delivery_date() {
		return deliver_date;
	}

	public String get_ord_date() {
		return ord_date;
	}

	public String get_ord_no() {
		return ord_no;
	}

	public String get_ref_no() {
		return ref_no;
	}
	public String get_status() {
		return status;
	}

	/**
	 * Writes deliver_date, the field that get_delivery_date returns, even though the two method
	 * names differ.
	 */
	public void set_delivery_attended_date(String deliver_date) {
		this.deliver_date = deliver_date;
	}

	public void set_ord_date(String ord_date) {
		this.ord_date = ord_date;
	}

	public void set_ord_no(String ord_no) {
		this.ord_no = ord_no;
	}

	public void set_ref_no(String ref_no) {
		this.ref_no = ref_no;
	}
	public void set_status(String status) {
		this.status = status;
	}

}
