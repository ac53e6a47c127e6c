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

    /**
     * Shared static scratch objects: resolveRegion returns sharedRegion itself and candidates is
     * reused, so a result is valid only until the next run of any instance.
     */
    private static Rect sharedRegion = new Rect();
    /** 待选对象的临时列表 */
    private static ArrayList<GameActor> candidates = new ArrayList<GameActor>();

    private short regionId;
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
        regionId = stream.readShort();
        minValue = stream.readShort();
        maxValue = stream.readShort();
        attribute = stream.readShort();
        amount = stream.readInt();
        sortMode = stream.readByte();
        statIndex = stream.readShort();
        short qt = stream.readShort();
        short pt = stream.readShort();
        short qw = stream.readShort();
        short pw = stream.readShort();
        // A region is kept only when width and height are both positive; otherwise it stays null
        // and run uses the actor's own bounds.
        if (qw > 0 && pw > 0) {
            region = new Rect(qt, pt, qw, pw);
        }
        regionMode = stream.readByte();
    }

    @Override
    public void attach(GameActor actor) {
        super.attach(actor);
        target = findTarget(actor, regionId);
    }

    private Rect resolveRegion(GameActor actor, Rect region) {
        // Works on a copy so the translation never changes the loaded region.
        region.copyTo(sharedRegion);

        switch (regionMode) {
            // Mode 0 places the region relative to the actor. When baseInfo[14] is 3, it is
            // mirrored: x 10, width 20 gives -30.
            case 0: {
                short qt = actor.baseInfo[7];
                short pt = (short) (actor.baseInfo[8]
                        + actor.baseInfo[20]);
                if (actor.baseInfo[14] == 3) {
                    sharedRegion.x = -(sharedRegion.x + sharedRegion.getWidth());
                }
                sharedRegion.translate(qt, pt);
                break;
            }
            // Mode 1 offsets by a view position; other modes use the copy unmoved.
            case 1: {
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
    public int run(GameActor pKey) {
        prepare(pKey);
        if (target != null) {
            pKey = pKey.getReplaceActor(target);
        }

        LevelMap map = pKey.getStage();
        Rect r = (region == null ? pKey.getBounds() : resolveRegion(pKey, region));
        if (r != null) {
            // Mode 0 applies during the scan and never touches candidates; other modes collect
            // first, so only they clear the list.
            if (sortMode != 0) {
                candidates.clear();
            }

            // statIndex -1 compares baseInfo[22]; otherwise properties[statIndex] is compared
            // and actors without properties are excluded.
            boolean testExt = (statIndex != -1);
            for (GameActor pk : map.getObjects()) {
                int checkValue;
                if (testExt && pk.properties != null) {
                    checkValue = pk.properties[statIndex];
                } else {
                    checkValue = pk.baseInfo[22];
                }

                // Skips the acting actor and actors whose baseInfo[10] is -1; minValue and
                // maxValue are inclusive. Flags 8 and 16 must both be set and the hit box must
                // meet the region.
                if (pk != pKey && pk.baseInfo[10] != -1
                        && ((testExt && pk.properties != null) || !testExt)
                        && checkValue >= minValue
                        && checkValue <= maxValue) {
                    if (pk.checkFlag(8)
                            && pk.checkFlag(16)) {
                        Rect qr = pk.getHitBox();
                        if (qr != null && qr.intersects(r)) {
                            if (sortMode == 0) {
                                pKey.tagTarget(pk, amount, attribute);
                            } else {
                                candidates.add(pk);
                            }
                        }
                    }
                }

            }

            if (sortMode != 0) {
                int rndLen = candidates.size();
                // Mode 3 picks up to amount distinct candidates: each pick is overwritten by the
                // last live entry and the range shrinks, so 5 candidates with amount 2 gives 2
                // different actors.
                if (sortMode == 3) {
                    int len = Math.min(rndLen, amount);
                    for (int i = 0; i < len; i++) {
                        int key = (int) (Math.random() * rndLen);
                        pKey.tagTarget(candidates.get(key), amount, attribute);
                        candidates.set(key, candidates.get(rndLen - 1));
                        rndLen--;
                    }
                } else {
                    // Bubble sort: mode 1 orders highest value first, mode 2 lowest first; other
                    // modes keep scan order before the first min(amount, size) are applied.
                    for (int k = 0; k < rndLen - 1; k++) {
                        for (int i = 0; i < rndLen - k - 1; i++) {
                            GameActor a = candidates.get(i);
                            GameActor b = candidates.get(i + 1);
                            int an = testExt ? a.properties[statIndex]
                                    : a.baseInfo[22];
                            int bn = testExt ? b.properties[statIndex]
                                    : b.baseInfo[22];
                            switch (sortMode) {
                                case 1: {
                                    if (an < bn) {
                                        candidates.set(i, b);
                                        candidates.set(i + 1, a);
                                    }
                                    break;
                                }
                                case 2: {
                                    if (an > bn) {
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
                    int en = (rndLen >= amount ? amount : rndLen);
                    for (int i = 0; i < en; i++) {
                        pKey.tagTarget(candidates.get(i), amount, attribute);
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
