/*
 * Shows one education news item and the comments on its blog post. GetEduNewsTask loads the item's
 * detail and takes a blog id from its source link. If a blog loads, its title, time and HTML body
 * fill the list header, and comments are fetched five per page. Otherwise the source link opens in
 * a browser, or the screen closes. Sending, replying and deleting each reset the page counter and
 * the list, then reload from page one. onClickActionSheet receives every dialog result: the share
 * menu, comment text and the in-app share text. getData runs the task that initParmas creates, so
 * initParmas must run first.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.activity.base.Page;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.customview.TextViewHasLink;
import com.ralsarex.mobile72.js.data.model.CommentNew;
import com.ralsarex.mobile72.js.data.model.GetCommentRet;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.V2EduNewsData;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.widget.ActionSheet;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.ralsarex.mobile72.js.widget.CustomDialogBase;
import com.ralsarex.mobile72.js.widget.EduCommentDialog;
import com.ralsarex.mobile72.js.widget.EduShareEdittextDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Server;
import com.telnenix.api.school.android.blog.BlogBean;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 教育新闻详细
 */
public class EduNewsShowActivity extends BaseActivity2 implements Page, ActionSheet.OnActionSheetSelected,
        DialogInterface.OnCancelListener {
    /**
     * Set to this in initParmas and used as the Context for API calls, dialogs, toasts and the
     * adapter.
     */
    private Context context;

    /**
     * Key for the serialized V2EduNewsData the caller supplies; initParmas reads the same literal
     * "edudata".
     */
    public static final String INTETN_PARAMS_EDU = "edudata";

    public static final String INTETN_PARAMS_EDU_ID = "edu_id";
    public static final String INTENT_PARAMS_BLOG_ID = "blog_id";
    public static final String INTETN_PARAMS_USER = "user";

    /**
     * Next comment page to request, starting at 1. It grows by one after each non-empty page and
     * returns to 1 after a successful send or delete.
     */
    protected int page = 1;
    /**
     * Only stored and returned through the Page interface; comment fetches use page, not this
     * value.
     */
    private int mCurrentPage = 1;
    /**
     * True makes the next SEND a reply to commentId. False makes it a new top-level comment on the
     * blog.
     */
    protected boolean commentFlag = false;// 回复和评论标识

    /**
     * Gates loading on scroll. It is cleared once a later fetch returns an empty page, and set
     * again after a send or delete.
     */
    private boolean hasMore = true;
    /**
     * Lets the first empty comment page pass without the "no more comments" message.
     */
    private boolean first = true;

    /**
     * Shared with CommentListAdapter by reference, so addAll and clear here show in the list after
     * notifyDataSetChanged.
     */
    private List<GetCommentRet> comments = new ArrayList<GetCommentRet>();
    private CommentListAdapter commentListAdapter;

    private V2EduNewsData eduData;
    private BlogBean blog;

    private Button btnWrite;

    private Button btnMenu;
    private Button btnBack;
    private TextView titleTextView;
    private TextView datetimeTextView;
    private TextView contentTextView;
    /**
     * Built from the blog HTML in the background and shown by GetEduNewsTask.onPostExecute.
     */
    private Spanned contentText;

    /**
     * picGetter renders images in the blog body and commentGetter renders images in comment text;
     * they are built with modes 0 and 1.
     */
    private Html.ImageGetter picGetter;
    private Html.ImageGetter commentGetter;

    /**
     * Id of the comment last tapped. A reply or a confirmed delete acts on it.
     */
    private long commentId;

    private GetEduNewsTask getEduNewsTask;
    private GetCommentTask getCommentTask;
    private SendCommentTask sendCommentTask;
    private DeleteCommentTask deleteCommentTask;
    private OverloadTask overloadTask;
    private ShareTask shareTask;

    private View headerView;
    private ListView commentListView;
    private RelativeLayout commentHeaderLayout;

    /**
     * Prefill for the WeChat share dialog. GetShareContentTask overwrites it when its fetch
     * returns.
     */
    private String shareMessage = "分享内容。";
    /** 微信 **/
    public IWXAPI api;

    @Override
    protected void onStop() {
        // getEduNewsTask is created in initParmas, so it is never null here. Only a load still
        // running is cancelled, and onRestart starts it again when the screen returns.
        CleanUtil.cancelTask(getEduNewsTask);
        super.onStop();
    }

    /**
     * Restarts the detail load only when onStop cancelled it, so a load that already finished is
     * not repeated.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (getEduNewsTask.isCancelled()) {
            // An AsyncTask instance can execute only once, so a fresh task is needed before
            // getData runs it again.
            getEduNewsTask = new GetEduNewsTask();
            getData();
        }
    }

    @Override
    protected void setMainView() {
        setContentView(R.layout.v2_edu_news_show);
    }

    @Override
    protected void initParmas() {
        context = this;

        getEduNewsTask = new GetEduNewsTask();
        getCommentTask = new GetCommentTask();

        Intent intent = getIntent();
        eduData = (V2EduNewsData) intent.getExtras().getSerializable("edudata");

        picGetter = TextUtil.getImageGetter(context, 0);
        commentGetter = TextUtil.getImageGetter(context, 1);
    }

    @Override
    protected void initView() {
        commentListView = (ListView) findViewById(R.id.commentListView);
        commentListAdapter = new CommentListAdapter(context);
        // The header holds the title, date, body and comment header; it sits inside the list so it
        // scrolls with the comments.
        headerView = LayoutInflater.from(this).inflate(R.layout.v2_edu_news_show_header_view, null);
        // addHeaderView comes before setAdapter, which older Android versions require.
        commentListView.addHeaderView(headerView);
        commentListView.setAdapter(commentListAdapter);
        commentListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The header counts in getCount, so this detects that the last row is visible.
                // With no comments that row is the header itself. It can fire on any scroll-state
                // change; loadHome ignores the call while a fetch is running.
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && EduNewsShowActivity.this.hasMore) {
                    loadHome();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });

        commentHeaderLayout = (RelativeLayout) headerView.findViewById(R.id.commentHeaderLayout);
        // Stays hidden until a blog loads, so a news item with no blog shows no comment controls.
        commentHeaderLayout.setVisibility(View.GONE);

        titleTextView = (TextView) headerView.findViewById(R.id.titleTextView);
        datetimeTextView = (TextView) headerView.findViewById(R.id.datetimeTextView);
        contentTextView = (TextView) headerView.findViewById(R.id.contentTextView);

        btnWrite = (Button) headerView.findViewById(R.id.btnWrite);
        btnWrite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier reply target, so the text sent from this dialog is posted as
                // a new comment.
                commentFlag = false;
                new EduCommentDialog(context).showSheet(EduNewsShowActivity.this,
                        EduNewsShowActivity.this, EduNewsShowActivity.this);
            }
        });

        btnMenu = (Button) findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen menu entry comes back through onClickActionSheet as whichButton.
                new ActionSheet().showSheet(EduNewsShowActivity.this, EduNewsShowActivity.this,
                        EduNewsShowActivity.this);
            }
        });

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 获取分享的文字
        new GetShareContentTask().execute();
        /** weixin **/
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        // 将该app注册到微信
        boolean b = api.registerApp("YOUR_WECHAT_APP_ID");
        // Logs only whether registerApp succeeded; the screen carries on either way.
        Log.i("TAG", "registerApp:" + (b ? "true" : "false"));
    }

    @Override
    protected void getData() {
        getEduNewsTask.execute();
    }

    /**
     * Handles every dialog callback in this screen. param carries the typed text for SEND and OK
     * and is unused for the other cases. The constants come from three classes; the switch
     * compiles only because their values differ.
     */
    @Override
    public void onClickActionSheet(int whichButton, Object param) {
        switch (whichButton) {
            case ActionSheet.WEI_XIN:// 分享微信
                // 判断用户是否安装微信
                if(!api.isWXAppInstalled()){
                    Toast.makeText(context, "没有安装微信!", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 可编辑转载语
                final CustomDialogBase dialog = new CustomDialogBase(context, R.style.customDialog);
                final View shareView = LayoutInflater.from(context).inflate(R.layout.v2_share_dialog, null);
                dialog.setContentView(shareView);
                // 分享的内容
                final EditText shareEditText = (EditText) shareView.findViewById(R.id.shareEditText);
                shareEditText.setText(shareMessage);
                Button shareButton = (Button) shareView.findViewById(R.id.shareButton);
                Button cancelButton = (Button) shareView.findViewById(R.id.cancelButton);
                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消对话框
                        dialog.dismiss();
                    }
                });
                // 确定分享
                shareButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = shareEditText.getText().toString();
                        WXWebpageObject webpage = new WXWebpageObject();
                        // The web page sent is the news source link; the edited text becomes the
                        // description.
                        webpage.webpageUrl = eduData.sourcelink;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        // blog is only set when the blog detail loaded; until then the news
                        // title stands in.
                        msg.title = blog != null ? blog.blogtitle : eduData.eduinfotitle;
                        msg.description = text;

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // Uses the current time in milliseconds as the request's transaction id.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        // 分享到朋友圈
                        req.scene = 1;
                        // 调用api接口发送数据到微信
                        api.sendReq(req);
                        dialog.dismiss();
                    }
                });
                dialog.show();
               break;
            case ActionSheet.XIN_LANG:
                Toast.makeText(context, "新浪分享尚未开通", Toast.LENGTH_SHORT).show();
                break;
            // That dialog's confirm button returns here as EduShareEdittextDialog.OK with the
            // typed text.
            case ActionSheet.XIAO_XUN_TONG:
                new EduShareEdittextDialog().showSheet(this, this, this);
                break;
            case ActionSheet.ZHUAN_ZAI:
                // Confirms first and refuses the user's own blog; see overloadAlert.
                overloadAlert();
                break;
            // Null or empty text sends nothing. commentFlag, set when the dialog opened, picks
            // comment or reply.
            case EduCommentDialog.SEND:
                String content = (String) param;
                if (content != null && content.length() > 0) {
                    sendCommentTask = new SendCommentTask();
                    sendCommentTask.execute(content);
                }
                break;
            // The text is passed on even when empty.
            case EduShareEdittextDialog.OK:
                content = (String) param;
                shareTask = new ShareTask();
                shareTask.execute(content);
                break;
        }
    }

    /**
     * Does nothing; it exists so this activity can be passed as the cancel listener to the
     * dialogs.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void setCurrentPage(int page) {
        mCurrentPage = page;
    }

    @Override
    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public boolean hadMorePage() {
        return hasMore;
    }

    /**
     * Starts a comment fetch unless one is already running. The fetch requests the current page,
     * so repeated calls walk forward through the pages. A finished task is replaced because
     * AsyncTask instances cannot rerun.
     */
    @Override
    public void loadHome() {

        if (getCommentTask == null
                || getCommentTask.getStatus() != AsyncTask.Status.RUNNING) {
            getCommentTask = new GetCommentTask();

            getCommentTask.execute();

        }
    }

    /**
     * Behaves the same as loadHome: a new fetch of the current page unless one is running.
     */
    @Override
    public void loadNextPage() {
        if (getCommentTask == null
                || getCommentTask.getStatus() != AsyncTask.Status.RUNNING) {
            getCommentTask = new GetCommentTask();

            getCommentTask.execute();

        }
    }

    /**
     * Loads the news detail and then, if a blog id is found, the blog. It returns the blog, or
     * null when there is no blog or the call failed.
     */
    private class GetEduNewsTask extends AsyncTask<Void, Void, BlogBean> {
        @Override
        protected BlogBean doInBackground(Void... params) {
            try {
                // The detail response replaces eduData. The list-level fields are copied back from
                // the original object so they survive the replacement.
                V2EduNewsData tmp = eduData;
                eduData = getApi().getEduNewsDetailV2(context, eduData.eduinfoid);
                eduData.eduinfoid = tmp.eduinfoid;
                eduData.eduinfosummary = tmp.eduinfosummary;
                eduData.eduinfotitle = tmp.eduinfotitle;
                eduData.orderby = tmp.orderby;
                eduData.createat = tmp.createat;
                eduData.isRead = tmp.isRead;
                eduData.hotstatus = tmp.hotstatus;
                /** 解析链接取得blogId **/
                resolveLink(eduData.sourcelink);

                // blogId stays 0 when resolveLink finds none. Such items return null and are
                // handed to the browser in onPostExecute.
                if (eduData.blogId != 0) {// 如果有blogId
                    blog = getApi().getEduBlogDetailV2a(context, eduData.creatby, eduData.blogId,
                            "true", eduData.eduinfoid);
                    if (blog != null && blog.getContent() != null) {
                        // HTML is parsed here, off the UI thread. When the blog has no content,
                        // contentText stays null and the body shows empty.
                        contentText = Html.fromHtml(blog.getContent(), picGetter, null);
                    }
                    return blog;
                }
            } catch (ClientException e) {
                // doError handles the failure, and null is returned, which sends the link to the
                // browser or closes the screen.
                doError(e);
            }
            return null;
        }

        /**
         * Any exception here, such as no app to open the link, ends in a toast and closes the
         * screen.
         */
        @Override
        protected void onPostExecute(BlogBean blog) {
            try {
                if (blog != null) {
                    titleTextView.setText(blog.getTitle());
                    datetimeTextView.setText(blog.getTimestamp());
                    contentTextView.setText(contentText);

                    if (commentHeaderLayout.getVisibility() == View.GONE) {
                        commentHeaderLayout.setVisibility(View.VISIBLE);
                    }
                    // Requests the first comment page only after the header is filled and the
                    // comment header is shown.
                    loadHome();
                } else {
                    // With a non-empty link the news opens in a browser and this screen closes;
                    // otherwise a failure toast appears before closing.
                    if (eduData.sourcelink.length() > 0 && eduData.sourcelink != "") {
                        Intent viewWebIntent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(eduData.sourcelink);
                        viewWebIntent.setData(uri);
                        startActivity(viewWebIntent);
                        finish();
                    }else{
                        Toast.makeText(context, "获取失败", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(context, "获取日志失败，出现异常。", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        /**
         * 解析url，取得blogId并写入eduData.
         *
         * @param sourceLink
         */
        private void resolveLink(String sourceLink) {
            // An empty link leaves blogId unchanged.
            if (sourceLink.length() == 0 || sourceLink == "") {// 链接为空。
                return;
            }
            // When a link contains both markers, the "space" form is parsed and "userId" is
            // ignored.
            int spaceIndex = sourceLink.indexOf("space");
            int userIdIndex = sourceLink.indexOf("userId");

            if (spaceIndex != -1) {// blogId
                StringBuffer strId = new StringBuffer();
                StringBuffer strBlogId = new StringBuffer();
                StringBuffer strtemp = strId;
                // Walks every character after the marker and the 6 characters that follow its
                // start, collecting into strId until the first 'b', then into strBlogId from that
                // 'b' up to the next '&'; so "space/123?blog=456" yields strBlogId "blog=456" and
                // BlogId 456.
                for (int i = spaceIndex + 6; i < sourceLink.length(); i++) {
                    if (sourceLink.charAt(i) == '&' && strtemp == strBlogId) {
                        break;
                    }
                    if (sourceLink.charAt(i) == 'b') {
                        strtemp = strBlogId;
                    }
                    strtemp.append(sourceLink.charAt(i));
                }
                // When no 'b' follows the marker or the text after "blog=" is not a plain
                // number, no blogId is set and the link opens in a browser.
                try {
                    long BlogId = Long.parseLong(strBlogId.substring("blog=".length()));
                    eduData.blogId = BlogId;
                } catch (Exception e) {
                }
                return;
            } else if (userIdIndex != -1) {// blogId&userId
                StringBuffer strId = new StringBuffer();
                StringBuffer strBlogId = new StringBuffer();
                StringBuffer strtemp = strId;
                // Starts 7 characters past "userId", switches to strBlogId at the first '&' and
                // stops at the second, so "userId=9&blogId=77&from=x" gives strBlogId
                // "&blogId=77" and BlogId 77.
                for (int i = userIdIndex + 7; i < sourceLink.length(); i++) {
                    if (sourceLink.charAt(i) == '&') {
                        if (strtemp == strBlogId) {
                            break;
                        }
                        strtemp = strBlogId;
                    }
                    strtemp.append(sourceLink.charAt(i));
                }
                // A missing second part or a non-numeric id leaves blogId unchanged.
                try {
                    long BlogId = Long.parseLong(strBlogId.substring("&blogId=".length()));
                    eduData.blogId = BlogId;
                } catch (Exception e) {
                }
                return;
            }
        }
    }

    /**
     * Each row shows a top-level comment with its avatar, name, relative time and text, followed
     * by a frame of its replies.
     */
    private class CommentListAdapter extends BaseAdapter {
        private List<GetCommentRet> datas = new ArrayList<GetCommentRet>();
        private Context ctx;

        public CommentListAdapter(Context ctx) {
            // Points datas at the activity's comments list, so both see the same entries.
            datas = comments;
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.v2_jy_comment_item, null);
            }
            ViewGroup frameView = ((ViewGroup) convertView.findViewById(R.id.child_frame));
            frameView.removeAllViews();
            setView(convertView, datas.get(position), position);
            return convertView;
        }

        private void setView(View view, final GetCommentRet data, int position) {
            // Builds the avatar URL from the server base and the author id.
            String profile_url = Server.URL_SERVER + "/avatar/" + data.srcuserId
                    + "/big";

            ImageDownloader.getinstace(ctx).download(profile_url,
                    ((ImageView) view.findViewById(R.id.img)));

            view.findViewById(R.id.img).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the avatar opens that author's space.
                    UserSpaceActivity.start(context, data.srcuserId, data.srcUserName, 1);

                }
            });

            // 姓名
            ((TextView) view.findViewById(R.id.name)).setText(data.srcUserName);
            // 时间
            try {
                // A commentDate that cannot be parsed falls back to showing lastmodifyDate as it
                // is.
                Date date = DateFormatUtil.parseDate(data.commentDate, "yyyy-MM-dd HH:mm:ss");
                ((TextView) view.findViewById(R.id.time)).setText(DateFormatUtil
                        .getRelativeDate(date));
            }
            catch (ClientException e) {
                ((TextView) view.findViewById(R.id.time)).setText(data.lastmodifyDate);
            }

            // Emoticon codes are replaced first, then the result is rendered as HTML with
            // commentGetter.
            String contString = Face.getinstance().replaceFace(data.content, getResources())
                    .toString();
            ((TextView) view.findViewById(R.id.content)).setText(Html.fromHtml(contString,
                    commentGetter, null));
            // These values are copied into finals so the click listener keeps the values for this
            // row.
            final String srcName = data.srcUserName;
            final long id = data.id;
            final long srcId = data.srcuserId;
            // 点击自己的评论删除，点击他人的评论回复
            view.findViewById(R.id.content).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    commentId = id;
                    // Tapping your own comment offers deletion; tapping anyone else's opens a
                    // reply dialog addressed to its author.
                    if (srcId == ChmobileApplication.mUser.id) {
                        showDelDialog();
                    } else {
                        new EduCommentDialog(context, srcName).showSheet(EduNewsShowActivity.this,
                                EduNewsShowActivity.this, EduNewsShowActivity.this);
                        commentFlag = true;
                    }
                }
            });

            addChildComments((LinearLayout) view.findViewById(R.id.child_frame),
                    data.childComments);
        }

        /**
         * Converts dp to pixels and truncates; for example, 5 dp at density 1.5 gives 7 pixels.
         */
        private int getPx(int dp) {
            return (int) (dp * getResources().getDisplayMetrics().density);
        }

        /** 增加子节点 */
        private void addChildComments(ViewGroup frameView, List<CommentNew> childComments) {
            // Null or empty replies hide the frame, so no gap is left under the comment.
            if (childComments == null || childComments.size() == 0) {
                frameView.setVisibility(View.GONE);
            } else {
                frameView.setVisibility(View.VISIBLE);
                for (CommentNew childComment : childComments) {
                    frameView.addView(createChildView(childComment));
                }
            }
        }

        /** 创建子节点view */
        private TextViewHasLink createChildView(CommentNew childComment) {
            TextViewHasLink tv = new TextViewHasLink(ctx, null);

            tv.setBackgroundColor(0xff888888);
            tv.setPadding(getPx(5), getPx(5), getPx(5), getPx(5));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            tv.setLayoutParams(layoutParams);

            // Builds "srcUserName 回复 toUserName : content" with emoticons replaced.
            SpannableString spStr = Face.getinstance().replaceFace(
                    childComment.srcUserName + " 回复 " + childComment.toUserName + " : "
                            + childComment.content, getResources());

            // Makes the replying user's name, from index 0 to its length, a link to that user.
            spStr.setSpan(new NoLineClickSpan(childComment.srcuserId, ctx), 0,
                    childComment.srcUserName.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // The target name starts after the source name and " 回复 ". For source "Li", that
            // prefix "Li 回复 " has length 6, so a target name of length 3 spans 6 to 9.
            spStr.setSpan(new NoLineClickSpan(childComment.touserId, ctx), (childComment.srcUserName
                    + " 回复 ").length(),
                    (childComment.srcUserName + " 回复 ").length() + childComment.toUserName.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            tv.setText(spStr);
            tv.setBackgroundResource(R.drawable.comment_bg_sel);
            // LinkMovementMethod is what makes the two name spans respond to taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setFocusable(false);
            tv.setClickFlag(true);
            final long id = childComment.id;
            final long srcId = childComment.srcuserId;
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    commentId = id;
                    // When hasLink is true, the tap is treated as used by a name link, so only the
                    // flag is cleared. Otherwise, tapping your own reply offers deletion, and
                    // tapping others' replies does nothing.
                    if (!((TextViewHasLink) v).hasLink) {
                        if (srcId == ChmobileApplication.mUser.id) {
                            showDelDialog();
                        }
                    } else {
                        ((TextViewHasLink) v).hasLink = false;
                    }
                }
            });
            return tv;
        }
    }

    /**
     * Fetches one page of five comments on eduData.blogId for the current page number, with type
     * code 1010L.
     */
    private class GetCommentTask extends AsyncTask<Void, Void, List<GetCommentRet>> {
        @Override
        protected List<GetCommentRet> doInBackground(Void... params) {
            try {
                return getApi()
                        .getComment(
                                getApplicationContext(),
                                1010L,
                                eduData.blogId,
                                page,
                                5);
            } catch (ClientException e) {
                // doError handles the failure, and null then shows a failure toast.
                doError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<GetCommentRet> results) {
            if (results != null) {
                int size = results.size();
                // page advances only when rows arrive, so an empty or failed fetch asks for the
                // same page next time.
                if (size > 0) {
                    page++;
                    comments.addAll(results);

                    commentListAdapter.notifyDataSetChanged();
                } else {
                    // For example, a blog with no comments: the first load returns empty and only
                    // clears first. The next scroll fetch is also empty, sets hasMore false and
                    // shows the message.
                    if (first) {
                        first = false;
                    } else {
                        hasMore = false;

                        AlertUtil.showText(EduNewsShowActivity.this, "没有更多评论了");
                    }
                }
            } else {
                Toast.makeText(context, "获取失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the text as a reply to commentId when commentFlag is true, or as a new comment on the
     * blog for its author otherwise.
     */
    private class SendCommentTask extends AsyncTask<String, Void, Result> {
        @Override
        protected Result doInBackground(String... params) {
            try {
                String content = params[0];
                if (commentFlag) {
                    return getApi().replyComment(context, commentId, content);
                } else {
                    return sendComment(eduData.blogId, eduData.creatby, content);
                }
            } catch (ClientException e) {
                doError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Result result) {
            String type = null;
            if (commentFlag) {
                type = "回复";
            } else {
                type = "评论";
            }
            String success = MessageFormat.format("{0}成功", type);
            String failure = MessageFormat.format("{0}失败", type);

            if (result != null) {
                // The call counts as successful when either result is 1 or success is set.
                if (result.result == 1 || result.success) {
                    // Clearing the list and going back to page 1 makes the new comment appear in
                    // its server order.
                    page = 1;
                    comments.clear();

                    commentListAdapter.notifyDataSetChanged();
                    hasMore = true;
                    loadHome();
                    AlertUtil.showText(EduNewsShowActivity.this, success);
                } else {
                    // The failure message adds the reason from the server's desc field.
                    AlertUtil.showText(EduNewsShowActivity.this, failure + " 原因:" + result.desc);
                }
            } else {
                AlertUtil.showText(EduNewsShowActivity.this, failure);
            }
        }
    }

    /**
     * Deletes one comment by id and, on success, reloads the list from page one the same way
     * SendCommentTask does.
     */
    private class DeleteCommentTask extends AsyncTask<Void, Void, Result> {
        private long id;

        /**
         * The id is fixed at creation, so later taps that change commentId do not change which
         * comment is deleted.
         */
        public DeleteCommentTask(long id) {
            this.id = id;
        }

        @Override
        protected Result doInBackground(Void... params) {
            try {
                return getApi().delComment(context, id);
            } catch (ClientException e) {
                // Unlike the other tasks, this logs the stack trace without calling doError, and
                // the generic failure text is shown.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Result result) {
            String type = "删除";
            String success = MessageFormat.format("{0}成功", type);
            String failure = MessageFormat.format("{0}失败", type);

            if (result != null) {
                if (result.result == 1 || result.success) {
                    page = 1;
                    comments.clear();

                    commentListAdapter.notifyDataSetChanged();
                    hasMore = true;
                    loadHome();
                    AlertUtil.showText(EduNewsShowActivity.this, success);
                } else {
                    AlertUtil.showText(EduNewsShowActivity.this, failure + " 原因:" + result.desc);
                }
            } else {
                AlertUtil.showText(EduNewsShowActivity.this, failure);
            }
        }
    }

    /**
     * The confirm button deletes the comment that commentId names when it is pressed.
     */
    protected void showDelDialog() {
        new CustomDialog(context)
                .setCustomTitle("系统提示")
                .setMessage("确定删除？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        doDelete(commentId);

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                }).show();
    }

    /**
     * A delete request is dropped while an earlier delete is still running.
     */
    private void doDelete(long id) {
        if (deleteCommentTask == null
                || deleteCommentTask.getStatus() != AsyncTask.Status.RUNNING) {
            deleteCommentTask = new DeleteCommentTask(id);
            deleteCommentTask.execute();
        }
    }

    /**
     * Adds a top-level comment on recordId, which belongs to record_userid, using type code 1010L.
     */
    protected Result sendComment(long recordId, long record_userid, String content)
            throws ClientException {
        return getApi().addComment(context, 1010L, recordId, record_userid, content);
    }

    /**
     * Shares the blog inside the app with the text from EduShareEdittextDialog and reports the
     * result in a toast.
     */
    private class ShareTask extends AsyncTask<String, Void, Result> {
        @Override
        protected Result doInBackground(String... params) {
            try {
                String content = params[0];
                return share(content);
            } catch (ClientException e) {
                doError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Result result) {
            if (result != null) {
                if (result.result == 1 || result.success) {
                    AlertUtil.showText(EduNewsShowActivity.this, "分享成功");
                } else {
                    AlertUtil.showText(EduNewsShowActivity.this, "分享失败 原因:" + result.desc);
                }
            } else {
                AlertUtil.showText(EduNewsShowActivity.this, "分享失败");
            }
        }
    }

    /**
     * Shares eduData.blogId with the given text; this call blocks, so it runs from ShareTask.
     */
    protected Result share(String content) throws ClientException {
        return getApi().shareBlog(this, eduData.blogId, content);
    }

    /**
     * Forwards the blog to the current user's own space and reports the result in a toast.
     */
    private class OverloadTask extends AsyncTask<Void, Void, Result> {
        @Override
        protected Result doInBackground(Void... params) {
            try {
                return overload();
            } catch (ClientException e) {
                doError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Result result) {
            if (result != null) {
                if (result.result == 1 || result.success) {
                    AlertUtil.showText(EduNewsShowActivity.this, "转载成功");
                } else {
                    AlertUtil.showText(EduNewsShowActivity.this, "转载失败 原因:" + result.desc);
                }
            } else {
                AlertUtil.showText(EduNewsShowActivity.this, "转载失败");
            }
        }
    }

    /**
     * Forwards the blog by its author id and blog id.
     */
    protected Result overload() throws ClientException {
        return getApi().forwardBlog(this, eduData.creatby, eduData.blogId);
    }

    private void shareAlert() {
        AlertUtil.showDialog(EduNewsShowActivity.this, "提示", "确定分享此文章？", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            share("");
                        } catch (ClientException e) {
                            e.printStackTrace();
                        }
                    }
                }, "取消", null);
    }

    private void overloadAlert() {
        // Forwarding is refused when the current user is the blog's author; otherwise it needs
        // confirmation first.
        if (ChmobileApplication.fetchMyselfId() == eduData.creatby) {
            AlertUtil.showDialog(EduNewsShowActivity.this, "提示", "不能转载自己的日志!", "确定", null, null,
                    null);
        } else {
            AlertUtil.showDialog(EduNewsShowActivity.this, "提示", "确定将此日志转载到自己的空间？", "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            overloadTask = new OverloadTask();
                            overloadTask.execute();
                        }
                    }, "取消", null);
        }
    }

    @Override
    protected void onDestroy() {
        CleanUtil.cancelTask(getCommentTask);
        CleanUtil.cancelTask(getEduNewsTask);
        CleanUtil.cancelTask(getCommentTask);
        super.onDestroy();
    }
    /**
     * Fetches the share text in the background and writes it straight into shareMessage. A share
     * dialog opened before it finishes shows the default text.
     */
    public class GetShareContentTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            shareMessage = getApi().getShareContent(EduNewsShowActivity.this, "weibo");
            return null;
        };
    }
}
