/*
 * Supplies the gallery with one image view per entry of the activity's JSON list, building each
 * view on first request and caching it by position. For an entry it reads the "photo" and
 * "preView" fields and uses a copy already saved in the download folder in place of a remote url.
 * Local files are decoded at once. Remote images start as the activity's loading bitmap while a
 * background thread posts progress, the preview and the full image to the activity's handler, then
 * saves the image to disk. Every decode shares one set of options, which asks for RGB_565 and
 * purgeable input.
 */
package com.zendetro.mobile.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.zendetro.mobile.util.ImgUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GalleryAdapter extends BaseAdapter{
	private ImageActivity activity;
	private MyImageView[] views = null;
	private BitmapFactory.Options opts;
	
	public GalleryAdapter(ImageActivity activity){
		this.activity = activity;
		this.opts = new BitmapFactory.Options();
		this.opts.inPreferredConfig = Bitmap.Config.RGB_565; 
		this.opts.inPurgeable = true;//同时设置才会有效 
		this.opts.inInputShareable = true;//当系统内存不够时候图片自动被回收 
		// Sized from the list once, while getCount and getView read the list live, so the list
		// must keep its length while this adapter is in use.
		views = new MyImageView[activity.urls.length()];
	}
	
	
	public int getCount() {
		return activity.urls.length();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View arg1, ViewGroup container) {
		// The recycled view argument is ignored: each position is built once and the same cached
		// view is returned from then on.
		MyImageView iv = views[position];
		if(iv == null){
			// An entry without a photo keeps "", which opens no file, so the loading bitmap shows.
			String url = "";
			String preView = null;
			try{
				JSONObject obj = activity.urls.getJSONObject(position);
				url = obj.getString("photo");
				// If "preView" is missing, getString throws after url was already set, so the
				// photo still loads with preView left null.
				preView = obj.getString("preView");
			}catch(Exception e){
			}
			// The cached name is the text from the last "/" on, slash included, so a url ending in
			// "/p.jpg" with downloadPath "/d" maps to "/d/p.jpg".
			if(url.indexOf("http:")!=-1 || url.indexOf("https:")!=-1){
				int pos = url.lastIndexOf("/");
				String filePath = activity.downloadPath+url.substring(pos);
				File file = new File(filePath);
				if(file.exists() == true){
					url = filePath;
				}
			}
			// When the saved copy exists, url is now a local path, so it is decoded on this thread
			// and no download starts.
			Bitmap bmp = returnBitMapByUrl(url,preView,position);
			if(bmp!=null){
				iv = new MyImageView(activity,bmp.getWidth(),bmp.getHeight());
				iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				iv.setImageBitmap(bmp);
			}else{
				// Reached when a local file is missing or not an image, or the path is empty; the
				// view takes the loading bitmap's size.
				bmp = activity.bitmap;
				iv = new MyImageView(activity,bmp.getWidth(),bmp.getHeight());
				iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				iv.setImageBitmap(bmp);
			}
			views[position] = iv;
		}
		return iv;
	}
	
	
	/**
	 * Remote urls return the loading bitmap; a new thread fetches the preview, when there is one,
	 * and then downloads the full image, off the UI thread that calls this. Each reaches
	 * activity.handler with arg1 = 100, obj = bitmap and what = position. Local paths are decoded
	 * on the calling thread.
	 */
	private Bitmap returnBitMapByUrl(final String url,final String preView,final int position) {
		Bitmap bitmap = null;
		if(url.indexOf("http:")!=-1 || url.indexOf("https:")!=-1){
				bitmap = activity.bitmap;
				Thread t=new Thread(){
					public void run(){
						// The preview goes first, with the same arg1 and what as the final image,
						// so the handler shows it while the full file downloads.
						if(preView!=null && !preView.trim().equals("")){
							activity.handler.sendMessage(activity.handler.obtainMessage(position, 100, 0, ImgUtil.returnBitMapByUrl(preView)));
						}
						File dirFile = new File(activity.downloadPath);
						if(dirFile.exists() == false){
							// mkdir creates only the last directory of the path.
							dirFile.mkdir();
						}
						int pos = url.lastIndexOf("/");
						String filePath = activity.downloadPath+url.substring(pos);
						InputStream is = null;
						try {
							URL myFileUrl = new URL(url);
							// These progress steps leave what at 0; the handler only reads arg1
							// below 100, so no position is needed.
							Message msg = new Message();
							msg.arg1 = 10;
							activity.handler.sendMessage(msg);
							HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
							
							msg = activity.handler.obtainMessage();
							msg.arg1 = 20;
							activity.handler.sendMessage(msg);
							
							conn.setDoInput(true);
							
							msg = activity.handler.obtainMessage();
							msg.arg1 = 40;
							activity.handler.sendMessage(msg);

							conn.connect();
							
							msg = activity.handler.obtainMessage();
							msg.arg1 = 60;
							activity.handler.sendMessage(msg);
							
							is = conn.getInputStream();
							
							msg = activity.handler.obtainMessage();
							msg.arg1 = 80;
							activity.handler.sendMessage(msg);
							
							// A stream that is not an image decodes to null, which still goes out
							// as a 100 message; the handler then only hides the bar.
							Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
							is.close();
							
							
							msg = activity.handler.obtainMessage();
							msg.arg1 = 100;
							msg.obj = bitmap;
							msg.what = position;
							activity.handler.sendMessage(msg);
							
							// Saving after the post keeps the display from waiting on the disk
							// write. Because views are cached by position, this file is read only
							// by a later adapter, such as when the screen is opened again.
							ImgUtil.saveBitmap2file(bitmap,filePath);
							
						} catch (IOException e) {
							e.printStackTrace();
						}finally{
							if(is!=null){
								try{
									is.close();
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						}					
					}
				};
				t.start();
		}else{
			File file = new File(url);
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// A missing file throws FileNotFoundException, an IOException, and leaves bitmap
				// null, so getView falls back to the loading bitmap.
				bitmap = BitmapFactory.decodeStream(fis, null, opts);
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(fis!=null){
					try{
						fis.close();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

	public MyImageView[] getViews() {
		return views;
	}
	
	private int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // Up to 8 the size rounds up to a power of two (5 goes 1, 2, 4, 8 and gives 8); above 8 it
        // rounds up to a multiple of 8 (13 gives 16).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // A limit of -1 turns off its bound. For a 2000 by 1500 image and maxNumOfPixels 750000,
        // sqrt(4) gives a lower bound of 2; the upper bound is the smaller of w and h each floored
        // over minSideLength.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the side limit would allow less shrinking than the pixel limit needs, the pixel
        // limit wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
