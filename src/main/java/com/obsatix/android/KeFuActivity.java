/*
 * Opens a customer-service web page in a WebView, reusing the bbs layout. onCreate replaces
 * keFuUrl with the text of the kefu asset. findViews then builds a query from the intent extras
 * codeKey, role_name and server_id, the stored user and the Uuzu singleton, signs it with an MD5
 * of those values, and loads it. Page progress drives a progress bar, and navigation uses the
 * WebView's default handling.
 */
package com.obsatix.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obsatix.android.dialog.NoteDialog;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.Uuzu;
import com.obsatix.android.util.UuzuUser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class KeFuActivity extends BaseActivity {
	WebView mWebView;
	ProgressBar pb;
	/**
	 * Static, so it is shared by all instances; each onCreate overwrites it with the asset text
	 * before the query is appended.
	 */
	static String keFuUrl = "http://kf.m.gamesite.example/question/enter?";
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(findId("bbs", "layout"));
		
		StringBuffer out = new StringBuffer();
		InputStream in;
		try {
			in = getAssets().open("kefu");
			byte[] b = new byte[1024];  
			int n;  
			while ((n = in.read(b)) != -1) {  
				out.append(new String(b, 0, n));  
			}  
			keFuUrl = out.toString();
			if (in!=null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Util.showNoteDialog(KeFuActivity.this, "assets文件夹下缺少kefu文件", new NoteDialog.OnCloseListener() {
				
				@Override
				public void close() {
					KeFuActivity.this.finish();
				}
			});
			// Skips findViews, so nothing is loaded when the asset is missing.
			return;
		}
		findViews();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void findViews() {
		pb = (ProgressBar) findViewById(findId("pb", "id"));
		mWebView = (WebView) findViewById(findId("webview", "id"));
		WebSettings settings = mWebView.getSettings();
		
		Intent intent = getIntent();
		String codeKey = intent.getStringExtra("codeKey");
		String role_name = intent.getStringExtra("role_name");
		String server_id = intent.getStringExtra("server_id");
		UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
		Uuzu uuzu = Uuzu.getInstance();
		// Joins the values with underscores in the order codeKey, role_name, op_id, uuid, appId,
		// server_id, e.g. "k_r_1_u_2_s". An absent extra becomes the text "null" through string
		// concatenation.
		String md5_source = codeKey+"_"+role_name+"_"+uuzu.op_id+"_"+user.uuid+"_"+uuzu.appId+"_"+server_id;
		String code = Util.getMd5(md5_source);// appid的值为uuzu.appId
		Log.e("code", code);
		// Only role_name is URL-encoded; the query is appended directly, so the asset text has to
		// end where a query can begin, as the default ending in "?" does.
		String params = "role_name="+URLEncoder.encode(String.valueOf(role_name))+"&op_id="+uuzu.op_id+"&uid="+user.uuid+"&game_id="+uuzu.appId+"&server_id="+server_id+"&code="+code;
		keFuUrl += params;
		Log.e("keFuUrl", keFuUrl);
		mWebView.loadUrl(keFuUrl);
		
		settings.setUseWideViewPort(true);// 自适应屏幕
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false)  ;   
		settings.setBuiltInZoomControls(false) ;  
		settings.setJavaScriptEnabled(true)   ;
		mWebView.setWebChromeClient(new WebChromeClient() {
			// 自定义的WebChromeClient
			// 作用：比如获得网页的加载进度，然后显示到前端页面上
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				System.out.println("mWebView.getScale(); = " + mWebView.getScale() + ",mWebView.getWidth = " + mWebView.getWidth());
				// Values below 100 show and advance the bar, and 100 hides it.
				if (newProgress < 100) {
					if (pb.getVisibility() == View.GONE) {
						pb.setVisibility(View.VISIBLE);
					}
					pb.setProgress(newProgress);
				} else {
					pb.setProgress(100);
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
				view.requestFocus();// 当前webview获得焦点
			}
		});
		
		mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Keeps the default WebViewClient behaviour, so no address is intercepted here.
            	return super.shouldOverrideUrlLoading(view, url);
              }
        });
	}
}
