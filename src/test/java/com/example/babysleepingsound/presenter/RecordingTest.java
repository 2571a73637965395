/*
 * Tests the recording popup and the saved-recordings list, which holds up to seven entries. Before
 * each test, external storage is mounted and the record trial is started, so the record menu opens
 * the popup rather than a lock dialog. record() writes a few bytes to the file path the activity
 * chose and waits for the popup's progress bar to move. Saved recordings become player buttons
 * that play one at a time. Renames, re-recordings and deletions persist across restarts.
 */
package com.example.babysleepingsound.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.babysleepingsound.R;
import com.example.babysleepingsound.sound.RecordAudioManager;
import com.example.babysleepingsound.sound.RecordAudioModel;
import com.example.babysleepingsound.utils.TrialFeatureManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class RecordingTest extends AppTestBase {
    @Before
    public void unlockRecording() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TrialFeatureManager.startFreeTrial(RuntimeEnvironment.getApplication(), TrialFeatureManager.unlockRecordDataName);
    }

    /** Records from the popup, the test standing in for the microphone, and returns the new file. */
    static String record(MainActivity activity) throws Exception {
        // Two recordings made within one second would get the same file name.
        Thread.sleep(1100); // file names are made from the time, to the second
        // The same popup button starts and then stops the recording.
        click(inDialog(R.id.button));
        assertTrue(activity.recording);
        // The bytes give the recording file content before the popup moves on.
        Files.write(Paths.get(activity.fileRecordName), new byte[]{1, 2, 3});
        // A moving progress bar shows the recording timer is ticking.
        waitUntil(() -> ((SeekBar) inDialog(R.id.seekBar)).getProgress() > 0);
        click(inDialog(R.id.button));
        assertFalse(activity.recording);
        return activity.fileRecordName;
    }

    static void save(String name) {
        ((EditText) inDialog(R.id.editText_audioName)).setText(name);
        // Sets the name in the latest dialog before saving.
        click(inDialog(R.id.button_save));
    }

    static Button player(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void recordTestSavePlayAndCancel() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.button_record);
        // With nothing saved, the suggested name is audio1.
        assertEquals("audio1", ((EditText) inDialog(R.id.editText_audioName)).getText().toString());
        String file = record(activity);
        // New files are created under the manager's path with a .3gp ending.
        assertTrue(file.startsWith(RecordAudioManager.getPath()) && file.endsWith(".3gp"));
        // The test button toggles its label between Stop and Test while the popup's player runs.
        Button test = (Button) click(inDialog(R.id.button_test));
        assertEquals("Stop", test.getText().toString());
        assertTrue(activity.recordPlayer.isPlaying());
        click(test);
        assertEquals("Test", test.getText().toString());
        save("lullaby");

        Button first = player(activity, R.id.button_recordPlayer1);
        assertEquals("lullaby", first.getText().toString());
        // Once a recording is saved, its row becomes visible with the chosen name.
        assertEquals(View.VISIBLE, ((View) first.getParent()).getVisibility());
        click(first);
        assertTrue(activity.recordAudioModels.get(0).isPlaying());
        click(first);
        assertFalse(activity.recordAudioModels.get(0).isPlaying());

        click(activity, R.id.button_record);
        // Still audio1, because the saved recording is named "lullaby" and does not use that
        // number.
        assertEquals("audio1", ((EditText) inDialog(R.id.editText_audioName)).getText().toString());
        String dropped = record(activity);
        // Cancelling deletes only the new file; the saved one stays and the second row stays
        // hidden.
        click(inDialog(R.id.button_cancel));
        assertFalse(new File(dropped).exists());
        assertTrue(new File(file).exists());
        assertEquals(View.GONE, ((View) player(activity, R.id.button_recordPlayer2).getParent()).getVisibility());
    }

    @Test
    public void playOneAtATimeRenameRerecordAndDeleteAreKeptAfterRestart() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.button_record);
        String first = record(activity);
        save("first");
        click(activity, R.id.button_record);
        record(activity);
        save("second");
        click(player(activity, R.id.button_recordPlayer1));
        // Starting the second recording stops the first, so only one plays at a time.
        click(player(activity, R.id.button_recordPlayer2));
        assertFalse(activity.recordAudioModels.get(0).isPlaying());
        assertTrue(activity.recordAudioModels.get(1).isPlaying());

        // A long click opens the edit popup, titled with the recording's name.
        player(activity, R.id.button_recordPlayer1).performLongClick();
        assertEquals("Recording: first", ((TextView) inDialog(R.id.textView_audioName)).getText().toString());
        click(inDialog(R.id.button_edit));
        // A rename keeps the same file.
        save("renamed");
        assertTrue(new File(first).exists());

        // A new launch must show the renamed entry from saved data.
        activity = start();
        assertEquals("renamed", player(activity, R.id.button_recordPlayer1).getText().toString());
        player(activity, R.id.button_recordPlayer1).performLongClick();
        click(inDialog(R.id.button_edit));
        // Re-recording from the edit popup and saving with an empty name keeps the old name and
        // deletes the replaced file.
        String again = record(activity);
        save("");
        assertFalse(new File(first).exists());

        activity = start();
        // The button's tag holds the path of the file it plays, which is now the re-recorded one.
        assertEquals(again, player(activity, R.id.button_recordPlayer1).getTag());
        assertEquals("renamed", player(activity, R.id.button_recordPlayer1).getText().toString());
        player(activity, R.id.button_recordPlayer1).performLongClick();
        // Deleting removes the file and moves "second" up to the first button.
        click(inDialog(R.id.button_delete));
        assertFalse(new File(again).exists());
        assertEquals("second", player(activity, R.id.button_recordPlayer1).getText().toString());

        activity = start();
        // After another restart only one row remains, so the deletion was saved.
        assertEquals(View.GONE, ((View) player(activity, R.id.button_recordPlayer2).getParent()).getVisibility());
    }

    @Test
    public void namesTakeTheLowestFreeNumberAndSevenIsTheLimit() throws Exception {
        MainActivity activity = start();
        ArrayList<RecordAudioModel> models = new ArrayList<>();
        // Seven entries are named audio1, lullaby, audio3 through audio7, each with a real file,
        // and added through the manager as the app would add them.
        for (int i = 1; i <= 7; i++) {
            RecordAudioModel model = new RecordAudioModel();
            model.name = i == 2 ? "lullaby" : "audio" + i;
            model.fileName = RecordAudioManager.getPath() + i + ".3gp";
            Files.write(Paths.get(model.fileName), new byte[]{1});
            RecordAudioManager.addAudio(activity, models, model);
        }
        // The lowest number not used by a name is 2, because slot 2 is called "lullaby", so audio2
        // is offered.
        assertEquals("audio2", RecordAudioManager.generateAudioName(models));

        // A fresh launch loads the seven saved entries, and the record menu then shows the limit
        // message instead of recording.
        activity = start();
        click(activity, R.id.button_record);
        assertEquals("You can save at most 7 recordings.", ((TextView) inDialog(R.id.textView)).getText().toString());
    }
}
