package com.beltebex.bean;

/**
 * Result of an agree or comment request: status "1" means success.
 */
public class AgreeItem {

	String status;

	public String getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "AgreeItem [status=" + status + "]";
	}

}
