/*
 * Lazily builds one HttpClient shared by all callers. getHttpClient is synchronized, so concurrent
 * first calls cannot create two instances.
 */
package cn.teltaren.xxt.net;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * @Description: 全局共用的 HttpClient（http 连接池），按系统代理设置连接
 */
public class HttpClientHelper {

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			// Only the http scheme is registered, so this client connects over plain http only.
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
			// The per-route limit equals the total, so a single host may take all 20 pooled
			// connections.
			manager.setMaxTotal(20);
			manager.setDefaultMaxPerRoute(20);
			// useSystemProperties makes the client read the standard JVM properties, such as
			// http.proxyHost.
			httpClient = HttpClientBuilder.create().setConnectionManager(manager).useSystemProperties().build();
		}
		return httpClient;
	}
}
