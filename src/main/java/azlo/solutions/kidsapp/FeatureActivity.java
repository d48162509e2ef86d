package azlo.solutions.kidsapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantemex.core.ImageLoader;

/**
 * Shows the feature image and the six feature texts that loadRemoteSettings in SplashActivity
 * reads from the server. Started on first use and from the footer's Feedback link; Back closes it.
 */
public class FeatureActivity extends Activity {
	ImageView imageView;
	TextView textOneView, textTwoView, textThreeView;
	TextView textFourView, textFiveView, textSixView;

	/**
	 * Lets this screen show over the lock screen. The flag is added each time the window is
	 * attached.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView; requesting a window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hides the status bar as well as the title.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_feature);

		imageView = (ImageView) findViewById(R.id.ivFeatureImage);

		textOneView = (TextView) findViewById(R.id.tvFeatureText1);
		textTwoView = (TextView) findViewById(R.id.tvFeatureText2);
		textThreeView = (TextView) findViewById(R.id.tvFeatureText3);
		textFourView = (TextView) findViewById(R.id.tvFeatureText4);
		textFiveView = (TextView) findViewById(R.id.tvFeatureText5);
		textSixView = (TextView) findViewById(R.id.tvFeatureText6);

		// An empty or unusable link leaves the placeholder logo in place.
		ImageLoader.with(this).load(KidsAppUtils.featureImage).placeholder(R.drawable.logo2).into(imageView, null);

		// FeatureText1..6, in that order.
		textOneView.setText(KidsAppUtils.colorLines(KidsAppUtils.featureText1));
		textTwoView.setText(KidsAppUtils.colorLines(KidsAppUtils.featureText2));
		textThreeView.setText(KidsAppUtils.colorLines(KidsAppUtils.featureText3));
		textFourView.setText(KidsAppUtils.colorLines(KidsAppUtils.featureText4));
		textFiveView.setText(KidsAppUtils.colorLines(KidsAppUtils.featureText5));
		textSixView.setText(KidsAppUtils.colorLines(KidsAppUtils.featureText6));
	}
}
