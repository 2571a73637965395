/*
 * Runs seven-day free trials for named features and keeps each trial's state in the shared
 * preferences under the feature's key. An empty value means the trial was never started, a
 * dd-MM-yyyy date is the day it expires, and "x" marks it as expired. startFreeTrial writes a date
 * only from the empty state, and checkTrialStatus compares that date with now and replaces it with
 * "x" once it has passed. getTrialExpire reports the whole days left, and because "x" is not empty
 * an expired trial cannot be started again.
 */
package com.example.babysleepingsound.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class TrialFeatureManager {
    public static final int FREE_TIME = 7;
    public static final String unlockSoundDataName = "trialUnlockSoundDate";
    public static final String unlockRecordDataName = "trialUnlockRecordDate";
    public static final String changeBackgroundDataName = "trialChangeBackgroundDate";

    public static String getExpiredDate(SharedPreferences preferences, String trialName){
        return preferences.getString(trialName, "");
    }

    public static boolean checkTrialStatus(Context context, String name){
        SharedPreferences sp = MySharedPreferencesManager.create(context);
        String expiredDate = getExpiredDate(sp, name);
        if(expiredDate.equals("") || expiredDate.equals("x"))
            return false;
        try{
            Calendar now = new GregorianCalendar();
            Calendar expire = getCalendarByString(expiredDate);

            // The parsed expiry is midnight at the start of the stored day, so the trial stops
            // counting as active as soon as that day begins.
            if (expire.compareTo(now) == 1)
                return true;

            SharedPreferences.Editor editor = sp.edit();
            // Writing "x" makes later checks return false without parsing and blocks any restart.
            editor.putString(name, "x");
            Log.d("trial ss", "checkTrialStatus: "+expire.getTime());

            editor.commit();
            return false;
        }catch (Exception ignored){
            // error
        }
        return false;
    }

    public static boolean startFreeTrial(Context context, String name){
        // return true when start free trial successfully otherwise return false;
        SharedPreferences sp = MySharedPreferencesManager.create(context);
        if (!checkCanStartFreeTrial(sp, name))
            return false;
        try{
            Calendar expire = new GregorianCalendar();
            // Only the day survives formatting, so a trial started today ends at the midnight that
            // begins the seventh day after today.
            expire.add(Calendar.DAY_OF_MONTH, FREE_TIME);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String date = dateFormat.format(expire.getTime());

            SharedPreferences.Editor editor = sp.edit();
            Log.d("Trial", "startFreeTrial: "+date);
            editor.putString(name, date);

            editor.commit();
            return true;
        }catch (Exception ignored){
            // error
        }
        return false;
    }

    public static Calendar getCalendarByString(String date){
        String[] dateSplit = date.split("-");
        // Calendar months are zero-based, hence the -1. The input needs three dash-separated
        // numbers, or parsing throws.
        return new GregorianCalendar( Integer.parseInt(dateSplit[2]),
                Integer.parseInt(dateSplit[1])-1, Integer.parseInt(dateSplit[0]));
    }

    public static boolean checkCanStartFreeTrial(SharedPreferences sp, String name){
        // Only a key that was never set allows a trial, so both a live date and "x" block it.
        return sp.getString(name, "").equals("");
    }

    public static long getTrialExpire(Context context, String name){
        try {
            SharedPreferences sp = MySharedPreferencesManager.create(context);
            String expiredDate = getExpiredDate(sp, name);
            String[] dateSplit = expiredDate.split("-");
            Calendar now = new GregorianCalendar();
            Calendar expireDate = getCalendarByString(expiredDate);
            long tn = now.getTimeInMillis();
            long td = expireDate.getTimeInMillis();
            Log.d("trial", tn+", - , "+td+"\n"+dateSplit[0]+" "+dateSplit[1]+dateSplit[2]);
            Log.d("trial", ""+expireDate.getTime());
            Log.d("trial dd", Integer.parseInt(dateSplit[2])+", "+Integer.parseInt(dateSplit[1])+", "+
                    Integer.parseInt(dateSplit[0]));
            // toDays truncates, so an expiry 30 hours away gives 1, and a passed expiry gives zero
            // or a negative value. An empty or "x" value has no third part, which throws and
            // returns 0.
            return TimeUnit.MILLISECONDS.toDays(td-tn);
        } catch (Exception ignored){
            // no expire date
        }
        return 0;
    }
}
