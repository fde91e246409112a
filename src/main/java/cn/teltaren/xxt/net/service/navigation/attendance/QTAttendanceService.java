/*
 * Declares an empty AsyncDatabaseUpdater subclass with no fields or methods.
 */
package cn.teltaren.xxt.net.service.navigation.attendance;

import cn.teltaren.xxt.net.AsyncDatabaseUpdater;

public class QTAttendanceService extends AsyncDatabaseUpdater {
}
