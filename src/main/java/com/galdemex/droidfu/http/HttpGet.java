/*
 * Builds an Apache GET request that carries the app's identification headers, an access token for
 * logged-in users and caller-supplied default headers.
 */
package com.galdemex.droidfu.http;

import com.galdemex.common.fusion.Variable;

import java.util.HashMap;

import org.apache.http.impl.client.AbstractHttpClient;

class HttpGet extends BetterHttpRequestBase {

    HttpGet(AbstractHttpClient httpClient, String uri, HashMap<String, String> defaultHeaders) {
        super (httpClient);
        request = new org.apache.http.client.methods.HttpGet(uri);
        request.setHeader("User-Agent", Variable.MAPI + " (" + Variable.ClientsNum
        		+ "; " + Variable.Channel + "; " + Variable.DeviceModel + "; " + Variable.OSModel + ")");
        
        request.setHeader("Pragma-Os", Variable.MAPI + " (" + Variable.ClientsNum
        		+ "; " + Variable.Channel + "; " + Variable.DeviceModel + "; " + Variable.OSModel + ")");
        request.setHeader("Pragma-Device", Variable.PragmaDevice);
		if (Variable.lastVisitor == 0) {
			request.setHeader("Pragma-Token", Variable.userInfo.getAccess_token());
		}
        request.setHeader("Accept-Language", "zh-CN");
        request.setHeader("Accept-Encoding", "gzip, deflate");
        request.setHeader("Connection", " Keep-Alive");
        
        // Default headers go last via setHeader, so a same-named entry replaces one set above; a
        // User-Agent key would override the built string.
        for (String httpHeader : defaultHeaders.keySet()) {
            request.setHeader(httpHeader, defaultHeaders.get(httpHeader));
        }
    }

}
