package com.fenrarex.canceled.effects;

import com.fenrarex.ui.event.DisposeListener;
import com.fenrarex.ui.event.EventHub;
import com.fenrarex.ui.event.SelectEvent;
import com.fenrarex.ui.event.SelectListener;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.frame.Dialog;
import com.fenrarex.canceled.core.frame.DialogItem;
import com.fenrarex.canceled.frame.DialogOption;
import com.fenrarex.canceled.core.frame.TextBox;
import com.fenrarex.canceled.frame.UiAddin;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.zka.Onsp.action.SetSwitchAction;
import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.game.data.TableEntry;

/**
 * Shows a selection dialog and stores the chosen index in a table entry.
 */
public class SelectDialogAction extends FinishableAction {

    private SetSwitchAction info;
    private TextBox textLabel;
    private DialogOption listControl;
    private TableEntry entry;

    /**
     * Sets the reference to a SetSwitchAction and starts the action. The SetSwitchAction
     * gives the table index and the dialog id.
     * @param info The reference of the SetSwitchAction.
     */
    public void start(final SetSwitchAction info) {
        this.info = info;
        // The finished state comes from the switch's finished flag, and when it is set
        // FinishableAction's tick stops refreshing.
        this.setFinished(info.getFinished());
        final GameData gameData = Platform.getInstance().getGameDataAddin();
        // The variable index picks the table entry that receives the chosen index.
        this.entry = (TableEntry) gameData.getTables()[this.info.getVariableIndex()];
        // The dialog name is the dialog id as an integer followed by ".u", so 12 gives "12.u".
        final Dialog dialog = UiAddin.getInstance().createDialog(((int)this.info.getDialogId()) + ".u");
        dialog.showDialog();
        // Disposing this dialog switches to scene 1 through ClickAction.
        this.attachDialog(dialog);
    }

    /**
     * Sets references of the dialog controls to appropriate members.
     * @param dialog   The dialog that contains the following controls.
     * @param textBox  A text control.
     * @param listBox  A list control.
     */
    public void bind(final Dialog dialog, final TextBox textBox, final DialogOption listBox) {
        this.textLabel = textBox;
        this.listControl = listBox;
        // The control references are dropped when the dialog is disposed.
        dialog.addDisposeListener(new DisposeListener() {
            @Override
            public void onDispose(final Object eventSource, final EventHub eventHub) {
                SelectDialogAction.this.textLabel = null;
                SelectDialogAction.this.listControl = null;
            }
        });
        this.listControl.addSelectListener(new SelectListener() {
            @Override
            public void onSelect(final Object eventSource, final SelectEvent event) {
                // The selection is stored before the dialog closes, because closing leads to
                // disposal.
                SelectDialogAction.this.entry.setSelectedIndex(listBox.getSelectedIndex());
                dialog.close();
            }
        });
        final String text = EventOperations.replacePlayerName(this.entry.getName());
        this.textLabel.setText(text);
        final int[] ids = this.entry.getIds();
        // Adds one list item per id in id order, with player names substituted into each text.
        for (int i = 0; i < ids.length; ++i) {
            // Clone the template list item for each entry.
            final DialogItem item = (DialogItem) this.listControl.getSrcListItem().clone();
            item.setText(EventOperations.replacePlayerName(
                    Platform.getInstance().getText(ids[i])));
            this.listControl.add(item);
        }
    }
}
