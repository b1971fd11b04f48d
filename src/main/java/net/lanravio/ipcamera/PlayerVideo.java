package net.lanravio.ipcamera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the recorded file named by the extra "path".
 */
public class PlayerVideo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		VideoView videoView = (VideoView) findViewById(R.id.surface_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getExtras().getString("path"));
		videoView.start();
	}
}
