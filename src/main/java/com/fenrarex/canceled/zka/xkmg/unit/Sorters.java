/*
 * Builds the bag's sort predicates from a key string: the equipment and goods sorters test their
 * own keys first and fall back to the shared after helper for id, price, name and order id. Every
 * test is a strict greater-than, so two equal items give false both ways round.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.canceled.core.data.Equipment;
import com.fenrarex.canceled.core.data.Goods;

/**
 * The bag's sort orders by name (Platform.getSorters): "id", "price", "name", "count" (goods),
 * "type", "level" and "score" (equipment); any other name sorts by order id. Each one tells
 * whether the first item goes after the second.
 */
public class Sorters {
    /**
     * key is captured and switched on at every compare, so one sorter per key can be reused; a
     * null key throws NullPointerException at the first compare, as switching on a null String
     * does.
     */
    public EquipmentComparator getEquipmentSorter(final String key) {
        return new EquipmentComparator() {
            @Override
            public boolean compare(com.fenrarex.canceled.game.data.EquipmentItem a, com.fenrarex.canceled.game.data.EquipmentItem b) {
                Equipment x = a.getEquipment();
                Equipment y = b.getEquipment();
                switch (key) {
                    case "type":
                        return x.getType() > y.getType();
                    case "level":
                        return x.getLimitLevel() > y.getLimitLevel();
                    case "score":
                        return x.getScore() > y.getScore();
                    default:
                        // Any other key reaches after, including "count", which therefore sorts
                        // equipment by order id.
                        return after(key, x.getId(), y.getId(), x.getPrice(), y.getPrice(), x.getName(), y.getName(),
                                x.getOrderId(), y.getOrderId());
                }
            }
        };
    }

    public PairPredicate getGoodsSorter(final String key) {
        return new PairPredicate() {
            @Override
            public boolean test(Goods x, Goods y) {
                // With a null key this test is false and the call to after then throws
                // NullPointerException from its string switch.
                if ("count".equals(key)) {
                    return x.getCount() > y.getCount();
                }
                return after(key, x.getId(), y.getId(), x.getPrice(), y.getPrice(), x.getName(), y.getName(),
                        x.getOrderId(), y.getOrderId());
            }
        };
    }

    /**
     * Both items' fields arrive as plain values so equipment and goods share one key table.
     */
    private static boolean after(String key, int id1, int id2, int price1, int price2, String name1, String name2,
            int order1, int order2) {
        switch (key) {
            case "id":
                return id1 > id2;
            case "price":
                return price1 > price2;
            case "name":
                // compareTo orders by UTF-16 code units, not by locale: "Ether" against "Potion"
                // gives 'E' before 'P', so false; a null name1 throws.
                return name1.compareTo(name2) > 0;
            default:
                return order1 > order2;
        }
    }
}
