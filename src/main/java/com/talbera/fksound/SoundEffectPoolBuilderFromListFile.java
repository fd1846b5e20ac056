package com.talbera.fksound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;

import com.talbera.fkcommon.FkLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads a list file from the assets, one sound file name a line, and loads each file from the
 * folder given here; a sound's index is the order of its line (blank lines aside).
 */
public class SoundEffectPoolBuilderFromListFile
{
	private final String m_folder;
	
	public SoundEffectPoolBuilderFromListFile( String folder )
	{
		m_folder = folder;
	}
	
	int[] build( AssetManager am, String list_file, SoundPool pool )
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		try {
			BufferedReader reader = new BufferedReader( new InputStreamReader( am.open( list_file ), "UTF-8" ) );
			try {
				String line;
				while( ( line = reader.readLine() ) != null ){
					line = line.trim();
					if( line.length() > 0 ){
						// SoundPool keeps its own copy of the descriptor, so ours is closed at once.
						AssetFileDescriptor afd = am.openFd( m_folder + line );
						try {
							ids.add( pool.load( afd, 1 ) );
						} finally {
							afd.close();
						}
					}
				}
			} finally {
				reader.close();
			}
		} catch( IOException e ){
			FkLog.error( "sound list %s: %s", list_file, e );
		}
		int[] result = new int[ ids.size() ];
		for( int i = 0; i < result.length; i++ ) result[ i ] = ids.get( i );
		return result;
	}
}
