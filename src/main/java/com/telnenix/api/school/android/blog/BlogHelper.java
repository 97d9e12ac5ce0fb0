/*
 * Keeps the Api instance passed to the constructor in a private field, to be used for blog
 * requests made with a Context and request parameters.
 */
package com.telnenix.api.school.android.blog;

import android.content.Context;

import com.telnenix.api.school.android.Api;
import com.telnenix.api.school.android.ClientException;

public class BlogHelper {
    
    private Api  api;
    
    public BlogHelper(Api api){
        this.api = api;
    }
    
    public BlogGetBlogsResponseBean getBlogs(Context context,BlogGetBlogsRequestParam params) throws ClientException{
        return null;
    }
}
