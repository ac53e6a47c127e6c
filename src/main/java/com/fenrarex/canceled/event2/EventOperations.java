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

    // target selects what changes (actor data, system variate, task, goods, equipment)
    public static void applyOperation(GameActor actor, byte target, short index, int value, byte operator) {
        // index picks the entry of the target table; for the array cases (0, 1, 2, 8) an
        // out-of-range index throws ArrayIndexOutOfBoundsException. A target outside 0-8 does
        // nothing.
        switch (target) {
            case 0:
                // baseInfo holds shorts, so the result is cut to 16 bits by the cast and can wrap.
                actor.setBaseInfo(index, (short) computeSimpleValue(operator, actor.baseInfo[index], value));
                return;
            case 1:
                actor.setProperty(index, computeSimpleValue(operator, actor.properties[index], value));
                return;
            case 2:
                actor.customData[index] = computeSimpleValue(operator, actor.customData[index], value);
                return;
            case 3:
                GameDataEntry systemVariate = Platform.getInstance().getGameDataAddin().getSystemVariate(index);
                systemVariate.setValue(computeSimpleValue(operator, systemVariate.getValue(), value));
                return;
            case 4:
                ResourceEntry task = Platform.getInstance().getGameDataAddin().getTask(index);
                // Task values are shorts as well; the cast truncates results outside the short
                // range.
                task.setValue((short) computeSimpleValue(operator, task.getValue(), value));
                return;
            case 5:
                actor.setValue(index, computeSimpleValue(operator, actor.getValue(index), value));
                return;
            case 6:
                GameData gameDataAddin = Platform.getInstance().getGameDataAddin();
                PlayerInventory goodsOwner = LevelMap.getCurrentSprite();
                Goods goods = gameDataAddin.getGoods(index);
                if (operator == 0) {
                    goodsOwner.addGoods(index, value);
                    return;
                } else if (operator == 1) {
                    // "Set" is done as a delta: with a count of 3 and value = 10, this adds 7. A
                    // negative delta removes goods.
                    goodsOwner.addGoods(index, value - goods.getCount());
                    return;
                } else if (operator == 2) {
                    goodsOwner.addGoods(index, -value);
                    return;
                } else {
                    // Operators other than 0-2 leave the goods unchanged.
                    return;
                }
            case 7:
                PlayerInventory equipmentOwner = LevelMap.getCurrentSprite();
                // Equipment only supports add (0) and subtract (2); set (1) and any other operator
                // do nothing.
                if (operator == 0) {
                    equipmentOwner.addEquipment(index, value);
                    return;
                } else if (operator != 1) {
                    if (operator == 2) {
                        equipmentOwner.addEquipment(index, -value);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 8:
                actor.unifiedCustomData[index] = computeSimpleValue(operator, actor.unifiedCustomData[index], value);
                return;
            default:
                return;
        }
    }

    // 0 add, 1 set, 2 set random in [operand, max], 3 add random, 4 subtract, 5 subtract random,
    // 6-9 clamp against operand
    public static int computeValue(byte operator, int value, int operand, int max) {
        // Cases 6 and 9 cap value at operand (min); cases 7 and 8 raise value to at least operand
        // (max). Unknown operators return value.
        switch (operator) {
            case 0:
                return value + operand;
            case 1:
                break;
            case 2:
                // Uniform integer in [operand, max] for non-negative bounds: operand = 3, max = 5
                // gives width 3, so random*3+3 lies in [3, 6) and truncates to 3, 4 or 5.
                return (int) ((Math.random() * (max - (operand - 1))) + operand);
            case 3:
                return value + ((int) ((Math.random() * (max - (operand - 1))) + operand));
            case 4:
                return value - operand;
            case 5:
                return value - ((int) ((Math.random() * (max - (operand - 1))) + operand));
            case 6:
                if (value > operand) {
                    break;
                } else {
                    return value;
                }
            case 7:
                if (value < operand) {
                    break;
                } else {
                    return value;
                }
            case 8:
                if (operand > value) {
                    break;
                } else {
                    return value;
                }
            case 9:
                if (operand < value) {
                    break;
                } else {
                    return value;
                }
            default:
                return value;
        }
        // Reached for "set" and for a clamp that hits its limit.
        return operand;
    }

    public static short setBits(short flags, int mask) {
        // The 65535 mask drops sign extension from flags, so flags = -1 becomes 65535 before the
        // OR. Bits of mask above 16 are lost by the cast.
        return (short) ((flags & 65535) | mask);
    }

    /**
     * Swaps 0 with 1 and 2 with 3; any other mode maps to -1.
     */
    public static byte invertMode(byte mode) {
        if (mode == 0) {
            return (byte) 1;
        }
        if (mode == 1) {
            return (byte) 0;
        }
        if (mode == 2) {
            return (byte) 3;
        }
        return mode == 3 ? (byte) 2 : (byte) -1;
    }

    // 0 add, 1 set, 2 subtract, 3-6 clamp against operand
    public static int computeSimpleValue(byte operator, int value, int operand) {
        // Cases 3 and 6 cap value at operand (min); cases 4 and 5 raise value to at least operand
        // (max). Any other operator returns value unchanged.
        if (operator == 0) {
            return value + operand;
        }
        if (operator != 1) {
            if (operator == 2) {
                return value - operand;
            }
            if (operator == 3) {
                if (value <= operand) {
                    return value;
                }
            } else if (operator == 4) {
                if (value >= operand) {
                    return value;
                }
            } else if (operator == 5) {
                if (operand <= value) {
                    return value;
                }
            } else if (operator != 6 || operand >= value) {
                return value;
            }
        }
        return operand;
    }

    public static boolean testBits(short flags, int mask) {
        // True if any bit of mask is set in the low 16 bits of flags.
        return ((flags & 65535) & mask) != 0;
    }

    public static short clearBits(short flags, int mask) {
        // No 65535 mask is needed here: the cast keeps the same 16 bits whether or not flags was
        // sign-extended.
        return (short) (flags & (~mask));
    }
}
