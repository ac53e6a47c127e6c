package com.applovin.impl.sdk.utils;

import com.applovin.impl.sdk.SdkContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the AppLovin SDK's JSON helpers: typed reads with a default for an absent or
 * unreadable value; a JSON null in a list is read as null.
 */
public class JsonUtils
{
    public static String getString(JSONObject json, String key, String defaultValue, SdkContext sdk)
    {
        if ( json == null || json.isNull( key ) ) return defaultValue;
        return json.optString( key, defaultValue );
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(JSONObject json, String key, List<T> defaultValue, SdkContext sdk)
    {
        JSONArray array = json != null ? json.optJSONArray( key ) : null;
        if ( array == null ) return defaultValue;
        List<T> list = new ArrayList<>( array.length() );
        for ( int i = 0; i < array.length(); i++ )
        {
            list.add( array.isNull( i ) ? null : (T) array.opt( i ) );
        }
        return list;
    }
}
