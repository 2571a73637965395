package com.example.babysleepingsound.sound;

public class MySoundModel {
    public String name;
    public int intId;
    /**
     * Package-private; set true when the singleton adds the model.
     */
    boolean ready;

    public MySoundModel(String name, int intId) {
        this.name = name;
        this.intId = intId;
    }
}
