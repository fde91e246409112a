/*
 * An AsyncDatabaseUpdater subclass that declares nothing of its own.
 */
package cn.teltaren.xxt.net.service.navigation.homework;

import cn.teltaren.xxt.net.AsyncDatabaseUpdater;

public class QTHomeworkService extends AsyncDatabaseUpdater {
}
