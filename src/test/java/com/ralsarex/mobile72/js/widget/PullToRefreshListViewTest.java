/*
 * Drives two pull-to-refresh list widgets with real touch events sent through the activity. touch
 * gives every event of one gesture the time of its ACTION_DOWN. pressAndPull presses near the top
 * of a view and moves down in 10-pixel steps, and lift ends the gesture. settle then lets
 * animations and posted work finish. PullToRefreshListView must show its header on a pull, refresh
 * only past its threshold, and hide again on onRefreshComplete. RefreshListView fires on lift and
 * resets its header without being told.
 */
package com.ralsarex.mobile72.js.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Pulls the pull-to-refresh lists with touch events, as a finger would. */
@RunWith(AppTestRunner.class)
public class PullToRefreshListViewTest {

    private Activity activity;
    /**
     * The down time of the current gesture, shared by every event until the next ACTION_DOWN.
     */
    private long downTime;

    @Before
    public void setUp() {
        // The activity is made visible so its views are laid out and have window positions for the
        // touch events.
        activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
    }

    private static List<String> rows() {
        List<String> rows = new ArrayList<String>();
        // 30 rows give a full, scrollable list behind the header.
        for (int i = 1; i <= 30; i++) {
            rows.add("row " + i);
        }
        return rows;
    }

    private void settle() {
        // Advances the main looper's clock by 500 ms, long enough for header animations and posted
        // runnables to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Sends one touch event at (x, y) in window coordinates through the activity. */
    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // The event is recycled once dispatched, and the looper is idled so work posted by the
        // touch handling runs before the next event.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a finger near the top of {@code view}, moves it down by {@code distance} in steps. */
    private void pressAndPull(View view, int distance) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // x is the view's horizontal centre and y is 20 pixels below its top, in window
        // coordinates.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 20;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // For a distance of 40 this sends moves at +10, +20, +30 and +40; for 300 it sends 30
        // moves.
        for (int moved = 10; moved <= distance; moved += 10) {
            touch(MotionEvent.ACTION_MOVE, x, y + moved);
        }
    }

    private void lift(View view) {
        // Ends the gesture begun by pressAndPull, reusing its down time.
        touch(MotionEvent.ACTION_UP, view.getWidth() / 2f, 0);
    }

    @Test
    public void pullPastTheHeaderRefreshesAndCompleteHidesTheHeader() {
        activity.setContentView(R.layout.pulltorefreshlist);
        final PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.list);
        final ListView list = ptr.getRefreshableView();
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows()));
        settle();
        final TextView label = (TextView) ptr.findViewById(R.id.pull_to_refresh_text);
        final View spinner = ptr.findViewById(R.id.pull_to_refresh_progress);

        // Position 0 is the hidden pull header; the rows follow it.
        assertEquals(31, list.getCount());
        assertNull(list.getItemAtPosition(0));
        assertEquals("row 1", list.getItemAtPosition(1));
        // The hidden header is laid out with zero height.
        assertEquals(0, list.getChildAt(0).getHeight());

        // Ending a refresh that is not running changes nothing.
        ptr.onRefreshComplete();
        settle();
        assertEquals("下拉刷新", label.getText().toString());
        assertEquals(0, list.getChildAt(0).getHeight());

        final List<String> seen = new ArrayList<String>();
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The widget is already refreshing when it asks.
                seen.add(label.getText() + " " + (spinner.getVisibility() == View.VISIBLE));
            }
        });

        // A short pull shows the header and the "pull" label, and lets go without refreshing.
        pressAndPull(ptr, 40);
        assertTrue(list.getChildAt(0).getHeight() > 0);
        assertEquals("下拉刷新", label.getText().toString());
        lift(ptr);
        settle();
        assertTrue(seen.isEmpty());
        // After a short pull and release the header collapses back to zero height with no refresh.
        assertEquals(0, list.getChildAt(0).getHeight());

        // A long pull says "release"; letting go refreshes.
        pressAndPull(ptr, 300);
        assertEquals("松开刷新", label.getText().toString());
        lift(ptr);
        settle();
        assertEquals(1, seen.size());
        // At the moment onRefresh is called, the label already reads 正在刷新… and the spinner is
        // visible.
        assertEquals("正在刷新… true", seen.get(0));
        int headerHeight = list.getChildAt(0).getHeight();
        assertTrue(headerHeight > 0);
        // While refreshing, the header is as tall as the label's container, so it is fully shown.
        assertEquals(((View) label.getParent()).getHeight(), headerHeight);

        // The caller's onRefreshComplete hides the header and resets it.
        ptr.onRefreshComplete();
        settle();
        assertEquals("下拉刷新", label.getText().toString());
        // The spinner is gone again after completion.
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(0, list.getChildAt(0).getHeight());

        // A listener that ends the refresh at once leaves the list ready for the next pull.
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                seen.add("sync");
                ptr.onRefreshComplete();
            }
        });
        pressAndPull(ptr, 300);
        lift(ptr);
        settle();
        assertEquals("sync", seen.get(1));
        // A completion from inside onRefresh still leaves the header collapsed once the list
        // settles.
        assertEquals(0, list.getChildAt(0).getHeight());
    }

    @Test
    public void refreshListViewFiresAndHidesItsMessageByItself() {
        // RefreshListView is built in code and brings its own header with the refresh strip and
        // message.
        RefreshListView list = new RefreshListView(activity);
        activity.setContentView(list);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows()));
        settle();
        View header = list.getHeaderView();
        assertTrue(header.findViewById(R.id.ll_my_space) instanceof ViewGroup);
        header.findViewById(R.id.avatar).setVisibility(View.GONE);
        // Its header is the only one and is the first child shown.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(header, list.getChildAt(0));
        TextView message = (TextView) header.findViewById(R.id.refreshMsgTextView);
        // The strip is the parent of refreshHeaderView; its zero height means the strip is hidden.
        View strip = (View) header.findViewById(R.id.refreshHeaderView).getParent();
        assertEquals(0, strip.getHeight());

        final int[] refreshes = {0};
        list.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        pressAndPull(list, 300);
        assertEquals("松开刷新", message.getText().toString());
        assertTrue(strip.getHeight() > 0);
        lift(list);
        // The refresh fires during lift itself, before any settle, and no onRefreshComplete is
        // called.
        assertEquals(1, refreshes[0]);
        settle();
        // The strip collapses and the message resets by themselves once the list settles.
        assertEquals(0, strip.getHeight());
        assertEquals("下拉刷新", message.getText().toString());
    }
}
