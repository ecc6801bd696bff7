/*
 * Sends HTTP and HTTPS GET and POST requests through HttpURLConnection on the calling thread, and
 * retries failed attempts against a rotating list of candidate hosts. The many convenience
 * overloads build a URL from a host, port and path or from a full string, and encode a header map
 * into a query string through ActionNames.ApiEndpoints. They then funnel into a few core senders:
 * getSync and postSync return an HttpResult, while getAsync, postAsync and postAsyncPurchase
 * report to a ResponseCallback before they return. Every retry calls rotateHost to advance the
 * per-instance hostIndex and rebuilds the URL with getHost, so retries go to the next candidate
 * host instead of the caller's host; getHost also records its pick in the static currentHost. The
 * core senders attempt a request only when DeviceUtils reports network info, and treat only status
 * 200 or 206 as success.
 */
package com.galnotra.sdk;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Lifecycle hook onCreate resets the request sequence counter; onDestroy does nothing.
 */
public class HttpClient implements Lifecycle {
	/**
	 * Pairs a raw response body with its parsed JSON and the error code and message pulled from
	 * it; parse is what fills json, code and message.
	 */
	public static final class ApiResponse {
		public int code;
		public JSONObject json;
		public String message;
		public String rawBody;

		public ApiResponse(String body) {
			rawBody = body;
		}

		/**
		 * Example: {"error":{"code":5,"message":"x"}} gives code 5 and message "x", so isSuccess
		 * is false; {"data":1} gives code 0, message null, and isSuccess is true.
		 */
		public static final ApiResponse parse(String body) {
			ApiResponse response;
			response = new ApiResponse(body);
			// A null body skips parsing entirely, leaving json null and code 0, so isSuccess
			// reports false.
			if (response.rawBody != null)
			{
				try {
					response.json = new JSONObject(response.rawBody);
					// A body is treated as an error as soon as it has an "error" key, whatever the
					// rest of the object holds.
					if (response.json.has("error")) {
						response.code = -1;
						response.message = null;
						JSONObject error = response.json.getJSONObject("error");
						// An error object with no "code" keeps code -1 and message null; one with
						// "code" but no "message" makes getString throw, which lands in the catch
						// below.
						if (error != null && error.has("code")) {
							response.code = error.getInt("code");
							response.message = error.getString("message");
						}
					} else {
						response.code = 0;
						response.message = null;
					}
				} catch (JSONException e) {
					LLog.w(LOG_TAG, "parseData:", e);
					response.code = -1;
					response.message = null;
				}
			}

			return response;
		}

		public JSONObject getJson() {
			return json;
		}

		public int getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}

		public String getRawBody() {
			return rawBody;
		}

		/**
		 * All three checks are needed, because a parse failure can leave json set while code is
		 * -1.
		 */
		public boolean isSuccess() {
			return (json != null) && (message == null) && (code == 0);
		}
	}

	/**
	 * Outcome of a synchronous request: code is the HTTP status, or -2 when the last attempt threw
	 * an IOException; body is read only for status 200 or 206.
	 */
	public static final class HttpResult {
		public String body;
		public int code;
		public Bundle extras;
		public Exception error;

		public HttpResult(int code, String body, Bundle extras, Exception e) {
			this.code = code;
			this.body = body;
			this.extras = extras;
			this.error = e;
		}

		public Exception getError() {
			return error;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public void setExtras(Bundle mExtras) {
			this.extras = mExtras;
		}

		public void setError(Exception mE) {
			this.error = mE;
		}

		public void setBody(String mBody) {
			this.body = mBody;
		}

		public Bundle getExtras() {
			return extras;
		}

		public int getCode() {
			return code;
		}

		public String getBody() {
			return body;
		}

		public boolean isSuccess() {
			return (code == HttpURLConnection.HTTP_OK) || (code == HttpURLConnection.HTTP_PARTIAL);
		}
	}

	/**
	 * Called on the thread that made the request, before the request method returns. Status -1
	 * means an I/O or URL failure and -2 means no network info; any other value is the HTTP
	 * status.
	 */
	public interface ResponseCallback {
		void onSuccess(int statusCode, String responseBody, Bundle extras);

		void onFailure(int statusCode, Exception e, Bundle extras);
	}

	/**
	 * Used only by postAsyncPurchase, for the retries between its first and its last attempt.
	 */
	public static final int CONNECT_TIMEOUT_LONG_MS = 8000;
	public static final int READ_TIMEOUT_LONG_MS = 50000;

	/**
	 * Default timeouts, in milliseconds, for every sender except the two-second postAsync overload
	 * and the middle purchase retries.
	 */
	public static final int CONNECT_TIMEOUT_MS = 5000;
	public static final int READ_TIMEOUT_MS = 10000;
	/**
	 * retryUrl sleeps this long once fewer than RETRY_BACKOFF_THRESHOLD retries remain, and
	 * SHORT_BACKOFF_MS before that.
	 */
	public static final int LONG_BACKOFF_MS = 30000;
	public static final String LOG_TAG = "HttpsEngine";
	public static final int MAX_RETRIES = 10;
	public static final int RETRY_BACKOFF_THRESHOLD = 10;
	public static final int SHORT_BACKOFF_MS = 5000;
	/**
	 * Static, so it holds the host that getHost last picked on any instance.
	 */
	public static String currentHost = "";
	/**
	 * Index into ActionNames.ApiEndpoints.getHostCandidates(); rotateHost keeps it inside the list
	 * and getHost reads it.
	 */
	public int hostIndex = 0;
	/**
	 * Sequence number that getSync logs and increments; onCreate sets it back to 0.
	 */
	public volatile long requestCount = 0;

	public HttpClient() {
	}

	/**
	 * Reads the whole stream into one String and closes the reader. It returns null on a null
	 * stream or on a read error.
	 */
	private String handleInputStream(InputStream input) {
		if (input == null)
		{
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		StringBuilder sb = new StringBuilder();
		try
		{
			while (true)
			{
				// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
				String line = reader.readLine();
				if (line == null)
				{
					break;
				}
				sb.append(line);
			}
		}
		catch (IOException e)
		{
			LLog.re(LOG_TAG, "handleInputStream:", e);
			return null;
		}
		finally
		{
			// Closing the reader also closes the connection's input stream, whether the loop
			// finished or failed.
			try {
				reader.close();
			} catch (IOException e2) {
				LLog.w(LOG_TAG, "handleInputStream:", e2);
			}
		}
		return sb.toString();

	}

	/**
	 * Writes the request body as plain text using the platform default charset. An empty or null
	 * body writes nothing and leaves the stream open.
	 */
	private void writeStringToStream(String content, OutputStream output) {
		if (TextUtils.isEmpty(content) || (output == null))
		{
			return;
		}
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output));
		try
		{
			writer.write(content);
			writer.flush();
		}
		catch (IOException e)
		{
			LLog.w(LOG_TAG, "writeStringToStream:", e);
		}
		finally
		{
			try
			{
				// Closing the writer closes the connection's request stream, which ends the
				// request body before the status is read.
				writer.close();
			}
			catch (IOException e2)
			{
				LLog.w(LOG_TAG, "writeStringToStream:", e2);
			}
		}
	}

	/**
	 * Same contract as writeStringToStream, but the text passes through a GZIP layer before
	 * reaching the connection.
	 */
	private void writeStringToStreamWithGzip(String content, OutputStream output) {
		if (TextUtils.isEmpty(content) || (output == null))
		{
			return;
		}
		// Declared outside the try because the GZIPOutputStream constructor writes the header and
		// can throw, in which case there is no writer to close.
		BufferedWriter writer = null;
		try
		{
			writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(output)));
			writer.write(content);
			writer.flush();
		}
		catch (IOException e)
		{
			LLog.w(LOG_TAG, "writeStringToStreamWithGzip:", e);

		}
		finally
		{
			try
			{
				if (writer != null)
				{
					// close finishes the GZIP stream, writing its trailer; flush alone leaves the
					// compressed body incomplete.
					writer.close();
				}
			}
			catch (IOException e2)
			{
				LLog.w(LOG_TAG, "writeStringToStreamWithGzip:", e2);
			}
		}
	}

	/**
	 * Returns the host most recently chosen by getHost, which may differ from the host a caller
	 * passed in.
	 */
	public static String getLastHost() {
		return currentHost;
	}

	/**
	 * Plain-http POST built from its parts; it returns null on an empty host or path, or on a
	 * malformed URL.
	 */
	public HttpResult postSync(String host, int port, String location, String message, Bundle extras, int maxRetry, boolean isGzip) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(location))
		{
			return null;
		}
		try
		{
			return postSync(new URL("http", host, port, location), message, extras, maxRetry, isGzip);

		}
		catch (MalformedURLException e)
		{
			LLog.w(LOG_TAG, "postHttpRequestSync:", e);
			return null;
		}
	}

	/**
	 * Delegates to postHttpsSync, so it sends a POST over https with the headers encoded as the
	 * body, and makes no retry.
	 */
	public HttpResult getSync(String host, int port, String location, Map<String, String> headers) {
		return postHttpsSync(host, port, location, headers, null, 0);
	}

	/**
	 * Plain-http POST whose body is the header map encoded by buildQueryString, and that is never
	 * gzipped.
	 */
	public HttpResult postSync(String host, int port, String location, Map<String, String> headers, Bundle extras, int maxRetry) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(location))
		{
			return null;
		}
		try
		{
			return postSync(new URL("http", host, port, location), ActionNames.ApiEndpoints.buildQueryString(headers), extras, maxRetry, false);
		}
		catch (MalformedURLException e)
		{
			LLog.w(LOG_TAG, "postHttpRequestSync:", e);
			return null;
		}
	}

	/**
	 * GET on a full URL string with no retries; it returns null on an empty or malformed string.
	 */
	public HttpResult getSync(String url, Bundle extras) {
		if (TextUtils.isEmpty(url))
		{
			return null;
		}
		try
		{
			return getSync(new URL(url), extras, 0);
		}
		catch (MalformedURLException e)
		{
			LLog.w(LOG_TAG, "getHttpsRequestSync:", e);
			return null;
		}
	}

	/**
	 * Parses the string and passes every argument unchanged to the URL-based postSync.
	 */
	public HttpResult postSync(String url, String message, Bundle extras, int maxRetry, boolean isGzip) {
		if (TextUtils.isEmpty(url))
		{
			return null;
		}
		try
		{
			return postSync(new URL(url), message, extras, maxRetry, isGzip);
		}
		catch (MalformedURLException e)
		{
			LLog.w(LOG_TAG, "postHttpRequestSync:", e);
			return null;
		}
	}

	/**
	 * Uses the current candidate host and the gateway port, then follows the same POST-over-https
	 * route as the host-based getSync.
	 */
	public HttpResult getSync(String location, Map<String, String> headers) {
		return getSync(getHost(), ActionNames.ApiEndpoints.getGatewayPort(), location, headers);
	}

	/**
	 * Like the overload above, but keeps the caller's extras on the result.
	 */
	public HttpResult getSync(String location, Map<String, String> headers, Bundle extras) {
		return postHttpsSync(getHost(), ActionNames.ApiEndpoints.getGatewayPort(), location, headers, extras, 0);
	}

	/**
	 * POST to a full URL string, with the header map encoded as a non-gzipped body.
	 */
	public HttpResult postSync(String urlStr, Map<String, String> headers, Bundle extras, int maxRetry) {

		if (TextUtils.isEmpty(urlStr))
		{
			return null;
		}
		try
		{
			return postSync(new URL(urlStr), ActionNames.ApiEndpoints.buildQueryString(headers), extras, maxRetry, false);
		}
		catch (MalformedURLException e)
		{
			LLog.w(LOG_TAG, "postHttpRequestSync:", e);
			return null;
		}
	}

	/**
	 * Core synchronous GET. Each failed attempt with retries left recurses once, with maxRetry one
	 * lower, against the next candidate host.
	 */
	public HttpResult getSync(URL url, Bundle extras, int maxRetry) throws MalformedURLException {
		// A null URL, a negative retry count or no network info returns null without opening a
		// connection.
		if ((url == null) || (maxRetry < 0) || (DeviceUtils.getNetworkInfo(SdkContext.getInstance().getContext()) == null))
		{
			return null;
		}
		long sendTime = System.currentTimeMillis();
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Setting the header explicitly replaces the client's default Accept-Encoding value.
			conn.setRequestProperty("Accept-Encoding", "");
			conn.setUseCaches(false);
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			// Every sender tags its request with the current log session id from
			// LogConfigSettingHelper.
			conn.setRequestProperty("x-log-llh-session-id", LogConfigSettingHelper.getInstance().getLogSessionId());

			conn.connect();
			int responseCode = conn.getResponseCode();
			long receiveTime = System.currentTimeMillis();
			// Example: a request sent at t=1000 ms and answered at t=1350 ms logs interval=350,
			// and the counter advances by one.
			LLog.d(LOG_TAG, new StringBuilder().append("HttpsRequest received, seq=").append(requestCount++).append(",responseCode=").append(responseCode).append(",interval=").append(receiveTime - sendTime).toString());
			if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != HttpURLConnection.HTTP_PARTIAL))
			{
				logHttpFailure(url, responseCode);
				if (maxRetry > 0)
				{
					rotateHost();
					// The retry keeps the protocol, port and path with its query, but swaps in the
					// newly rotated host.
					return getSync(new URL(url.getProtocol(), getHost(), url.getPort(), url.getFile()), extras, maxRetry - 1);
				}
				else
				{
					// With no retries left, a bad status comes back with a null body and the
					// caller's extras.
					return new HttpResult(responseCode, null, extras, null);
				}
			}
			else
			{
				// Only a 200 or 206 response has its body read.
				return new HttpResult(responseCode, handleInputStream(conn.getInputStream()), extras, null);
			}
		}
		catch (java.io.IOException ex)
		{
			LLog.re(LOG_TAG, "getHttpRequestSync:", ex);
			if (maxRetry > 0)
			{
				rotateHost();
				return getSync(new URL(url.getProtocol(), getHost(), url.getPort(), url.getFile()), extras, maxRetry - 1);
			}
			else
			{
				// Unlike a bad status, the final I/O failure result carries no extras.
				return new HttpResult(-2, null, null, ex);
			}
		}
		finally
		{
			// Runs on every exit path, including after a recursive retry returns.
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * Core synchronous POST; its retry and result rules match getSync, and the gzip choice carries
	 * through every retry.
	 */
	public HttpResult postSync(URL url, String message, Bundle extras, int maxRetry, boolean isGzip) throws MalformedURLException {
		if ((url == null) || (maxRetry < 0) || (DeviceUtils.getNetworkInfo(SdkContext.getInstance().getContext()) == null))
		{
			return null;
		}
		long sendTime = System.currentTimeMillis();
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept-Encoding", "");
			conn.setUseCaches(false);
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestProperty("x-log-llh-session-id", LogConfigSettingHelper.getInstance().getLogSessionId());
			// getOutputStream opens the connection itself, so the body goes out before connect(),
			// which then has no further effect.
			OutputStream out = conn.getOutputStream();
			if (isGzip)
			{
				writeStringToStreamWithGzip(message, out);
			}
			else
			{
				writeStringToStream(message, out);
			}
			conn.connect();
			int responseCode = conn.getResponseCode();
			if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != HttpURLConnection.HTTP_PARTIAL))
			{
				logHttpFailure(url, responseCode);
				if (maxRetry > 0)
				{
					rotateHost();
					return postSync(new URL(url.getProtocol(), getHost(), url.getPort(), url.getFile()), message, extras, maxRetry - 1, isGzip);

				}
				else
				{
					return new HttpResult(responseCode, null, extras, null);
				}
			}
			else
			{
				return new HttpResult(responseCode, handleInputStream(conn.getInputStream()), extras, null);
			}
		}
		catch (java.io.IOException ex)
		{
			LLog.re(LOG_TAG, "postHttpRequestSync:", ex);
			if (maxRetry > 0)
			{
				rotateHost();
				return postSync(new URL(url.getProtocol(), getHost(), url.getPort(), url.getFile()), message, extras, maxRetry - 1, isGzip);

			}
			else
			{
				return new HttpResult(-2, null, null, ex);
			}
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * Sleeps, rotates the host and returns the rebuilt URL. Example from a count of 20: attempts
	 * at counts 20 down to 10 wait 5 s each (11 waits), and 9 down to 1 wait 30 s each (9 waits),
	 * so 325 s of sleep in all if every attempt throws.
	 */
	public URL retryUrl(int maxRetry, URL url) throws MalformedURLException {
		try
		{
			if (maxRetry < RETRY_BACKOFF_THRESHOLD)
			{
				Thread.sleep(LONG_BACKOFF_MS);
			}
			else
			{
				Thread.sleep(SHORT_BACKOFF_MS);
			}
		}
		catch (InterruptedException ex)
		{
			// An interrupt only cuts the wait short; the host still rotates and a URL is still
			// returned.
			ex.printStackTrace();
		}
		rotateHost();
		return new URL(url.getProtocol(), getHost(), url.getPort(), url.getFile());

	}

	/**
	 * Wraps around: with three candidates the index moves 0, 1, 2, 0.
	 */
	public void rotateHost() {
		List<String> backupHosts = ActionNames.ApiEndpoints.getHostCandidates();
		hostIndex = (hostIndex < backupHosts.size() - 1) ? (hostIndex + 1) : 0;
	}

	/**
	 * Plain-http POST of a prepared message with no retries; a malformed URL is reported to the
	 * callback as -1.
	 */
	public boolean postAsync(String host, int port, String location, String message, Bundle extras, ResponseCallback callback) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(location))
		{
			return false;
		}
		try
		{
			return postAsync(new URL("http", host, port, location), message, extras, callback, 0, false);
		}
		catch (MalformedURLException e)
		{
			LLog.re(LOG_TAG, "postHttpRequestAsync:", e);
			if (callback != null)
			{
				callback.onFailure(-1, e, extras);
			}
			return false;
		}
	}

	/**
	 * Plain-http GET with no retries, so it makes a single attempt.
	 */
	public boolean getAsync(String host, int port, String location, Map<String, String> headers, Bundle extras, ResponseCallback callback) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(location))
		{
			return false;
		}
		String queryStr = ActionNames.ApiEndpoints.buildQueryString(headers);
		if (!TextUtils.isEmpty(queryStr))
		{
			// The encoded headers become the query: with an encoded string S, path /cfg turns into
			// /cfg?S.
			location += ("?" + queryStr);
		}
		try
		{
			return getAsync(new URL("http", host, port, location), extras, callback, 0);

		}
		catch (MalformedURLException e)
		{
			LLog.re(LOG_TAG, "getHttpRequestAsync:", e);
			if (callback != null)
			{
				callback.onFailure(-1, e, extras);
			}
			return false;
		}
	}

	/**
	 * Same as the overload above but over https, with a caller-chosen retry count; a negative
	 * count returns false.
	 */
	public boolean getAsync(String host, int port, String location, Map<String, String> headers, Bundle extras, ResponseCallback callback, int maxRetry) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(location) || (maxRetry < 0))
		{
			return false;
		}
		String queryStr = ActionNames.ApiEndpoints.buildQueryString(headers);
		if (!TextUtils.isEmpty(queryStr))
		{
			location += ("?" + queryStr);
		}
		try
		{
			return getAsync(new URL("https", host, port, location), extras, callback, maxRetry);
		}
		catch (MalformedURLException e)
		{
			LLog.re(LOG_TAG, "getHttpsRequestAsync:", e);
			if (callback != null)
			{
				callback.onFailure(-1, e, extras);
			}
			return false;
		}
	}

	/**
	 * Builds a plain-http URL and hands the encoded headers to the two-second-timeout postAsync
	 * with no retries.
	 */
	public boolean postAsync(String host, int port, String location, Map<String, String> headers, Bundle extras, ResponseCallback callback, boolean isGzip) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(location))
		{
			return false;
		}
		try
		{
			return postAsync(new URL("http", host, port, location), ActionNames.ApiEndpoints.buildQueryString(headers), extras, callback, 0, false, isGzip);
		}
		catch (MalformedURLException e)
		{
			LLog.re(LOG_TAG, "postHttpRequestAsync:", e);
			if (callback != null)
			{
				callback.onFailure(-1, e, extras);
			}
			return false;
		}
	}

	/**
	 * Delegates to the six-argument postHttpsAsync, so it sends an https POST with up to 3
	 * retries.
	 */
	public boolean getAsync(String host, int port, String location, Map<String, String> headers, ResponseCallback callback) {
		return postHttpsAsync(host, port, location, headers, null, callback);
	}

	/**
	 * Uses the current candidate host and gateway port, then takes the https POST route with 3
	 * retries.
	 */
	public boolean getAsync(String location, Map<String, String> headers, Bundle extras, ResponseCallback callback) {
		return postHttpsAsync(getHost(), ActionNames.ApiEndpoints.getGatewayPort(), location, headers, extras, callback);
	}

	/**
	 * Resolves the host and port, then follows the same route as the host-based overload above.
	 */
	public boolean getAsync(String location, Map<String, String> headers, ResponseCallback callback) {
		return getAsync(getHost(), ActionNames.ApiEndpoints.getGatewayPort(), location, headers, callback);
	}

	/**
	 * Core GET that reports through the callback. It returns true once a final response arrives,
	 * even a failing one, and false on a bad argument, no network or a final I/O failure.
	 */
	public boolean getAsync(URL url, Bundle extras, ResponseCallback callback, int maxRetry) throws MalformedURLException {
		if ((url == null) || (maxRetry < 0))
		{
			return false;
		}
		// Unlike the synchronous senders, a missing network is reported to the callback as -2
		// before returning false.
		NetworkInfo info = DeviceUtils.getNetworkInfo(SdkContext.getInstance().getContext());
		if (info == null)
		{
			if (callback != null)
			{
				callback.onFailure(-2, (Exception) null, extras);
			}
			return false;
		}
		long sendTime = System.currentTimeMillis();
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept-Encoding", "");
			conn.setUseCaches(false);
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setRequestProperty("x-log-llh-session-id", LogConfigSettingHelper.getInstance().getLogSessionId());
			conn.connect();
			int responseCode = conn.getResponseCode();
			// A bad status with retries left recurses to the next host, and the recursive call's
			// return value becomes this call's result.
			if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != HttpURLConnection.HTTP_PARTIAL))
			{
				logHttpFailure(url, responseCode);
				if (maxRetry > 0)
				{
					rotateHost();
					return getAsync(new URL(url.getProtocol(), getHost(), url.getPort(), url.getFile()), extras, callback, maxRetry - 1);
				}
				else
				{
					logHttpFailure(url, responseCode);
					if (callback != null)
					{
						callback.onFailure(responseCode, (Exception) null, extras);
					}
				}
			}
			else if (callback != null)
			{
				callback.onSuccess(responseCode, handleInputStream(conn.getInputStream()), extras);
			}
			// Also reached after onFailure reports a bad status, so true means only that a final
			// response came back.
			return true;
		}
		catch (java.io.IOException ex)
		{
			LLog.re(LOG_TAG, "getHttpRequestAsync:", ex);
			if (maxRetry > 0)
			{
				rotateHost();
				return getAsync(new URL(url.getProtocol(), getHost(), url.getPort(), url.getFile()), extras, callback, maxRetry - 1);
			}
			else
			{
				if (callback != null)
				{
					// The final I/O failure reaches the callback as -1 together with the
					// exception.
					callback.onFailure(-1, ex, extras);
				}
				return false;
			}
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * Core POST that reports through the callback; its return value follows the same rules as
	 * getAsync.
	 */
	public boolean postAsync(URL url, String message, Bundle extras, ResponseCallback callback, int maxRetry, boolean isGzip) throws MalformedURLException {
		if ((url == null) || (maxRetry < 0))
		{
			return false;
		}
		NetworkInfo info = DeviceUtils.getNetworkInfo(SdkContext.getInstance().getContext());
		if (info == null)
		{
			if (callback != null)
			{
				callback.onFailure(-2, (Exception) null, extras);
			}
			return false;
		}
		long sendTime = System.currentTimeMillis();
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept-Encoding", "");
			conn.setUseCaches(false);
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestProperty("x-log-llh-session-id", LogConfigSettingHelper.getInstance().getLogSessionId());
			OutputStream out = conn.getOutputStream();
			if (isGzip)
			{
				writeStringToStreamWithGzip(message, out);
			}
			else
			{
				writeStringToStream(message, out);
			}

			conn.connect();
			int responseCode = conn.getResponseCode();
			if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != HttpURLConnection.HTTP_PARTIAL))
			{
				// Bad statuses are retried without logging; only the final one is logged below.
				if (maxRetry > 0)
				{
					rotateHost();
					return postAsync(new URL(url.getProtocol(), getHost(), url.getPort(), url.getFile()), message, extras, callback, maxRetry - 1, isGzip);

				}
				else
				{
					logHttpFailure(url, responseCode);
					if (callback != null)
					{
						callback.onFailure(responseCode, (Exception) null, extras);
					}
				}
			}
			else if (callback != null)
			{
				callback.onSuccess(responseCode, handleInputStream(conn.getInputStream()), extras);
			}
			// Success and a final bad status both return true; the callback tells them apart.
			return true;
		}
		catch (java.io.IOException ex)
		{
			LLog.re(LOG_TAG, "postHttpRequestAsync:", ex);
			if (maxRetry > 0)
			{
				rotateHost();
				return postAsync(new URL(url.getProtocol(), getHost(), url.getPort(), url.getFile()), message, extras, callback, maxRetry - 1, isGzip);

			}
			else
			{
				if (callback != null)
				{
					callback.onFailure(-1, ex, extras);
				}
				return false;
			}
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	// Same as postAsync, but with 2 second timeouts; retries fall back to the regular postAsync
	public boolean postAsync(URL url, String message, Bundle extras, ResponseCallback callback, int maxRetry, boolean isGzip, boolean shortTimeout) throws MalformedURLException {
		if ((url == null) || (maxRetry < 0))
		{
			return false;
		}
		NetworkInfo info = DeviceUtils.getNetworkInfo(SdkContext.getInstance().getContext());
		if (info == null)
		{
			if (callback != null)
			{
				callback.onFailure(-2, (Exception) null, extras);
			}
			return false;
		}
		long sendTime = System.currentTimeMillis();
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept-Encoding", "");
			conn.setUseCaches(false);
			// Applies to this first attempt whatever shortTimeout holds.
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(2000);
			conn.setDoOutput(true);
			conn.setRequestProperty("x-log-llh-session-id", LogConfigSettingHelper.getInstance().getLogSessionId());
			OutputStream out = conn.getOutputStream();
			if (isGzip)
			{
				writeStringToStreamWithGzip(message, out);
			}
			else
			{
				writeStringToStream(message, out);
			}

			conn.connect();
			int responseCode = conn.getResponseCode();
			if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != HttpURLConnection.HTTP_PARTIAL))
			{
				if (maxRetry > 0)
				{
					rotateHost();
					return postAsync(new URL(url.getProtocol(), getHost(), url.getPort(), url.getFile()), message, extras, callback, maxRetry - 1, isGzip);

				}
				else
				{
					logHttpFailure(url, responseCode);
					if (callback != null)
					{
						callback.onFailure(responseCode, (Exception) null, extras);
					}
				}
			}
			else if (callback != null)
			{
				callback.onSuccess(responseCode, handleInputStream(conn.getInputStream()), extras);
			}
			return true;
		}
		catch (java.io.IOException ex)
		{
			LLog.re(LOG_TAG, "postHttpRequestAsync:", ex);
			if (maxRetry > 0)
			{
				rotateHost();
				return postAsync(new URL(url.getProtocol(), getHost(), url.getPort(), url.getFile()), message, extras, callback, maxRetry - 1, isGzip);

			}
			else
			{
				if (callback != null)
				{
					callback.onFailure(-1, ex, extras);
				}
				return false;
			}
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * POST with paced retries. A bad status gets one more attempt on the next host, while I/O
	 * failures are retried with backoff until the count reaches 0.
	 */
	public boolean postAsyncPurchase(URL url, String message, Bundle extras, ResponseCallback callback, int maxRetry, boolean isGzip) throws MalformedURLException {
		if ((url == null) || (maxRetry < 0))
		{
			return false;
		}
		NetworkInfo info = DeviceUtils.getNetworkInfo(SdkContext.getInstance().getContext());
		if (info == null)
		{
			if (callback != null)
			{
				callback.onFailure(-2, (Exception) null, extras);
			}
			return false;
		}
		long sendTime = System.currentTimeMillis();
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept-Encoding", "");
			conn.setUseCaches(false);
			// 20 is the retry count of the first purchase attempt
			if ((maxRetry <= 0) || (maxRetry == 20))
			{
				// The first attempt (count 20) and the last attempt (count 0 or below) use the
				// default 5 s and 10 s timeouts.
				conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
				conn.setReadTimeout(READ_TIMEOUT_MS);
			}
			else
			{
				// Example: at count 15 the attempt allows 8 s to connect and 50 s to read.
				conn.setConnectTimeout(CONNECT_TIMEOUT_LONG_MS);
				conn.setReadTimeout(READ_TIMEOUT_LONG_MS);
			}
			conn.setRequestProperty("x-log-llh-session-id", LogConfigSettingHelper.getInstance().getLogSessionId());
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			if (isGzip)
			{
				writeStringToStreamWithGzip(message, out);
			}
			else
			{
				writeStringToStream(message, out);
			}
			conn.connect();
			int responseCode = conn.getResponseCode();
			// 200 and 206 are the same success codes the other senders test through
			// HttpURLConnection constants.
			if ((responseCode != 200) && (responseCode != 206))
			{
				if (maxRetry > 0)
				{
					rotateHost();
					// After a bad status the retry goes to the next host with count 0, so at most
					// one extra attempt follows and it uses the default timeouts.
					URL url2 = new URL(url.getProtocol(), getHost(), url.getPort(), url.getFile());
					logHttpFailureWithBody(url, responseCode, message);
					return postAsyncPurchase(url2, message, extras, callback, 0, isGzip);

				}
				else
				{
					logHttpFailure(url, responseCode);
					if (callback != null)
					{
						callback.onFailure(responseCode, (Exception) null, extras);
					}
				}
			}
			else if (callback != null)
			{
				callback.onSuccess(responseCode, handleInputStream(conn.getInputStream()), extras);
			}
			return true;
		}
		catch (java.io.IOException ex)
		{
			LLog.re(LOG_TAG, "postHttpRequestAsyncPurchase:", ex);
			// Response code 0 marks a failure that produced no HTTP status.
			logHttpFailureWithBody(url, 0, message);
			if (maxRetry > 0)
			{
				// On the first attempt the callback hears the failure at once; the retries still
				// run with the same callback, which later also receives their outcome.
				if ((maxRetry == 20) && (callback != null))
				{
					callback.onFailure(-1, ex, extras);
				}
				// retryUrl blocks this thread for its backoff before the next attempt starts.
				return postAsyncPurchase(retryUrl(maxRetry, url), message, extras, callback, maxRetry - 1, isGzip);

			}
			else
			{
				if (callback != null)
				{
					callback.onFailure(-1, ex, extras);
				}
				return false;
			}
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	public List<String> getHostList() {
		return ActionNames.ApiEndpoints.getHostCandidates();
	}

	/**
	 * HTTPS POST with the header map encoded as the body; it returns null on empty parts or a
	 * malformed URL.
	 */
	public HttpResult postHttpsSync(String host, int port, String location, Map<String, String> headers, Bundle extras, int maxRetry) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(location))
		{
			return null;
		}
		try
		{
			return postSync(new URL("https", host, port, location), ActionNames.ApiEndpoints.buildQueryString(headers), extras, maxRetry, false);
		}
		catch (MalformedURLException e)
		{
			LLog.w(LOG_TAG, "postHttpsRequestSync:", e);
			return null;
		}
	}

	/**
	 * Reports a failed request with the resolved address of its host under "ip"; an unresolved
	 * address is recorded as an empty string.
	 */
	private void logHttpFailure(URL url, int responseCode) {
		if (url == null)
		{
			return;
		}
		JSONObject metadata = new JSONObject();
		try
		{
			String address = ActionNames.ApiEndpoints.resolveHostAddress(url);
			metadata.put("ip", address != null ? address : "");
		}
		catch (JSONException e)
		{
			LLog.w(LOG_TAG, "onHttpRequestFailed:", e);
		}
		// Example: "onHttpRequestFailed: https request to h path /p?q failed, responseCode = 503".
		String message = new StringBuilder().append("onHttpRequestFailed: ").append(url.getProtocol()).append(" request to ").append(url.getHost()).append(" path ").append(url.getFile()).append(" failed, responseCode = ").append(responseCode).toString();
		LLog.re(LOG_TAG, message, metadata);
	}

	// 回传post body信息
	private void logHttpFailureWithBody(URL url, int responseCode, String message) {
		if (url == null)
		{
			return;
		}
		JSONObject metadata = new JSONObject();
		try
		{
			String address = ActionNames.ApiEndpoints.resolveHostAddress(url);
			metadata.put("ip", address != null ? address : "");
		}
		catch (JSONException e)
		{
			LLog.w(LOG_TAG, "onHttpRequestFailed:", e);
		}
		// The body follows the code with no separator, as in "responseCode = 0body-->" and then
		// the message.
		String errorMessage = new StringBuilder().append("onHttpRequestFailed: ").append(url.getProtocol()).append(" request to ").append(url.getHost()).append(" path ").append(url.getFile()).append(" failed, responseCode = ").append(responseCode).append("body-->").append(message).toString();
		LLog.re(LOG_TAG, errorMessage, metadata);
	}

	/**
	 * Reads the candidate list fresh on each call, so an index past the end of a shorter list, or
	 * an empty list, makes get throw IndexOutOfBoundsException.
	 */
	public String getHost() {
		currentHost = getHostList().get(hostIndex);
		return getHostList().get(hostIndex);

	}

	/**
	 * HTTPS POST of a prepared message with no retries.
	 */
	public boolean postHttpsAsync(String host, int port, String location, String message, Bundle extras, ResponseCallback callback) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(location))
		{
			return false;
		}
		try
		{
			return postAsync(new URL("https", host, port, location), message, extras, callback, 0, false);

		}
		catch (MalformedURLException e)
		{
			LLog.re(LOG_TAG, "postHttpsRequestAsync:", e);
			if (callback != null)
			{
				callback.onFailure(-1, e, extras);
			}
			return false;
		}
	}

	/**
	 * Passes a retry count of 0 to the https GET overload, so it makes a single attempt.
	 */
	public boolean getHttpsAsync(String host, int port, String location, Map<String, String> headers, Bundle extras, ResponseCallback callback) {
		return getAsync(host, port, location, headers, extras, callback, 0);

	}

	/**
	 * HTTPS POST of the encoded headers with a caller-chosen retry count.
	 */
	public boolean postHttpsAsync(String host, int port, String location, Map<String, String> headers, Bundle extras, ResponseCallback callback, int maxRetry) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(location))
		{
			return false;
		}
		try
		{
			return postAsync(new URL("https", host, port, location), ActionNames.ApiEndpoints.buildQueryString(headers), extras, callback, maxRetry, false);
		}
		catch (MalformedURLException e)
		{
			LLog.re(LOG_TAG, "postHttpsRequestAsync:", e);
			if (callback != null)
			{
				callback.onFailure(-1, e, extras);
			}
			return false;
		}
	}

	/**
	 * Starts the purchase path at count 20, the value postAsyncPurchase uses to tell the first
	 * attempt apart. Extras are always null here.
	 */
	public boolean postHttpsAsyncPurchase(String host, int port, String location, Map<String, String> headers, ResponseCallback callback) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(location))
		{
			return false;
		}
		try
		{
			return postAsyncPurchase(new URL("https", host, port, location), ActionNames.ApiEndpoints.buildQueryString(headers), null, callback, 20, false);

		}
		catch (MalformedURLException e)
		{
			LLog.re(LOG_TAG, "postHttpsRequestAsyncPurchase:", e);
			if (callback != null)
			{
				callback.onFailure(-1, e, null);
			}
			return false;
		}
	}

	/**
	 * Despite the generic name, it takes the purchase path against the current candidate host and
	 * gateway port.
	 */
	public boolean postAsync(String location, Map<String, String> headers, ResponseCallback callback) {
		return postHttpsAsyncPurchase(getHost(), ActionNames.ApiEndpoints.getGatewayPort(), location, headers, callback);

	}

	@Override
	public void onCreate() {
		// Restarts the sequence numbers that getSync logs.
		requestCount = 0;

	}

	@Override
	public void onDestroy() {
	}

	/**
	 * Plain-http POST of the encoded headers with no retries.
	 */
	public boolean postAsync(String host, int port, String location, Map<String, String> headers, Bundle extras, ResponseCallback callback) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(location))
		{
			return false;
		}
		try
		{
			return postAsync(new URL("http", host, port, location), ActionNames.ApiEndpoints.buildQueryString(headers), extras, callback, 0, false);
		}
		catch (MalformedURLException e)
		{
			LLog.re(LOG_TAG, "postHttpRequestAsync:", e);
			if (callback != null)
			{
				callback.onFailure(-1, e, extras);
			}
			return false;
		}
	}

	/**
	 * HTTPS POST of the encoded headers with a fixed 3 retries, each to the next candidate host.
	 */
	public boolean postHttpsAsync(String host, int port, String location, Map<String, String> headers, Bundle extras, ResponseCallback callback) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(location))
		{
			return false;
		}
		try
		{
			return postAsync(new URL("https", host, port, location), ActionNames.ApiEndpoints.buildQueryString(headers), extras, callback, 3, false);
		}
		catch (MalformedURLException e)
		{
			LLog.re(LOG_TAG, "postHttpsRequestAsync:", e);
			if (callback != null)
			{
				callback.onFailure(-1, e, extras);
			}
			return false;
		}
	}
}
