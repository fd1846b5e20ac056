package com.talbera.fkcommon;

import android.os.SystemClock;

/**
 * Measures the time since the last reset.
 */
public final class FkTimer
{
	private long m_startTime;
	
	public FkTimer(){ reset(); }
	
	public void reset(){ m_startTime = SystemClock.uptimeMillis(); }
	
	/** seconds since reset() */
	public float elapsed_time(){ return ( SystemClock.uptimeMillis() - m_startTime ) / 1000.0f; }
}
