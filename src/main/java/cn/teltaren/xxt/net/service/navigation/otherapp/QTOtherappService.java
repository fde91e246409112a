/*
 * Declares an AsyncDatabaseUpdater subclass that adds no members of its own.
 */
package cn.teltaren.xxt.net.service.navigation.otherapp;

import cn.teltaren.xxt.net.AsyncDatabaseUpdater;

public class QTOtherappService extends AsyncDatabaseUpdater {
	
}
