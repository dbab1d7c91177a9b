/*
 * Robolectric tests of the annotation toolbox's audio tool: the microphone permission is granted,
 * a take is recorded, then saved or cancelled. record() presses the record button twice and,
 * between the presses, writes SOUND into the ".part" file named from RecordingController's format.
 * The @Before hook gives every media file a fixed duration, and that duration is what the stored
 * rows and the playback dialog show. The screen field is set by annotating() and read by the
 * @After hook, so each test must open the reader through annotating() first.
 */
package com.welvitia.reader.annotations;

import static com.welvitia.testsupport.AnnotationFixtures.installedBook;
import static com.welvitia.testsupport.AnnotationFixtures.readerIntent;
import static com.welvitia.testsupport.TestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.EPUBWebView;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.shape.RecordingShape;
import com.welvitia.testsupport.AnnotationFixtures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Recording an audio note on a page (Robolectric's MediaRecorder stands for the microphone). */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * The bytes written as the microphone's output; the tests compare saved files and file lengths
     * against them.
     */
    private static final byte[] SOUND = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x01, 0x7F, (byte) 0xFC};

    @Before
    public void mediaPlayerKnowsEveryFile() {
        // The device's decoder: every audio file lasts three seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private ActivityController<EPUBReaderActivity> screen;

    @After
    public void closeTheReader() {
        // The toolbox is closed before the lifecycle teardown.
        screen.get().findViewById(R.id.tb_toolbox_close).performClick();
        screen.pause().stop().destroy();
    }

    /**
     * settle(300) runs before tb_annote is pressed, and settle(100) after it, before the toolbox
     * buttons are used.
     */
    private EPUBReaderActivity annotating(EPUBInfo book) {
        screen = Robolectric.buildActivity(EPUBReaderActivity.class, readerIntent(book)).setup();
        EPUBReaderActivity reader = screen.get();
        settle(300);
        reader.findViewById(R.id.tb_annote).performClick();
        settle(100);
        return reader;
    }

    /** The reader annotating the book's first page with its audio tool, the microphone allowed. */
    private EPUBReaderActivity recording() throws Exception {
        // RECORD_AUDIO is granted before the activity is built, so the audio tool starts with the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EPUBReaderActivity reader = annotating(installedBook());
        reader.findViewById(R.id.tb_toolbox_audio).performClick();
        settle(200);
        return reader;
    }

    /** Records a take: the microphone's sound lands in the file the recorder gave MediaRecorder. */
    private static void record(View controls) throws Exception {
        // The first press starts a take and the second stops it.
        controls.findViewById(R.id.button_recording).performClick();
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), RecordingController.FOLDER);
        // The ".part" name is TEMP_FILE_FMT formatted with "u-11"; the sound is written between
        // the two presses, while the take is running.
        Files.write(new File(folder, String.format(RecordingController.TEMP_FILE_FMT, "u-11") + ".part").toPath(), SOUND);
        controls.findViewById(R.id.button_recording).performClick();
        settle(100);
    }

    private static List<RecordingItemEntity> recordings() throws Exception {
        return HelperFactory.getHelper().getRecordingItemDao().queryForAll();
    }

    @Test
    public void anAudioNoteIsRecordedKeptOnItsPageAndPlayedBackFromThePage() throws Exception {
        EPUBReaderActivity reader = recording();
        View controls = reader.findViewById(R.id.recording_controls);
        assertEquals(View.VISIBLE, controls.getVisibility());

        record(controls);
        controls.findViewById(R.id.button_save).performClick();
        settle(500);

        List<RecordingItemEntity> saved = recordings();
        assertEquals(1, saved.size());
        RecordingItemEntity note = saved.get(0);
        assertEquals("Sciences 5e", note.getTitle());
        assertEquals(AnnotationFixtures.EAN, note.getEpubEan());
        assertArrayEquals(new int[] {0}, note.getPages());
        // The duration is the 3000 ms given by the media info provider.
        assertEquals(3000, note.getDuration());
        File file = new File(note.getFilePath());
        assertEquals(new File(reader.getEpubManager().getEpub().getDirectory(), RecordingController.FOLDER), file.getParentFile());
        // The saved file holds exactly SOUND, so the take's bytes are moved unchanged into the
        // book's recordings folder.
        assertArrayEquals(SOUND, Files.readAllBytes(file.toPath()));
        // Saving also adds a RecordingShape as the first shape of the page's editor model.
        assertTrue(reader.getEditor().getModel().getShapes().get(0) instanceof RecordingShape);
        reader.findViewById(R.id.tb_toolbox_close).performClick();
        settle(100);

        // The page's script calls the reader when the note's place on the page is tapped.
        WebView page = (WebView) reader.getCurrentPageFragment().getView().findViewById(R.id.epub_webview);
        ((EPUBWebView.JavaScriptInterface) shadowOf(page).getJavascriptInterface("JSInterface")).click_position(0);
        settle(300);
        DialogFragment player = null;
        // The loop keeps the last PlaybackDialogFragment found; player stays null if none is
        // attached.
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaybackDialogFragment) {
                player = (DialogFragment) fragment;
            }
        }
        View playback = player.getDialog().findViewById(R.id.playback_controls_view);
        // 3000 ms is shown as "/00:03".
        assertEquals("/00:03", ((TextView) playback.findViewById(R.id.info_duration)).getText().toString());
        // The toggle is already checked, so playback starts when the dialog opens.
        assertTrue(((ToggleButton) playback.findViewById(R.id.button_playback)).isChecked());
    }

    @Test
    public void aPausedTakeGoesOnInTheSameFileAndATakeWithoutTitleIsNotKeptButCancelled() throws Exception {
        EPUBReaderActivity reader = recording();
        View controls = reader.findViewById(R.id.recording_controls);
        // Two takes in a row append to one file: with 7 sound bytes each, the take file, without
        // the ".part" suffix, holds 14 bytes.
        record(controls);
        record(controls);
        File take = new File(new File(reader.getFilesDir(), RecordingController.FOLDER),
                String.format(RecordingController.TEMP_FILE_FMT, "u-11"));
        assertEquals(2 * SOUND.length, take.length());

        ((EditText) controls.findViewById(R.id.recording_title)).setText("");
        controls.findViewById(R.id.button_save).performClick();
        settle(300);
        assertTrue(recordings().isEmpty());
        assertTrue(reader.getEditor().getModel().getShapes().isEmpty());
        // Cancel then deletes the take file.
        controls.findViewById(R.id.button_cancel).performClick();
        assertFalse(take.exists());
    }
}
