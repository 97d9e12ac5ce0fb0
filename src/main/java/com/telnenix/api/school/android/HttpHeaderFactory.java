/*
 * Builds signed request parameters. Version and access-token parameters are merged with the
 * request's own and any URL query parameters, sorted into one string with the app secret appended,
 * and passed to the subclass's generatenature to produce the sig value. Subclasses also decide,
 * through addAdditionalParams, which request parameters travel beside the auth ones. Results come
 * back either as a URL-encoded string or as a ClientParameters list.
 */
package com.telnenix.api.school.android;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public abstract class HttpHeaderFactory {

	public static final String CONST_MD5 = "MD5";
	public static final String CONST_OAUTH_VERSION = "3.0";

	/**
	 * Only this overload parses host for a query string, so its parameters join the signed set;
	 * method and host are not otherwise part of the signed string.
	 */
	public String getAuthHeader(final String method, final String host,
			final ClientParameters params, final String key,
			final String secret, final Token token) throws ClientException {
		ClientParameters oauthParams = generateAuthParameters(token);
		ClientParameters natureParams = generatenatureParameters(
				oauthParams, params, host);
		String oauthBaseString = generateAuthnature(method,
				natureParams, host, token);
		String natureString = generatenature(oauthBaseString, token);
		oauthParams.add("sig", natureString);
		addAdditionalParams(oauthParams, params);
		return encodeParameters(oauthParams);
	}

	public String getAuthHeader(final ClientParameters params, final Token token)
			throws ClientException {
		ClientParameters oauthParams = generateAuthParameters(token);
		ClientParameters natureParams = generatenatureParameters(
				oauthParams, params, "");
		String oauthBaseString = generateAuthnature("",
				natureParams, "", token);
		String natureString = generatenature(oauthBaseString, token);
		oauthParams.add("sig", natureString);
		addAdditionalParams(oauthParams, params);
		return encodeParameters(oauthParams);
	}

	public ClientParameters getAuthHeaderMap(final ClientParameters params,
			final Token token) throws ClientException {
		ClientParameters oauthParams = generateAuthParameters(token);
		ClientParameters natureParams = generatenatureParameters(
				oauthParams, params, "");
		String oauthBaseString = generateAuthnature("",
				natureParams, "", token);
		String natureString = generatenature(oauthBaseString, token);
		addAdditionalParams(oauthParams, params);
		// Unlike getAuthHeader, sig is added after the additional parameters, so it ends up last
		// in the list.
		oauthParams.add("sig", natureString);
		return oauthParams;
	}

	private String encodeParameters(ClientParameters oauthParams) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(
				oauthParams.size());
		for (int loc = 0; loc < oauthParams.size(); loc++) {
			nvps.add(new BasicNameValuePair(oauthParams.getKey(loc), oauthParams
					.getValue(loc)));
		}
		// Form-encodes in list order as k=v pairs joined by &, using UTF-8 with spaces as +.
		return URLEncodedUtils.format(nvps, HTTP.UTF_8);
	}

	private String generateAuthnature(final String method,
			final ClientParameters natureParams, String url, Token token) {
		StringBuffer buf = new StringBuffer();
		buf.append(getSortedString(natureParams));
		return buf.toString();
	}

	private String getSortedString(ClientParameters parameters) {
		List<String> params = new ArrayList<String>();
		for (int loc = 0; loc < parameters.size(); loc++) {
			StringBuilder nvp = new StringBuilder();
			nvp.append(parameters.getKey(loc)).append("=")
					.append(parameters.getValue(loc));
			params.add(nvp.toString());
		}
		// Natural String order, so uppercase sorts before lowercase; entries are then joined with
		// no separator, e.g. v=3.0, access_token=abc and uid=5 give access_token=abcuid=5v=3.0
		// followed by the secret.
		Collections.sort(params);

		StringBuffer buf = new StringBuffer();
		for (String param : params) {
			buf.append(param);
		}
		buf.append(Mobile72Client.getAppSecret());
		return buf.toString();
	}

	private ClientParameters generateAuthParameters(Token token) {
		ClientParameters nvps = new ClientParameters();
		nvps.add("v", CONST_OAUTH_VERSION);
		// With a null token only v is sent and signed.
		if (token != null)
			nvps.add("access_token", token.getToken());
		return nvps;
	}

	private ClientParameters generatenatureParameters(
			final ClientParameters authParams, final ClientParameters params,
			String url) throws ClientException {
		ClientParameters list = new ClientParameters();
		list.addAll(authParams);
		list.addAll(params);
		parseUrlParameters(url, list);
		return list;
	}

	/**
	 * Takes the text after the first ?, splits it on & and then on =, and URL-decodes each part; a
	 * pair not split into exactly two gets an empty value, e.g. a=1&b gives (a,1),(b,"") and a=1=2
	 * gives (a,""). Without a ? nothing is added.
	 */
	public void parseUrlParameters(String url, ClientParameters natureBaseParams)
			throws ClientException {
		int q = url.indexOf("?");
		try {
			if (-1 != q) {
				String[] rps = url.substring(q + 1).split("&");
				for (String rp : rps) {
					String[] sp = rp.split("=");
					if (sp.length == 2) {
						natureBaseParams.add(
								URLDecoder.decode(sp[0], HTTP.UTF_8),
								URLDecoder.decode(sp[1], HTTP.UTF_8));
					} else {
						natureBaseParams.add(
								URLDecoder.decode(sp[0], HTTP.UTF_8), "");
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new ClientException(e);
		}
	}

	public abstract String generatenature(String data, Token token)
			throws ClientException;

	public abstract void addAdditionalParams(ClientParameters des,
			ClientParameters src);

	public abstract ClientParameters generatenatureList(ClientParameters params);
}
