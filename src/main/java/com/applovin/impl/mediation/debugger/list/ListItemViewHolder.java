/*
 * Holds the row views for one debugger list item, fills them from a DebuggerListItem in bind and
 * keeps that item for getItem. textView must be set before bind; detailView and both icons may be
 * null, and their part of the row is then skipped.
 */
package com.applovin.impl.mediation.debugger.list;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ListItemViewHolder
{
    private DebuggerListItem item;
    public TextView textView;
    public TextView detailView;
    public ImageView icon;
    public ImageView secondaryIcon;

    public DebuggerListItem getItem()
    {
        return item;
    }

    public void bind(DebuggerListItem item)
    {
        this.item = item;

        textView.setText( item.getText() );
        textView.setTextColor( item.getTextColor() );

        if ( detailView != null )
        {
            // Detail text is shown only when it is non-null and non-empty; otherwise the view is
            // set to GONE so it takes no space in the row.
            if ( !TextUtils.isEmpty( item.getDetailText() ) )
            {
                detailView.setVisibility( View.VISIBLE );
                detailView.setText( item.getDetailText() );
                detailView.setTextColor( item.getDetailTextColor() );
            }
            else
            {
                detailView.setVisibility( View.GONE );
            }
        }

        if ( icon != null )
        {
            // A resource ID of 0, the DebuggerListItem default, hides the icon; each branch sets
            // visibility explicitly, so the outcome never depends on the view's earlier state.
            if ( item.getIconResId() > 0 )
            {
                icon.setImageResource( item.getIconResId() );
                icon.setColorFilter( item.getIconColor() );
                icon.setVisibility( View.VISIBLE );
            }
            else
            {
                icon.setVisibility( View.GONE );
            }
        }

        if ( secondaryIcon != null )
        {
            if ( item.getSecondaryIconResId() > 0 )
            {
                secondaryIcon.setImageResource( item.getSecondaryIconResId() );
                secondaryIcon.setColorFilter( item.getSecondaryIconColor() );
                secondaryIcon.setVisibility( View.VISIBLE );
            }
            else
            {
                secondaryIcon.setVisibility( View.GONE );
            }
        }
    }
}
