/*
 * Implements a draggable floating ball, placed in a window through WindowManager, that shows a
 * short text over a drawn ring background. The constructor inflates the layout and records the
 * ball size in static fields. updateData then stores phoneNum and token and redraws the text and
 * background from the same map. Touch events move the window by rewriting the shared mParams and
 * calling updateViewLayout. A release within 3 pixels of the press counts as a click, which
 * launches an app and logs the click; other releases snap the ball toward an edge. setmParams must
 * be called before any touch arrives.
 */
package cordova.plugins.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cordova.plugins.http.HttpUtil;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.cordova.R;

@SuppressLint("ClickableViewAccessibility")
public class DesktopWidgetView extends LinearLayout {

  /**
   * 记录系统状态栏的高度
   */
  private static int statusBarHeight;

  /**
   * 用于更新大小窗口的位置
   */
  private WindowManager windowManager;

  /**
   * 小窗口的参数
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
   * phoneNum and token are read only by performClick, which puts them in the logged click record;
   * both stay null until a non-null map is given.
   */
  private String phoneNum;

  private String token;

  /**
   * Ring bitmap currently used as the background, kept so the next updateShowContent can recycle
   * it before drawing a replacement.
   */
  private Bitmap cycleBitmap = null;

  /**
   * 悬浮球的宽
   */
  public static int viewWidth;

  /**
   * 悬浮球的高
   */
  public static int viewHeight;


  /**
   * 桌面小窗口构造函数。
   *
   * @param context  上下文
   * @param userInfo 当前用户信息
   */
  public DesktopWidgetView(Context context, Map<String, String> userInfo) {
    super(context);
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    LayoutInflater.from(context).inflate(R.layout.desktop_small, this);
    View view = findViewById(R.id.small_window_layout);
    // Taken from the inflated root's layout params, so these are the sizes declared in the layout
    // resource; each new instance overwrites the static values.
    viewWidth = view.getLayoutParams().width;
    viewHeight = view.getLayoutParams().height;
    // Only the user fields are stored here; the text and background are not set until updateData
    // runs.
    this.updateUserInfInfo(userInfo);

  }

  /**
   * 更新用户信息
   */
  private void updateUserInfInfo(Map<String, String> userInfo) {
    // A null map keeps the previous phoneNum and token instead of clearing them.
    if (userInfo != null) {
      this.phoneNum = userInfo.get("phoneNum");
      this.token = userInfo.get("token");
    }
  }

  /**
   * 更新按球数据
   */
  public void updateData(Context context, Map<String, String> userInfo) {
    this.updateUserInfInfo(userInfo);
    // User fields are stored before redrawing, so a later click logs the values that match what is
    // shown.
    this.updateShowContent(userInfo);
  }


  /**
   * 更新按球数据
   */
  @SuppressLint("NewApi")
  private void updateShowContent(Map<String, String> userInfo) {
    TextView textv = (TextView) findViewById(R.id.showContent);
    View view = findViewById(R.id.small_window_layout);
    Integer alphaI = 0;
    // A null map means no logged-in user: show the not-logged-in background at its default opacity
    // and hide the text.
    if (userInfo == null) {
      view.setBackgroundDrawable(getResources().getDrawable(R.drawable.widget_nologin));
      textv.setVisibility(View.GONE);
    } else {
      String alpha = userInfo.get("alpha");
      String had = userInfo.get("had");
      Integer defaultAlpha = 100;
      Integer remainAlpha = 0;
      // alpha is a percentage; a missing or non-numeric value falls back to 100 (opaque). For
      // example, "40" becomes 40*255/100 = 102.
      try {
        remainAlpha = Integer.valueOf(alpha);
      } catch (Exception e) {
        remainAlpha = defaultAlpha;
      }
      String showValue = userInfo.get("showKey");
      String showPercentText = userInfo.get("showPercent");
      Integer showPercent = 0;
      // A missing or unparsable showPercent leaves 0, which draws no arc.
      try {
        if (showPercentText != null) {
          showPercent = Integer.valueOf(showPercentText);
        }
      } catch (Exception e) {
        showPercent = 0;
      }
      if (showValue == null || "".equals(showValue.trim())) {//登陆但无流量可查的情况
        textv.setVisibility(View.GONE);
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.widget_nologin));
        // Alpha is applied after setBackgroundDrawable because it acts on the drawable just
        // installed.
        view.getBackground().setAlpha(remainAlpha * 255 / 100);
      } else {
        textv.setVisibility(View.VISIBLE);
        int length = showValue.length();

        // Text longer than 5 characters keeps its first 4 characters plus the last one, which is
        // treated as the unit; for example, "1024.5M" becomes "1024M".
        if (length > 5) {
          String spanUnit = showValue.substring(length - 1, length);
          String content = showValue.substring(0, length - 1);
          showValue = content.substring(0, 4) + spanUnit;
        }

        Spannable spannable = new SpannableString(showValue);
        AbsoluteSizeSpan sizeSpan;

        if (showValue.indexOf("%") < 0) { //不为百分比格式
          sizeSpan = new AbsoluteSizeSpan(11, true); //设置字体大小 true表示单位是dip
        } else { //为百分比格式
          sizeSpan = new AbsoluteSizeSpan(12, true); //设置字体大小 true表示单位是dip
        }
        // The size span covers every character except the last, which gets the 8dip unit span
        // below; with one character, the first span's range is empty.
        spannable.setSpan(sizeSpan, 0, spannable.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan unitSpan = new AbsoluteSizeSpan(8, true); //设置字体大小 true表示单位是dip
        spannable.setSpan(unitSpan, spannable.length() - 1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textv.setText(spannable);
        int bitmapcircel = R.drawable.widget_logined_normal;
        // A had value of "1" selects the alternate base image for the ring.
        if (had != null && !"".equals(had.trim()) && "1".equals(had.trim())) {
          bitmapcircel = R.drawable.widget_logined_had;
        }
        // The previous bitmap's pixel memory is released before it is replaced.
        if (cycleBitmap != null) {
          cycleBitmap.recycle();
        }
        // The percentage is negated before dividing by 100, so DrawView sweeps counter-clockwise
        // from the top; for example, showPercent 75 gives q = -0.75, a 270 degree arc.
        cycleBitmap = new DrawView(this.getContext()).draw(Color.argb(255, 255, 255, 255), ((float) -showPercent) / 100, bitmapcircel);

        BitmapDrawable cycleImg = new BitmapDrawable(getResources(), cycleBitmap);
        this.setBackRound(view, cycleImg);
        view.getBackground().setAlpha(remainAlpha * 255 / 100); //透明度
      }
    }
  }

  /**
   * 点击事件的响应
   */
  @Override
  public boolean performClick() {
    // The launch intent targets a fixed package; NEW_TASK lets startActivity work from a context
    // that is not an Activity.
    Intent intent = getContext().getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.fenreren.tianyi");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    getContext().startActivity(intent);
    // Builds a semicolon-separated key=value record that includes the device model, phoneNum
    // (twice) and token, and passes it to HttpUtil.inserCode; a null field appears as the text
    // "null".
    HttpUtil.inserCode("brand=" + Build.MODEL
      + ";accountType=mobile;accountNumber=" + phoneNum
      + ";areaCode=025;clickType=23;appVersion=3.1.0;clickUrl=floatLogoSetupNO;clickDesc=刷新桌面流量;sysVersion=sysVersion"
      + ";channelCode=010001;actionCode=message002;channelCode_common=010001;pubAreaCode=025;pushUserId=jszt_00000010;coachUser="
      + ";userLogAccNbrType=2;userLogAccNbr=" + phoneNum
      + ";userTokenAccNbrType=2;ztVersion=3.1.0;ztInterSource=android;pubToken=" + token);
    // super.performClick still runs so any click listener and accessibility event fire; the method
    // reports the click as handled either way.
    super.performClick();
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // 手指按下时，记录必要数据,纵坐标的值都需要减去状态栏高度
        xInView = event.getX();
        yInView = event.getY();
        xDownInScreen = event.getRawX();
        yDownInScreen = event.getRawY() - getStatusBarHeight();
        // The current position starts at the down point, so a press with no MOVE compares equal on
        // release.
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
        // 手指起开的时候，判断是否为点击事件
        if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
          performClick();
          // An exact match is a click and leaves without resetPosition, so the ball stays where it
          // is.
          break;
        }
        if (Math.abs(xDownInScreen - xInScreen) < 3 && Math.abs(yDownInScreen - yInScreen) < 3) {
          //抬起位移小于3像素也认为是点击事件
          this.performClick();
        }
        // Reached by every release that moved at all, including near-clicks under 3 pixels.
        this.resetPosition();
        break;
      default:
        break;
    }
    // Every event is consumed, so this view keeps receiving the MOVE and UP events of the gesture.
    return true;
  }


  /**
   * 重新定位至屏幕左边缘和右边缘
   */
  private void resetPosition() {
    DisplayMetrics dm = new DisplayMetrics();
    Display display = windowManager.getDefaultDisplay();
    display.getMetrics(dm);
    int width = dm.widthPixels;
    int height = dm.heightPixels;

    Point screenSize = new Point(width, height);
    // Skipped when x is exactly 0 or the screen width, meaning the ball is already docked on a
    // side.
    if (mParams.x != screenSize.x && mParams.x != 0) {
      Point screenSize2 = new Point();
      screenSize2.set(width, height);
      // In the band between 1/8 and 7/8 of screen height, x snaps to the nearer side (width 1080,
      // x 600 ≥ 540 gives 1080). Outside that band, y snaps instead: y ≥ height/8 means the bottom
      // band and becomes the height, otherwise it becomes 0.
      if (mParams.y >= (screenSize2.y / 8) && mParams.y <= (7 * screenSize2.y / 8)) {
        mParams.x = (mParams.x >= (screenSize2.x / 2)) ? screenSize2.x : 0; // 定位左右边缘位置
      } else {
        mParams.y = (mParams.y >= (screenSize2.y / 8) ? screenSize2.y : 0);  // 定位上下边缘位置
      }
      windowManager.updateViewLayout(this, mParams);
    }


  }

  /**
   * 动态设置View的Background(兼容16以下版本)
   */
  @SuppressLint("NewApi")
  private void setBackRound(View view, BitmapDrawable drawable) {
    // setBackground exists only from API 16 (JELLY_BEAN); older versions use the deprecated call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.setBackground(drawable);
    } else {
      view.setBackgroundDrawable(drawable);
    }
  }


  /**
   * 更新小悬浮窗在屏幕中的位置。
   */
  private void updateWidgetPosition() {
    // Keeps the grab offset. For example, raw (500, 800), a status bar of 50 and an offset of (20,
    // 30) place the window at (480, 720).
    mParams.x = (int) (xInScreen - xInView);
    mParams.y = (int) (yInScreen - yInView);
    windowManager.updateViewLayout(this, mParams);
  }

  /**
   * 用于获取状态栏的高度。
   *
   * @return 返回状态栏高度的像素值。
   */
  private int getStatusBarHeight() {
    if (statusBarHeight == 0) {
      try {
        // Reads the framework's internal status_bar_height dimension id by reflection and converts
        // it to pixels with this view's resources; on any failure the value stays 0.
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
   * Drag and snap change this object in place and pass it to updateViewLayout, so it must be the
   * params the view's window uses.
   */
  public void setmParams(WindowManager.LayoutParams mParams) {
    this.mParams = mParams;
  }
}
