// Stand-in for the Umeng social SDK's UMImage: an image to share, given as bytes.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final byte[] bytes;

	public UMImage(Context context, byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
