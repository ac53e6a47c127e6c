/*
 * GameActor that is replaced through tryReplace on destroy and is never a target. clone creates a
 * same-sized baseInfo and hands off to copyFrom. copyFrom copies the source's arrays, rebuilds the
 * actor through initialize, then resets flags and animation state.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

/**
 * Never hittable; isTarget is final and always false.
 */
public class MinionUnit extends GameActor {
	public MinionUnit( com.fenrarex.canceled.map.GameWorld world ) {
		super( world );
	}

	@Override
	public void destroy( ) {
		if( !tryReplace( ) ) super.destroy( );
	}

	@Override
	public final boolean isTarget( GameActor atker , byte damage ) {
		return false;
	}

	@Override
	public byte[ ][ ] getStateTable( ) {
		return new byte[ ][ ] { SAVED_INFO_INDICES , null , new byte[ 0 ] , new byte[ 0 ] };
	}

	@Override
	public Object clone( ) {
		MinionUnit copy = new MinionUnit( getWorld( ) );
		// copyFrom copies baseInfo.length entries into this array, so the array must exist with
		// the source's length first.
		copy.baseInfo = new short[ baseInfo.length ];
		copy.setStage( getStage( ) );
		copy.copyFrom( this );
		return copy;
	}

	@Override
	public void copyFrom( GameActor source ) {
		try {
			super.copyFrom( source );
			System.arraycopy( source.baseInfo , 0 , baseInfo , 0 , baseInfo.length );
			// customData is reallocated only when absent or of a different length, then
			// overwritten. A null unifiedCustomData on the source leaves this actor's null too.
			if( customData == null || customData.length != source.customData.length ) {
				customData = null;
				customData = new int[ source.customData.length ];
			}
			System.arraycopy( source.customData , 0 , customData , 0 , customData.length );
			if( source.unifiedCustomData != null ) {
				if( unifiedCustomData == null || unifiedCustomData.length != source.unifiedCustomData.length ) {
					unifiedCustomData = null;
					unifiedCustomData = new int[ source.unifiedCustomData.length ];
				}
				System.arraycopy( source.unifiedCustomData , 0 , unifiedCustomData , 0 , unifiedCustomData.length );
			} else {
				unifiedCustomData = null;
			}
			// initialize runs on the copied arrays before the flag and baseInfo[24] changes below,
			// so those resets apply after it.
			initialize( baseInfo , customData , unifiedCustomData );
			clearFlag( 32 );
			baseInfo[ 24 ] = -1;
			setFlag( 8 );
			refreshAnimation( );
			resetMouseState( );
			typeId = source.baseInfo[ 1 ];
		} catch( java.lang.Exception e ) {
			e.printStackTrace( );
		}
	}
}
