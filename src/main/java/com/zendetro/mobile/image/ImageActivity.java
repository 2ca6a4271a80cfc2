/*
 * Full-screen viewer for the JSON array of image entries passed in the "url" extra, with an
 * optional start index in "currPos" and a folder in "downloadPath". It fills a gallery from
 * GalleryAdapter and adds previous and next buttons plus a "position/total" title. The layout, ids
 * and drawables are looked up by name at run time. currPos is shared state: the buttons step it,
 * changeState clamps it and sets the arrows, and the handler compares it with each finished
 * download's position. The handler receives the progress and image messages posted by the
 * adapter's download threads.
 */
package com.zendetro.mobile.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;

/**
 * <h5>类功能描述：</h5>查看浏览图片(支持后台自动下载图片)
 */
public class ImageActivity extends Activity {
	MyGallery gallery;
	JSONArray urls;
	int currPos=0;
	ImageButton prevBtn,nextBtn;
	/**
	 * Static and reset on every onCreate; the handler uses half of each as the zoom centre.
	 */
	public static int screenWidth,screenHeight;
	Bitmap bitmap;
	ProgressBar pBar;
	TextView title;
	int arrow_l,arrow_r;
	int arrow_l_disable,arrow_r_disable;
	String downloadPath;
	Handler handler;

	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int imgId = getResources().getIdentifier("img","layout",getPackageName());
		int titleId = getResources().getIdentifier("title","id",getPackageName());
		int galleryId = getResources().getIdentifier("gallery","id",getPackageName());	
		int progressbarId = getResources().getIdentifier("progressbar","id",getPackageName());
		int loadingBpm = getResources().getIdentifier("loadingphoto","drawable",getPackageName());
		arrow_r = getResources().getIdentifier("arrow_r","drawable",getPackageName());
		arrow_l = getResources().getIdentifier("arrow_l","drawable",getPackageName());
		arrow_r_disable = getResources().getIdentifier("arrow_r_disable","drawable",getPackageName());
		arrow_l_disable = getResources().getIdentifier("arrow_l_disable","drawable",getPackageName());
		
		setContentView(imgId);
		
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

		BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(loadingBpm);
		// The loading placeholder, handed to every view still waiting for its image and to views
		// whose file could not be read.
		bitmap = bmpDraw.getBitmap();
		
		Intent intent = getIntent();
		// Without the "url" extra the gallery, buttons and title stay null and nothing is shown;
		// only the handler and progress bar are set up.
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			if(bundle!=null && bundle.containsKey("url")){
				String url = bundle.getString("url");
				try {
					this.urls = new JSONArray(url);
				} catch (Exception e) {
					Toast.makeText(this,"图片的地址有误",Toast.LENGTH_LONG).show();
					e.printStackTrace();
					// Without a list there is nothing to show, so the screen closes.
					finish();
					return;
				}
				String pos = bundle.getString("currPos");
				if(pos != null){
					Integer ipos = Integer.valueOf(pos);
					if(ipos!=null && ipos.intValue()>=0){
						// Clamps the start index into the list: with 5 entries "7" becomes 4 and
						// "-2" becomes 0.
						if(ipos.intValue()>=this.urls.length()-1)
							ipos = urls.length()-1;
					}else{
						ipos = 0;
					}
					currPos = ipos;
				}
				// Read before the adapter is made, because getView builds file paths from it and
				// the constructor sizes its array from urls.
				downloadPath = bundle.getString("downloadPath");
				gallery = (MyGallery)findViewById(galleryId);
				gallery.setVerticalFadingEdgeEnabled(false);//取消竖直渐变边框
				gallery.setHorizontalFadingEdgeEnabled(false);//取消水平渐变边框
				gallery.setAdapter(new GalleryAdapter(this));
				gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
						// Swiping through the gallery keeps currPos and the arrows in step with
						// the selected image; the title shows the position counted from 1.
						changeState(position);
						title.setText("当前图片位置"+(position+1)+"/"+urls.length());
					}
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				
				int prevBtnId = getResources().getIdentifier("prevBtn","id",getPackageName());
				int nextBtnId = getResources().getIdentifier("nextBtn","id",getPackageName());
				title = (TextView)findViewById(titleId);
				prevBtn =(ImageButton)findViewById(prevBtnId);
				prevBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// Stepping past an end is clamped back by changeState inside showImage.
						--currPos;
						showImage(currPos);
					}
				});
				
				nextBtn =(ImageButton)findViewById(nextBtnId);
				nextBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						++currPos;
						showImage(currPos);
					}
				});
				
				gallery.setBannerHeight(nextBtn.getHeight());
				showImage(currPos);
				
			}
		}
		
		// Created on the UI thread, so messages from the download threads are handled there and
		// may touch views.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// arg1 below 100 is a progress step; 100 marks a decoded image whose position is
				// in what.
				if(msg.arg1<100){
					pBar.setVisibility(View.VISIBLE);
					pBar.setProgress(msg.arg1);
				}else{
					Integer pos = msg.what;
					// A finished download is applied only if its position is still the one on
					// screen. Otherwise the view keeps its preview, though the file has already
					// been saved. A download that is no picture (null) leaves the view as it is.
					if(pos.intValue() == currPos){
						Bitmap bm = (Bitmap)msg.obj;
						View v = gallery.getSelectedView();
						if(v instanceof MyImageView && bm != null){
							MyImageView newImageView= (MyImageView)v;
							newImageView.setIsFisrt(true);
							gallery.setImageView(newImageView);
						
							// The size is passed along because the view was built with the loading
							// bitmap's dimensions.
							gallery.getImageView().setImageHeight(bm.getHeight());
							gallery.getImageView().setImageWidth(bm.getWidth());
							gallery.getImageView().setImageBitmap(bm);
							gallery.getImageView().zoomTo(gallery.getImageView().mMinZoom, screenWidth/2.0f, screenHeight/2.0f);
						}
					}
					// Hidden on every 100 message, including previews and images for other
					// positions.
					pBar.setVisibility(View.GONE);
				}
				super.handleMessage(msg);
			}
		};
		
		pBar = (ProgressBar)findViewById(progressbarId);
		pBar.setVisibility(View.GONE);		
	}

	/**
	 * changeState clamps currPos first, so setSelection always gets an index inside the list.
	 */
	public void showImage(int imgPos) {
		changeState(imgPos);
		gallery.setSelection(currPos);
	}
	
	public void changeState(int imgPos){
		// With 5 entries, -1 becomes 0 with previous disabled, 4 disables next, and 2 enables
		// both. With one entry 0 takes this branch, so next stays enabled; pressing it gives 1,
		// which the second branch sets back to 0.
		if (imgPos <= 0) {
			imgPos = 0;
			prevBtn.setEnabled(false);
			prevBtn.setBackgroundResource(arrow_l_disable);
			nextBtn.setEnabled(true);
			nextBtn.setBackgroundResource(arrow_r);
		} else if (imgPos >= this.urls.length() - 1) {
			imgPos = this.urls.length() - 1;
			nextBtn.setEnabled(false);
			prevBtn.setEnabled(true);
			prevBtn.setBackgroundResource(arrow_l);
			nextBtn.setBackgroundResource(arrow_r_disable);
		} else {
			nextBtn.setEnabled(true);
			prevBtn.setEnabled(true);
			prevBtn.setBackgroundResource(arrow_l);
			nextBtn.setBackgroundResource(arrow_r);
		}
		// Stored after clamping, so currPos stays in range for the handler's position check.
		this.currPos=imgPos;
	}
	
	/**
	 * Recycles the cached bitmaps and clears the adapter's array so no view references stay behind
	 * after the activity is gone. The loading bitmap is the drawable's own, shared with its later
	 * uses, so it is not recycled; without the url extra there is no gallery.
	 */
	public void onDestroy(){
		if(gallery!=null){
			GalleryAdapter adapter = (GalleryAdapter)gallery.getAdapter();
			MyImageView[] views = adapter.getViews();
			// Counts positions alongside the loop so each cached entry can be cleared in the array
			// itself.
			int i=0;
			for(MyImageView view:views){
				if(view!=null){
					if(!view.image.isRecycled() && view.image!=bitmap)
						view.image.recycle();
					views[i] = null;
				}
				i++;
			}
		}
		super.onDestroy();
	}
}
