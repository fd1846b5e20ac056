package com.talbera.fkcommon;

/**
 * A shared pool of float slots, made by _FkCommonLib.init and dropped by dispose.
 */
public final class GlobalFloatRefPool
{
	private static float[] m_pool;
	
	static void init( int size ){ m_pool = new float[ size ]; }
	static void dispose(){ m_pool = null; }
}
