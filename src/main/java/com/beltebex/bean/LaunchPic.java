package com.beltebex.bean;

/**
 * Launch picture. pics is its URL and picmd5 its checksum; begintime and endtime are epoch
 * seconds.
 */
public class LaunchPic {

	String status;
	String pics;
	String picmd5;
	String begintime;
	String endtime;

	public String getStatus() {
		return status;
	}

	public String getPics() {
		return pics;
	}

	public String getPicmd5() {
		return picmd5;
	}

	public String getBegintime() {
		return begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	@Override
	public String toString() {
		return "LaunchPic [status=" + status + ", pics=" + pics + ", picmd5=" + picmd5
				+ ", begintime=" + begintime + ", endtime=" + endtime + "]";
	}

}
