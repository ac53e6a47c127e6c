/*
 * A player unit that grows by level curves, counts hits for a skill effect, and hands equipment
 * and goods work to the bag from ItemBag.getInstance(). initialize must run first, because it sets
 * levelTable, which the property setters, setLevel and getLevelCap all read. setProperty or
 * setPropertyValue on index 13 raises the level through setLevel, and on index 14 adds to a pool
 * that levelUp turns into levels at properties[12] per level. Hits flow from hitListener into
 * addHits, which fires skill slot 3, and each destroy call decays the count. onPropertyDelta maps
 * changes of properties 0, 2, 16 and 33 to skill slots, and putOnSlots holds worn items for
 * saveEquipment and loadEquipment.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.canceled.addin.data.GameData;

import com.fenrarex.canceled.game.data.Composition;
import com.fenrarex.canceled.game.data.CurveMath;
import com.fenrarex.canceled.game.data.DecompositionResult;
import com.fenrarex.canceled.core.data.Equipment;
import com.fenrarex.canceled.game.data.EquipmentItem;
import com.fenrarex.canceled.core.data.Goods;
import com.fenrarex.canceled.game.data.LevelTable;
import com.fenrarex.canceled.game.data.PropertyTable;
import com.fenrarex.canceled.game.data.SkillEntry;
import com.fenrarex.canceled.game.data.SkillSlot;
import com.fenrarex.canceled.map.GameWorld;
import com.fenrarex.canceled.frame.DialogOption;
import com.fenrarex.canceled.core.frame.SlotControl;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.transfer.graphics.Canvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayerInventory extends AnimatedUnit
{
  /**
   * Loaded in initialize from the template chosen by baseInfo[13]; it supplies the min/max clamps,
   * the per-property curves and the level cap.
   */
  private LevelTable levelTable;
  /**
   * Registered in initialize; only positive hit counts reach addHits, so zero or negative reports
   * change nothing.
   */
  private GameActor.HitCountListener hitListener = new GameActor.HitCountListener()
  {
    @Override
    public void onHits(int addHit)
    {
      if (addHit > 0)
        PlayerInventory.this.addHits(addHit);
    }
  };
  /**
   * Running hit total since the last reset; addHits casts the sum back to short, so a total past
   * 32767 wraps negative.
   */
  private short pendingHits;
  /**
   * Number of destroy calls since the last hit while hits were pending; addHits sets it back to 0.
   */
  private short idleTicks = 0;
  /**
   * One row per entry of GameData.getLevelCounts(), indexed by equipment type; a null cell is an
   * empty slot.
   */
  protected EquipmentItem[][] putOnSlots;
  private List<PropertyTable> pendingEvents;
  /**
   * Set to null by dispose, so every equipment and goods method after dispose throws
   * NullPointerException.
   */
  private ItemBag equipmentBag;

  public PlayerInventory(GameWorld world)
  {
    super(world);
    this.pendingHits = 0;
    // Row lengths come straight from the counts; for example counts {2, 4} give a two-slot row 0
    // and a four-slot row 1.
    int[] slotCounts = GameData.getLevelCounts();
    this.putOnSlots = new EquipmentItem[slotCounts.length][];
    for (int i = 0; i < this.putOnSlots.length; i++) {
      this.putOnSlots[i] = new EquipmentItem[slotCounts[i]];
    }

    this.pendingEvents = new ArrayList<PropertyTable>();
    this.equipmentBag = ItemBag.getInstance();
  }

  @Override
  public void initialize(short[] baseInfo, int[] customData, int[] unifiedCustomData)
    throws Exception
  {
    super.initialize(baseInfo, customData, unifiedCustomData);
    short levelId = baseInfo[13];
    // Allocated only when super.initialize left it null; setLevel walks every index of this array,
    // so its length sets how many curves are applied.
    if (this.properties == null) {
      this.properties = new int[39];
    }
    this.levelTable = ((LevelTable)GameData.getTemplates()[levelId]);
    // first=true makes each curve add its full value at the start level instead of a difference
    // from the old level, and updateUI=false keeps setup from dispatching events.
    setLevel(this.levelTable.getStartLevel(), true, false);
    // Flag 64 is what lets onPropertyDelta look up a skill set.
    setFlag(64);

    super.setState((short) 10);
    setHitCountListener(this.hitListener);

    super.initEffectSlots(this.levelTable.getTemplateData());
  }

  /**
   * Clears the hit counters and, when slot 3 of the skill set has an action, requests that
   * action's frame again.
   */
  public void resetStats()
  {
    this.pendingHits = 0;
    this.idleTicks = 0;
    SkillSlot skill = getActiveSkill();
    if (skill != null) {
      short actionId = skill.getItemId();
      if (actionId != -1)
        requestFrame(actionId);
    }
  }

  private SkillEntry getSkillSet() {
    // A baseInfo[27] of -1 means no skill set, and the callers then skip the skill effects.
    short skillSetId = this.baseInfo[27];
    return skillSetId != -1 ? GameData.getSkillEntry(skillSetId) : null;
  }

  private SkillSlot getActiveSkill() {
    SkillEntry skillSet = getSkillSet();
    return skillSet != null ? skillSet.getSlot(3) : null;
  }

  @Override
  public void destroy()
  {
    super.destroy();
    // Decay of the hit count: each call with hits pending and idleTicks under the limit adds one
    // tick; the next call clears both. With limit 3 and 5 hits, calls move idleTicks to 1, 2, 3
    // and the fourth call zeroes everything.
    if (this.pendingHits > 0 && this.idleTicks < GameData.getIdleLimit()) {
      this.idleTicks = (short)(this.idleTicks + 1);
    } else {
      this.idleTicks = 0;
      this.pendingHits = 0;
    }
  }

  @Override
  public void dispose()
  {
    // Equipment state is released before super.dispose; pendingEvents is cleared without a null
    // check, so it must still be set when dispose runs.
    if (this.equipmentBag != null) {
      this.equipmentBag.reset();
      this.equipmentBag = null;
    }
    this.pendingEvents.clear();
    this.pendingEvents = null;
    this.putOnSlots = null;
    super.dispose();
  }

  @Override
  public void setProperty(int propertyIndex, int value) {
    switch (propertyIndex) {
    // Only the level is clamped here, first to the template range and then to the cap. With min 1,
    // max 99, cap 50 and value 70, the value becomes 50, and setLevel runs only if 50 exceeds the
    // current level; lower values are ignored.
    case 13:
      int min = this.levelTable.getMinValue(propertyIndex);
      int max = this.levelTable.getMaxValue(propertyIndex);
      if (value < min)
        value = min;
      else if (value > max)
        value = max;
      if (value >= getLevelCap()) {
        value = getLevelCap();
      }
      if (value > this.properties[13])
        setLevel(value, false, true);
      break;
    case 14:
      // Stores the new pool through super, then levelUp(false) spends it on levels without
      // per-property events.
      super.setProperty(propertyIndex, value);
      levelUp(false);
      break;
    default:
      super.setProperty(propertyIndex, value);
    }
  }

  @Override
  public void setPropertyValue(int index, int value, boolean accumulate, int sourceKey) {
    // Unlike setProperty, every index is clamped to the template range before the switch.
    int min = this.levelTable.getMinValue(index);
    int max = this.levelTable.getMaxValue(index);
    if (value < min)
      value = min;
    else if (value > max)
      value = max;
    switch (index) {
    case 13:
      if (value >= getLevelCap())
        value = getLevelCap();
      if (value > this.properties[13])
        setLevel(value, false, true);
      break;
    case 14:
      // Written straight into properties, bypassing super.setPropertyValue; accumulate and
      // sourceKey are ignored for indices 13 and 14.
      this.properties[index] = value;
      levelUp(false);
      break;
    default:
      super.setPropertyValue(index, value, accumulate, sourceKey);
    }
  }

  /**
   * Falls back to allowing a TemplateUnit whose template kind is -1.
   */
  @Override
  public boolean isSameKind(GameActor other) {
    boolean same = super.isSameKind(other);
    if (!same) {
      if (other instanceof TemplateUnit) {
        TemplateUnit unit = (TemplateUnit)other;
        if (unit.getTemplateKind() == -1)
          return true;
      }
    }
    else {
      return true;
    }
    return false;
  }

  @Override
  protected void drawEffectSlot(Canvas g, com.fenrarex.canceled.engine.data.SkillEntry slot, int offsetX, int offsetY, int localX, int localY, boolean mirror, boolean updatePosition)
  {
    // When the active skill has an action, the caller's updatePosition is replaced. It becomes
    // true exactly when the slot lacks that action.
    SkillSlot skill = getActiveSkill();
    if (skill != null) {
      short actionId = skill.getItemId();
      if (actionId != -1) {
        updatePosition = !slot.hasAction(actionId);
      }
    }
    super.drawEffectSlot(g, slot, offsetX, offsetY, localX, localY, mirror, updatePosition);
  }

  /**
   * The slot 3 effect fires only from the second accumulated hit on, and it then fires on every
   * later hit with the running total. Without a skill set the hits are only counted.
   */
  private void addHits(int count) {
    // Resetting idleTicks restarts the decay that destroy applies.
    this.idleTicks = 0;
    this.pendingHits = (short)(this.pendingHits + count);
    if (this.pendingHits > 1) {
      SkillEntry skillSet = getSkillSet();
      if (skillSet == null)
        return;
      // Unlike getActiveSkill, this assumes slot 3 exists whenever a skill set does, and it reads
      // two entries from its params.
      SkillSlot skill = skillSet.getSlot(3);
      short actionId = skill.getItemId();
      if (actionId != -1) {
        requestFrame(actionId);
        short[] params = skillSet.getParams(3);
        // The running total, not the new count, is passed, so the effect scales with every hit
        // accumulated so far.
        applySkillEffect(this.pendingHits, actionId, params[0], params[1], (byte)2, skillSet.getEffects(3), null);
      }
    }
  }

  public short getPendingHits()
  {
    return this.pendingHits;
  }

  public short getLevelCap() {
    return this.levelTable.getMaxLevel();
  }

  private void setLevel(int newLevel, boolean first, boolean updateUI) {
    // Curve bonuses are applied as the difference between the curve at the new and the old level,
    // so gains from other sources survive. With a curve of 100 at level 4 and 120 at 5, a property
    // of 130 becomes 150.
    int oldLevel = this.properties[13];
    this.properties[13] = newLevel;
    // The level event is sent only when the level really changes, but the curve loop still runs
    // when it does not.
    if ((updateUI) && (oldLevel != newLevel)) {
      sendEvent((byte)1, 13);
    }
    for (int i = 0; i < this.properties.length; i++) {
      float[] curve = this.levelTable.getCurve(i);
      if (CurveMath.hasCurve(curve)) {
        int oldValue = first ? 0 : CurveMath.evaluate(oldLevel, curve);
        int newValue = CurveMath.evaluate(newLevel, curve);
        int dv = newValue - oldValue;
        this.properties[i] += dv;
        // Only an upper bound from curve[5] is applied; a falling curve can push a value below
        // zero.
        if (this.properties[i] > curve[5]) {
          this.properties[i] = (int)curve[5];
        }
        if ((updateUI) && (dv != 0)) {
          sendEvent((byte)1, i);
        }
      }
    }
    // Properties 0 and 2 are reset to properties 1 and 3 after every level change, including the
    // first one at initialize.
    if (this.properties[0] != this.properties[1]) {
      this.properties[0] = this.properties[1];
      if (updateUI)
        sendEvent((byte)1, 0);
    }
    if (this.properties[2] != this.properties[3]) {
      this.properties[2] = this.properties[3];
      if (updateUI)
        sendEvent((byte)1, 2);
    }
  }

  public int levelUp(boolean updateUI)
  {
    // A zero cost would pass the loop test on every round and raise the level straight to the cap,
    // so it returns early with the current level.
    if (this.properties[12] == 0) {
      return this.properties[13];
    }

    if (this.properties[13] >= getLevelCap()) {
      return this.properties[13];
    }
    // Stays -1 when nothing is spent, so the result is -1 here but the current level on the early
    // returns. With cost 100, pool 250, level 3 and cap 10, two rounds leave 50 in the pool and
    // return 5.
    int level = -1;
    while (this.properties[14] >= this.properties[12] && this.properties[13] < getLevelCap()) {
      this.properties[14] -= this.properties[12];
      level = this.properties[13];
      if (level < getLevelCap())
        level++;
      setLevel(level, false, updateUI);
    }
    // Flag 2048 and the pool event come only after at least one level was gained.
    if (level != -1) {
      setFlag(2048);
      sendEvent((byte)1, 14);
    }

    return level;
  }

  @Override
  public void sendEvent(byte type, int value)
  {
    // Every event goes through the dispatcher from Platform.getInstance().
    Platform.getInstance().dispatchEvent(this, type, value);
  }

  /**
   * Position, state and action (baseInfo 7, 8, 9, 11); load puts them back after initialize has
   * set state 10.
   */
  public void save(DataOutputStream os)
    throws IOException
  {
    // Four shorts in a fixed order; load reads them in the same order, so both must change
    // together.
    os.writeShort(this.baseInfo[7]);
    os.writeShort(this.baseInfo[8]);

    os.writeShort(this.baseInfo[9]);
    os.writeShort(this.baseInfo[11]);
  }

  public void load(DataInputStream is) throws IOException {
    this.baseInfo[7] = is.readShort();
    this.baseInfo[8] = is.readShort();

    this.baseInfo[9] = is.readShort();
    this.baseInfo[11] = is.readShort();
  }

  public List<EquipmentItem> getEquipmentList()
  {
    return this.equipmentBag.getEquipments();
  }

  public EquipmentItem[] getPutOnEquipment(byte equipType)
  {
    return this.putOnSlots[equipType];
  }

  // Returns the first empty slot, otherwise the last slot whose score does not exceed the one kept so far.
  public int getWeakestSlot(byte equipType) {
    EquipmentItem[] list = getPutOnEquipment(equipType);
    int slot = 0;
    // With scores [5, 3, 3] the equal-or-lower test moves to slot 1 and then to slot 2, giving 2;
    // with [5, null, 2] the empty slot 1 wins; an empty row gives 0.
    for (int i = 0; i < list.length; i++) {
      EquipmentItem item = list[i];
      if (item == null) {
        slot = i;
        break;
      }
      if (i == 0) {
        slot = 0;
      }
      else if (list[slot].getEquipment().getScore() >= item.getEquipment().getScore())
      {
        slot = i;
      }
    }
    return slot;
  }

  public void saveEquipment(DataOutputStream os)
    throws Exception
  {
    // Row-major dump: for each slot an int id, or -1 for empty, followed by the item's own data.
    // loadEquipment reads the same shape, so getLevelCounts() must be the same when loading.
    int i = 0; for (int len = this.putOnSlots.length; i < len; i++)
      for (EquipmentItem item : this.putOnSlots[i])
        if (item == null) {
          os.writeInt(-1);
        } else {
          os.writeInt(item.getEquipment().getId());
          item.save(os);
        }
  }

  public void loadEquipment(DataInputStream is)
    throws Exception
  {
    int i = 0; for (int len = this.putOnSlots.length; i < len; i++)
      for (int j = 0; j < this.putOnSlots[i].length; j++) {
        int id = is.readInt();
        // A -1 entry is an empty slot.
        this.putOnSlots[i][j] = null;
        if (id != -1) {
          // Each item is built from its template, filled from the stream and only then bound, so
          // the item data must directly follow its id.
          Equipment equipment = GameData.getEquipment(id);
          EquipmentItem item = equipment.create();
          item.load(is);
          equipment.bind(item);
          this.putOnSlots[i][j] = item;
        }
      }
  }

  public final boolean hasGoods(Goods goods)
  {
    return this.equipmentBag.hasGoods(goods);
  }

  /**
   * A negative count removes -count items of that equipment from the bag, and the result is
   * always true.
   */
  public final boolean addEquipment(int index, int count) {
    // The index selects from GameData.getEquipments(); a count of 0 changes nothing but still
    // returns true.
    Equipment equipment = (Equipment)GameData.getEquipments()[index];
    if (count > 0) {
      for (int i = 0; i < count; i++) {
        EquipmentItem item = equipment.create();
        addEquipment(item);
      }
    } else {
      for (int i = 0; i < -count; i++) {
        this.equipmentBag.removeEquipmentById(equipment);
      }
    }
    return true;
  }

  public final int addEquipment(EquipmentItem item) {
    return this.equipmentBag.addEquipment(item);
  }

  public final boolean dropEquipment(EquipmentItem item) {
    return this.equipmentBag.removeEquipment(item, true);
  }

  public final int putOnEquipment(EquipmentItem item)
  {
    return this.equipmentBag.equip(this, item);
  }

  public final int putOnEquipment(EquipmentItem item, int slot)
  {
    return this.equipmentBag.equipAt(this, item, slot);
  }

  public final int putOffEquipment(EquipmentItem item)
  {
    return this.equipmentBag.unequip(this, item);
  }

  public final int getEquipmentListCount()
  {
    return this.equipmentBag.getEquipCount();
  }
  public boolean addEquipment(EquipmentItem item, DialogOption handle, int x, int y) {
    // The UI overloads without a width and height pass 100 for both.
    return this.equipmentBag.addEquipmentWithUi(item, handle, x, y, 100, 100);
  }

  public boolean addEquipment(EquipmentItem item, DialogOption handle, int x, int y, int w, int h) {
    return this.equipmentBag.addEquipmentWithUi(item, handle, x, y, w, h);
  }

  public int putOnEquipment(EquipmentItem item, SlotControl view, DialogOption handle, int x, int y) {
    return this.equipmentBag.equipWithSlotUi(this, item, view, handle, x, y, 100, 100);
  }

  public int putOnEquipment(EquipmentItem item, SlotControl view, DialogOption handle, int x, int y, int w, int h)
  {
    return this.equipmentBag.equipWithSlotUi(this, item, view, handle, x, y, w, h);
  }

  public int putOnEquipment(EquipmentItem item, int slot, SlotControl view, DialogOption bagHandle, int x, int y) {
    return this.equipmentBag.equipAtSlotUi(this, item, slot, view, bagHandle, x, y, 100, 100);
  }

  public int putOnEquipment(EquipmentItem item, int slot, SlotControl view, DialogOption bagHandle, int x, int y, int w, int h)
  {
    return this.equipmentBag.equipAtSlotUi(this, item, slot, view, bagHandle, x, y, w, h);
  }

  public boolean putOffEquipment(EquipmentItem item, DialogOption handle, int x, int y) {
    return this.equipmentBag.unequipWithUi(this, item, handle, x, y, 100, 100);
  }

  public boolean putOffEquipment(EquipmentItem item, DialogOption handle, int x, int y, int w, int h) {
    return this.equipmentBag.unequipWithUi(this, item, handle, x, y, w, h);
  }

  public void dropEquipment(EquipmentItem item, SlotControl view) {
    this.equipmentBag.removeEquipmentWithUi(item, true, view);
  }

  public void showEquipmentUI(DialogOption handle, int x, int y) {
    // The overloads without a type pass -1 to the bag as the type.
    this.equipmentBag.refreshEquipmentViews((byte)-1, handle, x, y, 100, 100);
  }

  public void showEquipmentUI(DialogOption handle, int x, int y, int w, int h) {
    this.equipmentBag.refreshEquipmentViews((byte)-1, handle, x, y, w, h);
  }

  public void showEquipmentUI(byte type, DialogOption handle, int x, int y) {
    this.equipmentBag.refreshEquipmentViews(type, handle, x, y, 100, 100);
  }

  public void showEquipmentUI(byte type, DialogOption handle, int x, int y, int w, int h) {
    this.equipmentBag.refreshEquipmentViews(type, handle, x, y, w, h);
  }

  public void resetEquipmentUI(DialogOption handle, int x, int y) {
    // The overloads without a sort flag pass true.
    this.equipmentBag.sortAndRefreshEquipment((byte)-1, handle, x, y, 100, 100, true);
  }

  public void resetEquipmentUI(DialogOption handle, int x, int y, int w, int h) {
    this.equipmentBag.sortAndRefreshEquipment((byte)-1, handle, x, y, w, h, true);
  }

  public void resetEquipmentUI(DialogOption handle, int x, int y, int w, int h, boolean sort) {
    this.equipmentBag.sortAndRefreshEquipment((byte)-1, handle, x, y, w, h, sort);
  }

  public void resetEquipmentUI(byte type, DialogOption handle, int x, int y) {
    this.equipmentBag.sortAndRefreshEquipment(type, handle, x, y, 100, 100, true);
  }

  public void resetEquipmentUI(byte type, DialogOption handle, int x, int y, int w, int h) {
    this.equipmentBag.sortAndRefreshEquipment(type, handle, x, y, w, h, true);
  }

  public void resetEquipmentUI(byte type, DialogOption handle, int x, int y, int w, int h, boolean sort) {
    this.equipmentBag.sortAndRefreshEquipment(type, handle, x, y, w, h, sort);
  }

  public void sortEquipment(String orderByName, boolean asc) {
    // The comparator is looked up by name from the platform sorters and passed to the bag
    // unchecked.
    EquipmentComparator cmp = Platform.getInstance().getSorters().getEquipmentSorter(orderByName);
    this.equipmentBag.sortEquipment(cmp, asc);
  }

  public void sortGoods(String orderByName, boolean asc) {
    PairPredicate cmp = Platform.getInstance().getSorters().getGoodsSorter(orderByName);
    this.equipmentBag.sortGoods(cmp, asc);
  }

  public final boolean addGoods(int index, int count)
  {
    Goods goods = (Goods)GameData.getGoodsDatas()[index];
    return addGoods(goods, count);
  }

  public final boolean addGoods(Goods goods, int count) {
    // Positive counts add, negative counts drop the magnitude through dropGoods, and 0 does
    // nothing; the result is true in every case.
    if (count > 0) {
      this.equipmentBag.addGoods(goods, count);
    } else if (count < 0) {
      dropGoods(goods, -count);
    }
    return true;
  }

  public final void dropGoods(Goods goods, int count)
  {
    this.equipmentBag.removeGoods(goods, count);
  }

  public final int useGoods(GameActor actor, Goods goods, int count)
  {
    return this.equipmentBag.useGoods(actor, goods, count);
  }

  public final int getGoodsCount()
  {
    return this.equipmentBag.getGoodsKinds();
  }

  public List<Goods> getGoodsList()
  {
    return this.equipmentBag.getGoods();
  }

  public boolean addGoods(Goods item, int count, DialogOption handle, int x, int y)
  {
    return this.equipmentBag.addGoodsWithUi(item, count, handle, x, y, 100, 100);
  }

  public boolean addGoods(Goods item, int count, DialogOption handle, int x, int y, int w, int h) {
    return this.equipmentBag.addGoodsWithUi(item, count, handle, x, y, w, h);
  }

  public boolean useGoods(GameActor actor, Goods goods, int count, SlotControl view, short textAlign)
  {
    return this.equipmentBag.useGoodsWithUi(actor, goods, count, view, textAlign);
  }

  public void dropGoods(Goods goods, int count, SlotControl view, short textAlign) {
    this.equipmentBag.removeGoodsWithUi(goods, count, view, textAlign);
  }

  public void showGoodsUI(DialogOption handle, int x, int y, short textAlign) {
    // Without bounds the goods views get the full int range as min and max.
    this.equipmentBag.refreshGoodsViews(handle, x, y, 100, 100, textAlign, Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  public void showGoodsUI(DialogOption handle, int x, int y, int w, int h, short textAlign) {
    this.equipmentBag.refreshGoodsViews(handle, x, y, w, h, textAlign, Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  public void showGoodsUI(DialogOption handle, int x, int y, int w, int h, short textAlign, int min, int max) {
    this.equipmentBag.refreshGoodsViews(handle, x, y, w, h, textAlign, min, max);
  }

  public void refreshGoodsUI(DialogOption handle, int x, int y, short textAlign) {
    // Same defaults as showGoodsUI, but it calls the bag's by-order refresh.
    this.equipmentBag.refreshGoodsViewsByOrder(handle, x, y, 100, 100, textAlign, Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  public void refreshGoodsUI(DialogOption handle, int x, int y, int w, int h, short textAlign) {
    this.equipmentBag.refreshGoodsViewsByOrder(handle, x, y, w, h, textAlign, Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  public void refreshGoodsUI(DialogOption handle, int x, int y, int w, int h, short textAlign, int min, int max) {
    this.equipmentBag.refreshGoodsViewsByOrder(handle, x, y, w, h, textAlign, min, max);
  }

  public void resetGoodsUI(DialogOption handle, int x, int y, short textAlign)
  {
    this.equipmentBag.sortAndRefreshGoods(handle, x, y, 100, 100, textAlign, true, Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  public void resetGoodsUI(DialogOption handle, int x, int y, int w, int h, short textAlign) {
    this.equipmentBag.sortAndRefreshGoods(handle, x, y, w, h, textAlign, true, Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  public void resetGoodsUI(DialogOption handle, int x, int y, int w, int h, short textAlign, boolean sort) {
    this.equipmentBag.sortAndRefreshGoods(handle, x, y, w, h, textAlign, sort, Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  public void resetGoodsUI(DialogOption handle, int x, int y, int w, int h, short textAlign, boolean sort, int min, int max) {
    this.equipmentBag.sortAndRefreshGoods(handle, x, y, w, h, textAlign, sort, min, max);
  }

  public Composition autoComposition(Composition composition) {
    // The bag's compose result is cast to Composition, so anything else throws ClassCastException.
    return (Composition) this.equipmentBag.compose(composition);
  }

  public DecompositionResult[] decompostition(Composition composition, int index) {
    // Passes this unit to the bag along with the composition and index.
    return this.equipmentBag.decompose(this, composition, index);
  }

  @Override
  public byte[][] getStateTable()
  {
    // Returns no state table.
    return null;
  }

  @Override
  public void onPropertyDelta(int propId, int delta, int sourceKey)
  {
    SkillEntry skillSet;
    // Without flag 64, or with sourceKey -1, effects run with action -1 and null effects and params.
    if ((sourceKey != -1) && (checkFlag(64))) {
      // sourceKey is looked up as a skill entry id only when flag 64 is set.
      skillSet = GameData.getSkillEntry(sourceKey);
    } else {
      skillSet = null;
    }
    short[] params = null;
    short[] effects = null;

    // Property 0 uses slot 0 for negative deltas and slot 1 for positive ones. Property 33 uses
    // slots 6 and 7. A zero delta does nothing for either property. Properties 2 and 16 use slots
    // 4 and 5 whatever the delta.
    switch (propId) {
    case 0:
      if (delta < 0)
      {
        short actionId = -1;
        if (skillSet != null) {
          actionId = skillSet.getSlot(0).getItemId();
          effects = skillSet.getEffects(0);
          params = skillSet.getParams(0);
        }
        // Positioned effects use baseInfo 7 and 8, with baseInfo[20] added to y as a short, so a
        // large sum wraps.
        short castX = this.baseInfo[7];
        short castY = this.baseInfo[8];
        castY = (short)(castY + this.baseInfo[20]);
        triggerEffectWithStat(delta, actionId, castX, castY, effects, params);
      }
      else if (delta > 0)
      {
        short actionId = -1;
        if (skillSet != null) {
          actionId = skillSet.getSlot(1).getItemId();
          effects = skillSet.getEffects(1);
          params = skillSet.getParams(1);
        }
        short castX = this.baseInfo[7];
        short castY = this.baseInfo[8];
        castY = (short)(castY + this.baseInfo[20]);
        triggerEffectWithStat(delta, actionId, castX, castY, effects, params);
      }
      break;
    case 2:
      short actionId = -1;
      if (skillSet != null) {
        actionId = skillSet.getSlot(4).getItemId();
        effects = skillSet.getEffects(4);
        params = skillSet.getParams(4);
      }
      // Slots 4 and 5 go through triggerEffect, which takes no position.
      triggerEffect(delta, actionId, effects, params);
      break;
    case 16:
      actionId = -1;
      if (skillSet != null) {
        actionId = skillSet.getSlot(5).getItemId();
        effects = skillSet.getEffects(5);
        params = skillSet.getParams(5);
      }
      triggerEffect(delta, actionId, effects, params);
      break;
    case 33:
      if (delta < 0)
      {
        actionId = -1;
        short castX = this.baseInfo[7];
        short castY = this.baseInfo[8];
        castY = (short)(castY + this.baseInfo[20]);
        if (skillSet != null) {
          actionId = skillSet.getSlot(6).getItemId();
          effects = skillSet.getEffects(6);
          params = skillSet.getParams(6);
        }
        // Negative deltas of property 33 are positioned, while positive ones use triggerEffect
        // like slots 4 and 5.
        triggerEffectWithStat(delta, actionId, castX, castY, effects, params);
      }
      else if (delta > 0)
      {
        actionId = -1;
        if (skillSet != null) {
          actionId = skillSet.getSlot(7).getItemId();
          effects = skillSet.getEffects(7);
          params = skillSet.getParams(7);
        }
        triggerEffect(delta, actionId, effects, params);
      }
      break;
    }
  }

  @Override
  public void copyFrom(GameActor source)
  {
  }

  @Override
  public Object clone() {
    // Returns null, so callers get no copy of this unit.
    return null;
  }
}
