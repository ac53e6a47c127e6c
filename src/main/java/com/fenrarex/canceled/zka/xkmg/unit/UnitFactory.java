package com.fenrarex.canceled.zka.xkmg.unit;

public interface UnitFactory {
	/**
	 * create builds the actor of a class id; invoke is a generic request hook.
	 */
	public GameActor create( com.fenrarex.canceled.map.GameWorld world , short classId , short param );

	public Object invoke( int requestId , Object... args );
}
