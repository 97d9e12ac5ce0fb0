/*
 * Checks a tap on an @mention produced by TextUtil.doForAt. The span opens the mentioned user's
 * space and sets the static NoLineClickSpan.isClickSpan flag. A row's click listener can then read
 * that flag and tell a span tap from a row tap. The listener here clears the flag when it is set
 * and opens the row only when it is not. So the first click after the span tap is absorbed and the
 * second one counts.
 */
package com.ralsarex.mobile72.js.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.activity_new.UserSpaceActivity;
import com.ralsarex.mobile72.js.data.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class NoLineClickSpanTest {

    @Test
    public void aTapOnAMentionOpensThatUsersSpaceAndTheRowCanTellIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        final TextView text = new TextView(activity);
        // doForAt turns the "@name(id)" text into a clickable span for user 1001.
        text.setText(TextUtil.doForAt(new SpannableString("你好 @王老师(1001)"), activity));
        // LinkMovementMethod is what passes touches on the text to its clickable spans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        final boolean[] rowOpened = {false};
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is static and stays set until a listener clears it, so exactly one
                // later click is ignored.
                if (NoLineClickSpan.isClickSpan) {
                    NoLineClickSpan.isClickSpan = false;
                } else {
                    rowOpened[0] = true;
                }
            }
        });
        activity.setContentView(text);
        // Idling the looper lays the view out, so getLayout below is not null.
        shadowOf(Looper.getMainLooper()).idle();

        Layout layout = text.getLayout();
        // Character offset 6 is 师, inside "@王老师", so x falls on the mention; y is 2 pixels above
        // the first line's baseline, within the glyphs.
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(6);
        float y = text.getTotalPaddingTop() + layout.getLineBaseline(0) - 2;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap that LinkMovementMethod hands
        // to the span.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(NoLineClickSpan.isClickSpan);
        Intent space = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserSpaceActivity.class.getName(), space.getComponent().getClassName());
        assertEquals(1001, ((User) space.getSerializableExtra("user")).id);

        // The first click finds the flag set, clears it and does not open the row.
        text.performClick();
        assertFalse(NoLineClickSpan.isClickSpan);
        assertFalse(rowOpened[0]);
        text.performClick();
        assertTrue(rowOpened[0]);
    }
}
