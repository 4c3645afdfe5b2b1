/*
 * Holds four contact strings behind getters only; nothing here sets or checks them, so any may be
 * null, and toString prints each one, a null as "null".
 */
package com.beltebex.bean;

/**
 * Contact details; map is "longitude,latitude".
 */
public class ContactItem {

	String address;
	String tel;
	String zip;
	String map;

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getZip() {
		return zip;
	}

	public String getMap() {
		return map;
	}

	@Override
	public String toString() {
		return "ContactItem [address=" + address + ", tel=" + tel + ", zip=" + zip + ", map="
				+ map + "]";
	}

}
