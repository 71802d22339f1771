/*
 * Mutable holder of seven text values for one dealer; unset fields read null.
 */
package com.dranerio.model;

public class DealerModel {

	/**
	 * Every field, including d_lat, d_lang and d_5kg_flag, is a String stored as given, so callers
	 * do any parsing.
	 */
	String d_id, d_phone_no, d_name, d_address, d_lang, d_lat, d_5kg_flag;

	public String getD_5kg_flag() {
		return d_5kg_flag;
	}

	public String get_dealer_address() {
		return d_address;
	}

	public String get_dealer_id() {
		return d_id;
	}

	public String get_dealer_lang() {
		return d_lang;
	}

	public String get_dealer_lat() {
		return d_lat;
	}

	public String get_dealer_name() {
		return d_name;
	}

	public String get_dealer_phone() {
		return d_phone_no;
	}

	public void setD_5kg_flag(String d_5kg_flag) {
		this.d_5kg_flag = d_5kg_flag;
	}

	/**
	 * Setters are spelled set_delar_* while getters use get_dealer_*; each pair still shares one
	 * field.
	 */
	public void set_delar_address(String d_address) {
		this.d_address = d_address;
	}

	public void set_delar_id(String d_id) {
		this.d_id = d_id;
	}

	public void set_delar_lang(String d_lang) {
		this.d_lang = d_lang;
	}

	public void set_delar_lat(String d_lat) {
		this.d_lat = d_lat;
	}

	public void set_delar_name(String d_name) {
		this.d_name = d_name;
	}

	public void set_delar_phone_no(String d_phone_no) {
		this.d_phone_no = d_phone_no;
	}

}
