/*
 * Holds one location result as plain public fields: a result part with time and error code, and a
 * content part with radius, coordinates and address. Every string starts empty and the nested
 * objects are built up front, so reads meet no null until a caller replaces a part.
 */
package com.galdemex.util.locate;

import com.galdemex.util.StringUtils;

public class BaiduLocation {

	/** 无坐标的值*/
	private static final String EMPTY = "";
	private Result result;
	private Content content;
	
	public BaiduLocation() {
		result = new Result();
		content = new Content();
	}
	public Result getResult() {
		return result;
	}
	public void setResult(Result result) {
		this.result = result;
	}
	public Content getContent() {
		return content;
	}
	public void setContent(Content content) {
		this.content = content;
	}

	public boolean hasLocation(){
		// A fix counts only when the error field equals "161" and both coordinates are non-empty;
		// a freshly built or cleared object fails because error is "".
		return "161".equals(getResult().error) 
				&& StringUtils.isNotEmpty(getLat()) 
				&& StringUtils.isNotEmpty(getLng());
	}
	
	public String getLocationName(){
		Addr addr = getContent().addr;
		// A null city, district or street shows as the text "null".
		return addr.city + addr.district + addr.street;
	}
	
    public String getCityName(){
        return getContent().addr.city;
    }
    
	public String getLat(){
		// Latitude is read from point.y and longitude from point.x.
		return getContent().point.y;
	}
	
	public String getLng(){
		return getContent().point.x;
	}

    @Override
    public String toString() {
        return "经纬度:" + getLat() + "," + getLng() + ";街道:" + getLocationName();
    }

    /**
     * New default objects replace both parts, so any Result or Content handed out earlier keeps
     * its old values.
     */
    public void clear() {
        this.result = new Result();
        this.content = new Content();
    }
	
	public static class Result {
		public String time;
		public String error;
		public Result() {
			this.time = EMPTY;
			this.error = EMPTY;
		}
	}
	
	public static class Point {
		public String x;
		public String y;
		public Point() {
			x = EMPTY;
			y = EMPTY;
		}
	}
	
	public static class Addr {
		public String detail;
		public String province;
		public String country;
		public String district;
		public String street;
		public String city;
		public Addr() {
			detail = EMPTY;
			province = EMPTY;
			country = EMPTY;
			district = EMPTY;
			street = EMPTY;
			city = EMPTY;
		}
	}
	
	public static class Content {
		public String radius;
		public Point point;
		public Addr addr;
		public Content() {
			radius = EMPTY;
			point = new Point();
			addr = new Addr();
		}
	}
	
}
