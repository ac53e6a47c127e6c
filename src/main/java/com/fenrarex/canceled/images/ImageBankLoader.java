/*
 * Sizes a tile table from the index file header and loads tile sheets on demand for each tile map.
 * load reads the header, which sets up the table that loadTileMap fills. loadTileMap reads a map
 * and collects every tile index its cells and animation frames use. It can then free the tiles
 * that are not collected, and it loads only the slots that are still empty. Loaded tiles stay in
 * the table across maps until they are released or clear is called.
 */
package com.fenrarex.canceled.images;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.sprite.SpritePart;
import com.fenrarex.canceled.sprite.SpriteTable;
import com.fenrarex.core.loading.LoadUnit;
import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源加载插件。<br>
 */
public final class ImageBankLoader extends Addin {
	/**
	 * One slot per tile index counted in the header; null means that tile is not loaded.
	 */
	private SpriteTable[] tiles;
	
	@Override
	public void load( GameEngine game ){
		StringBuilder b = new StringBuilder();
		b = ResourceLoader.appendIndexPath( b );
		String ssname = b.toString();
		b.delete( 0, b.length() );
		try{
			loadHeader( ssname );
		}catch( Exception ex ){
			// A failed header read is only printed, and onLoaded is still reported afterwards.
			System.out.println( ssname + " load failed!" );
		}

		super.onLoaded( this );
	}

	@Override
	public void dispose(){
		clear();
		tiles = null;
		TileMap.clearSharedResources();
	}

	// 索引文件头部记录了tile数量
	private void loadHeader( String path ) throws IOException{
		InputStream in = ResourceLoader.open( path );

		// 读头
		DataInputStream dis = new DataInputStream( in );
		// The first short is the tile count; the second short is read and ignored.
		short stiles = dis.readShort( );
		dis.readShort();
		// 释放流
		dis.close( );

		tiles = new SpriteTable[stiles];
	}

	/**
	 * 载入tilemap及其相关的tiles。
	 */
	public TileMap loadTileMap( int id, boolean autoclean ) throws Exception{
		StringBuilder b = new StringBuilder();
		b = ResourceLoader.appendMapPath( b, id );
		
		String	mname = b.toString();
		b.delete(0, b.length());
		
		TileMap m = new TileMap( tiles );
		m.load( mname );

		// 收集需要载入的tile id，包括动画用到的tile。
		List<Integer> needed = collectTileIds( m );

		// 释放不需要的资源
		if( autoclean ){
			// Freeing happens before loading, so tiles this map still needs stay in place and are
			// not read again.
			releaseUnused( tiles, needed );
		}

		// 读取tile。
		int size = needed.size( );
		for( int j = 0; j < size; ++j ){
			// 尚未载入的tile
			int i = needed.get( j );
			if( tiles[i] == null ){
				
				b = ResourceLoader.appendTilePath(b,  i);
				tiles[i] = ( SpriteTable.load( ResourceLoader.folders[5], b ) );
				b.delete(0, b.length());
			}// 不需要管没有被收集到的tile。
		}
		needed.clear( );

		return m;
	}

	@Override
	public void onUnitLoaded( LoadUnit unit, Object property ){
	}
	
	/**
	 * 释放所有tile资源。
	 */
	public void clear( ){
		for( int i = 0; i < tiles.length; ++i )
			if( tiles[i] != null){
				tiles[i].dispose( );
				tiles[i] = null;
			}
	}

	private List<Integer> collectTileIds( TileMap tiledmap ){
		List<Integer> tids = new ArrayList<Integer>( );
		short[] tmidx = tiledmap.getTileData( );
		// 每个tile占3个short，第一个为tile索引。
		int size = tmidx.length / 3;
		for( int i = 0; i < size; i++ ){
			// 排除空tile。索引值对应的正是tiles数组的索引，也是需要释放的资源索引。
			short pos = tmidx[i * 3];
			// Cells come in groups of three shorts with the tile index first, and -1 marks an
			// empty cell. For example, the data {5,0,0, -1,0,0, 5,1,1} gives the list [5].
			if( pos != -1 && !tids.contains( (int)pos ) ) tids.add( (int)pos );
		}

		// 动画帧引用的tile也需要收集。
		Animation[] animations = tiledmap.getAnimations( );
		for( Animation anime : animations ){
			SpriteGroup[] sgs = anime.getFrames( );
			for( SpriteGroup sg : sgs ){
				SpritePart[] sprs = sg.getParts( );
				for( SpritePart s : sprs ){
					short rtid = s.getTableIndex( );
					// Indices stay unique through a linear contains check, which is shared with
					// the cell loop above.
					if( !tids.contains( (int)rtid ) ) tids.add( (int)rtid );
				}
			}
		}

		return tids;
	}

	/**
	 * 释放tiles中没有使用到的资源。
	 * 
	 * @param tiles
	 * @param inuse
	 *            正在使用的tile id.
	 */
	private void releaseUnused( SpriteTable[] tiles, List<Integer> inuse ){
		for( int i = 0; i < tiles.length; ++i ){
			// contains boxes i into an Integer, so it matches by value against the collected ids.
			if( tiles[i] != null && !inuse.contains( i ) ){
				tiles[i].dispose( );
				tiles[i] = null;
			}
		}
	}
}
