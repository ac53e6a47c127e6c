/*
 * Reads a JSON spec into an immutable record of a name, a description and an existence flag, all
 * computed once in the constructor. The flag comes either from an "existence_classes" list or from
 * a single "existence_class" string.
 */
package com.applovin.impl.mediation.debugger.list;

import com.applovin.impl.sdk.SdkContext;
import com.applovin.impl.sdk.utils.JsonUtils;
import com.applovin.impl.sdk.utils.StringUtils;

import org.json.JSONObject;

import java.util.List;

public class ExistenceCheckSpec
{
    private final boolean existent;
    private final String description;
    private final String name;

    ExistenceCheckSpec(JSONObject spec, SdkContext sdk)
    {
        name = JsonUtils.getString( spec, "name", "", sdk );
        description = JsonUtils.getString( spec, "description", "", sdk );

        // When getList yields a list, "existence_class" is never consulted; an empty list, or one
        // whose entries all fail isValidString, leaves existent false.
        final List<String> existenceClasses = JsonUtils.getList( spec, "existence_classes", null, sdk );
        if ( existenceClasses != null )
        {
            boolean exists = false;
            for ( String existenceClass : existenceClasses )
            {
                if ( StringUtils.isValidString( existenceClass ) )
                {
                    // One passing entry settles the result, so the rest of the list is skipped.
                    exists = true;
                    break;
                }
            }

            existent = exists;
        }
        else
        {
            String existenceClass = JsonUtils.getString( spec, "existence_class", "", sdk );
            existent = StringUtils.isValidString( existenceClass );
        }
    }

    public boolean isExistent()
    {
        return existent;
    }

    public String getDescription()
    {
        return description;
    }

    public String getName()
    {
        return name;
    }
}
