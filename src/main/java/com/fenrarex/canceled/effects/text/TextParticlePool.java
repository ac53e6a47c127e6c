/*
 * Keeps text particles in a draw list and a reuse list, and both lists are created on the first
 * spawn with text. spawn reinitializes a free particle or makes a new one. draw renders each
 * active particle and moves the ones that have become invisible to the free list, and recycleAll
 * moves every active particle there at once.
 */
package com.fenrarex.canceled.effects.text;

import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.transfer.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * 简易的文本粒子池。<br>
 * 粒子只能循环使用，功能比较简单。
 */
public class TextParticlePool implements Updatable {
	/**
	 * 持有的显示列表
	 */
	private List<TextParticle> activeList;
	/**
	 * 持有的缓存列表
	 */
	private List<TextParticle> freeList;

	public void spawn(int x, int y, String text, long boxHeight, long boxWidth, byte font, byte color,
			short offsetx, short offsety, short duration,  short max){
		// Null text is ignored, so the lists may still be null afterwards; draw and recycleAll
		// check for that.
		if( text == null ) return;
		if( activeList == null ) activeList = new ArrayList<TextParticle>();
		if( freeList == null ) freeList = new ArrayList<TextParticle>();

		if( freeList.size( ) > 0 ){
			TextParticle e = freeList.get( 0 );
			e.init( x, y, text, boxHeight, boxWidth, font, color, offsetx, offsety, duration, max );
			freeList.remove( 0 );
			activeList.add( e );
		}else{
			activeList.add( new TextParticle( x, y, text, boxHeight, boxWidth, font, color, offsetx, offsety, duration, max ) );
		}
	}

	public void recycleAll(){
		if( freeList == null || activeList == null ) return;
		for( TextParticle e : activeList ) freeList.add( e );
		activeList.clear( );
	}

	public void draw( Canvas g, int viewx, int viewy ){
		if( activeList == null ) return;
		// Backward traversal keeps indices valid during removal; freeList is not null here because
		// spawn creates both lists together.
		for( int i = activeList.size( ) - 1; i > -1; --i ){
			TextParticle e = activeList.get( i );
			e.draw( g, viewx, viewy );
			if( !e.isVisible( ) ){
				activeList.remove( i );
				freeList.add( e );
			}
		}
	}

	@Override
	public void dispose(){
		if( activeList != null ){
			for( TextParticle e : activeList ) e.dispose( );
			activeList.clear( );
			activeList = null;
		}
		if( freeList != null ){
			for( TextParticle e : freeList ) e.dispose( );
			freeList.clear( );
			freeList = null;
		}
	}
}
