/*
 * Public entry point for a class's timetable on one weekday. getScheduleList queues a
 * ScheduleListRunnable on the inherited pool and returns at once, and results arrive later through
 * ReturnScheduleListCallback.
 */
package cn.teltaren.xxt.net.service.navigation.schedule;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.ScheduleItem;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;

import java.util.List;

public class QTScheduleService extends AsyncDatabaseUpdater
{	
	public static interface ReturnScheduleListCallback 
	{
		public abstract void onResult(List<ScheduleItem> list);
	}
	
	
	public static void getScheduleList(final DatabaseProvider dp, final Integer classId, final int weekDay, final ReturnScheduleListCallback callback)
	{
		pool.execute(new ScheduleListRunnable(dp, classId, weekDay, callback));
	}
}
