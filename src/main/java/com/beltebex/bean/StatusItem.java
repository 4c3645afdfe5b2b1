package com.beltebex.bean;

/**
 * Plain request result: status "1" means success, otherwise msg says why.
 */
public class StatusItem {

	String status;
	String msg;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return "StatusItem [status=" + status + ", msg=" + msg + "]";
	}

}
