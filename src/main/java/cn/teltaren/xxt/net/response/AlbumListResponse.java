/*
 * An album list reply: the BaseResponse status fields plus a list of AlbumItem entries, null if
 * never set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.AlbumItem;

import java.util.List;

/**
 *	相册列表返回
 */
public class AlbumListResponse extends BaseResponse {
	
	private List<AlbumItem> items;

	public List<AlbumItem> getItems() {
		return items;
	}
	
}
