/*
 * Sends RequestData as an HTTP POST over HttpURLConnection, reports the outcome through the
 * request's onSuccess or onError callbacks, and returns a request id. sendSync does the whole
 * exchange on the calling thread: it picks an id, has ConnectionFactory open the connection, sets
 * timeouts and merged headers, writes the body, reads the response and gunzips it when needed, and
 * closes the connection in finally. sendAsync hands the request to a worker thread through
 * AsyncSendTask. The static connections and connectionHeaders maps, keyed by request id, are
 * shared by all sending threads. Error codes: -1 timeout, -2 protocol, socket or I/O error, -3 out
 * of memory or any other exception, -5 connection not created, -6 unexpected status.
 */
package net.jalvovia;

import android.content.Context;

import app.config.TimeoutConfig;

import com.nd.paysdk.utils.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import net.jalvovia.core.upload.request.RequestData;

public class HttpRequestSender extends RequestSender {
	/**
	 * Open connections by request id; newRequestId skips ids in use, and closeConnection removes
	 * the entry. Synchronized: every sending thread reads and writes it.
	 */
	private static Map<Integer, HttpURLConnection> connections = Collections.synchronizedMap(new HashMap<Integer, HttpURLConnection>());

	@SuppressWarnings("unused")
	private static Map<Integer, Long> connectTimes = new HashMap<Integer, Long>();

	/**
	 * Headers per request id, put in openConnection and removed before the body is written or the
	 * response read. Synchronized like connections.
	 */
	private static Map<Integer, HashMap<String, Object>> connectionHeaders = Collections.synchronizedMap(new HashMap<Integer, HashMap<String, Object>>());

	@SuppressWarnings("unused")
	private static Map<Integer, Map<String, List<String>>> responseHeaders = new HashMap<Integer, Map<String, List<String>>>();

	@SuppressWarnings("unused")
	private static boolean headerLogEnabled = false;

	private static int maxPending = 100;

	@Override
	public int send(Context context, boolean async, RequestData request) {
		if (async)
			return this.sendAsync(context, request);
		else
			return this.sendSync(context, request);
	}

	public int sendSync(Context context, RequestData request) {
		int requestId = newRequestId();

		HttpURLConnection conn = null;
		try {
			conn = openConnection(context, requestId, request);
			// openConnection has already reported -5 through onError, so the id is returned with
			// no further callback.
			if (conn == null) {
				return requestId;
			}
			conn.setRequestMethod("POST");
			// Set after openConnection, so this overrides a USECACHES entry from the request
			// headers.
			conn.setUseCaches(false);
			OutputStream out;
			InputStream in;
			byte[] data = request.getBody();
			// With no body, the Content-Length header and the output stream are skipped
			// altogether.
			if (data != null && data.length > 0) {
				in = new ByteArrayInputStream(data);
				conn.setRequestProperty("CONTENT-LENGTH", String.valueOf(data.length));
				conn.setDoOutput(true);
				out = new BufferedOutputStream(conn.getOutputStream());
				writeBody(out, in, requestId);
			}
			// The id is registered only after the body is sent, so newRequestId can hand the same
			// id to another send until then.
			connections.put(requestId, conn);
			// When no body was written, reading the header fields is what sends the request and
			// waits for the response.
			Map<String, List<String>> headers = conn.getHeaderFields();
			// 更新reponse Headers
			saveHeaders(requestId, headers);
			// 读取result
			readResponse(conn, requestId, request);
		} catch (SocketTimeoutException e) {
			// 请求超时
			handleError(e, -1, request);
		} catch (ProtocolException e) {
			// 协议错误
			handleError(e, -2, request);
		} catch (SocketException e) {
			// socket error
			handleError(e, -2, request);
		} catch (IOException e) {
			// io error
			handleError(e, -2, request);
		} catch (OutOfMemoryError e) {
			// oom
			handleError(new RuntimeException(e), -3, request);
			e.printStackTrace();
		} catch (Exception e) {
			// find something not caught
			handleError(e, -3, request);
		} finally {
			// Runs on every path, including the early return for a null connection, which
			// closeConnection ignores.
			closeConnection(conn, requestId);
		}

		return requestId;
	}

	public int sendAsync(Context context, RequestData request) {
		// 创建request id
		int requestId = newRequestId();
		// The task calls sendSync, which draws its own id, so the id returned here is separate
		// from the one the send uses, and this method returns before anything is sent.
		ThreadUtils.runOnSubThread(new AsyncSendTask(this, context, request));

		return requestId;
	}

	/**
	 * Drops this id's header entry, copies the body in 1 KB chunks, then flushes and closes both
	 * streams; the response is read afterwards on the same connection.
	 */
	private void writeBody(OutputStream out, InputStream in, int requestId) throws IOException {
		connectionHeaders.remove(requestId);
		if (out == null)
			return;
		int len = 0;
		byte[] buffer = new byte[1024];
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.flush();
		out.close();
		in.close();
	}

	/**
	 * Status 200, 206, 301 and 302 count as success: the whole body is buffered in memory,
	 * gunzipped when Content-Encoding contains gzip, and passed to onSuccess. Any other status
	 * goes to onError with -6 and a message such as "500#server internal error".
	 */
	private void readResponse(HttpURLConnection conn, int requestId, RequestData request) throws IOException {
		connectionHeaders.remove(requestId);
		int responseCode = conn.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_MOVED_PERM
				|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
			InputStream ins = conn.getInputStream();
			byte[] data = null;
			String contentEncoding = conn.getContentEncoding();
			if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip"))
				ins = new GZIPInputStream(ins);
			ByteArrayOutputStream bops = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len = 0;
			while ((len = ins.read(buffer)) > 0) {
				bops.write(buffer, 0, len);
			}
			data = bops.toByteArray();
			bops.flush();
			bops.close();

			ins.close();

			request.onSuccess(data);
		} else {
			request.onError(-6, new RuntimeException(responseCode + "#server internal error"));
		}
	}

	/**
	 * Starts at a random 0..999, then steps past ids in use and past 0, so ids are at least 1 and
	 * can exceed 999: with 999 in use, the result is 1000. An id is in connections only once its
	 * connection is open, so two sends being set up at once may pick the same id; nothing looks a
	 * connection up by its id.
	 */
	private int newRequestId() {
		int requestId = (int) (Math.random() * 1000);
		while (connections.containsKey(requestId) || requestId == 0) {
			requestId++;
		}
		return requestId;
	}

	/**
	 * Spaces become %20 first, then encodeUrl percent-encodes non-ASCII characters. The connection
	 * then gets timeouts and headers, and the header map is recorded under the id.
	 */
	private HttpURLConnection openConnection(Context context, int requestId, RequestData request) throws ProtocolException, IOException {
		HashMap<String, Object> requestHeaders = request.getHeaders();
		String requestUrl = request.getUrl();
		requestUrl = requestUrl.replace(" ", "%20");
		requestUrl = encodeUrl(requestUrl);
		URL url = new URL(requestUrl);
		String hostStr = url.getHost();
		// A host that contains a colon is split there and rebuilt with the first part as host and
		// the second as port, with the same protocol and file; for example "a:8080" gives host a
		// and port 8080. A non-numeric port throws NumberFormatException, which sendSync reports
		// as -3.
		if (hostStr != null && hostStr.contains(":")) {
			// 自定义host, 端口配置
			String[] hostPort = hostStr.split(":");
			url = new URL(url.getProtocol(), hostPort[0], Integer.parseInt(hostPort[1]), url.getFile());
		}

		HttpURLConnection conn = ConnectionFactory.connect(context, url);
		// ConnectionFactory returns null on any failure, and that failure is reported here as -5.
		if (conn == null) {
			request.onError(-5, new RuntimeException("connect failed"));
			return null;
		}
		conn.setConnectTimeout(TimeoutConfig.connectTimeout);
		conn.setReadTimeout(TimeoutConfig.readTimeout);
		HashMap<String, Object> headers = buildHeaders(requestHeaders);
		for (Map.Entry<String, Object> header : headers.entrySet()) {
			Object value = header.getValue();

			// Keys are upper-cased, so the matching below ignores case. Boolean values under
			// DOINPUT, DOOUTPUT, USECACHES or ALLOWUSERINTERACTION set connection flags instead of
			// headers, and other Booleans are dropped.
			String key = header.getKey().toUpperCase();
			if (value instanceof Boolean) {
				if (key.equals("DOINPUT")) {
					conn.setDoInput(Boolean.valueOf(value.toString()));
				} else if (key.equals("DOOUTPUT")) {
					conn.setDoOutput(Boolean.valueOf(value.toString()));
				} else if (key.equals("USECACHES")) {
					conn.setUseCaches(Boolean.valueOf(value.toString()));
				} else if (key.equals("ALLOWUSERINTERACTION")) {
					conn.setAllowUserInteraction(Boolean.valueOf(value.toString()));
				}
			} else
				conn.setRequestProperty(key, (String) value);
		}
		connectionHeaders.put(requestId, headers);

		return conn;
	}

	/**
	 * Exceptions from disconnect are printed, not thrown, so this call in sendSync's finally block
	 * never replaces the callback already made.
	 */
	private void closeConnection(HttpURLConnection conn, int requestId) {
		if (conn == null)
			return;

		// 连接对象加锁
		synchronized (conn) {
			try {
				if (conn != null)
					conn.disconnect();
				connections.remove(requestId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String encodeUrl(String url) {
		// 对url中的中文进行urlencode
		StringBuilder resultUrl = new StringBuilder();
		// ASCII characters pass through unchanged, including reserved ones such as ? and &; only
		// characters above 0x7F are encoded.
		for (int i = 0; i < url.length(); i++) {
			char chr = url.charAt(i);
			if (chr > 0x7F) {// 一个byte最大可以存储的值
				byte[] bytes = new byte[0];
				try {
					bytes = Character.toString(chr).getBytes(Charset.forName("UTF-8"));
				} catch (Exception e) {
					// ignored
				}
				// 转换成（-128~127）到（0~255）
				for (int j = 0; j < bytes.length; j++) {
					int value = bytes[j] < 0 ? bytes[j] + 256 : bytes[j];
					bytes[j] = (byte) value;
				}

				// URLEncoder.encode without a charset uses the platform default, which is UTF-8 on
				// Android, so for example 中 becomes %E4%B8%AD.
				resultUrl.append(URLEncoder.encode(new String(bytes)));
			} else
				resultUrl.append(chr);
		}
		return resultUrl.toString();
	}

	/**
	 * Starts from five default headers plus a fresh random tracking_id on each call, then copies
	 * the caller's headers with upper-cased keys. A caller header therefore replaces a default of
	 * the same name; for example, content-type from the caller overwrites CONTENT-TYPE.
	 */
	private HashMap<String, Object> buildHeaders(HashMap<String, Object> requestHeaders) {
		@SuppressWarnings("serial")
		final HashMap<String, Object> baseHeaders = new HashMap<String, Object>() {
			{
				put("ACCEPT", "*/*");
				put("CONNECTION", "Keep-Alive");
				put("CONTENT-TYPE", "application/x-www-form-urlencoded");
				put("ACCEPT-LANGUAGE", "zh-cn");
				put("ACCEPT-CHARSET", "UTF-8");
			}
		};

		baseHeaders.put("tracking_id", UUID.randomUUID().toString());
		if (requestHeaders != null && !requestHeaders.isEmpty()) {
			for (Map.Entry<String, Object> header : requestHeaders.entrySet()) {
				baseHeaders.put(header.getKey().toUpperCase(), header.getValue());
			}
		}

		return baseHeaders;
	}

	private void saveHeaders(int requestId, Map<String, List<String>> headers) {
		if (headerLogEnabled)
			responseHeaders.put(requestId, headers);
	}

	/**
	 * Prints the exception before passing the code and exception to the request's onError on the
	 * sending thread.
	 */
	private void handleError(Exception e, int errorCode, RequestData request) {
		if (e != null)
			e.printStackTrace();
		request.onError(errorCode, e);
	}
}
