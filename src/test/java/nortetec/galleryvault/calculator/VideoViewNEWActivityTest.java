/*
 * Tests the video player. It plays the videoPath extra as its URI and keeps the playback position
 * and playing state when recreated. When paused while the screen is off, it finishes itself and
 * the open MainActivity and starts CalculatorActivity.
 */
package nortetec.galleryvault.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import nortetec.galleryvault.MainActivity;
import nortetec.galleryvault.R;

@RunWith(RobolectricTestRunner.class)
public class VideoViewNEWActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * No file is created at this path; the checks read only the URI string and the VideoView's
     * state.
     */
    private final Intent playIntent = new Intent(context, VideoViewNEWActivity.class).putExtra("videoPath", "file:///vault/clip.mp4");

    @Test
    public void thePlayerKeepsItsPositionAcrossAStateRestore() {
        ActivityController<VideoViewNEWActivity> controller = Robolectric.buildActivity(VideoViewNEWActivity.class, playIntent).setup();
        VideoView videoView = (VideoView) controller.get().findViewById(R.id.videoView1);
        assertEquals("file:///vault/clip.mp4", shadowOf(videoView).getVideoURIString());
        assertTrue(videoView.isPlaying());
        videoView.seekTo(4200);
        // recreate() goes through saved instance state, so the position survives only if the
        // activity saves and restores it.
        controller.recreate();
        videoView = (VideoView) controller.get().findViewById(R.id.videoView1);
        assertEquals(4200, videoView.getCurrentPosition());
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void theVaultClosesAndTheCalculatorShowsWhenTheScreenGoesOff() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ActivityController<VideoViewNEWActivity> controller = Robolectric.buildActivity(VideoViewNEWActivity.class, playIntent).setup();
        // Makes the screen read as off when pause runs.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        controller.pause();
        // Finishing happens asynchronously, so the loop waits up to 500 × 10 ms, about 5 s.
        for (int i = 0; i < 500 && !controller.get().isFinishing(); i++) {
            Thread.sleep(10);
        }
        assertTrue(controller.get().isFinishing());
        // MainActivity, started first, must also be finishing, and the player's next started
        // activity must be the calculator.
        assertTrue(main.isFinishing());
        assertEquals(CalculatorActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
