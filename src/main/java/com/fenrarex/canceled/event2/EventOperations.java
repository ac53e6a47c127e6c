package com.fenrarex.canceled.event2;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.core.data.Goods;
import com.fenrarex.canceled.game.data.GameDataEntry;
import com.fenrarex.canceled.game.data.ResourceEntry;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PlayerInventory;

/**
 * Static helpers that apply the event operators to actors, game data and the current inventory,
 * plus 16-bit flag helpers.
 */
public final class EventOperations {
    public static String replacePlayerName(String str) {
        // The contains check means Platform.getInstance() is only reached when the placeholder is
        // present; every occurrence is replaced.
        return !str.contains("playerName") ? str : str.replace("playerName", Platform.getInstance().getPlayerName());
    }

    // b selects the target (actor data, system variate, task, goods, equipment), b2 the operator
    public static void applyOperation(GameActor gameActor, byte b, short s, int i, byte b2) {
        // s indexes the target table; for the array cases (0, 1, 2, 8) an out-of-range s throws
        // ArrayIndexOutOfBoundsException. A b outside 0-8 does nothing.
        switch (b) {
            case 0:
                // baseInfo holds shorts, so the result is cut to 16 bits by the cast and can wrap.
                gameActor.setBaseInfo(s, (short) computeSimpleValue(b2, gameActor.baseInfo[s], i));
                return;
            case 1:
                gameActor.setProperty(s, computeSimpleValue(b2, gameActor.properties[s], i));
                return;
            case 2:
                gameActor.customData[s] = computeSimpleValue(b2, gameActor.customData[s], i);
                return;
            case 3:
                GameDataEntry systemVariate = Platform.getInstance().getGameDataAddin().getSystemVariate(s);
                systemVariate.setValue(computeSimpleValue(b2, systemVariate.getValue(), i));
                return;
            case 4:
                ResourceEntry task = Platform.getInstance().getGameDataAddin().getTask(s);
                // Task values are shorts as well; the cast truncates results outside the short
                // range.
                task.setValue((short) computeSimpleValue(b2, task.getValue(), i));
                return;
            case 5:
                gameActor.setValue(s, computeSimpleValue(b2, gameActor.getValue(s), i));
                return;
            case 6:
                GameData gameDataAddin = Platform.getInstance().getGameDataAddin();
                PlayerInventory currentSprite = LevelMap.getCurrentSprite();
                Goods goods = gameDataAddin.getGoods(s);
                if (b2 == 0) {
                    currentSprite.addGoods(s, i);
                    return;
                } else if (b2 == 1) {
                    // "Set" is done as a delta: with a count of 3 and i = 10, this adds 7. A
                    // negative delta removes goods.
                    currentSprite.addGoods(s, i - goods.getCount());
                    return;
                } else if (b2 == 2) {
                    currentSprite.addGoods(s, -i);
                    return;
                } else {
                    // Operators other than 0-2 leave the goods unchanged.
                    return;
                }
            case 7:
                PlayerInventory currentSprite2 = LevelMap.getCurrentSprite();
                // Equipment only supports add (0) and subtract (2); set (1) and any other operator
                // do nothing.
                if (b2 == 0) {
                    currentSprite2.addEquipment(s, i);
                    return;
                } else if (b2 != 1) {
                    if (b2 == 2) {
                        currentSprite2.addEquipment(s, -i);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 8:
                gameActor.unifiedCustomData[s] = computeSimpleValue(b2, gameActor.unifiedCustomData[s], i);
                return;
            default:
                return;
        }
    }

    // 0 add, 1 set, 2 set random in [i2, i3], 3 add random, 4 subtract, 5 subtract random, 6-9 clamp against i2
    public static int computeValue(byte b, int i, int i2, int i3) {
        // Cases 6 and 9 cap i at i2 (min); cases 7 and 8 raise i to at least i2 (max). Unknown
        // operators return i.
        switch (b) {
            case 0:
                return i + i2;
            case 1:
                break;
            case 2:
                // Uniform integer in [i2, i3] for non-negative bounds: i2 = 3, i3 = 5 gives width
                // 3, so random*3+3 lies in [3, 6) and truncates to 3, 4 or 5.
                double random = Math.random();
                double d = i3 - (i2 - 1);
                Double.isNaN(d);
                double d2 = i2;
                Double.isNaN(d2);
                return (int) ((random * d) + d2);
            case 3:
                double random2 = Math.random();
                double d3 = i3 - (i2 - 1);
                Double.isNaN(d3);
                double d4 = i2;
                Double.isNaN(d4);
                return i + ((int) ((random2 * d3) + d4));
            case 4:
                return i - i2;
            case 5:
                double random3 = Math.random();
                double d5 = i3 - (i2 - 1);
                Double.isNaN(d5);
                double d6 = i2;
                Double.isNaN(d6);
                return i - ((int) ((random3 * d5) + d6));
            case 6:
                if (i > i2) {
                    break;
                } else {
                    return i;
                }
            case 7:
                if (i < i2) {
                    break;
                } else {
                    return i;
                }
            case 8:
                if (i2 > i) {
                    break;
                } else {
                    return i;
                }
            case 9:
                if (i2 < i) {
                    break;
                } else {
                    return i;
                }
            default:
                return i;
        }
        // Reached for "set" and for a clamp that hits its limit.
        return i2;
    }

    public static short setBits(short s, int i) {
        // The mask drops sign extension from s, so s = -1 becomes 65535 before the OR. Bits of i
        // above 16 are lost by the cast.
        return (short) ((s & 65535) | i);
    }

    /**
     * Swaps 0 with 1 and 2 with 3; any other mode maps to -1.
     */
    public static byte invertMode(byte b) {
        if (b == 0) {
            return (byte) 1;
        }
        if (b == 1) {
            return (byte) 0;
        }
        if (b == 2) {
            return (byte) 3;
        }
        return b == 3 ? (byte) 2 : (byte) -1;
    }

    // 0 add, 1 set, 2 subtract, 3-6 clamp against i2
    public static int computeSimpleValue(byte b, int i, int i2) {
        // Cases 3 and 6 cap i at i2 (min); cases 4 and 5 raise i to at least i2 (max). Any other
        // operator returns i unchanged.
        if (b == 0) {
            return i + i2;
        }
        if (b != 1) {
            if (b == 2) {
                return i - i2;
            }
            if (b == 3) {
                if (i <= i2) {
                    return i;
                }
            } else if (b == 4) {
                if (i >= i2) {
                    return i;
                }
            } else if (b == 5) {
                if (i2 <= i) {
                    return i;
                }
            } else if (b != 6 || i2 >= i) {
                return i;
            }
        }
        return i2;
    }

    public static boolean testBits(short s, int i) {
        // True if any bit of i is set in the low 16 bits of s.
        return ((s & 65535) & i) != 0;
    }

    public static short clearBits(short s, int i) {
        // No mask is needed here: the cast keeps the same 16 bits whether or not s was
        // sign-extended.
        return (short) (s & (~i));
    }
}
