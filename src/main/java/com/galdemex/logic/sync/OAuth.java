package com.galdemex.logic.sync;

import android.net.Uri;

import com.galdemex.droidfu.http.BetterHttp;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * The token steps of linking a service, at the addresses ConfigUtil holds for it. One instance
 * keeps the OAuth 1.0a request token between the authorize page and the access token request.
 */
public class OAuth {

	/**
	 * A single shared instance keeps the request token alive between the authorize page and the
	 * access token step.
	 */
	private static OAuth instance;

	/** The request token the user authorizes (OAuth 1.0a). */
	private String oauthToken;
	private String oauthVerifier;

	private OAuth() {
	}

	public static synchronized OAuth getInstance() {
		if (instance == null) {
			instance = new OAuth();
		}
		return instance;
	}

	/**
	 * The address of the page where the user allows the link. For an OAuth 1.0a service a request
	 * token is fetched first and the page is asked to authorize it.
	 */
	public String getAuthorizeUrl() throws IOException {
		ConfigUtil conf = ConfigUtil.getInstance();
		// Encoded once and used by both flows.
		String callback = URLEncoder.encode(conf.getCallbackUrl(), "UTF-8");
		if (conf.getRequestTokenUrl() != null) {
			// The reply is form encoded: oauth_token=..&oauth_token_secret=..
			String requestToken = get(conf.getRequestTokenUrl() + "?oauth_callback=" + callback);
			// The "?" prefix lets Uri read the form reply as a query. For example,
			// "oauth_token=a&oauth_token_secret=b" gives "a". The secret is not kept.
			oauthToken = Uri.parse("?" + requestToken).getQueryParameter("oauth_token");
			return conf.getAuthorizeUrl() + "?oauth_token=" + oauthToken + "&oauth_callback="
					+ callback;
		}
		// In OAuth 2 the page returns to the callback address with "code=..." added.
		return conf.getAuthorizeUrl() + "?response_type=code&redirect_uri=" + callback;
	}

	public void setOauthVerifier(String oauthVerifier) {
		this.oauthVerifier = oauthVerifier;
	}

	/**
	 * Trades the authorized request token and the verifier for the access token (OAuth 1.0a).
	 * 
	 * @return the reply as is, "oauth_token=..&oauth_token_secret=..&user_id=.." (sina) or
	 *         "..&name=.." (qq); null when the request fails
	 */
	public String getAccessToken() {
		ConfigUtil conf = ConfigUtil.getInstance();
		try {
			// Uses the token stored by getAuthorizeUrl, so that call must come first on this
			// instance, with setOauthVerifier called before this one.
			return get(conf.getAccessTokenUrl() + "?oauth_token=" + oauthToken
					+ "&oauth_verifier=" + oauthVerifier);
		} catch (IOException e) {
			// Failure returns null instead of throwing, so callers must check for null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @param code "code=..." as cut from the callback address
	 * @return the JSON reply {access_token, refresh_token, expires_in}
	 */
	public String getKaixinAccessToken(String code) throws IOException {
		return getCodeAccessToken(code);
	}

	/**
	 * @param code "code=..." as cut from the callback address
	 * @return the JSON reply {access_token, refresh_token, expires_in}
	 */
	public String getRenrenAccessToken(String code) throws IOException {
		return getCodeAccessToken(code);
	}

	/**
	 * Trades the authorization code for the access token (OAuth 2).
	 */
	private String getCodeAccessToken(String code) throws IOException {
		ConfigUtil conf = ConfigUtil.getInstance();
		// code already reads "code=...", so it is added after "&" with no key. For example,
		// "code=x" gives "?grant_type=authorization_code&code=x&redirect_uri=...". The
		// redirect_uri matches the one sent to the authorize page, since both encode
		// getCallbackUrl.
		return get(conf.getAccessTokenUrl() + "?grant_type=authorization_code&" + code
				+ "&redirect_uri=" + URLEncoder.encode(conf.getCallbackUrl(), "UTF-8"));
	}

	private String get(String url) throws IOException {
		// Waits for the whole reply, so callers must not run this on the main thread.
		return BetterHttp.get(url, false).send().getResponseBodyAsString();
	}
}
