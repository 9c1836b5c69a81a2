/*
 * Drives the game's activity through create, resume, pause and destroy under Robolectric. It
 * prints the screen and back-buffer sizes, and whether the render thread runs after resume and
 * after pause.
 */
package velnerel.lib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import velnerel.game.ToyZ_Google.R;

/**
 * Starts the game's activity in Robolectric, its host here, and prints what it saw:
 * mvn -ntp test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        ActivityController<ArmActivity> controller = Robolectric.buildActivity(ArmActivity.class).create().start().resume().visible();
        GameView view = controller.get().findViewById(R.id.game_view);
        System.out.println("screen " + view.actRect.width() + "x" + view.actRect.height()
            + ", back buffer " + view.mBackBuffer.getWidth() + "x" + view.mBackBuffer.getHeight());
        // Gives the render thread time to start before its state is printed.
        Thread.sleep(500);
        System.out.println("resumed: render thread running = " + view.mThread.isAlive());
        // Held before the pause, so the same thread object is checked afterwards.
        GameView.WorkerThread thread = view.mThread;
        controller.pause();
        System.out.println("paused: render thread running = " + thread.isAlive());
        // Finishes the lifecycle so the activity is torn down before the test ends.
        controller.stop().destroy();
        System.out.println("destroyed");
    }
}
