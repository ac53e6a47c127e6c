/*
 * Unit whose stats come from a UnitTemplate chosen by baseInfo[13]. initialize loads the template,
 * then applies level n = 0 to properties, with n stored in properties[13]. Setting property 13
 * clamps n to the template's range and reruns applyValues, which shifts every curve-backed
 * property by how much its curve changed. onPropertyDelta shows skill effects for changes to
 * properties 0 and 33. lastActionType is set by damage results and by property 0 reaching zero.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

public class TemplateUnit extends AnimatedUnit {
	private com.fenrarex.canceled.game.data.UnitTemplate	template;
	private byte		kind;
	private byte		lastActionType;
	/**
	 * targetId and sourceId start at -1 and priority at 127 on each initState.
	 */
	private short		targetId, sourceId, priority;

	public TemplateUnit( com.fenrarex.canceled.map.GameWorld w ) {
		super( w );
	}

	@Override
	public void initialize( short[ ] baseInfo , int[ ] customData , int[ ] unifiedCustomData ) throws Exception {
		// Order matters: applyValues needs the template and properties array that initState sets
		// up.
		initState( baseInfo , customData , unifiedCustomData );
		applyValues( 0 , true );
	}

	private void initState( short[ ] baseInfo , int[ ] customData , int[ ] unifiedCustomData ) throws Exception {
		super.initialize( baseInfo , customData , unifiedCustomData );
		short templateIndex = baseInfo[ 13 ];
		// A properties array that already exists, for example one allocated by clone, is kept and
		// reused.
		if( properties == null ) {
			properties = new int[ 39 ];
		}
		targetId = -1;
		sourceId = -1;
		priority = 127;
		moveMode = 0;
		loadTemplate( templateIndex );
		super.setState( ( short ) 10 );
	}

	private void loadTemplate( short index ) {
		template = ( com.fenrarex.canceled.game.data.UnitTemplate ) gameData.getTemplates( )[ index ];
		kind = template.getKind( );
		super.initEffectSlots( template.getDefaults( ) );
	}

	@Override
	public void destroy( ) {
		if( !tryReplace( ) ) super.destroy( );
	}

	@Override
	public byte[ ][ ] getStateTable( ) {
		return new byte[ ][ ] { SAVED_INFO_INDICES , new byte[ 0 ] , new byte[ 0 ] , new byte[ 0 ] };
	}

	private void applyValues( int n , boolean initial ) {
		// properties[13] holds the current n, which is the base for the delta below.
		int prevN = properties[ 13 ];
		properties[ 13 ] = n;
		// shift each scaled property by the change of its curve between the previous and new n, capped at levels[ 5 ]
		for( int i = 0 ; i < properties.length ; i++ ) {
			float[ ] levels = template.getLevelData( i );
			if( com.fenrarex.canceled.game.data.LevelFormula.isValid( levels ) ) {
				int curveValue = com.fenrarex.canceled.game.data.LevelFormula.evaluate( n , levels );
				// On the first pass the old curve counts as 0, so each property gains the whole
				// curve value. Later, n going from 2 to 3 with curve values 20 and 26 adds 6, so
				// 50 becomes 56 unless levels[5] is lower.
				int prevCurveValue = initial ? 0 : com.fenrarex.canceled.game.data.LevelFormula.evaluate( prevN , levels );
				int value = properties[ i ];
				value += curveValue - prevCurveValue;
				if( value > levels[ 5 ] ) value = ( int ) levels[ 5 ];
				properties[ i ] = value;
			}
		}
		// Property 0 is reset to property 1 and property 2 to property 3. For example, 0 = 30 and
		// 1 = 56 gives 0 = 56.
		if( properties[ 0 ] != properties[ 1 ] ) {
			properties[ 0 ] = properties[ 1 ];
		}
		if( properties[ 2 ] != properties[ 3 ] ) {
			properties[ 2 ] = properties[ 3 ];
		}
		super.resetFrameTarget( );
	}

	@Override
	public void setBaseInfo( int key , short value ) {
		if( key != 13 ) {
			super.setBaseInfo( key , value );
			return;
		}
		// Key 13 only swaps the template and kind. The value is not passed to the super setter,
		// and properties are not recomputed.
		loadTemplate( value );
	}

	@Override
	public void setProperty( int index , int value ) {
		if( index != 13 ) {
			super.setProperty( index , value );
			return;
		}
		// Clamps n to the template's range; with min 1 and max 50, a value of 80 becomes 50. A
		// negative result after clamping skips applyValues.
		int min = template.getMinValue( index );
		int max = template.getMaxValue( index );
		if( value < min ) {
			value = min;
		} else if( value > max ) {
			value = max;
		}
		if( value >= 0 ) {
			applyValues( value , false );
		}
	}

	@Override
	public void setPropertyValue( int index , int value , boolean accumulate , int sourceKey ) {
		// Every index is clamped to the template's range before the switch.
		int min = template.getMinValue( index );
		int max = template.getMaxValue( index );
		if( value < min ) {
			value = min;
		} else if( value > max ) {
			value = max;
		}
		switch( index ) {
			case 0:
				if( value == 0 ) {
					// A value of 2 is never overwritten here; it also survives applyDamage.
					if( lastActionType != 2 ) lastActionType = 1;
				}
				break;
			case 13:
				// Index 13 returns without calling super, so no update is emitted.
				if( value >= 0 ) applyValues( value , false );
				return;
		}
		super.setPropertyValue( index , value , accumulate , sourceKey );
	}

	@Override
	public void sendEvent( byte eventType , int delta ) {
		// Forwards the event to the Platform singleton, along with this unit.
		com.fenrarex.canceled.platform.Platform.getInstance( ).handleUnitEvent( this , eventType , delta );
	}

	public byte getTemplateKind( ) {
		return kind;
	}

	@Override
	public void onPropertyDelta( int propId , int delta , int sourceKey ) {
		short anim = -1;
		short[ ] values = null;
		// Only properties 0 and 33 are handled. 0 uses skill slots 0 and 1, 33 uses 6 and 7. A
		// delta of 0 shows nothing.
		switch( propId ) {
			case 0: {
				com.fenrarex.canceled.game.data.SkillEntry skill = null;
				// A skill is looked up only if a source key is given and flag 64 is set. Without
				// one, the effect gets animation -1 and null value and offset arrays.
				if( sourceKey != -1 && checkFlag( 64 ) ) {
					skill = gameData.getSkill( sourceKey );
				}
				if( delta < 0 ) {
					short debuffAnim = -1;
					short[ ] debuffValues = null;
					short[ ] debuffOffsets = null;
					if( skill != null ) {
						debuffAnim = skill.getEffect( 0 ).getId( );
						debuffValues = skill.getValues( 0 );
						debuffOffsets = skill.getOffsets( 0 );
					}
					// The negative effect is positioned at baseInfo[7] and at baseInfo[8] +
					// baseInfo[20].
					showNegativeEffect( delta , debuffAnim , baseInfo[ 7 ] , ( short ) ( baseInfo[ 8 ] + baseInfo[ 20 ] ) , debuffValues , debuffOffsets );
				} else if( delta > 0 ) {
					short[ ] offsets = null;
					if( skill != null ) {
						anim = skill.getEffect( 1 ).getId( );
						values = skill.getValues( 1 );
						offsets = skill.getOffsets( 1 );
					}
					showPositiveEffect( delta , anim , values , offsets );
				}
				break;
			}
			case 33: {
				com.fenrarex.canceled.game.data.SkillEntry skill = null;
				if( sourceKey != -1 && checkFlag( 64 ) ) {
					skill = gameData.getSkill( sourceKey );
				}
				if( delta < 0 ) {
					short debuffAnim = -1;
					short[ ] debuffValues = null;
					short[ ] debuffOffsets = null;
					if( skill != null ) {
						debuffAnim = skill.getEffect( 6 ).getId( );
						debuffValues = skill.getValues( 6 );
						debuffOffsets = skill.getOffsets( 6 );
					}
					showNegativeEffect( delta , debuffAnim , baseInfo[ 7 ] , ( short ) ( baseInfo[ 8 ] + baseInfo[ 20 ] ) , debuffValues , debuffOffsets );
				} else if( delta > 0 ) {
					short[ ] offsets = null;
					if( skill != null ) {
						anim = skill.getEffect( 7 ).getId( );
						values = skill.getValues( 7 );
						offsets = skill.getOffsets( 7 );
					}
					showPositiveEffect( delta , anim , values , offsets );
				}
				break;
			}
		}
	}

	@Override
	public boolean isSameKind( GameActor other ) {
		// A match needs both the super check and an equal template kind. Otherwise kind -1 matches
		// any PlayerInventory.
		boolean equal = super.isSameKind( other );
		if( equal ) return kind == ( ( TemplateUnit ) other ).kind;
		return kind == -1 && other instanceof PlayerInventory;
	}

	@Override
	protected boolean applyDamage( GameActor attacker , AttributeSource source , int value , int percent , byte type , AttackData data , boolean ignoreDefense , boolean critical , boolean canDrain , boolean canReflect , boolean pierce , boolean forceDrain , boolean noHurt , boolean percentOfMaxHp , int levelDiff ) {
		boolean alive = super.applyDamage( attacker , source , value , percent , type , data , ignoreDefense , critical , canDrain , canReflect , pierce , forceDrain , noHurt , percentOfMaxHp , levelDiff );
		// Surviving the hit sets 0, dying sets 1; 2 stays.
		if( alive ) {
			if( lastActionType != 2 ) lastActionType = 0;
		} else if( lastActionType != 2 ) {
			lastActionType = 1;
		}
		return alive;
	}

	@Override
	public Object clone( ) {
		TemplateUnit t = new TemplateUnit( getWorld( ) );
		t.baseInfo = new short[ baseInfo.length ];
		// copyFrom copies baseInfo.length and properties.length entries into these arrays, so both
		// are sized from this unit first.
		t.properties = new int[ properties.length ];
		t.setStage( getStage( ) );
		t.copyFrom( this );
		return t;
	}

	@Override
	public void copyFrom( GameActor source ) {
		try {
			super.copyFrom( source );
			System.arraycopy( source.baseInfo , 0 , baseInfo , 0 , baseInfo.length );
			// Properties are copied directly, and initState below does not rerun applyValues, so
			// the copy keeps the source's levelled values.
			System.arraycopy( source.properties , 0 , properties , 0 , properties.length );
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
			// initState, not initialize, reloads the template from the copied baseInfo[13] without
			// applying the level curve again.
			initState( baseInfo , customData , unifiedCustomData );
			clearFlag( 32 );
			baseInfo[ 24 ] = -1;
			setFlag( 8 );
			refreshAnimation( );
			resetMouseState( );
			typeId = source.baseInfo[ 1 ];
		} catch( Exception e ) {
			e.printStackTrace( );
		}
	}
}
