/*
 * Holds one list row as nine strings and flattens them into a Parcel so the row can ride in an
 * Intent extra. writeToParcel writes the fields in a fixed order, and the private Parcel
 * constructor reads them back in that same order. CREATOR is what the platform calls to rebuild
 * one object, or an array of them, on the receiving side.
 */
package com.beltebex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a news list. It travels between screens in the "data" extra, so every field is
 * parcelled. addtime is epoch seconds; istoppic is "1" for a pinned item, whose badge text is
 * istopname.
 */
public class NewsItem implements Parcelable {

	String itemid;
	String catid;
	String title;
	String catname;
	String addtime;
	String hits;
	String istoppic;
	String istopname;
	String thumb;

	public NewsItem() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes. All nine fields are strings, so a swap
	 * would raise no error and would quietly put values into the wrong fields.
	 */
	private NewsItem(Parcel in) {
		itemid = in.readString();
		catid = in.readString();
		title = in.readString();
		catname = in.readString();
		addtime = in.readString();
		hits = in.readString();
		istoppic = in.readString();
		istopname = in.readString();
		thumb = in.readString();
	}

	public String getItemid() {
		return itemid;
	}

	public String getCatid() {
		return catid;
	}

	public String getTitle() {
		return title;
	}

	public String getCatname() {
		return catname;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getHits() {
		return hits;
	}

	public String getIstoppic() {
		return istoppic;
	}

	public String getIstopname() {
		return istopname;
	}

	public String getThumb() {
		return thumb;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(itemid);
		dest.writeString(catid);
		dest.writeString(title);
		dest.writeString(catname);
		dest.writeString(addtime);
		dest.writeString(hits);
		dest.writeString(istoppic);
		dest.writeString(istopname);
		dest.writeString(thumb);
	}

	/**
	 * Android finds this public static field by the name CREATOR when it unparcels the extra;
	 * renaming it breaks reading the row back.
	 */
	public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {

		@Override
		public NewsItem createFromParcel(Parcel in) {
			return new NewsItem(in);
		}

		@Override
		public NewsItem[] newArray(int size) {
			return new NewsItem[size];
		}
	};

	@Override
	public String toString() {
		return "NewsItem [itemid=" + itemid + ", catid=" + catid + ", title=" + title
				+ ", catname=" + catname + ", addtime=" + addtime + ", hits=" + hits
				+ ", istoppic=" + istoppic + ", istopname=" + istopname + ", thumb=" + thumb
				+ "]";
	}

}
