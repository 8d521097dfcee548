/*
 * Reads and writes single key/value settings in one private SharedPreferences file named
 * "globl_setting", which every method here shares. A key written by setInt is read back by getInt
 * under the same key. Each method takes the Context on every call. With a null Context the getters
 * return the caller's default, and the setters and remove do nothing.
 */
package com.evvirio.echat.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 自定义工具类通用设置工具类，用于在SharedPreferences中保存值
 *
 */
public class GlobalSettings 
{

    /**
     * A key stored under a different type makes the SharedPreferences getter throw
     * ClassCastException, and nothing here catches it.
     */
    public static int getInt(Context context, String strKey, int defValue)
    {
        if(context != null)
            return context.getSharedPreferences("globl_setting", Context.MODE_PRIVATE).getInt(strKey, defValue);
        else
            return defValue;
    }

    public static long getLong(Context context, String strKey, long defValue)
    {
        if(context != null)
            return context.getSharedPreferences("globl_setting", Context.MODE_PRIVATE).getLong(strKey, defValue);
        else
            return defValue;
    }

    public static String getString(Context context, String strKey, String defValue)
    {
        if(context != null)
            return context.getSharedPreferences("globl_setting", Context.MODE_PRIVATE).getString(strKey, defValue);
        else
            return defValue;
    }
    
    public static void remove(Context context, String strKey)
    {
        if(context != null)
        {
            SharedPreferences.Editor editor = context.getSharedPreferences("globl_setting", Context.MODE_PRIVATE).edit();
            editor.remove(strKey);
            // commit() writes synchronously, so the change is on disk when the method returns, but
            // the caller's thread blocks meanwhile.
            editor.commit();
        }
    }

    public static boolean getBoolean(Context context, String strKey, boolean defValue)
    {
        if(context != null)
            return context.getSharedPreferences("globl_setting", Context.MODE_PRIVATE).getBoolean(strKey, defValue);
        else
            return defValue;
    }


    /**
     * Each setter opens its own editor and commits one key, so several settings changed together
     * are written as separate commits.
     */
    public static void setInt(Context context, String strKey, int value)
    {
        if(context != null)
        {
            SharedPreferences.Editor editor = context.getSharedPreferences("globl_setting", Context.MODE_PRIVATE).edit();
            editor.putInt(strKey, value);
            editor.commit();
        }
    }


    public static void setLong(Context context, String strKey, long value)
    {
        if(context != null)
        {
            SharedPreferences.Editor editor = context.getSharedPreferences("globl_setting", Context.MODE_PRIVATE).edit();
            editor.putLong(strKey, value);
            editor.commit();
        }
    }


    public static void setString(Context context, String strKey, String value)
    {
        if(context != null)
        {
            SharedPreferences.Editor editor = context.getSharedPreferences("globl_setting", Context.MODE_PRIVATE).edit();
            editor.putString(strKey, value);
            editor.commit();
        }
    }


    public static void setBoolean(Context context, String strKey, boolean value)
    {
        if(context != null)
        {
            SharedPreferences.Editor editor = context.getSharedPreferences("globl_setting", Context.MODE_PRIVATE).edit();
            editor.putBoolean(strKey, value);
            editor.commit();
        }
    }
}
