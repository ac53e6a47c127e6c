package com.fenrarex.canceled.zka.xkmg.unit;

public interface UnitFactory {
	/**
	 * create builds an actor for team; invoke is a generic request hook.
	 */
	public GameActor create( com.fenrarex.canceled.map.GameWorld world , short typeAndNSpawn , short team );

	public Object invoke( int requestId , Object... args );
}
