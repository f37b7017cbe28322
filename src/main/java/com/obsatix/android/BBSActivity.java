/*
 * Shows a forum page in a full-screen WebView. onCreate reads the base address from the asset
 * named bbs, and findView appends the cached nickname and auth token as path segments and loads
 * the result, so findView depends on bbsUrl having been set first. A progress bar follows page
 * loading. A WebViewClient intercepts navigations whose address contains "login" or "back" and
 * either opens native screens or steps back through history. onRestart reloads the page with the
 * stored credentials for users of type 2, so a return from the screens opened on login shows the
 * page with whatever is stored then.
 */
package com.obsatix.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obsatix.android.dialog.NoteDialog;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.MyLog;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.UuzuUser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled")
public class BBSActivity extends BaseActivity{
	WebView mWebView;
	ProgressBar pb;
	/**
	 * Replaced by the asset text in onCreate; the credential segments are appended to it with no
	 * separator added.
	 */
	private String bbsUrl = "http://bbs.m.gamesite.example/group/game/id/25/";
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Window features have to be requested before setContentView, or Android throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(findId("bbs", "layout"));
		
		StringBuffer out = new StringBuffer();
		InputStream in;
		try {
			in = getAssets().open("bbs");
			// Reads the asset in 1024-byte chunks; the whole text, including any trailing newline,
			// becomes bbsUrl.
			byte[] b = new byte[1024];  
			int n;  
			while ((n = in.read(b)) != -1) {  
				out.append(new String(b, 0, n));  
			}  
			bbsUrl = out.toString();
			if (in!=null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// When the asset cannot be opened the user sees a note, closing it finishes the
			// activity, and the return skips findView so the WebView is never set up.
			Util.showNoteDialog(BBSActivity.this, "assets文件夹下缺少bbs文件", new NoteDialog.OnCloseListener() {
				
				@Override
				public void close() {
					BBSActivity.this.finish();
				}
			});
			return;
		}
		
		findView();
	}
	
	private void findView() {
		pb = (ProgressBar) findViewById(findId("pb", "id"));
		mWebView = (WebView) findViewById(findId("webview", "id"));
		WebSettings settings = mWebView.getSettings();
		
		//加载缓存的登录用户信息
    	String [] arr = AccessPreferencesKeeper.readUserAuth(this);
		StringBuilder sb = new StringBuilder(bbsUrl);
		// Builds base + "uuzu_UNICKNAME/<nick>/uuzu_UAUTH/<auth>"; for example a nickname "a b" is
		// form-encoded to "a+b" before it is joined.
		sb.append("uuzu_UNICKNAME/").append(URLEncoder.encode(arr[0])).append("/").append("uuzu_UAUTH/").append(URLEncoder.encode(arr[1]));
		String url = sb.toString();
		
		mWebView.loadUrl(url);
		// Logs the base address only, not the one that includes the credentials.
		MyLog.e("webview url", bbsUrl);
		
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int mDensity = mDisplayMetrics.densityDpi;
		ZoomDensity mZoomDensity = ZoomDensity.MEDIUM;// 默认的缩放密度
        // Picks the default zoom from screen density: low gets CLOSE, medium and high get MEDIUM,
        // and every other value gets FAR (a 320 dpi screen lands in default).
        switch(mDensity){
	        case DisplayMetrics.DENSITY_LOW:
	        	mZoomDensity = ZoomDensity.CLOSE;
	        	break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	mZoomDensity = ZoomDensity.MEDIUM;
	        	break;
	        case DisplayMetrics.DENSITY_HIGH:
	        	mZoomDensity = ZoomDensity.MEDIUM;
	        	break;
	        default:
	        	mZoomDensity = ZoomDensity.FAR;
	        	break;
        }
        settings.setDefaultZoom(mZoomDensity);

		mWebView.setWebChromeClient(new WebChromeClient() {
			// 自定义的WebChromeClient
			// 作用：比如获得网页的加载进度，然后显示到前端页面上
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				System.out.println("mWebView.getScale(); = " + mWebView.getScale() + ",mWebView.getWidth = " + mWebView.getWidth());
				// Values 0 to 99 show and advance the bar; 100 fills it and hides it until the
				// next load starts.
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
				// Requesting focus on every progress event is what fires the focus listener below.
				view.requestFocus();// 当前webview获得焦点
			}
		});
		

		settings.setUseWideViewPort(true);// 自适应屏幕
		settings.setLoadWithOverviewMode(true);
		
		settings.setSupportZoom(false)  ;   
		settings.setBuiltInZoomControls(false) ;  
		settings.setJavaScriptEnabled(true)   ;  
		// 焦点变化时通过反射把当前缩放比例设为默认缩放比例
		mWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				try {
	                // First tries a private mDefaultScale field on WebView itself; if that lookup
	                // or write throws, the catch tries the same field on the object held in
	                // mZoomManager, and a second failure is only logged.
	                Field mDefaultScale = WebView.class.getDeclaredField("mDefaultScale");
	                mDefaultScale.setAccessible(true);
	                mDefaultScale.setFloat(v, mWebView.getScale());
	            } catch (Exception e) {
	                e.printStackTrace();
	                try {
	                    Field mZoomManager = WebView.class.getDeclaredField("mZoomManager");
	                    mZoomManager.setAccessible(true);
	                    Field mDefaultScale = mZoomManager.getType().getDeclaredField("mDefaultScale");
	                    mDefaultScale.setAccessible(true);
	                    mDefaultScale.setFloat(mZoomManager.get(mWebView), mWebView.getScale());
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning true tells the WebView not to load the address itself.
            	boolean flag = true;
            	Log.e("setWebViewClient", "setWebViewClient");
            	MyLog.e("url", url);
            	// Any address containing "login" is consumed and the page stays put: users of type
            	// 2 go to BindRegisterActivity, all others go to MainActivity.
            	if (url!=null && url.contains("login")) {
        				UuzuUser user = AccessPreferencesKeeper.readUserInfo(BBSActivity.this);
        				MyLog.e("shouldOverrideUrlLoading", "shouldOverrideUrlLoading");
        				if (Util.getUserType(user)==2) {
        					Intent intent = new Intent(BBSActivity.this, BindRegisterActivity.class);
        					BBSActivity.this.startActivity(intent);
        				}else{
        					Intent intent = new Intent(BBSActivity.this, MainActivity.class);
        					BBSActivity.this.startActivity(intent);
        				}
            	}else{
            		// A "back" address pops WebView history when there is any; with no history the
            		// activity finishes, and the default handling still decides the return value.
            		if (url!=null && url.contains("back")) {
            			if (mWebView.canGoBack()) {
            				MyLog.e("contains", "back01");
            				mWebView.goBack();
            				return true;
            			}else{
            				MyLog.e("contains", "back02");
            				BBSActivity.this.finish();
            			}
            		}
            		flag = super.shouldOverrideUrlLoading(view, url);
            	}
            	return flag;
              }

        });
		

	}
	
	@Override
	public int findId(String name, String defType) {
		// Resolves a resource id by name and type in this app's package; Android returns 0 when no
		// such resource exists.
		return getResources().getIdentifier(name, defType, getPackageName());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Blocks the UI thread for 200 ms before the stored credentials are read.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	String [] arr = AccessPreferencesKeeper.readUserAuth(this);
    	UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
    	// Reloads only when both nickname and token are non-empty and the user is of type 2;
    	// otherwise the current page is left as is.
    	if (!arr[0].equals("") && !arr[1].equals("")) {
			if (Util.getUserType(user) == 2) {
				StringBuilder sb = new StringBuilder(bbsUrl);
				sb.append("uuzu_UNICKNAME/").append(URLEncoder.encode(arr[0])).append("/").append("uuzu_UAUTH/").append(URLEncoder.encode(arr[1]));
				String url = sb.toString();
				MyLog.e("onRestart url", bbsUrl);
				mWebView.loadUrl(url);
			}
		}
		
	}
}
