/*
 * Robolectric test of ListItemViewHolder.bind: a DETAIL item with fixed colours is bound into a
 * row inflated from its own layout, then the same holder is rebound to an item with no detail and
 * no icon to check that those views are hidden again.
 */
package com.applovin.impl.mediation.debugger.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListItemViewHolderTest
{
    /**
     * Sets DebuggerListItem's text fields directly; red text, blue detail and a green icon tint
     * let each assertion tell which colour went where.
     */
    static class Item extends DebuggerListItem
    {
        private final int iconResId;

        Item(String text, String detail, int iconResId)
        {
            super( ViewType.DETAIL );
            this.text = new SpannedString( text );
            // A null detail keeps detailText null, which bind is expected to show as a gone detail
            // view.
            this.detailText = detail == null ? null : new SpannedString( detail );
            this.textColor = Color.RED;
            this.detailTextColor = Color.BLUE;
            // 0 stands for no icon; the second bind uses it to expect a gone icon view.
            this.iconResId = iconResId;
        }

        @Override
        public int getIconResId()
        {
            return iconResId;
        }

        @Override
        public int getIconColor()
        {
            return Color.GREEN;
        }
    }

    @Test
    public void bindFillsTheRowAndHidesWhatTheItemLacks()
    {
        Item full = new Item( "Network", "granted", android.R.drawable.ic_dialog_info );
        // The item's own layout id gives the row the views bind expects; a null parent suffices
        // since the row is never attached.
        View row = LayoutInflater.from( RuntimeEnvironment.getApplication() ).inflate( full.getLayoutId(), null );
        ListItemViewHolder holder = new ListItemViewHolder();
        holder.textView = row.findViewById( R.id.textView );
        holder.detailView = row.findViewById( R.id.detailView );
        holder.icon = row.findViewById( R.id.icon );
        holder.secondaryIcon = row.findViewById( R.id.secondaryIcon );
        // Fails early if the layout lacks the secondary icon, since the test expects bind to hide
        // it.
        assertNotNull( holder.secondaryIcon );

        holder.bind( full );
        assertEquals( "Network", holder.textView.getText().toString() );
        assertEquals( Color.RED, holder.textView.getCurrentTextColor() );
        assertEquals( View.VISIBLE, holder.detailView.getVisibility() );
        assertEquals( "granted", holder.detailView.getText().toString() );
        assertEquals( Color.BLUE, holder.detailView.getCurrentTextColor() );
        assertEquals( View.VISIBLE, holder.icon.getVisibility() );
        // A non-null colour filter shows bind applied the item's icon colour.
        assertNotNull( holder.icon.getColorFilter() );
        assertEquals( View.GONE, holder.secondaryIcon.getVisibility() );

        // The same row reused for an item with no detail and no icon.
        holder.bind( new Item( "Other", null, 0 ) );
        assertEquals( "Other", holder.textView.getText().toString() );
        assertEquals( View.GONE, holder.detailView.getVisibility() );
        assertEquals( View.GONE, holder.icon.getVisibility() );
    }
}
