package com.telnenix.api.school.android.blog;

import com.telnenix.api.school.android.common.ResponseBean;

/** Only named by BlogHelper, which nothing constructs. */
public class BlogGetBlogsResponseBean extends ResponseBean {
}
