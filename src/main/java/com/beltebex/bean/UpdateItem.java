package com.beltebex.bean;

/**
 * Version check result: status "1" means a newer version, msg describes it and downurl is the
 * package to download.
 */
public class UpdateItem {

	String status;
	String msg;
	String downurl;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getDownurl() {
		return downurl;
	}

	@Override
	public String toString() {
		return "UpdateItem [status=" + status + ", msg=" + msg + ", downurl=" + downurl + "]";
	}

}
