/*
 * Caches the name, content and time views of one SMS row in its tag.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.widget.TextView;

public class MessageViewHold
{
    TextView name,content,time;
}
