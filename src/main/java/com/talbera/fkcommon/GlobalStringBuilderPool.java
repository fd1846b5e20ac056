package com.talbera.fkcommon;

/**
 * A shared pool of StringBuilders of a given capacity, made by _FkCommonLib.init and dropped by dispose.
 */
public final class GlobalStringBuilderPool
{
	private static StringBuilder[] m_pool;
	
	static void init( int count, int capacity )
	{
		m_pool = new StringBuilder[ count ];
		for( int i = 0; i < count; i++ ){
			m_pool[ i ] = new StringBuilder( capacity );
		}
	}
	static void dispose(){ m_pool = null; }
}
