package com.talbera.fksound;

import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Sound effects on android.media.SoundPool, played by their index in the list that loaded them.
 * suspend releases the SoundPool; resume loads the same list again.
 */
public class SoundEffectPool
{
	private int m_maxStreams = 1;
	private SoundPool m_soundPool;
	private int[] m_soundIds = new int[ 0 ];
	private String m_listFile;
	private SoundEffectPoolBuilderFromListFile m_builder;
	
	public void set_max_streams( int max_streams ){ m_maxStreams = max_streams; }
	
	public void load_sounds_from_file( AssetManager am, String list_file, SoundEffectPoolBuilderFromListFile builder )
	{
		m_listFile = list_file;
		m_builder = builder;
		load( am );
	}
	
	public void play( int index )
	{
		if( m_soundPool != null && index >= 0 && index < m_soundIds.length ){
			m_soundPool.play( m_soundIds[ index ], 1.0f, 1.0f, 0, 0, 1.0f );
		}
	}
	
	public void suspend(){ release(); }
	
	public void resume( AssetManager am )
	{
		if( m_soundPool == null && m_builder != null ) load( am );
	}
	
	public void release()
	{
		if( m_soundPool != null ){
			m_soundPool.release();
			m_soundPool = null;
		}
		m_soundIds = new int[ 0 ];
	}
	
	@SuppressWarnings("deprecation")
	private void load( AssetManager am )
	{
		release();
		m_soundPool = new SoundPool( m_maxStreams, AudioManager.STREAM_MUSIC, 0 );
		m_soundIds = m_builder.build( am, m_listFile, m_soundPool );
	}
}
