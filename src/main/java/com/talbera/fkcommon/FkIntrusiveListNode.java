package com.talbera.fkcommon;

/**
 * A node of FkIntrusiveList: the links live in the object itself.
 *
 * @param <T> the node class itself
 * @param <U> the list's element tag, as FkIntrusiveList names it
 */
public class FkIntrusiveListNode<T extends FkIntrusiveListNode<T, U>, U>
{
	T m_prev;
	T m_next;
	
	public T get_next_object(){ return m_next; }
	
	/** Called when the node is taken from the pool into a list. */
	public void reset(){}
}
