/*
 * Stand-in for the outside com.copyliu RequestParams, which can't be had: loopj's RequestParams
 * with its parameter list opened to CommonUtil.Sign, so the signature covers exactly what is sent.
 */
package com.copyliu.android.http;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RequestParams extends com.loopj.android.http.RequestParams {

    @Override
    public List<BasicNameValuePair> getParamsList() {
        return super.getParamsList();
    }
}
