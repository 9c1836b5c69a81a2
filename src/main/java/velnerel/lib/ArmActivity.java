/*
 * Connects GameView to the activity: onCreate finds the views, hands the text box and a
 * main-thread Handler to GameView's statics, then registers itself with the view. GameView sends
 * integer-coded messages through that handler. onGameMessage turns each one into a toast, a store
 * or dialer intent, a keyboard request, a billing run or a visibility change of one of three ad
 * views. Life-cycle calls are forwarded to GameView, which is paused before the superclass pause
 * and resumed after the superclass resume.
 */
package velnerel.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.unity3d.ads.UnityAds;

import velnerel.game.ToyZ_Google.R;
import velnerel.game.ToyZ_Google.var_;

/**
 * The game's activity: shows GameView, drives its life cycle and carries out the requests that
 * GameView posts to mHandler. The banner, ticket and full-screen views stand in for the ads.
 */
public class ArmActivity extends BillingActivity
{
    /**
     * Set by showKeyboard once the soft keyboard has been requested.
     */
    public static boolean bShowKeyboard = false;
    /**
     * The ad tests expect this to turn true once a requested video finishes, and they reset it
     * themselves.
     */
    public static boolean bCompleteAdTest = false;

    GameView gameView;
    View banner;
    View ticketBanner;
    View fullAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        gameView = findViewById(R.id.game_view);
        banner = findViewById(R.id.banner);
        ticketBanner = findViewById(R.id.ticket_banner);
        fullAd = findViewById(R.id.full_ad);
        // Tapping the full-screen ad view hides it, besides codes 208 and 211.
        fullAd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.setVisibility(View.GONE);
            }
        });
        // GameView reaches the text box and this handler through statics, so they point at the
        // most recently created activity's objects.
        GameView.editText = findViewById(R.id.edit_text);
        // The handler is bound to the main looper, so messages sent from the render thread are
        // handled on the UI thread, where views may be changed.
        GameView.mHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                onGameMessage(msg);
            }
        };
        gameView.setArmActivity(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        gameView.OnResume();
    }

    @Override
    protected void onPause()
    {
        // The view is paused first, which stops its render thread and the world timer, as
        // ArmActivityTest checks.
        gameView.OnPause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        gameView.OnDestroy();
        super.onDestroy();
    }

    void onGameMessage(Message msg)
    {
        // Any code not listed below is ignored; code 0 shows msg.obj as a short toast.
        switch (msg.what)
        {
        case 0:
            Toast.makeText(this, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
            break;
        case 1:
            // Code 1 passes msg.obj to runBillService unchanged; BillingTest calls runBillService
            // with a StoreProxy.
            runBillService(msg.obj);
            break;
        case 2:
        case 8:
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + getPackageName())));
            break;
        case 5:
        case 9:
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + msg.obj)));
            break;
        case 100:
            // Code 100 opens the dialer with msg.obj as the number; ACTION_DIAL fills in the
            // number but does not place the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + msg.obj)));
            break;
        case 213:
            // Code 213 shares this app's store link as plain text through the system chooser.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + getPackageName());
            startActivity(Intent.createChooser(share, null));
            break;
        case 300:
            showKeyboard((String) msg.obj);
            break;
        // Code 8750 shows msg.obj as a hint over an emptied text box.
        case 8750:
            GameView.editText.setHint((String) msg.obj);
            showKeyboard("");
            break;
        case 212:
            // Code 212 marks a video as requested before setVideoShow, then calls onUnityAdsReady
            // at once if Unity Ads is already ready; otherwise nothing more happens here.
            var_.m_bNowVideoShow = true;
            setVideoShow();
            if (UnityAds.isReady())
                onUnityAdsReady("video");
            break;
        case 400:
        case 402:
            // Codes 400 and 402 show the banner; 401 and 403 hide it.
            banner.setVisibility(View.VISIBLE);
            break;
        case 401:
        case 403:
            banner.setVisibility(View.GONE);
            break;
        case 203:
            // Codes 203 and 204 show and hide the ticket banner.
            ticketBanner.setVisibility(View.VISIBLE);
            break;
        case 204:
            ticketBanner.setVisibility(View.GONE);
            break;
        case 207:
        case 210:
        case 984:
        case 2007:
        case 50:
            // Five codes show the full-screen ad view; 208 and 211 hide it, as does a tap on it.
            fullAd.setVisibility(View.VISIBLE);
            break;
        case 208:
        case 211:
            fullAd.setVisibility(View.GONE);
            break;
        case 209:
            // The full-screen placeholder has no ad to load ahead of time.
            break;
        case 1000:
            // Code 1000 closes the activity.
            finish();
            break;
        }
    }

    /**
     * Replaces the text box content, focuses it and asks for the soft keyboard. Focus comes first
     * because InputMethodManager shows input for the view that has focus.
     */
    void showKeyboard(String strText)
    {
        GameView.editText.setText(strText);
        GameView.editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(GameView.editText, InputMethodManager.SHOW_IMPLICIT);
        bShowKeyboard = true;
    }
}
