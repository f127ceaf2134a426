package obderel.ptt_now;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Makes the Apache client used for www.ptt.cc and https links: http and https, GET, HEAD and POST,
 * the cookie store of the request's context, and the platform's trust store and host name checks.
 */
public class MySSLSocketFactory {

	public static HttpClient createMyHttpClient() {
		return HttpClients.createSystem();
	}
}
