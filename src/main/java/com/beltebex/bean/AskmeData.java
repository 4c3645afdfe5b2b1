package com.beltebex.bean;

import java.util.List;

/**
 * A page of the user's ask-me entries; status tells whether result holds data or the login is
 * needed.
 */
public class AskmeData {

	String status;
	List<AskmeCell> result;

	public String getStatus() {
		return status;
	}

	public List<AskmeCell> getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "AskmeData [status=" + status + ", result=" + result + "]";
	}

}
