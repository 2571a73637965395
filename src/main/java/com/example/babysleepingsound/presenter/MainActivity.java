/*
 * Runs a sound-mixing screen. Tapping sound tiles adds looping sounds to the shared
 * MyMultiPlayerSingleton, the hum buttons pick one hum track, and user voice recordings are
 * captured with MediaRecorder and replayed through RecordAudioManager. A one-second Timer counts
 * the singleton's timeCounting field down and pauses all playback when a set countdown runs out.
 * Billing callbacks work out pro status from owned products and subscriptions. Pro status, or a
 * date-based free trial, unlocks the locked sounds, custom backgrounds and recording, and it also
 * controls the upgrade buttons and ads. initAdmob is called from onBillingInitialized, so
 * interstitialAd is only assigned after billing has initialized.
 */
package com.example.babysleepingsound.presenter;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.example.babysleepingsound.R;
import com.example.babysleepingsound.sound.LoopMediaPlayer;
import com.example.babysleepingsound.sound.MyMultiPlayerSingleton;
import com.example.babysleepingsound.sound.RecordAudioManager;
import com.example.babysleepingsound.sound.RecordAudioModel;
import com.example.babysleepingsound.utils.AdMobManager;
import com.example.babysleepingsound.utils.BackgroundManager;
import com.example.babysleepingsound.utils.MySharedPreferencesManager;
import com.example.babysleepingsound.utils.TrialFeatureManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.nex3z.flowlayout.FlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    /**
     * Fetched in initVolumeControls; the main volume seek bar uses it to read and write the
     * STREAM_MUSIC level.
     */
    private AudioManager audioManager;
    /**
     * Holds the device media volume. dispatchKeyEvent steps this bar on hardware volume keys, and
     * its listener then pushes the new level to AudioManager.
     */
    private SeekBar volumeSeekbar = null;
    /**
     * Progress is divided by 100 and passed to the singleton as the mood (nature sound) volume.
     */
    private SeekBar seekBarMoodVolume = null;
    /**
     * Progress is divided by 100 and passed to the singleton as the hum volume; recordings are
     * re-levelled through RecordAudioManager at the same time.
     */
    private SeekBar seekBarVoiceVolume = null;
    private ImageView imageViewMainBg;
    private InterstitialAd interstitialAd;
    /**
     * The activated state means playback is paused: btnSwitchPlayClick resumes when it is
     * activated and pauses when it is not.
     */
    ImageButton btnSwitchPlay;
    /**
     * Sound tiles whose view tags are the sound keys passed to the singleton and to
     * setUnlockAudio's lock list.
     */
    private ArrayList<ImageButton> btnSoundItems;
    /**
     * Drives the countdown display once per second; onDestroy cancels it.
     */
    private Timer timer;
    /**
     * In-layout panels that open and close by toggling visibility, not separate Dialog windows.
     */
    private View dialogSetTimer, dialogSetHum, viewShowSpeechSelect, dialogMoreMenu;
    ImageButton btnSetTime;
    TextView textViewTimeCounting;
    /**
     * Replaced in init by the six hum buttons; each button's tag is compared with the singleton's
     * current hum key.
     */
    Button[] buttonHums = new Button[6];
    BillingProcessor billingProcessor;
    /**
     * Becomes true in onBillingInitialized. Until then, upgradeBilling, btnUnlockSoundClick and
     * the purchase dialog's buy buttons do nothing.
     */
    boolean readyToPurchase = false;
    /**
     * popupWarning is reused by showMaxSoundWarning. dialogSetBackground is replaced with a fresh
     * Dialog each time the background chooser opens.
     */
    private Dialog dialogSetBackground, popupWarning;
    /**
     * Request code that lets onActivityResult tell the image-picker result apart from the results
     * handed to the billing processor.
     */
    private int PICK_IMAGE_REQUEST = 111;


    //    sound record
    String fileRecordName;
    /**
     * Preview player for the file named by fileRecordName; it is non-null only while a preview is
     * running.
     */
    LoopMediaPlayer recordPlayer;
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    /**
     * All three are requested together, but onRequestPermissionsResult only inspects the first
     * grant result.
     */
    private String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Set from the permission callback; a false value there closes the activity.
     */
    private boolean permissionToRecordAccepted = false;
    //    models saved record audio file
    ArrayList<RecordAudioModel> recordAudioModels = new ArrayList<>();
    /**
     * Number of recording slots. It sizes btnRecordPlayers and caps recordAudioModels when a new
     * recording is started.
     */
    final int MAX_RECORD = 7;
    /**
     * Starts empty. initRecorder treats length 0 as "recordings not loaded yet" and fills it
     * exactly once.
     */
    Button[] btnRecordPlayers = {};
    /**
     * The recorder dialog currently or last shown; onRecordPlay updates its test button label when
     * it is non-null.
     */
    Dialog popupRecorder;
    /**
     * Non-null from a successful prepare/start until stopRecording releases it.
     */
    MediaRecorder recorder;
    /**
     * True only between recorder.start() and stopRecording, which is what stopRecording checks
     * before calling recorder.stop().
     */
    boolean recording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes the hardware volume keys to the media stream; dispatchKeyEvent intercepts those
        // keys as well.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_main);
        // All view lookups, billing setup and recorder setup happen here, so they depend on
        // setContentView having run first.
        init();
    }

    private void init() {
        // Dialogs are created before anything that might show them; popupWarning is reused later
        // by showMaxSoundWarning.
        dialogSetBackground = new Dialog(this);
        popupWarning = new Dialog(this);
        initVolumeControls();
        // Billing starts early because its initialized callback later drives the lock state, the
        // upgrade buttons and ad setup.
        initBilling();
        imageViewMainBg = findViewById(R.id.imageView_mainBg);
        // Loads the saved background off the main thread and posts the result back.
        // onChangeBackground reads the image view's drawable, so it must run after setImageBitmap;
        // a null bitmap sends it down its preset-gradient branch.
        new Thread(() -> {
            Bitmap bitmap = BackgroundManager.load(this, imageViewMainBg);
            runOnUiThread(() -> {
                imageViewMainBg.setImageBitmap(bitmap);
                onChangeBackground();
            });
        }).start();
        dialogMoreMenu = findViewById(R.id.dialog_menuMore);
        btnSwitchPlay = findViewById(R.id.btn_switchPlay);
        // The list order matters: onChangeSoundPlay shows the icon of the last active tile in this
        // order.
        btnSoundItems = new ArrayList<>();
        btnSoundItems.add(findViewById(R.id.btn_soundN1));
        btnSoundItems.add(findViewById(R.id.btn_soundN2));
        btnSoundItems.add(findViewById(R.id.btn_soundN3));
        btnSoundItems.add(findViewById(R.id.btn_soundN4));
        btnSoundItems.add(findViewById(R.id.btn_soundN5));
        btnSoundItems.add(findViewById(R.id.btn_soundN6));
        btnSoundItems.add(findViewById(R.id.btn_soundN7));
        btnSoundItems.add(findViewById(R.id.btn_soundN8));
        btnSoundItems.add(findViewById(R.id.btn_soundN9));
        btnSoundItems.add(findViewById(R.id.btn_soundT1));
        btnSoundItems.add(findViewById(R.id.btn_soundT2));
        btnSoundItems.add(findViewById(R.id.btn_soundT3));
        btnSoundItems.add(findViewById(R.id.btn_soundT4));
        btnSoundItems.add(findViewById(R.id.btn_soundA1));
        btnSoundItems.add(findViewById(R.id.btn_soundA2));
        btnSoundItems.add(findViewById(R.id.btn_soundA3));
        btnSoundItems.add(findViewById(R.id.btn_soundA4));
        btnSoundItems.add(findViewById(R.id.btn_soundA5));
        btnSoundItems.add(findViewById(R.id.btn_soundA6));
        btnSoundItems.add(findViewById(R.id.btn_soundA7));
        btnSoundItems.add(findViewById(R.id.btn_soundA8));
        btnSoundItems.add(findViewById(R.id.btn_soundT1));
        btnSoundItems.add(findViewById(R.id.btn_soundT2));
        btnSoundItems.add(findViewById(R.id.btn_soundT3));
        btnSoundItems.add(findViewById(R.id.btn_soundT4));
        btnSoundItems.add(findViewById(R.id.btn_soundT4));
        btnSoundItems.add(findViewById(R.id.btn_soundT4));
        btnSoundItems.add(findViewById(R.id.btn_soundT4));
        btnSoundItems.add(findViewById(R.id.btn_soundH1));
        btnSoundItems.add(findViewById(R.id.btn_soundH2));
        btnSoundItems.add(findViewById(R.id.btn_soundH3));
        btnSoundItems.add(findViewById(R.id.btn_soundH4));
        btnSoundItems.add(findViewById(R.id.btn_soundH5));
        btnSoundItems.add(findViewById(R.id.btn_soundH6));
        btnSoundItems.add(findViewById(R.id.btn_soundH7));
        btnSoundItems.add(findViewById(R.id.btn_soundH8));
        btnSoundItems.add(findViewById(R.id.btn_soundH9));
        btnSoundItems.add(findViewById(R.id.btn_soundH10));
        btnSoundItems.add(findViewById(R.id.btn_soundL1));
        btnSoundItems.add(findViewById(R.id.btn_soundL2));
        btnSoundItems.add(findViewById(R.id.btn_soundL3));
        btnSoundItems.add(findViewById(R.id.btn_soundL4));
        btnSoundItems.add(findViewById(R.id.btn_soundL5));
        btnSoundItems.add(findViewById(R.id.btn_soundL6));
        btnSoundItems.add(findViewById(R.id.btn_soundL7));
        btnSoundItems.add(findViewById(R.id.btn_soundL8));
        btnSoundItems.add(findViewById(R.id.btn_soundL9));
        // Must run after the list is filled because it walks btnSoundItems. It gives the tiles
        // tagged in its lock list the unlock handler and the lock background; other tiles keep
        // whatever click handling they already have.
        setUnlockAudio(false);
        buttonHums = new Button[]{findViewById(R.id.button_hum1), findViewById(R.id.button_hum2), findViewById(R.id.button_hum3), findViewById(R.id.button_hum4), findViewById(R.id.button_hum5), findViewById(R.id.button_hum6)};
        dialogSetTimer = findViewById(R.id.dialog_setTimer);
        dialogSetHum = findViewById(R.id.dialog_setHum);
        viewShowSpeechSelect = findViewById(R.id.view_showSpeechSelect);
        // Hidden until a hum is chosen; onChangeHumSoundPlay shows and tints it.
        viewShowSpeechSelect.setVisibility(View.GONE);
        textViewTimeCounting = findViewById(R.id.textView_timeCounting);
        btnSetTime = findViewById(R.id.btn_setTime);

        seekBarMoodVolume = findViewById(R.id.seekBar_volumeMood);
        seekBarMoodVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 35 becomes a mood volume of 0.35.
                MyMultiPlayerSingleton.getInstance().setMoodVolume((float) i / 100);
                ColorStateList colorStateList = null;
                // A zero level tints the whole bar dark red and marks it activated as a muted
                // indicator; any other level restores white.
                if (i == 0) {
                    colorStateList = ColorStateList.valueOf(getResources().getColor(android.R.color.holo_red_dark));
                    seekBar.setActivated(true);
                } else {
                    colorStateList = ColorStateList.valueOf(getResources().getColor(android.R.color.white));
                    seekBar.setActivated(false);
                }
                seekBar.setProgressTintList(colorStateList);
                seekBar.setProgressBackgroundTintList(colorStateList);
                seekBar.setThumbTintList(colorStateList);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarVoiceVolume = findViewById(R.id.seekBar_volumeVoice);
        seekBarVoiceVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The hum level is also pushed to saved recordings so they follow the same slider.
                MyMultiPlayerSingleton.getInstance().setHumVolume((float) i / 100);
                RecordAudioManager.updateVolume(recordAudioModels);
                ColorStateList colorStateList = null;
                if (i == 0) {
                    colorStateList = ColorStateList.valueOf(getResources().getColor(android.R.color.holo_red_dark));
                    seekBar.setActivated(true);
                } else {
                    colorStateList = ColorStateList.valueOf(getResources().getColor(android.R.color.white));
                    seekBar.setActivated(false);
                }
                seekBar.setProgressTintList(colorStateList);
                seekBar.setProgressBackgroundTintList(colorStateList);
                seekBar.setThumbTintList(colorStateList);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // TimerTask runs on a background thread, so all reads and writes of timeCounting and the
        // view updates are posted to the UI thread. The first tick comes one second after init,
        // then one every second.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    int hr, minute, second;
                    // timeCounting is in seconds. For example, 3725 gives hr 1, minute 125/60 = 2,
                    // second 5, shown as "01:02:05"; under an hour only "mm:ss" is shown.
                    second = MyMultiPlayerSingleton.getInstance().timeCounting % 60;
                    minute = (MyMultiPlayerSingleton.getInstance().timeCounting % 3600) / 60;
                    hr = MyMultiPlayerSingleton.getInstance().timeCounting / 3600;
                    String countingTxt = "";
                    if (hr > 0) {
                        countingTxt = String.format("%02d:%02d:%02d", hr, minute, second);
                    } else {
                        countingTxt = String.format("%02d:%02d", minute, second);
                    }

                    textViewTimeCounting.setText(countingTxt);

                    // The value is decremented after it is displayed, so the label shows the
                    // remaining time at the start of each tick.
                    if (MyMultiPlayerSingleton.getInstance().timeCounting > 0) {
                        MyMultiPlayerSingleton.getInstance().timeCounting--;
                        textViewTimeCounting.setVisibility(View.VISIBLE);
                        btnSetTime.setScaleX(0.6f);
                        btnSetTime.setScaleY(0.6f);

                    } else if (MyMultiPlayerSingleton.getInstance().hasCounting) { // counting time finished
                        MyMultiPlayerSingleton.getInstance().pause();
                        RecordAudioManager.pause(recordAudioModels);
                        btnSwitchPlay.setActivated(true);
                        MyMultiPlayerSingleton.getInstance().hasCounting = false;
                    } else {
                        // No countdown: the timer button returns to full size and the time label
                        // is hidden.
                        btnSetTime.setScaleX(1f);
                        btnSetTime.setScaleY(1f);
                        textViewTimeCounting.setVisibility(View.GONE);
                    }
                });
            }
        }, 1000, 1000);
        // Shows the installed versionName prefixed with "v"; a lookup failure only prints the
        // stack trace.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            TextView versionView = findViewById(R.id.textView_version);
            versionView.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Requests recording permissions, ensures the recordings directory exists and loads saved
        // recordings into the player buttons.
        initRecorder();
    }

    /**
     * Any exception in here is swallowed, so the steps after a failing call are silently skipped.
     */
    private void initVolumeControls() {
        try {
            //Initialize the SeekBar
            volumeSeekbar = findViewById(R.id.seekBar);
            audioManager = (AudioManager)
                    getSystemService(Context.AUDIO_SERVICE);
            //Set the maximum range of the SeekBar
            volumeSeekbar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar arg0,
                                                      int progress, boolean arg2) {
                            // Flag 0 changes the stream volume without showing the system volume
                            // panel.
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, progress, 0);
                            ColorStateList colorStateList = null;
                            // Zero volume turns the bar dark red and activated; any other level
                            // restores white.
                            if (progress == 0) {
                                colorStateList = ColorStateList.valueOf(getResources().getColor(android.R.color.holo_red_dark));
                                volumeSeekbar.setProgressTintList(colorStateList);
                                volumeSeekbar.setProgressBackgroundTintList(colorStateList);
                                volumeSeekbar.setThumbTintList(colorStateList);
                                volumeSeekbar.setActivated(true);
                            } else {
                                colorStateList = ColorStateList.valueOf(getResources().getColor(android.R.color.white));
                                volumeSeekbar.setProgressTintList(colorStateList);
                                volumeSeekbar.setProgressBackgroundTintList(colorStateList);
                                volumeSeekbar.setThumbTintList(colorStateList);
                                volumeSeekbar.setActivated(false);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
            // Setting progress after the listener is attached fires onProgressChanged, which
            // applies the tint for the current volume.
            volumeSeekbar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
        } catch (Exception e) {
        }
    }

    /**
     * With false, each tile whose tag matches the lock list (compared case-insensitively) is
     * routed to btnUnlockSoundClick and shown with the lock background, and the unlock button is
     * shown. With true, every tile gets btnSoundItemClick and the normal background.
     */
    void setUnlockAudio(boolean unlock) {
        if (!unlock) {
            String[] lockedTags = new String[]{"n9", "h8", "h9", "h10", "l5", "l6", "l7", "l8", "l9",};
            for (ImageButton btn : btnSoundItems) {
                for (String tag : lockedTags) {
                    if (btn.getTag().toString().equalsIgnoreCase(tag)) {
                        btn.setOnClickListener(this::btnUnlockSoundClick);
                        btn.setBackground(getDrawable(R.drawable.custom_sound_button_lock));
                    }
                }
            }
            findViewById(R.id.btn_unlockSound).setVisibility(View.VISIBLE);
        } else {
            for (ImageButton btn : btnSoundItems) {
                btn.setOnClickListener(this::btnSoundItemClick);
                btn.setBackground(getDrawable(R.drawable.custom_sound_button));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    volumeSeekbar.incrementProgressBy(1);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    volumeSeekbar.incrementProgressBy(-1);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * If an interstitial is shown, the tap is consumed and no sound is added; the user has to tap
     * again after the ad.
     */
    public void btnSoundItemClick(View view) {
        // when click ads pop up
        if (AdMobManager.showInterstitial(interstitialAd)) {
            return;
        }

        // The tile's tag is the sound key; the singleton decides what adding an existing key does,
        // and onChangeSoundPlay then mirrors its state onto every tile.
        addPlaySound(view.getTag().toString());
        onChangeSoundPlay();
    }

    public void exitApp(View view) {
        // finish() is followed by System.exit(0), which ends the whole process.
        finish();
        System.exit(0);
    }

    /**
     * The tapped item's tag holds minutes. "0" cancels the countdown, "30" sets 1800 seconds and
     * arms hasCounting, and a non-numeric tag is ignored, leaving any running countdown unchanged.
     */
    public void btnTimeItemClick(View view) {
        dialogSetTimer.setVisibility(View.GONE);
        if (view.getTag().toString().equals("0")) {
            MyMultiPlayerSingleton.getInstance().hasCounting = false;
            MyMultiPlayerSingleton.getInstance().timeCounting = 0;
        } else {
            try {
                int min = Integer.parseInt(view.getTag().toString());
                MyMultiPlayerSingleton.getInstance().timeCounting = min * 60;
                MyMultiPlayerSingleton.getInstance().hasCounting = true;
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Tapping the hum that is already selected does nothing; otherwise it becomes the hum track
     * and the buttons are refreshed.
     */
    public void btnItemSpeechClick(View view) {
        if (AdMobManager.showInterstitial(interstitialAd)) {
            return;
        }
        String tag = view.getTag().toString();
        if (MyMultiPlayerSingleton.getInstance().haveSound(tag)) {
            return;
        }
        addPlayHumSound(tag);
        onChangeHumSoundPlay();
    }

    public void showMaxSoundWarning() {
        // The same popupWarning dialog is reused; close hides it rather than dismissing it, so it
        // can be shown again.
        popupWarning.setContentView(R.layout.popup_max_sounds);
        Button btnClose = popupWarning.findViewById(R.id.button_close);
        btnClose.setOnClickListener(view1 -> popupWarning.hide());
        popupWarning.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWarning.show();
    }

    public void showMaxRecordWarning() {
        // A new local dialog shadows the popupWarning field. The message is formatted with
        // MAX_RECORD, which is 7 here.
        Dialog popupWarning = new Dialog(this);
        popupWarning.setContentView(R.layout.popup_max_record);
        Button btnClose = popupWarning.findViewById(R.id.button_close);
        TextView textView = popupWarning.findViewById(R.id.textView);
        textView.setText(String.format(getString(R.string.alert_max_record), MAX_RECORD));
        btnClose.setOnClickListener(view1 -> popupWarning.hide());
        popupWarning.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWarning.show();
    }

    /**
     * Picks hours 0–24 and minutes 0–59 and converts them to seconds: 1 h 30 m gives (60 + 30) *
     * 60 = 5400. Choosing 0 h 0 m arms hasCounting with 0 seconds, so the next tick pauses
     * playback straight away.
     */
    public void setCountingTimeCustom(View view) {
        dialogSetTimer.setVisibility(View.GONE);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.popup_set_time_custom);
        dialog.setTitle("NumberPicker");

        // hour
        final NumberPicker numberPickerHr = dialog.findViewById(R.id.numberPicker_hr);
        numberPickerHr.setMaxValue(24);
        numberPickerHr.setMinValue(0);
        numberPickerHr.setOnValueChangedListener((picker, oldVal, newVal) -> {
        });

        // minutes
        final NumberPicker numberPickerMin = dialog.findViewById(R.id.numberPicker_min);
        numberPickerMin.setMaxValue(59);
        numberPickerMin.setMinValue(0);
        numberPickerMin.setOnValueChangedListener((picker, oldVal, newVal) -> {
        });

        Button btnStartTimer = dialog.findViewById(R.id.button_startTimer);
        btnStartTimer.setOnClickListener(v -> {
            // The pickers are read only when Start is pressed, so their empty value-change
            // listeners play no part in the result.
            MyMultiPlayerSingleton.getInstance().timeCounting = (numberPickerHr.getValue() * 60 + numberPickerMin.getValue()) * 60;
            MyMultiPlayerSingleton.getInstance().hasCounting = true;
            dialog.dismiss();
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public void btnSwitchPlayClick(View view) {
        // Activated means paused: resume the mixer and the recordings. Otherwise pause both and
        // mark the button activated.
        if (view.isActivated()) {
            MyMultiPlayerSingleton.getInstance().play();
            RecordAudioManager.resume(this, recordAudioModels);
            view.setActivated(false);
        } else {
            MyMultiPlayerSingleton.getInstance().pause();
            RecordAudioManager.pause(recordAudioModels);
            view.setActivated(true);
        }
    }

    private void addPlaySound(String sound) {
        // After the singleton changes, the play/pause button is recomputed so that it shows only
        // when something is playing.
        MyMultiPlayerSingleton.getInstance().addSound(this, sound);
        updateBtnSwitchPlayer();
    }

    private void addPlayHumSound(String sound) {
        // The singleton holds a single hum key, which onChangeHumSoundPlay reads back to highlight
        // the matching button.
        MyMultiPlayerSingleton.getInstance().addHum(this, sound);
        updateBtnSwitchPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown task from posting UI work to a destroyed activity.
        timer.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // flowLayout2 is sized once, after the first layout pass, to end at the right edge of the
        // N4 tile. For example, x = 300 and width = 120 give 420 px. The listener removes itself,
        // so later layouts keep that width.
        FlowLayout flowLayout2 = findViewById(R.id.flowLayout2);
        ViewTreeObserver observer2 = flowLayout2.getViewTreeObserver();
        observer2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                View b4 = findViewById(R.id.btn_soundN4);
                ViewGroup.LayoutParams lp = flowLayout2.getLayoutParams();
                lp.width = (int) (b4.getWidth() + b4.getX());
                flowLayout2.setLayoutParams(lp);
                flowLayout2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Refreshes tile and hum highlighting from the shared singleton each time the screen
        // becomes visible.
        onChangeSoundPlay();
        onChangeHumSoundPlay();
    }

    void onChangeSoundPlay() {
        // The header icon defaults to the nature icon and is then replaced by the drawable of the
        // last active tile in list order.
        ImageView imageView = findViewById(R.id.imageView_natureSound);
        imageView.setImageDrawable(getDrawable(R.drawable.ic_nature));
        for (ImageButton btn : btnSoundItems) {
            if (MyMultiPlayerSingleton.getInstance().haveSound(btn.getTag().toString())) {
                btn.setActivated(true);
                imageView.setImageDrawable(btn.getDrawable());
            } else {
                btn.setActivated(false);
            }
        }
    }

    /**
     * The button's tag records the state: "1" is audible and "0" is muted. Each tap flips it and
     * sets the hum volume to 0 or 1, ignoring the hum seek bar, which is not moved.
     */
    public void onBtnHumVolumeClick(View view) {
        ImageButton imageButton = (ImageButton) view;
        if (imageButton.getTag().toString().equals("1")) {
            MyMultiPlayerSingleton.getInstance().setHumVolume(0);
            RecordAudioManager.updateVolume(recordAudioModels);
            imageButton.setImageDrawable(getDrawable(R.drawable.ic_no_audio));
            imageButton.setTag("0");
        } else {
            MyMultiPlayerSingleton.getInstance().setHumVolume(1f);
            RecordAudioManager.updateVolume(recordAudioModels);
            imageButton.setImageDrawable(getDrawable(R.drawable.ic_audio));
            imageButton.setTag("1");
        }
        onChangeHumSoundPlay();
    }

    void onChangeHumSoundPlay() {
        // The selected hum button pulses between 100% and 90% around its centre, every 500 ms,
        // reversing indefinitely; every other hum button has its animation cleared.
        for (Button btn : buttonHums) {
            if (btn.getTag().toString().equals(MyMultiPlayerSingleton.getInstance().getHumSound())) {
                ScaleAnimation anim =
                        new ScaleAnimation(1f, 0.9f, 1f, 0.9f, btn.getWidth() / 2f, btn.getHeight() / 2f);
                anim.setDuration(500);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setFillAfter(true);
                btn.startAnimation(anim);
            } else {
                btn.clearAnimation();
            }
        }

        // Hum keys s1–s6 each tint the selection indicator a different pastel colour; any other
        // key hides it.
        viewShowSpeechSelect.setVisibility(View.VISIBLE);
        switch (MyMultiPlayerSingleton.getInstance().getHumSound()) {
            case "s1":
                viewShowSpeechSelect.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPastelPurple));
                break;
            case "s2":
                viewShowSpeechSelect.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPastelPink));
                break;
            case "s3":
                viewShowSpeechSelect.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPastelRed));
                break;
            case "s4":
                viewShowSpeechSelect.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPastelYellow));
                break;
            case "s5":
                viewShowSpeechSelect.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPastelGreen));
                break;
            case "s6":
                viewShowSpeechSelect.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPastelBlue));
                break;
            default:
                viewShowSpeechSelect.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Opens the in-layout timer panel; the timer item handlers close it again.
     */
    public void btnShowSetTimer(View view) {
        dialogSetTimer.setVisibility(View.VISIBLE);
    }

    public void btnCloseSetTimer(View view) {
        dialogSetTimer.setVisibility(View.GONE);
    }

    public void btnShowSetHum(View view) {
        // Closes the more-menu and sets the record button's background to the locked or unlocked
        // look before opening the hum panel.
        dialogMoreMenu.setVisibility(View.GONE);
        if (isUnlockRecordFeature())
            findViewById(R.id.button_record).setBackground(getDrawable(R.drawable.custom_hum_button));
        else findViewById(R.id.button_record).setBackground(getDrawable(R.drawable.custom_record_button_lock));
        dialogSetHum.setVisibility(View.VISIBLE);
    }

    public void btnCloseSetHum(View view) {
        dialogSetHum.setVisibility(View.GONE);
    }

    /**
     * Assigns interstitialAd, which the sound and hum click handlers pass to AdMobManager. The
     * banner is loaded too.
     */
    final void initAdmob() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            // An opening ad pauses the mixer and marks the switch button paused; recordings are
            // not paused here.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                MyMultiPlayerSingleton.getInstance().pause();
                btnSwitchPlay.setActivated(true);
            }

            // Once an ad closes, the next interstitial is requested and the mixer resumes.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdMobManager.loadInterstitial(interstitialAd);
                MyMultiPlayerSingleton.getInstance().play();
                btnSwitchPlay.setActivated(false);
            }
        });
        AdMobManager.loadInterstitial(interstitialAd);
        AdMobManager.loadBanner(this, findViewById(R.id.adView));
    }

    /**
     * Purchases and restores run through the IBillingHandler callbacks below, and
     * onBillingInitialized is what continues setup of the lock state and ads.
     */
    private void initBilling() {
        // An unavailable service is only logged; the processor is still created.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Log.d("iab", "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        billingProcessor = new BillingProcessor(this, getString(R.string.IAB_license_key), getString(R.string.IAB_merchantId), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                // Buying any of the four remove-ads products offers a restart. Relaunching the
                // app's own launch intent with CLEAR_TOP and NEW_TASK rebuilds the screen with pro
                // state applied from the start.
                if (productId.equals(getString(R.string.productId_remove_ads_month))
                        || productId.equals(getString(R.string.productId_remove_ads_year))
                        || productId.equals(getString(R.string.productId_remove_ads_6_month))
                        || productId.equals(getString(R.string.productId_remove_ads_lifetime))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage("Please restart your application to continue setup.")
                            .setCancelable(false)
                            .setPositiveButton("Restart now", (dialog, id) -> {
                                Intent i = getBaseContext().getPackageManager()
                                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                // Runs for every purchased product, not only remove-ads ones, so that the lock
                // labels and icons follow the new ownership.
                setupFeatureLockController();
            }

            @Override
            public void onPurchaseHistoryRestored() {
                for (String sku : billingProcessor.listOwnedProducts()) {
                    Log.d("", "Owned Managed Product: " + sku);
                }

                for (String sku : billingProcessor.listOwnedSubscriptions()) {
                    Log.d("", "Owned Subscription: " + sku);
                }
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.d("iab", "errorCode: " + errorCode);
                Log.d("iab", billingProcessor.listOwnedSubscriptions().toString());
                Log.d("iab", billingProcessor.listOwnedProducts().toString());
            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
                //get details from product id
                SkuDetails sku = billingProcessor.getPurchaseListingDetails(getString(R.string.productId_remove_ads_lifetime));
                if (sku != null) {
                    Log.d("iab", "title = " + sku.title);
                    Log.d("iab", "description = " + sku.description);
                    Log.d("iab", "priceText = " + sku.priceText);
                    Log.d("iab", "currency = " + sku.currency);
                    Log.d("iab", "productId = " + sku.productId);
                    Log.d("iab", "priceValue = " + sku.priceValue);
                    Log.d("iab", "priceLong = " + sku.priceLong);
                    Log.d("iab", "All = " + sku.toString());

                } else {
                    Log.d("iab", "sku null");
                }

                ArrayList<String> history = new ArrayList<>(billingProcessor.listOwnedProducts());
                for (String item : history)
                    Log.d("iab", "history" + item);
                Log.d("iab", "history count: " + history.size());
                history = new ArrayList<>(billingProcessor.listOwnedSubscriptions());
                for (String item : history)
                    Log.d("iab", "history" + item);
                Log.d("iab", "history count: " + history.size());
                upgradeBilling();
                setupFeatureLockController();
                initAdmob();
            }
        });
        // Refreshes the processor's cached ownership, which checkOwnProduct reads through
        // listOwnedProducts and listOwnedSubscriptions.
        billingProcessor.loadOwnedPurchasesFromGoogle();
    }

    /**
     * With no active network, or before billing is ready, nothing changes and the buttons keep
     * their current visibility. Pro mode turns ads off, hides both upgrade entries and reloads the
     * banner; otherwise both entries are shown.
     */
    public void upgradeBilling() {
        if (!networkConnected())
            return;
        if (readyToPurchase) {
            if (isProMode()) {
                AdMobManager.setShowAd(false);
                findViewById(R.id.btn_upgradePro).setVisibility(View.GONE);
                findViewById(R.id.line_btnRemoveAds).setVisibility(View.GONE);
                AdMobManager.loadBanner(this, findViewById(R.id.adView));
            } else {
                findViewById(R.id.btn_upgradePro).setVisibility(View.VISIBLE);
                findViewById(R.id.line_btnRemoveAds).setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * A product counts as owned when its id appears in either the one-time purchases or the
     * subscriptions list. With no processor yet, the result is false.
     */
    public boolean checkOwnProduct(String productId) {
        if (billingProcessor == null) {
            return false;
        }
        ArrayList<String> history = new ArrayList<>(billingProcessor.listOwnedProducts());
        ArrayList<String> subHistory = new ArrayList<>(billingProcessor.listOwnedSubscriptions());
        if (history.indexOf(productId) != -1 || subHistory.indexOf(productId) != -1) {
            return true;
        } else
            return false;
    }

    public void btnMoreMenu(View view) {
        // Toggles the more-menu panel between visible and gone.
        if (dialogMoreMenu.getVisibility() == View.VISIBLE) {
            dialogMoreMenu.setVisibility(View.GONE);
        } else {
            dialogMoreMenu.setVisibility(View.VISIBLE);
        }

    }

    /**
     * True whenever the system reports an active network.
     */
    private boolean networkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    /**
     * Needs an active network and either pro mode or an active background trial. Failing the first
     * shows a toast; failing the second opens the purchase dialog, with any exception from it
     * ignored.
     */
    public void btnChangeBg() {
        if (!networkConnected()) {
            Toast.makeText(this, "Please connect internet.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isUnlockChangeBackgroundFeature()) {
            try {
                btnBuyUpgradeProClick(null);
            } catch (Exception e) {
            }
            return;
        }

        // A chooser over GET_CONTENT with the gallery PICK intent added as an extra initial
        // option. The picked image comes back to onActivityResult under PICK_IMAGE_REQUEST.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        Intent gIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        gIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(intent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{gIntent});
        startActivityForResult(chooserIntent, PICK_IMAGE_REQUEST);
    }

    /**
     * Each feature is unlocked either by pro mode or by an active trial stored under its own trial
     * key.
     */
    boolean isUnlockChangeBackgroundFeature() {
        return isProMode() || TrialFeatureManager.checkTrialStatus(this, "trialChangeBackgroundDate");
    }

    boolean isUnlockSound() {
        return isProMode() || TrialFeatureManager.checkTrialStatus(this, "trialUnlockSoundDate");
    }

    boolean isUnlockRecordFeature() {
        return isProMode() || TrialFeatureManager.checkTrialStatus(this, "trialUnlockRecordDate");
    }

    /**
     * Pro mode means owning any one of the four remove-ads products, whether as a subscription or
     * as a one-time purchase.
     */
    boolean isProMode() {
        return checkOwnProduct(getString(R.string.productId_remove_ads_month))
                || checkOwnProduct(getString(R.string.productId_remove_ads_6_month))
                || checkOwnProduct(getString(R.string.productId_remove_ads_year))
                || checkOwnProduct(getString(R.string.productId_remove_ads_lifetime));
    }

    /* Bundle Menu */
    public void button_change_bg_menu_click(View v) {
        // check can start free trial or not
        if (!isProMode() && TrialFeatureManager.checkCanStartFreeTrial(MySharedPreferencesManager.create(this), "trialChangeBackgroundDate")) {
            // A non-pro user who can still start a background trial is offered one first; everyone
            // else gets the background dialog, which shows its lock icon when the feature is
            // locked.
            showDialogFreeTrial("trialChangeBackgroundDate");
        } else {
            showDialogSetBackground(v);
        }
    }

    public void button_record_audio_menu_click(View v) {
        // Trial offer first. Otherwise the hum/record panel opens when recording is unlocked, or
        // the purchase dialog opens when it is not.
        if (!isProMode() && TrialFeatureManager.checkCanStartFreeTrial(MySharedPreferencesManager.create(this), "trialUnlockRecordDate")) {
            showDialogFreeTrial("trialUnlockRecordDate");
        } else {
            if (isUnlockRecordFeature()) {
                btnShowSetHum(v);
            } else {
                btnBuyUpgradeProClick(null);
            }
        }
    }

    public void button_unlock_sound_menu_click(View v) {
        // Trial offer first; otherwise the menu closes and the unlock-sound flow decides between
        // doing nothing and opening the purchase dialog.
        if (!isProMode() && TrialFeatureManager.checkCanStartFreeTrial(MySharedPreferencesManager.create(this), "trialUnlockSoundDate")) {
            showDialogFreeTrial("trialUnlockSoundDate");
        } else {
            dialogMoreMenu.setVisibility(View.GONE);
            btnUnlockSoundClick(v);
        }
    }

    /**
     * Pro mode hides all trial labels and upgrade entries, unlocks every sound and returns.
     * Otherwise each of the three features is handled the same way: if a trial can start, its
     * label shows with the layout text; if a trial is running, the label shows the expiry
     * formatted into free_end_date; if neither, the label hides and the feature's lock icon
     * appears.
     */
    void setupFeatureLockController() {
        if (isProMode()) {
            findViewById(R.id.textView_freeTrialChangeBg).setVisibility(View.GONE);
            findViewById(R.id.textView_freeTrialRecord).setVisibility(View.GONE);
            findViewById(R.id.textView_freeTrialUnlockSound).setVisibility(View.GONE);
            findViewById(R.id.btn_unlockSound).setVisibility(View.GONE);
            findViewById(R.id.btn_upgradePro).setVisibility(View.GONE);
            setUnlockAudio(true);
            return;
        }
        TextView txtView = findViewById(R.id.textView_freeTrialChangeBg);
        if (TrialFeatureManager.checkCanStartFreeTrial(MySharedPreferencesManager.create(this), "trialChangeBackgroundDate")) {
            txtView.setVisibility(View.VISIBLE);
        } else if (TrialFeatureManager.checkTrialStatus(this, "trialChangeBackgroundDate")) {
            long expire = TrialFeatureManager.getTrialExpire(this, "trialChangeBackgroundDate");
            txtView.setText(String.format(getString(R.string.free_end_date), expire));
            txtView.setVisibility(View.VISIBLE);
        } else {
            txtView.setVisibility(View.GONE);
            findViewById(R.id.imageView_lockFeatureChangeBackground).setVisibility(View.VISIBLE);
        }
        txtView = findViewById(R.id.textView_freeTrialRecord);
        if (TrialFeatureManager.checkCanStartFreeTrial(MySharedPreferencesManager.create(this), "trialUnlockRecordDate")) {
            txtView.setVisibility(View.VISIBLE);
        } else if (TrialFeatureManager.checkTrialStatus(this, "trialUnlockRecordDate")) {
            long expire = TrialFeatureManager.getTrialExpire(this, "trialUnlockRecordDate");
            txtView.setText(String.format(getString(R.string.free_end_date), expire));
            txtView.setVisibility(View.VISIBLE);
        } else {
            txtView.setVisibility(View.GONE);
            findViewById(R.id.imageView_lockFeatureRecord).setVisibility(View.VISIBLE);
        }
        txtView = findViewById(R.id.textView_freeTrialUnlockSound);
        if (TrialFeatureManager.checkCanStartFreeTrial(MySharedPreferencesManager.create(this), "trialUnlockSoundDate")) {
            txtView.setVisibility(View.VISIBLE);
        } else if (TrialFeatureManager.checkTrialStatus(this, "trialUnlockSoundDate")) {
            long expire = TrialFeatureManager.getTrialExpire(this, "trialUnlockSoundDate");
            txtView.setText(String.format(getString(R.string.free_end_date), expire));
            txtView.setVisibility(View.VISIBLE);
            // Only the sound trial changes behaviour here, by unlocking every tile; the other two
            // trials are checked where their features are used.
            setUnlockAudio(true);
        } else {
            txtView.setVisibility(View.GONE);
            findViewById(R.id.imageView_lockFeatureUnlockSound).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full-screen, transparent dialog. Tapping the outer view or Cancel dismisses it.
     */
    void showDialogFreeTrial(String trialKey) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.popup_get_free_trial);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.findViewById(R.id.view_parent).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        ((TextView) dialog.findViewById(R.id.textView_desc)).setText(R.string.unlock_feature_change_bg);
        Button btnStartTrial = dialog.findViewById(R.id.button_startTrial);
        // The button text is built from TrialFeatureManager.FREE_TIME through the start_free_trial
        // format string.
        btnStartTrial.setText(String.format(getString(R.string.start_free_trial), TrialFeatureManager.FREE_TIME));
        btnStartTrial.setOnClickListener((v) -> {
            // startFreeTrial reports whether a trial began. Only then are the lock labels and
            // icons refreshed, and the dialog is dismissed in either case.
            boolean isStartingTrial = TrialFeatureManager.startFreeTrial(this, trialKey);
            if (isStartingTrial) {
                dialog.findViewById(R.id.dialog_havefun).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.button_ok).setOnClickListener((v1) -> {
                    dialog.dismiss();
                });
                setupFeatureLockController();
            }
            dialog.dismiss();
        });
        dialog.findViewById(R.id.button_cancel).setOnClickListener((v) -> {
            dialog.dismiss();
        });
    }

    //handling the image chooser activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a successfully picked image. Images larger than 800 on either side are scaled so
        // that the longer side becomes 800, using integer maths: 1600x1200 becomes 800x600, and
        // 1000x2000 becomes 400x800. Square images take the width branch.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            Bitmap btm = null;
            Uri filePath = data.getData();
            int MAX_WIDTH = 800, MAX_HEIGHT = 800;
            try {
                btm = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                int newWidth, newHeight;
                newWidth = btm.getWidth();
                newHeight = btm.getHeight();
                if (btm.getWidth() > MAX_WIDTH || btm.getHeight() > MAX_HEIGHT) {
                    if (btm.getHeight() > btm.getWidth()) {
                        newHeight = MAX_HEIGHT;
                        newWidth = btm.getWidth() * MAX_HEIGHT / btm.getHeight();
                    } else {
                        newWidth = MAX_WIDTH;
                        newHeight = btm.getHeight() * MAX_WIDTH / btm.getWidth();
                    }
                }

                Bitmap resizeBitmap = Bitmap.createScaledBitmap(btm, newWidth, newHeight, true);

                // The scaled copy is saved on a worker thread, while the view shows the full-size
                // bitmap straight away.
                new Thread(() -> {
                    BackgroundManager.save(this, resizeBitmap);
                }).start();
                imageViewMainBg.setImageBitmap(btm);
                // Re-tints the header, footer and panels from the new image's colours.
                onChangeBackground();
            } catch (IOException e) {
                // Log the exception
                e.printStackTrace();
            }
        }
        // Every result, including image-picker results, is offered to the billing processor first;
        // super sees only the ones it does not handle.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a fresh full-screen chooser each time. The window attributes are applied after
     * show(), and the lock icon follows the current unlock state.
     */
    public void showDialogSetBackground(View view) {
        dialogMoreMenu.setVisibility(View.GONE);
        dialogSetBackground = new Dialog(this);
        dialogSetBackground.setContentView(R.layout.popup_set_background);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogSetBackground.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialogSetBackground.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogSetBackground.show();
        dialogSetBackground.getWindow().setAttributes(layoutParams);
        if (isUnlockChangeBackgroundFeature()) {
            dialogSetBackground.findViewById(R.id.imageView_lockFeature).setVisibility(View.GONE);
        } else {
            dialogSetBackground.findViewById(R.id.imageView_lockFeature).setVisibility(View.VISIBLE);
        }
        dialogSetBackground.findViewById(R.id.view_parent).setOnClickListener((v) -> {
            dialogSetBackground.dismiss();
        });
        // Picking a custom image goes through btnChangeBg, which applies the network and unlock
        // checks.
        dialogSetBackground.findViewById(R.id.btn_pickImage).setOnClickListener((v) -> {
            btnChangeBg();
        });
        ImageView imgBg1 = dialogSetBackground.findViewById(R.id.bg1);
        ImageView imgBg2 = dialogSetBackground.findViewById(R.id.bg2);
        ImageView imgBg3 = dialogSetBackground.findViewById(R.id.bg3);
        // Preset backgrounds close the chooser first and then apply the gradient with the view's
        // id.
        imgBg1.setOnClickListener((v1) -> {
            dialogSetBackground.dismiss();
            btnNormalBgItemClick(v1);
        });
        imgBg2.setOnClickListener((v1) -> {
            dialogSetBackground.dismiss();
            btnNormalBgItemClick(v1);
        });
        imgBg3.setOnClickListener((v1) -> {
            dialogSetBackground.dismiss();
            btnNormalBgItemClick(v1);
        });
    }

    /**
     * Stores and applies the chosen gradient as the view background. It then clears the image
     * bitmap and passes a null bitmap to BackgroundManager.save, so onChangeBackground finds no
     * bitmap and picks the preset tint.
     */
    public void btnNormalBgItemClick(View v) {
        if (v.getId() == R.id.bg1) {
            BackgroundManager.save(this, R.drawable.custom_bg_gradiant);
            imageViewMainBg.setBackground(getDrawable(R.drawable.custom_bg_gradiant));
        } else if (v.getId() == R.id.bg2) {
            BackgroundManager.save(this, R.drawable.custom_bg_gradiant1);
            imageViewMainBg.setBackground(getDrawable(R.drawable.custom_bg_gradiant1));
        } else if (v.getId() == R.id.bg3) {
            BackgroundManager.save(this, R.drawable.custom_bg_gradiant2);
            imageViewMainBg.setBackground(getDrawable(R.drawable.custom_bg_gradiant2));
        }

        imageViewMainBg.setImageBitmap(null);
        BackgroundManager.save(this, null);
        onChangeBackground();
    }

    /**
     * With no custom bitmap, the tint comes from the saved preset id: the colour resource for the
     * first gradient and fixed colours for the other two. An unmatched id leaves the tint null,
     * which clears it. With a bitmap, the vibrant Palette swatch is used, falling back to black.
     * The cast requires the image drawable to be a BitmapDrawable.
     */
    private void onChangeBackground() {
        ColorStateList colorStateList = null;
        BitmapDrawable drawable = (BitmapDrawable) imageViewMainBg.getDrawable();
        Bitmap bitmap = drawable.getBitmap();

        if (bitmap == null) {
            if (R.drawable.custom_bg_gradiant == BackgroundManager.getBackgroundId(this)) {
                colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorBackground));
            } else if (R.drawable.custom_bg_gradiant1 == BackgroundManager.getBackgroundId(this)) {
                colorStateList = ColorStateList.valueOf(Color.parseColor("#28133a"));
            } else if (R.drawable.custom_bg_gradiant2 == BackgroundManager.getBackgroundId(this)) {
                colorStateList = ColorStateList.valueOf(Color.parseColor("#835287"));
            }
        } else {
            Palette p = createPaletteSync(bitmap);
            Palette.Swatch vibrantSwatch = p.getVibrantSwatch();
            if (vibrantSwatch != null) {
                colorStateList = ColorStateList.valueOf(vibrantSwatch.getRgb());
            } else {
                colorStateList = ColorStateList.valueOf(Color.BLACK);
            }
        }
        findViewById(R.id.layout_header).setBackgroundTintList(colorStateList);
        findViewById(R.id.view_footerBg).setBackgroundTintList(colorStateList);
        findViewById(R.id.layout_bgMenuMore).setBackgroundTintList(colorStateList);
        findViewById(R.id.layout_mixVolume).setBackgroundTintList(colorStateList);
    }

    /**
     * Palette generation runs synchronously on the calling thread, which is the UI thread for both
     * callers here.
     */
    public Palette createPaletteSync(Bitmap bitmap) {
        return Palette.from(bitmap).generate();
    }

    ////    IN APP PURCHASE
    public void btnBuyUpgradeProClick(View view) {
        // Nothing happens before the billing processor exists. The dialog is full-screen and
        // closes when its outer view is tapped.
        if (billingProcessor == null) {
            return;
        }
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.popup_buy_upgrade_pro);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        dialog.findViewById(R.id.view_parent).setOnClickListener((v -> {
            dialog.dismiss();
        }));

        // Prices and buy buttons are wired only once billing is ready; before that the dialog
        // shows with no prices and its buy buttons do nothing. A missing listing shows an empty
        // price.
        if (readyToPurchase) {
            SkuDetails sku = billingProcessor.getSubscriptionListingDetails(getString(R.string.productId_remove_ads_month));
            ((TextView) dialog.findViewById(R.id.textView_removeAdsMonth)).setText(sku == null ? "" : sku.priceText);
            sku = billingProcessor.getSubscriptionListingDetails(getString(R.string.productId_remove_ads_6_month));
            ((TextView) dialog.findViewById(R.id.textView_removeAds6Months)).setText(sku == null ? "" : sku.priceText);
            sku = billingProcessor.getSubscriptionListingDetails(getString(R.string.productId_remove_ads_year));
            ((TextView) dialog.findViewById(R.id.textView_removeAdsYear)).setText(sku == null ? "" : sku.priceText);
            sku = billingProcessor.getPurchaseListingDetails(getString(R.string.productId_remove_ads_lifetime));
            ((TextView) dialog.findViewById(R.id.textView_removeAdsLifetime)).setText(sku == null ? "" : sku.priceText);
            // The month, six-month and year options are subscriptions, while lifetime is a
            // one-time purchase; completion arrives in onProductPurchased.
            dialog.findViewById(R.id.button_buyMonth).setOnClickListener((v) -> {
                billingProcessor.subscribe(this, getString(R.string.productId_remove_ads_month));

            });
            dialog.findViewById(R.id.button_buyYear).setOnClickListener((v) -> {
                billingProcessor.subscribe(this, getString(R.string.productId_remove_ads_year));
            });
            dialog.findViewById(R.id.button_buy6Months).setOnClickListener((v) -> {
                billingProcessor.subscribe(this, getString(R.string.productId_remove_ads_6_month));
            });
            dialog.findViewById(R.id.button_buyLifetime).setOnClickListener((v) -> {
                billingProcessor.purchase(this, getString(R.string.productId_remove_ads_lifetime));
            });
        }
    }

    ////    RECORD
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result, RECORD_AUDIO, is checked. A denial, or any other request
        // code while the flag is still false, finishes the activity.
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            permissionToRecordAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        if (!permissionToRecordAccepted) finish();
    }

    //    RecordAudioLayout EVENT
    public void btnRecordClick(View view) {
        // Serves both new recordings, from a button without a tag, and edits of a saved recording,
        // from a player button whose tag is its file name. The MAX_RECORD cap is checked only for
        // new ones, and any running preview is stopped.
        if (!isUnlockRecordFeature()) {
            btnBuyUpgradeProClick(null);
            return;
        }

        Button selectedButton = (Button) view;
        if (selectedButton.getTag() == null) {
            fileRecordName = "";
        } else {
            fileRecordName = selectedButton.getTag().toString();
        }
        if (fileRecordName.equals("") && recordAudioModels.size() >= MAX_RECORD) {
            showMaxRecordWarning();
            return;
        } else {
            onRecordPlay(false);
        }
        dialogMoreMenu.setVisibility(View.GONE);
//        dialog show
        popupRecorder = new Dialog(this);
        popupRecorder.setContentView(R.layout.popup_record_voice);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(popupRecorder.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        popupRecorder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupRecorder.show();
        popupRecorder.getWindow().setAttributes(layoutParams);
//        dialog button event
        popupRecorder.findViewById(R.id.view_parent).setOnClickListener((v) -> {
            popupRecorder.dismiss();
        });
        popupRecorder.findViewById(R.id.button_cancel).setOnClickListener((v) -> popupRecorder.dismiss());
        SeekBar seekBar = popupRecorder.findViewById(R.id.seekBar);
        // The bar counts milliseconds up to a 300000 cap, advancing 100 per 100 ms tick only while
        // recording.
        seekBar.setMax(300000); // 300 sec
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        TextView textViewTimeRecord = popupRecorder.findViewById(R.id.textView_timeRecord);
        EditText editTextAudioName = popupRecorder.findViewById(R.id.editText_audioName);
        // A new recording gets a generated name; an edit keeps the player button's current label.
        editTextAudioName.setText(fileRecordName.equals("") ? RecordAudioManager.generateAudioName(recordAudioModels) : selectedButton.getText());
        // The original file name is carried in the tag so that saveRecording can tell an edit from
        // a new entry.
        editTextAudioName.setTag(fileRecordName);

        // Ticks every 100 ms on a timer thread and posts to the UI. For example, progress 65300
        // shows 65300/60000 = 1 minute and 65 % 60 = 5 seconds, as "01:05".
        Timer recordTimer = new Timer();
        recordTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    int progress = seekBar.getProgress();
                    // When the cap is reached while recording, the record button is set back to
                    // its idle state and the recording is stopped.
                    if (progress >= 300000 && recording) {
                        popupRecorder.findViewById(R.id.button).setActivated(true);
                        stopRecording();
                    }
                    if (recording)
                        progress += 100;
                    seekBar.setProgress(progress);
                    int second = progress / 1000 % 60;
                    // set counting recording time
                    textViewTimeRecord.setText(String.format("%02d:%02d", progress / 60000, second));
                });
            }
        }, 100, 100);
        // Dismissing always cancels the tick timer and stops recording. If the file now named by
        // fileRecordName belongs to no saved model, it is deleted, so unsaved takes are removed
        // while saved or unchanged files remain.
        popupRecorder.setOnDismissListener(dialog -> {
            recordTimer.cancel();
            seekBar.setProgress(0);
            stopRecording();
            try {
                int oldIndex = RecordAudioManager.getIndexAudio(recordAudioModels, fileRecordName);
                if (oldIndex == -1) {
                    new File(fileRecordName).delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //        recorder start button event
        // init recording button status
        popupRecorder.findViewById(R.id.button).setActivated(true);
        // In the dialog's button, activated means idle; tapping it starts a take and resets the
        // progress bar, and tapping again stops the take.
        popupRecorder.findViewById(R.id.button).setOnClickListener((v) -> {
            if (v.isActivated()) {
                // Passing null for a new recording applies the limit check in startRecording; an
                // edit passes the player being edited.
                v.setActivated(false);
                startRecording(selectedButton.getTag() == null ? null : selectedButton);
                seekBar.setProgress(0);
                Toast.makeText(this, getString(R.string.recording), Toast.LENGTH_SHORT).show();
            } else {
                v.setActivated(true);
                stopRecording();
            }
        });
        // Save runs before dismiss, so the dismiss listener already finds the file in the models
        // and keeps it.
        popupRecorder.findViewById(R.id.button_save).setOnClickListener((v) -> {
            saveRecording();
            popupRecorder.dismiss();
        });
        popupRecorder.findViewById(R.id.button_test).setOnClickListener((v) -> {
            Button btn = (Button) v;
            // The button's current label decides the action: "test" starts a preview of the take
            // and anything else stops it.
            onRecordPlay(btn.getText().toString().equals(getString(R.string.test)));
        });
        // Runs again for every dialog, re-requesting permissions and rebinding the player buttons;
        // saved recordings are not reloaded because the array is already filled.
        initRecorder();
    }

    ////    RECORD EVENT
    void initRecorder() {
        // The permission request is asynchronous and its answer arrives in
        // onRequestPermissionsResult. If the recordings directory cannot be created, the method
        // returns before the player buttons are set up; if storage is not mounted, directory
        // creation is skipped.
        Log.d("file create", "initRecorder: " + fileRecordName);
        // Request permissions
        ActivityCompat.requestPermissions(this, permissions, REQUEST_RECORD_AUDIO_PERMISSION);

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(RecordAudioManager.getPath());
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Log.e("MainActivity", String.format("Fail create module directory %1$s", file));
                    return;
                }
            }
        }

        // init play recorded audio buttons
        if (btnRecordPlayers.length == 0) { // prevent load audio repeatedly
            // Loads saved recordings once and binds the seven player buttons in slot order.
            recordAudioModels = RecordAudioManager.loadAudio(this);
            btnRecordPlayers = new Button[MAX_RECORD];
            btnRecordPlayers[0] = findViewById(R.id.button_recordPlayer1);
            btnRecordPlayers[1] = findViewById(R.id.button_recordPlayer2);
            btnRecordPlayers[2] = findViewById(R.id.button_recordPlayer3);
            btnRecordPlayers[3] = findViewById(R.id.button_recordPlayer4);
            btnRecordPlayers[4] = findViewById(R.id.button_recordPlayer5);
            btnRecordPlayers[5] = findViewById(R.id.button_recordPlayer6);
            btnRecordPlayers[6] = findViewById(R.id.button_recordPlayer7);
        }
        updateRecordAudioStatus();
    }

    /**
     * Something counts as playing if the mixer has any sound, a hum key is set, or a recording is
     * playing.
     */
    boolean haveSoundPlaying() {
        return MyMultiPlayerSingleton.getInstance().getCount() > 0
                || !MyMultiPlayerSingleton.getInstance().getHumSound().equals("")
                || RecordAudioManager.isPlaying(recordAudioModels);
    }

    /**
     * Shows an unpaused switch button and resumes recordings when anything is playing; otherwise
     * hides the button, marks it paused and pauses recordings.
     */
    void updateBtnSwitchPlayer() {
        if (haveSoundPlaying()) {
            btnSwitchPlay.setActivated(false);
            btnSwitchPlay.setVisibility(View.VISIBLE);
            RecordAudioManager.resume(this, recordAudioModels);
        } else {
            btnSwitchPlay.setActivated(true);
            btnSwitchPlay.setVisibility(View.GONE);
            RecordAudioManager.pause(recordAudioModels);
        }
    }

    /**
     * updateViewItem maps the models onto the player buttons, and every call replaces both
     * listeners on every button. Any exception is swallowed, leaving the buttons as they were.
     */
    private void updateRecordAudioStatus() {
        try {
            recordAudioModels = RecordAudioManager.updateViewItem(recordAudioModels, btnRecordPlayers);
            for (Button btnRecordPlayer : btnRecordPlayers) {
                btnRecordPlayer.setOnClickListener(view -> {
                    // A tap hands the button's tag to playAudio, then refreshes the button views
                    // and the play/pause switch.
                    recordAudioModels = RecordAudioManager.playAudio(this, recordAudioModels, view.getTag().toString());
                    updateRecordAudioStatus();
                    updateBtnSwitchPlayer();
                });
                // A long press opens a full-screen menu. Edit reopens the recorder with this
                // player button, whose tag selects the edit path; Delete removes the recording and
                // rebinds the buttons.
                btnRecordPlayer.setOnLongClickListener((view) -> {
                    Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.popup_hold_record_player);

                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                    dialog.getWindow().setAttributes(layoutParams);
                    dialog.findViewById(R.id.view_parent).setOnClickListener((v) -> {
                        dialog.dismiss();
                    });
                    dialog.findViewById(R.id.button_cancel).setOnClickListener((v) -> {
                        dialog.dismiss();
                    });
                    ((TextView) dialog.findViewById(R.id.textView_audioName)).setText(String.format(getString(R.string.audio_name_field), btnRecordPlayer.getText()));
                    Button btnEdit = dialog.findViewById(R.id.button_edit);
                    Button btnDelete = dialog.findViewById(R.id.button_delete);
                    btnEdit.setOnClickListener(view1 -> {
                        btnRecordClick(btnRecordPlayer);
                        dialog.dismiss();
                    });
                    btnDelete.setOnClickListener(view1 -> {
                        recordAudioModels = RecordAudioManager.deleteAudio(this, recordAudioModels, btnRecordPlayer.getTag().toString());
                        dialog.dismiss();
                        updateRecordAudioStatus();
                    });
                    return true;
                });
            }
        } catch (Exception e) {
        }
    }


    private void startRecording(Button selectingPlayer) {
        // Also stops any preview through stopRecording. A new take needs a free slot, while an
        // edit replaces an existing slot.
        stopRecording(); // recording need only 1 instance
        if (selectingPlayer == null && recordAudioModels.size() >= MAX_RECORD) {
            showMaxRecordWarning();
            return;
        }
        // Each take writes to a newly generated file, even when editing, so the old file remains
        // until the edit is saved.
        fileRecordName = RecordAudioManager.generateFileName();
        recorder = new MediaRecorder();
        // MediaRecorder needs the audio source before the output format and the encoder after it;
        // a prepare failure releases the recorder and leaves recording false.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(fileRecordName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e("record test", "prepare() failed");
            recorder.release();
            recorder = null;
            return;
        }

        recorder.start();
        recording = true;
    }

    /**
     * Stops any preview as well. recorder.stop() is only called while a take is running, and the
     * recording flag is cleared in every case.
     */
    final void stopRecording() {
        onRecordPlay(false);
        if (recorder != null && recording) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        recording = false;
    }

    /**
     * Nothing is saved unless the take's file exists. The typed name and the new file form the
     * model; the old file name held in the edit text's tag picks add or edit.
     */
    private void saveRecording() {
        if (new File(fileRecordName).exists()) {
            stopRecording();
            RecordAudioModel audioModel = new RecordAudioModel();
            EditText editText = popupRecorder.findViewById(R.id.editText_audioName);
            audioModel.name = editText.getText().toString();
            audioModel.fileName = fileRecordName;
            String oldFile = editText.getTag().toString();
            int oldIndex = RecordAudioManager.getIndexAudio(recordAudioModels, oldFile);
            if (oldIndex == -1) { // not exist audio
                recordAudioModels = RecordAudioManager.addAudio(this, recordAudioModels, audioModel);
            } else {
                recordAudioModels = RecordAudioManager.editAudio(this, recordAudioModels, oldFile, audioModel);
            }
            Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
            updateRecordAudioStatus();
        }
    }

    /**
     * Keeps the test button's label in step with the preview state; the label is what the test
     * button handler reads.
     */
    private void onRecordPlay(boolean start) {
        if (start) {
            startRecordPlaying();
            if (popupRecorder != null) {
                Button btnTest = popupRecorder.findViewById(R.id.button_test);
                btnTest.setText(R.string.stop);
            }
        } else {
            stopRecordPlaying();
            if (popupRecorder != null) {
                Button btnTest = popupRecorder.findViewById(R.id.button_test);
                btnTest.setText(R.string.test);
            }
        }
    }

    private void startRecordPlaying() {
        // Drops any earlier preview before looping the current take; a failure to create or start
        // it resets the preview state.
        onRecordPlay(false);
        try {
            recordPlayer = LoopMediaPlayer.create(this, fileRecordName);
            recordPlayer.start();
        } catch (Exception e) {

            onRecordPlay(false);
        }
    }

    private void stopRecordPlaying() {
        // destroy() is called and the reference cleared so that a later preview starts from a new
        // player.
        if (recordPlayer != null) {
            recordPlayer.destroy();
            recordPlayer = null;
        }
    }

    /**
     * Shows or hides the mix-volume panel and tints the toggle icon while the panel is open.
     */
    public void btnMixVolumeClick(View view) {
        View layoutMixVolume = findViewById(R.id.layout_mixVolume);
        if (layoutMixVolume.getVisibility() == View.VISIBLE) {
            layoutMixVolume.setVisibility(View.GONE);
            ((ImageButton) view).setColorFilter(null);
        } else {
            layoutMixVolume.setVisibility(View.VISIBLE);
            ((ImageButton) view).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Does nothing until billing is ready or once sounds are unlocked; otherwise it opens the
     * purchase dialog.
     */
    public void btnUnlockSoundClick(View view) {
        if (billingProcessor == null || !readyToPurchase) {
            return;
        }
        if (isUnlockSound()) {
            return;
        }
        btnBuyUpgradeProClick(null);
    }

    public void btnPrivacyPolicyClick(View view) {
        // Opens the privacy policy page in whichever app handles ACTION_VIEW for that address.
        Uri uri = Uri.parse("http://app-policy.example/Privacy/privacy_policy.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends any take in progress and any preview.
        stopRecording();
    }

}
