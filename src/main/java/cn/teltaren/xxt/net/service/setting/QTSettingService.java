/*
 * Adds nothing to AsyncDatabaseUpdater and declares no members of its own.
 */
package cn.teltaren.xxt.net.service.setting;

import cn.teltaren.xxt.net.AsyncDatabaseUpdater;

public class QTSettingService extends AsyncDatabaseUpdater {

}
