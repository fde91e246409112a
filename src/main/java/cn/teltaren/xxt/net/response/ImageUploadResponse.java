/*
 * An image upload reply that gives the stored original and thumbnail paths on top of the status
 * fields.
 */
package cn.teltaren.xxt.net.response;

public class ImageUploadResponse extends BaseResponse {

	private String original;
	private String thumb;

	public String getOriginal() {
		return original;
	}

	public String getThumb() {
		return thumb;
	}
}
