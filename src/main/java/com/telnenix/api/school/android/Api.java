/*
 * Declares the client's remote operations as one interface. Every method takes an Android Context
 * first and reports failure through the checked ClientException. Many list calls page with a start
 * offset, a pagesize, or both. Some reads come in pairs that take the same arguments but return
 * either a data.model type or a Bean type.
 */
package com.telnenix.api.school.android;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.Album;
import com.ralsarex.mobile72.js.data.model.BBS;
import com.ralsarex.mobile72.js.data.model.Blog;
import com.ralsarex.mobile72.js.data.model.CheapieOrder;
import com.ralsarex.mobile72.js.data.model.Comment;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.Friends;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.LeaveMessage;
import com.ralsarex.mobile72.js.data.model.Photo;
import com.ralsarex.mobile72.js.data.model.RecType;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.ResultError;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.data.model.ShuoShuo;
import com.ralsarex.mobile72.js.data.model.SpaceInfo;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.UserInfo;
import com.telnenix.api.school.android.blog.BlogBean;
import com.telnenix.api.school.android.comment.CommentBean;
import com.telnenix.api.school.android.photo.PhotoBean;
import com.telnenix.api.school.android.shuoshuo.ShuoShuoBean;

import java.util.List;

public interface Api {


    User getUser(Context context) throws ClientException;

    /**
     * Arguments arrive as an open ClientParameters bag, so the accepted keys are fixed by the
     * implementation rather than by this signature.
     */
    List<Dynamic> getDynamic(Context context, ClientParameters parameters) throws ClientException;

    /**
     * No pagesize argument, unlike the neighbouring list calls; start is the only paging input.
     */
    List<Blog> getBlogs(Context context, long user_id, int type, int start) throws ClientException;

    List<LeaveMessage> getLeaveMessages(Context context, long user_id, int pagesize, int start) throws ClientException;

    List<User> getguests(Context context, long user_id, int pagesize, int start) throws ClientException;

    List<ShuoShuo> getShuoShuoList(Context context, long user_id, int pagesize, int start) throws ClientException;

    List<Dynamic> getFriendDynamic(Context context, int pagesize, int start, int flag) throws ClientException;

    List<Dynamic> getClassDynamic(Context context, long class_id, int pagesize, int start, int flag) throws ClientException;

    List<Group> getContacts(Context context , int type) throws ClientException;

    UserInfo getUserInfo(Context context, long id) throws ClientException;

    SpaceInfo getUserSpaceInfo(Context context , long user_id) throws ClientException;

    Friends GetFriendGroup(Context context, long uid) throws ClientException;

    List<User> getfriends(Context context, long user_id, int pagesize, int start) throws ClientException;

    List<User> QueryTeacherFamiliarityNumber(Context context) throws ClientException;

    List<BBS> getGuestBook(Context context, long user_id, int start) throws ClientException;

    /**
     * Takes pagesize and an orderby string but no start offset; albumPhotos below instead takes
     * start and no pagesize, with an extra id ahead of user_id.
     */
    List<Photo> getAlbumPhotos(Context context, long user_id, long album_id, int pagesize, String orderby) throws ClientException;
    
    List<PhotoBean> albumPhotos(Context context, long id, long user_id, int start, String orderby) throws ClientException;

    /**
     * Like getDynamic, takes a ClientParameters bag instead of typed arguments.
     */
    List<Album> getAlbums(Context context, ClientParameters parameters) throws ClientException;

    ShuoShuo getShuoShuo(Context context, long id) throws ClientException;

    List<Comment> getSSComments(Context context, long id, int start) throws ClientException;

    Result addfriend(Context context, long uid) throws ClientException;

    Result deletefriend(Context context, long uid) throws ClientException;

    /**
     * uid and time are Strings here, while the other ids in this interface are numeric.
     */
    Result addSMSFav(Context context, long id, int type, String title, String content, String uid, String time,
                     long sfrom) throws ClientException;

    /**
     * Returns ResultError rather than the Result used by the other write calls.
     */
    ResultError pwdset(Context context, String password, String new_password) throws ClientException;

    /**
     * uid is a boxed Long, so a call site may pass null; the other numeric ids are primitives.
     */
    Result sendSMS(Context context, int protocoltype, String recvtype, String content, int recvtxttype, Long uid,
                   boolean isjm, String recv_tel, long theme) throws ClientException;

    List<SendBox> getSendBox(Context context, String action, int start, long theme) throws ClientException;

    List<RecvBox> getRecvBox(Context context, String action, int start, long theme) throws ClientException;

    /**
     * sfrom is an int here but a long in addSMSFav.
     */
    List<FavBox> getFavBox(Context context, int start, int sfrom, long theme) throws ClientException;

    Result addMood(Context context, String mood_content) throws ClientException;

    Result addGuestBook(Context context, long uid, String content) throws ClientException;

    Result addSSComment(Context context, long to_uid, long smsid, String content, long cmt_type) throws ClientException;

    /**
     * Also takes a ClientParameters bag, so its keys are set by the implementation.
     */
    Result replyMessage(Context context, ClientParameters parameters) throws ClientException;

    Result profileimage(Context context, String imagedata) throws ClientException;

    Result addPhotoComment(Context context, long photo_id, long sender_id, String content) throws ClientException;

    Result addBlogComment(Context context, long blog_id, long sender_id, String content) throws ClientException;

    Result editnickname(Context context, String nickname) throws ClientException;

    /**
     * Returns nothing, so only a thrown ClientException signals failure.
     */
    void msgstatus(Context context) throws ClientException;

    List<CheapieOrder> GetOrderType(Context context) throws ClientException;

    List<RecType> GetRecType(Context context) throws ClientException;

    Result TeacherToFamiliarityNumberDial(Context context, String phone) throws ClientException;

    Result PointToPointDial(Context context, String task_id, String phone_number) throws ClientException;

    Result SyncBuss(Context context, int RecvUser, String ShortCut, long Number, String Options) throws ClientException;

    Result feedback(Context context, String content) throws ClientException;

    List<Comment> getPhotoComments(Context context, long photo_id, long sender_id, int start) throws ClientException;
    
    /**
     * Same arguments as getPhotoComments; only the element type of the list differs.
     */
    List<CommentBean> photoComments(Context context, long photo_id, long sender_id, int start) throws ClientException;

    /**
     * Note the order start then pagesize, the reverse of getLeaveMessages and similar calls.
     */
    List<Comment> getBlogComments(Context context, long blog_id, int start, int pagesize) throws ClientException;
    
    /**
     * Same argument order as getBlogComments: start before pagesize.
     */
    List<CommentBean> blogComments(Context context, long blog_id, int start, int pagesize) throws ClientException;

    /**
     * Takes the id as a String, while forwardBlog and most other id arguments use long.
     */
    Result forwardSS(Context context, String id) throws ClientException;

    Result forwardBlog(Context context, long blog_id, long sender_id) throws ClientException;

    Result shareBlog(Context context, long blog_id, String strDesc) throws ClientException;

    Blog getBlogDetail(Context context, long blog_id, long user_id) throws ClientException;
    
    /**
     * Same arguments as getBlogDetail, returning a BlogBean instead of a Blog.
     */
    BlogBean blogDetail(Context context, long blog_id, long user_id) throws ClientException;
    
    /**
     * Same arguments as getShuoShuo, returning the Bean type instead.
     */
    ShuoShuoBean shuoShuoDetail(Context context, long id) throws ClientException;
    
    List<CommentBean> shuoShuoComments(Context context, long sshuo_id, int start, long user_id) throws ClientException;
    
    ShuoShuoBean classMessageDetail(Context context, long id, long user_id) throws ClientException;
    
    PhotoBean photoSingle(Context context, long photo_id) throws ClientException;
    
    Result uploadPhoto(Context context, String url_pic, long album_id, String desc) throws ClientException;
    
}
