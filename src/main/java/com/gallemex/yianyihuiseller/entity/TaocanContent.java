/*
 * Holds a name and a list of item maps, and carries them between Android components as a
 * Parcelable. writeToParcel writes the name and then the list, and CREATOR reads them back in that
 * same order before calling the constructor. The constructor casts its data argument to the list
 * type.
 */
package com.gallemex.yianyihuiseller.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 套餐内容：套餐名称和其中的菜品（或房间、服务），每项是含"name"、"price"、"num"、"sum"的Map
 */
public class TaocanContent implements Parcelable {

	private String name;
	private List<Map<String, Object>> data;

	@SuppressWarnings("unchecked")
	public TaocanContent(String name, Object data) {
		this.name = name;
		this.data = (List<Map<String, Object>>) data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeList(data);
	}

	public static final Parcelable.Creator<TaocanContent> CREATOR = new Parcelable.Creator<TaocanContent>() {
		public TaocanContent createFromParcel(Parcel source) {
			String name = source.readString();
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			// readList needs a class loader to rebuild the stored maps and their values; here it
			// is the one that loaded the creator's anonymous class.
			source.readList(data, getClass().getClassLoader());
			return new TaocanContent(name, data);
		}

		public TaocanContent[] newArray(int size) {
			return new TaocanContent[size];
		}
	};

	public String getName() {
		return name;
	}

	public List<Map<String, Object>> getData() {
		return data;
	}
}
