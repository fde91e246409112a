/*
 * Delivers a finished schedule fetch. ScheduleListRunnable posts this through mHandler only after
 * its response holds resultState 1, and run passes that response's items to the caller's callback.
 */
package cn.teltaren.xxt.net.service.navigation.schedule;

import cn.teltaren.xxt.net.service.navigation.schedule.QTScheduleService.ReturnScheduleListCallback;

class ScheduleListResultRunnable implements Runnable {
	private final ScheduleListRunnable scheduleListRunnable;
	private final ReturnScheduleListCallback callback;

	ScheduleListResultRunnable(ScheduleListRunnable scheduleListRunnable, ReturnScheduleListCallback callback) {
		this.scheduleListRunnable = scheduleListRunnable;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.onResult(scheduleListRunnable.response.getItems());
	}
}
