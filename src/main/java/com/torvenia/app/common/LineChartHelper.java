/*
 * Replaces a layout's children with a single view that draws the first series as a line chart. x
 * is scaled linearly between the first and last x values. y is scaled from 0 up to the series
 * maximum. Only index 0 of titles, x and values is read, and datearea is not used.
 */
package com.torvenia.app.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 折线图：在图表布局中画出第一组数据
 */
public class LineChartHelper {

	public static void createChartView(Context context, LinearLayout layout, String[] titles,
			List<double[]> x, List<double[]> values, int datearea) {
		layout.removeAllViews();
		layout.addView(new ChartView(context, titles[0], x.get(0), values.get(0)),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private static class ChartView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final String unit;
		private final double[] x;
		private final double[] y;

		ChartView(Context context, String unit, double[] x, double[] y) {
			super(context);
			this.unit = unit;
			this.x = x;
			this.y = y;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float pad = 40, w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
			// Every x position is divided by spanX, so x must be in ascending order with the first
			// and last values differing. For example, a 480-pixel-wide view gives w 400, and x
			// {0,5,10} puts the middle point at 40 + 0.5*400 = 240.
			double maxY = 0, spanX = x[x.length - 1] - x[0];
			for (double v : y) {
				maxY = Math.max(maxY, v);
			}
			// maxY starts at 0, so an all-zero or all-negative series leaves it at 0. Setting it
			// to 1 keeps the division defined.
			if (maxY == 0) {
				maxY = 1;
			}
			// 坐标轴和单位
			paint.setColor(Color.GRAY);
			paint.setTextSize(20);
			canvas.drawLine(pad, pad, pad, pad + h, paint);
			canvas.drawLine(pad, pad + h, pad + w, pad + h, paint);
			if (unit != null) {
				// The unit label is drawn 10 px above the top of the y axis.
				canvas.drawText(unit, pad, pad - 10, paint);
			}
			// 折线
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(3);
			for (int i = 1; i < y.length; i++) {
				// Each segment joins point i-1 to point i, and y is flipped because canvas y grows
				// downward. For example, with h 320 and maxY 100, a value of 50 is drawn at 40 +
				// 320 - 160 = 200.
				canvas.drawLine(pad + (float) ((x[i - 1] - x[0]) / spanX) * w,
						pad + h - (float) (y[i - 1] / maxY) * h,
						pad + (float) ((x[i] - x[0]) / spanX) * w,
						pad + h - (float) (y[i] / maxY) * h, paint);
			}
		}
	}
}
