package com.telnenix.school.social.auth;

import android.os.Bundle;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AuthHelper {

    /**
     * POSTs the bundle's strings as a form to url and returns the reply body (the token JSON);
     * an HTTP status other than 200 throws AuthException with the status and the body.
     */
    public static String oauth(String url, Bundle params) throws AuthException, IOException {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        for (String key : params.keySet()) {
            // Bundle.getString gives null for a value that is not a String.
            form.add(new BasicNameValuePair(key, params.getString(key)));
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        DefaultHttpClient http = new DefaultHttpClient();
        try {
            HttpResponse rsp = http.execute(post);
            int status = rsp.getStatusLine().getStatusCode();
            // A reply without an entity counts as an empty body, so neither the exception nor the
            // result holds null.
            String body = rsp.getEntity() == null ? "" : EntityUtils.toString(rsp.getEntity(), "UTF-8");
            if (status != 200) {
                throw new AuthException(status, body);
            }
            return body;
        } finally {
            // Each call has its own client, so its connections are shut down whether the call
            // returns or throws.
            http.getConnectionManager().shutdown();
        }
    }
}
