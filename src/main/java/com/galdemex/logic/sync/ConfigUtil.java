package com.galdemex.logic.sync;

import com.galdemex.util.ManifestUtil;

/**
 * The sign-in addresses of the service being linked (sina, qq, kaixin or renren), all on the app's
 * API server under /oauth/&lt;service&gt;. Sina and qq sign in with OAuth 1.0a (request token, the
 * user authorizes it, access token for the verifier); kaixin and renren with OAuth 2 (the user
 * authorizes, access token for the code). The authorize page ends by going to the callback
 * address, which AuthorizationAct catches.
 */
public class ConfigUtil {

	private static ConfigUtil instance;

	/**
	 * Must be set before an init call. If it is null, the addresses come out as
	 * ".../oauth/null/authorize".
	 */
	private String curWeibo;
	/** Set for OAuth 1.0a services only. */
	private String requestTokenUrl;
	private String authorizeUrl;
	private String accessTokenUrl;
	private String callbackUrl;

	private ConfigUtil() {
	}

	/**
	 * Synchronized so two threads cannot create two instances. Every sign-in step reads the
	 * addresses held by this one instance.
	 */
	public static synchronized ConfigUtil getInstance() {
		if (instance == null) {
			instance = new ConfigUtil();
		}
		return instance;
	}

	/**
	 * Names the service the next init call sets up: sina, qq, kaixin or renren.
	 */
	public void setCurWeibo(String curWeibo) {
		this.curWeibo = curWeibo;
	}

	public void initSinaData() {
		initData(true);
	}

	public void initQqData() {
		initData(true);
	}

	public void initKaixinData() {
		initData(false);
	}

	public void initRenrenData() {
		initData(false);
	}

	private void initData(boolean oauth1) {
		// For example, with curWeibo "qq" the addresses are <api>/oauth/qq/authorize,
		// /access_token, and /callback.
		String base = ManifestUtil.getApiUrl() + "/oauth/" + curWeibo;
		// A null request token address marks an OAuth 2 service. OAuth.getAuthorizeUrl checks it
		// to choose the flow.
		requestTokenUrl = oauth1 ? base + "/request_token" : null;
		authorizeUrl = base + "/authorize";
		accessTokenUrl = base + "/access_token";
		callbackUrl = base + "/callback";
	}

	public String getRequestTokenUrl() {
		return requestTokenUrl;
	}

	public String getAuthorizeUrl() {
		return authorizeUrl;
	}

	public String getAccessTokenUrl() {
		return accessTokenUrl;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}
}
