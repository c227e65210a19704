package com.evratec.tumeteo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle centred in the view, in the colour given as a colour resource.
 */
public class CircularView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCircleColor(int colorRes) {
		mPaint.setColor(getResources().getColor(colorRes));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
	}
}
