/*
 * Adds Unity Ads callbacks to the Google sign-in activity; sign-in results set def.bGoogleStart
 * and save the login flag. setVideoShow initializes the ad SDK once, guarded by
 * var_.m_bFirstVideoInit. When the SDK reports ready, a request flagged by var_.m_bNowVideoShow is
 * shown, or else Ctrl.theCommon.nScene is set to 1071. A started ad sets
 * ArmActivity.bCompleteAdTest, and a completed one hides the ticket banner.
 */
package velnerel.lib;

import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import velnerel.game.ToyZ_Google.Ctrl;
import velnerel.game.ToyZ_Google.def;
import velnerel.game.ToyZ_Google.var_;

public class UnityAdActivity extends GooglePlusActivity implements IUnityAdsListener {
	
	boolean bShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	public void setVideoShow( ){
		if(var_.m_bFirstVideoInit == false)
		{
			var_.m_bFirstVideoInit = true;
			UnityAds.initialize(this, "UNITY_GAME_ID", this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onSignInFailed() 
	{
		def.bGoogleStart = false;
	}	
	
	@Override
	public void onSignInSucceeded()
	{
		def.bGoogleStart = true;
		var_.bGoogleLoginCheck = true;
		var_.saveGoogleLoginCheck();
	}

	@Override
	public void onUnityAdsReady(String s) {
		if( var_.m_bNowVideoShow == true ) {
			// Clearing the flag first means a request is served once, even if the ready callback
			// fires again.
			var_.m_bNowVideoShow = false;
			if ( UnityAds.isReady() )
			{
				UnityAds.show(this);
			} else {
				Ctrl.theCommon.nScene = 1071;
			}
		}
	}

	@Override
	public void onUnityAdsStart(String s) {
		ArmActivity.bCompleteAdTest = true;
	}

	@Override
	public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
		if(finishState == UnityAds.FinishState.COMPLETED){
			GameView.hideTicketBanner();
		}
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
	}
}
