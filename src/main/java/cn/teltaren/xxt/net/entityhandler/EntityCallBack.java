/*
 * Callback contract that receives progress as total and current counts, with a loading flag.
 */
package cn.teltaren.xxt.net.entityhandler;

public interface EntityCallBack {
	public void callBack(long total, long current, boolean isLoading);
}
