/*
 * Drives a slider, made of a body and a switch, that wipes a base layout between its shown
 * position at 0 and a hidden position at offset times direction. The button is clickable only
 * while the slider is shown. init must run first, because every other method uses the views and
 * the reset animation it stores. A click shows pressed backgrounds, then wipes the slider out and
 * forwards the caller's animation listener.
 */
package com.talbera.nyanto.mainactivity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.talbera.fkandroid.anim.WipeAnimationUtil;
import com.talbera.fkandroid.view.FkDrawableUtil;
import com.talbera.fkandroid.view.FkViewContainer;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.nyanto.R;
import com.talbera.nyanto.skin.SkinResources;

/**
 * 左右にスライドするボタンの共通機能を持つ
 */
public class WipeSliderButton {

	private View m_button;
	private ViewGroup m_baseLayout;

	private ViewGroup m_buttonContainerLayout;
	
	private View m_sliderBody;
	private View m_sliderSwitch;
	
	/**
	 * Distance the base layout travels to hide; it is combined with m_sliderDirection into the
	 * signed hidden position.
	 */
	private int m_sliderOffset;
	/**
	 * Sign multiplier for the offset: with offset 120 and direction -1, the hidden position is
	 * -120.
	 */
	private int m_sliderDirection;
	
	//スタート位置に戻すアニメーション
	private TranslateAnimation m_sliderResetAnim;

	public void init(FkViewContainer view_container,
			int base_layout_id,
			int button_container_layout_id,
			int slider_body_id,
			int slider_switch_id,
			int button_id,
			int slider_offset,
			int slider_direction,
			int extra_w){
		
		m_baseLayout = (ViewGroup)view_container.find_view_by_id( base_layout_id );
		m_buttonContainerLayout = (ViewGroup)view_container.find_view_by_id( button_container_layout_id );
		m_sliderBody = view_container.find_view_by_id(slider_body_id);
		m_sliderSwitch = view_container.find_view_by_id(slider_switch_id);
		
		m_sliderOffset = slider_offset;
		m_sliderDirection = slider_direction;
		
		// The container is widened to the slide distance plus extra_w; for example, offset 120 and
		// extra_w 20 give 140.
		m_buttonContainerLayout.getLayoutParams().width = m_sliderOffset + extra_w;
		
		// Built once here from the signed offset and reused by hide_immediately.
		m_sliderResetAnim = WipeAnimationUtil.create_reset_animation( m_sliderOffset * m_sliderDirection);
		
		m_sliderBody = view_container.find_view_by_id(slider_body_id);
		m_sliderSwitch = view_container.find_view_by_id(slider_switch_id);
		m_button = view_container.find_view_by_id(button_id);
		
		//枠つき角丸背景をセット
		FkViewUtil.set_background_drawable(
				m_sliderBody, 
				FkDrawableUtil.create_round_corner_rect(
						SkinResources.COLOR_BG_B, 
						0.0f, 
						SkinResources.COLOR_LINE, 
						SkinResources.DIMEN_LINE_WIDTH ));
		
		//枠つき角丸背景をセット
		FkViewUtil.set_background_drawable(
				m_sliderSwitch, 
				FkDrawableUtil.create_round_corner_rect(
						SkinResources.COLOR_BG_B, 
						m_sliderSwitch.getResources().getDimension(R.dimen.button_corner_radius), 
						SkinResources.COLOR_LINE, 
						SkinResources.DIMEN_LINE_WIDTH ));
	}
	
	/**
	 * Moves the layout with the prebuilt reset animation rather than from its current position,
	 * and disables the button so a hidden slider cannot be tapped.
	 */
	public void hide_immediately(){
		//スライダーをその場から引っ込めてボタンを押せなくする
		m_baseLayout.startAnimation(m_sliderResetAnim);
		//ボタンを無効化
		m_button.setClickable(false);
	}
	
	
	/**
	 * 表示する
	 */
	public void start_anim_wipe_in(){
		// Animates from wherever the layout currently is back to 0, then re-enables the button.
		WipeAnimationUtil.start_wipe_animation_from_current_position(m_baseLayout, 0.0f,null);
		m_button.setClickable(true);
	}

	/**
	 * ワイプアウト
	 * ワイプアウト完了時にイベントを送信
	 */
	public void start_anim_wipe_out(Animation.AnimationListener listener){
		// The button is disabled as soon as the wipe starts, so it cannot be pressed again while
		// sliding.
		WipeAnimationUtil.start_wipe_animation_from_current_position( m_baseLayout, m_sliderOffset * m_sliderDirection ,listener);
		m_button.setClickable(false);
	}


	/**
	 * Both backgrounds are given as resource ids. The wipe-out always follows, so every click also
	 * disables the button.
	 */
	public void on_button_clicked(int slider_body_background_id,int slider_switch_background_id,Animation.AnimationListener listener){
		//0の場合は押下背景を表示しない
		if(slider_body_background_id != 0){
			FkViewUtil.start_pressed_background(m_sliderBody, slider_body_background_id);
		}
		if(slider_switch_background_id != 0){
			FkViewUtil.start_pressed_background(m_sliderSwitch, slider_switch_background_id);
		}
		
		//スライドアウト
		this.start_anim_wipe_out(listener);
		
	}
	
}
