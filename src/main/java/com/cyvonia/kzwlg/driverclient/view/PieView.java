/*
 * Custom View that draws a ring-style gauge. Layers are painted in order: a grey full disc, a
 * sector from startAngle sweeping sweepAngle degrees, a white inner disc inset by distance that
 * hides the sector's centre, centred text, and a thin outline circle just inside the ring. The
 * geometry is recomputed from the view's current size on every onDraw, using the smaller side as
 * the diameter. Most setters change state and call invalidate to trigger a redraw. The text stays
 * transparent until setText turns it black.
 */
package com.cyvonia.kzwlg.driverclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * 控制 占比的view
 *
 */
public class PieView extends View {

	private Paint mArcPaint;
	private Paint mSectorPaint;
	private Paint mInnerPaint;
	private Paint mTextPaint;
	private Paint mLinPaint;
	private float width;
	private float height;
	/**
	 * In degrees; 270 starts the sector at the top, because canvas angles run clockwise from the 3
	 * o'clock position.
	 */
	private int startAngle = 270;
	private int sweepAngle = 0;
	/**
	 * Ring thickness in pixels: the inner white disc's radius is the outer radius minus this.
	 */
	private int distance = 13;
	private int textSize = 50;
	/**
	 * Drawn with a transparent paint until setText is called, so it is invisible by default.
	 */
	private String text = "0人";

	public PieView(Context context) {
		super(context);
		defaultPaint();
	}

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultPaint();
	}

	public PieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultPaint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		widgetArgument();
		// Example: a 300x200 view gives diameter 200 and radius 100. With the default distance of
		// 13, the ring spans 87 to 100 px from the centre and the outline sits at 80.
		float radius = getDiameter() / 2;
		float textLength = getTextLength(mTextPaint,text);
		float textHeight = getTextHeight(mTextPaint);

		RectF rectF = new RectF(
				width/2 - radius, 
				height/2 - radius,
				width/2 + radius,
				height/2 + radius);
		
		canvas.drawCircle(width/2, height/2, radius, mArcPaint);
		// useCenter true draws a filled wedge. By default the sector shares the background's grey,
		// so the sweep only shows once a different sector colour is set.
		canvas.drawArc(rectF, startAngle, sweepAngle, true, mSectorPaint);
		canvas.drawCircle(width/2, height/2, radius - distance, mInnerPaint);
		// Centred horizontally by measured width; the baseline sits half the font height (descent
		// minus ascent) below the centre.
		canvas.drawText(text,
				width/2 - textLength/2,
				height/2 + textHeight/2,
				mTextPaint);
		// Stroked circle drawn 7 px inside the ring's inner edge.
		canvas.drawCircle(width/2, height/2, radius - distance - 7, mLinPaint);
	}

	/**
	 * 设置默认画笔
	 */
	private void defaultPaint(){
		mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcPaint.setStyle(Paint.Style.FILL);
		mArcPaint.setColor(Color.rgb(230, 230, 230));

		mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInnerPaint.setStyle(Paint.Style.FILL);
		mInnerPaint.setColor(Color.WHITE);
		
		mSectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSectorPaint.setStyle(Paint.Style.FILL);
		mSectorPaint.setColor(Color.rgb(230, 230, 230));
		
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setColor(Color.TRANSPARENT);
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTypeface(Typeface.MONOSPACE);
		
		mLinPaint = new Paint();
		mLinPaint.setStyle(Paint.Style.STROKE);
		mLinPaint.setColor(Color.rgb(230, 230, 230));
		mLinPaint.setStrokeWidth(3);
		mLinPaint.setAntiAlias(true);
	}
	
	/**
	 * 重置各个参数的值
	 */
	private void widgetArgument(){
		width = (float) getWidth();
		height = (float) getHeight();
	}
	
	/**
	 * 取宽、高的最小值
	 * @return 取最小值
	 */
	private float getDiameter(){
		return (width < height) ? width : height;
	}
	
	/**
	 * 设置扫描角度
	 * @param angle 角度数
	 */
	public void setAngle(int angle){
		// Changes only the sweep; the start angle is kept.
		sweepAngle = angle;
		invalidate();
	}
	
	/**
	 * 设置开始扫描和扫描角度
	 * @param startAngle 开始角度
	 * @param sweepAngle 扫描角度
	 */
	public void setAngle(
			int startAngle,
			int sweepAngle){
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
		invalidate();
	}
	
	/**
	 * 设置间隔宽度
	 * @param distance 间隔宽度
	 */
	public void setDistance(int distance){
		this.distance = distance;
		invalidate();
	}
	
	/**
	 * 设置中心位置的文字
	 * @param text 文字
	 * @param textSize 文字大小，如果为0，保持当前大小
	 */
	public void setText(String text, int textSize){
		this.text = text;
		if(textSize != 0){
			this.textSize = textSize;
		}
		// Sets the text colour to black on every call, overriding any colour set earlier through
		// setPaintColor or setPaint.
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(this.textSize);
		invalidate();
	}

	/**
	 * 设置画笔，为null的画笔保持不变
	 */
	public void setPaint(
			Paint mArcPaint,
			Paint mSectorPaint,
			Paint mInnerPaint,
			Paint mTextPaint,
			Paint mLinPaint){
		// Replacement paints are used as given. setText later applies this.textSize and black to
		// whichever text paint is current.
		if(mArcPaint != null){
			this.mArcPaint = mArcPaint;
		}
		if(mSectorPaint != null){
			this.mSectorPaint = mSectorPaint;
		}
		if(mInnerPaint != null){
			this.mInnerPaint = mInnerPaint;
		}
		if(mTextPaint != null){
			this.mTextPaint = mTextPaint;
		}
		if(mLinPaint != null){
			this.mLinPaint = mLinPaint;
		}
		invalidate();
	}

	/**
	 * 设置画笔颜色，为0的颜色保持不变
	 */
	public void setPaintColor(
			int mArcPaintColor,
			int mSectorPaintColor,
			int mInnerPaintColor,
			int mTextPaintColor,
			int mLinPaintColor){
		// Because 0 is also fully transparent, that colour cannot be set through this method. No
		// invalidate is called here, so changes appear at the next redraw.
		if(mArcPaintColor != 0){
			mArcPaint.setColor(mArcPaintColor);
		}
		if(mSectorPaintColor != 0){
			mSectorPaint.setColor(mSectorPaintColor);
		}
		if(mInnerPaintColor != 0){
			mInnerPaint.setColor(mInnerPaintColor);
		}
		if(mTextPaintColor != 0){
			mTextPaint.setColor(mTextPaintColor);
		}
		if(mLinPaintColor != 0){
			mLinPaint.setColor(mLinPaintColor);
		}
	}
	private float getTextLength(Paint paint, String text){
		return paint.measureText(text);
	}
	private float getTextHeight(Paint paint){
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Full line height, measured from the ascent (negative, above the baseline) to the
		// descent.
		return fm.descent - fm.ascent;
	}
}
