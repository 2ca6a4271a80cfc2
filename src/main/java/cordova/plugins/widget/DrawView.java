/*
 * Renders ring-shaped progress bitmaps. draw paints a white arc over a copy of a drawable
 * resource. drawFlowNoti builds a 45dip square image with a track, a coloured arc and one or two
 * lines of centred text. Both return a new mutable ARGB_8888 bitmap that the caller owns. The
 * static helpers convert between pixels and dip or sp using the context's density and round to the
 * nearest value.
 */
package cordova.plugins.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 绘制按球的形状
 *
 */
public class DrawView {
  private Context context;

  public DrawView(Context context) {
    this.context = context;
  }

  /**
   * q is the fraction of a full turn, and its sign sets the direction. The arc starts at 270
   * degrees (top) and sweeps 360*q, so q = -0.25 sweeps 90 degrees counter-clockwise.
   */
  public Bitmap draw(int color, float q, int bitMapSrc) {
    Paint black = new Paint();
    black.setAntiAlias(true);
    black.setStrokeWidth(10);
    black.setColor(color);
    // Decoded resources are immutable, so the copy is what lets the Canvas draw onto it.
    Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), bitMapSrc).copy(Bitmap.Config.ARGB_8888, true);
    Canvas canv = new Canvas(mBitmap);
    //绘制圆弧
    black.setStyle(Paint.Style.STROKE);

    // The 10px stroke is centred on a rectangle inset 20px from each edge.
    RectF oval = new RectF(20, 20, mBitmap.getWidth() - 20, mBitmap.getHeight() - 20);// 设置个新的长方形
    canv.drawArc(oval, 270, 360 * q, false, black);//从270度开始，扫过百分比*360度
    return mBitmap;
  }


  /*
    * 绘制进度通知栏的小图标
    */
  public Bitmap drawFlowNoti(float q, String ontext) {
    // q selects the state: -1 gives a filled translucent disc, 0 a grey ring, 1 a full green pie,
    // and other values a grey track plus a coloured arc. The ontext value 更新中 replaces all text
    // with white.
    Paint black = new Paint();
    black.setAntiAlias(true);
    String fontColor = "#E72420";
    String shanXingColor = "#E72420";
    String stateText = "剩余";

    black.setStrokeCap(Paint.Cap.ROUND);	// 圆角

    // For example, at density 2: w = 90px, center 45, lineW 5, area 0 + 2 = 2, so the stroke's
    // half-width stays inside the bitmap.
    int w = dip2px(context, 45);//圆形画布宽度-图标宽度
    int center = w / 2;
    int lineW = dip2px(context, 2.7f);
    int area = dip2px(context, 0.12f) + lineW / 2;//内边距
    Bitmap mBitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
    Canvas canv = new Canvas(mBitmap);
    RectF oval = new RectF(area, area, w - area, w - area);// 设置个新的长方形
    // Black at alpha 0x40, used for the track and the not-activated disc.
    black.setColor(Color.parseColor("#40000000"));
    if (q == -1) {
      stateText = "未开通";
      oval = new RectF(0, 0, w, w);// 设置个新的长方形
      // The paint style is still the default FILL and useCenter is true, so this fills the whole
      // bitmap as a disc.
      canv.drawArc(oval, 270, 360, true, black);
    } else {
      black.setStrokeWidth(lineW);
      black.setStyle(Paint.Style.STROKE);
      if (q == 0) {
        canv.drawArc(oval, 270, 360, false, black);//从270度开始，扫描角度正数顺时针，负数逆时针
        stateText = "已用完";
      } else if (q == 1) {
        fontColor = "#EDFFD8";
        shanXingColor = "#88D431";
        black.setColor(Color.parseColor(shanXingColor));
        canv.drawArc(oval, 270, 360, true, black);//从270度开始，扫过整圆
      } else {
        //自定义边的颜色
        if (q > 0.5) {
          fontColor = "#EDFFD8";
          shanXingColor = "#88D431";
        } else if (q > 0.3) {
          fontColor = "#FFFCDA";
          shanXingColor = "#FFEA00";
        }

        //绘制底色圆环
        canv.drawArc(oval, 270, 360, false, black);//从270度开始，扫描角度正数顺时针，负数逆时针

        //按比例绘制彩色圆弧
        black.setColor(Color.parseColor(shanXingColor));
        // A negative sweep runs counter-clockwise from the top; for example, q = 0.25 draws -90
        // degrees.
        canv.drawArc(oval, 270, -q * 360, false, black);//从270度开始，扫过百分比*360度
      }
    }
    black.setColor(Color.parseColor(fontColor));
    //文字居中
    black.setTextAlign(Paint.Align.CENTER);

    // Switching to FILL with zero stroke makes the text solid rather than outlined.
    black.setStyle(Paint.Style.FILL);
    black.setStrokeWidth(0);
    // 文字大小
    black.setTextSize(sp2px(context, 8.6f));
    Paint.FontMetricsInt fontMetrics = black.getFontMetricsInt();
    //文字垂直居中
    float y = (w - (fontMetrics.bottom + fontMetrics.top)) / 2;
    if ("更新中".equals(ontext)) {
      black.setColor(Color.parseColor("#FFFFFF"));
      canv.drawText("更新中", center, y, black);
    } else if (q == -1 || q == 0) {
      canv.drawText(stateText, center, y, black);
    } else {
      //绘制中间的文本
      float size = w * 0.081f;//文字间距
      //第1个文字的Y坐标
      y = (w - fontMetrics.bottom - fontMetrics.top) / 3 + size;
      //绘制文字
      canv.drawText(stateText, center, y, black);
      //第2个文字的Y坐标
      y = 2 * (y - size);
      //绘制文字
      canv.drawText(ontext, center, y, black);
    }

    return mBitmap;
  }

  //系统dip转换方法
  public static int px2dip(Context context, float pxValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds positive values to the nearest integer.
    return (int) (pxValue / scale + 0.5f);
  }

  public static int dip2px(Context context, float dipValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dipValue * scale + 0.5f);
  }

  //系统pxsp
  public static int px2sp(Context context, float pxValue) {
    final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    return (int) (pxValue / fontScale + 0.5f);
  }

  public static int sp2px(Context context, float spValue) {
    final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    return (int) (spValue * fontScale + 0.5f);
  }

}
