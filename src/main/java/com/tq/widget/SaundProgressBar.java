/*
 * Draws a progress bar whose LayerDrawable layers are resized by hand to match the progress
 * fraction. An optional indicator drawable with a text label can ride on the end of the filled
 * part. The layers are found by the ids named "myprogress" and "mypattern". When an indicator is
 * set, onMeasure adds its height and onDraw first pushes the bar layers down below it. onDraw then
 * calls updateProgressBar to size the layers, lets the base class draw, and finally draws the
 * indicator and label at the progress edge.
 */
package com.tq.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SaundProgressBar extends ProgressBar
{	 	
	/**
	 * Turns the current progress value into the label drawn on the indicator; without one, a
	 * rounded percentage is shown.
	 */
	public interface Formatter
	{
		public String getText(int value);
	}
	
	/**
	 * Layer ids resolved by name in the constructor; they stay 0 when the package has no such id.
	 */
	private int m_idProgress = 0;
	private int m_idPattern = 0;
	private Drawable m_indicator; 
	private TextPaint m_textPaint;
	private Formatter m_formatter;
	/**
	 * Pixels subtracted from the indicator's x position; the constructor sets it to 1.
	 */
	private int m_offset = 5;

	public SaundProgressBar(Context context) 
	{
		this(context, null);
	}
	
	public SaundProgressBar(Context context, AttributeSet attrs) 
	{
        this(context, attrs, 0);
    }
	
	public SaundProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		Resources res = context.getResources();
		if(res != null)
		{
			int id = res.getIdentifier("myprogress", "id", context.getPackageName());
			if(id > 0)
				m_idProgress = id;
			
			id = res.getIdentifier("mypattern", "id", context.getPackageName());
			if(id > 0)
				m_idPattern = id;
		}
		
		m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		m_textPaint.density = getResources().getDisplayMetrics().density; //设置像素密度
		m_textPaint.setColor(0xFFFFFFFF); //设置字体颜色
		m_textPaint.setTextAlign(Paint.Align.CENTER); //设置Paint水平居中
		m_textPaint.setTextSize(10); //设置字号大小
		m_textPaint.setFakeBoldText(true); //设置字体加粗
		
		// Final paint state: 30 px white bold centred text with no skew, overriding the values set
		// just above.
		m_textPaint.setTextSize(30);
		m_textPaint.setColor(0xFFFFFFFF);
		m_textPaint.setTextAlign(Paint.Align.CENTER);
		m_textPaint.setTextSkewX(0.0f);
		m_textPaint.setFakeBoldText(true);
		
		m_offset = 1;
	}
	
	public void setProgressIndicator(Drawable indicator) 
	{
		m_indicator = indicator;
	}
	
	public void setTextFormatter(Formatter formatter)
	{
		m_formatter = formatter;
	}
	
	public void setOffset(int offset)
	{
		m_offset = offset;
	}
	
	public void setTextColor(int color)
	{
		m_textPaint.setColor(color);
	}
	
	public void setTextSize(float size)
	{
		m_textPaint.setTextSize(size);
	}
	
	public void setTextBold(boolean bold) 
	{
		m_textPaint.setFakeBoldText(bold);
	}
	
	public void setTextAlign(Paint.Align align)
	{
		m_textPaint.setTextAlign(align);
	}
	
	public void setPaint(TextPaint textPaint)
	{
		m_textPaint = textPaint;
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(m_indicator != null)
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + getIndicatorHeight());
	}
	
	private int getIndicatorWidth()
	{
		if(m_indicator == null)
			return 0;
		else
	        return m_indicator.copyBounds().width(); 
	}
	
	private int getIndicatorHeight()
	{
		if(m_indicator == null)
			return 0;
		else
			return m_indicator.copyBounds().height();
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) 
	{		
		Drawable progressImg = this.getProgressDrawable();
		if(m_indicator != null) 
		{
			if(progressImg != null && progressImg instanceof LayerDrawable) 
			{
				LayerDrawable layers = (LayerDrawable)progressImg;
				for(int i=0; i<layers.getNumberOfLayers(); ++i) 
				{
					// Shifts each layer's top edge down by the indicator height, so the bar is
					// drawn under the indicator.
					layers.getDrawable(i).getBounds().top = getIndicatorHeight();
					layers.getDrawable(i).getBounds().bottom = layers.getDrawable(i).getBounds().height() + getIndicatorHeight();
				}
			}
			else if(progressImg != null) 
			{
				progressImg.getBounds().top = m_indicator.getIntrinsicHeight();
				progressImg.getBounds().bottom = progressImg.getBounds().height() + getIndicatorHeight();
			}
		}
		
		// Must run before super.onDraw, so the base class draws layers already sized to the
		// current progress.
		updateProgressBar(); 
		
		super.onDraw(canvas);
		
		if(m_indicator != null) 
		{
			// save and restore keep the translation from leaking into later drawing on this
			// canvas.
			canvas.save();
			
			int right = 0;
			if(progressImg != null && progressImg instanceof LayerDrawable) 
			{
				LayerDrawable layers = (LayerDrawable)progressImg;
				right = layers.findDrawableByLayerId(m_idProgress).getBounds().right;
			}
			else if (progressImg != null) 
			{
				right = progressImg.getBounds().right;
			}
			
			// Centres the indicator on the filled edge; with right 200, width 40, offset 1 and
			// left padding 10 it is drawn from x = 189.
			canvas.translate(right-this.getIndicatorWidth()/2 - m_offset + getPaddingLeft(), 0);
			m_indicator.draw(canvas);
			
			// Without a formatter, progress 37 of max 80 gives 46.25, which rounds to "46%".
			String text = m_formatter != null ? m_formatter.getText(getProgress()) : Math.round(100 * getScale(getProgress())) + "%";
			// The coordinates are relative to the translated canvas, and the paint is
			// centre-aligned, so the label sits centred over the indicator.
			canvas.drawText(text, this.getIndicatorWidth()/2, this.getIndicatorHeight()/2 + 1, m_textPaint); 
			
			canvas.restore();
		}
	}
	
	public synchronized void setProgress(int progress) 
	{
		super.setProgress(progress);
		// Forces a redraw, so onDraw re-sizes the custom layers for the new value.
		invalidate();
	}
	
	private float getScale(int progress) 
	{
		int max = getMax();
		// A max of zero or less yields 0 instead of dividing by it.
		return max > 0 ? (float)progress / (float)max : 0;
	}
	
	private void updateProgressBar()
	{
		Drawable progressImg = this.getProgressDrawable();
		if(progressImg != null && progressImg instanceof LayerDrawable)
		{
			LayerDrawable layers = (LayerDrawable)progressImg;
			float scale = getScale(getProgress());
			// Width of the whole layer stack; the progress layer gets the fraction of it given by
			// scale.
			int width = layers.getBounds().right - layers.getBounds().left;
			Drawable d = layers.findDrawableByLayerId(m_idProgress);
			if(d != null)
			{
				Rect r = d.getBounds();
				// Rounds to the nearest pixel: width 301 at scale 0.5 gives 150.5 + 0.5, so right
				// = left + 151.
				r.right = (r.left + (int)(width * scale + 0.5f));
				d.setBounds(r);
			}
			
			Drawable pattern = layers.findDrawableByLayerId(m_idPattern);
			if(pattern != null)
			{
				if(d != null)
				{
					Rect rect = d.copyBounds();
					int left = rect.left;
					int right = rect.right;
					// Insets the pattern layer by 1 px on each side of the progress layer, but
					// only where that does not invert the rectangle or push right below 0.
					rect.left = (left + 1) > right ? rect.left : (left +1);
					rect.right = right > 0 ? right - 1 : right;
					pattern.setBounds(rect);
				}		
				else
				{
					// Without a progress layer, the pattern layer is sized by the same fraction
					// rule itself.
					Rect rect = pattern.getBounds();
					rect.right = (rect.left + (int)(width * scale + 0.5f));
					pattern.setBounds(rect);
				}
			}
		}
	}
}
