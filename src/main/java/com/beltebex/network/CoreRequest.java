/*
 * Builds HTTP requests to one news server, sends them through a shared Apache HttpClient and turns
 * the JSON replies into bean objects. Each public request method joins BASE_HTTP, BASE_HOST and an
 * endpoint path, collects name/value pairs, and calls executeGet or executePost. On a 200 status
 * it reads the body with parseJsonString, passes it through Utils.decodeUnicode, and hands the
 * text to Gson or JSONObject. The static client is built lazily by getNewHttpClient and reused by
 * every request. Login and registration store the returned token in NewsPreference, and the
 * token-based calls read it back from there; a missing response or a non-200 status ends in a null
 * result.
 */
package com.beltebex.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltebex.bean.AgreeItem;
import com.beltebex.bean.AskmeData;
import com.beltebex.bean.CommentItem;
import com.beltebex.bean.ContactItem;
import com.beltebex.bean.ContinueView;
import com.beltebex.bean.LaunchPic;
import com.beltebex.bean.MemberItem;
import com.beltebex.bean.NewsContent;
import com.beltebex.bean.NewsItem;
import com.beltebex.bean.ReplyItem;
import com.beltebex.bean.StatusItem;
import com.beltebex.bean.UpdateItem;
import com.beltebex.bean.WeiboItem;
import com.beltebex.data.AskmeBaUtils;
import com.beltebex.data.NewsPreference;
import com.beltebex.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request method blocks the calling thread until the server answers or the 5000 ms timeouts
 * set on the shared client run out. Apart from context, the instance holds no per-request state,
 * so the singleton can serve calls one after another.
 */
public class CoreRequest {

	/**
	 * The instance handed out by getinstance; it stays null until the first call to getinstance.
	 */
	private static CoreRequest request;

	/**
	 * The one client shared by all request methods, created on first use in getNewHttpClient.
	 * Because the field is public and static, other code can replace it. If it is set back to
	 * null, the next getNewHttpClient call builds a fresh one.
	 */
	public static HttpClient client;
	/**
	 * Connection timeout in milliseconds: 5000 means a connect attempt gives up after 5 seconds.
	 * It is applied to the parameters of the shared client in getNewHttpClient.
	 */
	private static final int CONN_TIMEOUT = 5000;
	/**
	 * Socket read timeout in milliseconds, applied together with CONN_TIMEOUT. A reply that stalls
	 * for more than 5 seconds between reads raises an exception, which executeGet and executePost
	 * turn into a null response.
	 */
	private static final int SOCK_TIMEOUT = 5000;
	
	/**
	 * Used to reach NewsPreference and Utils.getPhoneDeviceId. Since the singleton keeps this
	 * reference, the Context passed on the first getinstance call lives as long as the instance
	 * does.
	 */
	private Context context;
	
	/**
	 * Tag passed to every Utils.LOG call in this class.
	 */
	private final String TAG = "corerequest";
	/**
	 * Port registered for the "http" scheme in getNewHttpClient.
	 */
	private final int HTTP_PORT = 80;
	/**
	 * Port registered for the "https" scheme in getNewHttpClient.
	 */
	private final int HTTPS_PORT = 443;
	
	private final String BASE_HTTP = System.getProperty("news.scheme", "https://");
	/**
	 * Host name, which can be overridden with the system property news.host. Every endpoint below
	 * is joined to this single host, so all traffic shares one connection route.
	 */
	private final String BASE_HOST = System.getProperty("news.host", "www.newsapp.example");
	
	// 主界面新闻
	private final String GET_NEWS_LIST = "/mob/appindex.php";
	// 启动图片
	private final String GET_LAUNCH_PIC = "/mob/app.php";
	// 新闻内容
	private final String GET_NEWS_CONTENT = "/mob/appcontent.php";
	// 连载列表
	private final String GET_CONTINUE_LIST = "/mob/appcontentlist.php";
	// 搜索接口
	private final String SEARCH_CONTENT = "/mob/appsearch.php";
	// 点赞
	private final String AGREE_NEWS = "/mob/appzan.php";
	// 评论
	private final String COMMENT_NEWS = "/mob/appcontentpl.php";
	// 评论列表
	private final String COMMENT_LIST = "/mob/appcontentpllist.php";
	// 官方微博
	private final String WEIBO_LIST = "/mob/appweibo.php";
	// 获取短信验证码
	private final String GET_SMS_CODE = "/mob/appsms.php";
	// 注册
	private final String REGISTER_MEMBER = "/mob/appreg.php";
	// 登录
	private final String APP_LOGIN = "/mob/applogin.php";
	// 修改密码
	private final String MODIFY_PWD = "/mob/appmodifypwd.php";
	// 我要问政列表
	private final String SUGGEST_LIST = "/mob/appwwblist.php";
	// 我要建议
	private final String WANT_SUGGEST = "/mob/appwwbwyjy.php";
	// 留言须知
	private final String SUGGEST_NOTICE = "/mob/appwwblyxz.php";
	// 取得建议回复
	private final String GET_SUGGEST_REPLY = "/mob/appwwbwdafu.php";
	// 我要咨询
	private final String WANT_ASK = "/mob/appwwbwyzx.php";
	// 咨询须知
	private final String ASK_NOTICE = "/mob/appwwblyxz.php";
	// 取得咨询回复
	private final String GET_ASK_REPLY = "/mob/appwwbwdafu.php";
	// 我要投诉
	private final String WANT_COMPLAIN = "/mob/appwwbwyts.php";
	// 投诉须知
	private final String COMPLAIN_NOTICE = "/mob/appwwblyxz.php";
	// 取得投诉回复
	private final String GET_COMPLAIN_REPLY = "/mob/appwwbwdafu.php";
	// 获取找回密码验证码
	private final String GET_BACK_PWD_CODE = "/mob/appgetpwdsms.php";
	// 取得找回密码结果
	private final String GET_BACK_PWD = "/mob/appgetpwd.php";
	// 联系我们
	private final String CONTACTUS_URL = "/mob/applxwm.php";
	// 检测版本更新
	private final String CHECK_VERSION_UPDATE = "/mob/appupgrade.php";
	
	/**
	 * Public, so callers may also create separate instances that bypass getinstance. Every
	 * instance still uses the same static client.
	 */
	public CoreRequest(Context context) {
		this.context = context;
	}
	
	/**
	 * Lazily creates the shared instance. Once it exists, the context argument of later calls is
	 * ignored and the instance built with the first Context is returned.
	 */
	public static CoreRequest getinstance(Context context) {
		if (request == null) {
			request = new CoreRequest(context);
		}
		return request;
	}
	
	/**
	 * Sends a GET with fixed headers through the shared client. It returns the raw response, or
	 * null when the URL is empty or the request throws. The caller owns the response and must read
	 * or close its entity so the pooled connection is released.
	 */
	public HttpResponse executeGet(String strurl, boolean isMultiThread) {
		HttpResponse httpResponse = null;
		try {
			// Only the empty string is screened out here. Any other URL that cannot be used fails
			// inside the try block, and the catch clauses turn that failure into a null return.
			if (!"".equals(strurl)) {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, SOCK_TIMEOUT);
				// The shared client already carries the connect and read timeouts and the
				// connection pool, so this request gets them too.
				HttpClient httpclient = getNewHttpClient();
				
				HttpGet httpget = new HttpGet(strurl);
				httpget.addHeader("Accept-Charset", "UTF-8");
				httpget.addHeader("Accept", "application/xml");
				httpget.addHeader("Connection", "Keep-Alive");
				httpget.addHeader("Accept-Language", "zh-CN,en,*");
				// Blocks until the status line and headers arrive. The body is still unread at
				// this point and holds its connection until the content stream is read to the end
				// or closed.
				httpResponse = httpclient.execute(httpget);
			}
		} catch (OutOfMemoryError e) {
			// Running out of memory while executing is treated like any other failure, and the
			// caller sees null.
			httpResponse = null;
		} catch (Exception e) {
			// Network errors, timeouts and malformed URLs all end here; the stack trace is printed
			// and httpResponse stays null.
			e.printStackTrace();
		}
		
		return httpResponse;
	}

	/**
	 * POSTs the pairs as a form body encoded in gb2312. A null paramPair sends a POST with no
	 * entity. Any exception, including a timeout, yields null without a printed trace, so callers
	 * can only detect failure by the null.
	 */
	public HttpResponse executePost(String urlString, List<NameValuePair> paramPair) {
		HttpResponse access = null;
		try {
			// Uses Utils.isEmptyString rather than the plain "" comparison in executeGet, so this
			// screening depends on that helper.
			if (!Utils.isEmptyString(urlString)) {
				HttpClient httpclient;
	
				// 使post目标能支持https(SSL)
				httpclient = getNewHttpClient();
				
				HttpPost httppost = new HttpPost(urlString);
				httppost.addHeader("Accept-Charset", "UTF-8");
				httppost.addHeader("Accept", "application/xml");
				httppost.addHeader("Connection", "Keep-Alive");
				httppost.addHeader("Accept-Language", "zh-CN,en,*");
				if (paramPair != null) {
					// UrlEncodedFormEntity percent-encodes every value as gb2312 bytes. Values
					// that were already passed through URLEncoder, as in actionComment and
					// commitAskme, are therefore encoded once more: a space turned into '+' there
					// reaches the body as '%2B'.
					httppost.setEntity(new UrlEncodedFormEntity(paramPair, "gb2312"));
				}
	
				// As in executeGet, the caller must consume or close the returned entity so the
				// connection goes back to the pool.
				access = httpclient.execute(httppost);
			}
		} catch (OutOfMemoryError e) {
			access = null;
		} catch (Exception e) {
			access = null;
		}

		return access;
	}
	
	/**
	 * Synchronized so that two threads reaching this method before client exists still build only
	 * one client. All later calls return the same instance without rebuilding anything.
	 */
	public synchronized HttpClient getNewHttpClient() {
		try {
			if (client == null) {
				// The library's default SSL socket factory, registered below for the "https"
				// scheme.
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
	
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, SOCK_TIMEOUT);
	
				HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
				// With expect-continue enabled, POST requests send an "Expect: 100-continue"
				// header and wait briefly for the server before sending the form body.
				HttpProtocolParams.setUseExpectContinue(httpParameters, true);
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				// Default cap of 100 pooled connections for each route.
				ConnPerRouteBean connPerRoute = new ConnPerRouteBean(100);
	
				ConnManagerParams.setMaxConnectionsPerRoute(httpParameters, connPerRoute);
				// Total cap across all routes. Every URL in this class goes to BASE_HOST with one
				// scheme, so in practice the per-route cap of 100 is the one that binds.
				ConnManagerParams.setMaxTotalConnections(httpParameters, 200);
				// With stale checking off, a pooled connection is reused without first testing
				// whether the server has closed it. A request on such a connection fails with an
				// exception, which the execute methods turn into null.
				HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
	
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));
				// BASE_HTTP decides which of these two registered schemes, and so which port, a
				// request uses.
				schemeRegistry.register(new Scheme("https", sf, HTTPS_PORT));
				// A thread-safe connection manager is what allows the single static client to be
				// shared by requests running on different threads.
				ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
				client = new DefaultHttpClient(ccm, httpParameters);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If building the client throws, a plain DefaultHttpClient is returned. It lacks the
			// timeouts and pool limits set above and is not stored in client, so the next call
			// tries the full setup again.
			return new DefaultHttpClient();
		}
		return client;
	}
	
	/**
	 * Fetches the launch picture description with a parameterless GET. Like the request methods
	 * after it, it parses only a 200 reply. A 400 reply is left unread, and any other status has
	 * its stream closed; in both cases the method returns null.
	 */
	public LaunchPic getLaunchPic() {
		LaunchPic item = null;
		String urlPath = BASE_HTTP + BASE_HOST + GET_LAUNCH_PIC;
		HttpResponse response = executeGet(urlPath, false);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				// Reads the whole body as one string. An empty body yields "", which skips parsing
				// and leaves item null.
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						// Gson maps the JSON object's keys onto same-named fields of LaunchPic.
						item = gson.fromJson(strResult, LaunchPic.class);
						Utils.LOG(TAG, item.toString());
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				// Closing the content stream releases the connection even though the error body is
				// never read.
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return item;
	}
	
	/**
	 * Posts a comment for item firstId in section infoId as the stored login name. The "ip" pair
	 * is filled with Utils.getPhoneDeviceId(context). The reply has the same shape as a like, so
	 * it is parsed into an AgreeItem.
	 */
	public AgreeItem actionComment(String infoId, String firstId, String content, String deviceId) {
		AgreeItem item = null;
		String strUrl = BASE_HTTP + BASE_HOST + COMMENT_NEWS;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("mid", infoId));
		pairList.add(new BasicNameValuePair("itemid", firstId));
		pairList.add(new BasicNameValuePair("ip", Utils.getPhoneDeviceId(context)));
		pairList.add(new BasicNameValuePair("username", NewsPreference.getinstance(context).getLoginName()));
		try {
			// Pre-encodes only the comment text in gb2312. If the charset is unavailable the text
			// is sent raw, and the form encoding in executePost still applies on top either way.
			content = URLEncoder.encode(content, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		pairList.add(new BasicNameValuePair("content", content));
		
		// The pairs travel only in the form body here; there is no query string.
		HttpResponse response = executePost(strUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						item = gson.fromJson(strResult, AgreeItem.class);
						Utils.LOG(TAG, item.toString());
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return item;
	}
	
	/**
	 * Sends a like for item infoId in the name of the user stored in NewsPreference. The same two
	 * pairs go both into the query string and into the form body, for example
	 * ".../mob/appzan.php?itemid=42&username=u1" with a body of "itemid=42&username=u1".
	 */
	public AgreeItem actionAgree(String infoId) {
		AgreeItem item = null;
		String strUrl = BASE_HTTP + BASE_HOST + AGREE_NEWS;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("itemid", infoId));
		pairList.add(new BasicNameValuePair("username", NewsPreference.getinstance(context).getLoginName()));
		String strGet = URLEncodedUtils.format(pairList, "gb2312");
		String reqUrl = strUrl + "?" + strGet;
		// This logs the full URL, including the stored login name.
		Utils.LOG(TAG, "urlstring agree = " + reqUrl);
		HttpResponse response = executePost(reqUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						item = gson.fromJson(strResult, AgreeItem.class);
						Utils.LOG(TAG, item.toString());
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return item;
	}
	
	/**
	 * Fetches one page of the user's submissions of the given type, authenticated by the stored
	 * token. Unlike most methods here, Gson parsing is wrapped in a try block, so malformed JSON
	 * also ends in null instead of an exception.
	 */
	public AskmeData myAskmeList(String type, int number, int page) {
		String strUrl = BASE_HTTP + BASE_HOST + SUGGEST_LIST;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("types", type));
		String token = NewsPreference.getinstance(context).getToken();
		pairList.add(new BasicNameValuePair("token", token));
		pairList.add(new BasicNameValuePair("pagesizes", String.valueOf(number)));
		pairList.add(new BasicNameValuePair("page", String.valueOf(page)));
		// the query string carries the token, so only the endpoint is logged
		Utils.LOG(TAG, "urlstring suggestlist = " + strUrl);
		HttpResponse response = executePost(strUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					// Logs the entire decoded reply body.
					Utils.LOG(TAG, "askme list jsonstring = " + strResult);
					if (!Utils.isEmptyString(strResult)) {
						try {
							Gson gson = new Gson();
							AskmeData item = gson.fromJson(strResult, AskmeData.class);
							Utils.LOG(TAG, item.toString());
							return item;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}

		return null;
	}
	
	/**
	 * Fetches the reply to submission infoId, sending the item id and the stored token both in the
	 * query string and in the form body. GET_SUGGEST_REPLY, GET_ASK_REPLY and GET_COMPLAIN_REPLY
	 * hold the same path, so this one call serves all three kinds.
	 */
	public ReplyItem getAskmeReply(String infoId) {
		ReplyItem item = null;
		String strUrl = BASE_HTTP + BASE_HOST + GET_SUGGEST_REPLY;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("itemid", infoId));
		String token = NewsPreference.getinstance(context).getToken();
		pairList.add(new BasicNameValuePair("token", token));
		String strGet = URLEncodedUtils.format(pairList, "gb2312");
		String reqUrl = strUrl + "?" + strGet;
		// Only the bare endpoint is logged, not reqUrl, so the token does not reach the log.
		Utils.LOG(TAG, "urlstring getAskmeReply = " + strUrl);
		HttpResponse response = executePost(reqUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						item = gson.fromJson(strResult, ReplyItem.class);
						Utils.LOG(TAG, item.toString());
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return item;
	}
	
	/**
	 * Chooses the endpoint from type by comparing it with the three AskmeBaUtils constants. type
	 * must be non-null because equals is called on it. A value that matches none of the three
	 * leaves strUrl as BASE_HTTP + BASE_HOST with no path, and the POST goes to that bare host.
	 */
	public StatusItem commitAskme(String type, String title, String content, String name, String email, String phone, String ip) {
		String strUrl = BASE_HTTP + BASE_HOST;
		if (type.equals(AskmeBaUtils.WANT_SUGGEST_TYPE)) {
			strUrl += WANT_SUGGEST;
		} else if (type.equals(AskmeBaUtils.WANT_ASK_TYPE)) {
			strUrl += WANT_ASK;
		} else if (type.equals(AskmeBaUtils.WANT_COMPLAIN_TYPE)) {
			strUrl += WANT_COMPLAIN;
		}
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		String token = NewsPreference.getinstance(context).getToken();
		pairList.add(new BasicNameValuePair("token", token));
		try {
			// Title and content are pre-encoded in gb2312 before executePost encodes the form
			// again. Name, email, phone and ip are sent with only the form encoding.
			title = URLEncoder.encode(title, "gb2312");
			content = URLEncoder.encode(content, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		pairList.add(new BasicNameValuePair("title", title));
		pairList.add(new BasicNameValuePair("content", content));
		pairList.add(new BasicNameValuePair("name", name));
		pairList.add(new BasicNameValuePair("email", email));
		pairList.add(new BasicNameValuePair("mob", phone));
		pairList.add(new BasicNameValuePair("ip", ip));
		// the query string carries the token, so only the endpoint is logged
		Utils.LOG(TAG, "urlstring commitAskme = " + strUrl);
		// Here the pairs travel only in the body, whereas commitSuggest also copies them into a
		// query string.
		HttpResponse response = executePost(strUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						StatusItem item = gson.fromJson(strResult, StatusItem.class);
						Utils.LOG(TAG, item.toString());
						return item;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}

		return null;
	}
	
	/**
	 * Same request as commitAskme with the suggestion endpoint fixed, except that the pairs,
	 * including the token and the pre-encoded title and content, are also appended as a query
	 * string.
	 */
	public StatusItem commitSuggest(String title, String content, String name, String email, String phone, String ip) {
		String strUrl = BASE_HTTP + BASE_HOST + WANT_SUGGEST;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		String token = NewsPreference.getinstance(context).getToken();
		pairList.add(new BasicNameValuePair("token", token));
		try {
			title = URLEncoder.encode(title, "gb2312");
			content = URLEncoder.encode(content, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		pairList.add(new BasicNameValuePair("title", title));
		pairList.add(new BasicNameValuePair("content", content));
		pairList.add(new BasicNameValuePair("name", name));
		pairList.add(new BasicNameValuePair("email", email));
		pairList.add(new BasicNameValuePair("mob", phone));
		pairList.add(new BasicNameValuePair("ip", ip));
		// The query string is built from values that URLEncoder has already encoded, so characters
		// such as '%' in them are encoded a second time here.
		String strGet = URLEncodedUtils.format(pairList, "gb2312");
		String reqUrl = strUrl + "?" + strGet;
		Utils.LOG(TAG, "urlstring commit suggest = " + strUrl);
		HttpResponse response = executePost(reqUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						StatusItem item = gson.fromJson(strResult, StatusItem.class);
						Utils.LOG(TAG, item.toString());
						return item;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}

		return null;
	}
	
	/**
	 * POSTs with no body and returns the string under the "content" key of the reply object. It
	 * returns null when the key is absent or JSON null, when the body cannot be parsed, or when
	 * the request fails.
	 */
	public String getSuggestNotice() {
		String notice = null;
		String strUrl = BASE_HTTP + BASE_HOST + SUGGEST_NOTICE;
		HttpResponse response = executePost(strUrl, null);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						try {
							JSONObject object = new JSONObject(strResult);
							// isNull is true both for a missing key and for an explicit JSON null,
							// so getString runs only when a real value is present.
							if (!object.isNull("content")) {
								notice = object.getString("content");
							}
						} catch (JSONException e) {
							// A body that is not a JSON object lands here, and notice stays null.
							e.printStackTrace();
						}
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return notice;
	}
	
	/**
	 * Sends a consultation with the stored token. Unlike commitSuggest, title and content are not
	 * run through URLEncoder first, so they get only the gb2312 form and query encoding.
	 */
	public StatusItem commitMyAsk(String title, String content, String name, String email, String phone, String ip) {
		String strUrl = BASE_HTTP + BASE_HOST + WANT_ASK;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		String token = NewsPreference.getinstance(context).getToken();
		pairList.add(new BasicNameValuePair("token", token));
		pairList.add(new BasicNameValuePair("title", title));
		pairList.add(new BasicNameValuePair("content", content));
		pairList.add(new BasicNameValuePair("name", name));
		pairList.add(new BasicNameValuePair("email", email));
		pairList.add(new BasicNameValuePair("mob", phone));
		pairList.add(new BasicNameValuePair("ip", ip));
		String strGet = URLEncodedUtils.format(pairList, "gb2312");
		String reqUrl = strUrl + "?" + strGet;
		Utils.LOG(TAG, "urlstring commitMyAsk = " + strUrl);
		HttpResponse response = executePost(reqUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						StatusItem item = gson.fromJson(strResult, StatusItem.class);
						Utils.LOG(TAG, item.toString());
						return item;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		return null;
	}
	
	/**
	 * Same handling as getSuggestNotice. ASK_NOTICE holds the same path as SUGGEST_NOTICE, so both
	 * methods send identical requests.
	 */
	public String getAskNotice() {
		String notice = null;
		String strUrl = BASE_HTTP + BASE_HOST + ASK_NOTICE;
		HttpResponse response = executePost(strUrl, null);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						try {
							JSONObject object = new JSONObject(strResult);
							if (!object.isNull("content")) {
								notice = object.getString("content");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return notice;
	}
	
	/**
	 * Same request as commitMyAsk, sent to the complaint endpoint.
	 */
	public StatusItem commitComplain(String title, String content, String name, String email, String phone, String ip) {
		String strUrl = BASE_HTTP + BASE_HOST + WANT_COMPLAIN;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		String token = NewsPreference.getinstance(context).getToken();
		pairList.add(new BasicNameValuePair("token", token));
		pairList.add(new BasicNameValuePair("title", title));
		pairList.add(new BasicNameValuePair("content", content));
		pairList.add(new BasicNameValuePair("name", name));
		pairList.add(new BasicNameValuePair("email", email));
		pairList.add(new BasicNameValuePair("mob", phone));
		pairList.add(new BasicNameValuePair("ip", ip));
		String strGet = URLEncodedUtils.format(pairList, "gb2312");
		String reqUrl = strUrl + "?" + strGet;
		Utils.LOG(TAG, "urlstring commitComplain = " + strUrl);
		HttpResponse response = executePost(reqUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						StatusItem item = gson.fromJson(strResult, StatusItem.class);
						Utils.LOG(TAG, item.toString());
						return item;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		return null;
	}
	
	/**
	 * Same request and parsing as getSuggestNotice, because COMPLAIN_NOTICE holds the same path.
	 */
	public String getComplainNotice() {
		String notice = null;
		String strUrl = BASE_HTTP + BASE_HOST + COMPLAIN_NOTICE;
		HttpResponse response = executePost(strUrl, null);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						try {
							JSONObject object = new JSONObject(strResult);
							if (!object.isNull("content")) {
								notice = object.getString("content");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return notice;
	}
	
	/**
	 * Returns pinned items first and then the requested page. It never returns null: if both
	 * fetches fail the list is empty. For example, with loadMore false, number 10 and page 1, one
	 * pinned item plus ten regular ones give a list of 11 with the pinned item at index 0.
	 */
	public List<NewsItem> getNews(Context context, String cid, int number, int page, boolean loadMore) {
		List<NewsItem> items = new ArrayList<NewsItem>();
		// A load-more request skips the pinned fetch, so later pages do not repeat the pinned
		// items at their start.
		if(!loadMore) {
			// Asks for one pinned item: istop is set, the page size is 1 and the page is 1.
			List<NewsItem> mList = getNewsList(context, cid, true, 1, 1);
			if(mList != null && !mList.isEmpty()) {
				items.addAll(mList);
			}
		}
		
		List<NewsItem> mList = getNewsList(context, cid, false, number, page);
		// If the regular page fails or comes back empty, the list built so far is returned, which
		// may still hold the pinned item.
		if(mList == null || mList.isEmpty()) {
			return items;
		}
		
		for (NewsItem item : mList) {
			items.add(item);
		}
		
		return items;
	}
	
	/**
	 * GETs one page of section cid and parses the reply as a top-level JSON array of NewsItem. It
	 * returns null on any failure, which getNews turns into an empty contribution.
	 */
	public List<NewsItem> getNewsList(Context context, String cid, boolean isToped, int number, int page) {
		String strUrl = BASE_HTTP + BASE_HOST + GET_NEWS_LIST;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("mid", cid));
		// The istop pair is added only for the pinned request. Regular pages omit it entirely
		// rather than sending a zero.
		if(isToped) {
			pairList.add(new BasicNameValuePair("istop", "1"));
		}
		pairList.add(new BasicNameValuePair("pagesizes", String.valueOf(number)));
		pairList.add(new BasicNameValuePair("page", String.valueOf(page)));
		// URLEncodedUtils.format joins the pairs as name=value with '&', encoding the values in
		// gb2312. For example mid=5, pagesizes=10 and page=2 become "mid=5&pagesizes=10&page=2".
		String strGet = URLEncodedUtils.format(pairList, "gb2312");
		String reqUrl = strUrl + "?" + strGet;
		Utils.LOG(TAG, "get new list urlstring = " + reqUrl);
		HttpResponse response = executeGet(reqUrl, false);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<NewsItem>>(){}.getType();
						List<NewsItem> items = gson.fromJson(strResult, type);
						Utils.LOG(TAG, "get news list string = " + items.toString());
						return items;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return null;
	}
	
	/**
	 * Same endpoint as getNewsList, but it narrows the page by sending pid as "mid" and cid as
	 * "catid". It returns null on failure.
	 */
	public List<NewsItem> getNewsCategoryList(Context context, String pid, String cid,
			int number, int page) {
		String strUrl = BASE_HTTP + BASE_HOST + GET_NEWS_LIST;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("mid", pid));
		pairList.add(new BasicNameValuePair("catid", cid));
		pairList.add(new BasicNameValuePair("pagesizes", String.valueOf(number)));
		pairList.add(new BasicNameValuePair("page", String.valueOf(page)));
		String strGet = URLEncodedUtils.format(pairList, "gb2312");
		String reqUrl = strUrl + "?" + strGet;
		Utils.LOG(TAG, "get new category list urlstring = " + reqUrl);
		HttpResponse response = executeGet(reqUrl, false);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<NewsItem>>(){}.getType();
						List<NewsItem> items = gson.fromJson(strResult, type);
						return items;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return null;
	}
	
	/**
	 * GETs one article and builds a NewsContent from the reply. The fields that come before
	 * "content" are parsed by Gson, while the article body is cut out of the raw text by position.
	 * This relies on "content" being the last key, written as "content":" with no spaces, and on
	 * the body ending in "}.
	 */
	public NewsContent getNewsContent(Context context, String pid, String cid, String id) {
		String strUrl = BASE_HTTP + BASE_HOST + GET_NEWS_CONTENT;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("mid", pid));
		pairList.add(new BasicNameValuePair("catid", cid));
		pairList.add(new BasicNameValuePair("itemid", id));
		String strGet = URLEncodedUtils.format(pairList, "gb2312");
		String reqUrl = strUrl + "?" + strGet;
		Utils.LOG(TAG, "get news content urlstring = " + reqUrl);
		HttpResponse response = executeGet(reqUrl, false);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					Utils.LOG(TAG, "the news content result = " + strResult);
					NewsContent content = null;
					if (!Utils.isEmptyString(strResult)) {
						// the "content" field is cut out by hand; the fields before it are parsed as JSON
						int content_startIndex = strResult.indexOf("\"content\"");
						if (content_startIndex < 1) return null; // e.g. an error status without the content key
						// Drops the comma before "content" and closes the object. For
						// {"id":"7","content":"ab"} the key starts at index 10, so substring(0, 9)
						// gives {"id":"7" and the appended brace makes {"id":"7"}.
						String jsonString = strResult.substring(0, content_startIndex - 1);
						jsonString = jsonString + "}";
						Gson gson = new Gson();
						content = gson.fromJson(jsonString, NewsContent.class);
						
						// The offset 11 skips the quoted key (9 chars), the colon and the opening
						// quote, and length - 2 drops the closing quote and brace. In the
						// 25-character example above this is substring(21, 23), which is "ab".
						String newsString = strResult.substring(strResult.lastIndexOf("\"content\"") + 11, strResult.length() - 2);
						content.setContent(newsString);
					}
					
					// Returns null if the decoded text is empty, because content is only assigned
					// inside the check above.
					return content;
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return null;
	}

	/**
	 * GETs one page of serial entries for pid/cid. The TypeToken makes Gson build a LinkedList
	 * directly from the top-level JSON array. It returns null on failure.
	 */
	public LinkedList<ContinueView> getContinueList(Context context, String pid, String cid, int number, int page) {
		String strUrl = BASE_HTTP + BASE_HOST + GET_CONTINUE_LIST;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("mid", pid));
		pairList.add(new BasicNameValuePair("catid", cid));
		pairList.add(new BasicNameValuePair("pagesizes", String.valueOf(number)));
		pairList.add(new BasicNameValuePair("page", String.valueOf(page)));
		String strGet = URLEncodedUtils.format(pairList, "gb2312");
		String reqUrl = strUrl + "?" + strGet;
		Utils.LOG(TAG, "getContinueList urlstring = " + reqUrl);
		HttpResponse response = executeGet(reqUrl, false);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						Type type = new TypeToken<LinkedList<ContinueView>>(){}.getType();
						LinkedList<ContinueView> items = gson.fromJson(strResult, type);
						Utils.LOG(TAG, items.toString());
						return items;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return null;
	}
	
	/**
	 * Asks the server to send a verification SMS to phone and returns the parsed status, or null
	 * on failure.
	 */
	public StatusItem getSmsCode(String phone) {
		String strUrl = BASE_HTTP + BASE_HOST + GET_SMS_CODE;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("mob", phone));
		HttpResponse response = executePost(strUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						StatusItem item = gson.fromJson(strResult, StatusItem.class);
						Utils.LOG(TAG, item.toString());
						return item;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}

		return null;
	}
	
	/**
	 * POSTs with no body and parses the reply as a JSON array of WeiboItem. It returns null on
	 * failure.
	 */
	public List<WeiboItem> getOfficialWeiboList() {
		String strUrl = BASE_HTTP + BASE_HOST + WEIBO_LIST;
		HttpResponse response = executePost(strUrl, null);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<WeiboItem>>(){}.getType();
						List<WeiboItem> item = gson.fromJson(strResult, type);
						Utils.LOG(TAG, item.toString());
						return item;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}

		return null;
	}
	
	/**
	 * Fetches one page of comments for item firstId in section infoId. The logged URL shows the
	 * pairs as a query string, while the request itself carries them only in the form body.
	 */
	public List<CommentItem> getCommitList(Context context, String infoId, String firstId, int number, int page) {
		String strUrl = BASE_HTTP + BASE_HOST + COMMENT_LIST;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("mid", infoId));
		pairList.add(new BasicNameValuePair("itemid", firstId));
		pairList.add(new BasicNameValuePair("pagesizes", String.valueOf(number)));
		pairList.add(new BasicNameValuePair("page", String.valueOf(page)));
		String strGet = URLEncodedUtils.format(pairList, "gb2312");
		String reqUrl = strUrl + "?" + strGet;
		Utils.LOG(TAG, "getCommitList urlstring = " + reqUrl);
		HttpResponse response = executePost(strUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<CommentItem>>(){}.getType();
						List<CommentItem> list = gson.fromJson(strResult, type);
						Utils.LOG(TAG, "comment list = " + list.toString());
						return list;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}

		return null;
	}
	
	/**
	 * Registers with the phone number, SMS code and password, together with the push channel id
	 * from NewsPreference. Only a reply status of "1" stores the token, marks the user logged in
	 * and saves phone as the login name. Any other status is returned without touching the stored
	 * session.
	 */
	public MemberItem registerMember(String phone, String vertifyCode, String pwd) {
		String strUrl = BASE_HTTP + BASE_HOST + REGISTER_MEMBER;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("mob", phone));
		pairList.add(new BasicNameValuePair("yzm", vertifyCode));
		pairList.add(new BasicNameValuePair("password", pwd));
		pairList.add(new BasicNameValuePair("system", "3"));
		pairList.add(new BasicNameValuePair("channelid", NewsPreference.getinstance(context).getPushChannelId()));
		HttpResponse response = executePost(strUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						MemberItem item = gson.fromJson(strResult, MemberItem.class);
						Utils.LOG(TAG, item.toString());
						
						NewsPreference pref = NewsPreference.getinstance(context);
						// Writing the constant first keeps the comparison from throwing when the
						// reply has no status.
						if ("1".equals(item.getStatus())) {
							pref.setToken(item.getToken());
							pref.setLoginState(true);
							pref.setLoginName(phone);
						}
						
						return item;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}

		return null;
	}
	
	/**
	 * Logs in with phone and password plus the push channel id. On status "1" it stores the
	 * session exactly as registerMember does. Other callers rely on this to find the token that
	 * later requests send.
	 */
	public MemberItem login(String phone, String pwd) {
		String strUrl = BASE_HTTP + BASE_HOST + APP_LOGIN;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("mob", phone));
		pairList.add(new BasicNameValuePair("password", pwd));
		pairList.add(new BasicNameValuePair("channelid", NewsPreference.getinstance(context).getPushChannelId()));
		pairList.add(new BasicNameValuePair("system", "3"));
		
		HttpResponse response = executePost(strUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						MemberItem item = gson.fromJson(strResult, MemberItem.class);
						Utils.LOG(TAG, item.toString());
						
						NewsPreference pref = NewsPreference.getinstance(context);
						if ("1".equals(item.getStatus())) {
							pref.setToken(item.getToken());
							pref.setLoginState(true);
							pref.setLoginName(phone);
						}
						
						return item;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}

		return null;
	}
	
	/**
	 * Changes the password for phone, sending the stored token. The returned MemberItem is not
	 * used to update NewsPreference, so the current token stays as it was.
	 */
	public MemberItem modifyPwd(String phone, String pwd) {
		String strUrl = BASE_HTTP + BASE_HOST + MODIFY_PWD;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("mob", phone));
		pairList.add(new BasicNameValuePair("password", pwd));
		String token = NewsPreference.getinstance(context).getToken();
		pairList.add(new BasicNameValuePair("token", token));
		HttpResponse response = executePost(strUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						MemberItem item = gson.fromJson(strResult, MemberItem.class);
						Utils.LOG(TAG, item.toString());
						return item;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}

		return null;
	}
	
	/**
	 * Asks for the verification SMS used when recovering a password. No token is sent, so this
	 * works while logged out.
	 */
	public StatusItem getBackPwdVertifyCode(String phone) {
		String strUrl = BASE_HTTP + BASE_HOST + GET_BACK_PWD_CODE;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("mob", phone));
		HttpResponse response = executePost(strUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						StatusItem item = gson.fromJson(strResult, StatusItem.class);
						Utils.LOG(TAG, item.toString());
						return item;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}

		return null;
	}
	
	/**
	 * Sets a new password using phone and the SMS code from getBackPwdVertifyCode, without a
	 * token. It returns the parsed status, or null on failure.
	 */
	public StatusItem getBackPwd(String phone, String vertifyCode, String pwd) {
		String strUrl = BASE_HTTP + BASE_HOST + GET_BACK_PWD;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("mob", phone));
		pairList.add(new BasicNameValuePair("yzm", vertifyCode));
		pairList.add(new BasicNameValuePair("password", pwd));
		HttpResponse response = executePost(strUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						StatusItem item = gson.fromJson(strResult, StatusItem.class);
						Utils.LOG(TAG, item.toString());
						return item;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return null;
	}
	
	/**
	 * GETs one page of search results for keyword name in section pid and parses them as a JSON
	 * array of NewsItem. It returns null on failure.
	 */
	public List<NewsItem> searchContent(Context context, String pid, String name, int number, int page) {
		String strUrl = BASE_HTTP + BASE_HOST + SEARCH_CONTENT;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("mid", pid));
		
		// A name that Utils.isEmptyString reports as empty is replaced by "", so a kw pair is
		// always sent, even if its value is blank.
		if (Utils.isEmptyString(name)) {
			name = "";
		}
		pairList.add(new BasicNameValuePair("kw", name));
		pairList.add(new BasicNameValuePair("pagesizes", String.valueOf(number)));
		pairList.add(new BasicNameValuePair("page", String.valueOf(page)));
		String strGet = URLEncodedUtils.format(pairList, "gb2312");
		String reqUrl = strUrl + "?" + strGet;
		Utils.LOG(TAG, "searchContent urlstring = " + reqUrl);
		HttpResponse response = executeGet(reqUrl, false);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<NewsItem>>(){}.getType();
						List<NewsItem> items = gson.fromJson(strResult, type);
						Utils.LOG(TAG, "search result list = " + items.toString());
						return items;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return null;
	}
	
	/**
	 * POSTs the current version string and an app type to the upgrade endpoint and parses a single
	 * UpdateItem. The URL with its query string is built only for the log line; the request sends
	 * the pairs in the form body.
	 */
	public UpdateItem checkVersionUpdate(String current_version) {
		String strUrl = BASE_HTTP + BASE_HOST + CHECK_VERSION_UPDATE;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(new BasicNameValuePair("version", current_version));
		pairList.add(new BasicNameValuePair("apptype", "1"));
		
		String strGet = URLEncodedUtils.format(pairList, "gb2312");
		String reqUrl = strUrl + "?" + strGet;
		Utils.LOG(TAG, "checkVersionUpdate urlstring = " + reqUrl);
		HttpResponse response = executePost(strUrl, pairList);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						UpdateItem list = gson.fromJson(strResult, UpdateItem.class);
						Utils.LOG(TAG, "checkVersionUpdate result = " + list.toString());
						return list;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return null;
	}
	
	/**
	 * POSTs with no body and parses the contact details into a ContactItem. It returns null on
	 * failure.
	 */
	public ContactItem getContactusItem() {
		String strUrl = BASE_HTTP + BASE_HOST + CONTACTUS_URL;
		HttpResponse response = executePost(strUrl, null);
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) {
				String strResult = parseJsonString(context, response);
				if(!"".equals(strResult)) {
					strResult = Utils.decodeUnicode(strResult);
					if (!Utils.isEmptyString(strResult)) {
						Gson gson = new Gson();
						ContactItem item = gson.fromJson(strResult, ContactItem.class);
						Utils.LOG(TAG, "contact item = " + item.toString());
						return item;
					}
				}
			} else if (statusCode == HttpStatus.SC_BAD_REQUEST){
				// bad request, you should check your request parameters!
			} else {
				closeInputStream(response);
				// other error occurred, you should retry url connection!
			}
		}
		
		return null;
	}
	
	/**
	 * Static helper that reads the whole response body line by line into one string. readLine
	 * strips line endings and nothing is put back between lines, so a body "a\nb" comes out as
	 * "ab". If reading fails partway, the text gathered so far is returned.
	 */
	public static String parseJsonString(Context context, HttpResponse httpResponse) {
		if(httpResponse == null) {
			// A null response gives null rather than "". The request methods here never reach
			// this, because they check the response for null first.
			return null;
		}
		
		StringBuilder strB = new StringBuilder();
		try {
			// No charset is passed to InputStreamReader, so the body is decoded with the platform
			// default charset, whatever the server sent.
			BufferedReader rdr = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			String strTmp = rdr.readLine();
			while (strTmp != null) {
				strB.append(strTmp);
				strTmp = rdr.readLine();
			}
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
		}
		
		return strB.toString();
	}
	
	/**
	 * Closes the content stream of a response whose body will not be read, so the shared pool can
	 * reuse the connection. Every exception is swallowed, including the one raised when the
	 * response has no entity.
	 */
	public void closeInputStream(HttpResponse response) {
		if(response != null) {
			try {
				InputStream is = response.getEntity().getContent();
				if(is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
