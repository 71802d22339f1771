/*
 * Mutable holder of five text values for one bank entry; each setter stores its argument
 * unchecked, including null or empty, and the matching getter returns it.
 */
package com.dranerio.model;

public class BankDetails {

	/**
	 * Package access lets same-package code bypass the accessors; every field reads null until
	 * set.
	 */
	String avcode,bank_type,transfer_id,name,bank_length;

	public String get_bank_avcode() {
		return avcode;
	}

	public String get_bank_length() {
		return bank_length;
	}

	public String get_bank_name() {
		return name;
	}

	public String get_bank_transfer_id() {
		return transfer_id;
	}

	public String get_bank_type() {
		return bank_type;
	}

	public void set_bank_avcode(String avcode) {
		this.avcode = avcode;
	}

	public void set_bank_transfer_id(String transfer_id) {
		this.transfer_id = transfer_id;
	}

	public void set_bank_length(String bank_length) {
		this.bank_length = bank_length;
	}

	public void set_bank_name(String name) {
		this.name = name;
	}

	public void set_bank_type(String bank_type) {
		this.bank_type = bank_type;
	}

}
