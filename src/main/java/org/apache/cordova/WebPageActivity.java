/*
 * Shows a web page in a WebView inside a layout whose view ids are looked up by name in the
 * application's resourceMap, and finishes at once when the core entries are absent. The Intent
 * supplies the start url, title, initial scale, toolbar visibility, header and toolbar background
 * names, and whether the back button walks a history. loadHistoryUrls is shared by the header back
 * button, the hardware back key and shouldOverrideUrlLoading: links append to it, and both back
 * paths reload the second-to-last entry and drop the last. Other url schemes and downloads are
 * handed to external apps through ACTION_VIEW intents.
 */
package org.apache.cordova;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.jszx.GlobalApplication;

import java.util.ArrayList;

import org.apache.cordova.api.LOG;

/**
 * Implements OnClickListener so that the five toolbar image buttons share the single onClick
 * below.
 */
public class WebPageActivity extends Activity implements View.OnClickListener{

	private WebView webView;

	// 回退按钮
	private Button btn;
	/**
	 * Layout and view ids are resource ids read from resourceMap in onCreate rather than R
	 * constants; ids that are never read stay 0.
	 */
	private int layout;
	private int webview_id;
	private int backbtn_id;
	private int title_id;
	private TextView titleView;
	private ProgressBar pb;
	/**
	 * When false the header back button always finishes the activity instead of walking
	 * loadHistoryUrls; set from the Intent in setToolLayout, default true.
	 */
	private boolean isBackButtonDetected=true;
	
	/**
	 * Ordered urls whose last element is the current page. Example: start A, follow B, follow C
	 * gives [A,B,C]; back loads B and leaves [A,B]; back loads A and leaves [A]; the next back
	 * finishes the activity.
	 */
	private ArrayList<String> loadHistoryUrls = new ArrayList<String>();
	
	private int pre_btn_id;
	private int next_btn_id;
	private int refresh_btn_id;
	private int zoom_btn_id;
	private int narrow_btn_id;
	private int webpage_pb_id;
	private int toollayout_id;
	private int headerlayout_id;
	

	/**
	 * Steps run in a fixed order: ids from resourceMap, content view, toolbar setup, then views
	 * found by id, listeners, settings and finally the first load.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, otherwise Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		GlobalApplication phoneApp=(GlobalApplication) this.getApplicationContext();
		// Missing the map or any of the webpage, webpage_webview or webpage_btn entries ends the
		// activity without building any view.
		if(phoneApp.resourceMap==null || phoneApp.resourceMap.get("webpage")==null | phoneApp.resourceMap.get("webpage_webview")==null
				| phoneApp.resourceMap.get("webpage_btn")==null){
			this.finish();
		}else{
		  layout=phoneApp.resourceMap.get("webpage");
		  webview_id=phoneApp.resourceMap.get("webpage_webview");
		  backbtn_id=phoneApp.resourceMap.get("webpage_btn");
		  title_id=phoneApp.resourceMap.get("webpage_title");
		  
		  // The toolbar, progress bar and header entries are optional: a null entry throws on
		  // unboxing and is swallowed, leaving that id and every id read after it at 0.
		  try{
		  pre_btn_id=phoneApp.resourceMap.get("pre_btn");
		  next_btn_id=phoneApp.resourceMap.get("next_btn");
		  refresh_btn_id=phoneApp.resourceMap.get("refresh_btn");
		  zoom_btn_id=phoneApp.resourceMap.get("zoom_btn");
		  narrow_btn_id=phoneApp.resourceMap.get("narrow_btn");
		  webpage_pb_id=phoneApp.resourceMap.get("webpage_pb");
		  toollayout_id=phoneApp.resourceMap.get("toollayout");
		  headerlayout_id=phoneApp.resourceMap.get("headerlayout");
		  }catch(Exception e){
		  }
		  
		  // setToolLayout runs after setContentView because it looks up views in the inflated
		  // layout.
		  this.setContentView(layout);
		  setToolLayout();
	    // pb is null when its id is 0 or absent from the layout, which is why every use below
	    // checks it.
	    pb = (ProgressBar) this.findViewById(webpage_pb_id);
	    titleView= (TextView) findViewById(title_id);
	    titleView.setText(this.getIntent().getStringExtra("title"));
	    webView = (WebView) findViewById(webview_id);
		// 回退按钮
	    btn= (Button) this.findViewById(backbtn_id);
		// 回退按钮监听事件
	    btn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // With more than one entry the previous url is reloaded and the current one removed;
              // with one entry, or when history walking is off, the activity finishes.
              if(isBackButtonDetected){
              // 判断是否存在历史浏览记录，即判断是否是第一次加载Url
              if(loadHistoryUrls.size() > 1) {
                  // 回退到上一浏览页面
                  webView.loadUrl(loadHistoryUrls.get(loadHistoryUrls.size() - 2));
              loadHistoryUrls.remove(loadHistoryUrls.size() - 1);
              } else {
                  // 退出Activity
                  WebPageActivity.this.finish();
              }
              }else{
                  // 退出Activity
                  WebPageActivity.this.finish();
          }
          }
      });
	    // 主要处理解析，渲染网页等浏览器做的事情
	    webView.setWebChromeClient(new WebChromeClient() {
          @Override
          // 设置加载进度
          public void onProgressChanged(WebView view, int newProgress) {
        	  // Window progress runs from 0 to 10000 while newProgress runs from 0 to 100, so 50
        	  // percent becomes 5000.
        	  WebPageActivity.this.setProgress(newProgress * 100);
          }
          
          @Override
    			public void onGeolocationPermissionsShowPrompt(final String origin,
    					final GeolocationPermissions.Callback callback) {
    			    // Asks with a dialog that cannot be dismissed by tapping outside; both buttons
    			    // pass retain as false, so the answer is not remembered and the prompt can
    			    // appear again for the same origin.
    			    new AlertDialog.Builder(WebPageActivity.this)
    			        .setMessage("是否允许 " + origin + " 获取您的位置信息？")
    			        .setCancelable(false)
    			        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
    			            @Override
    			            public void onClick(DialogInterface dialog, int which) {
    			                callback.invoke(origin, true, false);
    			            }
    			        })
    			        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
    			            @Override
    			            public void onClick(DialogInterface dialog, int which) {
    			                callback.invoke(origin, false, false);
    			            }
    			        })
    			        .show();
				    super.onGeolocationPermissionsShowPrompt(origin, callback);
    			}
      });

	    webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// The bar is shown when a page starts and hidden again on finish or on error.
					if(pb!=null){
						pb.setVisibility(View.VISIBLE);
					}
					super.onPageStarted(view, url, favicon);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					if(pb!=null){
						pb.setVisibility(View.INVISIBLE);
					}
					super.onPageFinished(view, url);
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					 Toast.makeText(WebPageActivity.this, description, Toast.LENGTH_LONG).show();
					 if(pb!=null){
							pb.setVisibility(View.INVISIBLE);
						}
				}

				// Both branches return true, telling the WebView the url has been handled here.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Web and file urls load in this view and are recorded once in the history
					if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
						webView.loadUrl(url);
						// Linear scan over the history; a url already anywhere in the list is
						// loaded but not appended again, so from [A,B] following A still leaves
						// [A,B].
						boolean flag=false;
						for(String temp_url:loadHistoryUrls){
							if(temp_url.equals(url)){
								flag=true;
								break;
							}
						}
						if(!flag){
						    loadHistoryUrls.add(url);
						}
						return true;
					}
					// Other schemes (telephone, sms, ...) are handed to an external app
					else {
						try {
							// When no app can view the url the ActivityNotFoundException is only
							// logged.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							WebPageActivity.this.startActivity(intent);
							Thread.sleep(3000);
						} catch (ActivityNotFoundException e) {
							LOG.e("WebPageActivity", "Error loading url " + url, e);
						} catch (Exception e) {
					  }
						return true;
					}
				}
	    });
	    // 获取焦点，用户与之交互
	    webView.requestFocusFromTouch();
	    // 初始化网页缩放比例
	    webView.setInitialScale(getIntent().getIntExtra("scale", 100));
	    // 对webView进行一系列的设置
	    WebSettings wbSettings = webView.getSettings();
	    
	    wbSettings.setJavaScriptEnabled(true);
	    wbSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    wbSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
	    wbSettings.setSupportZoom(true);
	    
	    // Database storage lives in the app-private directory named database, which getDir creates
	    // when it does not exist.
	    wbSettings.setDatabaseEnabled(true);
			final String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
			wbSettings.setDatabasePath(dir);
			wbSettings.setDomStorageEnabled(true);

	    // Geolocation must be enabled for the WebView to reach the permission prompt above.
	    wbSettings.setGeolocationEnabled(true);
	    // 获取Intent请求
	    try{
	        // The start url becomes the first history entry; any exception while loading it shows
	        // a fixed fallback page instead.
	        String url=this.getIntent().getStringExtra("url");
	        webView.loadUrl(url);
	        loadHistoryUrls.add(url);
	    }catch(Exception e){
	      webView.loadDataWithBaseURL(null, "<html><body>Sorry!</body></html>", "text/html", "utf-8",null);
	    }

	    // Downloads are not fetched by the WebView; the url is passed to whichever app handles
	    // ACTION_VIEW, and a missing handler is only logged.
	    webView.setDownloadListener(new DownloadListener() {
			    @Override
			    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			        Uri uri = Uri.parse(url);
			        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        try {
			            startActivity(intent);
			        } catch (ActivityNotFoundException e) {
			            LOG.e("WebPageActivity", "Error loading url " + url, e);
			        }
			    }
			});
		}
	}
	
	/**
	 * Needs the inflated layout and the ids read in onCreate. When isToolVisable is true (the
	 * default) each toolbar button routes clicks to onClick; otherwise the toolbar is hidden with
	 * GONE so it takes no space.
	 */
	private void setToolLayout(){
		//工具栏是否可见
		boolean isToolVisable=this.getIntent().getBooleanExtra("isToolVisable", true);
		if(isToolVisable){
		ImageView preButton=(ImageView)findViewById(pre_btn_id);
		preButton.setOnClickListener(this);
		ImageView nextButton=(ImageView)findViewById(next_btn_id);
		nextButton.setOnClickListener(this);
    //刷新 
		ImageView refreshButton=(ImageView)findViewById(refresh_btn_id);
		refreshButton.setOnClickListener(this);
    //放大
		ImageView zoomButton=(ImageView)findViewById(zoom_btn_id);
		zoomButton.setOnClickListener(this);
    //缩小
		ImageView narrowButton=(ImageView)findViewById(narrow_btn_id);
		narrowButton.setOnClickListener(this);
		}else{
		try{
		    LinearLayout toollayout=(LinearLayout)findViewById(toollayout_id);
		    toollayout.setVisibility(View.GONE);
		    }catch(Exception e){}
		}
		
		ApplicationInfo appInfo = this.getApplicationInfo();
		String headerbg=this.getIntent().getStringExtra("headerbg");
		String toolbg=this.getIntent().getStringExtra("toolbg");
		// A full name such as package:drawable/name lets getIdentifier run with null type and
		// package; it returns 0 when no such drawable exists, and setBackgroundResource(0) clears
		// the background.
		String prefix=appInfo.packageName + ":" + "drawable/";
		if(headerbg!=null && !"".equals(headerbg)){
		int resId = getResources().getIdentifier(prefix+headerbg, null, null); 
	  FrameLayout flayout=(FrameLayout)findViewById(headerlayout_id);
	  flayout.setBackgroundResource(resId);
		}
		
		if(toolbg!=null && !"".equals(toolbg)){
		int resId = getResources().getIdentifier(prefix+toolbg, null, null);
	  LinearLayout llayout=(LinearLayout)findViewById(toollayout_id);
	  llayout.setBackgroundResource(resId);
		}
		
		// Read here so the back button listener in onCreate sees the Intent's choice.
		isBackButtonDetected=this.getIntent().getBooleanExtra("isBackButtonDetected", true);
		
	}
	
	@Override
	public void onClick(View v) {
		 // Toolbar tags 1 to 5 map to back, forward, reload, zoom in and zoom out, and other
		 // numbers do nothing; back and forward use the WebView's own history, not
		 // loadHistoryUrls.
		 ImageView tmp_btn=(ImageView)v;
	   int tab=Integer.parseInt(tmp_btn.getTag().toString());
	   switch(tab){
	   case 1:
	   	webView.goBack();
	   	break;
	   case 2:
	   	webView.goForward();
	   	break;
	   case 3:
	   	webView.reload();
	   	break;
	   case 4:
	   	webView.zoomIn();
	   	break;
	   case 5:
	   	webView.zoomOut();
	   	break;
	   }
	}
	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key walks loadHistoryUrls only when the WebView can go back and at least two
	    // entries exist; with [A] the default handling runs and closes the activity.
	    if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && loadHistoryUrls.size() > 1) {
	           // 返回键退回 
	      webView.loadUrl(loadHistoryUrls.get(loadHistoryUrls.size() - 2));
	      loadHistoryUrls.remove(loadHistoryUrls.size() - 1);
	        return true;
	       }
	    return super.onKeyDown(keyCode, event);
	}
}
