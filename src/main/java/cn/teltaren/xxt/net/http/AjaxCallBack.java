/*
 * A callback base with empty defaults, so subclasses override only the events they need. FinalHttp
 * invokes these methods.
 */
package cn.teltaren.xxt.net.http;

/**
 * @Description: 下载回调，均在主线程调用
 */
public abstract class AjaxCallBack<T> {

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
