/*
 * Holds the parsed reply for the circle's post list: the inherited base fields, a total count and
 * the page's WeiboItem entries, all read-only.
 */
package cn.teltaren.xxt.net.service.homeschoolcircle;

import cn.teltaren.xxt.db.bean.WeiboItem;
import cn.teltaren.xxt.net.response.BaseResponse;

import java.util.List;

/**
 *	家校圈动态列表返回
 */
public class HomeSchoolCircleWeiboRespones extends BaseResponse {

	private int total;
	private List<WeiboItem> items;

	public int getTotal() {
		return total;
	}

	public List<WeiboItem> getItems() {
		return items;
	}

}
