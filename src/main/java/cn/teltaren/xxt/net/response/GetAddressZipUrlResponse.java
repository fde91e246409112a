/*
 * Response bean adding one downUrl string to BaseResponse.
 */
package cn.teltaren.xxt.net.response;

public class GetAddressZipUrlResponse extends BaseResponse {
	private String downUrl;

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	
}
