package com.talbera.fkcommon;

/**
 * A doubly linked list of pooled nodes. push_front and insert_after take a node from the pool,
 * remove, pop_back and clear give it back; node_remove and node_push_front move a node without the pool.
 */
public class FkIntrusiveList<T extends FkIntrusiveListNode<T, U>, U>
{
	private final FkPool<T> m_pool;
	private T m_head;
	private T m_tail;
	
	public FkIntrusiveList( FkPool<T> pool )
	{
		m_pool = pool;
	}
	
	public boolean empty(){ return m_head == null; }
	public boolean has_space(){ return m_pool.has_space(); }
	public T get_head_object(){ return m_head; }
	public T get_front(){ return m_head; }
	
	/** null when the pool is empty */
	public T push_front()
	{
		T node = take();
		if( node != null ) node_push_front( node );
		return node;
	}
	
	/** A new node right after pos; null when the pool is empty. */
	public T insert_after( T pos )
	{
		T node = take();
		if( node != null ){
			node.m_prev = pos;
			node.m_next = pos.m_next;
			if( pos.m_next != null ) pos.m_next.m_prev = node; else m_tail = node;
			pos.m_next = node;
		}
		return node;
	}
	
	/** Gives the node back to the pool and returns the one that followed it. */
	public T remove( T node )
	{
		T next = node.m_next;
		node_remove( node );
		m_pool.free( node );
		return next;
	}
	
	public void pop_back()
	{
		if( m_tail != null ) remove( m_tail );
	}
	
	public void clear()
	{
		while( m_head != null ) remove( m_head );
	}
	
	public void node_remove( T node )
	{
		if( node.m_prev != null ) node.m_prev.m_next = node.m_next; else m_head = node.m_next;
		if( node.m_next != null ) node.m_next.m_prev = node.m_prev; else m_tail = node.m_prev;
		node.m_prev = null;
		node.m_next = null;
	}
	
	public void node_push_front( T node )
	{
		node.m_prev = null;
		node.m_next = m_head;
		if( m_head != null ) m_head.m_prev = node; else m_tail = node;
		m_head = node;
	}
	
	private T take()
	{
		T node = m_pool.alloc();
		if( node != null ) node.reset();
		return node;
	}
}
