/*
 * A subject list reply holding SubjectItem entries in addition to the common status fields.
 */
package cn.teltaren.xxt.net.response;

import java.util.List;

import cn.teltaren.xxt.db.bean.SubjectItem;

public class SubjectListResponse extends BaseResponse {

	private List<SubjectItem> items;

	public List<SubjectItem> getItems() {
		return items;
	}
}
