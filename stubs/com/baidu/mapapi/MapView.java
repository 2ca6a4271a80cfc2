package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView (the map renderer is not rebuilt): a plain area that
 * keeps its centre, zoom level, overlays and child views, draws the overlays over a plain ground,
 * places each child at its map point (MapView.LayoutParams) and offers taps to the overlays from
 * the top one down. b, a() and b() are the short-named members that the map screen reaches.
 */
public class MapView extends ViewGroup {
	/** Drawing state: the area the map draws in, and whether it draws. */
	static class Surface {
		final Rect bounds = new Rect();
		boolean drawing;

		/** Whether the map draws. */
		boolean c() {
			return drawing;
		}

		void a(int left, int top, int right, int bottom) {
			bounds.set(left, top, right, bottom);
		}
	}

	final Surface b = new Surface();
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	boolean builtInZoomControls;
	boolean drawOverlayWhenZooming;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	/** Starts drawing the map. */
	void a() {
		b.drawing = true;
		invalidate();
	}

	/** Stops drawing the map. */
	void b() {
		b.drawing = false;
		invalidate();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void setDrawOverlayWhenZooming(boolean on) {
		drawOverlayWhenZooming = on;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
		b.a(l, t, r, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			int alignment = Gravity.TOP | Gravity.LEFT;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				alignment = params.alignment;
				if (params.point != null) {
					Point at = projection.toPixels(params.point, null);
					x = at.x;
					y = at.y;
				}
			}
			switch (alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				x -= width / 2;
				break;
			case Gravity.RIGHT:
				x -= width;
				break;
			}
			switch (alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				y -= height / 2;
				break;
			case Gravity.BOTTOM:
				y -= height;
				break;
			}
			child.layout(x, y, x + width, y + height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (b.drawing) {
			for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
				overlay.draw(canvas, this, false);
			}
		}
		super.dispatchDraw(canvas);
	}

	/** A tap (the touch let go) goes to the overlays from the top one down until one takes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
			invalidate();
		}
		return true;
	}

	/** Places a child view at a map point, aligned to it as alignment (Gravity) says. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
