/*
 * Turns each server feature into one method that builds name/value pairs, signs and posts them,
 * and decodes the JSON reply into the member's model type. Most members go through call, upload,
 * data or field, which all end in post, then request, then exec. request signs the pairs with the
 * current token, exec runs a single exchange on a fresh DefaultHttpClient, and parse decodes the
 * reply with the shared GSON. Token requests take their own unsigned path through token(). The
 * mutable state is the per-instance token and the lazily created Server shared by all clients.
 * Members wrapped in quiet return null instead of throwing.
 */
package com.telnenix.api.school.android;

import android.content.Context;
import android.util.Base64;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.js.data.model.ActMainRet;
import com.ralsarex.mobile72.js.data.model.ActionDetailRet;
import com.ralsarex.mobile72.js.data.model.App;
import com.ralsarex.mobile72.js.data.model.Article;
import com.ralsarex.mobile72.js.data.model.ArticleDetail;
import com.ralsarex.mobile72.js.data.model.CaiyunUseSize;
import com.ralsarex.mobile72.js.data.model.EduNewsDetailRet;
import com.ralsarex.mobile72.js.data.model.EduNewsRet;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.FeedBack;
import com.ralsarex.mobile72.js.data.model.FeedBackQuestion;
import com.ralsarex.mobile72.js.data.model.FeedBackQuestionClazz;
import com.ralsarex.mobile72.js.data.model.Friends;
import com.ralsarex.mobile72.js.data.model.GetAlbumPhotosRet;
import com.ralsarex.mobile72.js.data.model.GetAlbumsRet;
import com.ralsarex.mobile72.js.data.model.GetBlogListRet;
import com.ralsarex.mobile72.js.data.model.GetCommentRet;
import com.ralsarex.mobile72.js.data.model.GetDyncamicRet;
import com.ralsarex.mobile72.js.data.model.GetKsRankSqRet;
import com.ralsarex.mobile72.js.data.model.GetLevelCommentsRet;
import com.ralsarex.mobile72.js.data.model.GetMessageLeavesRet;
import com.ralsarex.mobile72.js.data.model.GetPhotoDetailRet;
import com.ralsarex.mobile72.js.data.model.GetPicRet;
import com.ralsarex.mobile72.js.data.model.GetPraiseListRet;
import com.ralsarex.mobile72.js.data.model.GetShuoshuoDetailRet;
import com.ralsarex.mobile72.js.data.model.GetTalksRet;
import com.ralsarex.mobile72.js.data.model.GetWonderfulAppListRet;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.JGPushMessage;
import com.ralsarex.mobile72.js.data.model.KsRankRet;
import com.ralsarex.mobile72.js.data.model.KsSaveScoreRet;
import com.ralsarex.mobile72.js.data.model.LogRet;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.SchoolNotice;
import com.ralsarex.mobile72.js.data.model.SchoolNoticeDetail;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.data.model.SetAliasRet;
import com.ralsarex.mobile72.js.data.model.SetTagRet;
import com.ralsarex.mobile72.js.data.model.ShuoShuoBeanNew;
import com.ralsarex.mobile72.js.data.model.SpaceInfo;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.UserInfo;
import com.ralsarex.mobile72.js.data.model.V2Cluster;
import com.ralsarex.mobile72.js.data.model.V2EduNewsData;
import com.ralsarex.mobile72.js.data.model.V2EduNewsRet;
import com.ralsarex.mobile72.js.data.model.V2Message;
import com.ralsarex.mobile72.js.data.model.V2User;
import com.ralsarex.mobile72.js.data.model.WpCataLog;
import com.ralsarex.mobile72.js.data.model.WpComment;
import com.ralsarex.mobile72.js.data.model.WpContent;
import com.ralsarex.mobile72.js.data.model.WpDirRet;
import com.ralsarex.mobile72.js.data.model.WpFileDetail;
import com.ralsarex.mobile72.js.data.model.WpSearchFileRet;
import com.ralsarex.mobile72.js.data.model.WpShareDataRet;
import com.ralsarex.mobile72.js.data.model.XxzxMsg;
import com.ralsarex.mobile72.js.data.model.XxzxMsgNum;
import com.ralsarex.mobile72.js.data.model.XxzxMsgPack;
import com.ralsarex.mobile72.js.data.model.singleUser;
import com.telnenix.api.school.android.blog.BlogBean;
import com.telnenix.api.school.android.photo.PhotoBean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP client of the school server. Every feature call is a signed form POST (v, access_token,
 * sig + the named parameters, see HttpHeaderFactory) to a {@link Server} URL; the reply body is
 * the JSON of the member's return type (lists as bare arrays). HTTP status other than 200 →
 * ClientException(body, status); I/O failure → status 100; unparsable or empty reply → status 200.
 */
public class Mobile72Client {

	/**
	 * Sent as client_id by token() for the login and refresh members.
	 * getOAuth2AccessTokenForOtherApp sends the key and secret it is given instead.
	 */
	public static final String APP_KEY = "gxchild_android";
	/**
	 * Sent as client_secret next to APP_KEY in the same token requests.
	 */
	public static final String APP_SECRET = "gxchild_android_secret";

	/**
	 * Used for both the connect timeout and the socket read timeout in exec. A connect that takes
	 * longer than 15 000 ms, or a wait of more than 15 000 ms for reply data, ends as an I/O
	 * failure with STATUSCODE_IOEXCEPTION.
	 */
	private static final int TIMEOUT_MS = 15000;
	/**
	 * The Content-Type of every form POST built by formPost. The body bytes are encoded as UTF-8
	 * to match the charset declared here.
	 */
	private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";
	/**
	 * One Gson instance serves every parse in every client; Gson instances are thread-safe once
	 * built. The exclusion strategy stops fields declared as android.graphics.Bitmap from being
	 * read or written, so a model holding a decoded picture can still be decoded from JSON.
	 */
	private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(FieldAttributes f) { // FriendMem.headPortraits
			// The test matches the declared type's name exactly, so a field declared as Object
			// that happens to hold a Bitmap is not skipped.
			return "android.graphics.Bitmap".equals(f.getDeclaredClass().getName());
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			// No whole class is excluded; only the Bitmap-typed fields above are filtered.
			return false;
		}
	}).create();
	/**
	 * Read and written only inside getSERVER, under the class lock.
	 */
	private static Server sServer;

	/**
	 * volatile, so a token set on one thread, for example by a login on a worker thread, is seen
	 * by requests made on another. It may be null, and request then passes null to getAuthHeader.
	 * The read and the write are not combined atomically, so two concurrent logins leave whichever
	 * assignment ran last.
	 */
	private volatile Token mToken;

	/**
	 * Starts with no token. A login, a refresh or setAccessToken supplies one later.
	 */
	public Mobile72Client() {
	}

	public Mobile72Client(Token tokenOrNull) {
		mToken = tokenOrNull;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	public static String getAppSecret() {
		return APP_SECRET;
	}

	/** Created on first use, so a "mobile72.server" system property set before that applies. */
	public static synchronized Server getSERVER() {
		// The null check and the assignment both run under the class lock, so two threads calling
		// this first at the same time cannot create two Server instances.
		if (sServer == null) {
			sServer = new Server();
		}
		return sServer;
	}

	public Token getAccessToken() {
		return mToken;
	}

	/**
	 * Affects only requests signed after this call. request reads mToken once while building its
	 * form, so a request already being built keeps the old token.
	 */
	public void setAccessToken(Token t) {
		mToken = t;
	}

	// ---------------------------------------------------------------- plumbing

	/** Signed request; GET appends the form as query, anything else POSTs it. */
	public String request(Context c, String url, ClientParameters p, String method) throws ClientException {
		// The signed form is built once, from p and the token read here. The same string is then
		// either appended to the URL or sent as the POST body.
		String form = new OAuth2AccessTokenHeader().getAuthHeader(p, mToken);
		if ("GET".equalsIgnoreCase(method)) {
			// The separator depends on whether url already has a query: "/a" becomes "/a?form" and
			// "/a?x=1" becomes "/a?x=1&form". Any method other than GET, including null, falls
			// through to the POST below.
			return text(exec(new HttpGet(url + (url.indexOf('?') < 0 ? "?" : "&") + form)));
		}
		return text(exec(formPost(url, form)));
	}

	/**
	 * Every feature member goes through here as a POST. Only direct callers of request can choose
	 * GET.
	 */
	private String post(Context c, String url, ClientParameters p) throws ClientException {
		return request(c, url, p, "POST");
	}

	/** kv = name, value, name, value…; a null value leaves its pair out. */
	private <T> T call(Context c, String url, Type type, Object... kv) throws ClientException {
		// The pairs are built with params, so nulls are dropped. For example, call(c, url, T,
		// "uid", 5, "name", null) sends only uid=5. The cast to T is unchecked, so a Type that
		// does not match T fails with ClassCastException at the call site, not here.
		return parse(post(c, url, params(kv)), type);
	}

	/** As call, plus the local file (if any) Base64-encoded in "file" and its name in "filename". */
	private <T> T upload(Context c, String url, Type type, String path, Object... kv) throws ClientException {
		// The caller's pairs come first; the file pairs, if any, are appended after them.
		ClientParameters p = params(kv);
		// A null or empty path, or a path that is not an existing regular file (missing, or a
		// directory), sends the request without any file fields rather than failing.
		File f = path == null || path.length() == 0 ? null : new File(path);
		if (f != null && f.isFile()) {
			try {
				// The whole file is read into memory, using an array sized from its length. The
				// Base64 text is about 4/3 of that size before URL-encoding, so a 3 MB picture is
				// posted as roughly 4 MB of form data.
				byte[] bytes = new byte[(int) f.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(f));
				// readFully throws EOFException if the file shrinks between length() and this
				// read. As an IOException, it is reported as STATUSCODE_IOEXCEPTION.
				in.readFully(bytes);
				in.close();
				// NO_WRAP keeps the encoded value on one line, without line breaks.
				p.add("file", Base64.encodeToString(bytes, Base64.NO_WRAP));
			} catch (IOException e) {
				throw new ClientException(ClientException.STATUSCODE_IOEXCEPTION, e);
			}
			// filename is added only when file was, and right after it, so the two always come
			// together at the end of the form.
			p.add("filename", f.getName());
		}
		// The reply of an upload is decoded exactly as in call.
		return parse(post(c, url, p), type);
	}

	/** Unwraps {code, desc, data}; a missing data is an error. */
	private <T> T data(Context c, String url, Class<T> cls, Object... kv) throws ClientException {
		// TypeToken.getParameterized builds Data<cls> at run time, so Gson fills data with a cls
		// instance. With the raw Data.class it would get an untyped map.
		Data<T> d = call(c, url, TypeToken.getParameterized(Data.class, cls).getType(), kv);
		// A reply without data, or with data set to JSON null, fails with desc as its message, or
		// "no data" if desc is absent too. Like other unusable replies, this uses status 200.
		if (d.data == null) {
			throw new ClientException(d.desc == null ? "no data" : d.desc, 200);
		}
		return d.data;
	}

	/** The string member `key` of a JSON object reply. */
	private String field(Context c, String url, String key, Object... kv) throws ClientException {
		// The explicit <JsonObject> fixes T for call, so the reply is decoded as a JSON tree and
		// only the named member is then read.
		JsonElement e = this.<JsonObject>call(c, url, JsonObject.class, kv).get(key);
		// A missing key and an explicit JSON null are treated alike. A number member is returned
		// as its text, so 42 gives "42".
		if (e == null || e.isJsonNull()) {
			throw new ClientException("no " + key, 200);
		}
		return e.getAsString();
	}

	/**
	 * The reply's desc lands in the fields inherited from Result2, and data holds the payload.
	 * Gson fills data by reflection, so it needs no setter.
	 */
	private static class Data<T> extends Result2 {
		private static final long serialVersionUID = 1L;
		T data;
	}

	/**
	 * Like Callable, but lets the lambdas below throw ClientException without wrapping it.
	 */
	private interface Call<T> {
		T run() throws Exception;
	}

	/** For members whose callers catch nothing: any failure gives null. */
	private static <T> T quiet(Call<T> call) {
		// Every Exception is swallowed, ClientException and unchecked ones included, so a null
		// result cannot tell a network error from a server error or a bad reply. Errors still
		// propagate.
		try {
			return call.run();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gson returns null for an empty or whitespace-only body and for the literal null, and these
	 * are reported below as "empty reply". Malformed JSON raises an unchecked JsonSyntaxException,
	 * which is wrapped here with its message.
	 */
	private static <T> T parse(String json, Type type) throws ClientException {
		T t;
		try {
			t = GSON.fromJson(json, type);
		} catch (RuntimeException e) {
			throw new ClientException("unreadable reply: " + e.getMessage(), e, 200);
		}
		if (t == null) {
			throw new ClientException("empty reply", 200);
		}
		return t;
	}

	/**
	 * For example, listOf(Group.class) is List<Group>, so a bare JSON array decodes into typed
	 * elements rather than maps.
	 */
	private static Type listOf(Class<?> cls) {
		return TypeToken.getParameterized(List.class, cls).getType();
	}

	/**
	 * Walks the array two at a time. A trailing unpaired element is ignored, because i + 1 must
	 * stay in range. Keys and values go through String.valueOf: a long 12 becomes "12" and a
	 * Boolean true becomes "true". For example, params("a", 1, "b", null, "c") yields only a=1.
	 */
	private static ClientParameters params(Object... kv) {
		ClientParameters p = new ClientParameters();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				p.add(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
			}
		}
		return p;
	}

	/**
	 * URL-encodes each pair as UTF-8 and joins them with '&' in insertion order. In this class it
	 * is used only for the unsigned token form.
	 */
	private static String encode(ClientParameters p) {
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		for (int i = 0; i < p.size(); i++) {
			l.add(new BasicNameValuePair(p.getKey(i), p.getValue(i)));
		}
		return URLEncodedUtils.format(l, "UTF-8");
	}

	/**
	 * The body is the already encoded form string as UTF-8 bytes, and the header set here gives
	 * its Content-Type.
	 */
	private static HttpPost formPost(String url, String form) {
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type", FORM);
		post.setEntity(new ByteArrayEntity(form.getBytes(StandardCharsets.UTF_8)));
		return post;
	}

	/**
	 * Every reply is decoded as UTF-8, whatever charset the server declares.
	 */
	private static String text(byte[] body) {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The one HTTP path: the reply body on 200, else ClientException(body, status). */
	private static byte[] exec(HttpUriRequest req) throws ClientException {
		// A new DefaultHttpClient is made for each request, so no cookies or kept-alive
		// connections carry over between calls.
		HttpParams hp = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(hp, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(hp, TIMEOUT_MS);
		DefaultHttpClient http = new DefaultHttpClient(hp);
		try {
			HttpResponse rsp = http.execute(req);
			int status = rsp.getStatusLine().getStatusCode();
			// The body is read fully into memory before the connection is shut down in finally. A
			// reply with no entity reads as an empty body, which parse later reports as "empty
			// reply" when the status is 200.
			byte[] body = rsp.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(rsp.getEntity());
			if (status != 200) {
				// The body text becomes the exception message, so a server error page reaches the
				// caller unchanged, together with its real status.
				throw new ClientException(text(body), status);
			}
			return body;
		} catch (IOException e) {
			throw new ClientException(ClientException.STATUSCODE_IOEXCEPTION, e);
		} catch (RuntimeException e) { // e.g. NetworkOnMainThreadException (BaseActivity refreshes on the UI thread)
			throw new ClientException(ClientException.STATUSCODE_IOEXCEPTION, e);
		} finally {
			// Runs after a success, a status error and an I/O failure alike. By then the body has
			// already been copied out, so the return value does not depend on the connection.
			http.getConnectionManager().shutdown();
		}
	}

	// ---------------------------------------------------------------- OAuth (unsigned form)

	private static Token token(String appKey, String appSecret, Object... kv) throws ClientException {
		// The caller's pairs come first, then client_id and client_secret. The form is URL-encoded
		// directly, without the token signing that request applies.
		ClientParameters p = params(kv);
		p.add("client_id", appKey);
		p.add("client_secret", appSecret);
		// The raw reply text is handed to Token. If no access token can be read from it, the call
		// fails here with status 200 instead of returning an unusable token.
		Token t = new Token(text(exec(formPost(Server.URL_OAUTH_TOKEN, encode(p)))));
		if (t.getToken() == null) {
			throw new ClientException("no access_token in reply", 200);
		}
		return t;
	}

	public Token getOAuth2AccessToken(Context c, String username, String password, int userType) throws ClientException {
		// The assignment makes the new token this client's signing token before it is returned. If
		// anything fails, token() throws first and the previous token stays in place.
		return mToken = token(APP_KEY, APP_SECRET, "grant_type", "password", "username", username, "password", password, "user_type", userType);
	}

	public Token getOAuth2AccessTokenForOtherApp(Context c, String username, String password, int userType, String appKey, String appSecret) throws ClientException {
		// Unlike the login above, the token is only returned and never stored, so this client
		// keeps signing with its own token.
		return token(appKey, appSecret, "grant_type", "password", "username", username, "password", password, "user_type", userType);
	}

	public Token refreshOAuth2AccessToken(Context c, String refreshToken) throws ClientException {
		// On success mToken is replaced. The form carries grant_type=refresh_token and
		// refresh_token set to the given value, then this app's client_id and client_secret.
		return mToken = token(APP_KEY, APP_SECRET, "grant_type", "refresh_token", "refresh_token", refreshToken);
	}

	// ---------------------------------------------------------------- account

	public User getUser(Context c) throws ClientException {
		// No pairs are sent besides the signed fields.
		return call(c, getSERVER().ACCOUNT_GETLOGGEDINUSER, User.class);
	}

	public V2User getLoggedUserInfo(Context c) throws ClientException {
		return call(c, getSERVER().URL_GET_LOGGED_USERINFO, V2User.class);
	}

	public V2User getUserAllInfo(Context c, long userId) throws ClientException {
		// userId is sent as uid, in decimal text.
		return call(c, getSERVER().URL_GET_USERINFO, V2User.class, "uid", userId);
	}

	public UserInfo getUserInfo(Context c, long userId) throws ClientException {
		return call(c, getSERVER().USER_GET_USERINFO, UserInfo.class, "uid", userId);
	}

	/** The user's picture: the local file at imagePath. */
	public Result profileimage(Context c, String imagePath) throws ClientException {
		// Only the file and filename pairs are added to the signed fields. A path that does not
		// point at a file sends no picture, with no local error.
		return upload(c, getSERVER().ACCOUNT_PROFILEIMAGE, Result.class, imagePath);
	}

	public SpaceInfo getUserSpaceInfo(Context c, long userId) throws ClientException {
		return call(c, getSERVER().USER_SPACE_INFO, SpaceInfo.class, "uid", userId);
	}

	public boolean changeSex(Context c, String sex) throws ClientException {
		// The reply body is a bare JSON true or false, unboxed on return. A JSON null reply fails
		// in parse as "empty reply" before unboxing, so it never causes a NullPointerException
		// here.
		return this.<Boolean>call(c, getSERVER().URL_CHANGE_SEX, Boolean.class, "sex", sex);
	}

	public boolean changeBirthday(Context c, String year, String monthday) throws ClientException {
		return this.<Boolean>call(c, getSERVER().URL_CHANGE_BIRTHDAY, Boolean.class, "year", year, "monthday", monthday);
	}

	public List<V2User> getParentStudentInfo(Context c, long userId) throws ClientException {
		return call(c, getSERVER().URL_GET_PARENTSTUDENT_INFO, listOf(V2User.class), "uid", userId);
	}

	public Result getCheckNum(Context c, int userType, String tel) throws ClientException {
		return call(c, getSERVER().URL_GET_CHECK_NUM, Result.class, "user_type", userType, "tel", tel);
	}

	public Result setNewPwd(Context c, int userType, String tel, String newPwd, String checkNum) throws ClientException {
		return call(c, getSERVER().URL_SET_NEW_PWD, Result.class, "user_type", userType, "tel", tel, "password", newPwd, "code", checkNum);
	}

	public Result getNumState(Context c) throws ClientException {
		return call(c, getSERVER().URL_SET_GET_NUM_STATE, Result.class);
	}

	public Result setNumState(Context c, int state) throws ClientException {
		return call(c, getSERVER().URL_SET_NUM_SHOW_STATE, Result.class, "state", state);
	}

	public App fetchupdate(Context c, String query) throws ClientException {
		String url = getSERVER().VERSION_INFO;
		// query is appended to the URL as given, without encoding, while the signed form still
		// goes in the POST body.
		return call(c, url + (url.indexOf('?') < 0 ? "?" : "&") + query, App.class);
	}

	public GetPicRet getShowPic(Context c, int type) throws ClientException {
		return call(c, getSERVER().URL_NEW_PIC, GetPicRet.class, "type", type);
	}

	/** Reply {"content": "text to share"}. */
	public String getShareContent(final Context c, final String channel) {
		// Any failure, including a reply without a content member, gives null instead of an
		// exception.
		return quiet(() -> field(c, getSERVER().URL_SHARE_CONTENT, "content", "channel", channel));
	}

	// ---------------------------------------------------------------- contacts

	public Friends GetFriendGroup(Context c, long uid) throws ClientException {
		return call(c, getSERVER().FRIENDGROUP_NEW_V3, Friends.class, "uid", uid);
	}

	public List<Group> getContacts(Context c, int type) throws ClientException {
		return call(c, getSERVER().USER_GET_CONTACTS, listOf(Group.class), "type", type);
	}

	public Result addfriend(Context c, long friendId, String message) throws ClientException {
		return call(c, getSERVER().URL_ACCOUNT_ADDFRIEND, Result.class, "friendid", friendId, "message", message);
	}

	public Result2 deleteFriendV2(Context c, long friendId) throws ClientException {
		return call(c, getSERVER().URL_ACCOUNT_DELETEFRIEND, Result2.class, "friendid", friendId);
	}

	public List<singleUser> getFriendList(Context c, String search, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_FIND_FRIEND, listOf(singleUser.class), "keyword", search, "page", page, "pagesize", pageSize);
	}

	public V2Cluster getClusterInfo(Context c, String toUserId, String type) throws ClientException {
		return call(c, getSERVER().URL_SETUP_CLUSTER, V2Cluster.class, "touserid", toUserId, "type", type);
	}

	/** The session's messages, oldest first; page 1 holds the latest pageSize of them. */
	public List<V2Message> getHistoryMessage(Context c, String taskId, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_GET_HISTORY_MESSAGE, listOf(V2Message.class), "taskid", taskId, "page", page, "pagesize", pageSize);
	}

	/** type 1 text or emoticon (content), 2 picture, 3 voice (the file at path); the reply is the message as stored. */
	public V2Message sendMessage(Context c, String taskId, String toUserId, int type, String content, String path, String voiceLength) throws ClientException {
		// A path that points at a file adds the file and filename pairs after the others. A null
		// content or voiceLength is left out of the form, so a picture or voice message can pass
		// null content.
		return upload(c, getSERVER().URL_SEND_MESSAGE, V2Message.class, path, "taskid", taskId, "touserid", toUserId, "type", type, "content", content, "voicelength", voiceLength);
	}

	/** Local parse of an IM message; null if unreadable. */
	public V2Message getReceiveMessage(final String json) {
		// Parses locally, with no network. An empty or malformed string both give null.
		return quiet(() -> parse(json, V2Message.class));
	}

	/** Local parse of a push message; null if unreadable. */
	public JGPushMessage getJGPushMessage(final String json) {
		return quiet(() -> parse(json, JGPushMessage.class));
	}

	// ---------------------------------------------------------------- SMS

	public List<RecvBox> getRecvBox(Context c, String yyyymm, int type, long maxMsgId) throws ClientException {
		// The month goes as yyyymm text and maxMsgId as maxmsgid. All three values are primitives
		// or a string the caller fills, so each pair is sent unless yyyymm is null.
		return call(c, getSERVER().URL_GET_RECVBOX, listOf(RecvBox.class), "month", yyyymm, "querytype", type, "maxmsgid", maxMsgId);
	}

	public List<SendBox> getSendBox(Context c, String yyyymm, int type, long maxMsgId) throws ClientException {
		return call(c, getSERVER().URL_GET_SENDBOX, listOf(SendBox.class), "month", yyyymm, "querytype", type, "maxmsgid", maxMsgId);
	}

	public List<FavBox> getFavBox(Context c, int limit, int type, long maxMsgId) throws ClientException {
		return call(c, getSERVER().URL_GET_FAVBOX, listOf(FavBox.class), "limit", limit, "querytype", type, "maxmsgid", maxMsgId);
	}

	public Result sendSMS(Context c, int protocolType, String recvIds, String content, int recvType, Long replyMsgId, boolean isJm, String time, long studentId) throws ClientException {
		// replyMsgId is a boxed Long, so null drops replymsgid from the form and a value sends it.
		// isJm is sent as 1 or 0, not as true or false.
		return call(c, getSERVER().URL_SEND_SMS, Result.class, "protocoltype", protocolType, "recvids", recvIds, "content", content,
				"recvtype", recvType, "replymsgid", replyMsgId, "isjm", isJm ? 1 : 0, "time", time, "studentid", studentId);
	}

	public Result addSMSFav(Context c, long msgId, int msgType, String senderId, String senderName, String content, String time, long studentId) throws ClientException {
		return call(c, getSERVER().URL_SMS_ADDFAV, Result.class, "msgid", msgId, "msgtype", msgType, "senderid", senderId,
				"sendername", senderName, "content", content, "time", time, "studentid", studentId);
	}

	// ---------------------------------------------------------------- dynamics, growing, comments, praise

	/** Callers pass (classId, 0, page, -1): the first int is the page size (0 = server default). */
	public GetDyncamicRet getClassDynamicV2(Context c, long classId, int start, int pageSize, int flag) throws ClientException {
		return call(c, getSERVER().URL_CLASS_DYNAMIC_V2, GetDyncamicRet.class, "classid", classId, "pagesize", start, "page", pageSize, "flag", flag);
	}

	public GetDyncamicRet getFriendDynamicV2(Context c, int start, int pageSize, int flag) throws ClientException {
		// Same mapping as getClassDynamicV2: start is sent as pagesize and pageSize as page.
		return call(c, getSERVER().URL_FRIEND_DYNAMIC_V2, GetDyncamicRet.class, "pagesize", start, "page", pageSize, "flag", flag);
	}

	public Result2 deleteDynamicV2(Context c, long postId) throws ClientException {
		return call(c, getSERVER().URL_DELETE_DYNAMIC_V2, Result2.class, "postid", postId);
	}

	public GetDyncamicRet getClassGrowing(Context c, long classId, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_CLASS_GROWING, GetDyncamicRet.class, "classid", classId, "page", page, "pagesize", pageSize);
	}

	public GetDyncamicRet getUserGrowing(Context c, long studentId, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_USER_GROWING, GetDyncamicRet.class, "studentid", studentId, "page", page, "pagesize", pageSize);
	}

	public Result2 addGrowingup(Context c, String content, String imagePath, long growingId) throws ClientException {
		// growingid is always sent, because a primitive long cannot be null. The picture is
		// optional, as in upload.
		return upload(c, getSERVER().URL_SEND_GROWING, Result2.class, imagePath, "content", content, "growingid", growingId);
	}

	public Result2 addCommentGrowing(Context c, int appId, long recordId, long recordUserId, String content) throws ClientException {
		return call(c, getSERVER().URL_ADD_COMMENT_GROWING, Result2.class, "appid", appId, "recordid", recordId, "touserid", recordUserId, "content", content);
	}

	public Result2 addPraiseGrowing(Context c, String appId, String recordId) throws ClientException {
		return call(c, getSERVER().URL_ADD_PRAISE_GROWING, Result2.class, "appid", appId, "recordid", recordId);
	}

	public Result2 cancelPraiseGrowing(Context c, String appId, String recordId) throws ClientException {
		return call(c, getSERVER().URL_CANCEL_PRAISE_GROWING, Result2.class, "appid", appId, "recordid", recordId);
	}

	public Result2 deleteCommentGrowing(Context c, long commentId) throws ClientException {
		return call(c, getSERVER().URL_DELETE_COMMENT_GROWING, Result2.class, "commentid", commentId);
	}

	public Result2 addCommentV2(Context c, long appId, long recordId, long recordUserId, String content) throws ClientException {
		return call(c, getSERVER().URL_ADD_COMMENT_V2, Result2.class, "appid", appId, "recordid", recordId, "touserid", recordUserId, "content", content);
	}

	public Result2 replyCommentV2(Context c, long commentId, String content) throws ClientException {
		return call(c, getSERVER().URL_REPLY_COMMENT_V2, Result2.class, "commentid", commentId, "content", content);
	}

	public Result2 deleteCommentV2(Context c, long commentId) throws ClientException {
		return call(c, getSERVER().URL_DELETE_COMMENT_V2, Result2.class, "commentid", commentId);
	}

	public GetLevelCommentsRet getLevelComments(Context c, long appId, long recordId, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_GET_COMMENTS_V2, GetLevelCommentsRet.class, "appid", appId, "recordid", recordId, "page", page, "pagesize", pageSize);
	}

	public GetPraiseListRet getPraiseList(Context c, long appId, long recordId) throws ClientException {
		return call(c, getSERVER().URL_GET_PRAISE_LIST, GetPraiseListRet.class, "appid", appId, "recordid", recordId);
	}

	public Result2 addPraise(Context c, String appId, String recordId) throws ClientException {
		return call(c, getSERVER().URL_ADD_PRAISE, Result2.class, "appid", appId, "recordid", recordId);
	}

	public Result2 cancelPraise(Context c, String appId, String recordId) throws ClientException {
		return call(c, getSERVER().URL_CANCEL_PRAISE, Result2.class, "appid", appId, "recordid", recordId);
	}

	public List<GetCommentRet> getComment(Context c, long appId, long recordId, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_GET_COMMENT, listOf(GetCommentRet.class), "appid", appId, "recordid", recordId, "page", page, "pagesize", pageSize);
	}

	public Result addComment(Context c, long appId, long recordId, long recordUserId, String content) throws ClientException {
		return call(c, getSERVER().URL_ADD_COMMENT, Result.class, "appid", appId, "recordid", recordId, "touserid", recordUserId, "content", content);
	}

	public Result replyComment(Context c, long commentId, String content) throws ClientException {
		return call(c, getSERVER().URL_REPLY_COMMENT, Result.class, "commentid", commentId, "content", content);
	}

	public Result delComment(Context c, long commentId) throws ClientException {
		return call(c, getSERVER().URL_DELETE_COMMENT, Result.class, "commentid", commentId);
	}

	// ---------------------------------------------------------------- blogs

	public GetBlogListRet getBlogListV2(Context c, long uid, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_GET_BLOG_LIST_V2, GetBlogListRet.class, "uid", uid, "page", page, "pagesize", pageSize);
	}

	public GetBlogDetailRet getBlogDetailV2(Context c, long blogId) throws ClientException {
		return call(c, getSERVER().URL_GET_BLOG_DETAIL_V2, GetBlogDetailRet.class, "blogid", blogId);
	}

	public Result2 deleteBlogV2(Context c, long blogId) throws ClientException {
		return call(c, getSERVER().URL_DELETE_BLOG_V2, Result2.class, "blogid", blogId);
	}

	public Result2 deleteBlog(Context c, long blogId) throws ClientException {
		return call(c, getSERVER().URL_DELETE_BLOG, Result2.class, "blogid", blogId);
	}

	public BlogBean blogDetail(Context c, long uid, long blogId) throws ClientException {
		return call(c, getSERVER().URL_BLOG_DETAIL, BlogBean.class, "uid", uid, "blogid", blogId);
	}

	/** Same endpoint as getBlogDetailV2, reply {code, desc, data: BlogBean} unwrapped. */
	public BlogBean getEduBlogDetailV2a(Context c, long uid, long blogId, String flag, long eduInfoId) throws ClientException {
		// Sends the uid and blogid pairs plus flag and eduinfoid; a null flag leaves its pair out.
		return data(c, getSERVER().URL_GET_BLOG_DETAIL_V2, BlogBean.class, "uid", uid, "blogid", blogId, "flag", flag, "eduinfoid", eduInfoId);
	}

	public Result addBlogComment(Context c, long uid, long blogId, String content) throws ClientException {
		return call(c, getSERVER().BLOG_ADD_COMMENT, Result.class, "uid", uid, "blogid", blogId, "content", content);
	}

	public Result forwardBlog(Context c, long uid, long blogId) throws ClientException {
		return call(c, getSERVER().BLOG_FORWARD, Result.class, "uid", uid, "blogid", blogId);
	}

	public Result shareBlog(Context c, long blogId, String desc) throws ClientException {
		return call(c, getSERVER().BLOG_SHARE, Result.class, "blogid", blogId, "description", desc);
	}

	// ---------------------------------------------------------------- talks (shuoshuo / mood)

	public GetTalksRet getShuoshuoNew(Context c, long uid, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_GET_TALKS_V2, GetTalksRet.class, "uid", uid, "page", page, "pagesize", pageSize);
	}

	public GetShuoshuoDetailRet getShuoshuoDetailV2(Context c, long id) throws ClientException {
		return call(c, getSERVER().URL_GET_TALK_DETAIL_V2, GetShuoshuoDetailRet.class, "talkid", id);
	}

	public ShuoShuoBeanNew getShuoshuoDetailNew(Context c, long id) throws ClientException {
		return call(c, getSERVER().URL_GET_SHUOSHUO_DETAIL_NEW, ShuoShuoBeanNew.class, "talkid", id);
	}

	public Result2 addShuoshuoV3a(Context c, String content, String imagePath) throws ClientException {
		return upload(c, getSERVER().URL_SEND_PIC_SHUOSHUO_V3, Result2.class, imagePath, "content", content);
	}

	public Result addMood(Context c, String content) throws ClientException {
		return call(c, getSERVER().SHUOSHUO_ADD, Result.class, "content", content);
	}

	public Result deleteMood(Context c, long id) throws ClientException {
		return call(c, getSERVER().URL_DELETE_MOOD, Result.class, "talkid", id);
	}

	public Result addSSComment(Context c, long toUid, long id, String content, long cmtType) throws ClientException {
		return call(c, getSERVER().SHUOSHUO_ADD_COMMENT, Result.class, "touserid", toUid, "talkid", id, "content", content, "cmttype", cmtType);
	}

	public Result forwardSS(Context c, String content) throws ClientException {
		return call(c, getSERVER().SHUOSHUO_FORWARD, Result.class, "content", content);
	}

	// ---------------------------------------------------------------- albums, photos

	/** p comes from AlbumGetAlbumsRequestParam: uid, page, pagesize. */
	public GetAlbumsRet getAlbumsV2(Context c, ClientParameters p) throws ClientException {
		// p is posted as the caller built it. Unlike call, its pairs are not filtered for null
		// values here.
		return parse(post(c, getSERVER().URL_GET_ALBUMS_LIST_V2, p), GetAlbumsRet.class);
	}

	public Result2 createAlbumsV2(Context c, String name, String desc, int type, int seeType, int allowComment, int allowReprint, int hideInfo, String question, String answer) throws ClientException {
		return call(c, getSERVER().URL_CREATE_ALBUM_V2, Result2.class, "name", name, "description", desc, "type", type, "seetype", seeType,
				"allowcomment", allowComment, "allowreprint", allowReprint, "hideinfo", hideInfo, "question", question, "answer", answer);
	}

	public GetAlbumPhotosRet albumPhotosV2(Context c, long albumId, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_GET_PHOTO_LIST_V2, GetAlbumPhotosRet.class, "albumid", albumId, "page", page, "pagesize", pageSize);
	}

	public List<PhotoBean> albumPhotos(Context c, long uid, long albumId, int page, String orderby) throws ClientException {
		return call(c, getSERVER().ALBUM_PHOTOS, listOf(PhotoBean.class), "uid", uid, "albumid", albumId, "page", page, "orderby", orderby);
	}

	public GetPhotoDetailRet photoSingleV2(Context c, long photoId) throws ClientException {
		return call(c, getSERVER().URL_GET_PHOTO_V2, GetPhotoDetailRet.class, "photoid", photoId);
	}

	public Result2 uploadPhotoV2(Context c, String desc, long albumId, String path) throws ClientException {
		return upload(c, getSERVER().URL_PHOTO_UPLOAD_V2, Result2.class, path, "description", desc, "albumid", albumId);
	}

	/** Chat picture upload: Result.description is the picture reference then sent in the chat. */
	public Result uploadPhoto(Context c, String desc, long albumId, String path) throws ClientException {
		return upload(c, getSERVER().PHOTO_UPLOAD, Result.class, path, "description", desc, "albumid", albumId);
	}

	public Result deletePhoto(Context c, long photoId) throws ClientException {
		return call(c, getSERVER().URL_DELETE_PHOTO, Result.class, "photoid", photoId);
	}

	public Result addPhotoComment(Context c, long uid, long photoId, String content) throws ClientException {
		return call(c, getSERVER().PHOTO_ADD_COMMENT, Result.class, "uid", uid, "photoid", photoId, "content", content);
	}

	// ---------------------------------------------------------------- guestbook

	public GetMessageLeavesRet getParentMessageLeavesV2(Context c, long uid, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_GET_PARENT_MESSAGE_LEAVES_V2, GetMessageLeavesRet.class, "uid", uid, "page", page, "pagesize", pageSize);
	}

	public GetMessageLeavesRet getAllMessageLeavesV2(Context c, long uid, long parentId, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_GET_ALL_MESSAGE_LEAVES_V2, GetMessageLeavesRet.class, "uid", uid, "parentid", parentId, "page", page, "pagesize", pageSize);
	}

	public Result2 addGuestBookV2(Context c, long parentId, String content, long toUid) throws ClientException {
		return call(c, getSERVER().URL_GUESTBOOK_ADD_V2, Result2.class, "parentid", parentId, "content", content, "touserid", toUid);
	}

	public Result2 deleteGuestBookV2(Context c, long id) throws ClientException {
		return call(c, getSERVER().URL_GUESTBOOK_DELETE_V2, Result2.class, "guestbookid", id);
	}

	// ---------------------------------------------------------------- education news, activities

	public EduNewsRet getEduNews(Context c, String sectionIds, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_EDU_NEWS, EduNewsRet.class, "sectionids", sectionIds, "page", page, "pagesize", pageSize);
	}

	public EduNewsDetailRet getEduNewsDetail(Context c, String id) throws ClientException {
		return call(c, getSERVER().URL_EDU_NEWS_DETAIL, EduNewsDetailRet.class, "newsid", id);
	}

	public V2EduNewsRet getEduNewsV2(Context c, String sectionIds, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_EDU_NEWS_V2, V2EduNewsRet.class, "sectionids", sectionIds, "page", page, "pagesize", pageSize);
	}

	/** Reply {code, desc, data: V2EduNewsData} unwrapped. */
	public V2EduNewsData getEduNewsDetailV2(Context c, long eduInfoId) throws ClientException {
		return data(c, getSERVER().URL_EDU_NEWS_DETAIL_V2, V2EduNewsData.class, "eduinfoid", eduInfoId);
	}

	public LogRet addLog(Context c, long appId, long sourceType, String sourceId) throws ClientException {
		return call(c, getSERVER().URL_LOG_CLICK_TIMES, LogRet.class, "appid", appId, "sourcetype", sourceType, "sourceid", sourceId);
	}

	/** lastId = id of the last action already shown (0 = first page). */
	public ActMainRet getRainbowAction(Context c, long userId, int type, int cityId, int flag, long id, int pageCount) throws ClientException {
		// The id argument is what is sent as lastid.
		return call(c, getSERVER().URL_RAINBOW_ACT_QUERY, ActMainRet.class, "uid", userId, "type", type, "cityid", cityId, "flag", flag, "lastid", id, "pagesize", pageCount);
	}

	public ActionDetailRet getRainbowActionById(Context c, long id) throws ClientException {
		return call(c, getSERVER().URL_RAINBOW_ACT_DETAIL, ActionDetailRet.class, "actid", id);
	}

	public Result takeInAction(Context c, long id) throws ClientException {
		return call(c, getSERVER().URL_RAINBOW_ACT_TAKE_IN, Result.class, "actid", id);
	}

	// ---------------------------------------------------------------- app centre

	/** terminalType as OuterAppDetail.terminalType: 1 iOS, 2 Android. */
	public GetWonderfulAppListRet getWonderfulAppList(Context c, int terminalType) throws ClientException {
		return call(c, getSERVER().URL_GET_WONDERFUL_APP_LIST, GetWonderfulAppListRet.class, "terminaltype", terminalType);
	}

	// ---------------------------------------------------------------- cloud disk

	private static String wpId(Object o) {
		// A WpCataLog yields its catalogID and a WpContent its contentID. Anything else goes
		// through String.valueOf, so a plain id string passes unchanged and null becomes "null". A
		// WpCataLog whose catalogID is null yields null, so params drops that pair.
		return o instanceof WpCataLog ? ((WpCataLog) o).catalogID : o instanceof WpContent ? ((WpContent) o).contentID : String.valueOf(o);
	}

	public WpDirRet getMyWp(Context c) throws ClientException {
		return call(c, getSERVER().URL_CAIYUN_GET_MY_WP, WpDirRet.class);
	}

	public WpDirRet getFolderDetail(Context c, String catalogId, String path, int page) throws ClientException {
		// page is always sent; a null catalogId or path drops that pair.
		return call(c, getSERVER().URL_CAIYUN_GET_FOLDER, WpDirRet.class, "catalogid", catalogId, "path", path, "page", page);
	}

	public CaiyunUseSize getMyWpSize(Context c) throws ClientException {
		return call(c, getSERVER().URL_CAIYUN_GET_MY_WP_SIZE, CaiyunUseSize.class);
	}

	public WpShareDataRet getFriendShareWp(Context c, int page) throws ClientException {
		return call(c, getSERVER().URL_CAIYUN_GET_FRIND_SHARE, WpShareDataRet.class, "page", page);
	}

	public WpSearchFileRet searchFileWp(Context c, String catalogId, String name, int page) throws ClientException {
		return call(c, getSERVER().URL_CAIYUN_SEARCH_FILE, WpSearchFileRet.class, "catalogid", catalogId, "name", name, "page", page);
	}

	public WpFileDetail getFileDetailWp(Context c, String contentId, String path) throws ClientException {
		return call(c, getSERVER().URL_CAIYUN_FILE_SHARE_DETAIL, WpFileDetail.class, "contentid", contentId, "path", path);
	}

	public List<WpComment> getCommentsWp(Context c, String contentId) throws ClientException {
		return call(c, getSERVER().URL_CAIYUN_GET_COMMENT, listOf(WpComment.class), "contentid", contentId);
	}

	public Result AddCommentWp(Context c, String contentId, String content, long parentCommentId) throws ClientException {
		// parentCommentId is a primitive, so parentid is always sent.
		return call(c, getSERVER().URL_CAIYUN_ADD_COMMENT, Result.class, "contentid", contentId, "content", content, "parentid", parentCommentId);
	}

	public Result delCommentWp(Context c, long commentId) throws ClientException {
		return call(c, getSERVER().URL_CAIYUN_DEL_COMMENT, Result.class, "commentid", commentId);
	}

	public Result delFileWp(Context c, String contentId) throws ClientException {
		return call(c, getSERVER().URL_CAIYUN_DEL_FILE, Result.class, "contentid", contentId);
	}

	/** The reply body is the file itself; it is written to localPath. */
	public Result downFileWp(Context c, String contentId, String localPath, String sharePath) throws ClientException {
		// Signed the same way as request, but the raw bytes from exec are kept instead of being
		// decoded as text, so a binary file arrives intact. Any reply with status 200 is written
		// as the file, whatever its content.
		String form = new OAuth2AccessTokenHeader().getAuthHeader(params("contentid", contentId, "path", sharePath), mToken);
		byte[] bytes = exec(formPost(getSERVER().URL_CAIYUN_DOWN_FILE, form));
		File f = new File(localPath);
		// mkdirs' result is not checked. A folder that cannot be made shows up as a
		// FileOutputStream failure below, with status 100.
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		// try-with-resources closes the stream both on success and when the write fails. An
		// existing file at localPath is overwritten.
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		} catch (IOException e) {
			throw new ClientException(ClientException.STATUSCODE_IOEXCEPTION, e);
		}
		// The result is built locally, not read from the server. success and result 1 only mean
		// the bytes were written.
		Result r = new Result();
		r.success = true;
		r.result = 1;
		return r;
	}

	/** contentId may be "sharePath/contentId" for a friend's shared file. */
	public Result copyFileWp(Context c, String contentId, String toCatalogId) throws ClientException {
		return call(c, getSERVER().URL_CAIYUN_COPY_FILE, Result.class, "contentid", contentId, "tocatalogid", toCatalogId);
	}

	/** A WpCataLog is sent as catalogid, a WpContent as contentid; userIds like "1, 2". */
	public Result shareWp(Context c, Object catalogOrContent, String userIds) throws ClientException {
		// Key and value are picked by type. A WpContent with contentID "c9" sends contentid=c9,
		// and any non-WpCataLog object is also sent as contentid.
		return call(c, getSERVER().URL_CAIYUN_SHARE, Result.class, catalogOrContent instanceof WpCataLog ? "catalogid" : "contentid", wpId(catalogOrContent), "userids", userIds);
	}

	public Result moveFileWp(Context c, String contentId, String toCatalogId) throws ClientException {
		return call(c, getSERVER().URL_CAIYUN_MOVE_FILE, Result.class, "contentid", contentId, "tocatalogid", toCatalogId);
	}

	/** A WpCataLog goes to catalogRename with catalogid, anything else to contentRename with contentid. */
	public Result renameWp(Context c, Object catalogOrContent, String newName, String desc) throws ClientException {
		boolean dir = catalogOrContent instanceof WpCataLog;
		// dir picks both the URL and the key name, so the two always agree. A null desc drops
		// description.
		return call(c, dir ? getSERVER().URL_CAIYUN_RENAME_FOLDER : getSERVER().URL_CAIYUN_RENAME_FILE, Result.class,
				dir ? "catalogid" : "contentid", wpId(catalogOrContent), "name", newName, "description", desc);
	}

	public Result getOutlinkWp(Context c, String contentId) throws ClientException {
		return call(c, getSERVER().URL_CAIYUN_GET_OUTLINK, Result.class, "contentid", contentId);
	}

	/** catalogid = the parent folder. */
	public Result CreateFolderWp(Context c, String parentCatalogId, String name) throws ClientException {
		return call(c, getSERVER().URL_CAIYUN_CREATE_FOLDER, Result.class, "catalogid", parentCatalogId, "name", name);
	}

	public Result uploadWp(Context c, String catalogId, String name, String desc, String tag, String localFile) throws ClientException {
		// catalogId names the target folder. The file is read whole and Base64-encoded as in
		// upload, so memory use grows with file size, at about 4/3 of it for the encoded text.
		return upload(c, getSERVER().URL_CAIYUN_UPLOAD_FILE, Result.class, localFile, "catalogid", catalogId, "name", name, "description", desc, "tag", tag);
	}

	// ---------------------------------------------------------------- writing contest (yzzw)

	public List<Article> getArticles(Context c, int groupId, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_GET_ARTICLES, listOf(Article.class), "groupid", groupId, "page", page, "pagesize", pageSize);
	}

	public List<Article> getMyArticles(Context c, int groupId, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_GET_MY_ARTICLES, listOf(Article.class), "groupid", groupId, "page", page, "pagesize", pageSize);
	}

	public ArticleDetail getArticleDetail(Context c, long writingId) throws ClientException {
		return call(c, getSERVER().URL_GET_ARTICLE_DETAIL, ArticleDetail.class, "writingid", writingId);
	}

	public Result voteArticle(Context c, long writingId) throws ClientException {
		return call(c, getSERVER().URL_VOTE_ARTICLE, Result.class, "writingid", writingId);
	}

	public Result addCommentYzzw(Context c, String content, long writingId, long bossId, long replyUserId, String replyUserNickName) throws ClientException {
		return call(c, getSERVER().URL_YZZW_ADD_COMMENT, Result.class, "content", content, "writingid", writingId, "bossid", bossId,
				"replyuserid", replyUserId, "replynickname", replyUserNickName);
	}

	// ---------------------------------------------------------------- quick count (ks)

	public Result getQuestionsEdition(Context c, int difficulty) throws ClientException {
		// Only difficulty is sent, and the reply is decoded as a plain Result.
		return call(c, getSERVER().URL_KS_QUESTIONS, Result.class, "difficulty", difficulty);
	}

	public KsSaveScoreRet saveScoreKs(Context c, long classId, int difficulty, int passNum) throws ClientException {
		return call(c, getSERVER().URL_KS_SAVE_SCORE, KsSaveScoreRet.class, "classid", classId, "difficulty", difficulty, "passnum", passNum);
	}

	public KsRankRet queryRankKs(Context c, long classId, int type) throws ClientException {
		return call(c, getSERVER().URL_KS_RANK, KsRankRet.class, "classid", classId, "type", type);
	}

	public GetKsRankSqRet getKsRankSq(Context c, int difficulty, int type) throws ClientException {
		return call(c, getSERVER().URL_GET_RANK_SQ, GetKsRankSqRet.class, "difficulty", difficulty, "type", type);
	}

	// ---------------------------------------------------------------- push/message centre

	public SetAliasRet setAliasXxzx(Context c) throws ClientException {
		// No pairs are sent besides the signed fields.
		return call(c, getSERVER().URL_XXZX_SET_ALIAS, SetAliasRet.class);
	}

	public SetTagRet setTagXxzx(Context c) throws ClientException {
		return call(c, getSERVER().URL_XXZX_SET_TAG, SetTagRet.class);
	}

	public List<XxzxMsgPack> getMsgsXxzx(Context c) throws ClientException {
		return call(c, getSERVER().URL_XXZX_GET_MSGS, listOf(XxzxMsgPack.class));
	}

	public XxzxMsgNum getMsgNotReadXxzx(Context c) throws ClientException {
		return call(c, getSERVER().URL_XXZX_GET_MSG_NUM, XxzxMsgNum.class);
	}

	public Result setMsgReadedXxzx(Context c, long messageId) throws ClientException {
		return call(c, getSERVER().URL_XXZX_SET_MSG_READED, Result.class, "messageid", messageId);
	}

	public XxzxMsg getJGMessageDetail(Context c, String messageId) throws ClientException {
		// messageId is a String here and is sent as given; null drops the pair.
		return call(c, getSERVER().URL_JG_FIND_MESSAGE, XxzxMsg.class, "messageid", messageId);
	}

	// ---------------------------------------------------------------- feedback (callers catch nothing: null on failure)

	/** classId is a FAQ category (FeedBackQuestion.classifid), not a school class. */
	public List<FeedBackQuestion> getQuestionList(final Context c, final long classId, final int page, final int pageSize) {
		// The category id goes under classifyid. parse never returns null, and an empty result
		// arrives as an empty list, so null here always means the call failed.
		return quiet(() -> call(c, getSERVER().URL_FEED_BACK_QUESTION_LIST_BY_CLASS, listOf(FeedBackQuestion.class), "classifyid", classId, "page", page, "pagesize", pageSize));
	}

	public List<FeedBackQuestion> getFaqQuestionListByContent(final Context c, final String text, final int page, final int pageSize) {
		return quiet(() -> call(c, getSERVER().URL_FEED_BACK_SEARCH, listOf(FeedBackQuestion.class), "keyword", text, "page", page, "pagesize", pageSize));
	}

	public List<FeedBack> getFeedBackList(final Context c, final int page, final int pageSize) {
		return quiet(() -> call(c, getSERVER().URL_FEED_BACK_MY_LIST, listOf(FeedBack.class), "page", page, "pagesize", pageSize));
	}

	public FeedBack getFeedBack(final Context c, final long id) {
		return quiet(() -> call(c, getSERVER().URL_FEED_BACK_BY_ID, FeedBack.class, "feedbackid", id));
	}

	public Result2 appendFeedBack(final Context c, final long id, final String content) {
		// Returns null on any failure, so callers check for null before reading the result.
		return quiet(() -> call(c, getSERVER().URL_FEED_BACK_SEND_APPEND, Result2.class, "feedbackid", id, "content", content));
	}

	/** The FAQ categories. */
	public List<FeedBackQuestionClazz> getQuestionClassifyList(final Context c) {
		return quiet(() -> call(c, getSERVER().URL_FEED_BACK_QUESTION_CLASS, listOf(FeedBackQuestionClazz.class)));
	}

	/** A new feedback; the picture at picPath (may be null) goes up as in upload. */
	public Result2 sendFeedBack(final Context c, final String content, final String picPath) {
		// A null path, or one that is not a file, sends the content alone.
		return quiet(() -> upload(c, getSERVER().URL_FEED_BACK_SEND, Result2.class, picPath, "content", content));
	}

	// ---------------------------------------------------------------- school notices, cookbook, misc

	public List<SchoolNotice> getSchoolNotice(Context c, long schoolId, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_SCHOOL_NOTICE, listOf(SchoolNotice.class), "schoolid", schoolId, "page", page, "pagesize", pageSize);
	}

	public List<SchoolNotice> getSchoolSearchNotice(Context c, long schoolId, String key, int page, int pageSize) throws ClientException {
		return call(c, getSERVER().URL_SCHOOL_SEARCH_NOTICE, listOf(SchoolNotice.class), "schoolid", schoolId, "keyword", key, "page", page, "pagesize", pageSize);
	}

	public SchoolNoticeDetail getSchoolNoticeDetail(Context c, long noticeId) throws ClientException {
		return call(c, getSERVER().URL_SCHOOL_NOTICE_DETAIL, SchoolNoticeDetail.class, "noticeid", noticeId);
	}

	/** The raw reply text: a JSON object mondayBre…sundaySup, or "" / "{}" for none. */
	public String getCookBooks(Context c, long classId) throws ClientException {
		// The body is returned unparsed, so an empty reply reaches the caller as "" instead of
		// failing as it would in parse.
		return post(c, getSERVER().URL_GETCOOKBOOKS, params("classid", classId));
	}

	/** Reply {"des": "encrypted phone id"}. */
	public String getPhoneIdDES(Context c, String phone) throws ClientException {
		// Fails with "no des" when the reply has no des member or it is JSON null.
		return field(c, getSERVER().URL_GET_EDS, "des", "phone", phone);
	}

	public Result TeacherToFamiliarityNumberDial(Context c, String phone) throws ClientException {
		return call(c, getSERVER().TEACHERTOFAMILIARITYNUMBERDIAL, Result.class, "phone", phone);
	}

	public Result PointToPointDial(Context c, String taskId, String phone) throws ClientException {
		// taskId and phone are sent as given, and a null value drops its pair.
		return call(c, getSERVER().POINTTOPOINTDIAL, Result.class, "taskid", taskId, "phone", phone);
	}
}
