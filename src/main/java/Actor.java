/*
 * Runs every moving object of a Java ME game as one Actor class whose integer state selects the
 * behaviour: the player, a flying dragon, its fireballs, chickens, eggs, clouds, smoke, feathers
 * and splashes. Each tick, update() advances position, velocity and animation frame for the
 * current state, and may switch state or fill free slots of the GameScreen arrays with new actors;
 * render(Graphics) then draws the sprite for that state. All sprites are static and shared by
 * every actor, so code sets a sprite's position just before drawing or testing it, and any other
 * collision test sees whatever position was set last. World X runs from 0 to 4096 and is turned
 * into screen coordinates through the static camera values. loadSprites must run before any actor
 * is updated or drawn.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Actor {
        /**
         * Single generator shared by all actors for chicken wandering, dragon destinations, the
         * shooting chance, cloud respawn and feather placement.
         */
        private static Random random = new Random();
        /**
         * Direction flag for the idle animation's back-and-forth. It is static, so every actor in
         * state 24 shares it rather than holding its own.
         */
        private static boolean reverseAnim = false;
        /**
         * hoverLeft and hoverRight together select one of four chicken movement modes in update
         * case 3. The random choice there sets them, and the movement code clears them.
         */
        private boolean hoverLeft = false;
        private boolean hoverRight = false;
        /**
         * frame is the animation index written into a sprite's frameIndex in render. subTimer is a
         * per-state counter, reused for the shoot burst, the explosion push, the death stars frame
         * and the splash flag.
         */
        public int frame, subTimer;
        /**
         * state drives update, render, getSprite and hitTest. nextState is written by setState and
         * picks the player's drawn sprite; lastState is written by setTargetState and the dragon
         * states and picks the dragon's drawn sprite.
         */
        public int state, nextState, lastState;
        /**
         * Set when the grab animation in case 26 reaches its last frame. While it is true, every
         * chicken in case 3 tests for contact with the player each tick; a successful catch clears
         * it.
         */
        public static boolean attacking = false;
        /**
         * Tells case 26 whether the grab animation is playing back toward frame 0 after reaching
         * its end.
         */
        public static boolean grabbing = false;
        /**
         * loadSprites fixes scale at 256, and it multiplies every world-to-screen conversion. maxY
         * is the lower bound for the aim point and the divisor for vertical camera mapping.
         * horizonY is the height where chickens land; smaller Y means higher.
         */
        public static int scale, maxY, horizonY;
        /**
         * Camera offset, written by whichever player or aim-point state last ran a camera step.
         * Drawing subtracts cameraX * 16 and cameraY * 16 from scaled positions.
         */
        public static int cameraX, cameraY;
        /**
         * screenX and screenY come from updateCamera and are subtracted only for the dragon,
         * clouds and aim point. parallaxX and parallaxY equal 16 times the screen size when scale
         * is 256, and they shrink the camera's range.
         */
        public static int screenX, screenY,parallaxX,parallaxY;
        public boolean facingLeft = false;
        private int prevState = 0;
        /**
         * Health taken from GameScreen.dragon by one egg hit.
         */
        public static int damage = 30;
        /**
         * Raised by one each time a caught burnt chicken would push player health past 100.
         */
        public static int combo = 3;
        /**
         * blinkTimer counts flips of blinkVisible while blinking. While blinkVisible is true,
         * render draws nothing for the player, which produces a flicker.
         */
        public int blinkTimer = 0;
        public boolean blinking = false;
        /**
         * Three x,y pairs, all filled with the launch point when a fireball spawns.
         */
        private int[][] trail = new int[3][2];
        public boolean blinkVisible = false;
        /**
         * Set on a chicken when a fireball reaches it. A diving chicken falls under gravity, is
         * drawn grilled, and when caught heals the player instead of giving ammunition.
         */
        public boolean diving = false;
        /**
         * Static, so the splash, vibration and bonus in case 13 happen only once until firstFall
         * is set to true again.
         */
        public static boolean firstFall = true;
        /**
         * health is used by the player and dragon. timer counts down for fireballs, eggs and
         * dragon hovering, and counts up for smoke. targetX and targetY hold a fireball's aim.
         */
        public int health, posX, posY, velX, velY, targetX, targetY, timer;
        /**
         * Read by case 22: a value of 20 makes the toggle go to walk, and 21 makes it go to aim.
         */
        public static int phase = 0;
        /**
         * Selects the grass variant of the chicken shadow in render.
         */
        public static boolean grassShadow = false;
        /**
         * Modulus for the dragon's random shot test in case 10; a larger value makes shots rarer.
         */
        public static int shootInterval = 50;
        /**
         * Health taken from the player by one fireball contact.
         */
        public static int hitDamage = 5;
        /**
         * Random destination for the dragon's move in case 11, with x from 0 to 4095 and y from 0
         * to 2047.
         */
        public int aimX, aimY;
        /**
         * Static flag set by an egg hit. For four ticks the dragon is pushed down 160 units per
         * tick and drawn with the first fall frame; on the fifth tick the flag clears.
         */
        public static boolean exploding = false;
        /**
         * The from and to states that case 25 reads to pick which part of the turn animation to
         * play and which state follows it.
         */
        public static int prevTurnState = 0;
        public static int nextTurnState = 0;
        /**
         * Counts aim-point contacts with the dragon in case 1. Above 20, the hovering dragon
         * breaks off into a turn; setting it to 50 after a shot burst forces that at once.
         */
        public static int hitCount;
        /**
         * Static sprites shared by all actors. Each holds one position, frame and mirror flag at a
         * time, so callers set these immediately before drawing or testing.
         */
        public static AnimatedSprite aimSprite,
                fireballBigSprite,
                fireballMediumSprite,
                fireballSmallSprite,
                fireballMicroSprite,
                eggSprite,
                eggSplashSprite,
                chickenEatSprite,
                chickenFlySprite,
                chickenShadowSprite,
                chickenShadowGrassSprite,
                dragonHoverSprite,
                dragonFlySprite,
                dragonFallSprite,
                dragonTurnSprite,
                playerAimSprite,
                playerWalkSprite,
                playerDieSprite,
                playerIdleSprite,
                playerTurnSprite,
                playerGrabSprite,
                playerShadowSprite,
                cloud01Sprite,
                cloud02Sprite,
                cloud03Sprite,
                smokeSprite,
                starsSprite,
                feathersSprite,
                splashSprite,
                grilledChickenSprite;

        static {
            int[] frameSteps = {4, 5};
            int[] shades =
                    {
                        0x989898, 0x909090, 0x888888, 0x787878, 0x707070, 0x686868, 0x606060, 0x585858,}
            ;
        }

        /**
         * Fixes scale at 256, derives the bounds from it, then loads every sprite through the
         * SpriteLoader singleton. With scale 256, maxY is 4096 + 250 = 4346, and parallaxX is 16 *
         * screenWidth, for example 2816 for a 176 pixel wide screen. It must run after GameState
         * holds the screen size and before any update, render or hitTest, because every sprite
         * field stays null until then.
         */
        public static void loadSprites() {
            scale = 256;
            maxY = (4096 * 256) / scale + 250;
            parallaxX = (4096 * GameState.screenWidth) / scale;
            parallaxY = (4096 * GameState.screenHeight) / scale;
            playerAimSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("player_aim.s"));
            playerWalkSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("player_walk.s"));
            playerDieSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("player_die.s"));
            playerShadowSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("player_shadow.s"));
            playerIdleSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("player_idle.s"));
            playerTurnSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("player_turn.s"));
            playerGrabSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("player_grabchicken.s"));
            aimSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("aim.s"));
            starsSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("stars.s"));
            feathersSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("feathers.s"));
            fireballBigSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("fireball_big.s"));
            fireballMediumSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("fireball_medium.s"));
            fireballSmallSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("fireball_small.s"));
            fireballMicroSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("fireball_micro.s"));
            eggSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("egg.s"));
            eggSplashSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("egg_splash.s"));
            chickenEatSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("chicken_eat.s"));
            chickenFlySprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("chicken_fly.s"));
            chickenShadowSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("chicken_shadow.s"));
            chickenShadowGrassSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("chickenshadowgrass.s"));
            grilledChickenSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("grilledchicken.s"));
            dragonHoverSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("dragon_hover.s"));
            dragonFlySprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("dragon_fly.s"));
            dragonFallSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("dragon_fall.s"));
            dragonTurnSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("dragon_turn.s"));
            cloud01Sprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("cloud01.s"));
            cloud02Sprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("cloud02.s"));
            cloud03Sprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("cloud03.s"));
            smokeSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("smoke.s"));
            splashSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("splash.s"));
        }

        /**
         * A new actor starts in state 0, which update and render skip, with every other field at
         * its Java default.
         */
        public Actor() {
            posX = 0;
            posY = 0;
        }

        /**
         * Returns the actor to state 0 so spawn methods can reuse its slot. Position, velocity,
         * timer, health and flags such as diving and blinking keep their values.
         */
        public final void reset() {
            subTimer = 0;
            frame = 0;
            state = 0;
        }

        /**
         * Switches state and records it in nextState, which render uses to choose the player's
         * sprite. The frame zeroed here belongs to GameScreen.player, so a call on that actor
         * restarts its animation.
         */
        public final void setState(int s) {
            GameScreen.player.frame = 0;
            nextState = s;
            state = nextState;
        }
        /**
         * Counterpart for the dragon: records s in lastState, which render uses to pick the dragon
         * sprite, and zeroes the frame of GameScreen.dragon.
         */
        public final void setTargetState(int s) {
            GameScreen.dragon.frame = 0;
            lastState = s;
            state = lastState;
        }

        /**
         * Runs only on even values of GameScreen.frameCount, so while blinking, visibility flips
         * every second tick. blinkTimer is compared before it is incremented, so the blink ends on
         * the 42nd flip, about 84 ticks later, leaving the actor visible.
         */
        private void updateBlink() {
            if (GameScreen.frameCount % 2 == 0) {
                if (blinking) {
                    if (blinkVisible) {
                        blinkVisible = false;
                    } else {
                        blinkVisible = true;
                    }
                    if (blinkTimer++ > 40) {
                        blinkTimer = 0;
                        blinking = false;
                        blinkVisible = false;
                    }
                }
            }
        }

        /**
         * Advances one tick for the current state. Most states step their animation only on odd
         * GameScreen.frameCount values, so animations run at half the tick rate. Some cases change
         * state part way through and still run the rest of the case in the same tick, so the new
         * state's behaviour starts on the next call.
         */
        public final void update() {
            switch (state) {

                case 0: // OFF
                    break;
                //**********************************************************************//
                case 1: // PLAYER FIREBALL
                    // Moves the aim point, then damps its velocity by difficulty / 256. With
                    // difficulty 200, a velX of 100 becomes 78, and it falls under the cut-off of
                    // 16 within a few more ticks.
                    posX += velX;
                    posY += velY;
                    velX = ((velX * GameScreen.difficulty) >> 8);
                    velY = ((velY * GameScreen.difficulty) >> 8);

                    // Small speeds are snapped to zero so the repeated damping settles instead of
                    // creeping one unit at a time.
                    if (Math.abs(velX) < 16) {
                        velX = 0;
                    }
                    if (Math.abs(velY) < 16) {
                        velY = 0;
                    }
                    // boundaries
                    if (posX < 0) {
                        posX = 0;
                        velX = 0;
                    } else if (posX > 4096) {
                        posX = 4096;
                        velX = 0;
                    }
                    // The vertical range is 0 to maxY (4346 with scale 256), a little wider than
                    // the 0 to 4096 horizontal range.
                    if (posY < 0) {
                        posY = 0;
                        velY = 0;
                    } else if (posY > maxY) {
                        posY = maxY;
                        velY = 0;
                    }
                    // The camera can range over 4096 - parallaxX units, and scaling posX by this
                    // over 4096 maps the point's full range onto it. For example, with xP at 1280,
                    // a posX of 2048 gives cameraX 640.
                    final int xP = 4096 - parallaxX;
                    final int yP = 4096 - parallaxY;
                    // The aim point drives the camera only while the player is in state 20;
                    // otherwise the player's own states move it.
                    if (GameScreen.player.nextState == 20) {
                        cameraX = (posX * xP) >> 12;
                        // Vertical mapping divides by maxY instead of shifting by 12 because Y
                        // runs to maxY. The 130 offset and the clamp keep cameraY at zero near the
                        // top.
                        cameraY = (posY * yP) / maxY;
                        cameraY -= 130;
                        if (cameraY < 0) {
                            cameraY = 0;
                        }
                    }
                    // check for collision
                    if (hitTest(GameScreen.dragon)) {
                        hitCount++;
                    }

                    break;
                //**********************************************************************//
                case 2: // FIREBALL
                    // timer starts at 24 in spawnFireball, and the velocity there is sized so the
                    // fireball reaches its target as timer reaches zero.
                    timer--;
                    posX += velX;
                    posY += velY;
                    frame++;
                    // The loop bound comes from the medium sprite, while render switches among
                    // four fireball sprites by timer; all four share this frame index.
                    if (frame > fireballMediumSprite.getFrameCount() - 1) {
                        frame = 0;
                    }
                    // In the last ticks of flight the fireball can burn chickens. hitTest compares
                    // fireballBigSprite against the chicken's getSprite result, chickenEatSprite,
                    // so both are positioned here first with the same conversions render uses.
                    if (timer < 4) {
                        for (int i = 0; i < GameScreen.actors.length; i++) {
                            if (GameScreen.actors[i].state == 3) {
                                final int x = (GameScreen.actors[i].posX * scale / 18) - cameraX * 16;
                                final int y = ((GameScreen.actors[i].posY + 1500) * scale / 24) - cameraY * 16;
                                chickenEatSprite.setPosition(x, y);
                                final int x2 = (posX * scale / 18) - cameraX * 16;
                                final int y2 = (posY * scale / 24) - cameraY * 16;
                                fireballBigSprite.setPosition(x2, y2);

                                if (hitTest(GameScreen.actors[i])) {
                                    // diving is set only once, so the sound plays on the first hit
                                    // and later overlaps change nothing.
                                    if (!GameScreen.actors[i].diving) {
                                        GameScreen.actors[i].diving = true;
                                       if (DragonSlayerJR.soundsEnabled) SoundPlayer.requestSet(2, false);
                                    }

                                }

                            }
                        }

                    }
                    // After the landing tick the fireball makes one contact test against the
                    // player, using fireballBigSprite wherever it was last placed. It then returns
                    // to state 0 whether or not it hit. Damage is skipped while the game is
                    // paused.
                    if (timer < 0) {
                        if (hitTest(GameScreen.player) && !GameState.paused) {
                            GameScreen.player.health -= hitDamage;
                            spawnSmoke(posX + 300, posY + 100);

                            // Alternates between two hit sounds: one when frameCount % 3 is 1, the
                            // other when it is 0 or 2.
                            if (GameScreen.frameCount % 3 == 1) {
                                if (DragonSlayerJR.soundsEnabled) SoundPlayer.requestSet(4, false);
                            } else {
                                if (DragonSlayerJR.soundsEnabled) SoundPlayer.requestSet(5, false);
                            }
                            if (DragonSlayerJR.vibrationEnabled) {
                                DragonSlayerJR.vibrate(300);
                            }
                        }
                        reset(); // RESET STATE
                    }
                    break;
                //**********************************************************************//
                case 3: // CHICKEN

                    // About one tick in fifteen, the chicken picks one of three behaviours at
                    // random: reverse direction and stop hovering, set hoverLeft, or set
                    // hoverRight. Setting one hover flag while the other is already set gives the
                    // combined mode handled last.
                    if (Math.abs(random.nextInt()) % 15 == 4) {
                        switch (Math.abs(random.nextInt()) % 3) {
                            case 0:
                                velX *= -1;
                                if (velX < 0) {
                                    facingLeft = true;
                                } else {
                                    facingLeft = false;
                                }
                                hoverLeft = false;
                                hoverRight = false;
                                break;
                            case 1:
                                hoverLeft = true;
                                break;
                            case 2:
                                hoverRight = true;
                                break;

                        }

                    }

                    // A burnt chicken falls with gravity of 48 per tick. Once below horizonY it is
                    // pinned 85 units under it, and its ground movement no longer runs.
                    if (diving) {
                        velY += 48;
                        posY += velY;
                        if (posY > horizonY) {
                            posY = horizonY + 85;
                        }
                    } else {


                        // Neither flag set: walk along the ground. If above ground, the chicken
                        // first drops back, because ~velY equals -velY - 1, so a negative velY
                        // moves it down; for example, velY -20 adds 19.
                        if (!hoverLeft && !hoverRight) {
                            
                            if (posY < horizonY) {
                                posY += (~velY);
                                if (posY > horizonY) {
                                    posY = horizonY;
                                }

                                // Frame is held at the second-last eat frame while airborne, then
                                // counted down to 0 once landed, so the eat animation plays
                                // backwards after a landing.
                                frame = chickenEatSprite.getFrameCount() - 2;

                            }
                            if (frame != 0) {
                                frame--;
                            }
                            posX += velX;
                        } else if (hoverLeft && !hoverRight) {

                            // hoverLeft only: descend to the ground, then loop the last two eat
                            // frames without moving, because frame wraps to count - 2 rather than
                            // 0.
                            if (posY < horizonY) {
                                posY += (~velY);
                                if (posY > horizonY) {
                                    posY = horizonY;
                                }

                                frame = chickenEatSprite.getFrameCount() - 2;

                            } else if (GameScreen.frameCount % 2 == 1 || MenuScreen.frameCounter % 2 == 1) {
                                frame++;
                                if (frame > chickenEatSprite.getFrameCount() - 1) {
                                    frame = chickenEatSprite.getFrameCount() - 2;
                                }
                            }

                        } else if (!hoverLeft && hoverRight) {

                            // hoverRight only: keep animating while moving by both velocities,
                            // which lifts the chicken when velY is negative. The mode ends once it
                            // climbs above three quarters of horizonY, for example 1500 when
                            // horizonY is 2000.
                            if (GameScreen.frameCount % 2 == 1 || MenuScreen.frameCounter % 2 == 1) {
                                frame++;
                                if (frame > chickenEatSprite.getFrameCount() - 1) {
                                    frame = chickenEatSprite.getFrameCount() - 2;
                                }
                            }
                            posX += velX;
                            posY += velY;

                            if (posY < horizonY - (horizonY / 4)) {
                                hoverRight = false;
                            }
                        } else if (hoverLeft && hoverRight) {
                            // Both flags set: return to the ground, then clear both so the next
                            // tick walks.
                            if (posY < horizonY) {
                                posY += (~velY);
                                if (posY > horizonY) {
                                    posY = horizonY;
                                }

                                frame = chickenEatSprite.getFrameCount() - 2;

                            } else {
                                hoverLeft = false;
                                hoverRight = false;
                            }
                        }
                    }



                    // Chickens stay within the same 0 to 4096 horizontal range as other actors.
                    // velX is kept, so a chicken at an edge stays there until a random reversal.
                    if (posX < 0) {
                        posX = 0;
                    } else if (posX > 4096) {
                        posX = 4096;
                    }

                    // A chicken tests contact with the player only during the grab window. hitTest
                    // uses chickenFlySprite above the horizon and chickenEatSprite otherwise, so
                    // the matching sprite is positioned here first.
                    if (attacking) {


                        final int x = (posX * scale / 18) - cameraX * 16;
                        final int y = ((posY + 1500) * scale / 24) - cameraY * 16;
                        if (posY < horizonY) {
                            chickenFlySprite.setPosition(x, y);
                            chickenFlySprite.mirrored = facingLeft;
                        } else {
                            chickenEatSprite.setPosition(x, y);
                            chickenEatSprite.mirrored = facingLeft;
                        }

                        if (hitTest(GameScreen.player)) {
                            // spawn feathers
                            for (int i = 0; i < 5; i++) {
                                // offset can be negative because nextInt may be. The five feathers
                                // land at posX + (i - 1) * offset, so an offset of 40 places them
                                // at -40, 0, 40, 80 and 120 from the chicken.
                                final int offset = random.nextInt() % 100;
                                if (!diving) {
                                    spawnFeather(posX - offset + (i * offset), posY);
                                    GameScreen.showNoAmmo = false;
                                    GameScreen.showAmmoPickup = true;
                                }
                                 
                            }
                                
                            // A burnt chicken restores 18 health and gives 167 points. combo rises
                            // only when the heal would pass 100, in which case health is capped.
                            if (diving) {
                                GameScreen.player.health += 18;
                                GameScreen.score += 167;
                                if (GameScreen.player.health > 100) {
                                    GameScreen.player.health = 100;
                                    combo++;

                                }
                                
                            } else {
                                // A live chicken refills ammunition to 6, gives 78 points and, if
                                // the screen state is 0, starts a short message state.
                                GameScreen.score += 78;
                                GameScreen.ammo = 6;
                                if (GameScreen.screenState == 0) {
                                    GameScreen.messageTimer = 10;
                                    GameScreen.screenState = 1;
                                    GameScreen.showNoAmmo = false;
                                    GameScreen.showAmmoPickup = false;
                                    GameScreen.showLevelStart = false;
                                }
                                if (DragonSlayerJR.soundsEnabled) SoundPlayer.requestSet(2, false);
                            }
                            
                            if (DragonSlayerJR.vibrationEnabled) {
                                DragonSlayerJR.vibrate(175);
                            }
                            // After a catch the chicken's slot is freed and the grab window closes
                            // for every chicken; return skips the rest of the case.
                            GameScreen.enemyCount--;
                            reset();
                            attacking = false;
                            return;

                        }



                    }

                    break;
                //**********************************************************************//
                case 10: // ZEPPELIN
                    // Faces left unless the dragon is at least 200 units left of the player.
                    if (posX > GameScreen.player.posX - 200) {
                        facingLeft = true;
                    } else {
                        facingLeft = false;
                    }
                    // timer holds the remaining hover time, set to 0 to 99 when a move ends in
                    // case 11. At zero the dragon picks a random destination and enters the turn
                    // with prevState 10, which plays the turn forward into the move state.
                    if (timer > 0) {
                        timer--;
                    } else {
                        prevState = state;
                        state = 14;
                        lastState = state;
                        frame = 0;
                        aimX = Math.abs(random.nextInt()) % 4096;
                        aimY = Math.abs(random.nextInt()) % 2048;
                        velY = 30;
                        velX = 30;

                    }
                    // The same break-off happens early when the aim point has touched the dragon
                    // more than 20 times, or the dragon has drifted lower than maxY / 2 or higher
                    // than 0.
                    if (hitCount > 20 || posY > maxY / 2 || posY < 0) {
                        state = 14;
                        prevState = 10;
                        lastState = state;
                        frame = 0;
                        aimX = Math.abs(random.nextInt()) % 4096;
                        aimY = Math.abs(random.nextInt()) % 2048;
                        velY = 30;
                        velX = 30;
                    }

                    //check if shooting
                    if (random.nextInt() % shootInterval == 2) {
                        state = 12;
                        lastState = state;
                        spawnFireball();
                        
                        if (DragonSlayerJR.soundsEnabled) SoundPlayer.requestSet(3, false);
                    }

                    // Bobbing: a pull of 8 units per tick, plus an upward kick of 64 on two frames
                    // near the end of the hover animation, which advances only on odd ticks.
                    velY += 8;
                    if (GameScreen.frameCount % 2 == 1) {
                        frame++;
                        if (frame > dragonHoverSprite.getFrameCount() - 1) {
                            frame = 0;
                        }
                        if (frame == dragonHoverSprite.getFrameCount() - 3 || frame == dragonHoverSprite.getFrameCount() - 2) {
                            velY -= 64;
                        }
                        velY--;
                    }

                    // Upward speed beyond -40 is set back to -38, and downward speed is capped at
                    // 35.
                    if (velY < -40) {
                        velY = -38;
                    }
                    if (velY > 35) {
                        velY = 35;
                    }


                    posY += velY;



                    // After an egg hit, four ticks each push the dragon down 160 units, 640 in
                    // all, with the hover frame forced to 3; the fifth tick clears the flag.
                    if (exploding) {
                        if (subTimer++ >= 4) {
                            exploding = false;
                            subTimer = 0;
                        } else {
                            dragonHoverSprite.frameIndex = 3;
                            posY += 160;
                        }

                    }
                    break;
                //**********************************************************************//
                case 11: // ZEPPELIN MOVE

                    // Below half of maxY, an extra upward pull of 5 per tick brings the dragon
                    // back up.
                    if (posY > maxY / 2) {
                        velY -= 5;
                    }
                    // Arriving within 40 units of aimX starts the turn with prevState 11, which
                    // plays it backwards from its second-last frame into hover. timer receives the
                    // next hover time, 0 to 99.
                    if (posX - 40 < aimX && posX + 40 > aimX) {
                        state = 14;
                        prevState = 11;
                        lastState = state;
                        timer = Math.abs(random.nextInt()) % 100;
                        frame = dragonTurnSprite.getFrameCount() - 2;
                    }


                    // velX is capped before the increment below, so the step can reach 61. It
                    // grows by one each tick, accelerating the dragon toward aimX.
                    if (velX > 60) {
                        velX = 60;
                    }
                    if (aimX < posX) {
                        velX++;
                        facingLeft = true;
                        posX -= velX;
                    } else if (aimX > posX) {
                        velX++;
                        facingLeft = false;
                        posX += velX;
                    }
                    // The vertical approach is a fixed 25 units per tick. When the dragon is at or
                    // above 0 and aimY is smaller, it steps down instead of further up.
                    if (aimY > posY) {
                        posY += 25;
                    } else if (aimY < posY) {
                        if (posY > 0) {
                            posY -= 25;
                        } else {
                            posY += 25;
                        }
                    }



                    // Same bobbing as the hover state, but with a kick of 48. Here the explosion
                    // push is applied before posY += velY; in case 10 it comes after.
                    velY += 8;
                    if (GameScreen.frameCount % 2 == 1) {
                        frame++;
                        if (frame > dragonHoverSprite.getFrameCount() - 1) {
                            frame = 0;
                        }
                        if (frame == dragonHoverSprite.getFrameCount() - 3 || frame == dragonHoverSprite.getFrameCount() - 2) {
                            velY -=  48;
                        }
                        velY--;
                    }

                    if (velY < -40) {
                        velY = -38;
                    }
                    if (velY > 35) {
                        velY = 35;
                    }


                    if (exploding) {
                        if (subTimer++ >= 4) {
                            exploding = false;
                            subTimer = 0;
                        } else {
                            dragonHoverSprite.frameIndex = 3;
                            posY += 160;
                        }

                    }
                    posY += velY;
                    break;
                //**********************************************************************//
                case 12: // ZEPPELIN SHOOT
                    // subTimer is compared before it is incremented, so starting from 0 the burst
                    // lasts eight ticks, firing on odd ticks, and the ninth tick returns to hover.
                    // hitCount 50 exceeds the threshold of 20, so the next hover tick turns
                    // straight into a move.
                    if (subTimer++ == 8) {
                        state = 10;
                        lastState = state;
                        hitCount = 50;
                        frame = 0;
                        subTimer = 0;
                    } else if (GameScreen.frameCount % 2 == 1) {
                        spawnFireball();
                        if (DragonSlayerJR.soundsEnabled) SoundPlayer.requestSet(3, false);
                    }
                    // The dragon rises 3 units per tick while shooting.
                    posY -= 3;

                    if (posX > GameScreen.player.posX - 200) {
                        facingLeft = true;
                    } else {
                        facingLeft = false;
                    }
                    break;
                //**********************************************************************//
                case 13: // ZEPPELIN FALL

                    // The fall animation stops on its last frame.
                    if (GameScreen.frameCount % 2 == 1) {
                        frame++;
                        if (frame > dragonFallSprite.getFrameCount() - 1) {
                            frame = dragonFallSprite.getFrameCount() - 1;
                        }

                    }
                    // Gravity of 24 per tick applies only above 5500, so the dragon stops moving
                    // once it crosses that depth.
                    if (posY < 5500) {
                        velY += 24;
                        posY += velY;
                    }
                    // Because firstFall is static, the splash, vibration and time bonus fire once,
                    // for the first actor to pass 5500, and not again until firstFall is true
                    // again.
                    if (firstFall) {
                        if (posY > 5500) {
                            subTimer = 1;
                            spawnSplash(posX);
                            firstFall = false;
                            if (DragonSlayerJR.vibrationEnabled) {
                                DragonSlayerJR.vibrate(200);
                            }

                        }
                    }
                    break;
                //**********************************************************************//
                case 14: // ZEPPELIN TURN
                    // Turn frames step on even ticks. After a move (prevState 11), the animation
                    // runs backward from the second-last frame and ends in hover; otherwise it
                    // runs forward from 0 and ends in move. Both endings clear hitCount.
                    if (GameScreen.frameCount % 2 == 0) {
                        if (prevState == 11) {
                            frame--;
                            if (frame < 0) {
                                state = 10;
                                lastState = state;
                                hitCount = 0;
                                frame = 0;
                            }
                        } else {

                            frame++;
                            if (frame > dragonTurnSprite.getFrameCount() - 1) {
                                state = 11;
                                lastState = state;
                                hitCount = 0;
                                frame = 0;

                            }
                        }



                    }
                    // Facing tracks the player only for turns that start from hover; turns after a
                    // move keep the facing set while moving.
                    if (posX > GameScreen.player.posX - 200 && prevState == 10) {
                        facingLeft = true;
                    } else if (prevState == 10) {
                        facingLeft = false;
                    }
                    break;
                //**********************************************************************//
                case 20: // PLAYER AIM

                    updateBlink();

                    // With scale 256, segment is 256 * 16 / 8 = 512, which cuts the 0 to 4096
                    // cursor range into eight bands.
                    final int segment = (256 * (scale >> 4) / 8);

                    // Band k, counting from the left, shows frame count - 1 - k, so the leftmost
                    // band uses the last aim frame. A cursor exactly on a band edge, such as 512,
                    // matches no branch, and the frame stays as it was.
                    if (GameScreen.cursor.posX < segment) {
                        frame = playerAimSprite.getFrameCount() - 1;
                    } else if (GameScreen.cursor.posX < (segment * 2) && GameScreen.cursor.posX > segment) {
                        frame = playerAimSprite.getFrameCount() - 2;
                    } else if (GameScreen.cursor.posX < (segment * 3) && GameScreen.cursor.posX > segment * 2) {
                        frame = playerAimSprite.getFrameCount() - 3;
                    } else if (GameScreen.cursor.posX < (segment * 4) && GameScreen.cursor.posX > segment * 3) {
                        frame = playerAimSprite.getFrameCount() - 4;
                    } else if (GameScreen.cursor.posX < (segment * 5) && GameScreen.cursor.posX > segment * 4) {
                        frame = playerAimSprite.getFrameCount() - 5;
                    } else if (GameScreen.cursor.posX < (segment * 6) && GameScreen.cursor.posX > segment * 5) {
                        frame = playerAimSprite.getFrameCount() - 6;
                    } else if (GameScreen.cursor.posX < (segment * 7) && GameScreen.cursor.posX > segment * 6) {
                        frame = playerAimSprite.getFrameCount() - 7;
                    } else if (GameScreen.cursor.posX > segment * 7) {
                        frame = playerAimSprite.getFrameCount() - 8;
                    }
                    break;
                //**********************************************************************//
                case 21: // PLAYER WALK

                    updateBlink();
                    posX += velX;
                    posY += velY;

                    // Moving left always animates and faces left. -1 is snapped to 0 because the
                    // arithmetic shift below rounds -difficulty / 256 down to -1 for any
                    // difficulty from 1 to 256. Moving right animates only above 1, so a velX of 1
                    // leaves the pose unchanged.
                    if (velX < 0) {
                        if (velX == -1) {
                            velX = 0;
                        }
                        facingLeft = true;
                        if (GameScreen.frameCount % 2 == 1) {
                            frame++;
                            if (frame > playerWalkSprite.getFrameCount() - 1) {
                                frame = 0;
                            }
                        }
                    } else if (velX > 1) {
                        if (GameScreen.frameCount % 2 == 1) {
                            frame++;
                            if (frame > playerWalkSprite.getFrameCount() - 1) {
                                frame = 0;
                            }
                        }
                        facingLeft = false;
                    }

                    if (posX < 0) {
                        posX = 0;
                        velX = 0;
                    } else if (posX > 4096) {
                        posX = 4096;
                        velX = 0;
                    }

                    // Damping happens after the move, so this tick's step uses the velocity as
                    // input left it.
                    velX = (velX * GameScreen.difficulty) >> 8;
                    velY = (velY * GameScreen.difficulty) >> 8;

                    // The player drives the camera with the same mapping as the aim point, keeping
                    // the view on whichever of them is active.
                    final int xP1 = 4096 - parallaxX;
                    final int yP1 = 4096 - parallaxY;
                    cameraX = (posX * xP1) >> 12;
                    cameraY = (posY * yP1) / maxY;
                    cameraY -= 130;
                    if (cameraY < 0) {
                        cameraY = 0;
                    }


                    break;
                //**********************************************************************//
                case 22: // PLAYER SHOOT AIM
                    updateBlink();
                    // Every seventh tick the state flips according to phase: 20 leads to walk and
                    // 21 to aim. With any other phase, state stays 22 and setState only restarts
                    // the player's frame. Between flips, the cursor's vertical speed is pushed by
                    // +500 or -100.
                    if (GameScreen.frameCount % 7 == 0) {
                        if (phase == 20) // aim
                        {
                            state = 21;
                        }
                        if (phase == 21) // walk
                        {
                            state = 20;
                        }
                        setState(state);
                    } else {
                        if (phase == 20) // aim
                        {
                            GameScreen.cursor.velY += 500;
                        } else
                        {
                            GameScreen.cursor.velY -= 100;
                        }
                    }
                    break;
                //**********************************************************************//
                case 23: // PLAYER DYING

                    // Death runs on odd ticks, with smoke every eighth tick. Once the die
                    // animation reaches its end it holds there, and subTimer then cycles through
                    // the star frames that render draws over the player.
                    if (GameScreen.frameCount % 2 == 1) {
                        if (GameScreen.frameCount % 8 == 1) {
                            spawnSmoke(posX + 300, posY + 1000);
                        }
                        frame++;
                        if (frame > playerDieSprite.getFrameCount() - 1) {
                            frame = playerDieSprite.getFrameCount() - 1;
                            subTimer++;
                            if (subTimer > starsSprite.getFrameCount() - 1) {
                                subTimer = 0;
                            }
                        }
                    }

                    // The camera keeps following the player during death.
                    final int xP2 = 4096 - parallaxX;
                    final int yP2 = 4096 - parallaxY;
                    cameraX = (posX * xP2) >> 12;
                    cameraY = (posY * yP2) / maxY;
                    cameraY -= 130;
                    if (cameraY < 0) {
                        cameraY = 0;
                    }

                    break;
                //**********************************************************************//
                case 24: // PLAYER IDLE

                    // Back and forth: forward to the last idle frame, then backward to 0. Both
                    // blocks can run in one tick at the turning point: reaching the end sets
                    // reverseAnim, and the second block immediately steps back one frame.
                    if (!reverseAnim) {
                        if (GameScreen.frameCount % 2 == 1) {
                            frame++;
                            if (frame > playerIdleSprite.getFrameCount() - 1) {
                                frame = playerIdleSprite.getFrameCount() - 1;
                                reverseAnim = true;

                            }
                        }
                    }

                    if (reverseAnim) {
                        if (GameScreen.frameCount % 2 == 1) {
                            frame--;
                            if (frame < 0) {
                                frame = 0;
                                reverseAnim = false;

                            }
                        }
                    }
                    final int xP3 = 4096 - parallaxX;
                    final int yP3 = 4096 - parallaxY;
                    cameraX = (posX * xP3) >> 12;
                    cameraY = (posY * yP3) / maxY;
                    cameraY -= 130;
                    if (cameraY < 0) {
                        cameraY = 0;
                    }


                    break;
                //**********************************************************************//
                case 25: // PLAYER TURN
                    // Walking from idle plays the first half of the turn frames forward; setState
                    // then zeroes the frame for walking.
                    if (prevTurnState == 24 && nextTurnState == 21) {

                        if (GameScreen.frameCount % 2 == 1) {

                            frame++;
                            if (frame >= playerTurnSprite.getFrameCount() / 2) {
                                setState(21);

                            }
                        }
                    } else if (prevTurnState == 21 && nextTurnState == 20) {

                        // Going from walk to aim plays the turn forward to its end before aiming.
                        if (GameScreen.frameCount % 2 == 1) {
                            frame++;
                            if (frame > playerTurnSprite.getFrameCount() - 1) {
                                setState(20);

                            }
                        }
                    } else if (prevTurnState == 21 && nextTurnState == 24) {

                        // Turns back to idle play the animation backward until it drops below
                        // frame 0.
                        if (GameScreen.frameCount % 2 == 1) {
                            frame--;
                            if (frame < 0) {
                                setState(24);

                            }
                        }
                    } else if (prevTurnState == 20 && nextTurnState == 24) {

                        if (GameScreen.frameCount % 2 == 1) {
                            frame--;
                            if (frame < 0) {
                                setState(24);

                            }
                        }
                    } else if (prevTurnState == 20 && nextTurnState == 21) {

                        // Going from aim to walk plays backward and hands over at the half point,
                        // for example at frame 4 of 8.
                        if (GameScreen.frameCount % 2 == 1) {
                            frame--;
                            if (frame <= playerTurnSprite.getFrameCount() / 2) {
                                setState(21);

                            }
                        }
                    } else {
                        // Any other pair of turn states prints a diagnostic message, and the frame
                        // stays where it is.
                        System.out.println("NOGET GIK HELT GALT I PLAYER TURN!!");
                    }

                    break;


                //**********************************************************************//
                case 26: // PLAYER GRAB CHICKEN
                    // The grab steps on odd ticks. Playing forward to the last frame opens the
                    // grab window by setting attacking and grabbing. The animation then plays
                    // backward, and below frame 0 it closes the window and switches to walking.
                    // Both blocks run in sequence, so on the tick grabbing ends, the forward block
                    // also runs once.
                    updateBlink();
                    if (GameScreen.frameCount % 2 == 1) {
                        if (grabbing) {
                            frame--;
                            if (frame < 0) {
                                attacking = false;
                                grabbing = false;
                                setState(21);


                            }

                        }
                        if (!grabbing) {
                            frame++;
                            if (frame > playerGrabSprite.getFrameCount() - 1) {
                                frame = playerGrabSprite.getFrameCount() - 1;
                                attacking = true;
                                grabbing = true;
                            }
                        }
                    }
                    final int xP4 = 4096 - parallaxX;
                    final int yP4 = 4096 - parallaxY;
                    cameraX = (posX * xP4) >> 12;
                    cameraY = (posY * yP4) / maxY;
                    cameraY -= 130;
                    if (cameraY < 0) {
                        cameraY = 0;
                    }

                    break;
                //**********************************************************************//
                case 30: // CLOUD
                case 31: // CLOUD
                case 32: // CLOUD
                    // Clouds drift right. Past 6057 they restart left of the field at random, with
                    // x from -1364 down to -2643 and y from 384 to 1151, because the masks keep 0
                    // to 1279 and 0 to 767.
                    posX += velX;

                    // wrap around to the left once off screen
                    if (posX > 6057) {
                        posX = -1364 - (random.nextInt() & 0x4ff);
                        posY = 384 + (random.nextInt() & 0x2ff);
                    }
                    int xP5 = 0;

                    break;

                //**********************************************************************//
                case 33: // SMOKE
                    // Smoke jitters left or right by velX at random each tick while rising by
                    // velY, which spawnSmoke sets to -35.
                    if (Math.abs(random.nextInt()) % 2 == 0) {
                        posX += velX;
                    } else {
                        posX -= velX;
                    }
                    posY += velY;

                    // timer counts up through 40 ticks of life. The frame advances on every eighth
                    // tick of either counter and holds on the last frame; then the slot is freed.
                    if (timer < 40) {
                        timer++;
                        if (MenuScreen.frameCounter % 8 == 1 || GameScreen.frameCount % 8 == 1) {
                            frame++;
                            if (frame > smokeSprite.getFrameCount() - 1) {
                                frame = smokeSprite.getFrameCount() - 1;
                            }
                        }

                    } else {
                        reset();
                    }
                    break;
                //**********************************************************************//
                case 40: // EGG FALL
                    // off adds 5 to the fall speed only on the tick when timer is 18, and only if
                    // the egg is then rising faster than 77 units per tick.
                    int off = 0;
                    if (timer == 18) {
                        if (velY < -77) {
                            off = 5;
                        }
                    }

                    timer--;
                    // When the timer runs out, the egg is placed using its own conversion,
                    // dividing both axes by 17, and tested once against the dragon. The egg is
                    // removed whether or not it hit.
                    if (timer < 0) { // destroy egg
                        final int x6 = (posX * scale / 17) - cameraX * 16;
                        final int y6 = (posY * scale / 17) - cameraY * 16;
                        eggSprite.setPosition(x6, y6);
                        if (hitTest(GameScreen.dragon)) {
                            // The offsets passed are half the size difference between the splash
                            // and egg frames, which centres the burst on the egg.
                            GameScreen.spawnBurst(posX, posY, (eggSplashSprite.getFrameWidth() - eggSprite.getFrameWidth()) / 2, (eggSplashSprite.getFrameHeight() - eggSprite.getFrameHeight()) / 2);
                            GameScreen.dragon.health -= damage;
                            exploding = true;
                            // The score gain is 199 plus four per level, for example 211 at level
                            // 3.
                            GameScreen.score += 200 - 1 + GameScreen.level *4;
                            
                            if (DragonSlayerJR.soundsEnabled) SoundPlayer.requestSet(1,false);
                            
                            if (DragonSlayerJR.vibrationEnabled) {
                                DragonSlayerJR.vibrate(200);
                            }
                        }
                        reset(); // turn off
                    } else {
                        
                        // move egg
                        posX += velX;
                        posY += velY;

                        // dat is three quarters of GameUtil.sineTable's length, and the index
                        // scales timer from 18 into that range. For example, a 256-entry table
                        // gives dat 192, and timer 9 gives index 96. Timers above 18 are clamped
                        // to dat - 1.
                        final int dat = GameUtil.sineTable.length - GameUtil.sineTable.length / 4;
                        int index = dat * timer / 18;
                        if (index >= dat) {
                            index = dat - 1;
                        }

                        // The table value divided by 30 is added to velY each tick, so the table's
                        // curve shapes the egg's arc.
                        final int sine = (GameUtil.sineTable[index] / 30);
                        velY += sine + off;
                    }
                    break;
                //**********************************************************************//
                case 41: // EGG SPLASH
                    // The egg splash plays once, stepping on odd ticks, then frees its slot.
                    if (GameScreen.frameCount % 2 == 1) {
                        frame++;
                        if (frame > eggSplashSprite.getFrameCount() - 1) {
                            reset();
                        }
                    }
                    break;
                //**********************************************************************//
                case 42: // STARS
                    // Stars loop for as long as the actor stays in this state.
                    if (GameScreen.frameCount % 2 == 1) {
                        frame++;
                        if (frame > starsSprite.getFrameCount() - 1) {
                            frame = 0;
                        }
                    }
                    break;
                //**********************************************************************//
                case 43: // SPLASH
                    // The splash holds its last frame for that tick, then frees its slot.
                    if (GameScreen.frameCount % 2 == 1) {
                        frame++;
                        if (frame > splashSprite.getFrameCount() - 1) {
                            frame = splashSprite.getFrameCount() - 1;
                            reset();
                        }
                    }
                    break;
                //**********************************************************************//
                case 44: // FEATHER
                    // Feathers step every fourth tick, slower than the other effects, and free
                    // their slot after the last frame.
                    if (GameScreen.frameCount % 4 == 1) {
                        frame++;
                        if (frame > feathersSprite.getFrameCount() - 1) {
                            reset();
                        }
                    }
                    break;
            }
        }

        /**
         * Draws the actor for its state, using the same sprites and conversions as update and
         * hitTest. Positions scale X by scale / 18 and Y by scale / 24, then subtract 16 times the
         * camera; for example, posX 900 with cameraX 100 gives 12800 - 1600 = 11200. The dragon,
         * clouds and aim point also subtract screenX and screenY.
         */
        public final void render(Graphics g) {
            switch (state) {
                case 0: // IDLE
                    break;
                //**********************************************************************//
                case 1: // AIM

                    // The aim point is drawn only while the player is in aim or shoot-aim, and it
                    // uses its own divisors, 34 and 38.
                    if (GameScreen.player.nextState == 20 || GameScreen.player.nextState == 22) {
                        final int x = (posX * scale / 34);
                        final int y = (posY * scale / 38);
                        aimSprite.setPosition(x - screenX, y - screenY);
                        aimSprite.render(g);
                    }

                    break;
                //**********************************************************************//
                case 2: // FIREBALL
                    
                    // The fireball grows as timer falls: micro above 20, small from 13 to 20,
                    // medium from 10 to 12, and big at 9 and below. In the final ticks the drawn
                    // sprite is therefore the one hitTest uses.
                    if (timer > 20) {
                        final int x = (posX * scale / 18) - cameraX * 16;
                        final int y = (posY * scale / 24) - cameraY * 16;
                        fireballMicroSprite.setPosition(x, y);
                        fireballMicroSprite.frameIndex = frame;
                        fireballMicroSprite.render(g);
                    } else if (12 < timer) {
                        final int x = (posX * scale / 18) - cameraX * 16;
                        final int y = (posY * scale / 24) - cameraY * 16;
                        fireballSmallSprite.setPosition(x, y);
                        fireballSmallSprite.frameIndex = frame;
                        fireballSmallSprite.render(g);
                    } else if (9 < timer) {
                        final int x = (posX * scale / 18) - cameraX * 16;
                        final int y = (posY * scale / 24) - cameraY * 16;
                        fireballMediumSprite.setPosition(x, y);
                        fireballMediumSprite.frameIndex = frame;
                        fireballMediumSprite.render(g);
                    } else if (6 < timer) {
                        final int x = (posX * scale / 18) - cameraX * 16;
                        final int y = (posY * scale / 24) - cameraY * 16;
                        fireballBigSprite.setPosition(x, y);
                        fireballBigSprite.frameIndex = frame;
                        fireballBigSprite.render(g);
                    } else {
                        final int x = (posX * scale / 18) - cameraX * 16;
                        final int y = (posY * scale / 24) - cameraY * 16;
                        fireballBigSprite.setPosition(x, y);
                        fireballBigSprite.frameIndex = frame;
                        fireballBigSprite.render(g);
                    }

                    break;
                //**********************************************************************//
                case 3: // CHICKEN
                    final int x = (posX * scale / 18) - cameraX * 16;
                    final int y = ((posY + 1500) * scale / 24) - cameraY * 16;

                    // Adding horizonY - posY cancels posY, so the shadow stays at (horizonY +
                    // 1675) * scale / 24 on the ground however high the chicken flies.
                    int yDiff = 0;
                    yDiff = horizonY - posY;

                    final int y2 = ((posY + 1675 + yDiff) * scale / 24) - cameraY * 16;
                    if (!grassShadow) {
                        chickenShadowSprite.setPosition(x, y2);
                        chickenShadowSprite.render(g);
                    } else {
                        chickenShadowGrassSprite.setPosition(x, y2);
                        chickenShadowGrassSprite.render(g);
                    }


                    // A burnt chicken shows the first grilled frame. Otherwise the fly sprite is
                    // used above the horizon and the eat sprite at or below it, matching the
                    // sprite hitTest chooses.
                    if (diving) {
                        grilledChickenSprite.setPosition(x, y);
                        grilledChickenSprite.frameIndex = 0;
                        grilledChickenSprite.render(g);
                    } else if (posY < horizonY) {
                        chickenFlySprite.setPosition(x, y);
                        chickenFlySprite.mirrored = facingLeft;
                        chickenFlySprite.frameIndex = frame;
                        chickenFlySprite.render(g);
                    } else {
                        chickenEatSprite.setPosition(x, y);
                        chickenEatSprite.mirrored = facingLeft;
                        chickenEatSprite.frameIndex = frame;
                        chickenEatSprite.render(g);
                    }

                    break;
                //**********************************************************************//
                case 10:
                case 11:
                case 12:
                case 13:
                case 14: // ZEPPELIN IDLE, MOVE, SHOOT, FALL, TURN
                    
                    final int x1 = (posX * scale / 18) - cameraX * 16;
                    final int y1 = (posY * scale / 24) - cameraY * 16;
                    // Drawing follows lastState, which the dragon cases keep equal to state.
                    // During the explosion push, the first fall frame is shown instead.
                    if (!exploding) {
                        switch (lastState) {
                            case 10: // IDLE
                                dragonHoverSprite.setPosition(x1 - screenX, y1 - screenY);
                                dragonHoverSprite.frameIndex = frame;
                                dragonHoverSprite.mirrored = facingLeft;
                                dragonHoverSprite.render(g);
                                break;
                            case 11: // MOVE
                                dragonFlySprite.setPosition(x1 - screenX, y1 - screenY);
                                dragonFlySprite.frameIndex = frame;
                                dragonFlySprite.mirrored = facingLeft;
                                dragonFlySprite.render(g);
                                break;
                            case 12: // SHOOT
                                dragonHoverSprite.setPosition(x1 - screenX, y1 - screenY);
                                dragonHoverSprite.frameIndex = frame;
                                dragonHoverSprite.mirrored = facingLeft;
                                dragonHoverSprite.render(g);
                                break;
                            case 13: // FALL
                                dragonFallSprite.setPosition(x1 - screenX, y1 - screenY);
                                dragonFallSprite.frameIndex = frame;
                                dragonFallSprite.mirrored = facingLeft;
                                dragonFallSprite.render(g);
                                break;
                            case 14: // TURN
                                dragonTurnSprite.setPosition(x1 - screenX, y1 - screenY);
                                dragonTurnSprite.frameIndex = frame;
                                dragonTurnSprite.mirrored = facingLeft;
                                dragonTurnSprite.render(g);
                                break;
                        }

                    } else { // explode
                        dragonFallSprite.setPosition(x1 - screenX, y1 - screenY);
                        dragonFallSprite.frameIndex = 0;
                        dragonFallSprite.mirrored = facingLeft;
                        dragonFallSprite.render(g);
                    }

                    break;
                //**********************************************************************//
                case 20: // PLAYER
                case 21: // PLAYER WALK
                case 22: // PLAYER SHOOT
                case 23: // PLAYER DIES
                case 24: // PLAYER IDLE
                case 25: // PLAYER TURN 1
                case 26: // PLAYER CATCH CHICKEN
                    // yy lowers the sprite by frame height times scale, minus a fifteenth of that;
                    // a 30 pixel frame adds 7680 - 512 = 7168. The shadow sits under the feet and
                    // shifts 150 units right when facing left, for the mirrored sprites.
                    final int xx = (posX * scale / 18) - cameraX * 16;
                    final int yy = ((posY * scale / 24) - cameraY * 16) + playerWalkSprite.getFrameHeight() * scale - (playerWalkSprite.getFrameHeight() / 15) * scale;
                    final int yShadow = ((posY + 1100) * scale / 24) - cameraY * 16 + (playerWalkSprite.getFrameHeight() / 3) * scale;
                    final int xShadow = (((posX + 150) * scale / 18) - cameraX * 16);
                    // While blinkVisible is set, the player is skipped entirely, shadow included.
                    if (blinkVisible) // not drawn on this blink frame
                    {

                        return;
                    } else {
                        // Chooses the sprite by nextState, which setState keeps in step with
                        // state. Cases 20 and 22 share the aim sprite, whose mirror flag is not
                        // set here.
                        switch (nextState) {
                            case 20:
                            case 22:
                                playerShadowSprite.setPosition(xx, yShadow);
                                playerShadowSprite.render(g);
                                playerAimSprite.setPosition(xx, yy);
                                playerAimSprite.frameIndex = frame;
                                playerAimSprite.render(g);
                                break;
                            case 21:
                                if (facingLeft) {
                                    playerShadowSprite.setPosition(xShadow, yShadow);
                                } else {
                                    playerShadowSprite.setPosition(xx, yShadow);
                                }
                                playerShadowSprite.render(g);
                                playerWalkSprite.setPosition(xx, yy);
                                playerWalkSprite.frameIndex = frame;
                                playerWalkSprite.mirrored = facingLeft;
                                playerWalkSprite.render(g);
                                break;
                            case 23:
                                playerShadowSprite.setPosition(xx, yShadow);
                                playerShadowSprite.render(g);
                                playerDieSprite.setPosition(xx, yy);
                                playerDieSprite.frameIndex = frame;
                                playerDieSprite.render(g);
                                // Stars appear only once the death animation holds its last frame,
                                // using subTimer from update as their frame.
                                if (frame == playerDieSprite.getFrameCount() - 1) {
                                    starsSprite.setPosition(xx, yy);
                                    starsSprite.frameIndex = subTimer;
                                    starsSprite.render(g);
                                }
                                break;
                            case 24:
                                playerShadowSprite.setPosition(xx, yShadow);
                                playerShadowSprite.render(g);
                                playerIdleSprite.setPosition(xx, yy);
                                playerIdleSprite.frameIndex = frame;
                                playerIdleSprite.render(g);
                                break;
                            case 25:
                                if (facingLeft) {
                                    playerShadowSprite.setPosition(xShadow, yShadow);
                                } else {
                                    playerShadowSprite.setPosition(xx, yShadow);
                                }
                                playerShadowSprite.render(g);
                                playerTurnSprite.setPosition(xx, yy);
                                playerTurnSprite.frameIndex = frame;
                                playerTurnSprite.mirrored = facingLeft;
                                playerTurnSprite.render(g);
                                break;
                            case 26:
                                if (facingLeft) {
                                    playerShadowSprite.setPosition(xShadow, yShadow);
                                } else {
                                    playerShadowSprite.setPosition(xx, yShadow);
                                }
                                playerShadowSprite.render(g);
                                playerGrabSprite.setPosition(xx, yy);
                                playerGrabSprite.frameIndex = frame;
                                playerGrabSprite.mirrored = facingLeft;
                                playerGrabSprite.render(g);
                                break;
                        }
                    }
                    break;
                //**********************************************************************//
                case 30: // CLOUD
                    // Clouds divide by 24 and 27, larger than the 18 and 24 used for actors, so
                    // they cover less screen distance per world unit.
                    final int x4 = (posX * scale / 24) - cameraX * 16;
                    final int y4 = (posY * scale / 27) - cameraY * 16;
                    cloud01Sprite.setPosition(x4 - screenX, y4 - screenY);
                    cloud01Sprite.render(g);
                    break;
                //**********************************************************************//
                case 31: // CLOUD
                    final int x3 = (posX * scale / 24) - cameraX * 16;
                    final int y3 = (posY * scale / 27) - cameraY * 16;
                    cloud02Sprite.setPosition(x3 - screenX, y3 - screenY);
                    cloud02Sprite.render(g);
                    break;
                //**********************************************************************//
                case 32: // CLOUD
                    final int x5 = (posX * scale / 24) - cameraX * 16;
                    final int y5 = (posY * scale / 27) - cameraY * 16;
                    cloud03Sprite.setPosition(x5 - screenX, y5 - screenY);
                    cloud03Sprite.render(g);
                    break;
                //**********************************************************************//
                case 33: // SMOKE
                    final int xx6 = (posX * scale / 18) - cameraX * 16;
                    final int yy6 = (posY * scale / 24) - cameraY * 16;
                    smokeSprite.setPosition(xx6, yy6);
                    smokeSprite.frameIndex = frame;
                    smokeSprite.render(g);
                    break;
                //**********************************************************************//
                case 40: // EGG FALL
                    // Eggs divide both axes by 17, matching the placement done before the hit test
                    // in update.
                    final int x7 = (posX * scale / 17) - cameraX * 16;
                    final int y7 = (posY * scale / 17) - cameraY * 16;
                    eggSprite.setPosition(x7, y7);
                    eggSprite.frameIndex = 0;
                    eggSprite.render(g);
                    break;
                //**********************************************************************//
                case 41: // EGG splash
                    // The egg splash uses the same divide-by-17 conversion as the egg.
                    final int x8 = (posX * scale / 17) - cameraX * 16;
                    final int y8 = (posY * scale / 17) - cameraY * 16;
                    eggSplashSprite.setPosition(x8, y8);
                    eggSplashSprite.frameIndex = frame;
                    eggSplashSprite.render(g);
                    break;
                //**********************************************************************//
                case 43: // SPLASH
                    final int xx9 = (posX * scale / 18) - cameraX * 16;
                    final int yy9 = (posY * scale / 24) - cameraY * 16;
                    splashSprite.setPosition(xx9, yy9);
                    splashSprite.frameIndex = frame;
                    splashSprite.render(g);
                    break;
                //**********************************************************************//
                case 44: // FEATHER
                    final int xxx = (posX * scale / 18) - cameraX * 16;
                    final int yyy = (posY * scale / 24) - cameraY * 16;
                    feathersSprite.setPosition(xxx, yyy);
                    feathersSprite.frameIndex = frame;
                    feathersSprite.render(g);
                    break;
                //**********************************************************************//

            }


        }

        /**
         * Turns the camera into the screen offset subtracted for the dragon, clouds and aim point.
         * With scale 256 this is cameraX / 16, so 1280 gives 80. It reads whatever camera the last
         * update left, so calling it between update and render uses this tick's camera.
         */
        public static void updateCamera() {
            screenX = (cameraX * scale) >> 12;
            screenY = (cameraY * scale) >> 12;
        }

        /**
         * Gives the sprite that stands for this actor when another actor tests against it. State 0
         * and unlisted states, such as clouds, smoke, feathers and splashes, fall to default and
         * return null. A chicken answers with chickenEatSprite even while flying.
         */
        public final AnimatedSprite getSprite() {
            switch (state) {
                default:
                case 0:
                    return null;
                //*************************************************//
                case 20:
                case 22:
                    return playerAimSprite;
                //*************************************************//
                case 21:
                    return playerWalkSprite;
                //*************************************************//
                case 23: // PLAYER DIES
                    return playerDieSprite;
                //*************************************************//
                case 24: // PLAYER IDLE
                    return playerIdleSprite;
                //*************************************************//
                case 25: // PLAYER TURN 
                    return playerTurnSprite;
                //*************************************************//
                case 26: // PLAYER CATCH CHICKEN
                    return playerGrabSprite;
                //*************************************************//
                case 1:
                    return aimSprite;
                //*************************************************//
                case 2:
                    return fireballBigSprite;
                //*************************************************//
                case 40:
                    return eggSprite;
                //*************************************************//
                case 3:
                    return chickenEatSprite;
                //*************************************************//                
                case 10:
                case 12:
                    return dragonHoverSprite;
                //*************************************************//
                case 11:
                    return dragonFlySprite;
                //*************************************************//
                case 13:
                    return dragonFallSprite;
                //*************************************************//
                case 14:
                    return dragonTurnSprite;
                //*************************************************//

            }
        }

        /**
         * Tests this actor's state sprite against the target's getSprite result. Both are shared
         * static sprites, so the answer depends on the positions last set by update or render.
         * Clouds, smoke and states without a case here report no contact.
         */
        private boolean hitTest(Actor testActor) {
            switch (state) {
                case 0: // IDLE
                    return false;
                //**********************************************************************//
                case 1: // AIM
                    return aimSprite.collidesWith(testActor.getSprite());
                //**********************************************************************//
                case 2: // FIREBALL
                    return fireballBigSprite.collidesWith(testActor.getSprite());
                //**********************************************************************//
                case 3: // CHICKEN
                    if (posY < horizonY) {
                        return chickenFlySprite.collidesWith(testActor.getSprite());
                    } else {
                        return chickenEatSprite.collidesWith(testActor.getSprite());
                    }
                //**********************************************************************//
                case 10: // ZEPPELIN IDLE
                    return dragonHoverSprite.collidesWith(testActor.getSprite());
                case 11: // ZEPPELIN MOVE
                    return dragonFlySprite.collidesWith(testActor.getSprite());
                case 12: // ZEPPELIN SHOOT
                    return dragonHoverSprite.collidesWith(testActor.getSprite());
                case 13: // ZEPPELIN FALL
                    return dragonFallSprite.collidesWith(testActor.getSprite());
                case 14: // ZEPPELIN TURN
                    return dragonTurnSprite.collidesWith(testActor.getSprite());
                //**********************************************************************//
                case 20:
                case 22: // PLAYER AIM
                    return playerAimSprite.collidesWith(testActor.getSprite());
                //*************************************************//
                case 21: // PLAYER WALK
                    return playerWalkSprite.collidesWith(testActor.getSprite());
                //*************************************************//
                case 23: // PLAYER DIES
                    return playerDieSprite.collidesWith(testActor.getSprite());
                //*************************************************//
                case 24: // PLAYER IDLE
                    return playerIdleSprite.collidesWith(testActor.getSprite());
                //*************************************************//
                case 25: // PLAYER TURN 
                    return playerTurnSprite.collidesWith(testActor.getSprite());
                //*************************************************//
                case 26: // PLAYER CATCH CHICKEN
                    return playerGrabSprite.collidesWith(testActor.getSprite());
                //*************************************************//
                case 30: // CLOUD
                    break;
                //**********************************************************************//
                case 31: // CLOUD
                    break;
                //**********************************************************************//
                case 32: // CLOUD
                    break;
                //**********************************************************************//
                case 33: // SMOKE
                    break;
                //**********************************************************************//
                case 40: // EGG FALL
                    return eggSprite.collidesWith(testActor.getSprite());
            }
            return false;
        }

        /**
         * Takes the highest free slot of GameScreen.actors, scanning down to index 1. The fireball
         * launches from the dragon's position, not this actor's: 170 or 330 units to its right
         * depending on facing, and 280 below. If every slot from index 1 up is busy, nothing is
         * spawned.
         */
        private void spawnFireball() {
            int i2 = GameScreen.actors.length - 1;

            while (i2 > 0) {
                if (GameScreen.actors[i2].state == 0) {
                    GameScreen.actors[i2].state = 2;
                    if (facingLeft) {
                        GameScreen.actors[i2].posX = GameScreen.dragon.posX + 170;
                    } else {
                        GameScreen.actors[i2].posX = GameScreen.dragon.posX + 330;
                    }

                    GameScreen.actors[i2].posY = GameScreen.dragon.posY + 280;
                    // Every trail entry starts at the launch point.
                    for (int i = 0; i < trail.length; i++) {
                        GameScreen.actors[i2].trail[i][0] = GameScreen.actors[i2].posX;
                        GameScreen.actors[i2].trail[i][1] = GameScreen.actors[i2].posY;
                    }
                    // The target is the player's position, 700 units lower.
                    GameScreen.actors[i2].targetX = GameScreen.player.posX;
                    GameScreen.actors[i2].targetY = GameScreen.player.posY + 700;
                    GameScreen.actors[i2].timer = 24; // 24 frames before hitting
                    // Velocity is the distance divided by 24; from 1330 to 2530 that gives velX
                    // 50. Integer division drops the remainder, so the fireball can end up to 23
                    // units short on each axis.
                    GameScreen.actors[i2].velX = (GameScreen.actors[i2].targetX - GameScreen.actors[i2].posX) / GameScreen.actors[i2].timer;
                    GameScreen.actors[i2].velY = (GameScreen.actors[i2].targetY - GameScreen.actors[i2].posY) / GameScreen.actors[i2].timer;

                    spawnSmoke(GameScreen.actors[i2].posX, GameScreen.actors[i2].posY);
                    break;
                }


                i2--;
            }
        }

        /**
         * Reuses the first free slot of GameScreen.actors from index 0 and places the feather 1500
         * below the given y. Other fields of the reused actor keep their old values.
         */
        private static void spawnFeather(final int x, final int y) {

            int i = 0;

            while (i < GameScreen.actors.length) { // search for empty actor slot
                if (GameScreen.actors[i].state == 0) {
                    GameScreen.actors[i].state = 44;
                    GameScreen.actors[i].posX = x;
                    GameScreen.actors[i].posY = y + 1500;
                    // nextInt() % 2 is -1, 0 or 1, so the absolute value starts the feather on
                    // frame 0 or 1.
                    GameScreen.actors[i].frame = Math.abs(random.nextInt() % 2);
                    break;

                }

                ++i;

            }

        }

        /**
         * Puts a fresh Actor into the first null or free slot, replacing the slot's former object
         * rather than reusing it. The new smoke starts with timer 0, so it lives 40 ticks, rising
         * 35 per tick and jittering 21 sideways.
         */
        private static void spawnSmoke(final int x, final int y) {
            int i = 0;

            while (i < GameScreen.actors.length) { // search for empty actor slot
                if (GameScreen.actors[i] == null || GameScreen.actors[i].state == 0) {
                    GameScreen.actors[i] = new Actor();
                    GameScreen.actors[i].reset();
                    GameScreen.actors[i].state = 33;

                    GameScreen.actors[i].posX = x;
                    GameScreen.actors[i].posY = y;
                    GameScreen.actors[i].velX = 21;
                    GameScreen.actors[i].velY = -35;
                    break;
                }
                ++i;
            }
        }

        /**
         * Uses the enemies array rather than actors, placing the splash at height 5200 under the
         * given x. On levels above 1 it also awards 2000 minus frameCount when that is positive,
         * for example 500 if the fall ends at frame 1500.
         */
        private static void spawnSplash(final int x) {
            int i = 0;
            while (i < GameScreen.enemies.length) { // search for empty actor slot
                if (GameScreen.enemies[i] == null || GameScreen.enemies[i].state == 0) {
                    GameScreen.enemies[i] = new Actor();
                    GameScreen.enemies[i].reset();
                    GameScreen.enemies[i].state = 43;

                    GameScreen.enemies[i].posX = x;
                    GameScreen.enemies[i].posY = 5200;
                    if(2000 - GameScreen.frameCount > 0 && GameScreen.level > 1) GameScreen.score += 2000 - GameScreen.frameCount;
                    break;
                }
                ++i;
            }
        }
    }
