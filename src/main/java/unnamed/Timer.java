/*
 * Runs the app's engine thread, which its own constructor starts. It sets up the renderer, ticker,
 * state manager and configuration, then loops while running is true. Each pass does once-a-second
 * bookkeeping, runs a memory check every fifth second, and runs a frame when pacing allows:
 * update, a 10 ms sleep, then a blocking repaint of the shared canvas.
 */
package unnamed;

import main.CMidlet;

/**
 * The game's master clock and engine driver.
 * Runs the frame loop and periodic memory checks.
 */
public final class Timer
  extends Thread
{
  public static AppState screenManager;
  public static Ticker ticker;
  public static Renderer painter;
  public static boolean running = true;

  // Application and environment information
  public static String appTag = "J2me";
  public static String touchTag = "J2meTouch";
  public static String version = "3.1.3";

  // Time and frame rate management
  public static int maxFrameRate = 5;
  public static long currentTime = 0L;
  public static int frameCount = 0;
  private static long lastSecond = 0L;
  public static int lastFps = 0;

  public static int gcCounter = 0;
  public static int idleCount = 0;
  public static int pendingFrames;
  public static long startTime;
  public static long baselineFreeMemory = Runtime.getRuntime().freeMemory();

  public static int pendingMemoryAction = 0;
  public static long lastGcTime = 0L;

  public static String locale = "";
  public static String platform = "";
  public static boolean isSonyEricsson = false;

  /**
   * Creating a Timer is all it takes to launch the engine; run then initializes everything on the
   * new thread.
   */
  public Timer()
  {
    "\u00c5\u00e5\u0100\u0101\u0102\u0103\u0104\u0105\u0106\u0107\u0108\u0109\u010a\u010b\u010c\u010d\u010e\u010f\u0110\u0111\u0112\u0113\u0114\u0115\u0116\u0117\u0118\u0119\u011a\u011b\u011c\u011d\u011e\u011f\u0120\u0121\u0122\u0123\u0124\u0125\u0126\u0127\u0128\u0129\u012a\u012b\u012c\u012d\u012e\u012f\u0130\u0131\u0132\u0133\u0134\u0135\u0136\u0137\u013b\u013c\u0143\u0144\u0145\u0146\u0147\u0148\u00d8\u00f8\u0150\u0151\u0154\u0155\u0156\u0157\u0158\u0159\u015a\u015b\u015c\u015d\u015e\u015f\u0160\u0161\u0162\u0163\u0164\u0165\u0168\u0169\u016a\u016b\u016c\u016d\u016e\u016f\u0170\u0171\u0172\u0173\u0174\u0175\u0176\u0177\u00dd\u00fd\u0179\u017a\u017b\u017c\u017d\u017e"
      .toCharArray();

    // start game engine
    start();
  }

  public static void sleepMs(int millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException e)
    {
    }
  }

  public final void run()
  {
    int framesThisSecond = 0;
    int secondsElapsed = 0;

    // If init throws part way, painter may stay null, and updateFrame then does nothing on each
    // frame.
    initGame();
    
    startTime = System.currentTimeMillis();
    
    AppState.enter(AppState.STARTUP);
    AppState.enter(AppState.MAIN_MENU);

    // main game engine
    while (running)
    {
      try
      {
        currentTime = System.currentTimeMillis();
        
        // check every second
        if (currentTime - lastSecond >= 1000L)
        {
          // lastSecond starts at 0, so the first pass already counts as a new second; lastFps
          // holds the frames run in the second just ended.
          secondsElapsed++;
          lastFps = framesThisSecond;
          framesThisSecond = 0;
          lastSecond = currentTime;

          // For every second: reset the ticker counter
          if ((secondsElapsed % 1) == 0)
            Ticker.perSecondCount = 0L;

          // For every 5 seconds: check memory and run the periodic update
          if ((secondsElapsed % 5) == 0)
          {
            checkMemory();
            AppState.periodicUpdate();
          }
        }
        
        yield();
        
        // only run a frame when enough time has passed in this second
        if (framesThisSecond * maxFrameRate <= currentTime - lastSecond)
        {
          // A frame runs only after 5 ms for each frame already run this second has passed: with
          // maxFrameRate 5 and 3 frames done, the fourth waits until 15 ms after lastSecond.
          frameCount++;
          framesThisSecond++;
          try
          {
            updateFrame();
            sleepMs(10);
            waitForRepaint();
          }
          catch (OutOfMemoryError e)
          {
            // An out-of-memory error in a frame does not stop the engine: a collection is
            // requested and the loop goes on.
            System.gc();
            System.out.println("error =" + e.toString());
          }
          catch (Exception ex)
          {
            if (Config.printErrors)
              ex.printStackTrace();
            ex.printStackTrace();
          }
        }
      }
      catch (Exception e)
      {
        // Catching here keeps the engine thread alive after any exception in the per-second work.
        e.printStackTrace();
      }
      yield();
    }
  }

  private static void updateFrame()
  {
    if (painter != null)
    {
      painter.update();
      screenManager.update();
    }
  }

  public static void quit()
  {
    CMidlet.Instance.destroyApp(false);
  }

  public static void changeScreen(String screenName)
  {
    AppState.enter(AppState.SCREEN_CHANGE);
    Config.showScreen(screenName);
  }

  private static void checkMemory()
  {
    // Low free memory with a pending action: let the game state release memory
    if ((pendingMemoryAction > 0) && (Runtime.getRuntime().freeMemory() < 100000L))
    {
      // Below 100000 free bytes with an action pending, the state named game gets that action to
      // release memory.
      AppState.find("game").releaseMemory(pendingMemoryAction);
    }
    // check the use of memory
    if (System.currentTimeMillis() > lastGcTime + 5000L && 
        Runtime.getRuntime().freeMemory() < (Runtime.getRuntime().totalMemory() / 2L))
    {
      // Collect when free memory dropped, otherwise only track the baseline
      if (Runtime.getRuntime().freeMemory() + 50000L < baselineFreeMemory)
      {
        // Collection is considered only after 5 s since the last one and with free memory under
        // half the total. It then runs when free memory is 50000 bytes below baseline, e.g.
        // baseline 300000 and free 240000. A rise above baseline plus 50000 only raises the
        // baseline, and otherwise free memory under 80000 forces a collection.
        System.gc();
        baselineFreeMemory = Runtime.getRuntime().freeMemory();
        lastGcTime = System.currentTimeMillis();
      }
      else if (Runtime.getRuntime().freeMemory() > baselineFreeMemory + 50000L)
      {
        baselineFreeMemory = Runtime.getRuntime().freeMemory();
      }
      else if (Runtime.getRuntime().freeMemory() < 80000L)
      {
        System.gc();
        baselineFreeMemory = Runtime.getRuntime().freeMemory();
        lastGcTime = System.currentTimeMillis();
      }
    }
  }

  private void initGame()
  {
    try
    {
      // set up the engine parts
      detectPlatform();
      // Reads the canvas that CMidlet.startApp set before creating this thread.
      MainCanvas.hasPointer = CMidlet.Canvas.hasPointerEvents();
      painter = new Renderer();
      ticker = new Ticker();
      ticker.start();

      screenManager = new AppState();
      screenManager.init();
      Config.start();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Detects device platform and language for UI adaptation
   */
  private static void detectPlatform()
  {
    platform = System.getProperty("microedition.platform");
    if (platform != null && platform.indexOf("SonyEricsson") >= 0)
    {
      isSonyEricsson = true;
    }
    if (Config.language.equals(""))
    {
      // An empty Config.language falls back to the device locale.
      locale = System.getProperty("microedition.locale");
    }
    else
    {
      locale = Config.language;
    }
  }

  public static void waitForRepaint()
  {
    // The flag is cleared before the repaint request, so only a later paint ends the wait; the
    // loop yields for at most 2000 ms.
    MainCanvas.painted = false;
    CMidlet.Canvas.repaint();
    CMidlet.Canvas.serviceRepaints();
    long startWait = System.currentTimeMillis();
    while ((!MainCanvas.painted) && (System.currentTimeMillis() < startWait + 2000L))
    {
      Thread.yield();
    }
  }
}
