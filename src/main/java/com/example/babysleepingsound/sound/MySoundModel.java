/*
 * Pairs a sound's lookup name with its raw resource id; ready is set once the sound joins the mix.
 */
package com.example.babysleepingsound.sound;

public class MySoundModel {
    public String name;
    public int resId;
    boolean ready;

    public MySoundModel(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }
}
