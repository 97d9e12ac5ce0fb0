/*
 * Detail screen for one 说说 post, built by overriding the hooks of StreamTextDetailActivity. It
 * loads the post through the API, renders its text with face images and @ handling, and posts
 * comments or forwards through the API. The loaded post is kept in a field because forwarding
 * quotes its message.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.StreamTextDetailActivity;
import com.ralsarex.mobile72.js.data.model.ShuoShuoBeanNew;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.telnenix.api.school.android.ClientException;

/**
 * 说说详情，详细内容的界面；
 */
public class ShuoShuoDetail extends StreamTextDetailActivity<ShuoShuoBeanNew> {

    /**
     * Opens the detail screen for post streamID, passing the id under "stream_id" and the user
     * under "stream_user".
     */
    public static void start(Context context, User user, long streamID) {

        Intent intent = new Intent(context, ShuoShuoDetail.class);
        intent.putExtra("stream_id", streamID);
        intent.putExtra("stream_user", user);
        context.startActivity(intent);
    }

    @Override
    protected String getStreamType() {
        return "说说";
    }

    @Override
    protected View getHeaderView() {
        return getLayoutInflater().inflate(R.layout.stream_template_header,
                null);
    }

    @Override
    protected String getTemplate() {
        // Produces "user;content;bottom_date;comment", a semicolon-separated list of section
        // names.
        StringBuilder sb = new StringBuilder();
        sb.append("user").append(";");
        sb.append("content").append(";");
        sb.append("bottom_date");
        sb.append(";");
        sb.append("comment");
        return sb.toString();
    }

    private ShuoShuoBeanNew shuoShuoBeanNew;

    @Override
    protected ShuoShuoBeanNew getDetail() throws ClientException {
        // Kept in a field because forward reads its message, so forward needs this call to have
        // returned a post first.
        shuoShuoBeanNew = getApi().getShuoshuoDetailNew(mContext, mStreamId);
        return shuoShuoBeanNew;
    }

    @Override
    protected int getFloatMenus() {
        return 3;
    }

    @Override
    protected Spanned formatContent(String content) {
        // Face codes in the text are replaced with image spans first, and the result is then
        // passed to TextUtil.doForAt for @ handling.
        SpannableString spannableString = Face.getinstance().replaceFace(
                content, getResources());

        return TextUtil.doForAt(spannableString, this);
    }

    @Override
    protected com.ralsarex.mobile72.js.data.model.Result sendComment(String content) throws ClientException {
        return getApi().addSSComment(this, mUser.id, mStreamId, content,
                9002L);
    }

    @Override
    protected com.ralsarex.mobile72.js.data.model.Result forward(String content) throws ClientException {
        // Appends the quoted original to the user's text; for example, content "ok", nickname
        // "nick", id 42 and message "hi" give "ok||@nick(42):hi".
        return getApi().forwardSS(this,
                content + "||@" + mUser.nickname + '(' + mUser.id + "):"
                        + shuoShuoBeanNew.message);
    }
}
