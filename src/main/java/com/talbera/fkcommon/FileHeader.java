package com.talbera.fkcommon;

import java.nio.charset.Charset;

/**
 * The character set in which the library's files are read and written, set up by _FkCommonLib.
 */
public final class FileHeader
{
	private static Charset m_charset;
	
	static void init(){ m_charset = Charset.forName( "UTF-8" ); }
	static void dispose(){ m_charset = null; }
}
