/*
 * Runs the in-game screen. loadResources fetches translated strings and sprites, then paints a
 * fixed 256×256 scenery image once. resetGame refills three static Actor pools and assigns fixed
 * slots to the cursor, player and dragon. update advances one frame: it handles scrolling, player
 * death and revival, dragon defeat and level advance, the pause menu, per-mode key handling, actor
 * updates, the camera, random wave spawns and timed messages. render layers the scenery, clouds,
 * enemies, a clipped scenery repaint, actors, the HUD and the pause menu. loadResources must run
 * before render, and resetGame before update, because both read the objects those calls create.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends Screen {
	public static int screenState = 0; // 1 while the info text is shown, then 2
	/**
	 * Upper bound checked against enemyCount in update: while enemyCount is at most this value, a
	 * random roll may call spawnWave.
	 */
	public static int maxEnemies = 2;
	public static int enemyCount = 0;
	public static boolean inputLocked = false;
	private static Random random = new Random();
	public static boolean showReady = false;
	public static boolean gameOver = false;
	private static boolean fireReady = true;
	public static boolean showNoAmmo = false;
	public static boolean showAmmoPickup = false;
	public static boolean showLevelStart = false;
	public static boolean showGetReady = false;

	public static boolean running = false;
	public static int messageTimer = 0;
	private static AnimatedSprite mountainEnd;
	private static AnimatedSprite mountainTile;
	private static AnimatedSprite waterTile;
	private static AnimatedSprite waterEdgeTile;
	private static AnimatedSprite wallTile;
	private static AnimatedSprite woodTile;
	private static AnimatedSprite playerLifebar;
	private static AnimatedSprite dragonLifebar;
	private static AnimatedSprite ammoIcon;
	private static AnimatedSprite digitFont;
	private static AnimatedSprite eggIcon;
	/**
	 * Slot 0 always holds the dragon. Any slot whose state is 0 counts as free and can be claimed
	 * by spawnBurst.
	 */
	public static Actor[] enemies = new Actor[17];
	/**
	 * The last slot holds the cursor and the one before it holds the player. Slots with state 0
	 * are free for launchShot and spawnWave.
	 */
	public static Actor[] actors = new Actor[40];
	public static Actor[] clouds = new Actor[3];
	public static Actor player;
	public static Actor dragon;
	public static Actor cursor;
	public static int score;
	public static Image background;
	public static String pendingText;
	public static String readyText;
	public static String gameOverText;
	public static String noAmmoText;
	public static String ammoPickupText;
	public static String levelText;
	public static String getReadyText;
	public static String[] infoLines;
	public static int level = 1;
	public static int difficulty;
	public static int ammo;
	/**
	 * Frames left before another shot may leave. launchShot sets it to 9, and update lowers it by
	 * one each running, unpaused frame.
	 */
	private static long fireCooldown;
	public static int frameCount = 0;
	public static boolean exitRequested = false;

	public static void loadResources() {
		getReadyText = Language.translate("Game_GetReady");
		levelText = Language.translate("Game_Level");
		ammoPickupText = Language.translate("Game_AmmoPickup");
		noAmmoText = Language.translate("Game_NoAmmo");
		gameOverText = Language.translate("Game_GameOver");
		readyText = Language.translate("Game_GetReady");
		// Wrapped to 40 pixels less than the screen width. drawHud draws these lines while
		// screenState is 1.
		infoLines = GameView.getInstance().wrapText(Language.translate("Game_Info"), 1, GameView.screenWidth - 40);
		mountainEnd = new AnimatedSprite(SpriteLoader.getInstance().getSprite("mountain_end.s"));
		mountainTile = new AnimatedSprite(SpriteLoader.getInstance().getSprite("mountain_tile.s"));
		waterTile = new AnimatedSprite(SpriteLoader.getInstance().getSprite("water_tile.s"));
		waterEdgeTile = new AnimatedSprite(SpriteLoader.getInstance().getSprite("wateredge_tile.s"));
		woodTile = new AnimatedSprite(SpriteLoader.getInstance().getSprite("wood_tile.s"));
		wallTile = new AnimatedSprite(SpriteLoader.getInstance().getSprite("wall_tile.s"));
		playerLifebar = new AnimatedSprite(SpriteLoader.getInstance().getSprite("player_lifebar.s"));
		dragonLifebar = new AnimatedSprite(SpriteLoader.getInstance().getSprite("dragon_lifebar.s"));
		ammoIcon = new AnimatedSprite(SpriteLoader.getInstance().getSprite("x.s"));
		digitFont = new AnimatedSprite(SpriteLoader.getInstance().getSprite("font.s"));
		eggIcon = new AnimatedSprite(SpriteLoader.getInstance().getSprite("egg.s"));
		// Must come after the tile sprites above are created, because buildBackground measures and
		// renders them.
		buildBackground();
	}

	public static void resetGame() {
		screenState = 0;
		MenuScreen.frameCounter = 0;
		Actor.horizonY = Actor.maxY / 2;
		showGetReady = true;
		inputLocked = false;
		int i;
		// Each pool first gets fresh Actor objects and then has each one reset, so later loops can
		// read state without null checks.
		for (i = 0; i < actors.length; i++) {
			actors[i] = new Actor();
		}
		for (i = 0; i < actors.length; i++) {
			actors[i].reset();
		}
		for (i = 0; i < enemies.length; i++) {
			enemies[i] = new Actor();
		}
		for (i = 0; i < enemies.length; i++) {
			enemies[i].reset();
		}
		for (i = 0; i < clouds.length; i++) {
			clouds[i] = new Actor();
		}
		for (i = 0; i < clouds.length; i++) {
			clouds[i].reset();
		}
		// The cursor uses state 1. update steers whichever actor has state 1 while the player's
		// nextState is 20.
		actors[actors.length - 1].state = 1;
		actors[actors.length - 1].posX = 2048;
		actors[actors.length - 1].posY = 2048;
		cursor = actors[actors.length - 1];

		// The player starts in state 21, 300 units below Actor.maxY, and is then set to state 24.
		actors[actors.length - 2].state = 21;
		actors[actors.length - 2].posX = 2048;
		actors[actors.length - 2].posY = Actor.maxY + 300;
		player = actors[actors.length - 2];
		player.setState(24);
		player.health = 100;

		// Claims the first free actor slot for a wave actor, which also increments enemyCount.
		spawnWave();

		enemies[0].state = 10;
		enemies[0].posX = 0;
		enemies[0].posY = 5100;
		dragon = enemies[0];
		dragon.setTargetState(13);
		dragon.timer = 8;
		dragon.health = 100;

		// Spreads the clouds with a growing step: k is 1280, 2645 and then 4010, so posX comes out
		// as 0, 2645 and 8020. Masking with 0x2ff keeps each posY between 512 and 1279.
		int k = 1280;
		for (int m = 0; m < 3; m++) {
			clouds[m].state = 30 + m;
			clouds[m].posX = k * m;
			clouds[m].posY = 512 + (random.nextInt() & 0x2ff);
			clouds[m].velX = 4;
			k += 1365;
		}

		level = 1;
	}

	private static void startNextLevel() {
		frameCount = 0;
		ammo = 0;
		running = true;
		// Difficulty grows by 16 per level and is capped at 256. For example, level 3 gives 48,
		// and level 16 or higher gives 256.
		difficulty = level << 4;
		if (difficulty > 256) {
			difficulty = 256;
		}

		dragon.health = 100;
		dragon.setTargetState(11);
		// Adds two random remainders, so the horizontal aim spreads wider than the vertical one.
		// For example, remainders 3000 and 1000 give aimX 4000.
		dragon.aimX = Math.abs(random.nextInt()) % 4096 + Math.abs(random.nextInt()) % 1536;
		dragon.aimY = Math.abs(random.nextInt()) % 2048;
		dragon.posY = Actor.maxY;
		dragon.posX = Actor.maxY / 2;
		Actor.firstFall = true;

		// Each new level lowers Actor.damage by 2, with 1 as the floor.
		Actor.damage -= 2;
		if (Actor.damage < 1) {
			Actor.damage = 1;
		}
	}

	public final void update() {
		// Scrolling is stepped before anything else this frame. handleInput steps it again while
		// the game is paused.
		GameState.stepScroll();

		// The nextState check stops this branch from repeating while the player stays in state 23.
		// Actor.combo works as remaining lives: with none left, gameOver is set; otherwise the
		// ready prompt shows.
		if (player.health <= 0 && player.nextState != 23) {
			player.setState(23);
			if (Actor.combo <= 0) {
				gameOver = true;
			} else {
				showReady = true;
			}
		}

		// While the player is down, releasing fire or key bit 512 revives the player at full
		// health, blinking, at the cost of one combo. After a game over, the same release ends the
		// screen instead of clearing the prompt.
		if (player.nextState == 23) {
			if ((GameView.getInstance().getKeysReleased() & GameCanvas.FIRE_PRESSED) != 0 || (GameView.getInstance().getKeysReleased() & 512) != 0) {
				player.setState(21);
				Actor.combo--;
				player.health = 100;
				player.blinking = true;
				if (gameOver) {
					active = false;
				} else {
					showReady = false;
				}
			}
		}

		// On dragon defeat, the player plays the turn state 25 from its current state toward 24.
		// The turn starts at the middle frame when coming from state 21, otherwise at the last
		// frame. Each defeat also lowers shootInterval by 4 (for example 10, then 6, then capped
		// at 3) and raises hitDamage by 1, up to 20.
		if (dragon.health <= 0 && dragon.lastState != 13) {
			dragon.setTargetState(13);
			Actor.exploding = false;
			Actor.prevTurnState = player.state;
			Actor.nextTurnState = 24;
			player.setState(25);
			if (Actor.prevTurnState == 21) {
				player.frame = player.getSprite().getFrameCount() / 2;
			} else {
				player.frame = player.getSprite().getFrameCount() - 1;
			}
			level++;
			showGetReady = true;
			Actor.shootInterval -= 4;
			if (Actor.shootInterval < 3) {
				Actor.shootInterval = 3;
			}
			Actor.hitDamage++;
			if (Actor.hitDamage > 20) {
				Actor.hitDamage = 20;
			}
		}

		// While the dragon rests in state 13, a fire release starts the next level and turns the
		// player from 24 back to 21. The level banner replaces the get-ready prompt.
		if (dragon.lastState == 13 && ((GameView.getInstance().getKeysReleased() & GameCanvas.FIRE_PRESSED) != 0 || (GameView.getInstance().getKeysReleased() & 512) != 0)) {
			startNextLevel();
			showGetReady = false;
			showLevelStart = true;
			Actor.prevTurnState = 24;
			Actor.nextTurnState = 21;
			player.setState(25);
		}

		// While paused, menu 7 is filled with the pause keys and driven by handleInput. Otherwise
		// currentMenu is forced to 0, which hides the menu box in render.
		if (GameState.paused) {
			MenuScreen.setMenuItems(MenuScreen.pauseKeys);
			MenuScreen.currentMenu = 7;
			handleInput();
		} else {
			MenuScreen.currentMenu = 0;
		}

		// Leaving waits until scrolling has stopped, then resets the menu transition state and
		// opens menu 1.
		if (exitRequested && !GameState.isScrolling()) {
			active = false;
			exitRequested = false;
			MenuScreen.currentMenu = 0;
			MenuScreen.menuTransition = false;
			MenuScreen.transitionTimer = 0;
			MenuScreen.openMenu(1);
		}

		if (running && !GameState.paused) {
			if (fireCooldown > 0L) {
				fireCooldown -= 1L;
			}

			for (int i = 0; i < actors.length; i++) {
				if (actors[i] != null) {
					if (!inputLocked) {
						// Aiming mode: the player is in state 20 and the cursor (state 1) moves.
						// Each held arrow adds 128 to the cursor's velocity every frame. Fire
						// shoots toward the cursor, and key bit 32768 turns the player back to
						// state 21. fireReady allows only one mode switch per update pass; it is
						// re-armed after the loop.
						if (player.nextState == 20 && actors[i].state == 1) {
							if ((GameView.getInstance().getKeysHeld() & GameCanvas.RIGHT_PRESSED) != 0) {
								actors[i].velX += 128;
							}
							if ((GameView.getInstance().getKeysHeld() & GameCanvas.LEFT_PRESSED) != 0) {
								actors[i].velX -= 128;
							}
							if ((GameView.getInstance().getKeysHeld() & GameCanvas.DOWN_PRESSED) != 0) {
								actors[i].velY += 128;
							}
							if ((GameView.getInstance().getKeysHeld() & GameCanvas.UP_PRESSED) != 0) {
								actors[i].velY -= 128;
							}
							if ((GameView.getInstance().getKeysReleased() & GameCanvas.FIRE_PRESSED) != 0 || (GameView.getInstance().getKeysReleased() & 512) != 0) {
								launchShot(actors[i], player);
							}
							if ((GameView.getInstance().getKeysReleased() & 1024) != 0) {
								GameState.setPaused(true);
							}
							if ((GameView.getInstance().getKeysReleased() & 32768) != 0 && fireReady) {
								Actor.prevTurnState = 20;
								Actor.nextTurnState = 21;
								player.setState(25);
								player.frame = player.getSprite().getFrameCount() - 1;
								fireReady = false;
								Actor.phase = 20;
							}
						}
						// Walking mode: left and right set the player's horizontal velocity
						// directly, to 128 or -121. Switching to aiming copies the player's
						// position into the cursor, so aiming starts at the player. Fire moves the
						// player to state 26.
						if (player.nextState == 21 && actors[i].state == 21) {
							if (Actor.attacking) {
								Actor.attacking = false;
							}
							if ((GameView.getInstance().getKeysHeld() & GameCanvas.RIGHT_PRESSED) != 0) {
								actors[i].velX = 128;
							}
							if ((GameView.getInstance().getKeysHeld() & GameCanvas.LEFT_PRESSED) != 0) {
								actors[i].velX = -121;
							}
							if ((GameView.getInstance().getKeysReleased() & 32768) != 0 && fireReady) {
								Actor.prevTurnState = 21;
								Actor.nextTurnState = 20;
								player.setState(25);
								player.frame = player.getSprite().getFrameCount() / 2;
								fireReady = false;
								Actor.phase = 21;
								cursor.posX = player.posX;
								cursor.posY = player.posY;
							}
							if ((GameView.getInstance().getKeysReleased() & GameCanvas.FIRE_PRESSED) != 0 || (GameView.getInstance().getKeysReleased() & 512) != 0) {
								player.setState(26);
							}
							if ((GameView.getInstance().getKeysReleased() & 1024) != 0) {
								GameState.setPaused(true);
							}
						}
					}
					// Every non-null actor updates, even when input is locked.
					actors[i].update();
				}
			}

			// These loops have no null check, so resetGame must have run first.
			for (int i = 0; i < enemies.length; i++) {
				enemies[i].update();
			}
			for (int j = 0; j < clouds.length; j++) {
				clouds[j].update();
			}

			Actor.updateCamera();

			// Re-armed each frame so the next frame may switch modes again.
			fireReady = true;
			if ((GameView.getInstance().getKeysReleased() & 1024) != 0) {
				GameState.setPaused(true);
			}

			// Once scrolling is idle with highscoreDirty set and no pending text, the scroll limit
			// is pinned to the current offset. This only happens while input is locked.
			if (inputLocked && !GameState.isScrolling() && GameState.highscoreDirty && pendingText == null && GameState.scrollLimit != GameState.scrollOffset) {
				GameState.scrollLimit = GameState.scrollOffset;
			}
		} else {
			// When the game is not running, or is paused, only the player and the camera advance.
			player.update();
			Actor.updateCamera();
		}

		// This sits outside the running check, so spawns can happen even while paused. A remainder
		// of 26 out of 90 means about one spawn per 90 frames, as long as enemyCount does not
		// exceed maxEnemies.
		if (maxEnemies >= enemyCount && Math.abs(random.nextInt()) % 90 == 26) {
			spawnWave();
		}

		// The post-increment compares 0 through 41, so a timed message clears on the 42nd frame it
		// is shown. The ready, game-over and get-ready prompts are not timed here. The info text
		// clears on the same timer and moves screenState to 2.
		if ((showNoAmmo || showAmmoPickup || showLevelStart || screenState == 1) && messageTimer++ > 40) {
			showNoAmmo = false;
			showAmmoPickup = false;
			showLevelStart = false;
			messageTimer = 0;
			if (screenState == 1) {
				screenState = 2;
			}
		}

		frameCount++;
	}

	private static void launchShot(Actor target, Actor shooter) {
		// A shot needs ammo, an expired cooldown and a free actor slot. Without ammo, only the
		// no-ammo message is raised. A cooldown still running or a full pool drops the press and
		// keeps the ammo.
		if (ammo > 0) {
			if (fireCooldown <= 0L) {
				for (int i = 0; i < actors.length; i++) {
					if (actors[i].state == 0) {
						actors[i].state = 40;
						actors[i].posX = shooter.posX + 80;
						actors[i].posY = shooter.posY - 560;
						actors[i].targetX = target.posX;
						actors[i].targetY = target.posY;
						actors[i].timer = 18;
						// The projectile covers the distance in 18 steps, but integer division
						// truncates. For example, a start X of 1080 and a target X of 2048 give
						// velX 53, and 18 × 53 = 954, so the shot falls 14 short.
						actors[i].velX = (actors[i].targetX - actors[i].posX) / actors[i].timer;
						actors[i].velY = (actors[i].targetY - actors[i].posY) / actors[i].timer;
						ammo--;
						fireCooldown = 9L;
						break;
					}
				}
			}
		} else {
			showNoAmmo = true;
		}
	}

	/**
	 * Takes the first free enemy slot and gives it state 41. The offset is scaled by
	 * Actor.scale/17 before being subtracted from the given point. If every slot is busy, nothing
	 * spawns.
	 */
	public static void spawnBurst(int x, int y, int startX, int startY) {
		for (int i = 0; i < enemies.length; i++) {
			System.out.println(i);
			if (enemies[i].state == 0) {
				enemies[i].state = 41;
				enemies[i].posX = x - startX * Actor.scale / 17;
				enemies[i].posY = y - startY * Actor.scale / 17;
				break;
			}
		}
	}

	/**
	 * Claims the first free actor slot, starting it at x 0 on maxY with velocity (21, -16). The
	 * same call moves the shared horizon down to maxY and clears grassShadow. enemyCount only
	 * rises if a slot was found.
	 */
	private static void spawnWave() {
		int slot;
		for (slot = 0; slot < actors.length; slot++) {
			if (actors[slot].state == 0) {
				Actor.horizonY = Actor.maxY;
				actors[slot].state = 3;
				actors[slot].posX = 0;
				actors[slot].posY = Actor.horizonY;
				Actor.grassShadow = false;
				actors[slot].velX = 21;
				actors[slot].velY = -16;
				enemyCount++;
				break;
			}
		}
	}

	private static void drawHud(Graphics g) {
		int x = GameView.screenWidth * 6 / 16;
		String scoreStr = "" + score;
		int w = digitFont.getFrameWidth();
		// Draws the score from its last digit backward. Each digit's frame is its character minus
		// '0', and each next digit moves left by the frame width less 2. For example, with frame
		// width 10, the score 42 puts '2' at x+4 and '4' at x-4.
		for (int j = scoreStr.length() - 1; j >= 0; j--) {
			digitFont.frameIndex = scoreStr.charAt(j) - '0';
			digitFont.drawFrame(g, w - 6 + x, 4);
			w -= digitFont.getFrameWidth() - 2;
		}

		x = GameView.screenWidth * 9 / 16;
		// The ammo count is drawn as a single digit frame.
		digitFont.frameIndex = ammo;
		digitFont.drawFrame(g, x, 4);
		x += digitFont.getFrameWidth() - 1;
		ammoIcon.drawFrame(g, x, 7);
		x += ammoIcon.getFrameWidth() - 2;
		eggIcon.drawFrame(g, x, 7);
		// Draws the empty bar (frame 1), then redraws the full bar (frame 0) clipped to the bottom
		// share given by health. For example, height 40 and health 25 put the clip top at 2+40-10,
		// leaving the bottom 10 pixels filled.
		dragonLifebar.frameIndex = 1;
		dragonLifebar.drawFrame(g, 2, 2);
		g.setClip(2, 2 + dragonLifebar.getFrameHeight() - dragonLifebar.getFrameHeight() * dragon.health / 100, dragonLifebar.getFrameWidth(), dragonLifebar.getFrameHeight());
		dragonLifebar.frameIndex = 0;
		dragonLifebar.drawFrame(g, 2, 2);
		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		digitFont.frameIndex = Actor.combo;
		digitFont.drawFrame(g, GameView.screenWidth - playerLifebar.getFrameWidth() - ammoIcon.getFrameWidth() * 2 + 4, 4);
		ammoIcon.drawFrame(g, GameView.screenWidth - playerLifebar.getFrameWidth() - ammoIcon.getFrameWidth() * 2 + ammoIcon.getFrameWidth() / 2 + 1 + 4, 7);
		playerLifebar.frameIndex = 1;
		playerLifebar.drawFrame(g, GameView.screenWidth - playerLifebar.getFrameWidth() - 3 + 4, 2);
		g.setClip(GameView.screenWidth - playerLifebar.getFrameWidth() - 2, 2 + playerLifebar.getFrameHeight() - playerLifebar.getFrameHeight() * player.health / 100, playerLifebar.getFrameWidth() + 4, playerLifebar.getFrameHeight());
		playerLifebar.frameIndex = 0;
		playerLifebar.drawFrame(g, GameView.screenWidth - playerLifebar.getFrameWidth() - 5 + 4, 2);
		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		g.setColor(16777215);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		int centerY = (GameView.screenHeight - g.getFont().getHeight()) / 2;
		int centerX;
		// Centered messages follow a fixed priority. Ready, game over and the level banner each
		// return early. After them come the info lines, the no-ammo text, the ammo-pickup text and
		// the get-ready text.
		if (showReady) {
			centerX = (GameView.screenWidth - g.getFont().stringWidth(readyText)) / 2;
			GameView.getInstance().drawShadowedText(g, 1, readyText, centerX, centerY, Graphics.TOP | Graphics.LEFT, 0);
			return;
		}
		if (gameOver) {
			centerX = (GameView.screenWidth - g.getFont().stringWidth(gameOverText)) / 2;
			GameView.getInstance().drawShadowedText(g, 1, gameOverText, centerX, centerY, Graphics.TOP | Graphics.LEFT, 0);
			return;
		}
		if (showLevelStart) {
			centerX = (GameView.screenWidth - g.getFont().stringWidth(levelText + " " + level)) / 2;
			GameView.getInstance().drawShadowedText(g, 1, levelText + " " + level, centerX, centerY, Graphics.TOP | Graphics.LEFT, 0);
			return;
		}
		if (screenState == 1) {
			for (int i = 0; i < infoLines.length; i++) {
				centerX = (GameView.screenWidth - g.getFont().stringWidth(infoLines[i])) / 2;
				// Info lines are spaced 23 pixels apart, and the first line starts 25 pixels above
				// the vertical center.
				GameView.getInstance().drawShadowedText(g, 1, infoLines[i], centerX, centerY + i * 23 - 25, Graphics.TOP | Graphics.LEFT, 0);
			}
		} else if (showNoAmmo) {
			centerX = (GameView.screenWidth - g.getFont().stringWidth(noAmmoText)) / 2;
			GameView.getInstance().drawShadowedText(g, 1, noAmmoText, centerX, centerY, Graphics.TOP | Graphics.LEFT, 0);
		} else if (showAmmoPickup) {
			centerX = (GameView.screenWidth - g.getFont().stringWidth(ammoPickupText)) / 2;
			GameView.getInstance().drawShadowedText(g, 1, ammoPickupText, centerX, centerY, Graphics.TOP | Graphics.LEFT, 0);
		} else if (showGetReady) {
			centerX = (GameView.screenWidth - g.getFont().stringWidth(getReadyText)) / 2;
			GameView.getInstance().drawShadowedText(g, 1, getReadyText, centerX, centerY, Graphics.TOP | Graphics.LEFT, 0);
		}
	}

	private static void buildBackground() {
		int tilesW = 256;
		int tilesH = 256;
		background = Image.createImage(tilesW, tilesH);
		if (background == null) {
			return;
		}
		Graphics g = background.getGraphics();
		// The upper half of the image gets one fill colour and the lower half another. Tile rows
		// are then painted on top.
		g.setColor(8497117);
		g.fillRect(0, 0, 256, 128);
		g.setColor(8573526);
		g.fillRect(0, 128, 256, 128);
		// Each count is one more than the number of tiles that fit across 256 pixels, and the
		// loops draw two or three times that many.
		int mountainTilesX = tilesW / mountainTile.getFrameWidth() + 1;
		int waterTilesX = tilesW / waterTile.getFrameWidth() + 1;
		int wallTilesX = tilesW / wallTile.getFrameWidth() + 1;
		int woodTilesX = tilesW / woodTile.getFrameWidth() + 1;
		int i = 0;
		int j = 0;
		for (int line = 0; line < mountainTilesX * 2; line++) {
			mountainTile.setPosition(i, Actor.scale * ((tilesH - mountainTile.getFrameHeight() * 3 / 2) / 2));
			mountainTile.render(g);
			i += Actor.scale * mountainTile.getFrameWidth();
		}
		// The mountain end cap is drawn at the left, then mirrored and drawn at the right edge.
		// Its mirrored flag stays set afterwards.
		mountainEnd.setPosition(0, Actor.scale * (tilesH - mountainEnd.getFrameHeight() * 3 / 2) / 2);
		mountainEnd.render(g);
		mountainEnd.mirrored = true;
		mountainEnd.setPosition(Actor.scale * (tilesW - mountainEnd.getFrameWidth()), Actor.scale * (tilesH - mountainEnd.getFrameHeight() * 3 / 2) / 2);
		mountainEnd.render(g);
		for (int m = 0; m < waterTilesX * 2; m++) {
			// Rows stack upward from the bottom edge: wood, then wall, then water, then the water
			// edge. Each row's height offset sums the heights of the rows below it, minus part of
			// the wall height so that rows overlap.
			waterEdgeTile.setPosition(j, Actor.scale * (tilesH - (waterEdgeTile.getFrameHeight() + waterTile.getFrameHeight() + wallTile.getFrameHeight() + woodTile.getFrameHeight() - wallTile.getFrameHeight() / 3)));
			waterEdgeTile.render(g);
			j += Actor.scale * waterEdgeTile.getFrameWidth();
		}
		j = 0;
		for (int m = 0; m < waterTilesX * 2; m++) {
			waterTile.setPosition(j, Actor.scale * (tilesH - (waterTile.getFrameHeight() + wallTile.getFrameHeight() + woodTile.getFrameHeight() - wallTile.getFrameHeight() / 3)));
			waterTile.render(g);
			j += Actor.scale * waterTile.getFrameWidth();
		}
		j = 0;
		for (int m = 0; m < wallTilesX * 2; m++) {
			wallTile.setPosition(j, Actor.scale * (tilesH - (wallTile.getFrameHeight() + woodTile.getFrameHeight() - wallTile.getFrameHeight() / 5)));
			wallTile.render(g);
			j += Actor.scale * wallTile.getFrameWidth();
		}
		j = 0;
		for (int m = 0; m < woodTilesX * 3; m++) {
			woodTile.setPosition(j, Actor.scale * (tilesH - woodTile.getFrameHeight()));
			woodTile.render(g);
			j += Actor.scale * woodTile.getFrameWidth();
		}
	}

	public final void render(Graphics g) {
		g.drawImage(background, -Actor.screenX, -Actor.screenY, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < clouds.length; i++) {
			clouds[i].render(g);
		}
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				enemies[i].render(g);
			}
		}
		// ~screenX equals -screenX-1, so the clip covers a 256×217 band starting at image row 234
		// of the scrolled scenery. Repainting the scenery there hides the parts of enemies and
		// clouds behind the foreground, before the actors are drawn on top.
		g.setClip(0 + ~Actor.screenX, 234 + ~Actor.screenY, 256, 217);
		g.drawImage(background, -Actor.screenX, -Actor.screenY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null) {
				actors[i].render(g);
			}
		}
		drawHud(g);
		GameState.drawRows(g);

		// Taken together, the two checks draw the menu box whenever a menu other than 0 is active,
		// whatever menuConfig column 5 holds.
		if (GameState.paused) {
			if (MenuScreen.menuConfig[MenuScreen.currentMenu][5] == 0 && MenuScreen.currentMenu != 0) {
				MenuScreen.drawMenuBox(g);
			}
			if (MenuScreen.menuConfig[MenuScreen.currentMenu][5] != 0 && MenuScreen.currentMenu != 0) {
				MenuScreen.drawMenuBox(g);
			}
		}
	}

	private static void handleInput() {
		GameState.stepScroll();
		// During a transition, the timer falls by 5 until it reaches 0 and scrolling stops; then
		// the target menu becomes current. After that it rises by 5 up to 48, which ends the
		// transition.
		if (MenuScreen.menuTransition) {
			if (MenuScreen.currentMenu != MenuScreen.targetMenu) {
				MenuScreen.transitionTimer -= 5;
				if (MenuScreen.transitionTimer <= 0 && !GameState.isScrolling()) {
					MenuScreen.transitionTimer = 0;
					MenuScreen.currentMenu = MenuScreen.targetMenu;
				}
			} else if (MenuScreen.transitionTimer < 48) {
				MenuScreen.transitionTimer += 5;
				if (MenuScreen.transitionTimer >= 48) {
					MenuScreen.transitionTimer = 48;
					MenuScreen.menuTransition = false;
				}
			}

			// The blend curve runs from 0 at timer 0, through 192 at timer 24, to 256 at timer 48.
			// The clip keeps the selection's center and scales its width by blend/256. For
			// example, width 100 at blend 192 becomes 75.
			MenuScreen.colorBlend = 256 - ((48 - MenuScreen.transitionTimer) * (48 - MenuScreen.transitionTimer)) / 9;
			int width = MenuScreen.selectionBounds[2] - MenuScreen.selectionBounds[0];
			int mid = MenuScreen.selectionBounds[0] + (width >> 1);
			width = (width * MenuScreen.colorBlend) >> 8;
			MenuScreen.clipBounds[1] = MenuScreen.selectionBounds[1];
			MenuScreen.clipBounds[3] = MenuScreen.selectionBounds[3];
			MenuScreen.clipBounds[0] = mid - (width >> 1);
			MenuScreen.clipBounds[2] = mid + (width >> 1);
		} else if (!GameState.isScrolling()) {

			if ((GameView.getInstance().getKeysReleased() & GameCanvas.FIRE_PRESSED) != 0 || (GameView.getInstance().getKeysReleased() & 512) != 0) {
				MenuScreen.activate();
			}

			// Up and down move the menu cursor, clamped between 0 and one less than the item count
			// in menuConfig column 6.
			if ((GameView.getInstance().getKeysReleased() & GameCanvas.UP_PRESSED) != 0) {
				MenuScreen.menuCursor[1]--;
				if (MenuScreen.menuCursor[1] < 0) {
					MenuScreen.menuCursor[1] = 0;
				}
			}

			if ((GameView.getInstance().getKeysReleased() & GameCanvas.DOWN_PRESSED) != 0) {
				MenuScreen.menuCursor[1]++;
				if (MenuScreen.menuCursor[1] >= MenuScreen.menuConfig[MenuScreen.currentMenu][6]) {
					MenuScreen.menuCursor[1] = MenuScreen.menuConfig[MenuScreen.currentMenu][6] - 1;
				}
			}
		}

		Actor.updateCamera();
	}
}
