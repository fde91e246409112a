/*
 * One page of teaching videos as VideoItem entries, with the common status fields from
 * BaseResponse.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.VideoItem;

import java.util.List;

/**
 *	教学视频列表(一页)返回值
 */
public class TeachingVideoListResponse extends BaseResponse {

	private List<VideoItem> videoItems;

	public List<VideoItem> getVideoItems() {
		return videoItems;
	}
}
