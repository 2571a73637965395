/*
 * Static helpers for the user's recordings, where each entry has a display name and a file path
 * that serves as its key. The list is stored in SharedPreferences as a JSON array holding only
 * name and fileName, so players are never stored. The editing and playback helpers change the list
 * passed in, stop or start players on its entries, and return that same list. addAudio and
 * editAudio also save it.
 */
package com.example.babysleepingsound.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.example.babysleepingsound.utils.MySharedPreferencesManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordAudioManager {
    public static final String dataName = "myRecordAudio";
    public static final String fieldName = "name";
    public static final String fieldFileName = "fileName";

    public static String getPath() {
        // All recordings go in one folder at the root of external storage. The trailing slash lets
        // a file name be appended directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/BabySleepingSounds/";
    }

    /**
     * The file is named after the current second, so a recording made at 14:05:09 ends in
     * -14-05-09.3gp. Two recordings in the same second get the same name.
     */
    public static String generateFileName() {
        Calendar c = new GregorianCalendar();
        // HH is the 24-hour clock, so recordings twelve hours apart get different names.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String time = formatter.format(c.getTime());
        return getPath() + time + ".3gp";
    }

    /**
     * Returns the first unused name from audio1 to audio99, so gaps are reused: with audio1 and
     * audio3 taken, the result is audio2. When all 99 are taken it returns an empty string.
     */
    public static String generateAudioName(ArrayList<RecordAudioModel> mylist) {
        for (int i = 1; i < 100; i++) {
            String name = "audio" + i;
            for (RecordAudioModel m : mylist) {
                if (m.name.equals(name)) {
                    name = "";
                    break;
                }
            }
            if (!name.equals("")) {
                return name;
            }
        }
        return "";
    }

    /**
     * Rewrites the whole stored array from the list, in list order, and commit writes it
     * synchronously. Any failure is printed and nothing is saved.
     */
    public static void saveData(Context context, ArrayList<RecordAudioModel> mList) {
        try {
            SharedPreferences prefs = MySharedPreferencesManager.create(context);
            JSONArray jsonArray = new JSONArray();
            for (RecordAudioModel myaudioModel : mList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(fieldName, myaudioModel.name);
                jsonObject.put(fieldFileName, myaudioModel.fileName);
                jsonArray.put(jsonObject);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(dataName, jsonArray.toString());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or empty stored value fails to parse and gives an empty list. An entry lacking
     * either field does the same, so one bad entry drops the whole list.
     */
    public static ArrayList<RecordAudioModel> loadAudio(Context context) {
        try {
            String aStr = MySharedPreferencesManager.create(context).getString(dataName, "");
            JSONArray array = new JSONArray(aStr);
            ArrayList<RecordAudioModel> retVal = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                RecordAudioModel m = new RecordAudioModel();
                m.name = array.getJSONObject(i).getString(fieldName);
                m.fileName = array.getJSONObject(i).getString(fieldFileName);
                retVal.add(m);
            }
            return retVal;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * If the file is already gone, the list comes back unchanged even if an entry still points at
     * it. Otherwise the first matching entry's player is stopped, the entry is removed and the
     * file is deleted.
     */
    public static ArrayList<RecordAudioModel> deleteAudio(Context context, ArrayList<RecordAudioModel> mList, String filename) {
        try {
            File f = new File(filename);
            if (f.exists() == false) {
                return mList;
            }
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).fileName.equals(filename)) {
                    mList.get(i).stopAudio();
                    mList.remove(i);
                    break;
                }
            }
            new File(filename).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * Replaces the entry's file and player in place, deletes the old file unless it is the new one
     * (a rename only), and saves the list. An empty new name keeps the old one.
     */
    public static ArrayList<RecordAudioModel> editAudio(Context context, ArrayList<RecordAudioModel> mList, String oldFileName, RecordAudioModel m) {
        for (RecordAudioModel record : mList) {
            if (record.fileName.equals(oldFileName)) {
                record.stopAudio();
                if (!oldFileName.equals(m.fileName) && new File(oldFileName).exists()) {
                    new File(oldFileName).delete();
                }
                if (!m.name.equals("")) {
                    record.name = m.name;
                }
                record.fileName = m.fileName;
                record.loopMediaPlayer = m.loopMediaPlayer;
                break;
            }
        }
        saveData(context, mList);
        return mList;
    }

    public static ArrayList<RecordAudioModel> addAudio(Context context, ArrayList<RecordAudioModel> mList, RecordAudioModel m) {
        mList.add(m);
        saveData(context, mList);
        return mList;
    }

    /**
     * First drops entries whose files no longer exist; i-- revisits the index that the next entry
     * slid into. Then button i shows entry i by name, with its path as the tag, and the parents of
     * buttons past the end of the list are hidden. A playing entry's button pulses between full
     * and 90% size around its centre every half second.
     */
    public static ArrayList<RecordAudioModel> updateViewItem(ArrayList<RecordAudioModel> mList, Button[] buttonViews) {
        for (int i = 0; i < mList.size(); i++) {
            File f = new File(mList.get(i).fileName);
            if (f.exists() == false) {
                mList.remove(i);
                i--;
            }
        }
        for (int i = 0; i < buttonViews.length; i++) {
            View view = (View) buttonViews[i].getParent();

            if (mList.size() <= i) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                buttonViews[i].setText(mList.get(i).name);
                buttonViews[i].setTag(mList.get(i).fileName);
                if (mList.get(i).isPlaying()) {
                    Animation anim = new ScaleAnimation(1f, .9f, 1f, .9f, buttonViews[i].getWidth() / 2f, buttonViews[i].getHeight() / 2f);
                    anim.setDuration(500);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setFillAfter(true);
                    buttonViews[i].startAnimation(anim);
                } else {
                    buttonViews[i].clearAnimation();
                }
            }
        }
        return mList;
    }

    /**
     * Makes one pass over the list. Every playing entry is stopped, the tapped one included, so a
     * second tap turns it off. A tapped entry that is not playing but still holds a player is
     * stopped; one without a player is started. Example: tapping B while A plays stops A and
     * starts B.
     */
    public static ArrayList<RecordAudioModel> playAudio(Context context, ArrayList<RecordAudioModel> mList, String mPath) {
        for (RecordAudioModel m : mList) {
            if (m.isPlaying()) {
                m.stopAudio();
            } else {
                if (m.fileName.equals(mPath)) {
                    if (m.loopMediaPlayer != null) {
                        m.stopAudio();
                    } else {
                        m.startAudio(context);
                    }
                }
            }
        }
        return mList;
    }

    /**
     * Returns -1 when no entry has that path.
     */
    public static int getIndexAudio(ArrayList<RecordAudioModel> mList, String fileName) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).fileName.equals(fileName)) {
                return i;
            }
        }
        return -1;
    }

    public static void updateVolume(ArrayList<RecordAudioModel> mList) {
        for (RecordAudioModel m : mList) {
            m.updateVolume();
        }
    }

    public static boolean isPlaying(ArrayList<RecordAudioModel> mList) {
        for (RecordAudioModel myaudioModel : mList) {
            if (myaudioModel.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    public static void resume(Context context, ArrayList<RecordAudioModel> mList) {
        for (RecordAudioModel m : mList) {
            m.resume(context);
        }
    }

    public static void pause(ArrayList<RecordAudioModel> mList) {
        for (RecordAudioModel m : mList) {
            m.pause();
        }
    }
}
