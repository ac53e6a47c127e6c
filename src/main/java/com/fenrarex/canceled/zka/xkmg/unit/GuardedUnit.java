/*
 * AbstractUnit whose destroy runs the inherited destroy only if tryReplace returns false.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

public class GuardedUnit extends AbstractUnit {
	public GuardedUnit( com.fenrarex.canceled.map.GameWorld w ) {
		super( w );
	}

	@Override
	public void destroy( ) {
		if( !tryReplace( ) ) super.destroy( );
	}
}
