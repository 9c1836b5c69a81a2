/*
 * Hosts the game on a SurfaceView: each frame is drawn into a fixed ASW by ASH back-buffer bitmap
 * (900 by 600 by default), and a worker thread stretches it onto the real surface about every 15
 * ms. setMetrics builds the buffer and the rX, rY ratios that map screen pixels into virtual
 * space, and touch input is mapped with them before the overridable hooks run. OnPause joins the
 * thread and OnResume starts a new one, pausing and resuming sound and the world timer. Static
 * helpers post numbered messages to the shared mHandler.
 */
package velnerel.lib;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Locale;

import velnerel.game.ToyZ_Google.FakeEditText;
import velnerel.game.ToyZ_Google.Misc;
import velnerel.game.ToyZ_Google.PNGList;
import velnerel.game.ToyZ_Google.R;
import velnerel.game.ToyZ_Google.WorldTimer;
import velnerel.lib.mmr.MMR;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * A non-cancelable dialog in the transparent style that holds a large spinner. The back key is
	 * forwarded to mContext cast to ArmActivity, so mContext must be an ArmActivity while the
	 * dialog is shown.
	 */
	static class TransparentProgressDialog extends Dialog {
		public TransparentProgressDialog(Context context) {
			super(context, R.style.TransparentDialog);
		}

		public static TransparentProgressDialog show(Context context) {
			TransparentProgressDialog dialog = new TransparentProgressDialog(context) {
				@Override
				public void onBackPressed() {
					((ArmActivity)mContext).onBackPressed();
				}
			};
			dialog.addContentView(new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(false);
			dialog.show();
			return dialog;
		}
	};

	class WorkerThread extends Thread {
		/**
		 * Clearing this ends the loop after the current frame; OnPause clears it and then joins.
		 */
		public boolean m_bRun = true;
		@Override
		public void run() {
			bFlushed = false;
			try {
				while (m_bRun) {
					Canvas c = null;
		            final int spf = 15;
					// Sleeps whatever remains of the 15 ms frame budget: if 4 ms have passed since
					// the last frame it sleeps 11 ms, and if 20 ms have passed the result is -5
					// and it does not sleep. On the first pass m_LastTime is 0, so there is no
					// sleep.
					long dt = SystemClock.uptimeMillis() - m_LastTime;
		            dt = Math.min(spf, spf - dt);
					if (dt > 0) {
						sleep(dt);
					}
					m_LastTime = SystemClock.uptimeMillis();
					synchronized (mSurfaceHolder) {
						// A new frame is drawn only after the previous one reached the screen, so
						// no frame is drawn and then never shown. While bRunLock is set, game
						// drawing stops but the last buffer is still reposted.
						if (bFlushed && !bRunLock) {
							mGameCanvas.reset();
							OnDraw(mGameCanvas);
							bFlushed = false;
						}
						try {
							// The lock is limited to rcDirty, which ResetWindow sets to the full
							// screen; drawBitmap stretches the buffer from orgRect to actRect.
							c = mSurfaceHolder.lockCanvas(rcDirty);
							if (c != null) {
									c.drawBitmap(mBackBuffer, orgRect, actRect, null);
									bFlushed = true;
								} else {
									// A null canvas means the surface is not ready; bFlushed stays
									// false, so the next pass copies again instead of drawing a
									// new frame.
									Thread.yield();
								}
						} finally {
							if (c != null) {
								mSurfaceHolder.unlockCanvasAndPost(c);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Width and height are ignored; only the dirty rectangle is reset to the screen rectangle
		 * from setMetrics.
		 */
		public void setSurfaceSize(int width, int height) {
			ResetWindow();
		}
	};

	/**
	 * Static, and set by each constructor, so all static helpers use the context of the most
	 * recently created view.
	 */
	public static Context mContext;
	public static Handler mHandler;	// 비동기식 메시지를 큐에 담음
	
	public static ArmActivity g_ArmActivity;

	public RMS rms;
	public SoundMgr sound = new SoundMgr();
	public MMR mmr = new MMR();
	public MSR msr = new MSR();
	public PNGList png = new PNGList();
	public TextFile txt = new TextFile();
	public Misc misc = new Misc();
	public static Graphics mGameCanvas;
	float zd;
	public float nZoom = 1;
	public float _nZoom = 1;
	int nSaveGameState;
	
	public static SurfaceHolder mSurfaceHolder;
	public Bitmap mBackBuffer;
	public Rect orgRect = null;
	public Rect actRect = null;

	public long m_LastTime = 0;
	
	Rect rcDirty = new Rect();
	public WorkerThread mThread;

	/**
	 * Each of these helpers only posts a Message with a numeric what code, and sometimes a
	 * payload, to the static mHandler. Nothing else runs here, so the helpers can be called from
	 * the worker thread, but mHandler must be set first.
	 */
	public static void showTicketBanner(){mHandler.sendMessage(Message.obtain(mHandler,203,null));}
	public static void hideTicketBanner(){mHandler.sendMessage(Message.obtain(mHandler,204,null));}
	public static void showInsertAdMobBanner(){mHandler.sendMessage(Message.obtain(mHandler,207,null));}
	public static void hideInsertAdMobBanner(){mHandler.sendMessage(Message.obtain(mHandler,208,null));}
	public static void InsertAdLoadBanner(){mHandler.sendMessage(Message.obtain(mHandler,209,null));}
	public static void ExitBannerHide() { mHandler.sendMessage(Message.obtain(mHandler, 403, null)); }
	public static void hideShopAdFullMobBanner(){mHandler.sendMessage(Message.obtain(mHandler,211,null));}
	public static void showShopAdFullMobBanner(){mHandler.sendMessage(Message.obtain(mHandler,210, null));}
	public static void showBriefMsg(CharSequence szMsg) {mHandler.sendMessage(Message.obtain(mHandler, 0, szMsg));}

	public static void SetVideoAdFullShow() { mHandler.sendMessage(Message.obtain(mHandler, 212, null));
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Reads the display size once at construction and registers for surface callbacks;
	 * onSizeChanged rebuilds the metrics later when the view size differs.
	 */
	public void init() {
		mSurfaceHolder = getHolder();
		km = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenW = display.getWidth();
		int screenH = display.getHeight();
		setMetrics(screenW, screenH);

		mSurfaceHolder.addCallback(this);
	}
	
    public static boolean isKoeanLanguage() {
        return Locale.getDefault().getLanguage().compareTo("ko") == 0;
     }
    
    public static boolean isJapaneseLanguage() {
        return Locale.getDefault().getLanguage().compareTo("ja") == 0;
     }
    
    /**
     * Like getVersionCode, returns "not Found" when the package lookup fails.
     */
    public static String getVersionName() {
		String strVersion = "not Found";
		PackageInfo pkgInfo;
		try {
			pkgInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return strVersion;
		}
		strVersion = pkgInfo.versionName;
		return strVersion;
	}

	public static String getVersionCode() {
		String strVersion = "not Found";
		PackageInfo pkgInfo;
		try {
			pkgInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return strVersion;
		}
		strVersion = Integer.toString(pkgInfo.versionCode);
		return strVersion;
	}
	
	/**
	 * True exactly when the package manager finds the package; a NameNotFoundException leaves it
	 * false.
	 */
	public static boolean isInstalledPackage(String strPackageName) {
        boolean bInstalled = false;
        try {
            mContext.getPackageManager().getPackageInfo(strPackageName, 0);
            bInstalled = true;
        } catch(PackageManager.NameNotFoundException e) {}
        return bInstalled;
	}
	
	/**
	 * Size of the virtual screen the game draws in; the back buffer, orgRect and the centre cx, cy
	 * all derive from it.
	 */
	public static int ASW = 900;
	public static int ASH = 600;
	public static int cx;
	public static int cy;
	public static int HANFONT_WIDTH = 11, ENGFONT_WIDTH = 6, FNT_HEIGHT;
	public static boolean isHVGA() { return ASW <= 900; }
	public static boolean isWSVGA() { return ASW == 1024; }

	/**
	 * Swaps the sides when the height exceeds the width, so the layout is always landscape.
	 * Returns early if actRect already has this size, which keeps the existing buffer. Otherwise a
	 * new buffer and Graphics are created, font sizes are copied from it, and rX, rY become
	 * virtual units per screen pixel: on an 1800 by 1200 screen rX = 900/1800 = 0.5, so a touch at
	 * (900, 600) maps to (450, 300), the centre cx, cy.
	 */
	public void setMetrics(int width, int height) {
		if (height > width) {
			int tmp = width;
			width = height;
			height = tmp;
		}
		if (actRect != null && actRect.width() == width && actRect.height() == height) {
			return;
		}
		actRect = new Rect(0, 0, width, height);
		orgRect = new Rect(0, 0, ASW, ASH);
		mBackBuffer = Bitmap.createBitmap(ASW, ASH, Bitmap.Config.ARGB_8888);
		mGameCanvas = new Graphics(mBackBuffer);
		mGameCanvas.drawRGB(0, 0, 0);
		HANFONT_WIDTH = mGameCanvas.HANFONT_WIDTH;
		ENGFONT_WIDTH = mGameCanvas.ENGFONT_WIDTH;
		FNT_HEIGHT = mGameCanvas.FNT_HEIGHT;
		rX = (float) ASW / (float) width;
		rY = (float) ASH / (float) height;
		cx = ASW / 2;
		cy = ASH / 2;
	}
	
	public static float rX = 1.0f, rY = 1.0f;
	public static float scaleX = 1.0f, scaleY = 1.0f;
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldh) {
			setMetrics(w, h);
		}
	};


	/**
	 * Resets the dirty rectangle through the running thread, if any, and clears ArmActivity's
	 * keyboard flag.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mThread != null) {
			mThread.setSurfaceSize(width, height);
		}
		setFocusable(true);
		if (ArmActivity.bShowKeyboard) {
			ArmActivity.bShowKeyboard = false;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		setFocusable(true);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public static boolean bRunLock = false;
	
	/**
	 * The join is retried until it completes without interruption, so the thread has ended before
	 * mThread is cleared. nSaveGameState records 0 when the world timer was running, and only then
	 * is the timer stopped, so OnResume restarts only a timer that had been running.
	 */
	public void OnPause() {
		sound.pauseSound(true);
		boolean retry = true;
		if (mThread != null) {
			mThread.m_bRun = false;
		}
		while (retry) {
			try {
				if (mThread != null) {
					mThread.join();
				}
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		mThread = null;
		nSaveGameState = WorldTimer.bStart ? 0 : 1;
		if (nSaveGameState == 0)
			WorldTimer.stop();
	}

	public static KeyguardManager km = null;
	
	public void OnResume() {
		// No thread starts while the keyguard restricts input, or while one is already running, so
		// repeated calls cannot start a second thread. Sound and the timer resume only together
		// with a new thread.
		boolean bActive = !km.inKeyguardRestrictedInputMode();
		if (bActive && mThread == null) {
			mThread = new WorkerThread();
			mThread.m_bRun = true;
			mThread.start();	
			sound.pauseSound(false);
			if (nSaveGameState == 0) {
				WorldTimer.start();
			}
		}
	}

	public void OnRestart() {	}

	public void OnStart() {	}

	public void OnStop() {	}

	public void OnDestroy() {
        sound.release();
	}

	public void OnDraw(Graphics g) {}

	public boolean keyPressed(int nKey) {
		return false;
	}

	public void keyReleased(int nKey) {}
	public void keyRepeated(int nKey) {}

	public static boolean bFlushed = false;
	/**
	 * Counts presses held down, shared by touch and keys. While another press is held, the base
	 * onPressed and onKeyDown return true at once, and onKeyDown skips keyPressed. Each release
	 * lowers the count, never below zero.
	 */
	public int fKeyBlock = 0;
	public boolean onPressed(int px, int py) {
		if (fKeyBlock > 0) return true;
		fKeyBlock++;
		return false;
	}

	public boolean onDragged(int px, int py) {
		return false;
	}

	public boolean onReleased(int px, int py) {
		if (--fKeyBlock < 0) fKeyBlock = 0;
		return false;
	}

	/**
	 * Maps screen coordinates into virtual space with rX and rY before dispatching. Actions other
	 * than down, up and move are ignored, and true is always returned so the view keeps getting
	 * the gesture.
	 */
	public synchronized boolean onTouchEvent(MotionEvent event) {
		int x = (int) (event.getX() * rX);
		int y = (int) (event.getY() * rY);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onPressed(x, y);
			break;
		case MotionEvent.ACTION_UP:
			onReleased(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			onDragged(x, y);
			break;
		}
		return true;
	}
	
	
	/**
	 * Distance in virtual units between the first two pointers; the event must carry at least two
	 * pointers.
	 */
	float calcDistance(MotionEvent e) {
		return MathExt.getLengthF
			((int) (e.getX(0) * rX), (int) (e.getY(0) * rY), 
			 (int) (e.getX(1) * rX), (int) (e.getY(1) * rY));
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (fKeyBlock > 0) return true;
    	fKeyBlock++;
        return keyPressed(keyCode);
    }
	
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		keyRepeated(keyCode);
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (--fKeyBlock < 0) fKeyBlock = 0;
		keyReleased(keyCode);
		return true;
	}
	
	public void callPhone(String strPhoneNumber) {
		mHandler.sendMessage(Message.obtain(mHandler, 100, strPhoneNumber));	
	}
	
	public void showEdit(String strInit) {
		mHandler.sendMessage(Message.obtain(mHandler, 300, strInit));
	}
	
	public void showEditNull(String strInit) {
		mHandler.sendMessage(Message.obtain(mHandler, 8750, strInit));
	}

	public static void showChartboostVideo() { mHandler.sendMessage(Message.obtain(mHandler, 984, null)); }
	public void chartboostShow() {
		mHandler.sendMessage(Message.obtain(mHandler, 2007, ""));
	}
	
	public void goMetapsOfferWall() {
		mHandler.sendMessage(Message.obtain(mHandler, 50, ""));
	}
	
	public void goSKAFSearch() {
		mHandler.sendMessage(Message.obtain(mHandler, 2, ""));
	}

	public void goSKAFDownload( String strPID ) {
		mHandler.sendMessage(Message.obtain(mHandler, 5, strPID));
	}
	
	public void goGoogleSearch() {
		mHandler.sendMessage(Message.obtain(mHandler, 8, ""));
	}
	
	public void goGoogleDownload( String strPID ) {
		mHandler.sendMessage(Message.obtain(mHandler, 9, strPID));
	}
	
	/**
	 * The StoreProxy itself travels as the message object.
	 */
	public void showPurchaseDialog(StoreProxy obj) {
		mHandler.sendMessage(Message.obtain(mHandler, 1, obj));
	}

	public void showBanner() {
		mHandler.sendMessage(Message.obtain(mHandler, 400, null));
	}
	public void showBanner2() {
		mHandler.sendMessage(Message.obtain(mHandler, 402, null));
	}

    public void hideBanner() {
		mHandler.sendMessage(Message.obtain(mHandler, 401, null));
    }
	
	public void ResetWindow() {
		rcDirty.set(actRect);
	}
	
	public void SetWindow(int l, int t, int w, int h) {
		rcDirty.set((int) (l * rX), (int) (t * rY), (int) ((l + w) * rX),
				(int) ((t + h) * rY));
	}
	
	/**
	 * Vibrates for tMili milliseconds through the system Vibrator service.
	 */
	public void doVibration(int tMili) {
	    Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
	    vibrator.vibrate(tMili);
	}

	public static void showShare(){
		mHandler.sendMessage(Message.obtain(mHandler, 213,null));
	}

	static TransparentProgressDialog dlgProgress;

	/**
	 * Skips posting a hide when no dialog exists. The work runs on the UI thread and keeps at most
	 * one dialog in dlgProgress: a repeated show does nothing, and a hide dismisses and clears it.
	 * mContext must be an Activity.
	 */
	public static void showWait(final boolean bShow) {
		if (dlgProgress != null || bShow) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					if (bShow) {
						if (dlgProgress == null) {
							dlgProgress = TransparentProgressDialog.show(mContext);
						}
					} else {
						if (dlgProgress != null) {
							dlgProgress.dismiss();
							dlgProgress = null;
						}
					}
				}
			});
		}
	}
	public static FakeEditText editText = null;
	public static void destroyGame(){
		mHandler.sendMessage(Message.obtain(mHandler, 1000,null));
	}

	public void setArmActivity(ArmActivity pActivity) {
		g_ArmActivity = pActivity;
	}
}
