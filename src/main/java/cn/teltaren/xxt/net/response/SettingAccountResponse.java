/*
 * An account settings reply that adds a single original string to the status fields.
 */
package cn.teltaren.xxt.net.response;

public class SettingAccountResponse extends BaseResponse {

	private String original;

	public String getOriginal() {
		return original;
	}
}
