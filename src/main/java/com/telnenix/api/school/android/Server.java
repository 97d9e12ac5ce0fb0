/*
 * Holds the client's REST endpoint addresses as strings, each built by joining one server root
 * with a fixed path. The static root is read once, from the system property mobile72.server or a
 * built-in default, when the class initializes. Four static prefixes are derived from that root at
 * the same moment. Each instance field is then computed from those prefixes when a Server object
 * is constructed, so callers read addresses from an instance. Reassigning a static field later
 * affects only prefixes and instances that are computed afterwards; values already built keep
 * their old text.
 */
package com.telnenix.api.school.android;

/**
 * A Server has no behaviour beyond its field initializers. Each new instance re-evaluates every
 * instance field against the static prefixes current at construction time, so two instances can
 * differ if a prefix is reassigned between their creation.
 */
public class Server {

		 public static String URL_SERVER = System.getProperty("mobile72.server", "http://203.0.113.10:8089");
		 public static String URL_OAUTH_TOKEN = URL_SERVER + "/oauth/token";
		 /**
		  * This is the prefix for the unversioned endpoints. Reassigning URL_SERVER afterwards
		  * leaves this value unchanged, because the concatenation has already run.
		  */
		 public static String URL_SERVER_BASE = URL_SERVER + "/api";
		 /**
		  * This resolves to the /api/v3 tree, the same string as URL_SERVER_BASE_V3. Instance
		  * fields built on either prefix therefore land under one path tree.
		  */
		 public static String URL_SERVER_BASE_V2 = URL_SERVER + "/api/v3";
		 /**
		  * This is the prefix for the /client/... endpoints below. Its text equals
		  * URL_SERVER_BASE_V2, so reassigning only one of the two at runtime would separate
		  * endpoints that currently share a host path.
		  */
		 public static String URL_SERVER_BASE_V3 = URL_SERVER + "/api/v3";
		 /**
		  * Its suffix is /api_v2, a path distinct from /api. Only the /message/pushcenter
		  * addresses below are built on it.
		  */
		 public static String URL_SERVER_BASE_V31 = URL_SERVER + "/api_v2";

	public void reloadConfig(String configPath) {
	}

	/**
	 * This plain instance string is not used to build any address here, and every Server starts
	 * with the same value.
	 */
	public String PROVINCE = "JS";

	/**
	 * 短信
	 */
	public String URL_GET_RECVBOX = URL_SERVER_BASE_V3 + "/client/sms.queryInbox";
	public String URL_GET_SENDBOX = URL_SERVER_BASE_V3 + "/client/sms.queryOutbox";
	public String URL_GET_FAVBOX = URL_SERVER_BASE_V3 + "/client/sms.queryFavbox";
	public String URL_SEND_SMS = URL_SERVER_BASE_V3 + "/client/sms.sendSMS";
	public String URL_SMS_ADDFAV = URL_SERVER_BASE_V3 + "/client/sms.addFav";
	public String URL_SMS_DELETEFAV = URL_SERVER_BASE_V3 + "/client/sms.deletefav";

	/**
	 * 获取当前登录用户
	 */
	public String ACCOUNT_GETLOGGEDINUSER = URL_SERVER_BASE + "/account.getLoggedInUser";
	/**
	 * 意见反馈
	 */
	public String ACCOUNT_FEEDBACK = URL_SERVER_BASE + "/account.feedback";
	/**
	 * 密码修改
	 */
	public String ACCOUNT_PWDSET = URL_SERVER_BASE + "/account.pwdset";
	/**
	 * 昵称设置
	 */
	public String ACCOUNT_EDITNICKNAME = URL_SERVER_BASE + "/account.editnickname";
	/**
	 * 用户头像设置
	 */
	public String ACCOUNT_PROFILEIMAGE = URL_SERVER_BASE_V3 + "/client/account.updateHeadImage";
	/**
	 * 删除好友
	 */
	public String ACCOUNT_DELETEFRIEND = URL_SERVER_BASE + "/account.deletefriend";
	/**
	 * 添加好友
	 */
	public String ACCOUNT_ADDFRIEND = URL_SERVER_BASE + "/account.addfriend";
	/**
	 * 获取空间首页信息
	 */
	public String USER_SPACE_INFO = URL_SERVER_BASE + "/user.spaceinfo";
	/**
	 * 获取短信通讯录
	 */
	public String USER_GET_CONTACTS = URL_SERVER_BASE_V3 + "/client/sms.getContacts";
	/**
	 * This is built on the unversioned /api prefix, unlike the contacts address just above, which
	 * uses URL_SERVER_BASE_V3 and a /client segment.
	 */
	public String USER_GET_FRIENDS = URL_SERVER_BASE + "/user.friends";
	/**
	 * 获取个人信息接口
	 */
	public String USER_GET_USERINFO = URL_SERVER_BASE + "/user.getuserinfo";
	public String USER_GET_GUEST = URL_SERVER_BASE + "/user.guest";
	/**
	 * 获取我参加的班级
	 */
	public String USER_CLASSES = URL_SERVER_BASE + "/user.getClasses";
	/**
	 * 好友动态
	 */
	public String URL_FRIEND_DYNAMIC = URL_SERVER_BASE + "/friend.getDyncamic";
	/**
	 * 班级动态
	 */
	public String URL_CLASS_DYNAMIC = URL_SERVER_BASE + "/class.getDyncamic";
	/**
	 * 动态列表
	 */
	public String DYNAMIC_GET = URL_SERVER_BASE + "/dynamic.get";
	/**
	 * 添加留言
	 */
	public String URL_GUESTBOOK_ADD = URL_SERVER_BASE + "/guestbook.add";
	/**
	 * 获取留言
	 */
	public String URL_GUESTBOOK_GET = URL_SERVER_BASE + "/guestbook.get";
	/**
	 * 动态详细
	 */
	public String URL_BLOG_DETAIL = URL_SERVER_BASE + "/blog.get";
	/**
	 * 动态评论列表
	 */
	public String URL_BLOG_COMMENTS = URL_SERVER_BASE + "/blog.getcomments";
	/**
	 * 动态评论添加
	 */
	public String BLOG_ADD_COMMENT = URL_SERVER_BASE + "/blog.addComment";
	/**
	 * 动态转发
	 */
	public String BLOG_FORWARD = URL_SERVER_BASE + "/blog.forward";
	/**
	 * 动态分享
	 */
	public String BLOG_SHARE = URL_SERVER_BASE + "/blog.share";

	/**
	 * 博客、评论列表
	 */
	public String BLOG_LIST = URL_SERVER_BASE + "/blog.getBlogs";

	/**
	 * 获得说说详情
	 * 
	 */
	public String SHUOSHUO_DETAIL = URL_SERVER_BASE + "/mood.get";
	/**
	 * 获得说说评论列表
	 */
	public String SHUOSHUO_COMMENTS = URL_SERVER_BASE + "/mood.getcomments";
	/**
	 * 添加评论
	 * 
	 */
	public String SHUOSHUO_ADD_COMMENT = URL_SERVER_BASE + "/mood.addComment";
	/**
	 * 获取说说转发信息
	 */
	public String SHUOSHUO_FORWARD = URL_SERVER_BASE + "/mood.forward";
	/**
	 * 添加说说
	 */
	public String SHUOSHUO_ADD = URL_SERVER_BASE + "/mood.add";
	/**
	 * 获取说说列表
	 */
	public String SHUOSHUO_LIST = URL_SERVER_BASE + "/mood.gets";

	/**
	 * 相册照片列表
	 */
	public String ALBUM_PHOTOS = URL_SERVER_BASE + "/photo.get";
	/**
	 * 获取照片评论列表
	 */
	public String ALBUM_PHOTO_COMMENTS = URL_SERVER_BASE + "/photo.getComments";

	/**
	 * 照片添加评论
	 */
	public String PHOTO_ADD_COMMENT = URL_SERVER_BASE + "/photo.addComment";
	/**
	 * 照片上传
	 */
	public String PHOTO_UPLOAD = URL_SERVER_BASE + "/photo.upload";
	/**
	 * 相册列表
	 */
	public String ALBUM_PHOTO_LIST = URL_SERVER_BASE + "/photo.getalbums";

	/**
	 * 照片信息详情
	 */
	public String PHOTO_DETAIL = URL_SERVER_BASE + "/photo.getsingle";
	/**
	 * 获取短信留言列表
	 */
	public String LEAVE_MESSAGE_LIST = URL_SERVER_BASE + "/guestbook.gets";
	/**
	 * 留言的回复信息
	 */
	public String LEAVE_MESSAGE_REPLY = URL_SERVER_BASE + "/guestbook.addComment";

	/**
	 * 获取版本信息
	 */
	public String VERSION_INFO = URL_SERVER_BASE + "/queryclientinfo";

	/**
	 * 班级消息列表
	 */
	public String CLASS_MESSAGE = URL_SERVER_BASE + "/mood.getclazzmsg";
	
	/**
	 * 点对点拨打电话
	 * 
	 */
	public String POINTTOPOINTDIAL = URL_SERVER_BASE + "/teacherToParentDial";
	
	/**
	 * 家长查询老师号码
	 * 
	 */
	public String QUERYTEACHERFAMILIARITYNUMBER = URL_SERVER_BASE + "/queryTeacherFamiliarityNumber";
	
	/**
	 * 老师拨打家校通
	 * 
	 */
	public String TEACHERTOFAMILIARITYNUMBERDIAL = URL_SERVER_BASE + "/teacherToFamiliarityNumberDial";

	/**
	 * 业务同步
	 * 
	 */
	public String AD_SYNCBUSS = URL_SERVER_BASE + "/SyncBuss.action";
	/**
	 * These type lookups share the .action suffix and the unversioned prefix with AD_SYNCBUSS, so
	 * the whole group follows URL_SERVER_BASE.
	 */
	public String AD_GETBUSSTYPE = URL_SERVER_BASE + "/GetBussType.action";
	public String AD_GETORDERTYPE = URL_SERVER_BASE + "/GetOrderType.action";
	public String AD_GETRECTYPE = URL_SERVER_BASE + "/GetRecType.action";

	/**
	 * 好友分组
	 */
	public String FRIENDGROUP = URL_SERVER + "/ucenter/friendgroup";

	/**
	 * FRIENDGROUP above hangs directly off URL_SERVER with no /api segment. This one uses
	 * URL_SERVER_BASE_V2 and resolves to /api/v3/user.friendGroup.
	 */
	public String FRIENDGROUP_NEW = URL_SERVER_BASE_V2 + "/user.friendGroup";

	/**
	 * 彩虹行动相关接口
	 */

	public String URL_RAINBOW_ACT_QUERY = URL_SERVER_BASE + "/hd.query";

	/**
	 * Query, detail and join for this activity all use the unversioned /api prefix and differ only
	 * in the method name after hd.
	 */
	public String URL_RAINBOW_ACT_DETAIL = URL_SERVER_BASE + "/hd.detail";

	public String URL_RAINBOW_ACT_TAKE_IN = URL_SERVER_BASE + "/hd.join";

	/**
	 * 教育资讯
	 */
	public String URL_EDU_NEWS = URL_SERVER_BASE + "/push.query";
	/**
	 * 教育资讯详情
	 */
	public String URL_EDU_NEWS_DETAIL = URL_SERVER_BASE + "/push.detail";
	/**
	 * 找朋友
	 */
	public String URL_FIND_FRIEND = URL_SERVER_BASE + "/user.searchuser";
	/**
	 * 新图标
	 */
	public String URL_NEW_PIC = URL_SERVER_BASE + "/push.startphoto";

	/**
	 * 删除照片
	 */
	public String URL_DELETE_PHOTO = URL_SERVER_BASE + "/photo.delete";
	/**
	 * 删除说说
	 */
	public String URL_DELETE_MOOD = URL_SERVER_BASE + "/mood.delete";

	/**
	 * 删除blog
	 */
	public String URL_DELETE_BLOG = URL_SERVER_BASE + "/blog.delete";

	/**
	 * 删除留言
	 */
	public String URL_DELETE_GUESTBOOK = URL_SERVER_BASE + "/guestbook.delete";

	/**
	 * 获取父评论
	 */
	public String URL_GET_COMMENT = URL_SERVER_BASE_V2 + "/comment.getParentComments";
	/**
	 * These comment operations use the V2 prefix without a /client segment, giving
	 * /api/v3/comment.delComment. The /api/v3/client/comment. addresses further down are a
	 * different path.
	 */
	public String URL_DELETE_COMMENT = URL_SERVER_BASE_V2 + "/comment.delComment";
	public String URL_ADD_COMMENT = URL_SERVER_BASE_V2 + "/comment.addComment";
	/**
	 * 回复父评论
	 */
	public String URL_REPLY_COMMENT = URL_SERVER_BASE_V2 + "/comment.replyComment";
	/**
	 * 获取验证码
	 */
	public String URL_GET_CHECK_NUM = URL_SERVER_BASE_V3 + "/client/pass.sendCode";
	/**
	 * 使用验证码更新新密码
	 */
	public String URL_SET_NEW_PWD = URL_SERVER_BASE_V3 + "/client/pass.resetPWD";

	/**
	 * 获取新增标签信息
	 */
	public String URL_GET_NEW_TAG = URL_SERVER_BASE_V2 + "/menu.get";

	/**
	 * 彩云接口
	 */
	public String URL_CAIYUN_GET_MY_WP = URL_SERVER_BASE_V2 + "/mcloud.index";
	public String URL_CAIYUN_GET_MY_WP_SIZE = URL_SERVER_BASE_V2 + "/mcloud.getDiskInfo";
	public String URL_CAIYUN_GET_FRIND_SHARE = URL_SERVER_BASE_V2 + "/mcloud.friend";
	public String URL_CAIYUN_FILE_SHARE_DETAIL = URL_SERVER_BASE_V2 + "/mcloud.detail";
	public String URL_CAIYUN_SEARCH_FILE = URL_SERVER_BASE_V2 + "/mcloud.search";
	public String URL_CAIYUN_GET_FOLDER = URL_SERVER_BASE_V2 + "/mcloud.catalog";
	public String URL_CAIYUN_GET_OUTLINK = URL_SERVER_BASE_V2 + "/mcloud.getOutLink";
	public String URL_CAIYUN_DEL_FILE = URL_SERVER_BASE_V2 + "/mcloud.delete";
	public String URL_CAIYUN_DOWN_FILE = URL_SERVER_BASE_V2 + "/mcloud.download";
	public String URL_CAIYUN_COPY_FILE = URL_SERVER_BASE_V2 + "/mcloud.copy";
	public String URL_CAIYUN_SHARE = URL_SERVER_BASE_V2 + "/mcloud.share";
	public String URL_CAIYUN_MOVE_FILE = URL_SERVER_BASE_V2 + "/mcloud.move";
	public String URL_CAIYUN_RENAME_FILE = URL_SERVER_BASE_V2 + "/mcloud.contentRename";
	public String URL_CAIYUN_RENAME_FOLDER = URL_SERVER_BASE_V2 + "/mcloud.catalogRename";
	public String URL_CAIYUN_UPLOAD_FILE = URL_SERVER_BASE_V2 + "/mcloud.upload";
	public String URL_CAIYUN_CREATE_FOLDER = URL_SERVER_BASE_V2 + "/mcloud.createCatalog";
	public String URL_CAIYUN_GET_COMMENT = URL_SERVER_BASE_V2 + "/mcloud.comments";
	public String URL_CAIYUN_ADD_COMMENT = URL_SERVER_BASE_V2 + "/mcloud.addComment";
	public String URL_CAIYUN_DEL_COMMENT = URL_SERVER_BASE_V2 + "/mcloud.delComment";
	public String URL_CAIYUN_SAVE = URL_SERVER_BASE;// 保存分享文件到我的彩云

	/**
	 * 文章
	 */
	public String URL_GET_ARTICLES = URL_SERVER_BASE_V2 + "/activity/writing.getWriting";
	/**
	 * The writing endpoints insert an /activity segment between the prefix and the method name,
	 * for example /api/v3/activity/writing.getMyWriting.
	 */
	public String URL_GET_MY_ARTICLES = URL_SERVER_BASE_V2 + "/activity/writing.getMyWriting";
	public String URL_GET_ARTICLE_DETAIL = URL_SERVER_BASE_V2 + "/activity/writing.getWritingDetail";
	public String URL_VOTE_ARTICLE = URL_SERVER_BASE_V2 + "/activity/writing.vote";
	public String URL_YZZW_ADD_COMMENT = URL_SERVER_BASE_V2 + "/activity/writing.addComment";

	/**
	 * 打点计时接口
	 */
	public String URL_LOG_CLICK_TIMES = URL_SERVER_BASE_V2 + "/logging.add";

	/**
	 * 设置是否开启数字显示,1表示开启 0表示关闭
	 */
	public String URL_SET_NUM_SHOW_STATE = URL_SERVER_BASE_V2 + "/user.openDn";
	/**
	 * This is the read counterpart of URL_SET_NUM_SHOW_STATE above; both sit on the V2 prefix
	 * under the user. namespace.
	 */
	public String URL_SET_GET_NUM_STATE = URL_SERVER_BASE_V2 + "/user.queryOpenDn";

	/**
	 * 信息中心
	 */
	public String URL_XXZX_SET_TAG = URL_SERVER_BASE_V31 + "/message/pushcenter.setTags";
	/**
	 * Push-center addresses are built on URL_SERVER_BASE_V31, giving paths such as
	 * /api_v2/message/pushcenter.setAlias rather than anything under /api.
	 */
	public String URL_XXZX_SET_ALIAS = URL_SERVER_BASE_V31 + "/message/pushcenter.setAlias";
	public String URL_XXZX_SET_MSG_READED = URL_SERVER_BASE_V31 + "/message/pushcenter.messageReaded";
	public String URL_XXZX_GET_MSGS = URL_SERVER_BASE_V31 + "/message/pushcenter.findMessage";
	public String URL_XXZX_GET_MSG_NUM = URL_SERVER_BASE_V31 + "/message/pushcenter.findUnreadCount";

	/**
	 * 发送文本消息
	 */
	public String URL_SEND_TEXT_MSG = URL_SERVER_BASE_V2 + "";

	/**
	 * 速算
	 */
	public String URL_KS_QUESTIONS = URL_SERVER_BASE_V2 + "/icount.questions";
	/**
	 * Score saving and ranking share the icount. namespace with the questions address above and
	 * with URL_GET_RANK_SQ below.
	 */
	public String URL_KS_SAVE_SCORE = URL_SERVER_BASE_V2 + "/icount.saveScore";
	public String URL_KS_RANK = URL_SERVER_BASE_V2 + "/icount.rank";

	/**
	 * These talk addresses sit on the V2 prefix without /client. URL_SEND_PIC_SHUOSHUO_V3 and
	 * URL_GET_TALKS_V2 further down are the /client/talk. forms.
	 */
	public String URL_SEND_PIC_SHUOSHUO = URL_SERVER_BASE_V2 + "/talk.add";
	public String URL_GET_PIC_SHUOSHUO = URL_SERVER_BASE_V2 + "/talk.getTalks";
	public String URL_GET_SHUOSHUO_DETAIL_NEW = URL_SERVER_BASE_V2 + "/talk.getTalk";

	/**
	 * 四清排行
	 */
	public String URL_GET_RANK_SQ = URL_SERVER_BASE_V2 + "/icount.rank2";

	/**
	 * 播报中心
	 */
	public String URL_QUERY_LOGIN_INFO = URL_SERVER_BASE_V2 + "/bbzx.queryLoginInfo";
	/**
	 * Each bbzx address in this block, from URL_QUERY_LOGIN_INFO through
	 * URL_QUERY_RECORD_BY_SCHOOL, shares the V2 prefix. All ten therefore resolve under
	 * /api/v3/bbzx.
	 */
	public String URL_QUERY_RECORD = URL_SERVER_BASE_V2 + "/bbzx.queryRecord";
	public String URL_DELETE_RECORD = URL_SERVER_BASE_V2 + "/bbzx.deleteRecord";
	public String URL_BBZX_COMMENTS = URL_SERVER_BASE_V2 + "/bbzx.comments";
	public String URL_BBZX_ADD_COMMENT = URL_SERVER_BASE_V2 + "/bbzx.addComment";
	public String URL_BBZX_DEL_COMMENT = URL_SERVER_BASE_V2 + "/bbzx.delComment";
	public String URL_QUERY_CLASS_DEVICE = URL_SERVER_BASE_V2 + "/bbzx.queryClassDevice";
	public String URL_QUERY_LOGIN_USER_BBZX_CLASS = URL_SERVER_BASE_V2 + "/bbzx.queryLoginUserBBZXClass";
	public String URL_QUERY_SCHOOL_DEVICE = URL_SERVER_BASE_V2 + "/bbzx.queryLoginUserSchoolDevice";
	public String URL_QUERY_RECORD_BY_SCHOOL = URL_SERVER_BASE_V2 + "/bbzx.queryRecordBySchool";
	
	
	/**
	 * 精彩应用
	 */
	public String URL_GET_WONDERFUL_APP_LIST = URL_SERVER_BASE_V3 + "/client/app.getWonderfulAppList";
	/**
	 * Both app-list addresses use /client/app. on the V3 prefix; only the method after the dot
	 * differs.
	 */
	public String URL_GET_WONDERFUL_APP_LIST_BY_CONTENT = URL_SERVER_BASE_V3 + "/client/app.getAppListByContent";

	/**
	 * 通讯录
	 */
	public String URL_ACCOUNT_DELETEFRIEND = URL_SERVER_BASE_V3 + "/client/addressbook.deleteFriend";
	/**
	 * The deleteFriend address on the line above is the same string as ACCOUNT_DELETEFRIEND_v2
	 * further down. The two are separate fields, so each must be edited on its own.
	 */
	public String URL_ACCOUNT_ADDFRIEND = URL_SERVER_BASE_V3 + "/client/addressbook.addFriend";
	public String URL_SHARE_CONTENT = URL_SERVER_BASE_V3 +"/client/share.getShareContent";
	/**
	 * 教育资讯
	 */
	public String URL_EDU_NEWS_V2 =  URL_SERVER_BASE_V3 + "/client/eduinfo.query";
	public String URL_EDU_NEWS_DETAIL_V2 =  URL_SERVER_BASE_V3 + "/client/eduinfo.detail";
	/**
	 * This has the same operation name as ACCOUNT_GETLOGGEDINUSER but lives under /api/v3/client
	 * instead of /api, so the two fields point at different paths.
	 */
	public String URL_GET_LOGGED_USERINFO = URL_SERVER_BASE_V3 + "/client/account.getLoggedInUser";
	public String URL_GET_USERINFO = URL_SERVER_BASE_V3 + "/client/account.getUserInfo2";
	
	public String URL_IS_FRIEND = URL_SERVER_BASE_V3 + "/client/addressbook.isFriend";
	/**
	 * 文联
	 */
	public String URL_SETUP_CLUSTER = URL_SERVER_BASE_V3 + "/client/ol.createUserSession";
	/**
	 * The ol. operations, together with URL_SETUP_CLUSTER above, share /client/ol. on the V3
	 * prefix.
	 */
	public String URL_SEND_MESSAGE = URL_SERVER_BASE_V3 + "/client/ol.sendMessage";
	public String URL_GET_HISTORY_MESSAGE = URL_SERVER_BASE_V3 + "/client/ol.getSendMessageList";
	public String URL_GET_USER_FLAG = URL_SERVER_BASE_V3 + "/client/ol.getUserFlag";
	public String URL_SAVE_USER_FLAG = URL_SERVER_BASE_V3 + "/client/ol.saveUserFlag";
	
	public String URL_GET_EDS = URL_SERVER_BASE_V3 + "/client/activities/gprs.encrypt";
	/**
	 * 意见反馈
	 */
	public String URL_FEED_BACK_QUESTION_LIST = URL_SERVER_BASE_V3 + "/client/feedback.getCommonQuestionList";
	/**
	 * All feedback addresses use /client/feedback. on the V3 prefix, so changing the prefix moves
	 * the whole group at once.
	 */
	public String URL_FEED_BACK_QUESTION_CLASS= URL_SERVER_BASE_V3 + "/client/feedback.getQuestionClassifyList";
	public String URL_FEED_BACK_QUESTION_LIST_BY_CLASS = URL_SERVER_BASE_V3 + "/client/feedback.getClassifyQuestionList";
	public String URL_FEED_BACK_SEND = URL_SERVER_BASE_V3 + "/client/feedback.saveFeedBack";
	public String URL_FEED_BACK_SEND_APPEND = URL_SERVER_BASE_V3 + "/client/feedback.updateFeedBackClosely";
	public String URL_FEED_BACK_BY_ID = URL_SERVER_BASE_V3 + "/client/feedback.getFeedBackById";
	public String URL_FEED_BACK_MY_LIST= URL_SERVER_BASE_V3 + "/client/feedback.getMyFeedBacks";
	public String URL_FEED_BACK_SEARCH= URL_SERVER_BASE_V3 + "/client/feedback.getFaqQuestionListByContent";

	/**
	 * 评论
	 */
	public String URL_ADD_PRAISE = URL_SERVER_BASE_V3 + "/client/comment.addPraise";
	public String URL_CANCEL_PRAISE = URL_SERVER_BASE_V3 + "/client/comment.updatePraise";
	/**
	 * This resolves to the same string as URL_GET_COMMENTS_V2 and URL_GET_COMMENTS_GROWING below.
	 * The three are independent fields, so changing one leaves the others on the old path.
	 */
	public String URL_GET_COMMENTS_V3 = URL_SERVER_BASE_V3 + "/client/comment.getLevelComments";
	/**
	 * 动态
	 */
	public String URL_USER_DYNAMIC_V2 = URL_SERVER_BASE_V3 + "/client/dynamic.getUserDyncamic";
	/**
	 * The user, friend, class and delete dynamic addresses share /client/dynamic. on the V3
	 * prefix.
	 */
	public String URL_FRIEND_DYNAMIC_V2 = URL_SERVER_BASE_V3 + "/client/dynamic.getFriendDyncamic";
	public String URL_CLASS_DYNAMIC_V2 = URL_SERVER_BASE_V3 + "/client/dynamic.getClassDyncamic";
	public String URL_DELETE_DYNAMIC_V2 = URL_SERVER_BASE_V3 + "/client/dynamic.delDynamic";
	/**
	 * 评论
	 */
	public String URL_GET_COMMENTS_V2 = URL_SERVER_BASE_V3 + "/client/comment.getLevelComments";
	/**
	 * These comment and praise addresses repeat the strings of the praise fields above and of the
	 * growing fields at the end of the class.
	 */
	public String URL_GET_PRAISE_LIST = URL_SERVER_BASE_V3 + "/client/comment.getPraiseList";
	public String URL_DELETE_COMMENT_V2 = URL_SERVER_BASE_V3 + "/client/comment.deleteComment";
	public String URL_ADD_COMMENT_V2 = URL_SERVER_BASE_V3 + "/client/comment.addComment";
	public String URL_REPLY_COMMENT_V2 = URL_SERVER_BASE_V3 + "/client/comment.replyComment";
	/**
	 * blog
	 */
	public String URL_GET_BLOG_LIST_V2 = URL_SERVER_BASE_V3 + "/client/blog.getBlogs";
	/**
	 * Deleting a blog and fetching its detail share /client/blog. on the V3 prefix with the list
	 * address above.
	 */
	public String URL_DELETE_BLOG_V2 = URL_SERVER_BASE_V3 + "/client/blog.deleteBlog";
	public String URL_GET_BLOG_DETAIL_V2 = URL_SERVER_BASE_V3 + "/client/blog.getBlogDetail";
	/**
	 * 相册
	 */
	public String URL_GET_ALBUMS_LIST_V2 = URL_SERVER_BASE_V3 + "/client/album.getAlbumsList";
	/**
	 * Album creation, upload and the photo queries all sit under /client/album. on the V3 prefix.
	 */
	public String URL_CREATE_ALBUM_V2 = URL_SERVER_BASE_V3 + "/client/album.createAlbum";
	public String URL_PHOTO_UPLOAD_V2 = URL_SERVER_BASE_V3 + "/client/album.photoUpload";
	public String URL_GET_PHOTO_LIST_V2 = URL_SERVER_BASE_V3 + "/client/album.getPhotoList";
	public String URL_GET_PHOTO_V2 = URL_SERVER_BASE_V3 + "/client/album.getPhoto";
	
	/**
	 * 留言板
	 */
	public String URL_GET_PARENT_MESSAGE_LEAVES_V2 = URL_SERVER_BASE_V3 + "/client/guestbook.getParentMessageLeaves";
	/**
	 * The message-board operations use /client/guestbook., unlike URL_GUESTBOOK_ADD above, which
	 * is on the unversioned /api prefix.
	 */
	public String URL_GET_ALL_MESSAGE_LEAVES_V2 = URL_SERVER_BASE_V3 + "/client/guestbook.getAllMessageLeaves";
	public String URL_GUESTBOOK_ADD_V2 = URL_SERVER_BASE_V3 + "/client/guestbook.add";
	public String URL_GUESTBOOK_DELETE_V2 = URL_SERVER_BASE_V3 + "/client/guestbook.delete";
	
	/**
	 * 说说
	 */
	public String URL_SEND_PIC_SHUOSHUO_V3 = URL_SERVER_BASE_V3 + "/client/talk.add";
	public String URL_GET_TALKS_V2 = URL_SERVER_BASE_V3 + "/client/talk.getTalks";
	/**
	 * This resolves to /client/talk.getTalkDetail, the same string as URL_GET_SHUOSHUO_DETAIL_V2
	 * below.
	 */
	public String URL_GET_TALK_DETAIL_V2 = URL_SERVER_BASE_V3 + "/client/talk.getTalkDetail";
	
	public String URL_EDU_INFO_READ_COUNT =  URL_SERVER_BASE_V3 + "/client/eduinfo.readCount";
	
	/**
	 * This is a copy of the URL_ACCOUNT_DELETEFRIEND text under another name. Both are built on
	 * URL_SERVER_BASE_V3 at construction.
	 */
	public String ACCOUNT_DELETEFRIEND_v2 = URL_SERVER_BASE_V3 + "/client/addressbook.deleteFriend";

	public String URL_GET_SHUOSHUO_DETAIL_V2 = URL_SERVER_BASE_V3 + "/client/talk.getTalkDetail";
	
	/**
	 * This is a third friend-group address, /api/v3/client/addressbook.friendGroup, distinct from
	 * FRIENDGROUP and FRIENDGROUP_NEW above.
	 */
	public String FRIENDGROUP_NEW_V3 = URL_SERVER_BASE_V3 + "/client/addressbook.friendGroup";

	public String URL_CHANGE_SEX = URL_SERVER_BASE_V3 + "/client/account.updateSex";
	public String URL_CHANGE_BIRTHDAY = URL_SERVER_BASE_V3 + "/client/account.updateBirthday";
	/**
	 * The notice list, search and detail addresses share /client/notice. on the V3 prefix.
	 */
	public String URL_SCHOOL_NOTICE = URL_SERVER_BASE_V3 + "/client/notice.getNotices";
	public String URL_SCHOOL_SEARCH_NOTICE = URL_SERVER_BASE_V3 + "/client/notice.searchNotices";
	public String URL_SCHOOL_NOTICE_DETAIL = URL_SERVER_BASE_V3 + "/client/notice.getNoticeDetail";
	
	/**
	 * This also uses URL_SERVER_BASE_V31, under the same /message/pushcenter. path as the
	 * push-center block above.
	 */
	public String URL_JG_FIND_MESSAGE = URL_SERVER_BASE_V31 + "/message/pushcenter.findmessagebyid";
	
	
	public String URL_GETCOOKBOOKS = URL_SERVER_BASE_V3 + "/client/cookbook.getCookbooks";

	/**
	 * 微成长
	 */
	public String URL_SEND_GROWING = URL_SERVER_BASE_V3 + "/client/growing.add";
	/**
	 * Growing feeds are read through dynamic. methods, while posting goes through growing.add
	 * above.
	 */
	public String URL_CLASS_GROWING = URL_SERVER_BASE_V3 + "/client/dynamic.getClassGrowing";
	public String URL_USER_GROWING = URL_SERVER_BASE_V3 + "/client/dynamic.getUserGrowing";
	/**
	 * From here through URL_GET_PRAISE_LIST_GROWING, each address is the same string as a
	 * /client/comment. field earlier in the class. They are separate copies built at construction.
	 */
	public String URL_GET_COMMENTS_GROWING = URL_SERVER_BASE_V3 + "/client/comment.getLevelComments";
	public String URL_ADD_COMMENT_GROWING = URL_SERVER_BASE_V3 + "/client/comment.addComment";
	public String URL_REPLY_COMMENT_GROWING = URL_SERVER_BASE_V3 + "/client/comment.replyComment";
	public String URL_DELETE_COMMENT_GROWING = URL_SERVER_BASE_V3 + "/client/comment.deleteComment";;
	public String URL_ADD_PRAISE_GROWING = URL_SERVER_BASE_V3 + "/client/comment.addPraise";
	public String URL_CANCEL_PRAISE_GROWING = URL_SERVER_BASE_V3 + "/client/comment.updatePraise";
	public String URL_GET_PRAISE_LIST_GROWING = URL_SERVER_BASE_V3 + "/client/comment.getPraiseList";
	/**
	 * This is the last field initialized. Like the others, it is evaluated in textual order during
	 * construction, after every static prefix is already set.
	 */
	public String URL_GET_PARENTSTUDENT_INFO = URL_SERVER_BASE_V3 + "/client/account.getParentStudentInfo";
}
