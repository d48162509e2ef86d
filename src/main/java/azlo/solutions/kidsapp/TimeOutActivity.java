/*
 * Shows a stop-watching message with the saved daily watch limit and a close button. Closing
 * starts SplashActivity with an EXIT extra set to true, clears the activities above it in the
 * task, and finishes this screen.
 */
package azlo.solutions.kidsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class TimeOutActivity extends Activity {
	ImageView imageView;
	TextView titleOneView, titleTwoView;
	TextView limitView;
	Button closeButton;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Only the show-when-locked flag is added here; the group and history screens also keep
		// the screen on.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_time_out);

		imageView = (ImageView) findViewById(R.id.ivTOImage);

		titleOneView = (TextView) findViewById(R.id.tvTOTitle1);
		limitView = (TextView) findViewById(R.id.tvTOWLInfor);
		titleTwoView = (TextView) findViewById(R.id.tvTOTitle2);
		closeButton = (Button) findViewById(R.id.tvTOClose);

		titleOneView.setText("Time to stop watching more videos for today!");
		titleTwoView.setText("Now, you can enjoy your favourites videos only tomorrow.");
		// formatWatchLimit reads this static field, so it is reloaded from the preference first.
		// The default of 31 shows "No Limit".
		HistoryActivity.watchLimit = KidsAppUtils.prefs.getInt("WatchLimit", 31);
		limitView.setText("Daily Watch Limit: " + HistoryActivity.formatWatchLimit());

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				Intent intent = new Intent(TimeOutActivity.this, SplashActivity.class);
				intent.putExtra("EXIT", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				TimeOutActivity.this.startActivity(intent);
				TimeOutActivity.this.finish();
			}
		});

	}
}
