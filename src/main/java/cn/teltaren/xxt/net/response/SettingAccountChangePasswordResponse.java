/*
 * Response bean adding one package-private result_code string to BaseResponse.
 */
package cn.teltaren.xxt.net.response;

public class SettingAccountChangePasswordResponse extends BaseResponse {
	String result_code;

	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}
}
