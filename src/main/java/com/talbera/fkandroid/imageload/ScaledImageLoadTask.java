package com.talbera.fkandroid.imageload;

import android.graphics.Bitmap;

/**
 * 縮小指定しつつ画像を読み込むタスク
 */
public class ScaledImageLoadTask extends ImageFileLoadTask
{
	private int m_requireWidth;
	private int m_requireHeight;
	private int m_scaleMode;
	private boolean m_noExpand;
	
	/**
	 * コンストラクタ
	 */
	public ScaledImageLoadTask(Listener listener)
	{
		super(listener);
	}

	/**
	 * 画像読み込みを開始する
	 * @param filePath		ファイルパス
	 * @param requireWidth	要求幅
	 * @param requireHeight	要求高さ
	 * @param scaleMode		拡大縮小モード
	 * @param noExpand		拡大しないか？
	 */
	public void post_execute(String filePath, int requireWidth, int requireHeight, int scaleMode, boolean noExpand)
	{
		// These must be stored before super.post_execute, because load_bitmap reads them instead
		// of taking parameters.
		m_requireWidth = requireWidth;
		m_requireHeight = requireHeight;
		m_scaleMode = scaleMode;
		m_noExpand = noExpand;
		
		super.post_execute(filePath);
	}
	
	@Override
	protected Bitmap load_bitmap(String filePath)
	{
		// Uses the values from the latest post_execute call on this task.
		return FkImageUtil.load_scaled_bitmap(filePath, m_requireWidth, m_requireHeight, m_scaleMode, m_noExpand);
	}
}
