/*
 * Holds every game table, read once from the data file at load, and hands them out as arrays or by
 * index. The last GameData constructed becomes the static instance, so the static getters work
 * only after that construction, and give content only after load. read follows the file layout
 * field by field, so any change to the layout must be made in the same order there. The class also
 * keeps the animation loader that another addin publishes to it, which openPack needs.
 * resetEntries is the only method that changes the data after load.
 */
package com.fenrarex.canceled.addin.data;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.animation.AnimationLoader;
import com.fenrarex.canceled.animation.AnimationPack;
import com.fenrarex.canceled.core.data.AnimationData;
import com.fenrarex.canceled.core.data.Equipment;
import com.fenrarex.canceled.core.data.Goods;
import com.fenrarex.canceled.core.data.ItemSlots;
import com.fenrarex.canceled.core.data.Painter;
import com.fenrarex.canceled.engine.data.BuffData;
import com.fenrarex.canceled.engine.data.NumberStyle;
import com.fenrarex.canceled.game.data.GameDataEntry;
import com.fenrarex.canceled.game.data.LevelTable;
import com.fenrarex.canceled.game.data.NamedEntry;
import com.fenrarex.canceled.game.data.NamedRecord;
import com.fenrarex.canceled.game.data.PropertyTable;
import com.fenrarex.canceled.game.data.ResourceEntry;
import com.fenrarex.canceled.game.data.SkillEntry;
import com.fenrarex.canceled.game.data.SoundData;
import com.fenrarex.canceled.game.data.TableEntry;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.core.scene.Node;
import com.fenrarex.engine.util.Collision;
import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game data addin (addin 4): the game's tables, read at start from the resource
 * "data/game.dat", and the system variates and tasks that the records ".a" and ".si" save.
 * <p>
 * Layout of data/game.dat (DataInputStream, big-endian; count = short unless noted; shorts[] and
 * ints[] = Collision.readShorts/readInts, a short length then the values; UTF = readUTF):
 * <pre>
 * int dodgePerLevel, int blockPerLevel, int critResistPerLevel, int defenseScale (0 = defence
 *   is subtracted, else a ratio), byte physicalLevelPenalty, byte magicLevelPenalty,
 *   int idleLimit (combo ticks), ints[] equipment slots per equipment type
 * count x system variate (GameDataEntry): byte kind 0..5, int initial value
 * count x task (ResourceEntry): short initial value
 * count x goods (id = position): item, int orderId, ints[] properties added per use
 * count x equipment (id = position): item, byte type, int limitLevel, int orderId, int score,
 *   ints[] property bonuses
 *   item = UTF name, int price, short icon, byte n + n x (byte type 0 equipment/1 goods, short id)
 *     = the items it is a material of, byte n + n x recipe (making it), byte n + n x recipe
 *     (decomposing it); recipe = int money, byte n + n x (byte type, short id, int count)
 * count x skill (PropertyTable): table, int orderId, byte stackMode, bool stackable,
 *   int interval, int limit (-1 none), short defaultFlags, byte n + n x effect
 * count x buff (BuffData): table, int groupId, byte stackMode, bool stackable, int interval,
 *   int turnLimit (-1 none), byte n + n x effect (start), the same for end and for each tick
 *   table = byte n + n x (byte property 0..38, bool percent, int base, int growth);
 *   value at level L = base + growth * L; percentages are in hundredths of a percent
 *   effect = short unifiedCustomData index, byte operation, bool repeating, int base, int growth
 * count x number style (SkillEntry/NumberStyle): byte n + n x (short effectId, shorts[] offset
 *   {x, y}, shorts[] rise per frame)
 * count x unit template (LevelTable/UnitTemplate): byte kind, short effect slots,
 *   short startLevel, short maxLevel, 39 x (int min, int max), byte n + n x (byte property,
 *   byte length 6, 6 x float curve c0..c5: c0 + c1 L + c2 L^2 + c3 L^3 kept in c4..c5)
 * count x shop page (ItemSlots): shorts[] goods ids, shorts[] equipment ids
 * short painter animation id (the item slot frame)
 * count x record (NamedRecord): UTF name
 * count x table: UTF name, ints[] option text ids (length 0 = a plain NamedEntry)
 * count x sound (SoundData): int sound id
 * count x gauge (AnimationData): byte type, UTF pack path, short track (-1 none),
 *   4 x short sequence (background, eased value, value, frame), short duration,
 *   short loopLimit, short frameDelay, short offsetY, short width, short height,
 *   int backColor, int barColor
 * </pre>
 */
public class GameData extends Addin {
    public static final String PATH = "data/game.dat";
    /**
     * Set in the constructor, so a second GameData replaces the first for every static getter.
     */
    private static GameData instance;
    private int dodgePerLevel;
    private int blockPerLevel;
    private int critResistPerLevel;
    private int defenseScale;
    private byte physicalLevelPenalty;
    private byte magicLevelPenalty;
    private int idleLimit;
    private int[] levelCounts;
    private GameDataEntry[] entries;
    private ResourceEntry[] tasks;
    private Goods[] goods;
    private Equipment[] equipments;
    private PropertyTable[] skills;
    private BuffData[] buffs;
    private SkillEntry[] styles;
    private LevelTable[] templates;
    private ItemSlots[] slotTables;
    private Painter painter;
    private NamedRecord[] records;
    private NamedEntry[] tables;
    private SoundData[] sounds;
    private AnimationData[] animations;
    /**
     * Null until onNodeEvent receives an AnimationLoader.
     */
    private AnimationLoader packs;

    public GameData() {
        instance = this;
    }

    public static GameData getInstance() {
        return instance;
    }

    /** The animation loader (addin 1) publishes itself to this addin; gauges open their packs with it. */
    @Override
    public void onNodeEvent(Node sender, Object data) {
        // Any other data published to this addin is ignored, and a later AnimationLoader replaces
        // the earlier one.
        if (data instanceof AnimationLoader) {
            packs = (AnimationLoader) data;
        }
    }

    public AnimationPack openPack(String path) {
        // Throws NullPointerException if called before the loader has been received.
        return packs.open(path);
    }

    @Override
    public void load(GameEngine engine) {
        try {
            // Exceptions from open and read are caught below, including EOFException on a short
            // file and NegativeArraySizeException on a negative count. Fields read before the
            // failure keep their values, and the rest stay null.
            DataInputStream in = new DataInputStream(ResourceLoader.open(PATH));
            read(in);
            in.close();
        } catch (Exception e) {
            System.out.println(PATH + " load failed!");
            e.printStackTrace();
        }
    }

    private void read(DataInputStream in) throws IOException {
        // These seven values and the slot counts come first in the file, and the order here is the
        // file order.
        dodgePerLevel = in.readInt();
        blockPerLevel = in.readInt();
        critResistPerLevel = in.readInt();
        defenseScale = in.readInt();
        physicalLevelPenalty = in.readByte();
        magicLevelPenalty = in.readByte();
        idleLimit = in.readInt();
        levelCounts = Collision.readInts(in);
        // Each count is a signed short, so a table holds at most 32767 records.
        entries = new GameDataEntry[in.readShort()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new GameDataEntry(in);
        }
        tasks = new ResourceEntry[in.readShort()];
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = new ResourceEntry(in);
        }
        goods = new Goods[in.readShort()];
        // The loop index is passed in as the record's id, so an item's id is its position: the
        // third goods record read gets id 2.
        for (short i = 0; i < goods.length; i++) {
            goods[i] = new Goods(i, in);
        }
        equipments = new Equipment[in.readShort()];
        for (short i = 0; i < equipments.length; i++) {
            equipments[i] = new Equipment(i, in);
        }
        // Cross references are resolved only after both arrays exist, because a goods record can
        // name equipment read after it, and the other way round.
        for (Goods g : goods) {
            g.resolve(equipments, goods);
        }
        for (Equipment e : equipments) {
            e.resolve(equipments, goods);
        }
        skills = new PropertyTable[in.readShort()];
        for (int i = 0; i < skills.length; i++) {
            skills[i] = new PropertyTable(in);
        }
        buffs = new BuffData[in.readShort()];
        for (int i = 0; i < buffs.length; i++) {
            buffs[i] = new BuffData(in);
        }
        styles = new SkillEntry[in.readShort()];
        for (int i = 0; i < styles.length; i++) {
            styles[i] = new SkillEntry(in);
        }
        templates = new LevelTable[in.readShort()];
        for (int i = 0; i < templates.length; i++) {
            templates[i] = new LevelTable(in);
        }
        slotTables = new ItemSlots[in.readShort()];
        for (int i = 0; i < slotTables.length; i++) {
            // Java evaluates the arguments left to right, so the goods id list is read before the
            // equipment id list, as the file has them.
            slotTables[i] = new ItemSlots(Collision.readShorts(in), Collision.readShorts(in));
        }
        // The painter comes from a single short, not a counted list.
        painter = new Painter(in.readShort());
        records = new NamedRecord[in.readShort()];
        for (int i = 0; i < records.length; i++) {
            records[i] = new NamedRecord(in.readUTF());
        }
        tables = new NamedEntry[in.readShort()];
        for (int i = 0; i < tables.length; i++) {
            String name = in.readUTF();
            int[] options = Collision.readInts(in);
            // A missing or empty option list gives a plain NamedEntry; any other list gives a
            // TableEntry. A length of 0 gives NamedEntry, and a length of 3 gives TableEntry.
            tables[i] = options != null && options.length > 0 ? new TableEntry(name, options) : new NamedEntry(name);
        }
        sounds = new SoundData[in.readShort()];
        for (int i = 0; i < sounds.length; i++) {
            sounds[i] = new SoundData(in.readInt());
        }
        animations = new AnimationData[in.readShort()];
        for (int i = 0; i < animations.length; i++) {
            animations[i] = new AnimationData(in);
        }
    }

    public int getDodgePerLevel() {
        return dodgePerLevel;
    }

    public int getBlockPerLevel() {
        return blockPerLevel;
    }

    public int getCritResistPerLevel() {
        return critResistPerLevel;
    }

    public int getDefenseScale() {
        return defenseScale;
    }

    public byte getPhysicalLevelPenalty() {
        return physicalLevelPenalty;
    }

    public byte getMagicLevelPenalty() {
        return magicLevelPenalty;
    }

    /**
     * Throws NullPointerException if no GameData has been constructed, and returns 0 before load.
     */
    public static int getIdleLimit() {
        return instance.idleLimit;
    }

    /** equipment slots per equipment type */
    public static int[] getLevelCounts() {
        return instance.levelCounts;
    }

    /** the system variates */
    public GameDataEntry[] getEntries() {
        return entries;
    }

    /**
     * Returns the same array object as getEntries and getDataEntries, so a change made through one
     * is seen through all three.
     */
    public GameDataEntry[] getGameDataEntries() {
        return entries;
    }

    public GameDataEntry[] getDataEntries() {
        return entries;
    }

    /**
     * Plain array access: an index outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
     */
    public GameDataEntry getSystemVariate(int index) {
        return entries[index];
    }

    /** the tasks */
    public ResourceEntry[] getResourceEntries() {
        return tasks;
    }

    public ResourceEntry getTask(int index) {
        return tasks[index];
    }

    public static Goods[] getGoodsDatas() {
        return instance.goods;
    }

    public static Goods getGoods(int id) {
        return instance.goods[id];
    }

    public static Equipment[] getEquipments() {
        return instance.equipments;
    }

    public static Equipment getEquipment(int id) {
        return instance.equipments[id];
    }

    public PropertyTable[] getSkillDatas() {
        return skills;
    }

    public BuffData[] getBuffDatas() {
        return buffs;
    }

    /**
     * getNumberStyle, getSkillEntry and getSkill all index the same styles array; this return
     * compiles because SkillEntry is a NumberStyle.
     */
    public NumberStyle getNumberStyle(short id) {
        return styles[id];
    }

    public static SkillEntry getSkillEntry(int id) {
        return instance.styles[id];
    }

    public SkillEntry getSkill(int id) {
        return styles[id];
    }

    public static LevelTable[] getTemplates() {
        return instance.templates;
    }

    public ItemSlots[] getSlotTables() {
        return slotTables;
    }

    public Painter getPainter() {
        return painter;
    }

    public NamedRecord[] getRecords() {
        return records;
    }

    public NamedEntry[] getTables() {
        return tables;
    }

    public NamedEntry[] getTableEntries() {
        return tables;
    }

    public SoundData[] getSoundDatas() {
        return sounds;
    }

    /** the system variates (kind % 3 == 0) start over, before the system record ".a" is read again */
    public void resetEntries() {
        // Of kinds 0 to 5, only 0 and 3 pass kind % 3 == 0 and are updated. Kinds 1, 2, 4 and 5
        // keep their current values. Before load, entries is null and this throws.
        for (GameDataEntry e : entries) {
            if (e.getKind() % 3 == 0) {
                e.update();
            }
        }
    }

    /**
     * At the end of a scene, and when the item bag is released: nothing of the tables starts over
     * here. The hero's goods and equipment stay (a released bag empties its own goods), and the
     * variates that are not saved start over at the next scene load (GameEngine.dispatchTimers).
     */
    public void reset() {
    }
}
