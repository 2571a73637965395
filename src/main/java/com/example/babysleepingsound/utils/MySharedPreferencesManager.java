/*
 * Opens the app's private SharedPreferences file, whose name comes from a string resource, so that
 * callers share one store.
 */
package com.example.babysleepingsound.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.babysleepingsound.R;

public class MySharedPreferencesManager {
    public static SharedPreferences create(Context context){
        return context.getSharedPreferences(context.getString(R.string.share_reference_name), Context.MODE_PRIVATE);
    }
}
