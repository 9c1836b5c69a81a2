/*
 * Robolectric tests for the video-ad request path, Google sign-in on start, and killing background
 * processes. Each test builds a fresh ArmActivity through start() and drives GameView's static
 * senders. It then runs idle() so the main-looper handler delivers their messages before the
 * assertions.
 */
package velnerel.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velnerel.game.ToyZ_Google.Ctrl;
import velnerel.game.ToyZ_Google.R;
import velnerel.game.ToyZ_Google.def;
import velnerel.game.ToyZ_Google.var_;

@RunWith(RobolectricTestRunner.class)
public class AdsAndSignInTest {
    @Before
    public void setUp() {
        // These flags are statics that outlive a test, so each one is reset before every test to
        // keep the results independent of order.
        var_.m_bFirstVideoInit = false;
        var_.m_bNowVideoShow = false;
        var_.bGoogleLoginCheck = false;
        ArmActivity.bCompleteAdTest = false;
        Ctrl.theCommon.nScene = 0;
    }

    ArmActivity start() {
        // The full create-start-resume sequence matters, because the sign-in test relies on what
        // happens during start.
        return Robolectric.buildActivity(ArmActivity.class).create().start().resume().get();
    }

    void idle() {
        // Runs every message queued on the main looper, which is when GameView's handler messages
        // reach ArmActivity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestedVideoPlaysOnceAndHidesTheTicket() {
        ArmActivity activity = start();
        View ticket = activity.findViewById(R.id.ticket_banner);
        // Done twice to show that a second request plays as well. Each round must complete the
        // video, clear m_bNowVideoShow and leave the ticket banner hidden even though it was just
        // shown.
        for (int i = 0; i < 2; i++) {
            GameView.showTicketBanner();
            GameView.SetVideoAdFullShow();
            idle();
            assertTrue(ArmActivity.bCompleteAdTest);
            assertFalse(var_.m_bNowVideoShow);
            assertEquals(View.GONE, ticket.getVisibility());
            ArmActivity.bCompleteAdTest = false;
        }
        // A ready callback with no pending request must not complete another video.
        activity.onUnityAdsReady("video");
        assertFalse(ArmActivity.bCompleteAdTest);
    }

    @Test
    public void videoNotReadySetsScene1071() {
        ArmActivity activity = start();
        // Marks a video as wanted and signals readiness without going through code 212; the scene
        // is expected to become 1071, and no video completes.
        activity.setVideoShow();
        var_.m_bNowVideoShow = true;
        activity.onUnityAdsReady("video");
        assertEquals(1071, Ctrl.theCommon.nScene);
        idle();
        assertFalse(ArmActivity.bCompleteAdTest);
    }

    @Test
    public void signInWithAnAccountSavesTheLoginCheck() {
        Context context = RuntimeEnvironment.getApplication();
        // With no Google account on the device, start clears bGoogleStart even though it was set.
        def.bGoogleStart = true;
        start();
        assertFalse(def.bGoogleStart);

        // Once a com.google account exists, start sets both flags and writes true for the login
        // check into its RMS file.
        shadowOf(AccountManager.get(context)).addAccount(new Account("player@example.com", "com.google"));
        start();
        assertTrue(def.bGoogleStart);
        assertTrue(var_.bGoogleLoginCheck);
        RMS rms = new RMS();
        assertTrue(rms.open(var_.GOOGLE_LOGIN_FILE, false));
        assertTrue(rms.readBool());
    }

    static RunningAppProcessInfo process(String strName, String strPackage) {
        // Builds a process entry with pid 1 and a single package.
        return new RunningAppProcessInfo(strName, 1, new String[] {strPackage});
    }

    @Test
    public void killBackgroundProcessSparesExcluded() {
        ArmActivity activity = start();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Both process names contain keep in lower case.
        shadowOf(am).setProcesses(Arrays.asList(
            process("com.keep.special", "p.special"),
            process("com.keep.me", "p.keep")));
        // The shadow records the last package passed to killBackgroundProcesses, and the test
        // expects it to be p.special.
        activity.killBackgroundProcess(new String[] {"KEEP"}, new String[] {"special"});
        assertEquals("p.special", shadowOf(am).getBackgroundPackage());
    }
}
