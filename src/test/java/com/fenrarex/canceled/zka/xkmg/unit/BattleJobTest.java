/*
 * Runs the sample game through HostMain for a fixed number of frames and captures what it prints,
 * then checks combat in two ways. One test looks for expected log lines, in order, in the captured
 * output. The others override pumpFrame so that a set of direct checks runs once, on the first
 * frame where both the loaded hero and the actor with id 4 exist. Those checks write property
 * slots on the hero and monster and call tryUseSkill, levelUp, addBuff, stepFrame and the stage's
 * update pass. Shared state they change (GameData's defence scale, the buff table, the frame start
 * time) is restored in finally blocks. Failures raised inside the frame hook are stored and
 * rethrown once the run returns.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.engine.data.BuffData;
import com.fenrarex.canceled.engine.util.MotionPath;
import com.fenrarex.canceled.game.fx.EffectPlayer;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.president.Game;
import com.fenrarex.canceled.skill.effect.TileSearchEffect;
import com.fenrarex.transfer.device.RecordStore;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.post.HostMain;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * job_battle through president.Game on the sample game, and the damage rules of
 * GameActor.tryUseSkill on the sample scene's hero and monster (actor type 4: a TemplateUnit).
 */
public class BattleJobTest {

    /** Runs a new game (no archive left by an earlier run: job_save continues one); the printed lines. */
    private static String run(Game game, int frames) throws Exception {
        // The real stream is kept so it can be put back and the captured text echoed to it
        // afterwards.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer before the buffer is read.
        System.setOut(new PrintStream(printed, true));
        String storage = System.getProperty(RecordStore.PROPERTY);
        // A new temporary directory holds no archive, so job_save finds nothing to continue and
        // every run starts a new game.
        System.setProperty(RecordStore.PROPERTY, Files.createTempDirectory("battle").toString());
        try {
            HostMain.run(game, 800, 480, frames, new ArrayList<>());
        } finally {
            System.setOut(out);
            // Puts the property back exactly as it was: cleared if it was unset before, otherwise
            // given its old value.
            if (storage == null) System.clearProperty(RecordStore.PROPERTY);
            else System.setProperty(RecordStore.PROPERTY, storage);
        }
        // Echoes the captured text so it still shows in the test log.
        out.print(printed);
        return printed.toString();
    }

    @Test
    public void theHeroKillsTheMonsterWithAFireballAndAStrikeAndLevelsUp() throws Exception {
        String s = run(new Game(), 380);
        // at is where the next search starts, and it moves past each match. The list therefore
        // checks order as well as presence: the second "hero attack 0" and "buff 0 expired" must
        // be found after the strike, not matched again at their first place.
        int at = 0;
        for (String line : new String[] {"hero attack 0, XP 0/150, level 1; monster HP 100/100, defence 10",
                "the hero casts the fireball (rule 2)", "hero attack 40", "damage 60, monster HP 40",
                "monster HP 40/100, defence 0; projectiles 2", "projectiles 0", "hero attack 0",
                "buff 0 expired", "the hero strikes (rule 3)", "damage 40, monster HP 0",
                "hero attack 40, XP 50/200, level 2; monster HP 0/100, defence 0, gone",
                "the monster died; the hero has XP 50, level 2", "hero attack 0", "buff 0 expired"}) {
            int i = s.indexOf(line, at);
            assertTrue("missing, or out of order: " + line, i >= 0);
            at = i + line.length();
        }
    }

    /**
     * Set by the frame hook in inScene before any check runs; every helper below reads them.
     */
    private PlayerInventory hero;
    private GameActor monster;
    /**
     * Records the dodge and block callbacks in the order they fire.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * HP the monster is reset to before each hit; rules raises it to 1000 for the scaled-defence
     * cases and lowers it to 50 for heals, then puts it back to 100.
     */
    private int start = 100;

    /** The monster's HP after one type-0 hit of value with the named options, from HP start. */
    private int hit(int value, String options) {
        return hit((byte) 0, value, options);
    }

    private int hit(byte type, int value, String options) {
        // Resetting HP before every hit keeps each result independent of the one before.
        monster.properties[0] = start;
        GameActor.HitCallback dodged = (a, s, t) -> calls.add("dodge"), blocked = (a, s, t) -> calls.add("block");
        // Each flag is true when its word appears anywhere in options, so "canCrit critResist"
        // sets both. The positional booleans that no word maps to are fixed.
        boolean landed = monster.tryUseSkill(hero, hero, null, value, 100, type, options.contains("dodgeable"),
                options.contains("blockable"), options.contains("ignoreDefense"), options.contains("canDrain"),
                options.contains("canReflect"), options.contains("critResist"), options.contains("pierce"), false, false,
                false, options.contains("canCrit"), true, false, false, dodged, blocked);
        // A word "misses" in options means tryUseSkill must return false; otherwise it must return
        // true.
        assertEquals(options, landed, !options.contains("misses"));
        return monster.properties[0];
    }

    private void rules() throws Exception {
        int[] h = hero.properties, m = monster.properties;
        m[6] = 10;                                                  // defence is subtracted (scale 0)
        // 70 less defence 10 is 60 damage, so 100 becomes 40.
        assertEquals(40, hit(70, ""));
        // With defence ignored, the full 70 lands: 100 - 70 = 30.
        assertEquals(30, hit(70, "ignoreDefense"));
        h[24] = 4;                                                  // pierce subtracts the attacker's 24
        // The attacker's 4 lowers defence to 6, so 64 damage leaves 36.
        assertEquals(36, hit(70, "pierce"));
        // Without the pierce flag, the attacker's 24 is ignored even though it is still set.
        assertEquals(40, hit(70, ""));
        h[24] = 0;
        // 5 less defence 10 is negative, so 1 damage lands and 99 is left.
        assertEquals(99, hit(5, ""));                               // never below 1
        // defenseScale is private, so it is reached by reflection on the GameData singleton and
        // set back to 0 in the finally block.
        Field scale = GameData.class.getDeclaredField("defenseScale");
        scale.setAccessible(true);
        scale.setInt(GameData.getInstance(), 10);                   // ratio: 1000 / (1000 + 6 x defence)
        start = m[1] = 1000;                                        // (HP stays at most max HP)
        try {
            m[6] = 50;
            // 200 x 1000 / (1000 + 300) is 153.8; the result is truncated to 153 damage.
            assertEquals(1000 - 153, hit(200, ""));
            m[6] = -50;                                             // negative: 2 x 200 - 153
            assertEquals(1000 - 247, hit(200, ""));
        } finally {
            scale.setInt(GameData.getInstance(), 0);
            start = m[1] = 100;
        }
        m[6] = 10;
        h[11] = 10000;                                              // critical: + (18 - target 32) / 10000
        h[18] = 5000;
        // Critical chance 10000 always crits: 70 x (1 + 5000 / 10000) = 105, less defence 10, is
        // 95 damage, leaving 5.
        assertEquals(100 - 95, hit(70, "canCrit"));
        m[32] = 5000;
        // The target's 5000 cancels the attacker's 5000, so the multiplier is 1 and the plain 60
        // damage applies.
        assertEquals(40, hit(70, "canCrit"));
        m[32] = 0;
        m[17] = 10000;                                              // critical resistance
        // With critResist, the target's 17 at 10000 stops the crit; without the flag, the next hit
        // ignores it and crits again.
        assertEquals(40, hit(70, "canCrit critResist"));
        assertEquals(5, hit(70, "canCrit"));
        h[11] = 0;
        m[10] = 10000;                                              // dodge, less the attacker's accuracy
        // Full dodge with the dodgeable flag misses: HP stays 100 and the dodge callback fires.
        assertEquals(100, hit(70, "dodgeable misses"));
        h[9] = 10000;
        // Attacker accuracy 10000 cancels the dodge.
        assertEquals(40, hit(70, "dodgeable"));
        h[9] = 0;
        // Without the dodgeable flag, even full dodge is never rolled.
        assertEquals(40, hit(70, ""));
        m[10] = 0;
        m[34] = 10000;                                              // block
        assertEquals(100, hit(70, "blockable misses"));
        m[34] = 0;
        // Exactly one dodge and one block fired across all the hits above.
        assertEquals("[dodge, block]", calls.toString());
        m[6] = 0;
        m[33] = 50;                                                 // the shield takes the hit first
        // Defence is 0 here: the 50 shield absorbs 50 of 80, and the remaining 30 leaves HP 70.
        assertEquals(70, hit(80, ""));
        assertEquals(0, m[33]);
        m[33] = 100;
        // A 100 shield absorbs all 80, leaving HP 100 and 20 of shield.
        assertEquals(100, hit(80, ""));
        assertEquals(20, m[33]);
        m[33] = 0;
        h[0] = 50;
        h[19] = 10000;                                              // drain: 20 % of the damage
        h[20] = 2000;
        assertEquals(0, hero.getStat(9));
        // A hit of 0 does no damage and drains nothing, unlike the hit of 5 that still dealt 1.
        assertEquals(100, hit(0, "canDrain"));
        assertEquals(0, hero.getStat(9));
        hit(150, "canDrain");
        // The drain is 20 % of the 150 hit, 30, although the monster had only 100 HP to lose; it
        // is held as pending stat 9 until applyDrain.
        assertEquals(30, hero.getStat(9));
        hero.applyDrain();
        // applyDrain adds the pending 30 to the hero's HP: 50 + 30 = 80.
        assertEquals(80, h[0]);
        h[19] = 0;
        m[22] = 10000;                                              // reflect: 50 % back to the attacker
        m[23] = 5000;
        // 80 damage leaves 20, and half of it, 40, comes back to the hero: 80 - 40 = 40.
        assertEquals(20, hit(80, "canReflect"));
        assertEquals(40, h[0]);
        // Without the canReflect flag, the hero's HP does not change.
        assertEquals(20, hit(80, ""));
        assertEquals(40, h[0]);
        m[22] = 0;
        start = 50;                                                 // type 3 heals, + target 37 / 10000
        // A heal of 30 takes HP 50 to 80.
        assertEquals(80, hit((byte) 3, 30, ""));
        m[37] = 5000;
        // The target's 5000 raises the heal to 30 x 1.5 = 45, so HP goes from 50 to 95.
        assertEquals(95, hit((byte) 3, 30, ""));
        m[37] = 0;
        m[33] = 50;
        assertEquals(50, hit((byte) 4, 30, ""));                    // type 4 adds to the shield
        // HP is unchanged; the shield grows by the value: 50 + 30 = 80.
        assertEquals(80, m[33]);
        m[33] = 0;
        m[2] = 40;                                                  // type 2 takes the attacker's 21 of MP
        m[3] = 100;
        h[21] = 15;
        assertEquals(50, hit((byte) 2, 0, ""));
        // HP stays 50, and the target's 2 drops from 40 to 25, which is the attacker's 15.
        assertEquals(25, m[2]);
        // Back to the default for the other helpers.
        start = 100;
    }

    /** PlayerInventory.levelUp: XP (14) spent per level (12, a curve of the level), up to the cap (10). */
    private void levels() {
        int[] h = hero.properties;
        assertEquals(1, h[13]);
        // Level 1 needs 150.
        h[14] = 149;                                                // -1: not enough for a level
        assertEquals(-1, hero.levelUp(false));
        assertEquals(149, h[14]);
        h[14] = 400;                                                // 150 for level 2, 200 for level 3
        // 400 - 150 - 200 = 50 XP left; 12 becomes 250, the cost of the next level.
        assertEquals(3, hero.levelUp(false));
        assertEquals(50, h[14]);
        assertEquals(250, h[12]);
        // Current HP is raised with max HP here, to 160.
        assertEquals(160, h[1]);                                    // max HP 100 + 20 x level
        assertEquals(160, h[0]);
        h[14] = 1000000;
        // The remaining XP is enough to reach the cap, so levelUp returns 10.
        assertEquals(10, hero.levelUp(false));
        assertEquals(10, hero.levelUp(false));                      // at the cap: the level, XP kept
        assertEquals(1000000 - (250 + 300 + 350 + 400 + 450 + 500 + 550), h[14]);   // levels 3 to 9
    }

    /** A buff of group 7 (stack mode 2: merges with any of its group) whose start adds add to slot 0. */
    private static BuffData buff(int add) throws Exception {
        // The fields are written in the order and widths BuffData's stream constructor reads them;
        // changing the width of one shifts everything after it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeByte(0);                                             // no properties
        o.writeInt(7);
        o.writeByte(2);
        o.writeBoolean(false);
        o.writeInt(0);
        o.writeInt(-1);
        o.writeByte(1);                                             // start: slot 0, op 0 (+), add
        o.writeShort(0);
        o.writeByte(0);
        o.writeBoolean(false);
        o.writeInt(add);
        o.writeInt(0);
        o.writeByte(0);                                             // no end or tick effects
        o.writeByte(0);
        return new BuffData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /** GameActor's buff merge, motion path steps and sprite replacement, on the monster. */
    private void actor() throws Exception {
        // The game's own buff table is edited in place, so a clone is kept and copied back in the
        // finally block.
        BuffData[] buffs = Platform.getInstance().getGameDataAddin().getBuffDatas();
        BuffData[] kept = buffs.clone();
        monster.unifiedCustomData = new int[1];                     // (the scene gives it none)
        try {
            buffs[0] = buff(1);
            buffs[1] = buff(10);
            monster.addBuff((short) 0, hero, 100, true, (short) 1);
            // Both buffs are in group 7 with stack mode 2, so the second merges into the first,
            // and its own start still adds 10: 1 + 10 = 11.
            monster.addBuff((short) 1, hero, 100, true, (short) 1);  // merges: its own start runs
            assertEquals(11, monster.unifiedCustomData[0]);
        } finally {
            System.arraycopy(kept, 0, buffs, 0, kept.length);
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        for (int v : new int[] {3, 0, -10, -1000, 0, 0, 0}) {       // x steps 0, -10, -1000; y 0
            o.writeShort(v);
        }
        // The private tables field of the world's motion data is replaced by a single path read
        // from the bytes above.
        Field tables = EffectPlayer.class.getDeclaredField("tables");
        tables.setAccessible(true);
        tables.set(monster.getWorld().getMotionData(),
                new MotionPath[][] {{MotionPath.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())))}});
        int x = monster.getX();
        monster.baseInfo[2] = 100;                                  // collision type 100: passes through
        monster.setFrameData((short) 0, (short) 0);
        // The first step moves -10.
        monster.stepFrame();
        assertEquals(x - 10, monster.getX());
        // The next step would move -1000; the move is refused and x keeps its value.
        monster.stepFrame();                                        // off the map's left edge: refused
        assertEquals(x - 10, monster.getX());

        // the palette variant before any animation is loaded does nothing, like the other one
        GameActor blank = monster.getWorld().createActor((short) 1, (short) -1);
        blank.replaceMLG(1, 0, 2, 3);
        // a replacement, then the hero's track (8 actions, the monster's 4): walking left is action 6
        monster.replaceMLG(9, 10);
        monster.setAnimationId((short) 0);
        monster.setState((short) 1);
        // With the replacement in place, state 1 on animation 0 must pick action 6.
        assertEquals(6, monster.baseInfo[11]);
    }

    /** PlayerInventory's hit count: a hero without a skill set (entry 27 -1) counts a second hit too. */
    private void hits() throws Exception {
        // The listener is private, so it is fetched by reflection and called directly.
        Field listener = PlayerInventory.class.getDeclaredField("hitListener");
        listener.setAccessible(true);
        GameActor.HitCountListener hits = (GameActor.HitCountListener) listener.get(hero);
        short set = hero.baseInfo[27];
        int before = hero.getPendingHits();
        hero.baseInfo[27] = -1;
        try {
            // Two calls of one hit each must both count while 27 is -1; the saved value is put
            // back in the finally block.
            hits.onHits(1);
            hits.onHits(1);
            assertEquals(before + 2, hero.getPendingHits());
        } finally {
            hero.baseInfo[27] = set;
        }
    }

    /** Runs checks on the sample scene's hero and monster once the scene is loaded. */
    private void inScene(Callable<?> checks) throws Exception {
        // One-element arrays let the anonymous Game write results that the test reads after the
        // run.
        Throwable[] failed = {null};
        boolean[] ran = {false};
        run(new Game() {
            @Override
            public void pumpFrame(Canvas canvas) {
                super.pumpFrame(canvas);
                // Waits for a loaded hero and a stage actor with id 4. The assignments fill the
                // fields the helpers use, and ran keeps the checks to a single frame.
                if (ran[0] || (hero = LoadedHero.get()) == null || (monster = hero.getStage().findById(4)) == null) {
                    return;
                }
                ran[0] = true;
                try {
                    checks.call();
                } catch (Throwable e) {
                    failed[0] = e;
                }
            }
        }, 45);
        assertTrue("the scene never loaded", ran[0]);
        if (failed[0] != null) {
            // Rethrows a failure that happened inside the frame, so the test fails on it.
            throw new AssertionError(failed[0]);
        }
    }

    @Test
    public void damageRulesAndLevelUps() throws Exception {
        // The helpers run in this order on the same hero and monster; rules sets each slot it
        // changes back to 0 (or 100 for start) so levels and hits start clean.
        inScene(() -> {
            rules();
            levels();
            hits();
            return null;
        });
    }

    @Test
    public void mergedBuffsPathStepsAndSpriteReplacement() throws Exception {
        inScene(() -> {
            actor();
            return null;
        });
    }

    /**
     * LevelMap's actor pass: a tick cut short when the frame's time runs out goes on with the next
     * actor, so over two ticks each actor's buff counts once; a snapshot of the hero (flag 32, no
     * state table) leaves its buff running.
     */
    @Test
    public void aTickCutShortGoesOnWithTheNextActorAndASnapshotLeavesBuffsRunning() throws Exception {
        inScene(() -> {
            LevelMap stage = hero.getStage();
            Field frameStart = GameEngine.class.getDeclaredField("lastFrameTime");
            frameStart.setAccessible(true);
            long started = frameStart.getLong(Platform.getInstance());
            List<BuffState> buffs = new ArrayList<>();
            try {
                // A frame start far in the future makes the time check pass for every actor.
                frameStart.setLong(Platform.getInstance(), Long.MAX_VALUE / 2);    // time enough
                stage.beginUpdate();                                                // a whole pass
                for (int i = 0; i < stage.getActorCount(); i++) {
                    GameActor actor = stage.getActorList().get(i);
                    // Gives every actor buff 0 with duration 100; the result is null for a unit
                    // without properties.
                    buffs.add(actor.addBuff((short) 0, actor, 100, true, (short) 1));
                }
                // With frame start 0, the time runs out and this pass stops partway through the
                // actors.
                frameStart.setLong(Platform.getInstance(), 0);                     // no time left
                stage.beginUpdate();
                frameStart.setLong(Platform.getInstance(), Long.MAX_VALUE / 2);
                // This pass resumes with the next actor rather than starting over, so each buff
                // has been updated exactly once over the two cut passes.
                stage.beginUpdate();
            } finally {
                frameStart.setLong(Platform.getInstance(), started);
            }
            // The hero's buff sits at the hero's index, because buffs were added in actor-list
            // order.
            BuffState herosBuff = buffs.get(stage.getActorList().indexOf(hero));
            for (BuffState buff : buffs) {
                if (buff != null) {                                         // (a unit without properties has none)
                    assertEquals("updated once", 1, buff.elapsed);
                }
            }
            // Flag 32 marks the hero as a snapshot; syncBuffers must not pause its running buff.
            hero.setFlag(32);
            stage.syncBuffers();
            assertTrue("the hero's buff runs on", !herosBuff.paused);
            return null;
        });
    }

    /** TileSearchEffect, search mode 0, on a tile type the hero's map lacks: the slots stay. */
    @Test
    public void aTileSearchWithNoCandidateTileLeavesTheSlots() throws Exception {
        inScene(() -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(-1);                             // the acting actor
            out.writeShort(1);                              // x into customData 1, y into 2
            out.writeShort(2);
            out.writeByte(99);                              // no tile has type 99
            out.writeByte(0);
            // The values before the search; a search that finds no tile must leave them unchanged.
            int x = hero.customData[1], y = hero.customData[2];
            TileSearchEffect search = new TileSearchEffect();
            search.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            // attach comes before execute, on the same actor.
            search.attach(hero);
            search.execute(hero);
            assertEquals(x, hero.customData[1]);
            assertEquals(y, hero.customData[2]);
            return null;
        });
    }
}
