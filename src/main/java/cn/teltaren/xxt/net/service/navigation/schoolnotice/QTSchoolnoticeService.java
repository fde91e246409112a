package cn.teltaren.xxt.net.service.navigation.schoolnotice;

import cn.teltaren.xxt.net.AsyncDatabaseUpdater;

/**
 * 学校公告
 */
public class QTSchoolnoticeService extends AsyncDatabaseUpdater {

}
