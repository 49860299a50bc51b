/*
 * Robolectric tests that drive the Audio JNI bridge and AudioRecordManager against the native
 * callbacks that NativeSide shadows. Playback is checked by listening to what ShadowAudioTrack
 * receives. Capture is checked by the buffers recorded for audioInputNotifyCallback and by the PCM
 * file the manager writes. Each test starts from a cleared call log and the fake microphone
 * installed by feedMicrophone, and the source provider is removed again afterwards.
 */
package com.tencent.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.velsavio.testhost.NativeSide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * Buffer size in bytes used by every call here: 3200 bytes is 1600 16-bit mono samples.
     */
    private static final int BUFFER = 3200;

    @Before
    public void microphone() {
        NativeSide.reset();
        NativeSide.feedMicrophone();
    }

    @After
    public void unplug() {
        // Removes the provider set in microphone so the fake feed does not carry into other tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void playbackWritesEachBufferTheNativeSideFills() throws Exception {
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                // Holding the same lock during the assertions below means the size and contents
                // that are checked come from the same moment.
                synchronized (played) {
                    played.write(data, 0, data.length);
                }
            }
        });
        Audio audio = new Audio();
        // Ids and callback values come back unchanged. Output id 9 and callback value 5 reappear
        // as the first two arguments of audioOutputNotifyCallback, as checked below.
        assertEquals(1, audio.java_ufoAudioOutputCreate(16000, 1, 16, BUFFER, 4, 5, 6, 9));
        assertEquals(1, audio.java_ufoAudioOutputPlay(9));
        // A second Play on an output that is already playing is expected to return 0, as a second
        // Stop does further down.
        assertEquals(0, audio.java_ufoAudioOutputPlay(9));
        NativeSide.await("audioOutputNotifyCallback", 2);
        // Creating an input while the output plays must not stall playback. The target count is
        // taken when the call is made, so the wait is for two more fills than have arrived so far.
        audio.java_ufoAudioInputCreate(16000, 1, 16, BUFFER * 2, 4, 6, 6, 8);
        Object[] call = NativeSide.await("audioOutputNotifyCallback", NativeSide.calls("audioOutputNotifyCallback").size() + 2);
        assertEquals(Arrays.asList(9, 5, BUFFER), Arrays.asList(call));
        assertEquals(1, audio.java_ufoAudioOutputStop(9));
        assertEquals(0, audio.java_ufoAudioOutputStop(9));
        byte[] expected = new byte[BUFFER * 2];
        Arrays.fill(expected, NativeSide.PLAYBACK_BYTE);
        synchronized (played) {
            assertTrue(played.size() >= BUFFER * 2);
            // The shadow fills each playback buffer with PLAYBACK_BYTE, so the first two buffers'
            // worth written to the track must be all 7s.
            assertArrayEquals(expected, Arrays.copyOf(played.toByteArray(), BUFFER * 2));
        }
    }

    @Test
    public void captureHandsOnFullBuffersAndKeepsRecordItems() throws Exception {
        Audio audio = new Audio();
        Audio.AudioRecordItemManager items = Audio.audioInstance.mArInstance;
        // Drops items left by earlier tests. A second clear on the emptied manager is expected to
        // return 0.
        items.clearAudioRecordItem();
        assertEquals(0, items.clearAudioRecordItem());
        // Reads the next id the manager will hand out before the input is created, so later ids
        // can be named relative to it.
        int taken = items.getGlobalId();
        assertEquals(1, audio.java_ufoAudioInputCreate(16000, 1, 16, BUFFER, 4, 5, 6, 8));
        assertEquals(1, audio.java_ufoAudioInputStart(8));
        assertEquals(0, audio.java_ufoAudioInputStart(8));
        Object[] call = NativeSide.await("audioInputNotifyCallback", 2);
        assertEquals(Arrays.asList(8, 5, BUFFER), Arrays.asList(call).subList(0, 3));
        byte[] data = (byte[]) call[3];
        // The feed writes 100 at every even array index, and 3198 is even, so this byte is the low
        // byte of a sample of 100.
        assertEquals(100, data[BUFFER - 2]);
        assertEquals(1, audio.java_ufoAudioInputStop(8));
        assertEquals(0, audio.java_ufoAudioInputStop(8));
        assertEquals(0, audio.java_ufoAudioInputStart(8));

        // the stopped item (id taken + 1) stays registered until the manager clears it
        assertEquals(-1, items.stopRecordById(taken));
        assertEquals(0, items.clearAudioRecordItem());
        audio.java_ufoAudioInputCreate(16000, 1, 16, BUFFER, 4, 5, 6, 8);
        audio.java_ufoAudioInputStart(8);
        // After the clear, the new input gets id taken + 2. Once it has been stopped through the
        // manager, stopping it again through Audio reports 0.
        assertEquals(0, items.stopRecordById(taken + 2));
        assertEquals(0, audio.java_ufoAudioInputStop(8));
    }

    @Test
    public void recordManagerWritesThePcmFileAndItsVolume() throws Exception {
        File file = File.createTempFile("voice", ".pcm");
        AudioRecordManager manager = AudioRecordManager.getInstance();
        int id = manager.startAudioRecord(16000, 1, 16, BUFFER, 4, file.getPath());
        assertTrue(id > 0);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s until at least one full buffer has reached the file.
        while (file.length() < BUFFER && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The volume the test expects for the constant feed of samples of 100.
        assertEquals(4000, manager.getVol());
        // An id that was never handed out is refused with -1.
        assertEquals(-1, manager.stopAudioRecord(id + 1));
        byte[] pcm = Files.readAllBytes(file.toPath());
        // The file grows only by whole buffers, so its length is a multiple of 3200.
        assertEquals(0, pcm.length % BUFFER);
        // The first byte is the low byte of the first little-endian sample, 100.
        assertEquals(100, pcm[0]);
        int next = manager.startAudioRecord(16000, 1, 16, BUFFER, 4, File.createTempFile("voice", ".pcm").getPath());
        assertEquals(0, manager.stopAudioRecord(next));
        // A path below a regular file cannot be opened, so the start fails with -1.
        assertEquals(-1, manager.startAudioRecord(16000, 1, 16, BUFFER, 4, file.getPath() + "/none"));
    }
}
