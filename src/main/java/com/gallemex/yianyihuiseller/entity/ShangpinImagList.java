/*
 * Wraps a list of strings so it can travel in an Intent or Bundle as a Parcelable. writeToParcel
 * writes the list, and CREATOR reads it back into a fresh ArrayList in a new instance.
 */
package com.gallemex.yianyihuiseller.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 *  List<String>实体的封装
 */
public class ShangpinImagList implements Parcelable{

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Elements are written in list order, and createFromParcel reads them back in that same
		// order.
		dest.writeList(imgList);
	}

	public static final Parcelable.Creator<ShangpinImagList> CREATOR = new Parcelable.Creator<ShangpinImagList>() {  
	    public ShangpinImagList createFromParcel(Parcel source) {  
	    	ShangpinImagList model = new ShangpinImagList();
	    	model.imgList = new ArrayList<String>();  
	        // getClass() here is the anonymous Creator class, so its class loader is the one used
	        // to unmarshal the elements.
	        source.readList(model.imgList, getClass().getClassLoader());  
	        return model;  
	    }  
	      
	    public ShangpinImagList[] newArray(int size) {  
	        return new ShangpinImagList[size];  
	    }  
	};  
	
	
	private List<String> imgList;

	/**
	 * Keeps the caller's list reference, and getData returns that same object, so changes on
	 * either side are visible through both.
	 */
	public ShangpinImagList(List<String> imgList) {  
        this.imgList = imgList;  
    }  
      
    /**
     * Leaves imgList null until setData or CREATOR assigns it.
     */
    public ShangpinImagList() {  
          
    }  
    
	public List<String> getData() {
		return imgList;
	}

	public void setData(List<String> data) {
		this.imgList = data;
	}

	
}
