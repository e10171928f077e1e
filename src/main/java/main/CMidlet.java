/*
 * Entry point of the MIDlet: startApp builds a full-screen canvas, shows it, loads the
 * configuration and creates the engine thread. It does this only on the first call and keeps each
 * object in a static field for other classes.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.MainCanvas;
import unnamed.Timer;

public class CMidlet extends MIDlet
{
	public static MainCanvas Canvas;
	public static Timer GameLoop;
	public static Display display;

	public static CMidlet Instance = null;

	public String getCode(int key)
	{
		String h = "0123456789ABCDEF";
		String ret="";
		ret+=h.charAt(key%16);key/=16;
		ret=h.charAt(key%16)+ret;key/=16;
		ret=h.charAt(key%16)+ret;key/=16;
		ret=h.charAt(key%16)+ret;key/=16;
		ret="\\u"+ret;
		return ret;

	}
	public void startApp()
	{
		if (Instance == null)
		{
			try
			{
				Timer.version = this.getAppProperty("MIDlet-Version");
				Instance = this;
				Canvas = new MainCanvas();
				Canvas.setFullScreenMode(true);
				display = Display.getDisplay(this);
				display.setCurrent(Canvas);
				Config.load();
				// The timer's thread reads Canvas and Config when it starts, so it is created
				// last.
				GameLoop = new Timer();
				if(Config.verbose)
					System.out.println("END INIT in MIDLET");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
	}

	public static void Show()
	{
		display.setCurrent(Canvas);
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean flag)
	{
		shutdown();
	}

	private void shutdown()
	{
		GameLoop = null;
		System.gc();
		notifyDestroyed();
	}
}
