/*
 * Public entry point for paged message history. getMessageHistoryList queues a
 * MessageHistoryRunnable on the inherited pool and returns at once, passing key before type to
 * match that constructor. onResult later gets the items, with state 1 on success or 0 and a
 * message on failure.
 */
package cn.teltaren.xxt.net.service.navigation.smshistory;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.MsgHistoryItem;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;

import java.util.List;

/**
 * 短信历史
 */
public class QTSmshistoryService extends AsyncDatabaseUpdater {
	
	public static interface ReturnMessageHistoryList
	{
		public abstract void onResult(List<MsgHistoryItem> list, int state, String msg);
	}
	
	public static void getMessageHistoryList(DatabaseProvider dp, Integer page, Integer pageSize, Integer type, String key,ReturnMessageHistoryList callback )
	{
		pool.execute(new MessageHistoryRunnable(dp,page,pageSize,key,type,callback));
	}
}
