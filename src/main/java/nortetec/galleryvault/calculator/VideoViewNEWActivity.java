/*
 * Plays one video, named by the "videoPath" intent extra, full screen with the screen kept on and
 * standard media controls. The playback position and whether the video was playing are saved on
 * recreation and restored in onCreate. On pause, a one-second timer finishes this screen and the
 * main screen after a call, a switch to another app, or the screen going off; when the screen is
 * off, the calculator screen is opened first.
 */
package nortetec.galleryvault.calculator;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

import nortetec.galleryvault.MainActivity;
import nortetec.galleryvault.R;

import unnamed.AppLockUtils;

public class VideoViewNEWActivity extends Activity {
    VideoView videoView;
    private MediaController mediaController;
    String videoPath ;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view_new);
        activityManager = (ActivityManager) this
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
        AppLockUtils.applyNightMode(findViewById(R.id.viewNightMode));
        videoView = (VideoView) findViewById(R.id.videoView1);

        videoPath = getIntent().getStringExtra("videoPath");
        mediaController = new MediaController(this){

			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				// A back key that reaches the controller finishes this screen, and the event is
				// still passed on to the default handling.
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return super.dispatchKeyEvent(event);
			}
        };
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setMediaController(mediaController);
        int position = 0;
        boolean isPlaying=false;
        // On first launch, playback starts at position 0. After recreation, seekTo restores the
        // saved position and playback resumes only if it was running; for example, a video paused
        // at 42000 ms comes back paused at 42000 ms.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("videoPosition");
            isPlaying = savedInstanceState.getBoolean("isPlaying");
        } else {
        videoView.start();
        }
        videoView.seekTo(position);
        if(isPlaying){
        videoView.start();
        }
        
    }
	@Override
	protected void onDestroy() {
		// Clears the keep-screen-on flag that was set in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
	   PowerManager powerManager;
	    TelephonyManager telephonyManager;
	    ActivityManager activityManager;
	
	@Override
	protected void onPause() {

		// Runs the same delayed one-shot check as the settings screen, but only this screen and
		// the main screen are finished.
		if (telephonyManager != null) {
			final Timer timer = new Timer();
			// Close the vault if the user left the app or the screen went off
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					try {


						// Null when no app came to the front lately; the screen check still runs.
						String foregroundPackage = AppLockUtils.getForegroundPackage(
								getApplicationContext());
						// A call or another app in front closes the screens without opening the
						// calculator.
						if (AppLockUtils.isCallActive(telephonyManager)
								|| foregroundPackage != null && !foregroundPackage.equals(
								getPackageName())) {
							MainActivity.instance.finish();
                            
                            VideoViewNEWActivity.this.finish();

						}
						// With the screen off, the calculator screen is started before finishing,
						// so it is what remains in front.
						if (!AppLockUtils.isScreenOn(powerManager)) {
							Intent intent = new Intent(getApplicationContext(),
                                    CalculatorActivity.class);
							startActivity(intent);
							MainActivity.instance.finish();
                            VideoViewNEWActivity.this.finish();

						}
					} catch (Exception e) {

					}
					// Ends the timer thread after its single run, even if the check above threw.
					timer.cancel();

				}
			}, 1000);
		}
		overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);
		super.onPause();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// getCurrentPosition is in milliseconds, the same unit that seekTo takes in onCreate.
		outState.putInt("videoPosition", videoView.getCurrentPosition());
		outState.putBoolean("isPlaying", videoView.isPlaying());
	}
	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}


}
