/*
 * An upload reply that adds one string, the uploaded audio path, to the common status fields.
 */
package cn.teltaren.xxt.net.response;

/**
 * 语音上传返回
 */
public class AudioUploadResponse extends BaseResponse {

	/**
	 * 语音文件地址
	 */
	private String audio;

	public String getAudio() {
		return audio;
	}

}
