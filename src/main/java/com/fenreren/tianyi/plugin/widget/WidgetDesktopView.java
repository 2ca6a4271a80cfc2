/*
 * Small floating window that shows a short value over a progress-ring background and can be
 * dragged around the screen. The constructor inflates the layout and records its declared size.
 * updateData sets the text, picks a background and alpha, and redraws the ring through DrawView.
 * Touches move the window through the WindowManager, using the layout params given with
 * setmParams. A release with almost no movement opens the app's launch activity, and a release
 * also snaps the window towards an edge.
 */
package com.fenreren.tianyi.plugin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenreren.tianyi.R;

import java.lang.reflect.Field;
import java.util.Map;

public class WidgetDesktopView extends LinearLayout {

	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;

	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;
	
	/**
	 * Layout params of this window; updateWidgetPosition and resetPosition change its x and y and
	 * push them with updateViewLayout.
	 */
	private WindowManager.LayoutParams mParams;

	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;

	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float yInScreen;

	/**
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float xDownInScreen;

	/**
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float yDownInScreen;

	/**
	 * 记录手指按下时在小悬浮窗的View上的横坐标的值
	 */
	private float xInView;

	/**
	 * 记录手指按下时在小悬浮窗的View上的纵坐标的值
	 */
	private float yInView;

	/**
	 * Bitmap currently behind the ring background; the previous one is recycled before each
	 * redraw.
	 */
	private Bitmap cycleBitmap;

    public WidgetDesktopView(Context context,Map<String, String> data) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.desktop_small, this);
        View view  = findViewById(R.id.small_window_layout);
        // These are the width and height declared in the layout, shared by every instance through
        // the static fields.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
    }

    public void updateData(Context context,Map<String, String> data){
        updateShowContent(data);
    }

	@SuppressLint("NewApi")
	private void updateShowContent(Map<String, String> data) {
		TextView showContent = (TextView)findViewById(R.id.showContent);
		View view = findViewById(R.id.small_window_layout);
        String showValue, isHad;
        Integer showPercent = 0, iTransparency = 0;
        //未登录情况
        if(data==null) {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.widget_nologin));
            showContent.setVisibility(View.GONE);
        }else {
            // Transparency is a percentage that defaults to 100, and an unparsable "alpha" keeps
            // that default. iTransparency*255/100 maps it to 0-255, so 60 gives 153.
            iTransparency = Integer.valueOf("100");
            String siTransparency = data.get("alpha");
            isHad = data.get("had");
            if (siTransparency!=null && !"".equals(siTransparency.trim())) {
                try {
                	iTransparency = Integer.valueOf(siTransparency);
                } catch (Exception e) {
                }
            }


            showValue = data.get("showKey");
            String _showPercent = data.get("showPercent");
            
            // A missing or unparsable showPercent stays 0, which draws no arc.
            try {
                if(_showPercent!=null){
                	showPercent = Integer.valueOf(_showPercent);
                }
            }catch (Exception e){

            }


            // With no value to show, the logged-out background is used but still takes the
            // requested alpha.
            if (showValue==null||"".equals(showValue.trim())) {
                showContent.setVisibility(View.GONE);
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.widget_nologin));
                view.getBackground().setAlpha(iTransparency*255/100);
            }else {
                showContent.setVisibility(View.VISIBLE);
                int len = showValue.length();
                // Values longer than five characters keep their first four characters and their
                // last one: "123456%" becomes "1234%".
                if(len>5){
                   String suff = showValue.substring(len-1,len);
                   String pre = showValue.substring(0,len-1);
                   showValue = pre.substring(0,4)+suff;
                }
                Spannable sp = new SpannableString(showValue);
                // The last character is drawn at 8dp. The rest are 12dp when the value contains a
                // percent sign, otherwise 11dp.
                if(showValue.indexOf("%")>=0){
	            	sp.setSpan(new AbsoluteSizeSpan(12, true), 0, sp.length()-1,
	            			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            	sp.setSpan(new AbsoluteSizeSpan(8, true), sp.length()-1, sp.length(),
	            			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else{
                	sp.setSpan(new AbsoluteSizeSpan(11, true), 0, sp.length()-1,
                			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            	sp.setSpan(new AbsoluteSizeSpan(8, true), sp.length()-1, sp.length(),
	            			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                showContent.setText(sp);
                // "had" equal to "1" picks the widget_logined_had background, and anything else
                // picks the normal one; both get the same white ring and alpha.
                if (isHad!=null && !"".equals(isHad.trim()) && "1".equals(isHad.trim())) {
                    if(cycleBitmap!=null) {
                        cycleBitmap.recycle();
                    }
                    // showPercent is scaled to a fraction for DrawView, so 75 becomes 0.75, a
                    // 270-degree ring.
                    cycleBitmap = new DrawView(getContext()).draw(Color.argb(255, 255, 255, 255), showPercent/100.f, R.drawable.widget_logined_had, true);
                    view.setBackgroundDrawable(new BitmapDrawable(getResources(),cycleBitmap));
                    view.getBackground().setAlpha(iTransparency*255/100);
                }else {
                	if(cycleBitmap!=null) {
                        cycleBitmap.recycle();
                    }
                	cycleBitmap = new DrawView(getContext()).draw(Color.argb(255, 255, 255, 255), showPercent/100.f, R.drawable.widget_logined_normal, true);
                    view.setBackgroundDrawable(new BitmapDrawable(getResources(),cycleBitmap));
                    view.getBackground().setAlpha(iTransparency*255/100);
                }
                draCycle(iTransparency);
            }
        }
    }
    
    private void draCycle(Integer alpha) {
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度

                xInView = event.getX();
                // The finger's offset inside the view is kept so the window follows the finger
                // without its corner jumping to the touch point.
                yInView = event.getY();
	                xDownInScreen = event.getRawX();
	                yDownInScreen = event.getRawY() - getStatusBarHeight();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
                // 手指移动的时候更新小悬浮窗的位置
                updateWidgetPosition();
			break;
		case MotionEvent.ACTION_UP:
                // A release with no movement opens the app and breaks out before resetPosition. A
                // release that moved under 3 px on both axes also opens the app but still snaps.
                if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.fenreren.tianyi");
                    getContext().startActivity(intent);
                    break;
                }
                if (Math.abs(xDownInScreen - xInScreen) < 3 && Math.abs(yDownInScreen - yInScreen) < 3) {
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.fenreren.tianyi");
                    getContext().startActivity(intent);
                }
			// 手指离开屏幕后，将小悬浮窗贴靠到屏幕边缘
                resetPosition();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateWidgetPosition() {
        // The window origin is the finger's screen position minus its offset in the view. A finger
        // at raw (300, 500), with a 50 px status bar and offset (20, 30), gives x 280 and y 420.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(this, mParams);
	}

    /**
     * This runs only while x is neither 0 nor the display width. Between one eighth and seven
     * eighths of the height, the window snaps to the nearer side; otherwise it snaps to the top or
     * bottom. On a 1080x1920 display, y 1000 with x 400 gives x 0, while y 100 gives y 0 with x
     * unchanged.
     */
    private void resetPosition() {
        Point pointDefault = new Point();
        pointDefault.set(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight() );
        if (mParams.x!=pointDefault.x && mParams.x!=0) {
            Point point = new Point();
            point.set(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight() );
            if (mParams.y >= point.y / 8 && mParams.y <= point.y * 7/8) {
                if (mParams.x < point.x / 2) {
                    mParams.x = 0;
                } else {
                    mParams.x = point.x;
                }
            } else {
                if (mParams.y < point.y / 8) {
                    mParams.y = 0;
                } else {
                    mParams.y = point.y;
                }
            }
            windowManager.updateViewLayout(this, mParams);
        }
    }
	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// The height is looked up once by reflection on the platform's internal dimension class
		// and cached in a static field. A failure leaves it at 0, so the lookup is retried on the
		// next call and nothing is subtracted.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	public WindowManager.LayoutParams getmParams() {
		return mParams;
	}

	/**
	 * Must be called before drag or release touches arrive, since both of those paths read and
	 * change these params.
	 */
	public void setmParams(WindowManager.LayoutParams mParams) {
		this.mParams = mParams;
	}


}
