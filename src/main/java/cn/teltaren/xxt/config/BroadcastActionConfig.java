/*
 * Action string for broadcasts announcing new business messages.
 */
package cn.teltaren.xxt.config;

public final class BroadcastActionConfig {

	/**
	 * 新业务消息广播
	 */
	public static final String NEW_NAVIGATION_MESSAGE_ACTION = "newNavigationMessageAction";	//新业务消息
	
}
