package com.fenrarex.canceled.zka.xkmg.unit;

/**
 * Read-only stats; createEffect builds a Rect for an effect type at left/top.
 */
public interface UnitStats {
	public short getAttack( );

	public short getDefense( );

	public short getAttackWindow( );

	public short getMoveSpeed( );

	public short getJumpHeight( );

	public short getHealth( );

	public byte getElement( );

	public byte getRank( );

	public short getNextLevel( );

	public int getExperience( );

	public com.fenrarex.core.geom.shape.Rect createEffect( short dwEffectType , short rectLeft , short rectTop );
}
