package com.fenrarex.canceled.effects.text;

import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.media.Font;
import com.fenrarex.transfer.media.Fonts;

/**
 * 飘字粒子。<br>
 */

public class TextParticle implements Updatable {
	private int originX;
	private int originY;

	private String text;

	private byte fontId;
	private byte colorIndex;
	private long boxHeight;
	private long boxWidth;
	private short offsetX;
	private short offsetY;
	private float fadeProgress;
	private short fadeEnd;
	private float fadeStep;
	private boolean visible;

	public TextParticle( int x, int y, String text, long boxHeight, long boxWidth, byte font, byte color,
			short offsetx, short offsety, short duration, short max ){
		init( x, y, text, boxHeight, boxWidth, font, color, offsetx, offsety, duration, max );
	}

	public void init( int x, int y, String text, long boxHeight, long boxWidth, byte font, byte color,
			short offsetx, short offsety, short duration,  short max ){
		this.text = text;
		this.boxHeight = boxHeight;
		this.boxWidth = boxWidth;
		this.fontId = font;
		this.colorIndex = color;
		this.offsetX = offsetx;
		this.offsetY = offsety;
		this.fadeProgress = 0;

		// Clamped to at least 1 so the division below cannot divide by zero. This also means
		// duration > 0 on the next check always holds.
		if( duration <= 0 ) duration = 1;
		this.fadeEnd = max;
		// For example, max 30 and duration 10 give a step of 3.0, so the text rises 3 pixels on each
		// draw.
		this.fadeStep = (float)fadeEnd / duration;

		// Null text or max <= 0 makes the particle invisible at once. The pool then recycles it on
		// its next draw.
		visible = text != null && max > 0 && duration > 0;

		originX = x;
		originY = y;
	}

	public boolean isVisible( ){
		return visible;
	}

	public void draw( Canvas g, int viewx, int viewy ){
		if( !visible ) return;

		Font f = Fonts.get( fontId );
		f.setColor( colorIndex );
		f.setScale( 1, 1 );

		int mx = originX - viewx;
		int my = originY - viewy;

		g.setFont( f );
		g.drawText( text, mx + offsetX, (int)(my + offsetY - fadeProgress), 17,
				(int)boxWidth, (int)boxHeight );

		// The particle is hidden only after a draw, so the last frame is drawn just past fadeEnd.
		// With max 30 and step 3 it is drawn 12 times, at 0 through 33.
		if( fadeProgress <= fadeEnd ){
			fadeProgress += fadeStep;
		}else{
			visible = false;
		}
	}

	@Override
	public void dispose(){
		this.text = null;
	}

}
