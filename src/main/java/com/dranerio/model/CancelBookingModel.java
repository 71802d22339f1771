/*
 * Mutable holder of five text values for one booking, filled through setters and read back through
 * getters with no validation or conversion.
 */
package com.dranerio.model;

public class CancelBookingModel {

	String cons_id,ord_date,order_id,ref_no,refill_id;

	public String get_cons_id() {
		return cons_id;
	}

	public String get_ord_date() {
		return ord_date;
	}

	/**
	 * Reads the field written by set_order_id; the getter and setter names differ.
	 */
	public String get_ord_id() {
		return order_id;
	}

	public String get_ref_no() {
		return ref_no;
	}

	public String get_refill_id() {
		return refill_id;
	}

	public void set_cons_id(String cons_id) {
		this.cons_id = cons_id;
	}

	public void set_ord_date(String ord_date) {
		this.ord_date = ord_date;
	}

	public void set_order_id(String order_id) {
		this.order_id = order_id;
	}

	public void set_ref_no(String ref_no) {
		this.ref_no = ref_no;
	}

	public void set_refill_id(String refill_id) {
		this.refill_id = refill_id;
	}

}
