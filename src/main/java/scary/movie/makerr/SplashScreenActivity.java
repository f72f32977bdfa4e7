/*
 * Shows the splash layout while an interstitial ad loads, then waits six seconds on a background
 * thread. After the wait, it switches to the UI thread and either shows the ad or opens
 * StartActivity directly. When a shown ad is closed, its listener opens StartActivity instead.
 */
package scary.movie.makerr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashScreenActivity extends Activity {
	private InterstitialAd iad;
	AdRequest adRequest;
	
	
	@Override
	protected void onPause() {
		super.onPause();
	
	}


	
	@Override
	public void onBackPressed() {
		finish();
		// Ends the whole process rather than returning to a previous screen.
		System.exit(0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainsplash_screen);
		
		iad = new InterstitialAd(this);
		iad.setAdUnitId(getString(R.string.full));
		adRequest = new AdRequest.Builder().build();
		iad.loadAd(adRequest);
		
		// Wait on the splash screen, then show the interstitial or go straight on
		Thread timerThread = new Thread() {
			public void run() {
				try {
					// This wait is the ad's only chance to finish loading; if it has not loaded by
					// then, the ad is skipped.
					sleep(6000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {

					// Runs even if the sleep is interrupted, so the splash never hangs; showing
					// the ad and starting an activity must happen on the UI thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (iad.isLoaded()) {
								iad.show();
							} else {
									finish();
									Intent intent = new Intent(
											SplashScreenActivity.this,
											StartActivity.class);
									startActivity(intent);
								}
							iad.setAdListener(new AdListener() {
								@Override
								public void onAdOpened() {
									super.onAdOpened();
								
								}
								@Override
								public void onAdClosed() {
									// Once the ad has been shown, closing it is the route on to
									// StartActivity.
									finish();
									Intent intent = new Intent(
											SplashScreenActivity.this,
											StartActivity.class);
									startActivity(intent);
								
								}
							});
							
						}
					});
					
				}
			}
		};
		timerThread.start();
	}
}
