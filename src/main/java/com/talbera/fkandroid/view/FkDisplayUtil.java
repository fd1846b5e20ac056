/*
 * Caches display metrics, rotation and an estimated color depth in static fields, then answers
 * size, density, orientation and measure-spec queries from that cache. set_display_metrics must
 * run before any getter that reads the metrics, since m_displayMetrics stays null until then;
 * calling it again refreshes the values. get_screen_info_string reads fresh metrics but still uses
 * the cached rotation.
 */
package com.talbera.fkandroid.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

//############################################################################
/**
 * Screen Utility.
 */
public class FkDisplayUtil {

	/**
	 * Shared by the getters; created on the first set_display_metrics call and refilled in place
	 * afterwards.
	 */
	private static DisplayMetrics	m_displayMetrics;
	/**
	 * Only ever 16 or 32, as chosen in set_display_metrics.
	 */
	private static int				m_displayBPP;
	private static int				m_displayRotation;

	public static void set_display_metrics( Activity activity ) {

		if ( m_displayMetrics == null ) {
			m_displayMetrics = new DisplayMetrics();
		}

		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(m_displayMetrics);

		// #以後、縦/横の判定に回転値を利用する
		m_displayRotation = display.getRotation();


		// Before API 17 the pixel format decides: the three listed 8-bit-per-channel formats count
		// as 32 bits and any other, RGB_565 included, as 16; from API 17 on it is fixed at 32.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) {

			switch ( display.getPixelFormat() ) {
				case PixelFormat.RGBX_8888:		// no alpha
				case PixelFormat.RGBA_8888:		// with alpha
				case PixelFormat.RGB_888:
					m_displayBPP = 32;
					break;

				default:
					// #尚、JELLY_BEAN_MR1未満の未知のビットモードについては16bit（RGB565なら16bitとする）
					m_displayBPP = 16;
					break;
			}


		} else {

			// #JELLY_BEAN_MR1以上は一律32bitとする
			m_displayBPP = 32;

		}

	}

	/**
	 * スクリーンの色深度(bit)
	 */
	public static int get_screen_bpp() {
		return m_displayBPP;
	}

	/**
	 * スクリーンの縦幅(ピクセル)
	 */
	public static int get_screen_height() {
		return m_displayMetrics.heightPixels;
	}

	/**
	 * スクリーンの横幅(ピクセル)
	 */
	public static int get_screen_width() {
		return m_displayMetrics.widthPixels;
	}

	/**
	 * スクリーンの比率(width / height)
	 */
	public static float get_screen_aspect_ratio() {
		// Float division makes 1080 by 1920 yield 0.5625 rather than integer 0.
		return (float)get_screen_width() / (float)get_screen_height();
	}

	/**
	 * スクリーンの密度に合わせた変換
	 */
	public static float dip_to_pixel( float dp ) {
		// With density 2.0, 10dp becomes 20.0px.
		return dp * m_displayMetrics.density;
	}

	public static float pixel_to_dip( float px ) {
		return px / m_displayMetrics.density;
	}
	public static int get_density_dpi() {
		return m_displayMetrics.densityDpi;
	}
	public static float pt_to_pixel(float pt) {
		// A point is 1/72 inch scaled by xdpi, so at 320 xdpi 9pt gives 40px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, m_displayMetrics);
	}

	/**
	 * 回転状態が縦
	 */
	public static boolean is_portrait() {
		// Rotation is measured from the device's natural orientation, so 0 and 180 mean that
		// orientation.
		return m_displayRotation==Surface.ROTATION_0 || m_displayRotation==Surface.ROTATION_180;
	}

	/**
	 * 回転状態が横
	 */
	public static boolean is_landscape() {
		return !is_portrait();
	}

	/**
	 * 固定値サイズ指定
	 */
	public static int measure_spec_exactly( int px ) {
		return View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY);
	}

	/**
	 * 上限値指定
	 */
	public static int measure_spec_at_most( int px ) {
		return View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.AT_MOST);
	}

	/**
	 * 未指定
	 */
	public static int measure_spec_unspec() {
		return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}

	public static String get_screen_info_string( WindowManager windowManager ) {

		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);

		String densityType = "";
		switch ( metrics.densityDpi ) {
			case DisplayMetrics.DENSITY_LOW:	densityType = "low";	break;
			case DisplayMetrics.DENSITY_MEDIUM:	densityType = "mid";	break;
			case DisplayMetrics.DENSITY_HIGH:	densityType = "high";	break;
			case DisplayMetrics.DENSITY_XHIGH:	densityType = "xhigh";	break;
			case DisplayMetrics.DENSITY_XXHIGH:	densityType = "xxhigh";	break;
			case DisplayMetrics.DENSITY_XXXHIGH: densityType = "xxxhigh";break;
			default:							densityType = "unknown";break;
		}

		// 物理サイズを求める
		int wPixels = 0;
		int hPixels = 0;
		// Orientation here comes from the rotation cached by set_display_metrics, not from
		// windowManager.
		if( is_portrait() ) {
			wPixels = metrics.widthPixels;
			hPixels = metrics.heightPixels;
		} else {
			// 横画面の場合、幅と高さが入れ替わっているので注意
			wPixels = metrics.heightPixels;
			hPixels = metrics.widthPixels;
		}
		// Pixels over dpi give inches, times 2.54 centimetres, rounded to two decimals: 1080px at
		// 480 xdpi is 2.25in, 5.715cm, shown as 5.72.
		double wCm = Math.round(wPixels / metrics.xdpi * 2.54 * 100) * 0.01d;
		double hCm = Math.round(hPixels / metrics.ydpi * 2.54 * 100) * 0.01d;

		// ピクセルサイズから比率を算出する
		class GCD {
			int calc( int a, int b ) {
				// Recursive Euclid: gcd(1080,1920) passes through (1920,1080), (1080,840),
				// (840,240), (240,120), (120,0) and returns 120, so the ratio reads 9 : 16.
				return ( b != 0 ) ? calc( b, a%b ) : a;
			}
		}
		GCD gcd = new GCD();
		int gcdValue = gcd.calc( wPixels, hPixels);

		String message = new String();
		message += "x : " + String.valueOf(wPixels) + "[px]"
				+ " / " + String.format("%.2f[cm]\n", wCm);
		message += "y : " + String.valueOf(hPixels) + "[px]"
				+ " / " + String.format("%.2f[cm]\n", hCm);
		message += String.format("ratio : %d : %d\n", wPixels / gcdValue, hPixels / gcdValue );
		message += "x-dpi : " + String.valueOf(metrics.xdpi) + "\n";
		message += "y-dpi : " + String.valueOf(metrics.ydpi) + "\n";
		message += "density : " + String.valueOf(metrics.density) + "\n";
		message += "density(dpi) : " + String.valueOf(metrics.densityDpi) + " [" + densityType + "]\n";
		message += "scaled-density : " + String.valueOf(metrics.scaledDensity);

		return message;
	}
}
//############################################################################
