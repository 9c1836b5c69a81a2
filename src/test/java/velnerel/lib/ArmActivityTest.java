/*
 * Robolectric tests of ArmActivity as GameView's host: the life cycle starting and stopping the
 * render thread, every message code GameView sends, and the wait dialog. Each test runs on a fresh
 * activity brought up to visible in the field initializers. Messages take effect only after idle()
 * drains the main looper.
 */
package velnerel.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import velnerel.game.ToyZ_Google.R;
import velnerel.game.ToyZ_Google.WorldTimer;

@RunWith(RobolectricTestRunner.class)
public class ArmActivityTest {
    /**
     * JUnit creates a new test object per test, so each test gets its own controller, activity and
     * view.
     */
    ActivityController<ArmActivity> controller = Robolectric.buildActivity(ArmActivity.class).create().start().resume().visible();
    ArmActivity activity = controller.get();
    GameView view = activity.findViewById(R.id.game_view);

    @Test
    public void startRunsTheRenderThreadUntilPause() {
        // onCreate must have published the activity, text box and handler into GameView's statics.
        assertSame(activity, GameView.g_ArmActivity);
        assertSame(activity.findViewById(R.id.edit_text), GameView.editText);
        assertNotNull(GameView.mHandler);
        assertTrue(view.mThread.isAlive());
        assertTrue(WorldTimer.bStart);
        // A key press reaching the activity sets fKeyBlock to 1 on the view.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(1, view.fKeyBlock);
        GameView.WorkerThread thread = view.mThread;
        // Pausing must null mThread, let the old thread end and stop the world timer; resuming
        // starts a new thread and the timer again.
        controller.pause();
        assertNull(view.mThread);
        assertFalse(thread.isAlive());
        assertFalse(WorldTimer.bStart);
        controller.resume();
        assertTrue(view.mThread.isAlive());
        assertTrue(WorldTimer.bStart);
        // Drives the remaining life-cycle steps so the render thread is not left running after the
        // test.
        controller.pause().stop().destroy();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent started() {
        // Idles first, because the intent is started only when the handler runs the message.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    void assertView(String strUri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(strUri, intent.getDataString());
    }

    /** Sends a message through GameView's sender and checks the placeholder afterwards. */
    void assertAfter(Runnable send, View placeholder, int nVisibility) {
        send.run();
        // The visibility changes only when the main looper runs the handler message.
        idle();
        assertEquals(nVisibility, placeholder.getVisibility());
    }

    @Test
    public void everyMessageCodeIsHandled() {
        // Walks every sender in turn: a toast, store search and details pages, the dialer,
        // sharing, the keyboard, banners, full-screen ads and closing.
        GameView.showBriefMsg("hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        String strPackage = activity.getPackageName();
        // Both search senders lead to the same search URI, built from this app's package name.
        view.goSKAFSearch();
        assertView("market://search?q=" + strPackage, started());
        view.goGoogleSearch();
        assertView("market://search?q=" + strPackage, started());
        // Both download senders put the given package into a details URI.
        view.goSKAFDownload("app.one");
        assertView("market://details?id=app.one", started());
        view.goGoogleDownload("app.two");
        assertView("market://details?id=app.two", started());
        view.callPhone("0123");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0123", dial.getDataString());
        GameView.showShare();
        Intent chooser = started();
        // Sharing goes through a chooser, so the share intent itself is read from the chooser's
        // EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("market://details?id=" + strPackage, share.getStringExtra(Intent.EXTRA_TEXT));

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showEdit fills the box with the text, focuses it and shows the soft keyboard.
        view.showEdit("name");
        idle();
        assertEquals("name", GameView.editText.getText().toString());
        assertTrue(GameView.editText.hasFocus());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(ArmActivity.bShowKeyboard);
        // showEditNull empties the box and shows its argument as the hint instead.
        view.showEditNull("your name");
        idle();
        assertEquals("", GameView.editText.getText().toString());
        assertEquals("your name", GameView.editText.getHint().toString());

        View banner = activity.findViewById(R.id.banner);
        View ticket = activity.findViewById(R.id.ticket_banner);
        View fullAd = activity.findViewById(R.id.full_ad);
        // The banner starts hidden, so each later assertion sees a real change.
        assertEquals(View.GONE, banner.getVisibility());
        assertAfter(view::showBanner, banner, View.VISIBLE);
        assertAfter(view::hideBanner, banner, View.GONE);
        assertAfter(view::showBanner2, banner, View.VISIBLE);
        assertAfter(GameView::ExitBannerHide, banner, View.GONE);
        assertAfter(GameView::showTicketBanner, ticket, View.VISIBLE);
        assertAfter(GameView::hideTicketBanner, ticket, View.GONE);

        // Each of these senders, followed by InsertAdLoadBanner, must leave the full-screen view
        // visible. A tap must then hide it again through the click listener set in onCreate.
        Runnable[] shows = {GameView::showInsertAdMobBanner, GameView::showShopAdFullMobBanner,
            GameView::showChartboostVideo, view::chartboostShow, view::goMetapsOfferWall};
        for (Runnable show : shows) {
            show.run();
            assertAfter(GameView::InsertAdLoadBanner, fullAd, View.VISIBLE);
            fullAd.performClick();
            assertEquals(View.GONE, fullAd.getVisibility());
        }
        // The matching hide senders dismiss the view after it was shown.
        GameView.showInsertAdMobBanner();
        assertAfter(GameView::hideInsertAdMobBanner, fullAd, View.GONE);
        GameView.showShopAdFullMobBanner();
        assertAfter(GameView::hideShopAdFullMobBanner, fullAd, View.GONE);

        // Closing the game finishes the activity.
        GameView.destroyGame();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void waitDialogShowsOnceAndHides() {
        // A second showWait(true) keeps the same dialog; showWait(false) dismisses it and clears
        // dlgProgress.
        GameView.showWait(true);
        Dialog dialog = GameView.dlgProgress;
        assertTrue(dialog.isShowing());
        GameView.showWait(true);
        assertSame(dialog, GameView.dlgProgress);
        GameView.showWait(false);
        assertFalse(dialog.isShowing());
        assertNull(GameView.dlgProgress);

        GameView.showWait(true);
        // Pressing back on the wait dialog finishes the activity.
        GameView.dlgProgress.onBackPressed();
        assertTrue(activity.isFinishing());
        // Dismisses the dialog so the static dlgProgress does not carry into later tests.
        GameView.showWait(false);
    }
}
