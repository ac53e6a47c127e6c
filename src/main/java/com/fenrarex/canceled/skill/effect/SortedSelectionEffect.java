/*
 * Selects other actors on the same stage whose hit box meets an area and whose compared value lies
 * within minValue and maxValue inclusive. Each selected actor is passed to tagTarget with amount
 * and attribute. The area is the actor's bounds, or the loaded region placed by resolveRegion.
 * sortMode 0 tags every match at once. Mode 3 tags up to amount matches chosen at random without
 * repeats. Modes 1 and 2 sort the matches descending or ascending and tag the first amount.
 * sharedRegion and candidates are static, so every instance and every call reuses the same two
 * objects.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.core.geom.shape.Rect;

import java.io.DataInputStream;
import java.util.ArrayList;

/**
 * 选取区域内符合条件的对象，直接、随机或排序后对其施加属性操作
 */
public class SortedSelectionEffect extends SkillAction implements DataLoadable {

    private static Rect sharedRegion = new Rect();
    /** 待选对象的临时列表 */
    private static ArrayList<GameActor> candidates = new ArrayList<GameActor>();

    private short targetId;
    private short minValue;
    private short maxValue;
    private short attribute;
    private int amount;
    private byte sortMode;
    private short statIndex;
    private Rect region;
    private byte regionMode;

    @Override
    public void load(DataInputStream stream) throws Exception {
        targetId = stream.readShort();
        minValue = stream.readShort();
        maxValue = stream.readShort();
        attribute = stream.readShort();
        amount = stream.readInt();
        sortMode = stream.readByte();
        statIndex = stream.readShort();
        short x = stream.readShort();
        short y = stream.readShort();
        short width = stream.readShort();
        short height = stream.readShort();
        // A region needs a positive width and height; otherwise it stays null and run uses the
        // actor's bounds.
        if (width > 0 && height > 0) {
            region = new Rect(x, y, width, height);
        }
        regionMode = stream.readByte();
    }

    @Override
    public void attach(GameActor actor) {
        super.attach(actor);
        target = findTarget(actor, targetId);
    }

    private Rect resolveRegion(GameActor actor, Rect region) {
        // The loaded region is copied so that it is never moved. The Rect returned is the shared
        // one, overwritten on each call.
        region.copyTo(sharedRegion);

        switch (regionMode) {
            // Mode 0 places the region relative to the actor. When baseInfo[14] is 3, it is
            // mirrored: x 10, width 20 gives -30.
            case 0: {
                // The region is moved by baseInfo[7] horizontally and by baseInfo[8] plus
                // baseInfo[20] vertically.
                short x = actor.baseInfo[7];
                short y = (short) (actor.baseInfo[8]
                        + actor.baseInfo[20]);
                if (actor.baseInfo[14] == 3) {
                    sharedRegion.x = -(sharedRegion.x + sharedRegion.getWidth());
                }
                sharedRegion.translate(x, y);
                break;
            }
            case 1: {
                // Mode 1 places the region relative to the tile map view: target x plus
                // accumulated x minus offset x, and the same for y. Any other mode leaves the
                // region at its loaded coordinates.
                int tx = TileMap.getTargetX()
                        + TileMap.getAccumulatedX();
                int ty = TileMap.getCameraY()
                        + TileMap.getAccumulatedY();
                tx = tx - TileMap.getOffsetX();
                ty = ty - TileMap.getOffsetY();
                sharedRegion.translate(tx, ty);
                break;
            }
        }

        return sharedRegion;
    }

    @Override
    public int run(GameActor actor) {
        prepare(actor);
        if (target != null) {
            // A found target replaces the selecting actor, which then supplies the stage and the
            // area and is itself excluded from matching.
            actor = actor.getReplaceActor(target);
        }

        LevelMap map = actor.getStage();
        Rect area = (region == null ? actor.getBounds() : resolveRegion(actor, region));
        if (area != null) {
            if (sortMode != 0) {
                // The static list is cleared only for the sorted modes, because mode 0 never reads
                // it.
                candidates.clear();
            }

            // statIndex -1 compares baseInfo[22]; otherwise properties[statIndex] is compared
            // and actors without properties are excluded.
            boolean useProperty = (statIndex != -1);
            for (GameActor other : map.getObjects()) {
                int checkValue;
                if (useProperty && other.properties != null) {
                    checkValue = other.properties[statIndex];
                } else {
                    checkValue = other.baseInfo[22];
                }

                // An actor is skipped if it is the selector, if its baseInfo[10] is -1, or if
                // properties are compared and it has none. Flags 8 and 16 must both be set.
                if (other != actor && other.baseInfo[10] != -1
                        && ((useProperty && other.properties != null) || !useProperty)
                        && checkValue >= minValue
                        && checkValue <= maxValue) {
                    if (other.checkFlag(8)
                            && other.checkFlag(16)) {
                        Rect hitBox = other.getHitBox();
                        // Actors without a hit box never match.
                        if (hitBox != null && hitBox.intersects(area)) {
                            if (sortMode == 0) {
                                actor.tagTarget(other, amount, attribute);
                            } else {
                                candidates.add(other);
                            }
                        }
                    }
                }

            }

            if (sortMode != 0) {
                int count = candidates.size();
                if (sortMode == 3) {
                    // This is a partial Fisher-Yates shuffle: each pick is overwritten by the last
                    // live entry and count shrinks. With 5 candidates and amount 2, the first pick
                    // is drawn from 5 and the second from the remaining 4.
                    int len = Math.min(count, amount);
                    for (int i = 0; i < len; i++) {
                        int key = (int) (Math.random() * count);
                        actor.tagTarget(candidates.get(key), amount, attribute);
                        candidates.set(key, candidates.get(count - 1));
                        count--;
                    }
                } else {
                    // This is a bubble sort. Mode 1 swaps when a is smaller, which sorts
                    // descending; mode 2 sorts ascending. Any other non-zero mode swaps nothing,
                    // so matches are tagged in stage order.
                    for (int k = 0; k < count - 1; k++) {
                        for (int i = 0; i < count - k - 1; i++) {
                            GameActor a = candidates.get(i);
                            GameActor b = candidates.get(i + 1);
                            // Candidates with a null properties array were filtered out above, so
                            // indexing properties here does not meet null.
                            int aValue = useProperty ? a.properties[statIndex]
                                    : a.baseInfo[22];
                            int bValue = useProperty ? b.properties[statIndex]
                                    : b.baseInfo[22];
                            switch (sortMode) {
                                case 1: {
                                    if (aValue < bValue) {
                                        candidates.set(i, b);
                                        candidates.set(i + 1, a);
                                    }
                                    break;
                                }
                                case 2: {
                                    if (aValue > bValue) {
                                        candidates.set(i, b);
                                        candidates.set(i + 1, a);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // amount is both how many actors are chosen and the mode passed to
                    // tagTarget.
                    int picks = (count >= amount ? amount : count);
                    // With 7 candidates and amount 3, the three highest or lowest values are
                    // tagged.
                    for (int i = 0; i < picks; i++) {
                        actor.tagTarget(candidates.get(i), amount, attribute);
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
