/*
 * Declares an empty subclass of AsyncDatabaseUpdater, adding no members of its own.
 */
package cn.teltaren.xxt.net.service.main;

import cn.teltaren.xxt.net.AsyncDatabaseUpdater;

public class QTMainService extends AsyncDatabaseUpdater {
}
