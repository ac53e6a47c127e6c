package com.applovin.impl.mediation.debugger.list;

import android.graphics.Color;
import android.text.SpannedString;

import com.applovin.sdk.R;

public abstract class DebuggerListItem
{
    protected ViewType viewType;
    protected SpannedString text;
    protected SpannedString detailText;

    protected int textColor = Color.BLACK;
    protected int detailTextColor = Color.BLACK;

    public DebuggerListItem(ViewType viewType)
    {
        this.viewType = viewType;
    }

    /**
     * COUNT is a sentinel whose id equals the number of real types, so item view type ids fall in
     * [0, getViewTypeCount()).
     */
    public static int getViewTypeCount()
    {
        return ViewType.COUNT.getId();
    }

    public int getItemViewType()
    {
        return viewType.getId();
    }

    public int getLayoutId()
    {
        return viewType.getLayoutResId();
    }

    public SpannedString getText()
    {
        return text;
    }

    public int getTextColor()
    {
        return textColor;
    }

    /**
     * Get resource ID of the icon to show in the main section.
     * Will be tinted w/ the return value of {@link #getIconColor()}.
     */
    public int getIconResId()
    {
        // 0 means no icon, and the view holder hides an icon unless its id is positive.
        return 0;
    }

    /**
     * The color to tint the icon resource as per {@link #getIconResId()}.
     */
    public int getIconColor()
    {
        return 0;
    }

    /**
     * Get resource ID of the icon to show in the secondary section.
     * Will be tinted w/ the return value of {@link #getSecondaryIconColor()}.
     */
    public int getSecondaryIconResId()
    {
        return 0;
    }

    /**
     * The color to tint the secondary icon resource as per {@link #getSecondaryIconResId()}.
     */
    public int getSecondaryIconColor()
    {
        return 0;
    }

    public SpannedString getDetailText()
    {
        return detailText;
    }

    public int getDetailTextColor()
    {
        return detailTextColor;
    }

    /**
     * Rows are not selectable unless a subclass overrides this.
     */
    public boolean isSelectable()
    {
        return false;
    }

    /**
     * Ids must stay consecutive from 0 and COUNT must stay last, one past the highest real id.
     * Adding a type means renumbering COUNT.
     */
    public enum ViewType
    {
        SECTION( 0 ),
        SIMPLE( 1 ),
        DETAIL( 2 ),
        RIGHT_DETAIL( 3 ),
        COUNT( 4 );

        private final int id;

        ViewType(final int id)
        {
            this.id = id;
        }

        public int getLayoutResId()
        {
            if ( this == SECTION )
            {
                return R.layout.list_section;
            }
            else if ( this == SIMPLE )
            {
                return android.R.layout.simple_list_item_1;
            }
            else if ( this == DETAIL )
            {
                return R.layout.list_item_detail;
            }
            else
            {
                // Any other type, including COUNT, falls back to the right-detail layout.
                return R.layout.list_item_right_detail;
            }
        }

        public int getId()
        {
            return id;
        }
    }
}
