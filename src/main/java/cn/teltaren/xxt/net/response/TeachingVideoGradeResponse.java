/*
 * A grade list reply for teaching videos: GradeItem entries on top of the status fields.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.GradeItem;

import java.util.List;

/**
 *	教学视频年级列表返回值
 */
public class TeachingVideoGradeResponse extends BaseResponse {

	private List<GradeItem> items;

	public List<GradeItem> getItems() {
		return items;
	}
}
