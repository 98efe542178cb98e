/*
 * Starts the application on a background thread that loads the splash pack, shows the splash
 * scene, loads the main pack, then alternates between the menu scene and a game scene until the
 * menu requests exit, after which the application destroys itself. Each runScene call blocks this
 * thread until that scene deactivates, so scenes follow the order of these calls. Static fields
 * carry settings and the last score between scenes, and the static instance is what GameView and
 * the error dialogs pass to Display.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DragonSlayerJR extends MIDlet implements Runnable
{
	public MenuScreen menu;
	public GameScreen level;
	private SplashScreen splash;
	private SoundPlayer soundPlayer;
	public static int checkpoint=0;
	public static boolean soundsEnabled,vibrationEnabled;
	
	public static DragonSlayerJR instance=null; 

	protected final void destroyApp(final boolean unconditional)
	{
		Display.getDisplay(this).setCurrent(null);
		this.notifyDestroyed();
	}

	protected final void pauseApp()
	{
		notifyPaused();
	}

	protected final void startApp()
	{
		if(instance==this)
			return; // resumed: the loading thread runs already
		// The thread is created before instance is set, and instance is set before it starts,
		// because the splash and GameView reach Display through DragonSlayerJR.instance.
		final Thread loadingThread = new Thread(this);
		instance=this;
		
		try
		{
			// A failure to create the sound player is only printed, so loading continues without
			// it.
			soundPlayer=new SoundPlayer();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Language.load(0);
		loadingThread.start();
	}

	public final void run()
	{
		try
		{
			try
			{
				SpriteLoader.getInstance().loadSprites("/res/splash.pak", false);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			splash=new SplashScreen();
			splash.load();
			// Blocks until the splash scene clears its active flag, which includes the sound
			// question that sets soundsEnabled before the options below read it.
			GameView.getInstance().runScene(splash);

			try
			{
				SpriteLoader.getInstance().loadSprites("/res/res.pak", true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// A progress of -1 hides the loading bar, since paint draws it only for values above
			// 0.
			GameView.getInstance().setProgress(-1, true);

			SoundPlayer.playSet(0);

			// One row per 20 pixels plus one, for example a 320-pixel screen gives 17 rows and a
			// scroll offset of 17 + 20 + 30 = 67.
			GameState.rowCount=((GameView.screenHeight / 20) + 1);

			GameState.scrollOffset=GameState.rowCount+20+30;

			GameState.scrollTarget=GameState.scrollOffset;
			GameState.scrollLimit=0;

			splash=null;

			// options[0] is 0 when sounds are on and 1 when off; options[1] is read the opposite
			// way round, with 0 enabling vibration.
			if( soundsEnabled )
				GameState.options[0]=0;
			else
				GameState.options[0]=1;

			if( GameState.options[1]==0 )
				DragonSlayerJR.vibrationEnabled=true;
			else
				DragonSlayerJR.vibrationEnabled=false;

			menu=new MenuScreen();
			MenuScreen.initialize();
			while(!menu.exitRequested)
			{
				// checkpoint holds the score of a game that ended in game over, so the next loop
				// pass opens menu 4 for a high score entry.
				if( GameState.isHighscore(checkpoint) )
					MenuScreen.openMenu(4);

				if( soundsEnabled )
					SoundPlayer.requestSet(0,false);
				GameView.getInstance().runScene(menu);
				if(!menu.exitRequested)
				{
					checkpoint=0;
					GameState.scrollLimit=0;
					GameState.scrollTarget=GameState.scrollOffset;

					level=new GameScreen();

					GameScreen.gameOver=false;
					GameScreen.loadResources();
					GameScreen.resetGame();
					GameScreen.level=1;

					MenuScreen.frameCounter=0;

					GameView.showLoading=false;
					// Blocks until the game scene ends; everything after it resets the shared
					// statics and builds a fresh menu for the next pass.
					GameView.getInstance().runScene(level);

					GameScreen.frameCount=0;
					Actor.grassShadow=true;
					Actor.horizonY=Actor.maxY/2;
					if( GameScreen.gameOver )
						checkpoint=GameScreen.score;
					GameScreen.score=0;
					GameState.scrollLimit=0;
					GameState.scrollTarget=GameState.scrollOffset;

					GameScreen.enemyCount=0;
					Actor.combo=3;
					level=null;
					menu=new MenuScreen();
					MenuScreen.initialize();
				}

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		destroyApp(true);
	}

	/**
	 * Does nothing when vibration is off and only logs a message when the display refuses to
	 * vibrate.
	 */
	public static void vibrate(final int duration)
	{
		if(!vibrationEnabled)
			return;
        
		try
		{
			Display.getDisplay(instance).vibrate(duration);
		}
		catch(Exception noVibrationException)
		{
			System.out.println("Vibration not supported");
		}
	}

	/**
	 * Shows the alert and then holds the calling thread for five seconds.
	 */
	public static void showError(final String message)
	{
		final Alert msg = new Alert("Error", message, null, AlertType.ERROR);
		final Display display = Display.getDisplay(instance);
		display.setCurrent(msg);
		try
		{
			Thread.sleep(5000);
		}
		catch(Exception e)
		{
		}
	}
}
