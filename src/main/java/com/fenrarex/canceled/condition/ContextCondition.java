/*
 * Decides whether a rectangle or point of one actor lies in, or meets, a region of a second actor,
 * the camera view or the tile map, and checks the answer against expected. load reads the codes,
 * and init resolves the two slots into stored actors. evaluate maps those actors through
 * getReplaceActor and uses the passed actor when a slot resolved to null. primaryBox and
 * secondaryBox turn kindA and kindB into rectangles for matchPair, whose kindB switch picks the
 * test.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.core.geom.shape.Rect;
import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.game.script.CompositeCondition;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PassiveUnit;
import java.io.DataInputStream;
import java.util.List;

/**
 * 关联判定:
 * 区域，覆盖，相对坐标系间判定等等
 * kindA ：第一关联对象体矩形区域，bodyBox(4)，hitBox(5)，collisionBox(2)，pushBox(1)，
 * mouseArea(3)
 * <p/>
 * kindB ：第二关联对象矩形区域，pushBox(0)，collisionBox(1)，mouseArea(2)，
 * bodyBox(6)，hitBox(7)；
 * 3 判定视图范围，4 判定地图边界，5 判定地图尺寸范围
 */

public class ContextCondition extends CompositeCondition {

    /**
     * Picks first's rectangle via primaryBox; codes outside 1..5 give null, and matchPair then
     * tests first's x,y point instead.
     */
    private byte kindA;
    private short slotA;
    /**
     * Chooses both the rectangle from secondaryBox (0, 1, 2, 6, 7) and, in matchPair, the region
     * kind (3 view, 4 map bounds, 5 map size).
     */
    private byte kindB;
    private short slotB;
    /**
     * 期望的判定结果
     */
    private boolean expected;

    /**
     * Set by init; null makes evaluate use the passed actor for that side, as happens before init
     * runs.
     */
    private GameActor firstContext;
    private GameActor secondContext;

    @Override
    public void load(DataInputStream ds) throws Exception {
        // Seven bytes: two shorts, two bytes, one boolean, with the slots read ahead of the kinds.
        slotA = ds.readShort();
        slotB = ds.readShort();
        kindA = ds.readByte();
        kindB = ds.readByte();
        expected = ds.readBoolean();
    }

    @Override
    public boolean evaluate(GameActor context) {
        prepare(context);

        GameActor first = (firstContext == null ? context : context.getReplaceActor(firstContext));
        GameActor second = (secondContext == null ? context : context.getReplaceActor(secondContext));

        /*
         * 对象为集合单位时，取集合中的第一个单位进行判定。
         */
        List firstGroup = (first instanceof PassiveUnit ? context.getMembers() : null);
        // A PassiveUnit on either side takes the group from the passed actor's getMembers, not
        // from that side, and uses its first element.
        List secondGroup = (second instanceof PassiveUnit ? context.getMembers() : null);

        if ((firstGroup != null) || (secondGroup != null)) {
            // An empty group gives false whatever expected holds, so expected false still yields
            // false.
            if (context.getGroupCount() > 0) {
                return matchPair(firstGroup == null ? first : (GameActor) firstGroup.get(0),
                        secondGroup == null ? second : (GameActor) secondGroup.get(0)
                );
            }
            else {
                return false; //集合为空时判定为假
            }
        }
        else {
            return matchPair(first, second);
        }
    }

    private boolean matchPair(GameActor first, GameActor second) {
        Rect box = primaryBox(first);
        Rect range;

        switch (kindB) {
            case 0:
            case 1:
            case 2:

            case 6:
            case 7:

                // With a null second rectangle this breaks out and returns false. With no first
                // rectangle, first's x,y point must lie inside; otherwise the two rectangles must
                // intersect.
                range = secondaryBox(second);
                if (range != null) {
                    if (box == null) {
                        return range.contains(first.getX(), first.getY()) == expected;
                    }
                    else {
                        return range.intersects(box) == expected;
                    }
                }
                break;
            case 3: {
                // View origin is TileMap's target x and camera y minus its offsets; for example,
                // target 300 with offset 20 gives x 280.
                int viewX = TileMap.getTargetX() - TileMap.getOffsetX();
                int viewY = TileMap.getCameraY() - TileMap.getOffsetY();
                if (box != null) {
                    return box.overlaps(viewX, viewY, TileMap.getViewWidth(), TileMap.getViewHeight())
                            == expected;
                }
                else {
                    return first.overlaps(
                            viewX, viewY, TileMap.getViewWidth(),
                            TileMap.getViewHeight()
                    ) == expected;
                }
            }
            case 4: {
                if (box != null) {
                    TileMap tileMap = first.getTileMap();
                    int viewX = TileMap.getTargetX() - TileMap.getOffsetX();
                    int viewY = TileMap.getCameraY() - TileMap.getOffsetY();
                    // Shifts the Rect returned by primaryBox in place by the view origin, then
                    // intersects it with the map's bounds.
                    box.x -= viewX;
                    box.y -= viewY;
                    Rect other = tileMap.getBounds();
                    return other.intersects(box) == expected;
                }
                else {
                    return first.isOverlapped() == expected;
                }
            }
            case 5: {
                TileMap tileMap = first.getTileMap();
                if (box != null) {
                    // Map extent starts at 0,0 and spans the map width and height; without a
                    // rectangle, first's point is tested with zero size.
                    return box.overlaps(
                            0, 0, tileMap.getMapWidth(),
                            tileMap.getMapHeight()
                    ) == expected;
                }
                else {
                    return Collision.overlaps(
                            first.getX(), first.getY(), 0, 0,
                            tileMap.getMapWidth(),
                            tileMap.getMapHeight()
                    ) == expected;
                }
            }
        }

        // Reached for unknown kindB codes or a null second rectangle; this false is not compared
        // with expected.
        return false;
    }

    @Override
    public void init(GameActor context) {
        super.init(context);
        firstContext = resolveContext(context, slotA);
        secondContext = resolveContext(context, slotB);
    }

    private Rect primaryBox(GameActor first) {
        switch (kindA) {
            case 1:
                return first.getPushBox();
            case 2:
                return first.getCollisionBox();
            case 3:
                return first.getMouseArea();
            case 4:
                return first.getBodyBox();
            case 5:
                return first.getHitBox();
        }
        return null;
    }

    /**
     * Codes 3, 4 and 5 give null here, but matchPair never calls this for them.
     */
    private Rect secondaryBox(GameActor second) {
        switch (kindB) {
            case 0:
                return second.getPushBox();
            case 1:
                return second.getCollisionBox();
            case 2:
                return second.getMouseArea();

            case 6:
                return second.getBodyBox();
            case 7:
                return second.getHitBox();
        }
        return null;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
