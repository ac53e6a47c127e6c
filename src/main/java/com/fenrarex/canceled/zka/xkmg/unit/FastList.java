/*
 * Growable list backed by an Object array, where count tracks how many slots are in use. Both add
 * methods make room first through ensureCapacity, ensureExplicitCapacity and grow, then write into
 * the array. get and set read and write slots by index.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.RandomAccess;

public class FastList< E > extends AbstractList< E > implements Serializable , Cloneable , List< E > , RandomAccess {
	public FastList( int size ) {
		if( size < 0 ) {
			throw new IllegalArgumentException( "Illegal Capacity: " + size );
		}
		elements = new Object[ size ];
	}

	@Override
	public int size( ) {
		return count;
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public E get( int index ) {
		return elementAt( index );
	}

	/**
	 * Returns the backing array itself, so its length can exceed size().
	 */
	public Object[ ] getElements( ) {
		return elements;
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public E set( int index , E element ) {
		E oldValue = elementAt( index );
		elements[ index ] = element;
		return oldValue;
	}

	@Override
	public boolean add( E e ) {
		ensureCapacity( count + 1 );
		elements[ count++ ] = e;
		return true;
	}

	@Override
	public void add( int index , E element ) {
		ensureCapacity( count + 1 );
		// Shifts the count - index elements from index onward one slot to the right, into the room
		// ensureCapacity made.
		System.arraycopy( elements , index , elements , index + 1 , count - index );
		elements[ index ] = element;
		count++;
	}

	@Override
	public void clear( ) {
		modCount++;
		// Nulls each used slot so the array drops its references; the array keeps its length.
		for( int i = 0 ; i < count ; i++ )
			elements[ i ] = null;
		count = 0;
	}

	@SuppressWarnings( "unchecked" )
	E elementAt( int index ) {
		return ( E ) elements[ index ];
	}

	private void ensureCapacity( int minCapacity ) {
		// Math.max(10, ...) applies only when elements is the shared EMPTY_ARRAY instance.
		int newLength = ( elements == EMPTY_ARRAY ) ? Math.max( 10 , minCapacity ) : minCapacity;
		ensureExplicitCapacity( newLength );
	}

	private void ensureExplicitCapacity( int minCapacity ) {
		modCount++;
		if( minCapacity - elements.length > 0 ) grow( minCapacity );
	}

	private void grow( int minCapacity ) {
		int oldCapacity = elements.length;
		// Grows by half. A length of 10 becomes 15 when the 11th element is added, and if that is
		// still below minCapacity, minCapacity is used.
		int newCapacity = oldCapacity + ( oldCapacity >> 1 );
		if( newCapacity - minCapacity < 0 ) newCapacity = minCapacity;
		if( newCapacity - MAX_ARRAY_SIZE > 0 ) newCapacity = hugeCapacity( minCapacity );
		elements = Arrays.copyOf( elements , newCapacity );
	}

	private static int hugeCapacity( int minCapacity ) {
		// A negative minCapacity means count + 1 overflowed int.
		if( minCapacity < 0 ) throw new OutOfMemoryError( );
		return ( minCapacity > MAX_ARRAY_SIZE ) ? Integer.MAX_VALUE : MAX_ARRAY_SIZE;
	}
	private static final Object[ ] EMPTY_ARRAY = new Object[ 0 ];
	private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;
	private int count;
	private transient Object[ ] elements;

}
