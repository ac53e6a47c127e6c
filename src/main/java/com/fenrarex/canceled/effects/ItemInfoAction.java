/*
 * Opens a dialog for a shop dialog action and fills its goods and equipment lists from the slot
 * table that the action selects. start must run before fill, because fill reads the stored
 * action's slot table index. Disposing the dialog switches to scene 1 through ClickAction's
 * listener. Each tick refreshes and applies the owner's view, with no busy check.
 */
package com.fenrarex.canceled.effects;

import com.fenrarex.ui.control.DisplayElement;
import com.fenrarex.canceled.frame.Dialog;
import com.fenrarex.canceled.core.frame.DialogItem;
import com.fenrarex.canceled.frame.DialogOption;
import com.fenrarex.canceled.frame.UiAddin;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.zka.Onsp.action.ShopDialogAction;
import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.core.data.ItemData;
import com.fenrarex.canceled.core.data.ItemSlots;
import com.fenrarex.canceled.core.data.Painter;

import java.util.List;

/**
 * Shows a dialog listing the goods and equipment of a slot table.
 */
public class ItemInfoAction extends ClickAction {

    private GameData gameData;
    private ShopDialogAction itemInfo;
    private Painter painter;

    {
        // Game data and its painter are taken once at construction and shared by every fill.
        this.gameData = Platform.getInstance().getGameDataAddin();
        this.painter = this.gameData.getPainter();
    }

    public void start(final ShopDialogAction itemInfo) {
        this.itemInfo = itemInfo;
        // The dialog name is the dialog id as an integer plus ".u", and the slot table index picks
        // the slot table in fill.
        final Dialog dialog = UiAddin.getInstance().createDialog(((int)itemInfo.getDialogId()) + ".u");
        dialog.showDialog();
        this.attachDialog(dialog);
    }

    /**
     * 绑定参数并填充武器/物品列表
     */
    public void fill(final DialogOption goodsList, final DialogOption equipList,
            final int itemOffset, int animGroup) {
        final ItemSlots slotsData = (ItemSlots) this.gameData.getSlotTables()[this.itemInfo.getSlotTableIndex()];
        // Goods use type 0 and equipment type 1; the type picks which data array fillSlots indexes
        // by slot number.
        this.fillSlots((byte)0, slotsData.getGoodsSlots(), goodsList, itemOffset, animGroup);
        this.fillSlots((byte)1, slotsData.getEquipSlots(), equipList, itemOffset, animGroup);
    }

    @Override
    public void onTick() {
        this.owner.refreshView();
        this.owner.applyChanges();
    }

    private void fillSlots(final byte type, final short[] slots, final DialogOption bindList,
            final int itemOffset, final int animGroup)
    {
        // A null list is skipped, so a dialog with only one of the two lists fills just that one.
        if (bindList == null) {
            return;
        }
        final List<DisplayElement> controlList = bindList.getControls();
        // The loop runs over the slots, so the list must hold at least as many controls as there
        // are slots.
        for (int i = 0; i < slots.length; ++i) {
            final DialogItem item = (DialogItem) controlList.get(i);
            final short slot = slots[i];
            ItemData itemData = null;
            switch (type) {
            case 0:
                itemData = (ItemData) this.gameData.getGoodsDatas()[slot];
                break;
            case 1:
                itemData = (ItemData) this.gameData.getEquipments()[slot];
                break;
            default:
                break;
            }
            // Each item keeps its data as its tag. It draws the item data and then the shared
            // painter, both with the same offset and animation group.
            item.setTag(itemData);
            item.addUIPainter(itemData, itemOffset, animGroup);
            item.addUIPainter(this.painter, itemOffset, animGroup);
            item.setText(itemData.getName() + "\n" + itemData.getPrice());
        }
    }
}
