/*
 * Stores and restores the user's background in the private "userData" preferences, either as a PNG
 * bitmap encoded to Base64 under bgImage or as a drawable resource id under bgId. Saving a
 * resource id clears bgImage, while saving a bitmap leaves the old bgId in place. load applies the
 * stored or default gradient drawable to the view on the UI thread, then returns the decoded
 * bitmap, or null when none is stored.
 */
package com.example.babysleepingsound.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;

import com.example.babysleepingsound.R;

import java.io.ByteArrayOutputStream;

public class BackgroundManager {
    public static String encodeToBase64(Bitmap image) {
        // A null image is stored as an empty string, which load reads as having no custom bitmap.
        if (image == null)
            return "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public static void save(Context context, Bitmap bm){
        SharedPreferences sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("bgImage", encodeToBase64(bm));
        // commit writes synchronously, so the value is persisted before this method returns.
        editor.commit();
    }

    public static void save(Context context, int res){
        SharedPreferences sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clearing the bitmap makes load return null, so only the chosen resource shows.
        editor.putString("bgImage", "");
        editor.putInt("bgId", res);
        editor.commit();
    }

    /**
     * The context must be an Activity, because it is cast to call runOnUiThread.
     */
    public static Bitmap load(Context context, View layoutBg){
        SharedPreferences sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        String data = sp.getString("bgImage", "");
        int bgId = sp.getInt("bgId", R.drawable.custom_bg_gradiant);
        // set background
        ((Activity)context).runOnUiThread(()->layoutBg.setBackground(context.getDrawable(bgId)));

        if(data.equals(""))
            return null;
        return decodeBase64(data);
    }

    public static int getBackgroundId(Context context){
        SharedPreferences sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        return sp.getInt("bgId", R.drawable.custom_bg_gradiant);
    }
}
