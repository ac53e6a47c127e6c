/*
 * Keeps one shared bag with a list of goods and a list of equipment items, each limited by a
 * capacity, and mirrors its changes onto the slot controls of dialogs, where a control's index
 * matches a list index. A goods' stock lives in the count of its shared Goods object, and
 * goodsKinds counts the kinds with a count above 0. Equipment places can be null holes that later
 * additions fill first, and equipCount counts the non-null places. Wearing and taking off
 * equipment moves items between the bag list and the inventory's putOnSlots, adding or subtracting
 * bonus arrays on the inventory's properties. save and load write and read both lists in the same
 * order, and release empties the bag and drops the single instance so getInstance builds a fresh
 * one.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.frame.DialogOption;
import com.fenrarex.canceled.core.frame.SlotControl;
import com.fenrarex.canceled.core.data.CompositionPart;
import com.fenrarex.canceled.core.data.Equipment;
import com.fenrarex.canceled.game.data.EquipmentItem;
import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.core.data.GameItem;
import com.fenrarex.canceled.core.data.Goods;
import com.fenrarex.canceled.core.data.PartsElement;
import com.fenrarex.ui.control.DisplayElement;
import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.engine.storage.DataSavable;
import com.fenrarex.core.lifecycle.Updatable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 背包：管理物品栏与装备栏的单例
 */
public class ItemBag implements DataSavable, DataLoadable, Updatable {
	
	/**
	 * The single bag, set by the constructor and cleared by release.
	 */
	private static ItemBag instance;
	
	/**
	 * Builds the bag on the first call or after release. Both capacities start at 0 until their
	 * setters run, so until then addGoods refuses any goods not held and addEquipment refuses
	 * everything.
	 */
	public static ItemBag getInstance() {
		if(instance==null) instance = new ItemBag();
		return instance;
	}
	
	private ItemBag() {
		instance = this;
		goodsKinds = 0;
		equipCount = 0;
		goods = new ArrayList<Goods>();
		equipments = new ArrayList<EquipmentItem>();
	}
	
	/**
	 * goodsKinds rises when a goods not held gets a count and falls when a count reaches 0;
	 * equipCount counts the non-null entries of equipments.
	 */
	private int goodsKinds, equipCount;
	
	/**
	 * Entries whose count has dropped to 0 stay in the list as reusable places until a sort
	 * removes them.
	 */
	private List<Goods> goods;
	private int goodsCapacity;
	
	/**
	 * Removal leaves null holes here so the other items keep their indices, and with them their
	 * dialog controls.
	 */
	private List<EquipmentItem> equipments;
	private int equipCapacity;
	
	/**
	 * The count is checked first, so an entry sitting in the list with count 0 is not reported as
	 * held.
	 */
	protected boolean hasGoods(Goods targetGoods) {
		if(targetGoods.getCount()>0) return goods.contains(targetGoods);
		return false;
	}
	
	/**
	 * Matches by equipment id rather than item identity, so any item made from the same equipment
	 * counts; holes are skipped.
	 */
	protected boolean hasEquipmentOf(Equipment targetEquipment) {
		EquipmentItem equipItem;
		for(int i=0;i<equipments.size();i++) {
			equipItem = equipments.get(i);
			if(equipItem!=null && equipItem.getEquipment().getId()==targetEquipment.getId())
				return true;
		}
		return false;
	}
	
	/**
	 * The item is bound to its equipment before the capacity check, so it stays bound even when
	 * refused. With capacity 3, [A,null,B] puts the item at index 1, [A] appends it at index 1,
	 * and [A,B,C] returns -1.
	 */
	protected int addEquipment(EquipmentItem newEquipItem) {
		EquipmentItem equipItem;
		newEquipItem.getEquipment().bindItem(newEquipItem);
		
		// A full list length refuses the item only when no null hole is left to fill.
		if(equipments.size()>=equipCapacity && !equipments.contains(null)) {
			System.out.println("\u88c5\u5907\u680f\u5df2\u6ee1\uff0c\u4e0d\u53ef\u6dfb\u52a0\u88c5\u5907\uff01");
			return -1;
		}
		
		// Counted once here; either branch below then stores the item, so the count matches the
		// non-null places.
		equipCount++;
		int eqSize = equipments.size();
		//优先放入空位
		for(int i=0;i<eqSize;i++) {
			equipItem = equipments.get(i);
			if(equipItem==null) {
				equipments.set(i,newEquipItem);
				return i;
			}
		}
		
		equipments.add(newEquipItem);
		return eqSize;
	}
	
	/**
	 * Setting the place to null instead of removing it keeps later indices stable. Unbinding
	 * happens even when the item is not in the list; with needUnbindUI false the item stays bound.
	 */
	protected boolean removeEquipment(EquipmentItem targetEquipItem, boolean needUnbindUI) {
		if(targetEquipItem!=null) {
			Equipment eq = targetEquipItem.getEquipment();
			if(needUnbindUI) eq.unbindItem(targetEquipItem);
			int eindex = equipments.indexOf(targetEquipItem);
			if(eindex!=-1) {
				equipments.set(eindex,null);
				equipCount--;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 移除第一件与指定装备 ID 相同的装备
	 */
	protected boolean removeEquipmentById(Equipment targetEquipment) {
		// Each mismatch resets equipItem to null, so once the loop runs out without a match,
		// nothing is removed.
		EquipmentItem equipItem = null;
		Iterator<EquipmentItem> itor = equipments.iterator();
		while(itor.hasNext()) {
			equipItem = itor.next();
			if(equipItem!=null && equipItem.getEquipment().getId()==targetEquipment.getId())
				break;
			else equipItem = null;
		}
		
		if(equipItem!=null) return removeEquipment(equipItem, true);
		else return false;
	}
	
	/**
	 * Lets the inventory choose the slot through getWeakestSlot, with no controls to update.
	 */
	protected int equip(PlayerInventory inv, EquipmentItem downEquipItem) {
		return equipWithSlotUi(inv,downEquipItem,null,null,0,0,1,1);
	}
	
	/**
	 * 将装备穿戴到指定槽位
	 * 
	 * @return 穿戴的槽位，失败返回-1
	 */
	protected int equipAt(PlayerInventory inv, EquipmentItem downEquipItem, int putPos) {
		// The null control and dialog are tolerated: removeEquipmentWithUi skips a null control
		// and unequipWithUi skips a null dialog.
		return equipAtSlotUi(inv,downEquipItem,putPos,null,null,0,0,1,1);
	}
	
	/**
	 * 卸下装备并放回背包
	 * 
	 * @return 放入背包的位置，失败返回-1
	 */
	protected int unequip(PlayerInventory inv, EquipmentItem upEquipItem) {
		// Returns the bag index the item lands in, which unequipWithUi uses to pick the control.
		int value, equipType = upEquipItem.getEquipment().getType();
		boolean worn = false;
		// A bag that cannot take the item back refuses to take it off.
		if(equipments.size()>=equipCapacity && !equipments.contains(null)) return -1;
		// Only the first slot of this type holding the item is cleared. An item not worn is left
		// alone and -1 returned.
		for(int i=0;i<inv.putOnSlots[equipType].length;i++) {
			if(inv.putOnSlots[equipType][i]==upEquipItem) {
				inv.putOnSlots[equipType][i] = null;
				worn = true;
				break;
			}
		}
		if(!worn) return -1;
		
		//扣除装备的属性加成
		int[] bonuses = upEquipItem.getPropertyDatas();
		// Indices 0, 2 and 12 to 16 are not subtracted; 0 and 2 are instead rescaled when 1 and 3
		// change.
		for(int j=0;j<bonuses.length;j++) {
			if((j>=12 && j<=16)
				|| j==0
				|| j==2) continue;
			
			// Scaling runs before setProperty, because the old properties[1] or properties[3] is
			// the divisor. With properties[0]=50, properties[1]=100 and bonus 20: value 80 and
			// properties[0] becomes 50*80/100=40; the long product avoids int overflow.
			value = inv.properties[j] - bonuses[j];
			
			//属性0随属性1按比例缩放
			if(j==1) {
				if(inv.properties[1]!=0) {
					boolean isZero = inv.properties[0] == 0;
					inv.properties[0] = (int)(((long)inv.properties[0]*value)/inv.properties[1]);
					// A nonzero value that scaling rounds to 0 is kept at 1, for example 1*50/100.
					if(!isZero && inv.properties[0]==0) inv.properties[0] = 1;
				}
			}
			//属性2随属性3按比例缩放
			else if(j==3) {
				if(inv.properties[3]!=0) {
					boolean isZero = inv.properties[2] == 0;
					inv.properties[2] = (int)(((long)inv.properties[2]*value)/inv.properties[3]);
					if(!isZero && inv.properties[2]==0) inv.properties[2] = 1;
				}
			}
			
			inv.setProperty(j, value);
		}
		
		// The room check at the top has the same condition and the list has not changed since, so
		// this call does not refuse.
		return addEquipment(upEquipItem);
	}
	
	/**
	 * Number of non-null places, not the list length.
	 */
	protected int getEquipCount() {
		return equipCount;
	}
	
	/**
	 * Returns the live list itself, holes included.
	 */
	protected List<EquipmentItem> getEquipments() {
		return equipments;
	}
	
	/**
	 * The control at the returned bag index gets the tag and a painter without being cleared
	 * first, so the dialog needs a SlotControl for each bag place.
	 */
	protected boolean addEquipmentWithUi(EquipmentItem targetEquipItem,DialogOption dlg,int stepX,int stepY,int stepW,int stepH) {
		int eindex = addEquipment(targetEquipItem);
		if(eindex==-1) return false;
		
		Equipment eq = targetEquipItem.getEquipment();
		SlotControl c = (SlotControl)dlg.getControl(eindex);
		c.setTag(targetEquipItem);
		c.addUIPainter(eq,stepX,stepY,stepW,stepH);
		
		return true;
	}
	
	/**
	 * The control is only cleared when the removal succeeded and a control was given.
	 */
	protected void removeEquipmentWithUi(EquipmentItem targetEquipItem, boolean needUnbindUI, SlotControl c) {
		if(removeEquipment(targetEquipItem, needUnbindUI) && c!=null) {
			c.setTag(null);
			c.setText(null);
			c.clearUIPainters();
			c.clearUIActions();
			c.clearShapes();
		}
	}
	
	/**
	 * Same as equipAtSlotUi with the slot the inventory reports as weakest for this equipment
	 * type.
	 */
	protected int equipWithSlotUi(PlayerInventory inv, EquipmentItem downEquipItem,SlotControl srcControl,DialogOption destDlg,int stepX,int stepY,int stepW,int stepH) {
		return equipAtSlotUi(inv, downEquipItem, inv.getWeakestSlot(downEquipItem.getEquipment().getType()), srcControl, destDlg, stepX, stepY, stepW, stepH);
	}

	/**
	 * 将背包内的装备穿戴到指定槽位
	 * @param inv 玩家库存对象，包含装备穿戴属性
	 * @param downEquipItem 要穿戴的装备物品
	 * @param putPos 指定穿戴的槽位索引
	 * @param srcControl 源控制界面对象（用于更新UI）
	 * @param destDlg 目标对话选项界面对象（用于更新UI）
	 * @param stepX 传给 addUIPainter 的参数
	 * @param stepY 传给 addUIPainter 的参数
	 * @param stepW 传给 addUIPainter 的参数
	 * @param stepH 传给 addUIPainter 的参数
	 * @return 返回穿戴位置索引，若等级限制不满足或替下的装备放不回背包则返回-1
	 */
	protected int equipAtSlotUi(PlayerInventory inv, EquipmentItem downEquipItem, int putPos, SlotControl srcControl, DialogOption destDlg, int stepX, int stepY, int stepW, int stepH) {
		// 获取装备信息
		Equipment eq = downEquipItem.getEquipment();
		// 检查等级限制，若不满足则不允许穿戴
		if(eq.getLimitLevel()>inv.properties[13]) return -1;

		// 获取装备类型
		byte equipType = eq.getType();

		// 从背包中移除该装备并更新UI
		removeEquipmentWithUi(downEquipItem, false, srcControl);

		// 获取当前穿戴装备数组
		EquipmentItem[] putOnes = inv.getPutOnEquipment(equipType);
		// 若目标槽位已有装备，则将其卸下
		// A bag that cannot take it back refuses the swap. Only a downEquipItem from outside the bag
		// leaves no hole for it, so nothing has changed yet.
		if(putOnes[putPos]!=null && !unequipWithUi(inv,putOnes[putPos],destDlg,stepX,stepY,stepW,stepH)) return -1;

		// 将装备放入指定槽位
		inv.putOnSlots[equipType][putPos] = downEquipItem;

		// 处理装备的属性加成
		int j, value;
		// No clamp to 1 is applied here. With properties[0]=40, properties[1]=80 and bonus 20:
		// value 100 and properties[0] becomes 40*100/80=50.
		int[] bonuses = downEquipItem.getPropertyDatas();
		// Runs from the last index down and skips 0, 2 and 12 to 16; each scale step reads the old
		// properties[1] or properties[3] before setProperty replaces it.
		for(j=bonuses.length-1;j>-1;j--) {
			// 跳过不参与加成的属性
			if((j>=12&&j<=16)||j==0
				||j==2) continue;

			// 计算新的属性值
			value = inv.properties[j]+bonuses[j];

			// 属性0随属性1按比例缩放
			if(j==1) {
				if(inv.properties[1]!=0) {
					inv.properties[0] = (int)(((long)inv.properties[0]*value)/inv.properties[1]);
				}
			}
			// 属性2随属性3按比例缩放
			else if(j==3) {
				if(inv.properties[3]!=0) {
					inv.properties[2] = (int)(((long)inv.properties[2]*value)/inv.properties[3]);
				}
			}

			// 更新角色属性
			inv.setProperty(j, value);
		}

		// 返回穿戴位置
		return putPos;
	}
	
	/**
	 * unequip's returned bag index picks the control; a null dialog skips the UI and only changes
	 * the data.
	 */
	protected boolean unequipWithUi(PlayerInventory inv, EquipmentItem upEquipItem,DialogOption dlg,int stepX,int stepY,int stepW,int stepH) {
		int eindex = unequip(inv, upEquipItem);
		if(eindex==-1) return false;
		
		if(dlg!=null) {
			Equipment eq = upEquipItem.getEquipment();
			SlotControl c = (SlotControl)dlg.getControl(eindex);
			c.setTag(upEquipItem);
			c.addUIPainter(eq,stepX,stepY,stepW,stepH);
		}
		return true;
	}
	
	/**
	 * equipType -1 shows every place at its own control index. Any other type packs matching items
	 * into the controls in list order: [A(type 1), null, B(type 2), C(type 1)] with type 1 puts A
	 * in control 0, C in control 1 and leaves the rest cleared.
	 */
	protected void refreshEquipmentViews(byte equipType, DialogOption dlg,int stepX,int stepY,int stepW,int stepH) {
		int eindex=0,eqSize = equipments.size();
		EquipmentItem equipItem = null;
		boolean isEnd=false;
		Equipment eq=null;
		
		List<DisplayElement> controls = dlg.getControls();
		int size = controls.size();
		if(equipType!=-1) {
			for(int i=0;i<size;i++) {
				SlotControl c = (SlotControl)controls.get(i);
				c.setTag(null);
				c.setText(null);
				c.clearUIPainters();
				c.clearUIActions();
				c.clearShapes();
				
				// eindex walks the bag independently of the control index i, so holes and other
				// types take no control.
				if(eindex<eqSize) {
					isEnd = false;
					equipItem = equipments.get(eindex);
					if(equipItem==null) {
						eq = null;
					}
					else {
						eq = equipItem.getEquipment();
					}
					//跳过空位和类型不符的装备
					while(!isEnd) {
						if(eq==null || eq.getType()!=equipType) {
							eindex++;
							if(eindex<eqSize) {
								equipItem = equipments.get(eindex);
								if(equipItem==null) {
									eq = null;
								}
								else {
									eq = equipItem.getEquipment();
								}
							}
							else {
								isEnd = true;
								eq = null;
							}
						}
						else {
							eindex++;
							break;
						}
					}
					
					// eq is null once the list has run out, leaving this control cleared.
					if(eq!=null) {
						c.setTag(equipItem);
						c.addUIPainter(eq,stepX,stepY,stepW,stepH);
					}
				}
			}
		}
		else {
			// One control per bag place; a null place only gets its tag set to null.
			for(int i=0;i<eqSize;i++) {
				SlotControl c = (SlotControl)controls.get(i);
				equipItem = equipments.get(i);
				c.setTag(equipItem);
				if(equipItem!=null) {
					c.clearUIPainters();
					eq = equipItem.getEquipment();
					c.addUIPainter(eq,stepX,stepY,stepW,stepH);
				}
			}
		}
	}
	
	/**
	 * Removing the holes first makes the list dense, so after sorting each list index is again the
	 * matching control's index.
	 */
	protected void sortAndRefreshEquipment(byte equipType, DialogOption dlg,int stepX,int stepY,int stepW,int stepH, boolean isAsc) {
		//移除空位
		for(int i=equipments.size()-1;i>=0;i--) {
			if(equipments.get(i)==null) equipments.remove(i);
		}
		
		// The last index; on an empty list this is -1 and no pass runs.
		int eqSize = equipments.size()-1;
		EquipmentItem srcEquip, destEquip;
		Equipment eq1,eq2;
		//冒泡排序
		for(int i=0;i<eqSize;i++) {
			for(int j=0;j<eqSize-i;j++) {
				srcEquip = equipments.get(j);
				destEquip = equipments.get(j+1);
				eq1 = srcEquip.getEquipment();
				eq2 = destEquip.getEquipment();
				
				if(isAsc) {
					if(eq1.getOrderId()>eq2.getOrderId()) {
						equipments.set(j,destEquip);
						equipments.set(j+1,srcEquip);
					}
				}
				else {
					if(eq1.getOrderId()<eq2.getOrderId()) {
						equipments.set(j,destEquip);
						equipments.set(j+1,srcEquip);
					}
				}
			}
		}
		
		//刷新 UI
		eqSize = equipments.size();
		EquipmentItem equipItem = null;
		Equipment eq=null;
		
		List<DisplayElement> controls = dlg.getControls();
		int size = controls.size();
		for(int i=0;i<size;i++) {
			SlotControl c = (SlotControl)controls.get(i);
			c.setTag(null);
			c.setText(null);
			c.clearUIPainters();
			c.clearUIActions();
			c.clearShapes();
			
			// Unlike refreshEquipmentViews, a filtered-out item leaves its own control empty
			// instead of being packed away.
			if(i<eqSize) {
				equipItem = equipments.get(i);
				eq = equipItem.getEquipment();
				
				if(equipType==-1 || eq.getType()==equipType) {
					c.setTag(equipItem);
					c.addUIPainter(eq,stepX,stepY,stepW,stepH);
				}
			}
		}
	}
	
	/**
	 * Sorts the data only, with no control refresh. Ascending swaps a pair when compare returns
	 * true, descending when it returns false.
	 */
	protected void sortEquipment(EquipmentComparator comparator,boolean isAsc) {
		//移除空位
		for(int i=equipments.size()-1;i>=0;i--) {
			if(equipments.get(i)==null) equipments.remove(i);
		}
		
		int eqSize = equipments.size()-1;
		EquipmentItem srcEquip, destEquip;

		//冒泡排序
		for(int i=0;i<eqSize;i++) {
			for(int j=0;j<eqSize-i;j++) {
				srcEquip = equipments.get(j);
				destEquip = equipments.get(j+1);
				if(isAsc) {
					if(comparator.compare(srcEquip,destEquip)) {
						equipments.set(j,destEquip);
						equipments.set(j+1,srcEquip);
					}
				}
				else {
					if(!comparator.compare(srcEquip,destEquip)) {
						equipments.set(j,destEquip);
						equipments.set(j+1,srcEquip);
					}
				}
			}
		}
	}
	
	/**
	 * Dropping count-0 entries leaves goodsKinds unchanged, since they were not counted.
	 */
	protected void sortGoods(PairPredicate comparator,boolean isAsc) {
		//移除数量为0的物品
		for(int i=goods.size()-1;i>=0;i--) {
			if(goods.get(i).getCount()==0) goods.remove(i);
		}
		
		int gdsSize = goods.size()-1;
		Goods srcGoods, destGoods;

		//冒泡排序
		for(int i=0;i<gdsSize;i++) {
			for(int j=0;j<gdsSize-i;j++) {
				srcGoods = goods.get(j);
				destGoods = goods.get(j+1);
				if(isAsc) {
					if(comparator.test(srcGoods,destGoods)) {
						goods.set(j,destGoods);
						goods.set(j+1,srcGoods);
					}
				}
				else {
					if(!comparator.test(srcGoods,destGoods)) {
						goods.set(j,destGoods);
						goods.set(j+1,srcGoods);
					}
				}
			}
		}
	}

	protected int addGoods(Goods targetGoods, int goodsCount) {
		// A count below 1, or a full set of kinds for a goods not held, returns -1 and leaves
		// everything unchanged.
		if(goodsCount<1) return -1;
		if(goodsKinds>=goodsCapacity && targetGoods.getCount()<=0) {
			System.out.println("\u7269\u54c1\u680f\u5df2\u6ee1\uff0c\u4e0d\u53ef\u6dfb\u52a0\u7269\u54c1\uff01");
			return -1;
		}
		
		int gsize = goods.size();
		// The target may already sit in the list with count 0 from an earlier removal.
		int gindex = goods.indexOf(targetGoods);
		
		//已有该物品时直接叠加数量
		int count = targetGoods.getCount();
		// Held goods just add to their count, without using a kind of capacity.
		if(count>0) {
			targetGoods.setCount(count+goodsCount);
			return  goods.indexOf(targetGoods);
		}
		
		//查找第一个空位
		int freeIndex = -1,lastFreeIndex=0;
		for(int i=0;i<gsize;i++) {
			count = goods.get(i).getCount();
			if(count==0) {
				freeIndex = i;
				break;
			}
			else {
				lastFreeIndex = i;
			}
		}
		
		if(freeIndex==-1) {
			for(int i=lastFreeIndex;i<gsize;i++){
				if(goods.get(i).getCount()==0) {
					targetGoods.setCount(goodsCount);
					goods.set(i,targetGoods);
					goodsKinds++;
					return i;
				}
			}
			
			// Appended at the end, so its index is the old size.
			goods.add(targetGoods);
			targetGoods.setCount(goodsCount);
			goodsKinds++;
			return gsize;
		}
		
		// The target's own entry has count 0, so freeIndex is never past it, and removing it
		// shifts only later entries. [X(3), Y(0), T(0)] adding T: freeIndex 1, gindex 2, T is
		// removed, then set at 1, giving [X, T].
		if(gindex!=freeIndex) {
			goods.remove(targetGoods);
		}
		
		targetGoods.setCount(goodsCount);
		goods.set(freeIndex,targetGoods);
		goodsKinds++;
		return freeIndex;
	}
	
	protected int removeGoods(Goods srcGoods, int goodsCount) {
		if(srcGoods!=null && srcGoods.getCount()>0) {
			// At most the held count is removed. A null argument or a goods not held changes
			// nothing and returns 0.
			srcGoods.setCount(Math.max(0, srcGoods.getCount() - goodsCount));
			int left = srcGoods.getCount();
			
			// Reaching 0 ends the kind; the entry stays in the list.
			if(left==0) {
				goodsKinds--;
			}
			return left;
		}
		return 0;
	}
	
	/**
	 * Adds bonus times the count used to every property index, with none skipped. When fewer are
	 * held than asked, nothing changes and the held count is returned: 2 held, 3 asked returns 2.
	 */
	protected int useGoods(GameActor actor, Goods usedGds, int goodsCount) {
		int value, bagGoodsCount = usedGds.getCount();
		if(bagGoodsCount>=goodsCount) {
			//按使用数量叠加物品属性
			int[] bonuses = usedGds.getPropertyDatas();
			for(int j=bonuses.length-1;j>-1;j--) {
				value = actor.properties[j] + bonuses[j]*goodsCount;
				actor.setProperty(j, value);
			}
			
			return removeGoods(usedGds, goodsCount);
		}
		return bagGoodsCount;
	}
	
	protected int getGoodsKinds() {
		return goodsKinds;
	}
	
	protected List<Goods> getGoods() {
		return goods;
	}
	
	/**
	 * The count is read before addGoods changes it, to tell a new place from a stack.
	 */
	protected boolean addGoodsWithUi(Goods targetGoods, int goodsCount,DialogOption dlg,int stepX,int stepY,int stepW,int stepH) {
		int originCount = targetGoods.getCount();
		
		int gindex = addGoods(targetGoods, goodsCount);
		if(gindex==-1) return false;
		
		SlotControl c = (SlotControl)dlg.getControl(gindex);
		
		// A goods not held before takes a place, appended or emptied, so the slot needs its tag
		// and painter. Otherwise only the count text changes.
		if(originCount<=0) {
			c.setTag(targetGoods);
			c.addUIPainter(targetGoods,stepX,stepY,stepW,stepH);
			c.setText(String.valueOf(targetGoods.getCount()));
		}
		else c.setText(String.valueOf(targetGoods.getCount()));
		
		return true;
	}
	
	/**
	 * Returns whether the count changed. A left count of 0 clears the control, including for goods
	 * not held; textAlign -1 picks plain text, any other value setDigitalText.
	 */
	protected boolean useGoodsWithUi(GameActor actor, Goods targetGoods, int goodsCount, SlotControl c, short textAlign) {
		int origin = targetGoods.getCount();
		int left = useGoods(actor, targetGoods, goodsCount);
		if(left==0) {
			c.setTag(null);
			c.setText(null);
			c.clearUIPainters();
			c.clearUIActions();
			c.clearShapes();
		}
		else {
			if(textAlign==-1) c.setText(String.valueOf(left));
			else c.setDigitalText(left,textAlign);
		}
		return origin!=left;
	}
	
	/**
	 * removeGoods also returns 0 for a null or unheld goods, so the control is cleared in those
	 * cases too.
	 */
	protected void removeGoodsWithUi(Goods targetGoods, int goodsCount, SlotControl c, short textAlign) {
		int left = removeGoods(targetGoods, goodsCount);
		if(left==0) {
			c.setTag(null);
			c.setText(null);
			c.clearUIPainters();
			c.clearUIActions();
			c.clearShapes();
		}
		else {
			if(textAlign==-1) c.setText(String.valueOf(left));
			else c.setDigitalText(left,textAlign);
		}
	}
	
	/**
	 * Fills controls by list index without clearing them first, so entries outside the count and
	 * inclusive orderId filter keep whatever they showed; it needs a control for every list entry.
	 */
	protected void refreshGoodsViews(DialogOption dlg,int stepX,int stepY,int stepW,int stepH,short textAlign,int minOrderId,int maxOrderId) {
		int gsize,count,orderId;
		Goods cgoods;
		
		List<DisplayElement> controls = dlg.getControls();
		gsize = goods.size();
		for(int i=0;i<gsize;i++) {
			SlotControl c = (SlotControl)controls.get(i);
			cgoods = goods.get(i);
			count = cgoods.getCount();
			orderId = cgoods.getOrderId();
			if(count>0 && orderId>=minOrderId && orderId<=maxOrderId) {
				c.setTag(cgoods);
				c.addUIPainter(cgoods,stepX,stepY,stepW,stepH);
				
				if(textAlign==-1) c.setText(String.valueOf(count));
				else c.setDigitalText(count,textAlign);
			}
		}
	}

	/**
	 * Clears every control first, then fills the one at each list index whose goods has a count
	 * and an orderId in the inclusive range.
	 */
	protected void refreshGoodsViewsByOrder(DialogOption dlg,int stepX,int stepY,int stepW,int stepH,short textAlign,int minOrderId,int maxOrderId) {
		int gsize,count,orderId;
		Goods cgoods;
		
		int eqViewSize;
		List<DisplayElement> controls = dlg.getControls();
		gsize = goods.size();
		eqViewSize = controls.size();
		for(int i=0;i<eqViewSize;i++) {
			SlotControl c = (SlotControl)controls.get(i);
			c.setTag(null);
			c.setText(null);
			c.clearUIPainters();
			c.clearUIActions();
			c.clearShapes();
			
			if(i<gsize) {
				cgoods = goods.get(i);
				count = cgoods.getCount();
				orderId = cgoods.getOrderId();
				if(count>0 && orderId>=minOrderId && orderId<=maxOrderId) {
					c.setTag(cgoods);
					c.addUIPainter(cgoods,stepX,stepY,stepW,stepH);
					
					if(textAlign==-1) c.setText(String.valueOf(count));
					else c.setDigitalText(count,textAlign);
				}
			}
		}
	}
	
	/**
	 * After count-0 entries are removed every remaining goods is held, so the refresh checks only
	 * the orderId range.
	 */
	protected void sortAndRefreshGoods(DialogOption dlg, int stepX,int stepY,int stepW,int stepH, short textAlign, boolean isAsc,int minOrderId,int maxOrderId) {
		//移除数量为0的物品
		for(int i=goods.size()-1;i>=0;i--) {
			if(goods.get(i).getCount()==0) goods.remove(i);
		}
		
		int gdsSize = goods.size()-1;
		Goods srcGoods, destGoods;
		//冒泡排序
		for(int i=0;i<gdsSize;i++) {
			for(int j=0;j<gdsSize-i;j++) {
				srcGoods = goods.get(j);
				destGoods = goods.get(j+1);
				if(isAsc) {
					if(srcGoods.getOrderId()>destGoods.getOrderId()) {
						goods.set(j,destGoods);
						goods.set(j+1,srcGoods);
					}
				}
				else {
					if(srcGoods.getOrderId()<destGoods.getOrderId()) {
						goods.set(j,destGoods);
						goods.set(j+1,srcGoods);
					}
				}
			}
		}
		
		//刷新 UI
		gdsSize = goods.size();
		Goods cgoods;
		
		int gsize,orderId;
		List<DisplayElement> controls = dlg.getControls();
		gsize = controls.size();
		for(int i=0;i<gsize;i++) {
			SlotControl c = (SlotControl)controls.get(i);
			c.setTag(null);
			c.setText(null);
			c.clearUIPainters();
			c.clearUIActions();
			c.clearShapes();
			
			if(i<gdsSize) {
				cgoods = goods.get(i);
				orderId = cgoods.getOrderId();
				if(orderId>=minOrderId && orderId<=maxOrderId) {
					c.setTag(cgoods);
					c.addUIPainter(cgoods,stepX,stepY,stepW,stepH);
					
					if(textAlign==-1) c.setText(String.valueOf(cgoods.getCount()));
					else c.setDigitalText(cgoods.getCount(),textAlign);
				}
			}
		}
	}
	
	/**
	 * 分解物品，返回分解后获得的材料集合
	 * @param pi 当前游戏玩家数据
	 * @param targetItem 要分解的物品
	 * @param decomposeIndex 分解方式的索引
	 * @return 分解得到的材料，金钱不足或背包放不下材料时返回null
	 */
	protected PartsElement[] decompose(PlayerInventory pi, GameItem targetItem, int decomposeIndex) {
		GameData gdData = Platform.getInstance().getGameDataAddin();
		
		//分解消耗的金钱
		CompositionPart dp = targetItem.getDecompositionParts()[decomposeIndex];
		// Property 16 is treated as money. The bag is only changed once the fee can be paid and
		// the bag has room for every material (a place per equipment unit, a kind per goods not
		// held); otherwise null is returned and nothing changes.
		int money = pi.getProperty(16) - dp.getMoney();
		// Free equipment places count holes as well as unused capacity: capacity 10, list length 6
		// with 2 holes and equipCount 4 gives 10-4=6. Kinds is the unused goods capacity.
		int places = Math.max(equipments.size(),equipCapacity) - equipCount, kinds = goodsCapacity - goodsKinds;
		for(PartsElement part:dp.getPartsElements()) {
			// Each equipment unit needs its own place; a goods material already held needs no new
			// kind.
			if(part.getItemType()==0) places -= part.getItemCount();
			else if(((Goods)gdData.getGoodsDatas()[part.getItemID()]).getCount()<=0) kinds--;
		}
		// The fee is only taken once the money and both rooms are enough.
		if(money>=0 && places>=0 && kinds>=0) {
			//更新金钱
			pi.setProperty(16, money);
			
			PartsElement[] parts = dp.getPartsElements();
			//仓库添加分解得到的材料
			for(PartsElement part:parts) {
				if(part.getItemType()==0) {
					for(int j=0;j<part.getItemCount();j++) {
						// Each unit becomes a new item created from the equipment.
						this.addEquipment(((Equipment)gdData.getEquipments()[part.getItemID()]).create());
					}
				}
				else {
					this.addGoods((Goods)gdData.getGoodsDatas()[part.getItemID()], part.getItemCount());
				}
			}
			return parts;
		}
		else return null;
	}
	
	/**
	 * 以指定物品为材料进行合成，返回合成的目标
	 * @param targetItem 作为合成材料的物品
	 * @return 合成得到的物品，无法合成时返回null
	 */
	protected GameItem compose(GameItem targetItem) {
		//获取可合成的物品列表，未获得配方返回null
		GameItem[] cmpItems = targetItem.getCanComposeItems();
		// A material with no product list composes nothing.
		if(cmpItems==null) return null;
		
		Goods elementGoods=null;
		
		//判断材料类型，物品材料需核对数量
		int materialType = 0;
		// materialType 0 means an equipment material and 1 means goods. elementGoods is only read
		// when materialType is 1.
		if(targetItem instanceof Goods) {
			materialType = 1;
			elementGoods = (Goods)targetItem;
		}
		
		boolean isComposedOk;
		byte elementType;
		short elementId;
		PartsElement[] elements;
		PartsElement element;
		CompositionPart[] recipes;
		
		GameItem product=null;
		GameData gdData = Platform.getInstance().getGameDataAddin();
		
		// Tries products in order, then each product's recipes and elements; the first element
		// matching the material whose other elements are all present decides the product.
		for(int i=0;i<cmpItems.length;i++) {
			product = cmpItems[i];

			recipes = product.getCompositionParts();
			for(int k=0;k<recipes.length;k++) {
				elements = recipes[k].getPartsElements();
				//查找与该材料匹配且数量足够的配方元素
				for(int c=0;c<elements.length;c++) {
					element = elements[c];
					elementType = element.getItemType();
					elementId = element.getItemID();
					
					// A recipe element matches only when its type and id equal the material's.
					// Equipment must also be in the bag, goods held in at least the required count.
					if(elementType==materialType && elementId==targetItem.getId() 
						&& ((materialType==0&&this.hasEquipmentOf((Equipment)targetItem)) || (materialType==1&&elementGoods.getCount()>=element.getItemCount()))) {
						
						//判断其余材料是否足够
						isComposedOk = true;
						// An equipment element needs any bag item of that equipment; a goods
						// element needs at least the required count.
						for(int b=0;b<elements.length;b++) {
							if(b!=c) {
								element = elements[b];
								if(element.getItemType()==0) {
									//检查是否满足装备需求
									if(!this.hasEquipmentOf(gdData.getEquipment(element.getItemID()))) {
										isComposedOk = false;
										break;
									}
								}
								else {
									//检查是否满足物品需求
									Goods gds = gdData.getGoods(element.getItemID());
									if(!this.hasGoods(gds) || gds.getCount()<element.getItemCount()) {
										isComposedOk = false;
										break;
									}
								}
							}
						}
						
						//成功找到合成目标，删除合成数据源
						if(isComposedOk) {
							// The product goes into the bag first; a bag that cannot take it
							// leaves everything as it was.
							int added = product instanceof Goods ? this.addGoods((Goods)product, 1)
									: this.addEquipment(((Equipment)product).create());
							// The bag is unchanged at this point, since the product is added
							// before any material is taken.
							if(added==-1) return null;
							// Every element is removed, including the one matched to the material;
							// each equipment element takes the first bag item with its id.
							for(int b=0;b<elements.length;b++) {
								element = elements[b];
								if(element.getItemType()==0) {
									//移除所需装备
									this.removeEquipmentById(gdData.getEquipment(element.getItemID()));
								}
								else {
									//扣除所需物品
									this.removeGoods(gdData.getGoods(element.getItemID()), element.getItemCount());
								}
							}

							// Returns the product from the list; for equipment the bag holds a
							// newly created item instead.
							return product;
						}
					}
				}
			}
		}
		// No recipe of any product matched with enough materials.
		return null;
	}

	/**
	 * The new capacity is used by later add checks only; nothing already in the bag is removed.
	 */
	public void setGoodsCapacity(int goodsCapacity) {
		this.goodsCapacity = goodsCapacity;
	}

	/**
	 * Same as setGoodsCapacity, for equipment places.
	 */
	public void setEquipCapacity(int equipCapacity) {
		this.equipCapacity = equipCapacity;
	}

	/**
	 * Clears both lists and sets them to null before dropping the instance.
	 */
	@Override
	public void release() {
		if(this.goods!=null) {
			// Stock lives on the shared Goods objects, so the next bag starts empty only once
			// their counts are 0.
			for(Goods g : this.goods) g.setCount(0);
			this.goods.clear();
			this.goods = null;
		}
		
		if(this.equipments!=null) {
			this.equipments.clear();
			this.equipments = null;
		}
		
		// Resets the shared game data, and clearing instance makes the next getInstance build a
		// new bag.
		Platform.getInstance().getGameDataAddin().reset();
		instance = null;
	}

	/**
	 * Writes goodsCapacity and the goods list length, then a short id and int count for each
	 * entry, count-0 entries included; then equipCapacity and the equipment list length, then per
	 * place a short id, or -1 for a hole, followed by the item's own data. load reads back in this
	 * order.
	 */
	@Override
	public void save(DataOutputStream dos) throws Exception {
		int size = this.goods.size();
		dos.writeInt(this.goodsCapacity);
		//保存物品
		dos.writeInt(size);
		Goods savedGoods;
		for(int i=0;i<size;i++) {
			savedGoods = this.goods.get(i);
			dos.writeShort(savedGoods.getId());
			dos.writeInt(savedGoods.getCount());
		}
		
		//保存装备，空位写入-1
		EquipmentItem equipItem;
		size = this.equipments.size();
		dos.writeInt(this.equipCapacity);
		dos.writeInt(size);
		for(int i=0;i<size;i++) {
			equipItem = this.equipments.get(i);
			if(equipItem==null) {
				dos.writeShort(-1);
			}
			else {
				dos.writeShort(equipItem.getEquipment().getId());
				equipItem.save(dos);
			}
		}
	}

	/**
	 * Clears the existing lists in place and rebuilds them from a stream written by save.
	 */
	@Override
	public void load(DataInputStream dis) throws Exception {
		GameData gd = Platform.getInstance().getGameDataAddin();
		int size;

		this.goodsCapacity = dis.readInt();
		//读取物品
		size = dis.readInt();
		this.goods.clear();
		// A goods kind the record doesn't hold is not held after the load.
		for(Goods g : gd.getGoodsDatas()) g.setCount(0);
		goodsKinds = 0;
		short id;
		int count;
		Goods loadGoods;
		
		for(int i=0;i<size;i++) {
			id = dis.readShort();
			count = dis.readInt();

			// The saved id indexes the goods data array, so the same shared Goods object is
			// reused.
			loadGoods = (Goods)gd.getGoodsDatas()[id];
			loadGoods.setCount(count);
			this.goods.add(loadGoods);
			
			// Count-0 entries keep their place in the list but are not counted as kinds.
			if(count>0) goodsKinds++;
		}
		
		//读取装备
		this.equipCapacity = dis.readInt();
		EquipmentItem equipItem;
		size = dis.readInt();
		this.equipments.clear();
		equipCount = 0;
		for(int i=0;i<size;i++) {
			id = dis.readShort();
			// A -1 id restores a hole. Every item is appended at its saved place, so the holes and
			// the indices stay as they were saved.
			if(id==-1) {
				this.equipments.add(null);
			}
			else {
				// A new item is made from the equipment, reads its own saved data, and is bound
				// just like addEquipment would bind it.
				equipItem = ((Equipment)gd.getEquipments()[id]).create();
				equipItem.load(dis);
				equipItem.getEquipment().bindItem(equipItem);
				this.equipments.add(equipItem);
				equipCount++;
			}
		}
	}
}
