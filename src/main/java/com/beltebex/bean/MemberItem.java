package com.beltebex.bean;

/**
 * Result of login, registration and password change. token is kept after a successful login or
 * registration.
 */
public class MemberItem {

	String status;
	String msg;
	String token;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "MemberItem [status=" + status + ", msg=" + msg + ", token=" + token + "]";
	}

}
