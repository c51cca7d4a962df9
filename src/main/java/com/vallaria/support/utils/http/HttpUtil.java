/*
 * Sends blocking HTTP requests through HttpURLConnection and wraps the outcome in an HttpResponse.
 * The public doGet, doPost and doPut overloads only shape the URL and body, and all of them funnel
 * into doRequest. doRequest appends the language parameter, sets the headers and content type, and
 * makes up to three attempts. writeStream sends the body as UTF-8, and readStream collects the
 * reply into a byte array. Every call blocks, so it must run off the main thread, as
 * HttpRequestAsyncTask does.
 */
package com.vallaria.support.utils.http;

import android.text.TextUtils;

import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.StringUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

public class HttpUtil {
	/**
	 * DEFAULT_TYPE selects the form Content-Type and JSON_TYPE the JSON one. doRequest checks only
	 * for DEFAULT_TYPE.
	 */
	private static final int DEFAULT_TYPE = 0;
	private static final int JSON_TYPE = 1;
	private static final String CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";
	private static final String JSON_CONTENT_TYPE = "application/json";
	private static final String REQUEST_METHOD_PUT = "PUT";
	private static final String REQUEST_METHOD_POST = "POST";
	private static final String REQUEST_METHOD_GET = "GET";
	/**
	 * In milliseconds, and used for both the connect timeout and the read timeout.
	 */
	private final static int TIMEOUT = 30000;
	private final static int SUCCESS = 200;
	/**
	 * Counts attempts in total, not retries after the first.
	 */
	private final static int RETRY_TIMES = 3;
	/**
	 * Shared and mutable, so every later request from any thread gets the current value appended
	 * as "lang".
	 */
	public static String lang = "en-US";

	public static HttpResponse doGet(String url,
                                     Map<String, Object> params, Map<String, String> heads) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// The encoded map is appended to the query. For example, "a/b" becomes "a/b?x=1" and
		// "a/b?k=v" becomes "a/b?k=v&x=1". After that, doRequest adds "&lang=en-US".
		if (params != null && !params.isEmpty()) {
			String data = StringUtil.map2strData(params);
			// If encoding yields an empty string, the URL is sent unchanged.
			if (TextUtils.isEmpty(data)) {
				return doRequest(url, REQUEST_METHOD_GET, null, heads, DEFAULT_TYPE);
			} else {
				if (url.endsWith("?")) {
					url = url + data;
				} else {
					if (url.contains("?")) {
						url = url + "&" + data;
					} else {
						url = url + "?" + data;
					}
				}
			}
		} else {
			return doRequest(url, REQUEST_METHOD_GET, null, heads, DEFAULT_TYPE);
		}
		// Reached only after the query was appended above.
		return doRequest(url, REQUEST_METHOD_GET, null, heads, DEFAULT_TYPE);
	}

	/**
	 * The string is appended to the query as given, with no encoding, so "a/b" with "x=1" becomes
	 * "a/b?x=1". GET never sends a body.
	 */
	public static HttpResponse doGet(String url,
                                     String jsonParam, Map<String, String> heads) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (TextUtils.isEmpty(jsonParam)) {
			return doRequest(url, REQUEST_METHOD_GET, null, heads, DEFAULT_TYPE);
		}
		if (url.endsWith("?")) {
			url = url + jsonParam;
		} else {
			if (url.contains("?")) {
				url = url + "&" + jsonParam;
			} else {
				url = url + "?" + jsonParam;
			}
		}
		return doRequest(url, REQUEST_METHOD_GET, null, heads, DEFAULT_TYPE);
	}

	public static HttpResponse doPost(String url, Map<String, Object> param,
                                      Map<String, String> heads) {
		// Map bodies are form-encoded. String bodies are sent as application/json.
		return doRequest(url, REQUEST_METHOD_POST, StringUtil.map2strData(param), heads, DEFAULT_TYPE);
	}

	public static HttpResponse doPost(String url, String jsonParam,
                                      Map<String, String> heads) {
		return doRequest(url, REQUEST_METHOD_POST, jsonParam, heads, JSON_TYPE);
	}

	/**
	 * Follows the same body rule as doPost: a map is form-encoded and a string goes as JSON.
	 */
	public static HttpResponse doPut(String url, Map<String, Object> param,
                                     Map<String, String> heads) {
		return doRequest(url, REQUEST_METHOD_PUT, StringUtil.map2strData(param),
				heads, DEFAULT_TYPE);
	}

	public static HttpResponse doPut(String url, String jsonParam,
                                     Map<String, String> heads) {
		return doRequest(url, REQUEST_METHOD_PUT, jsonParam, heads, JSON_TYPE);
	}

	/**
	 * Returns null for an empty URL. Otherwise it returns the HttpResponse of the first 200 reply,
	 * holding the body, the Date header and all headers. After three failures it returns the last
	 * HttpResponse built, which holds only a status code, or null if no attempt got a status.
	 */
	private static HttpResponse doRequest(String url, String requestMethod,
                                          String data, Map<String, String> heads, int contentTypeCode) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		if (!TextUtils.isEmpty(url)) {
			// For example, "a/b?x=1" becomes "a/b?x=1&lang=en-US" and "a/b" becomes
			// "a/b?lang=en-US".
			if (url.contains("?")) {
				url += "&lang=" + lang; 
			} else {
				url += "?lang=" + lang; 
			}
		}
		
		HttpResponse response = null;
		HttpURLConnection urlConnection = null;
		boolean exceptionOccur = false;
		int retryTimes = 0;
		while (retryTimes < RETRY_TIMES) {
			// Reset on each attempt for the log line; the header actually sent is chosen below.
			String contentType = JSON_CONTENT_TYPE;
			try {
				// 每次尝试都新建连接：用过的连接只会重放第一次的响应
				if (urlConnection == null) {
					urlConnection = (HttpURLConnection) new URL(url).openConnection();
					// Output is enabled only when there is a body and the method is not GET. The
					// write below uses the same test, so GET data is never sent as a body.
					if(!TextUtils.isEmpty(data) && !REQUEST_METHOD_GET.equals(requestMethod)){
						urlConnection.setDoOutput(true);
					}
					urlConnection.setUseCaches(false);
					// 设置超时
					urlConnection.setConnectTimeout(TIMEOUT);
					urlConnection.setReadTimeout(TIMEOUT);
					urlConnection.setRequestMethod(requestMethod);
					urlConnection.setRequestProperty("Connection", "Keep-Alive");
					urlConnection.setRequestProperty("accept", "*/*");
					if (heads != null) {
						for (String key : heads.keySet()) {
							LogUtil.i("\n" + "-->" + " header: " + key + "=" + heads.get(key));
							urlConnection.setRequestProperty(key, heads.get(key));
						}
					}
					
					
					// DEFAULT_TYPE means form-encoded. Any other value means JSON.
					contentType = contentTypeCode == DEFAULT_TYPE ? CONTENT_TYPE : JSON_CONTENT_TYPE;
					// Set after the caller's headers, so it replaces any Content-Type the caller
					// passed.
					urlConnection.setRequestProperty("Content-Type", contentType);
				}
				LogUtil.i("request url:" + url + "\n" + "-->" + " requestMethod="
						+ requestMethod + "\n" + "-->" + " contentType: "+ contentType + "\n"
								+ "-->" + " sendData = " + data + "\n" + "-->" + " retry time ="
								+ retryTimes);
				urlConnection.connect();
				// 传输数据
				if (!TextUtils.isEmpty(data) && !REQUEST_METHOD_GET.equals(requestMethod)) {
					// Must come before getResponseCode, which completes the request and reads the
					// status.
					writeStream(urlConnection.getOutputStream(), data);
				}
				// 获取结果
				int responseCode = urlConnection.getResponseCode();
				// Built for every status, so a non-200 reply leaves a response holding only the
				// code when the loop ends.
				response = new HttpResponse();
				response.setHttpResponseCode(responseCode);
				LogUtil.i("\n"
						+ "-->" + " response code:" + responseCode + ","
						+ "response message:" + urlConnection.getResponseMessage());
				// Any status other than 200, such as 201 or 404, counts as a failure and goes to
				// the retry step.
				if (SUCCESS == responseCode) {
					exceptionOccur = false; //重置标识
					byte[] rawData = readStream(urlConnection.getInputStream());
					
					// 读取服务器的响应内容
					response.setRawData(rawData);
					// Decoded as UTF-8 whatever charset the server declares.
					String resultStr = new String(rawData ,Charset.forName("UTF-8"));
					response.setResult(resultStr);
					response.setServerTime(urlConnection.getHeaderField("Date"));
					response.setHeads(urlConnection.getHeaderFields());
					LogUtil.i("\n" + "-->" + " response result:" + resultStr);
					if (urlConnection != null) {
						urlConnection.disconnect();
						LogUtil.i("urlConnection.disconnect()");
					}
					return response;
				}
			} catch (Exception e) {
				// Caught so the attempt counts as a failure and the loop continues to the retry
				// step below.
				exceptionOccur = true;
				LogUtil.e("http request error:" + e.getMessage());
				e.printStackTrace();
			} catch (Throwable e) {
				if (urlConnection != null && (!exceptionOccur || retryTimes >= RETRY_TIMES)) {
					urlConnection.disconnect();
					LogUtil.i("urlConnection.disconnect()");
				}
				retryTimes++;
				if (exceptionOccur && retryTimes < RETRY_TIMES) {
					try {
						Thread.sleep((retryTimes + 1) * 1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				throw e;
			}
			// 请求失败或响应码不是200，等待后重试
			if (urlConnection != null) {
				urlConnection.disconnect();
				LogUtil.i("urlConnection.disconnect()");
				urlConnection = null;
			}
			retryTimes++;
			// The pause grows with the count: after the first failure retryTimes is 1 and the wait
			// is 2 s, and after the second it is 3 s. After the third failure the loop exits
			// without waiting, so a call that fails every time spends about 5 s asleep on top of
			// the attempts.
			if (retryTimes < RETRY_TIMES) {
				try {
					Thread.sleep((retryTimes + 1) * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			exceptionOccur = true;
		}
		return response;
	}

	private static void writeStream(OutputStream outputStream, String data)
			throws UnsupportedEncodingException, IOException {
		if (outputStream == null || TextUtils.isEmpty(data)) {
			return;
		}
		// UTF-8 matches the charset named in the form Content-Type.
		byte[] sendDataBytes = data.getBytes(Charset.forName("UTF-8"));
		writeStream(outputStream, sendDataBytes);
	}

	private static void writeStream(OutputStream outputStream, byte[] sendDataBytes)
			throws UnsupportedEncodingException, IOException {
		if (outputStream == null || sendDataBytes == null) {
			return;
		}
		// Closing the buffer also closes the connection's output stream, which ends the body
		// before the response is read.
		OutputStream buffer = new BufferedOutputStream(outputStream);
		buffer.write(sendDataBytes);
		buffer.flush();
		buffer.close();
	}

	/**
	 * Reads to the end of the stream in 1024-byte chunks and returns everything collected. An
	 * empty body gives an empty array.
	 */
	private static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;

		while ((len = inStream.read(buffer)) > 0) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();// 网页的二进制数据
		return data;
	}
}
