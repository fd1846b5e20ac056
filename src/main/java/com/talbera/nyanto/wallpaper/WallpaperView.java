/*
 * Shows a wallpaper image from the file path held in WallpaperSettings. The constructor sets a
 * pending-update flag, and the first onLayout consumes it by calling update_wallpaper_impl. That
 * method loads a bitmap scaled to the view size and wraps it in a repeating-shader Paint with the
 * configured opacity. onDraw then either fills the view with tiles or draws one centered copy.
 * on_modify_settings chooses between a full reload and an alpha-only change.
 */
package com.talbera.nyanto.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.talbera.fkandroid.imageload.FkImageUtil;
import com.talbera.fkcommon.FkLog;
import com.talbera.nyanto.AppOptionsTDL;

public class WallpaperView extends View {

	/**
	 * Non-null only after a successful load. A null value makes onDraw skip drawing and makes
	 * on_modify_settings force a full reload.
	 */
	private Paint m_wallpaperPaint;
	private WallpaperSettings m_settings;
	private Bitmap m_bitmap;
	/**
	 * Bitmap bounds at the origin, drawn after the canvas is translated so the image is centered.
	 */
	private Rect m_rect;
	
	public WallpaperView(Context context) {
		this(context, null);
	}

	public WallpaperView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WallpaperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
		// In the layout editor the flag stays false, so onLayout never tries to load a file.
		if( !isInEditMode() ) {
			m_requestWallpaperUpdate = true;
		}
	}
	
	/**
	 * Loading needs getWidth and getHeight, which are valid only after layout, so the load is
	 * deferred to onLayout.
	 */
	private boolean m_requestWallpaperUpdate;
	
	// ------------------
	// インスタンス状態の復元／保存に関するメソッド
	// ------------------
	
	private static final String KEY_PARENT_STATE = "parentState";
	
	@Override
	protected Parcelable onSaveInstanceState() {		
		Bundle state = new Bundle();
		// Parent state is nested under its own key so onRestoreInstanceState can cast to Bundle
		// and unwrap it.
		state.putParcelable(KEY_PARENT_STATE, super.onSaveInstanceState() );
		
		// 明示的に自身に保存されるデータはさらに内蔵する。
		if( m_settings != null ) {
			m_settings.save_to_bundle(state);
		}
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle bundle = (Bundle)state;
		
		super.onRestoreInstanceState( bundle.getParcelable(KEY_PARENT_STATE) );
		
		// 追加したパラメータを復元する。
		m_settings = new WallpaperSettings();
		m_settings.load_from_bundle(bundle);
	}

	// ------------------
	// 解放漏れがゼロかどうかは重要。
	// ------------------
	
	@Override
	protected void onDetachedFromWindow() {
		// Clearing the flag before detaching stops any later onLayout from loading a bitmap.
		m_requestWallpaperUpdate = false;
		super.onDetachedFromWindow();
		
		release_bitmap();
	}
	
    private void release_bitmap() {
        // Dropping the paint keeps onDraw from drawing through a shader whose bitmap is about to
        // be recycled.
        if( m_wallpaperPaint != null ) {
        	m_wallpaperPaint = null;
        }
        if( m_bitmap != null ) {
        	m_bitmap.recycle();
        	m_bitmap = null;
        } 
    }
    
    @Deprecated
    public void request_update_wallpaper() {
    	// requestLayout makes onLayout run again, which is where the flag is consumed.
    	m_requestWallpaperUpdate = true;
    	requestLayout();
    }	
    
    public void on_cancel_wallpaper_settings() { 
    	WallpaperSettings saved = AppOptionsTDL.get_instance( getContext() ).get_wallpaper_settings();
    	on_modify_settings(saved);
    }
    
    public void on_modify_settings(WallpaperSettings newSettings) {
    	
    	// 値を同期。
    	if( m_settings == null || m_wallpaperPaint == null) {
    		m_settings = new WallpaperSettings();
    		m_settings.copy_from(newSettings);
    		
    		// 存在しなければ、壁紙作成処理を実行する。
    		update_wallpaper_impl();
		} else {
			// m_settings is overwritten in place, so the old values must be copied out first for
			// the comparison.
			final WallpaperSettings prevSettings = new WallpaperSettings();
			prevSettings.copy_from(m_settings);
			
			m_settings.copy_from(newSettings);
			
			// 壁紙全体のパラメータに実質的な変更があった場合には、
			// 壁紙作成処理を実行する。
			// 不透明度だけが変更になった場合には、作成済みペイントのアルファ値を更新し、再描画指示を出す。
	    	if( !prevSettings.get_file_path().equals( m_settings.get_file_path() )
	    			|| prevSettings.get_tile_mode() != m_settings.get_tile_mode()
	    			|| m_settings.force_reload_require() ) {
	    		update_wallpaper_impl();
		    } else {
		    	if( prevSettings.get_opacity() != m_settings.get_opacity() ) {
		    		m_wallpaperPaint.setAlpha(m_settings.get_opacity());
		    		invalidate();
		    	}
			}
		}
    }
	    
	//
	// m_requestWallpaperUpdate = false の状態で呼び出すこと！
	//
    private void update_wallpaper_impl() {
 
    	// The old bitmap is freed before the new one is allocated, so two are never held at once.
    	release_bitmap();
    	
        // 設定が未指定なら、保存済みの設定を読み込む。
        if( m_settings == null){
        	m_settings = AppOptionsTDL.get_instance( getContext() ).get_wallpaper_settings();
        }
     	
    	if( m_settings.has_wallpaper() ) {
    		// An unknown tile mode keeps scale mode 0 with expansion allowed.
    		boolean noExpand = false;
    		int scaleModeForLoad = 0;
    		
    		// タイルモードから読み込み時のスケール方法と拡大可否を決める。
    		switch( m_settings.get_tile_mode() ) {
    		case WallpaperSettings.TILEMODE_REPEAT:
    			noExpand = true;
    			scaleModeForLoad = FkImageUtil.SCALE_MODE_INNER;
    			break;
    		case WallpaperSettings.TILEMODE_CENTER:
    			noExpand = true;
    			scaleModeForLoad = FkImageUtil.SCALE_MODE_INNER;
    			break;
    		case WallpaperSettings.TILEMODE_STRETCH_MAINTAIN_ASPECT:
    			noExpand = false;
    			scaleModeForLoad = FkImageUtil.SCALE_MODE_OUTER;
    			break;
    		case WallpaperSettings.TILEMODE_STRETCH:
    			noExpand = false;
    			scaleModeForLoad = FkImageUtil.SCALE_MODE_STRETCH;
    			break;
    		default:
    			break;
    		}
    		
    		FkLog.verbose("WALLPAPER-view-size = %d,  %d", getWidth(), getHeight() );
    		
    		m_bitmap = FkImageUtil.load_scaled_bitmap(m_settings.get_file_path(), getWidth(), getHeight(), scaleModeForLoad, noExpand);
    		if( m_bitmap != null ) {
    			// The shader repeats on both axes, and in the non-repeat modes drawing only m_rect
    			// limits it to a single copy.
    			final BitmapShader bms = new BitmapShader(m_bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        		
        		m_wallpaperPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        		m_wallpaperPaint.setShader(bms);
        		m_wallpaperPaint.setAlpha( m_settings.get_opacity() );
        		
        		FkLog.verbose("WALLPAPER-bitmap-size = %d,  %d", m_bitmap.getWidth(), m_bitmap.getHeight() );
        		
        		// 画像全体表示のタイルが指定されている場合、Rectが必要。
        		m_rect = new Rect( 0, 0, m_bitmap.getWidth(), m_bitmap.getHeight());
        	}
    	}
    	
    	// The view is redrawn even when no bitmap loaded, so a previous image disappears.
    	invalidate();
    }
    
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if( m_requestWallpaperUpdate ) {
			m_requestWallpaperUpdate = false;
			update_wallpaper_impl();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 壁紙を描画する。
		// タイル設定を考慮する。
		if( m_wallpaperPaint != null && m_settings != null ) {
			if( m_settings.get_tile_mode() == WallpaperSettings.TILEMODE_REPEAT ) {
				// 画像をタイル表示する。
				canvas.translate(getWidth() * 0.5f,0);
				canvas.drawPaint(m_wallpaperPaint);	
			} else {
				// With a 1080x1920 view and an 800x600 bitmap, this translates by (140, 660). A
				// larger bitmap gets a negative offset and is cropped equally on both sides.
				canvas.translate( (getWidth() - m_bitmap.getWidth()) * 0.5f , (getHeight() - m_bitmap.getHeight()) * 0.5f ); 
				canvas.drawRect(m_rect, m_wallpaperPaint);
			}
		}
	}
}
