/*
 * Response bean extending BaseResponse with two package-private strings, packageTime and
 * remainTime, each exposed through a plain getter and setter.
 */
package cn.teltaren.xxt.net.response;

public class CTDMealResponse extends BaseResponse{
	
	String packageTime;
	String remainTime;
	
	public String getPackageTime() {
		return packageTime;
	}
	public void setPackageTime(String packageTime) {
		this.packageTime = packageTime;
	}
	public String getRemainTime() {
		return remainTime;
	}
	public void setRemainTime(String remainTime) {
		this.remainTime = remainTime;
	}

}
