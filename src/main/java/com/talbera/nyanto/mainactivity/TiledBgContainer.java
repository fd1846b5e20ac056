/*
 * Base layout that paints a skin-defined bitmap as a repeating tile behind its children, with one
 * tile centered in the view. Subclasses supply the layout to inflate and the skin attribute
 * holding the image. The bitmap and its shader-backed paint are built once in on_init_view and
 * reused on every draw.
 */
package com.talbera.nyanto.mainactivity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.talbera.fkandroid.view.FkViewContainerLinearLayout;
import com.talbera.nyanto.R;

abstract public class TiledBgContainer extends FkViewContainerLinearLayout{

	private Paint m_bgPaint;
	private int m_imageWidth;
	private int m_imageHeight;
	

	//背景として使う画像のリソースを返す
	abstract protected int get_bg_id();
	
	abstract protected int get_layout_id();
	
	/**
	 * Unlike the two-argument constructor, this one does not inflate the subclass layout.
	 */
	public TiledBgContainer(Context context) {
		super(context);
	}

	public TiledBgContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		//レイアウトを初期化
		this.inflate( get_layout_id() ,attrs);
	}
	
	@Override
	protected void on_init_view(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(R.styleable.AppSkin);
		
		// get_bg_id() is used as an index into the current theme's AppSkin styled attributes. That
		// attribute must resolve to a BitmapDrawable or the cast fails, and recycle still runs if
		// it throws.
		try {
			//bitmapとpaintを作成
			BitmapDrawable bd = (BitmapDrawable)ta.getDrawable( get_bg_id() );
			
			Bitmap bitmap = bd.getBitmap();
			
			m_imageWidth = bitmap.getWidth();
			m_imageHeight = bitmap.getHeight();
			
			BitmapShader bms = new BitmapShader(bitmap,Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
			
			m_bgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			m_bgPaint.setShader(bms);
			
		} finally {
			ta.recycle();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		// Offsets center one tile: for a 1080-wide view and a 200-wide image, tx = 440, so a tile
		// starts at x 440 and the repeat fills outward both ways.
		float tx = (this.getWidth() - m_imageWidth)*0.5f;
		float ty = (this.getHeight() - m_imageHeight)*0.5f;
			
		//背景をタイル状に描く
		canvas.translate(tx, ty);
		canvas.drawPaint(m_bgPaint);
		
		// Undoing the shift before the children draw keeps them at their own coordinates.
		canvas.translate(-tx,-ty);

		//子要素の描画
		super.dispatchDraw(canvas);
	}
	
}
