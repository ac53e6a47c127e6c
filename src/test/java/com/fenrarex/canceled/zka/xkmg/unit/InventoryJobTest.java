/*
 * Runs the game on a test resource folder and checks its inventory log lines in order. A second
 * test overrides pumpFrame so that direct checks run on the hero's ItemBag on the first frame the
 * hero exists. ItemBag's static instance is cleared before and after each run, so one run's bag
 * never reaches the next. The blocks in rules each start from the bag, counts and worn items left
 * by the block before, so their order matters.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.core.data.Equipment;
import com.fenrarex.canceled.core.data.Goods;
import com.fenrarex.canceled.core.frame.SlotControl;
import com.fenrarex.canceled.frame.DialogOption;
import com.fenrarex.canceled.frame.UiAddin;
import com.fenrarex.canceled.game.data.EquipmentItem;
import com.fenrarex.canceled.president.Game;
import com.fenrarex.gui.control.Control;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.post.HostMain;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * job_inventory through president.Game on the sample game's goods and equipment
 * (Potion: HP +30; Ether; Wooden sword: attack +5; Iron sword, level 2: attack +12, max HP +20,
 * made of a Wooden sword and 2 Ethers, decomposed for 30 money), and the bag's rules and views
 * (ItemBag).
 */
public class InventoryJobTest {

    /** A new game (from its own hs_main.js folder, or the sample's) with a fresh bag; the printed lines. */
    private static String run(Game game, int frames, String folder) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // Set only when a folder is given; both properties are cleared in the finally block either
        // way.
        if (folder != null) System.setProperty("fenrarex.game", folder);
        System.setProperty("fenrarex.storage", Files.createTempDirectory("inventory").toString());
        Field bag = ItemBag.class.getDeclaredField("instance");  // a static: it outlives a Game in one JVM
        bag.setAccessible(true);
        // A null instance makes the game build a fresh bag.
        bag.set(null, null);
        try {
            HostMain.run(game, 800, 480, frames, new ArrayList<>());
        } finally {
            bag.set(null, null);
            System.clearProperty("fenrarex.game");
            System.clearProperty("fenrarex.storage");
            System.setOut(out);
        }
        out.print(printed);
        return printed.toString();
    }

    @Test
    public void theHeroEquipsAndComposes() throws Exception {
        // 40 frames on the inventory folder's own script.
        String s = run(new Game(), 40, "src/test/resources/inventory");
        int at = 0;
        for (String line : new String[] {"found: attack 0, max HP 120, Ether x2, worn -",
                "wore the Wooden sword in slot 0: attack 5, max HP 120, Ether x2, worn Wooden sword",
                "composed null: attack 5, max HP 120, Ether x2, worn Wooden sword",
                "took it off to bag place 0: attack 0, max HP 120, Ether x2, worn -",
                "composed Iron sword: attack 0, max HP 120, Ether x0, worn -",
                "wore the Iron sword at level 1 in slot -1: attack 0, max HP 120, Ether x0, worn -",
                "wore the Iron sword at level 2 in slot 0: attack 12, max HP 160, Ether x0, worn Iron sword"}) {
            // Each expected line is searched with the "inventory: " prefix, starting after the
            // previous match, which checks order.
            int i = s.indexOf("inventory: " + line, at);
            assertTrue("missing, or out of order: " + line, i >= 0);
            at = i + line.length();
        }
    }

    private static void rules(PlayerInventory hero, ItemBag bag) {
        int[] p = hero.properties;
        // Counts live on these Goods objects themselves, so they carry across every step below.
        Goods potion = GameData.getGoods(0), ether = GameData.getGoods(1);
        Equipment wooden = GameData.getEquipment(0), iron = GameData.getEquipment(1);
        List<EquipmentItem> list = bag.getEquipments();

        // goods stack on their entry; a full set of kinds refuses a new kind, not more of a held one
        bag.setGoodsCapacity(1);
        // Both adds of potion return entry 0 and stack to 3.
        assertEquals(0, bag.addGoods(potion, 2));
        assertEquals(0, bag.addGoods(potion, 1));
        // With capacity 1 used by the potion, a new kind is refused, and so is a count of 0.
        assertEquals(-1, bag.addGoods(ether, 1));
        assertEquals(-1, bag.addGoods(potion, 0));
        assertEquals(3, potion.getCount());
        assertEquals(0, ether.getCount());
        // using applies the effect once per goods (HP at most max HP); too few held: nothing
        p[0] = 10;
        // Two potions from 10 HP give +60, HP 70, and 1 is left, which is what useGoods returns.
        assertEquals(1, bag.useGoods(hero, potion, 2));
        assertEquals(70, p[0]);
        // Asking for 2 with 1 held is refused: HP stays 70 and 1 is still returned.
        assertEquals(1, bag.useGoods(hero, potion, 2));
        assertEquals(70, p[0]);
        // The last potion gives 70 + 30 = 100 and leaves 0.
        assertEquals(0, bag.useGoods(hero, potion, 1));
        assertEquals(100, p[0]);
        // the used-up kind is free: the Ether takes its entry; removing more than held leaves none
        assertEquals(0, bag.getGoodsKinds());
        assertEquals(0, bag.addGoods(ether, 1));
        // Asking to remove 5 with 1 held removes it and leaves 0.
        assertEquals(0, bag.removeGoods(ether, 5));
        assertEquals(0, bag.getGoodsKinds());
        bag.setGoodsCapacity(20);

        // two places; the Iron sword needs level 2
        bag.setEquipCapacity(2);
        EquipmentItem sword = wooden.create(), ironSword = iron.create(), extra = wooden.create();
        assertEquals(0, bag.addEquipment(sword));
        assertEquals(1, bag.addEquipment(ironSword));
        // Places 0 and 1 are taken, so a third item is refused.
        assertEquals(-1, bag.addEquipment(extra));
        // The Iron sword needs level 2 and the hero is level 1, so it is refused and stays in
        // place 1.
        assertEquals(-1, bag.equip(hero, ironSword));
        assertSame(ironSword, list.get(1));
        // wearing adds the bonuses and leaves a hole; an item not worn cannot be taken off
        assertEquals(0, bag.equip(hero, sword));
        assertEquals(5, p[5]);
        assertNull(list.get(0));
        assertEquals(-1, bag.unequip(hero, ironSword));
        assertEquals(5, p[5]);
        // the hole filled, the bag is full: taking off is refused and the sword stays worn
        assertEquals(0, bag.addEquipment(extra));
        // Taking the sword off needs a free place, and extra now fills the hole.
        assertEquals(-1, bag.unequip(hero, sword));
        assertSame(sword, hero.getPutOnEquipment((byte) 0)[0]);
        assertEquals(5, p[5]);
        // nor does a sword from outside the bag take its slot
        assertEquals(-1, bag.equipAt(hero, wooden.create(), 0));
        assertSame(sword, hero.getPutOnEquipment((byte) 0)[0]);
        assertEquals(5, p[5]);
        assertTrue(bag.removeEquipment(extra, true));
        assertEquals(0, bag.unequip(hero, sword));
        assertEquals(0, p[5]);
        // A second take-off fails because nothing is worn any more.
        assertEquals(-1, bag.unequip(hero, sword));
        // at level 2 (max HP 140) the Iron sword replaces the worn sword, which goes back to the
        // bag; max HP +20 scales HP in proportion (70 of 140 -> 80 of 160), and back when taken off
        hero.setProperty(13, 2);
        p[0] = 70;
        assertEquals(0, bag.equip(hero, sword));
        // The worn Wooden sword goes back to place 0, the hole the Iron sword's wearer had left.
        assertEquals(0, bag.equip(hero, ironSword));
        assertSame(ironSword, hero.getPutOnEquipment((byte) 0)[0]);
        assertSame(sword, list.get(0));
        assertEquals(12, p[5]);
        assertEquals(160, p[1]);
        assertEquals(80, p[0]);
        // Taking it off returns 1, the place the Iron sword went back to.
        assertEquals(1, bag.unequip(hero, ironSword));
        assertEquals(0, p[5]);
        assertEquals(140, p[1]);
        assertEquals(70, p[0]);

        // composing (from either material): refused while an ingredient is missing (1 Ether of 2;
        // the sword worn) or the bag is full, and then nothing is used up
        assertTrue(bag.removeEquipment(ironSword, true));
        bag.addGoods(ether, 1);
        // Only 1 Ether of the 2 needed, so composing is refused from either material.
        assertNull(hero.autoComposition(ether));
        assertNull(hero.autoComposition(wooden));
        bag.addGoods(ether, 1);
        bag.equip(hero, sword);
        // The sword being worn counts as missing.
        assertNull(hero.autoComposition(ether));
        assertNull(hero.autoComposition(wooden));
        bag.unequip(hero, sword);
        assertEquals(1, bag.addEquipment(extra));
        // With the bag full, composing is refused and nothing is used: 2 Ethers and the sword
        // stay.
        assertNull(hero.autoComposition(ether));
        assertEquals(2, ether.getCount());
        assertSame(sword, list.get(0));
        assertTrue(bag.removeEquipment(extra, true));
        // Both Ethers and the Wooden sword are used; the Iron sword goes to place 1 and place 0 is
        // emptied.
        assertSame(iron, hero.autoComposition(ether));
        assertEquals(0, ether.getCount());
        assertNull(list.get(0));
        assertSame(iron, list.get(1).getEquipment());

        // decomposing costs 30 money: refused without it or without room for the parts; else the
        // parts are added (the caller removes the decomposed item)
        p[16] = 10;
        // 10 money is short of 30: refused, with money and places unchanged.
        assertNull(hero.decompostition(iron, 0));
        assertEquals(10, p[16]);
        assertNull(list.get(0));
        p[16] = 50;
        // 50 - 30 = 20; the parts come back as 1 Ether and a Wooden sword in place 0, and the Iron
        // sword stays in place 1.
        assertEquals(2, hero.decompostition(iron, 0).length);
        assertEquals(20, p[16]);
        assertEquals(1, ether.getCount());
        assertSame(wooden, list.get(0).getEquipment());
        assertSame(iron, list.get(1).getEquipment());
        p[16] = 50;
        // Both places are full, so there is no room for the sword part: refused, and the money
        // stays 50.
        assertNull(hero.decompostition(iron, 0));
        assertEquals(50, p[16]);
        assertEquals(1, ether.getCount());

        // the bag's views (the shop's list of 2 slots, ui/13.u): slot i shows the bag's place i
        DialogOption view = (DialogOption) UiAddin.getInstance().createDialog("13.u").getControl("goods");
        // Slot 1 of the dialog's list, which must track the bag's matching place.
        Control slot = view.getControl(1);
        assertTrue(hero.addGoods(potion, 2, view, 0, 0));
        assertSame(potion, slot.getTag());
        assertTrue(hero.addGoods(potion, 1, view, 0, 0));
        assertEquals("3", slot.getText());
        // Using 2 of 3 refreshes the slot to show 1; asking for 2 more is refused.
        assertTrue(hero.useGoods(hero, potion, 2, (SlotControl) slot, (short) -1));
        assertEquals("1", slot.getText());
        assertFalse(hero.useGoods(hero, potion, 2, (SlotControl) slot, (short) -1));
        assertTrue(hero.useGoods(hero, potion, 1, (SlotControl) slot, (short) -1));
        // Using the last one clears the slot's tag.
        assertNull(slot.getTag());
        // a used-up kind found again is shown on its old place
        assertTrue(hero.addGoods(potion, 1, view, 0, 0));
        assertSame(potion, slot.getTag());
        hero.dropGoods(potion, 1, (SlotControl) slot, (short) -1);
        hero.showGoodsUI(view, 0, 0, (short) -1);
        // After the drop, showGoodsUI redraws the list from the bag, and slot 0 shows a count of
        // 1.
        assertEquals("1", view.getControl(0).getText());
        hero.showEquipmentUI(view, 0, 0);
        EquipmentItem made = list.get(1);
        assertSame(made, slot.getTag());
        // Wearing from the slot returns slot 0 and empties the slot; taking the item off puts it
        // back on that slot.
        assertEquals(0, hero.putOnEquipment(made, (SlotControl) slot, view, 0, 0));
        assertNull(slot.getTag());
        assertTrue(hero.putOffEquipment(made, view, 0, 0));
        assertSame(made, slot.getTag());
    }

    @Test
    public void bagRules() throws Exception {
        Throwable[] failed = {null};
        // One-element arrays let the anonymous Game write results that the test reads after the
        // run.
        boolean[] ran = {false};
        run(new Game() {
            @Override
            public void pumpFrame(Canvas canvas) {
                super.pumpFrame(canvas);
                PlayerInventory hero = LoadedHero.get();
                if (ran[0] || hero == null) {
                    return;
                }
                ran[0] = true;
                try {
                    // equipmentBag is private, so it is read by reflection to get the hero's bag.
                    Field bag = PlayerInventory.class.getDeclaredField("equipmentBag");
                    bag.setAccessible(true);
                    rules(hero, (ItemBag) bag.get(hero));
                } catch (Throwable e) {
                    failed[0] = e;
                }
            }
        }, 45, null);
        assertTrue("the scene never loaded", ran[0]);
        if (failed[0] != null) {
            throw new AssertionError(failed[0]);
        }
    }
}
