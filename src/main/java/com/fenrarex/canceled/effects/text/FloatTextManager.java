/*
 * Queues short text popups and draws them as a rising stack of at most three. showText fills a
 * popup taken from a reusable pool and appends it to the pending list. Each render call lifts the
 * active stack while anything is pending, promotes the next pending popup once the newest active
 * one has risen far enough, then draws every active popup and drops the ones that have died.
 * getInstance returns the one shared manager, and dispose tears it down so that a later
 * getInstance builds a new one.
 */
package com.fenrarex.canceled.effects.text;

import com.fenrarex.canceled.animation.AnimationPack;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.media.Font;
import com.fenrarex.transfer.media.Fonts;
import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.ui.tips.TipCallback;

import java.util.ArrayList;

/**
 * 提示信息管理器。<br>
 */
public class FloatTextManager implements Updatable {
	/**
	 * Popups accepted by showText but not yet drawn, in arrival order; only the head is ever
	 * promoted, one per promotion.
	 */
	private ArrayList<Popup> pendingQueue = new ArrayList<Popup>( 3 );
	/**
	 * Popups being drawn, oldest first; the last element is the newest one and decides when the
	 * next pending popup may enter.
	 */
	private ArrayList<Popup> activeQueue = new ArrayList<Popup>( 3 );

	private static FloatTextManager instance;

	/**
	 * Every popup ever created; this list only grows, and both queues hold popups taken from it,
	 * so dispose reaches all of them through this list.
	 */
	private ArrayList<Popup> popupPool = new ArrayList<Popup>( 3 );

	private FloatTextManager( ){
	}

	/**
	 * Any popup that is not alive is reused. Popups are alive from init until they expire or are
	 * cleared, so a queued popup is never handed out twice.
	 */
	private Popup obtainPopup(){
		for( Popup m : popupPool ){
			if( !m.alive ) return m;
		}
		Popup np = new Popup( );
		popupPool.add( np );
		return np;
	}

	/**
	 * 飘字
	 * 
	 * @param text 字符串
	 * @param font 字体
	 * @param color 字体的颜色
	 * @param boxHeight 文本绘制参数
	 * @param boxWidth 文本绘制参数
	 * @param fillColor 文本框填充颜色
	 * @param borderColor 文本框边框颜色
	 * @param minWidth 字符串最小宽度
	 * @param life 下一条提示加入前需要上移的距离，小于0时按文本高度计算
	 * @param x 指定居中的绘制计算区域起点x
	 * @param y 绘制坐标y
	 * @param align 左中右
	 * @param caster 动画抛射器
	 * @param framenum 动画帧号
	 */
	public void showText( String text, byte font, int color, int boxHeight, int boxWidth,
			int fillColor, int borderColor, int minWidth, int life, int x, int y, int align,
			TipCallback caster, int framenum ){
		Popup p = obtainPopup( );
		p.init( text, Fonts.get( font ), color, boxHeight, boxWidth, fillColor, borderColor, minWidth,
				life, x, y, align, caster, framenum );
		// The popup is only queued here; nothing is drawn until a later render call promotes it.
		pendingQueue.add( p );
	}

	/**
	 * 飘字。x自动居中，Y坐标按屏幕高度计算。
	 */
	public void showText( String text, byte font, int color, int boxHeight, int boxWidth,
			int fillColor, int borderColor, int minWidth, TipCallback caster, int framenum ){
		Font f = Fonts.get( font );
		// An x of -1 centers both the box and the animation on the virtual width, a life of -1
		// sets the rise distance from the text height, and align 1 centers the text. With a
		// virtual height of 320 and a font height of 20, y is (320 - 20) / 3 = 100.
		showText( text, font, color, boxHeight, boxWidth, fillColor, borderColor, minWidth, -1, -1,
				( Platform.getInstance( ).getVirtualHeight( ) - f.getHeight( ) ) / 3, 1, caster, framenum );
	}

	private void advanceQueue( ){
		// When three popups are already active, the oldest is marked dead. It is still drawn in
		// this render call and then removed by the sweep, so at most three remain after each call.
		if( activeQueue.size( ) == 3 ) activeQueue.get( 0 ).alive = false;
		// Callers check that pendingQueue is not empty before calling this.
		activeQueue.add( pendingQueue.get( 0 ) );
		pendingQueue.remove( 0 );
	}

	public void render( Canvas g ){
		if( pendingQueue.size( ) > 0 ) // 有待显示的提示
		{
			if( activeQueue.size( ) > 0 ) // 已有提示时先整体上移，上移足够距离后再加入下一条
			{
				// The stack moves only while something is pending; once the pending list is empty,
				// the active popups stay where they are until they die.
				for( Popup p : activeQueue ) p.currentY -= 3;

				Popup last = activeQueue.get( activeQueue.size( ) - 1 );
				// The rise distance is the newest popup's lifetime when that is not negative,
				// otherwise its text height plus 5. With a text height of 20 and a lifetime of -1
				// the threshold is 25, which is first reached on the ninth call (27 pixels), so
				// the next popup enters then.
				if( last.baseY - last.currentY >= ( last.lifetime < 0 ? last.textHeight + 5
						: last.lifetime ) ){
					advanceQueue( );
				}
			}else
				advanceQueue( );
		}

		if( activeQueue.size( ) > 0 ){
			for( Popup p : activeQueue ) p.render( g );
			// Walking backwards keeps the indices of entries not yet visited valid while dead
			// popups are removed.
			for( int i = activeQueue.size( ) - 1; i > -1; --i )
				if( !activeQueue.get( i ).alive ) activeQueue.remove( i );
		}
	}

	public void clear( ){
		// Cleared popups are marked dead so that obtainPopup reuses them.
		for( Popup p : pendingQueue ) p.alive = false;
		for( Popup p : activeQueue ) p.alive = false;
		pendingQueue.clear( );
		activeQueue.clear( );
	}

	/**
	 * 获取飘字内容管理器。
	 */
	public static FloatTextManager getInstance( ){
		// The manager is created on the first call; dispose sets this back to null, so the next
		// call builds a fresh manager with new lists.
		if( instance == null )
			instance = new FloatTextManager( );
		return instance;
	}

	@Override
	public void dispose( ){
		// All three lists end up null, so this object cannot be used after dispose; only a new
		// getInstance result works.
		pendingQueue.clear( );
		pendingQueue = null;
		activeQueue.clear( );
		activeQueue = null;

		for( Popup p : popupPool ){
			p.dispose( );
		}
		popupPool.clear( );
		popupPool = null;

		instance = null;
	}

	/**
	 * 飘字内容的数据结构。
	 */
	public class Popup implements Updatable {
		/**
		 * True from init until the popup expires, is pushed out of the stack, or is cleared or
		 * disposed.
		 */
		private boolean alive;
		private GameEngine game = Platform.getInstance( );
		private String text;
		private Font font;
		private int color;
		private int boxWidth;
		private int boxHeight;
		private int fillColor;
		private int borderColor;
		private int startX;
		private int textX;
		private int textWidth;
		private int textHeight;
		private int textLine;
		/**
		 * baseY is the y given to init; currentY starts there and drops 3 pixels on each manager
		 * render while something is pending.
		 */
		private int baseY;
		private int currentY;
		private int lifetime;
		private int centerX;
		private TipCallback animator;
		private AnimationPlayer animation;
		/**
		 * Counts this popup's renders since init; the popup dies once the count reaches twice
		 * getFrameRate.
		 */
		private int frameCount;

		public void init( String text, Font font, int color, int boxHeight, int boxWidth,
				int fillColor, int borderColor, int minWidth, int life, int x, int y, int align,
			TipCallback caster, int framenum ){
			this.text = text;
			this.font = font;
			this.color = color;
			this.boxHeight = boxHeight;
			this.boxWidth = boxWidth;
			this.fillColor = fillColor;
			this.borderColor = borderColor;

			font.setColor( this.color );
			int w = font.stringWidth( this.text );
			// minWidth is a minimum box width. For example, w 40 and minWidth 60 give a box of 60.
			// With align 1, textX is then startX+10.
			if( w < minWidth ){
				textWidth = minWidth;
			}else{
				textWidth = w;
			}
			textHeight = font.getHeight( );
			textLine = font.getLineHeight( );

			// A negative x centers the box: a virtual width of 240 and a textWidth of 60 give a
			// startX of 90.
			startX = x < 0 ? ( game.getVirtualWidth( ) - textWidth ) >> 1 : x;
			lifetime = life;
			// 动画绘制中心x
			centerX = x < 0 ? game.getVirtualWidth( ) >> 1 : x;
			animator = caster;
			// A reused popup drops the player of its earlier use.
			if( animation != null ){
				animation.dispose( );
				animation = null;
			}
			if( caster != null ){
				AnimationPack pack = caster.getAnimationPack( );
				if( pack != null ){
					animation = new AnimationPlayer( pack );
					// The player starts on the requested frame because that frame is written into
					// its first index slot.
					animation.getIndices( )[0] = (short)framenum;
				}
			}

			// An align other than 0, 1 or 2 leaves textX at the value from the popup's earlier
			// use, or at 0 on a new popup.
			switch(align){
				case 0:
					textX = startX;
					break;
				case 1:
					textX = startX + ( textWidth - w >> 1 );
					break;
				case 2:
					textX = startX + textWidth - w;
					break;
			}

			this.baseY = y;
			this.currentY = baseY;
			this.frameCount = 0;
			this.alive = true;
		}

		public void render( Canvas g ){
			font.setColor( color );
			// The >> binds looser than the minus, so the gap between font height and line height
			// is halved: a height of 24 and a line height of 20 put the box top 2 pixels above
			// currentY.
			final int y = currentY - ( textHeight - textLine >> 1 );

			// 利用区域填充，绘制文本框区域和边界色。
			boolean hidden = false; // 为true时不绘制文本
			// With an animation, the callback draws it centered on centerX at the vertical middle
			// of the box, in place of the filled box, and isHidden suppresses both the animation
			// and the text.
			if( animator != null &&  animation != null ){
				hidden = animator.isHidden( );
				if( !hidden ){
					animator.drawAnimation( g, animation, centerX, y + ( textHeight >> 1 ), 1, 1 );
				}
			}else{
				g.setColor( fillColor );
				// 文本框背景。
				g.fillRect( startX, y, textWidth, textHeight );
				g.setColor( borderColor );
				// 文本框边框。
				g.drawRect( startX, y, textWidth, textHeight );
			}

			if( !hidden ){
				g.setFont( font );
				g.drawText( text, textX, currentY, 20, boxWidth, boxHeight );
			}
			++frameCount;
			// Expiry counts this popup's own renders: a frame rate of 30 gives 60 renders.
			if( frameCount >= game.getApplication( ).getFrameRate( ) << 1 ) alive = false;
		}

		@Override
		public void dispose( ){
			frameCount = 0;
			text = null;
			alive = false;
			animator = null;
			if( this.animation != null ){
				animation.dispose( );
				animation = null;
			}
		}
	}
}
