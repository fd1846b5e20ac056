package com.talbera.fkcommon;

import java.util.ArrayList;

/**
 * A fixed number of objects, all made up front by the generator, lent out and taken back.
 */
public class FkPool<T>
{
	public interface ObjectGenerator<T>
	{
		T generate();
	}
	
	private final ArrayList<T> m_free;
	
	public FkPool( int size, ObjectGenerator<T> generator )
	{
		m_free = new ArrayList<T>( size );
		for( int i = 0; i < size; i++ ){
			m_free.add( generator.generate() );
		}
	}
	
	/** null when every object is lent out */
	T alloc(){ return m_free.isEmpty() ? null : m_free.remove( m_free.size() - 1 ); }
	
	void free( T object ){ m_free.add( object ); }
	
	boolean has_space(){ return !m_free.isEmpty(); }
}
