package com.fenrarex.canceled.zka.xkmg.unit;

/**
 * Read-only stats; createRect builds a Rect at a position and direction. As AttackData its
 * values are read in record order: next level, jump height, defense, experience and rank are the
 * stun time, hit type, status bits, hurt tint and tint time, element the hit mode, and the four
 * random picks attack, attack window, health and move speed the hurt, guard, death and dodge
 * states.
 */
public interface UnitStats extends AttackData {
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

	public com.fenrarex.core.geom.shape.Rect createRect( short x , short y , short dir );

	default byte getHitMode( ) { return getElement( ); }

	default com.fenrarex.core.geom.shape.Rect getAttackArea( short x , short y , short dir ) { return createRect( x , y , dir ); }

	default short getStunTime( ) { return getNextLevel( ); }

	default short getHitType( ) { return getJumpHeight( ); }

	default int getStatusFlags( ) { return getDefense( ); }

	default int getHurtTint( ) { return getExperience( ); }

	default byte getHurtTintTime( ) { return getRank( ); }

	default short getHurtState( ) { return getAttack( ); }

	default short getGuardState( ) { return getAttackWindow( ); }

	default short getDeathState( ) { return getHealth( ); }

	default short getDodgeState( ) { return getMoveSpeed( ); }
}
