/*
 * Picks a random tile cell from the index list returned by indicesOf for sourceIndex. It writes
 * the cell's centre pixel coordinates into the receiver's customData slots xIndex and yIndex.
 * attach builds the candidate list once, from the target's tile map or else the actor's. In search
 * mode 0, apply keeps only cells whose top-left pixel lies inside the TileMap target and camera
 * window; mode 1 uses every candidate, and other modes do nothing. release drops both lists.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.engine.util.Collision;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 随机选取一个合法的tile位置，写入目标对象指定的x、y数据槽
 */
public class TileSearchEffect extends TargetedAction implements DataLoadable {

    private short xIndex;
    private short yIndex;
    private byte sourceIndex;
    private byte searchMode;

    private List<Integer> candidateTiles;
    private List<Integer> filtered;

    @Override
    public void load(DataInputStream stream) throws Exception {
        targetId = stream.readShort();
        xIndex = stream.readShort();
        yIndex = stream.readShort();
        sourceIndex = stream.readByte();
        searchMode = stream.readByte();
    }

    @Override
    public void attach(GameActor actor) {
        super.attach(actor);
        // Candidates are gathered once at attach, so later calls to apply reuse the same list.
        candidateTiles = (target == null ? actor : target).getTileMap().indicesOf(sourceIndex);
    }

    @Override
    protected void apply(GameActor owner, GameActor receiver) {
        TileMap map = receiver.getTileMap();
        switch (searchMode) {
            case 0: {
                moveToFiltered(map, receiver);
                break;
            }
            case 1: {
                moveToFirstMatch(map, receiver);
                break;
            }
        }
    }

    private void moveToFiltered(TileMap map, GameActor actor) {
        if (filtered == null) {
            filtered = new ArrayList<Integer>();
        }
        // The filtered list is created once and cleared on each call, so results from an earlier
        // call never carry over.
        filtered.clear();

        for (int idx : candidateTiles) {
            // An index becomes the pixel corner of its cell: with 20 columns and 16-pixel tiles,
            // index 45 is column 5, row 2, at x 80, y 32. The window bounds are inclusive.
            int x = (idx % map.getCols()) * map.getTileWidth();
            int y = (idx / map.getCols()) * map.getTileHeight();
            if (x >= TileMap.getTargetX()
                    && x <= TileMap.getTargetRight()
                    && y >= TileMap.getCameraY()
                    && y <= TileMap.getCameraBottom()) {
                filtered.add(idx);
            }
        }

        moveTo(map, actor, filtered);
    }

    private void moveToFirstMatch(TileMap map, GameActor actor) {
        moveTo(map, actor, candidateTiles);
    }

    private void moveTo(TileMap map, GameActor actor, List<Integer> tiles) {
        /* tiles表中的值即表示当前合法位置（xy位置tile的map index） */
        // With no candidate tile the data slots stay unchanged.
        if (tiles.isEmpty()) {
            return;
        }
        int toIdx = tiles.get(Collision.nextInt(tiles.size()));
        int tx = toIdx % map.getCols(); // column of the cell
        int ty = toIdx / map.getCols(); // row of the cell
        // Half a tile is added to reach the cell centre: column 5 with 16-pixel tiles gives 88.
        actor.customData[xIndex] = tx * map.getTileWidth() + (map.getTileWidth() >> 1);
        actor.customData[yIndex] = ty * map.getTileHeight() + (map.getTileHeight() >> 1);
    }

    @Override
    public void release() {
        super.release();
        if (filtered != null) {
            filtered.clear();
            filtered = null;
        }
        candidateTiles = null;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
