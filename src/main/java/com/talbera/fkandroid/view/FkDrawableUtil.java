/*
 * Builds color state lists and drawables in code rather than XML: two- and three-state text
 * colors, matching button selectors, and GradientDrawable shapes. The TypedArray overloads read
 * colors from styled attributes and delegate to the int versions. Shapes given in dp convert
 * through FkDisplayUtil's cached density, so FkDisplayUtil.set_display_metrics must have run
 * first.
 */
package com.talbera.fkandroid.view;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

//############################################################################
/**
 * Drawable Utility.
 *
 * [mynoteBEGIN]
 * [Q 質問]<br/>
 *  xmlでselector-stateのstatecolorをイベントマッピングする方法がわかりません。
 *  xml記述ではなく、動的に実装する際に、
 *	<color name="dlgbtn_quencol_def">#EEEEEE</color>
 *	<color name="dlgbtn_quencol_on">#666666</color>
 *	<color name="dlgbtn_quencol_off">#CCCCCC</color>
 *	<color name="dlgbtn_quencol_pre">#FF9900</color>
 *  をTextView.setTextColor(ColorStateList);でstate毎の状態に色を設定したい時の事例を教えてください。
 *
 * [A 回答]<br/>
 *  二つ問題がありそうです。
 *  ①一つはstateがenabledとpressedの問題。setTextColorしているtextviewがenabledである状態でstate_pressedを渡しているのが変では無いでしょうか。
 *  ・これはコントローラークラスやデータモデルの設計上の問題なので、判断機能とGUI機能とを区別してください。
 *  ・あえていえば、プーリングされたviewの可能性がある場合はsetTextColor化しているviewのenabledを渡すのが自然と思います。
 *  ・つまりpressedは後回し、単にtextviewのenabledを最上位に渡せばよい（事例の嵐はバグの元）
 *  ②もう一つはTextView.setTextColor(ColorStateList);のColorStateList側で条件引数の渡し忘れの様に見えます。
 *  ・「条件引数」or「条件状態」と言います。
 *  ・colorStateListを生成する前に条件引数を設定する必要があります。stateに応じた色を定義したcolorStateListを生成してからsetTextColorしているようです。必須条件ではありませんが、それぞれの「状態に応じたcolorStateList」を生成してstateに応じたcolorStateListを選択してsetTextColorするような形が（パターンとしては）良いようです。
 *
 * [xml記述部分]
 *  <color name="dlgbtn_quencol_alp">#60808080</color>
 *  <color name="dlgbtn_quencol_on">#66CC99</color>
 *  <color name="dlgbtn_quencol_off">#6699CC</color>
 *  <color name="dlgbtn_quencol_pre">#FF9999</color>
 *  <color name="dlgbtn_quencol_def">#FFCC66</color>
 *
 * [mynoteEND]
 */
public class FkDrawableUtil {

	/**
	 * [Util]
	 * 色定義セット作成(TextViewなど向け)
	 *
	 * 指定
	 *  - defaultで設定する色
	 *  - stateがpressedになった場合の色
	 *
	 * [note]
	 *  【条件の優先順】
	 *  1.列挙に上になるほど優先度が高い（ex:pressedは常に最優先）
	 *  2.デフォルト指定は必須
	 *  　（defaultの設定がないと表示されなくなる可能性がある）
	 */
	public static ColorStateList create_color_state_list( int defaultValue, int pressedValue ) {

		// 優先順 第一
		final int[][] STATE_BASE =
		{
			{android.R.attr.state_pressed},
			StateSet.WILD_CARD
		};

		// ColorStateList returns the color of the first state set the view matches, so pressed is
		// tested first and the wildcard catches every other state; the two arrays pair by index.
		return new ColorStateList(STATE_BASE, new int[] { pressedValue, defaultValue });
	}
	public static ColorStateList create_color_state_list( TypedArray attrs, int default_res_id, int pressed_res_id ) {
		// An absent attribute falls back to white.
		return create_color_state_list(
				attrs.getColor(default_res_id, Color.WHITE),
				attrs.getColor(pressed_res_id, Color.WHITE) );
	}


	/**
	 * [Util]
	 * 色定義セット作成(TextViewなど向け)
	 *
	 * 指定
	 *  - defaultで設定する色
	 *  - stateがpressedになった場合の色
	 *  - disableになった場合の色
	 *
	 * [note]
	 *  【条件の優先順】
	 *  1.列挙に上になるほど優先度が高い（ex:disabledはpressedより優先）
	 *  2.デフォルト指定は必須
	 *  　（defaultの設定がないと表示されなくなる可能性がある）
	 *  【都合】
	 *  1.データを受け渡すときはpressedより、disabledなど上位判断状態が上位に来るようにする
	 */
	public static ColorStateList create_color_state_list_3states( int defaultValue, int pressedValue, int disableValue ) {

		// 優先順 第一
		final int[][] STATE_BASE =
		{
			{-android.R.attr.state_enabled},
			{android.R.attr.state_pressed},
			StateSet.WILD_CARD
		};

		// Disabled comes first, so a disabled view that is also pressed still gets disableValue;
		// an enabled pressed view gets pressedValue, anything else defaultValue.
		return new ColorStateList(STATE_BASE, new int[] { disableValue, pressedValue, defaultValue });
	}
	public static ColorStateList create_color_state_list_3states( TypedArray attrs, int default_res_id, int pressed_res_id, int disabled_res_id ) {
		return create_color_state_list_3states(
				attrs.getColor(default_res_id, Color.WHITE),
				attrs.getColor(pressed_res_id, Color.WHITE),
				attrs.getColor(disabled_res_id, Color.WHITE) );
	}


	/**
	 * セレクター作成(Buttonなど向け)
	 *
	 * 指定
	 *  - disableになった場合のdrawable
	 *  - stateがpressedになった場合のdrawable
	 *  - それ以外（defaultでの）場合のdrawable
	 */
	public static Drawable create_selector_3states_button( Drawable defaultDrawable, Drawable pressedDrawable, Drawable disableDrawable ) {

		StateListDrawable sld = new StateListDrawable();
		// StateListDrawable also picks the first matching entry, so addState order sets priority
		// and the wildcard must be added last or it would hide the others.
		sld.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
		sld.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
		sld.addState(StateSet.WILD_CARD, defaultDrawable);

		return sld;
	}
	public static Drawable create_selector_2states_button( Drawable default_drawable, Drawable pressed_drawable ) {

		// Without a disabled entry, a disabled view that is not pressed falls to the wildcard and
		// shows default_drawable.
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[]{android.R.attr.state_pressed}, pressed_drawable);
		sld.addState(StateSet.WILD_CARD, default_drawable);

		return sld;
	}


	/**
	 * カプセル状ドローアブル作成
	 * 両端が丸みを帯びたカプセル（オバール）状のdrawable
	 */
	public static Drawable create_capsule_button_drawable( int fill_color, int stroke_color, float stroke_dp ) {

		// #適当な大きさ
		final float ROUND_CORNER = FkDisplayUtil.dip_to_pixel(200.0f);

		// Rounds half up to whole pixels: at density 1.5, stroke_dp 1 gives 1.5 + 0.5 = 2px.
		int stroke_width	= (int)(FkDisplayUtil.dip_to_pixel(stroke_dp) + 0.5f);
		GradientDrawable gd = new GradientDrawable();
		// GradientDrawable limits the corner radius to half the shorter side, so for views under
		// 400dp tall this 200dp radius makes both ends semicircles.
		gd.setCornerRadius(ROUND_CORNER);		// 丸み指定
		gd.setStroke(stroke_width, stroke_color);
		gd.setColor(fill_color);


		return gd;
	}


	/**
	 * Drawable作成
	 *　単色の四角Drawable生成
	 */
	public static Drawable create_drawable_from_color( TypedArray attrs, int res_id ) {
		// An absent attribute yields 0, a fully transparent color.
		return create_drawable_from_color( attrs.getColor(res_id, 0) );
	}
	public static Drawable create_drawable_from_color( int fill_color ) {
		// No size is set, so the drawable fills whatever bounds its host gives it.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fill_color);

		return gd;
	}


	/**
	 * Drawable作成
	 *　単色の角丸四角Drawable生成
	 */
	public static GradientDrawable create_round_corner_rect( TypedArray attrs, int res_id, float radius_dp ) {
		return create_round_corner_rect( attrs.getColor(res_id, 0), radius_dp );
	}
	public static GradientDrawable create_round_corner_rect( int fill_color, float radius_dp ) {
		GradientDrawable gd = new GradientDrawable();
		// This overload takes the radius in dp; the four-argument one below takes radius and
		// border width in pixels unchanged.
		gd.setCornerRadius(FkDisplayUtil.dip_to_pixel(radius_dp));
		gd.setColor(fill_color);

		return gd;
	}
	public static GradientDrawable create_round_corner_rect( int back_color, float radius_px, int border_color, int border_width ) {
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(radius_px);
		gd.setColor(back_color);
		gd.setStroke(border_width, border_color);

		return gd;
	}


	/**
	 * 円Drawable作成(塗りつぶし)
	 * @param radius 半径
	 */
	public static GradientDrawable create_circle_drawable( int fill_color, int radius ) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.OVAL);
		gd.setColor(fill_color);
		// The intrinsic size is the diameter: radius 12 gives a 24 by 24 oval.
		gd.setSize( radius*2, radius*2 );

		return gd;
	}

}
//############################################################################
