/*
 * Small replacement of the pull-to-refresh library for this project (the served 2.1.1 apklib never
 * calls the refresh listener from setRefreshing). Only what the app's code calls is here.
 */
package com.handmark.pulltorefresh.library;

/**
 * The texts of the loading hint, as returned by PullToRefreshBase.getLoadingLayoutProxy().
 */
public interface ILoadingLayout {

	/**
	 * Sets the time of the last update, shown under the hint.
	 */
	void setLastUpdatedLabel(CharSequence label);
}
