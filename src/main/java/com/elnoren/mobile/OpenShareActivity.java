/*
 * Activity that receives a shared link as its intent data and resolves it into the real parameter
 * string by asking a remote endpoint. onCreate finishes at once when there is no data; otherwise a
 * worker thread gets the activity and URI. On that thread, fetchRealParams makes a blocking HTTP
 * call and, on any failure, posts a notifier through the static handler. openUri then opens a URI
 * with a view intent.
 */
package com.elnoren.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.core.util.ExceptionUtil;
import com.fanzhou.util.HttpUtils;
import com.fanzhou.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享至本客户端的链接入口
 */
public class OpenShareActivity extends BaseActivity {
    /**
     * Bound to the looper of the thread that initialises the class; fetchRealParams uses it to
     * move failure notices off the worker thread.
     */
    private final static Handler handler = new Handler();
    //获取链接原始地址链接
    public final static String urlPrefix = "http://share.example/apis/other/getUrlParas.jspx?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();

        if (uri == null) {
            finish();
            return;
        }
        //异步请求原始链接
        new UriParamsThread(OpenShareActivity.this,uri).start();
    }

    /**
     * 根据id获取参数串
     *
     * @param id 转发id
     * @return 真实参数串
     */
    String fetchRealParams(String id) {
        // The id is appended as-is; a reply such as {"result":"1","msg":{"paras":" a=b "}} yields
        // "a=b".
        String _httpResult = HttpUtils.getString(urlPrefix + id);

        String params = null;
        if(_httpResult != null) {
            try {
                JSONObject _json = new JSONObject(_httpResult);

                // A missing key throws JSONException, so any malformed or incomplete reply ends
                // with params still null.
                String _result = _json.getString("result");
                if ("1".equals(_result)) {
                    JSONObject _message = _json.getJSONObject("msg");
                    String paras = _message.getString("paras");

                    if(!StringUtils.isEmpty(paras)){
                        params = paras.trim();
                    }
                }
            } catch (JSONException e) {
                ExceptionUtil.logError("OpenShareActivity", "getRealParm error!", e);
            }
        }
        // A null return always comes with a posted failure notice, so callers need not report it
        // again.
        if(params==null){
            handler.post(new ParamFailureNotifier(this));
        }
        return params;
    }

    void openUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }
}
