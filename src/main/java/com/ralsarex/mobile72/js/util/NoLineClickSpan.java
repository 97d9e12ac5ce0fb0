package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralsarex.mobile72.js.activity_new.UserSpaceActivity;

/**
 * A user's name in a text, coloured without an underline. A tap opens that user's space and sets
 * isClickSpan, so the row under it can tell that the tap was on the name (its click handler clears
 * the flag). The span knows only the id: the space shows the name the server gives.
 */
public class NoLineClickSpan extends ClickableSpan {

    private static final int LINK_COLOR = 0xff3d7ab8;

    /**
     * One flag shared by every span. It stays true until a row's click handler clears it.
     */
    public static boolean isClickSpan;

    private final long userId;
    private final Context context;

    public NoLineClickSpan(long userId, Context context) {
        this.userId = userId;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // Raised before the space opens, so a later click handler on the row sees that the tap was
        // on the name.
        isClickSpan = true;
        UserSpaceActivity.start(context, userId, null, 1);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(LINK_COLOR);
        // Without calling super, ClickableSpan's default link colour and underline are not
        // applied.
        ds.setUnderlineText(false);
    }
}
