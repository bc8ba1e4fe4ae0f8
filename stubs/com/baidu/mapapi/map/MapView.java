// Plain stand-in for the Baidu map SDK's MapView: a light background, a red dot at the centre
// and the point's coordinates below it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LatLng point;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xE6));
	}

	public BaiduMap getMap() {
		return map;
	}

	void setPoint(LatLng point) {
		this.point = point;
		invalidate();
	}

	/**
	 * Unlike the Baidu MapView, which draws map tiles, this stub draws only a red dot and the last
	 * point's coordinates.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float d = getResources().getDisplayMetrics().density;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setColor(Color.RED);
		canvas.drawCircle(cx, cy, 8 * d, paint);
		if (point != null) {
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(14 * d);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(point.latitude + ", " + point.longitude, cx, cy + 30 * d, paint);
		}
	}
}
