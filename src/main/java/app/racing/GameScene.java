/*
 * Runs a three-dimensional endless road racer on an engine surface view: a menu, a gameplay loop,
 * pause and shop screens, and a few extra screens, all picked by the static SoundManager.screen
 * value. The constructor calls buildScene, which shows only the splash and lights, registers the
 * accelerometer and creates the GameLoop. onDrawFrame later calls buildWorld once to create every
 * model and sprite, then each frame runs the branch for the current screen. The accelerometer
 * moves the player car sideways during play, and touches go to GameLoop.handleTouch. Cross-thread
 * work (banner visibility, interstitial) is posted through Handlers bound to the constructing
 * thread.
 */
package app.racing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.sailwin.car.racing.Start;
import com.sailwin.tdcarracing.R;

import engine.RigidBody;
import engine.lights.Light;
import engine.loader.Level;
import engine.materials.Material;
import engine.materials.shaders.Shader;
import engine.materials.textures.BitmapTexture;
import engine.materials.textures.CanvasTexture;
import engine.materials.textures.TextureLoader;
import engine.math.vector.Vec3;
import engine.primitives.Sprite;
import engine.view.GameSurfaceView;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders through the GameSurfaceView base and also listens for touches and accelerometer events,
 * so per-frame logic, steering and input all share the public fields below.
 */
@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
public class GameScene extends GameSurfaceView implements View.OnTouchListener, SensorEventListener {

	//game scene
	public RigidBody shopModel, carModelOne, carModelTwo, carModelThree;
	public Sprite coinSprite, boardSprite, mountainSprite, skySprite, fontSprite, pauseBgSprite, gameOverSprite, resumeSprite, menuBgSprite, splashSprite, carPowSprite, menuSprite, playSelSprite, selectionBgSprite, retrySprite, moreSprite, playSprite, shareSprite, exitSprite, pausedSprite;
	public Sprite boostSprite, titleSprite, coinBoxSprite, distBoxSprite;
	public Sprite achievementSprite;
	// Assigned twice in buildWorld, and only the second texture is the one updateCoinText draws
	// into and onDrawFrame re-uploads.
	public CanvasTexture coinTexture;
	public CanvasTexture fontTexture;
	public Light[] lightSprites;
	// Null until buildWorld runs, which is why onSensorChanged checks it before steering.
	public WheelSet carRig;
	// Counts tenths of gameplay ticks: onDrawFrame adds one every tenth tick while the car has not
	// crashed, and resetGame zeroes it.
	public int distance = 0;

	// The bitmaps back coinTexture and fontTexture, and the canvases are bound to them lazily on
	// first draw, so a bitmap must not be replaced after its canvas exists.
	public Bitmap coinBitmap, fontBitmap;
	public Canvas coinCanvas, fontCanvas;
	public Paint coinPaint, fontPaint;

	public Sprite[] appSprites, arrowSprites, unlockSprites, barSprites, soundSprites;
	// Twelve segments, each holding two road sprites and three scenery models of which only one
	// set is shown per frame.
	public RoadSegment[] roadSegments;
	public RigidBody[] roadTiles, coinModels;

	public int initialOffset = 103;
	public PlayerCar[] trafficCars;
	// Static, so the run's coin count lives outside any one scene instance; resetGame zeroes it
	// and the crash branch adds it to SoundManager.coins.
	public static int coinsCollected;
	public ActivityPoster poster;

	// textDirty is raised by updateCoinText and cleared in onDrawFrame once the coin texture has
	// been re-uploaded.
	public boolean needsReload, textDirty;
	public boolean isRunning;
	// Static so loadBitmap, called from instance methods, can reach the assets of the context
	// given to the latest constructor.
	public static Context context;
	public static Start activity;
	// Starts at 50 so that the first frame's increment to 51 already passes the greater-than-50
	// gate in onDrawFrame.
	public int frameCounter = 50;
	public GameLoop gameLoop;

	// Decodes an asset into a textured, unlit sprite sized at 128 pixels per unit, so a 256 by 512
	// image gives a 2 by 4 sprite; the texture is named after the file with dots replaced, so
	// "road2.png" becomes "road2_png". Returns null when the asset can't be opened or decoded,
	// because loadBitmap then yields null and getWidth throws.
	public Sprite loadSprite(String bt) {
		try {
			Bitmap bitmap = loadBitmap(bt);
			Material material = new Material();
			BitmapTexture texture = new BitmapTexture(bt.replace('.', '_'), bitmap);
			material.addTexture(texture);
			material.colorInfluence = 0f;
			Sprite sprite = new Sprite(bitmap.getWidth() / 128f, bitmap.getHeight() / 128f, 1, 1);
			sprite.setMaterial(material);
			sprite.setDirty(true);
			return sprite;
		} catch (Exception e) {
			return null;
		}
	}

	//render the scene during the game loop using gl view surface
	@Override
	public void onDrawFrame(GL10 gl) {
		// The engine's base frame draw runs before this frame's game logic, so position and
		// visibility changes made below show up on the next draw.
		super.onDrawFrame(gl);
		frameCounter += 1;

		if (frameCounter > 50) {
			GameLoop loop = gameLoop;
			// Until started is set, no screen logic runs, since the sprites it touches are only
			// created by buildWorld.
			if (!loop.started) {
				// the world is built a few frames after start-up
				if (loop.tick % 10 == 2) {
					loop.started = true;
					loop.gameScene.buildWorld();
				}
			} else {
				// Every tenth tick hides all sprites; each screen branch below re-shows its own
				// every frame, so sprites left over from a previous screen vanish within ten
				// ticks.
				if (loop.tick % 10 == 9) {
					loop.gameScene.setSpritesVisible(false);
				}
				// Screens 0, 1, 2, 7, 8 and 9 are handled inline, 3 and 5 by updatePauseScreen and
				// 6 by updateShop; other values only advance the tick.
				switch (SoundManager.screen) {
				case 0: {
					// splash screen
					GameScene game = loop.gameScene;
					game.splashSprite.visible = true;
					// The splash stays up until tick passes 100, then the main menu (screen 1)
					// takes over.
					if (loop.tick > 100) {
						SoundManager.screen = 1;
						game.setSpritesVisible(false);
					}
					if (loop.gameScene.getCamera().position.y != 0.0) {
						loop.gameScene.getCamera().position.y = 0.0;
					}
					if (loop.gameScene.getCamera().offset.x != 0.0) {
						loop.gameScene.getCamera().setOffsetX(0.0);
					}
					break;
				}
				case 1: {
					// main menu, the selected button is drawn slightly larger
					GameScene game = loop.gameScene;
					game.menuBgSprite.visible = true;
					Sprite[] sounds = game.soundSprites;
					// The chained assignment both shows the sound-on icon when sound is enabled
					// and keeps that value, so exactly one of the two icons is visible.
					boolean soundOn = sounds[0].visible = SoundManager.soundEnabled;
					sounds[1].visible = !soundOn;
					game.achievementSprite.visible = true;
					game.moreSprite.visible = true;
					game.playSprite.visible = true;
					game.shareSprite.visible = true;
					// selectedButton 1 enlarges both sound icons to 1.05 and otherwise shrinks
					// them to 0.95; 8, 7 and 9 enlarge achievement, more and play to 1.1, and the
					// share button is never scaled here.
					sounds[0].setScaleAll(loop.selectedButton == 1 ? 1.05F : 0.95F);
					loop.gameScene.soundSprites[1].setScaleAll(loop.selectedButton != 1 ? 0.95F : 1.05F);
					loop.gameScene.achievementSprite.setScaleAll(loop.selectedButton == 8 ? 1.1 : 1.0);
					loop.gameScene.moreSprite.setScaleAll(loop.selectedButton == 7 ? 1.1 : 1.0);
					loop.gameScene.playSprite.setScaleAll(loop.selectedButton != 9 ? 1.0 : 1.1);
					// The coin sprite doubles as the menu's coin counter, so its placement is
					// rewritten every menu frame and again for the gameplay layout in case 2.
					loop.gameScene.coinSprite.setPosition(1.5, -2.05, -1.939);
					loop.gameScene.coinSprite.setScale(1.46, 1.0, 1.46);
					loop.gameScene.coinSprite.setRotation(180.0, 0.0, 180.0);
					if (loop.gameScene.getCamera().position.y != 0.0) {
						loop.gameScene.getCamera().position.y = 0.0;
					}
					if (loop.gameScene.getCamera().offset.x != 0.0) {
						loop.gameScene.getCamera().setOffsetX(0.0);
					}
					break;
				}
				case 2: {
					// gameplay
					GameScene game = loop.gameScene;
					// Sky and mountain are forced into their rotation each frame because
					// setSpritesVisible and other screens may leave them changed.
					game.skySprite.visible = true;
					game.skySprite.setRotation(90.0, 0.0, 180.0);
					game.mountainSprite.visible = true;
					game.mountainSprite.setRotation(90.0, 0.0, 180.0);
					WheelSet rig = game.carRig;
					// Only the model matching selectedCar is shown. All three take carOne's x,
					// because the accelerometer and the collision tests move and read only
					// carOne.
					if (rig.selectedCar == 0) {
						rig.carOne.visible = true;
						rig.carOne.setScaleAll(0.02500000037252903);
						rig.carOne.setPosition(rig.carOne.position.x, -2.200000047683716, -0.5);
						rig.carOne.setRotation(0.0, 0.0, 180.0);
					}
					if (rig.selectedCar == 1) {
						rig.carTwo.visible = true;
						rig.carTwo.setScaleAll(0.02500000037252903);
						rig.carTwo.setPosition(rig.carOne.position.x, -2.200000047683716, -0.5);
						rig.carTwo.setRotation(0.0, 0.0, 180.0);
					}
					if (rig.selectedCar == 2) {
						rig.carThree.visible = true;
						rig.carThree.setScaleAll(0.02500000037252903);
						rig.carThree.setPosition(rig.carOne.position.x, -2.200000047683716, -0.5);
						rig.carThree.setRotation(0.0, 0.0, 180.0);
					}

					// move the traffic towards the player and finish lane changes
					for (int i = 0; i < game.trafficCars.length; i++) {
						game.trafficCars[i].body.visible = true;
						PlayerCar car = game.trafficCars[i];
						// Traffic and coins scroll at half of SoundManager.forwardSpeed per frame,
						// while road tiles and segments scroll at the full value. The speed is kept
						// between 0 and 0.9.
						float step = SoundManager.forwardSpeed / 2.0F;
						Vec3 position = car.body.position;
						position.y = position.y - step;
						// Lane changes only start once a car is within 12 units ahead. laneShift 1
						// adds shiftStep to x and 2 subtracts it, until shiftProgress reaches 0.7,
						// the spacing between lanes, and then laneShift returns to 0.
						if (position.y < 12.0) {
							int shift = car.laneShift;
							if (shift != 0) {
								if (shift == 1) {
									float progress = car.shiftProgress;
									if (progress < 0.7) {
										float shiftStep = car.shiftStep;
										car.shiftProgress = progress + shiftStep;
										position.x = position.x + shiftStep;
										if (car.shiftProgress >= 0.7) {
											car.laneShift = 0;
										}
									}
								}
								if (car.laneShift == 2) {
									float progress = car.shiftProgress;
									if (progress < 0.7) {
										float shiftStep = car.shiftStep;
										car.shiftProgress = progress + shiftStep;
										position.x = position.x - shiftStep;
										if (car.shiftProgress >= 0.7) {
											car.laneShift = 0;
										}
									}
								}
							}
						}
					}

					// respawn at most one car that has passed behind the player
					int index = loop.trafficIndex++;
					loop.trafficIndex %= game.trafficCars.length;
					int checked = 0;
					int moved = 0;
					int previous = -1;
					while (true) {
						PlayerCar[] cars = game.trafficCars;
						// The scan stops after one car is moved or after every slot has been
						// checked, so at most one car respawns per frame.
						if (checked >= cars.length || moved >= 1) {
							break;
						}
						int slot = index % cars.length;
						// A car more than 22 units behind is placed 22 units beyond the car in the
						// previous slot, wrapping slot 0 to the last slot, which keeps the traffic
						// evenly spaced in a ring.
						if (cars[slot].body.position.y < -22.0) {
							PlayerCar ahead;
							if (slot == 0) {
								ahead = cars[cars.length - 1];
							} else {
								ahead = cars[slot - 1];
							}
							// The car keeps its own speed; the y passed in is the ahead car's y
							// plus 22, for example 40 when that car sits at 18.
							cars[slot].reset(cars[slot].speed, ahead.body.position.y + 22.0, 0, slot);
							if (previous != -1) {
								if (SoundManager.random.nextInt(2) == 0) {
									game.trafficCars[slot].body.position.x = 0.0;
									double laneX = SoundManager.random.nextBoolean() ? 0.7 : -0.7;
									PlayerCar[] others = game.trafficCars;
									others[previous].body.position.x = laneX;
									if (others[previous].body.position.x > 0.0) {
										others[slot].laneShift = 2;
									} else {
										others[slot].laneShift = 1;
									}
								} else {
									PlayerCar[] others = game.trafficCars;
									others[slot].body.position.x = -0.699999988079071;
									others[previous].body.position.x = 0.7;
									if (!SoundManager.random.nextBoolean()) {
										game.trafficCars[previous].laneShift = 2;
									} else {
										game.trafficCars[slot].laneShift = 1;
									}
								}
							}
							// The lane shift is chosen from the respawned x: right of 0.1 moves
							// left (2), left of -0.1 moves right (1), and a car near the centre
							// gets a random direction from nextInt(2) + 1.
							PlayerCar[] others = game.trafficCars;
							if (others[slot].body.position.x > 0.1) {
								others[slot].laneShift = 2;
							} else if (others[slot].body.position.x < -0.1) {
								others[slot].laneShift = 1;
							} else {
								others[slot].laneShift = SoundManager.random.nextInt(2) + 1;
							}
							moved++;
							previous = checked;
						}
						index++;
						checked++;
					}

					// scroll the road tiles and wrap them to the front
					for (RigidBody roadTile : game.roadTiles) {
						roadTile.visible = true;
					}
					for (int i = 0; i < game.roadTiles.length; i++) {
						RigidBody[] tiles = game.roadTiles;
						double step = SoundManager.forwardSpeed;
						tiles[i].position.y = tiles[i].position.y - step;
						// A tile passing -24 jumps ahead of its neighbour: tile 0 goes 25.5 beyond
						// the last tile and any other 25.97 beyond the previous one, matching the
						// 25.97 spacing buildWorld starts them with.
						if (tiles[i].position.y < -24.0) {
							if (i == 0) {
								tiles[i].position.y = tiles[tiles.length - 1].position.y + 25.5;
							} else {
								tiles[i].position.y = tiles[i - 1].position.y + 25.969999313354492;
							}
						}
					}

					// scroll the road segments and their scenery
					for (int i = 0; i < game.roadSegments.length; i++) {
						RoadSegment[] segments = game.roadSegments;
						double step = SoundManager.forwardSpeed;
						segments[i].poleModel.position.y = segments[i].poleModel.position.y - step;
						segments[i].cityModel.position.y = segments[i].poleModel.position.y - step;
						segments[i].tunnelModel.position.y = segments[i].poleModel.position.y - step;
						segments[i].roadSprite.position.y = segments[i].roadSprite.position.y - step;
						segments[i].roadSpriteAlt.position.y = segments[i].roadSprite.position.y - step;
						// When the main road sprite passes -20 it is moved 20.87 beyond the
						// previous segment's sprite, and the alternate sprite is placed at that
						// same y so both layers stay together.
						if (segments[i].roadSprite.position.y < -20.0) {
							RoadSegment before;
							if (i == 0) {
								segments[i].roadSprite.position.y = segments[segments.length - 1].roadSprite.position.y + 20.87;
								before = segments[segments.length - 1];
							} else {
								segments[i].roadSprite.position.y = segments[i - 1].roadSprite.position.y + 20.87;
								before = segments[i - 1];
							}
							segments[i].roadSpriteAlt.position.y = before.roadSprite.position.y + 20.87;
						}
						// The scenery wraps once its y goes below 0. Segment 0 lands 35.87 beyond
						// the last segment and the others 35.97 beyond their predecessor. Only the
						// wrap of segment 0 advances SoundManager.scenery through 0, 1, 2, 0, and
						// each wrapped segment takes the current value as its state.
						if (segments[i].poleModel.position.y < 0.0) {
							if (i == 0) {
								RoadSegment last = segments[segments.length - 1];
								segments[i].poleModel.position.y = last.poleModel.position.y + 35.869998931884766;
								segments[i].cityModel.position.y = last.poleModel.position.y + 35.869998931884766;
								segments[i].tunnelModel.position.y = last.poleModel.position.y + 35.869998931884766;
								// the scenery type changes after each full round of segments
								SoundManager.scenery++;
								if (SoundManager.scenery == 3) {
									SoundManager.scenery = 0;
								}
							} else {
								RoadSegment before = segments[i - 1];
								segments[i].poleModel.position.y = before.poleModel.position.y + 35.970001220703125;
								segments[i].cityModel.position.y = before.poleModel.position.y + 35.970001220703125;
								segments[i].tunnelModel.position.y = before.poleModel.position.y + 35.970001220703125;
							}
							segments[i].state = SoundManager.scenery;
						}
						// The state picked when the scenery last wrapped decides which road sprite
						// and which of the three scenery models show: 0 uses the main road with
						// poles, 1 the alternate road with the city, 2 the alternate road with the
						// tunnel.
						int state = segments[i].state;
						if (state == 0) {
							segments[i].roadSprite.visible = true;
							segments[i].roadSpriteAlt.visible = false;
							segments[i].poleModel.visible = true;
							segments[i].cityModel.visible = false;
							segments[i].tunnelModel.visible = false;
						} else if (state == 1) {
							segments[i].roadSprite.visible = false;
							segments[i].roadSpriteAlt.visible = true;
							segments[i].cityModel.visible = true;
							segments[i].poleModel.visible = false;
							segments[i].tunnelModel.visible = false;
						} else if (state == 2) {
							segments[i].roadSprite.visible = false;
							segments[i].roadSpriteAlt.visible = true;
							segments[i].tunnelModel.visible = true;
							segments[i].poleModel.visible = false;
							segments[i].cityModel.visible = false;
						}
					}

					// spin and scroll the coins, respawning them ahead of the furthest one
					for (int i = 0; i < game.coinModels.length; i++) {
						RigidBody[] coins = game.coinModels;
						coins[i].visible = true;
						int next = i + 1;
						coins[i].setRotationY(loop.tick * next);
						double step = SoundManager.forwardSpeed / 2.0F;
						coins[i].position.y = coins[i].position.y - step;
						coins[i].setRotationY(loop.tick * next);
						// A coin that has fallen below -5 is placed 2 units beyond the furthest
						// coin, or at 30 when every coin is below 28.
						if (coins[i].position.y < -5.0) {
							double furthest = 28.0;
							for (RigidBody coin : coins) {
								if (furthest < coin.position.y) {
									furthest = coin.position.y;
								}
							}
							double y = furthest + 2.0;
							// A new lane is drawn only on every tenth respawn, so coins come in
							// runs of ten along one lane.
							if (loop.coinRespawns % 10 == 0) {
								double lane = SoundManager.random.nextInt(3);
								// nextInt(3) gives 0, 1 or 2, which maps to x -0.7, 0 and 0.7; for
								// example 2 gives 2 * 0.7 - 0.7 = 0.7.
								loop.coinLaneX = lane * 0.7 + -0.7;
							}
							coins[i].setPosition(loop.coinLaneX, y, -0.8);
							loop.coinRespawns++;
						}
					}

					// The boost icon and the coin and distance boxes are HUD sprites, re-shown and
					// re-placed every gameplay frame after the periodic hide.
					game.boostSprite.visible = true;
					game.boostSprite.setScaleAll(0.25);
					game.boostSprite.setRotation(90.0, 0.0, 180.0);
					game.coinBoxSprite.visible = true;
					game.coinBoxSprite.setScaleAll(3.0);
					game.coinBoxSprite.setRotation(90.0, 0.0, 180.0);
					game.distBoxSprite.visible = true;
					game.distBoxSprite.setScaleAll(3.299999952316284);
					game.distBoxSprite.setRotation(90.0, 0.0, 180.0);
					game.coinSprite.visible = true;
					game.coinSprite.setPosition(-5.300000190734863, 90.0, 18.0);
					game.coinSprite.setOffsetX(90.0);
					game.coinSprite.setColor(Color.YELLOW);
					game.coinSprite.setScaleAll(10.0);
					// Distance is drawn before it is incremented, so the first update at a tick
					// divisible by ten shows "0 0 0 0 " and leaves distance at 1.
					if (loop.tick % 10 == 0) {
						if (!game.carRig.crashed) {
							game.drawDistanceText(22.3F, 90.0F, 18.0F, true);
							game.distance++;
						}
					}
					if (game.getCamera().position.y != 0.0) {
						game.getCamera().position.y = 0.0;
					}
					// Gameplay uses a camera x offset of -80 while every other inline screen uses
					// 0; the offset is only written when it differs.
					if (game.getCamera().offset.x != -80.0) {
						game.getCamera().setOffsetX(-80.0);
					}

					// crash with the traffic
					for (int i = 0; i < game.trafficCars.length; i++) {
						Vec3 carPosition = game.carRig.carOne.position;
						Vec3 trafficPosition = game.trafficCars[i].body.position;
						// The first four values describe the player car (x, y and extents 0.4 by
						// 1.0), the last four the traffic car (extents 0.4 by 0.05).
						if (loop.intersects(carPosition.x, carPosition.y, 0.4000000059604645, 1.0, trafficPosition.x,
								trafficPosition.y, 0.4000000059604645, 0.05000000074505806)) {
							// Only the first hit of a run sets crashed and resets counter, so the
							// crash sound and music stop happen once. Later overlaps are ignored.
							if (!game.carRig.crashed) {
								game.carRig.crashed = true;
								game.carRig.counter = 0;
								SoundManager.stopMusic();
								SoundManager.playSound(R.raw.carcrash);
							}
						}
					}

					// collect coins
					for (int i = 0; i < game.coinModels.length; i++) {
						Vec3 coinPosition = game.coinModels[i].position;
						Vec3 carPosition = game.carRig.carOne.position;
						if (loop.intersects(coinPosition.x, coinPosition.y, 0.10000000298023223, 0.10000000298023223,
								carPosition.x, carPosition.y, 0.4000000059604645, 1.0)) {
							if (!game.carRig.crashed) {
								// Moving the coin to -10, below the -5 threshold, makes the scroll
								// loop respawn it ahead on the next frame.
								game.coinModels[i].position.y = -10.0;
								coinsCollected++;
								// updateCoinText draws the new count and only raises textDirty.
								// The texture upload goes through the renderer here, on the
								// render thread that owns the GL context.
								game.updateCoinText();
								if (game.textDirty) {
									game.coinTexture.bitmap = game.coinBitmap;
									game.renderer.updateTexture(game.coinTexture);
									game.textDirty = false;
								}
								SoundManager.playSound(R.raw.coinsound);
							}
						}
					}

					// after a crash the car spins until it stops, then the game is over
					if (game.carRig.crashed) {
						if (SoundManager.forwardSpeed != 0.0F) {
							game.carRig.counter++;
						}
						// All three car models get the same rotation on every axis, so the spin
						// shows whichever model is visible; counter 370 gives 10 degrees.
						double angle = game.carRig.counter % 360;
						game.carRig.carOne.setRotation(angle, angle, angle);
						game.carRig.carTwo.setRotation(angle, angle, angle);
						game.carRig.carThree.setRotation(angle, angle, angle);
						// Losing 0.001 per frame, a car at 0.5 stops after about 500 frames, at
						// which point the clamp below pins the speed to 0.
						SoundManager.forwardSpeed -= 0.001F;
						// When the car stops, the run's coins go into the SoundManager.coins total
						// and the interstitial is posted before switching to screen 3. This happens
						// once, since forwardSpeed stays 0 afterwards.
						if (SoundManager.forwardSpeed <= 0.0F) {
							SoundManager.forwardSpeed = 0.0F;
							SoundManager.stopMusic();
							SoundManager.coins += coinsCollected;
							SoundManager.playMusic(R.raw.menu);
							game.poster.schedule();
							SoundManager.screen = 3;
						}
					}
					// Holding the accelerator adds 1e-05 per frame, so going from 0.1 to the 0.9
					// cap takes about 80000 frames.
					if (!game.carRig.crashed && loop.accelerating) {
						SoundManager.forwardSpeed += 1e-05F;
						if (SoundManager.forwardSpeed > 0.9F) {
							SoundManager.forwardSpeed = 0.9F;
						}
					}
					break;
				}
				// Screens 3 and 5 share one update in GameLoop, and the crash branch above
				// switches to 3 when a run ends.
				case 3:
				case 5:
					loop.updatePauseScreen();
					break;
				case 6:
					loop.updateShop();
					break;
				// Screen 7 shows only the menu background, with the camera reset like the other
				// static screens.
				case 7: {
					GameScene game = loop.gameScene;
					game.menuBgSprite.visible = true;
					if (game.getCamera().position.y != 0.0) {
						game.getCamera().position.y = 0.0;
					}
					if (game.getCamera().offset.x != 0.0) {
						game.getCamera().setOffsetX(0.0);
					}
					break;
				}
				// Screen 8 shows the second copy of the splash image, which buildWorld loads as
				// titleSprite.
				case 8: {
					GameScene game = loop.gameScene;
					game.titleSprite.visible = true;
					game.titleSprite.setScaleAll(0.745);
					game.titleSprite.setPosition(0.0, 0.0, 0.0);
					game.titleSprite.setRotation(180.0, 0.0, 180.0);
					if (game.getCamera().position.y != 0.0) {
						game.getCamera().position.y = 0.0;
					}
					if (game.getCamera().offset.x != 0.0) {
						game.getCamera().setOffsetX(0.0);
					}
					break;
				}
				// Screen 9 lays out six app tiles in a two-column, three-row grid at x ±0.7 and y
				// 1.6, 0 and -1.6, with the exit button above them, and switches the clear colour
				// to black.
				case 9: {
					GameScene game = loop.gameScene;
					for (Sprite appSpr : game.appSprites) {
						appSpr.visible = true;
					}
					game.appSprites[0].setPosition(-0.699999988079071, 1.600000023841858, -1.2000000476837158);
					game.appSprites[1].setPosition(0.699999988079071, 1.600000023841858, -1.2000000476837158);
					game.appSprites[2].setPosition(-0.699999988079071, 0.0, -1.2000000476837158);
					game.appSprites[3].setPosition(0.699999988079071, 0.0, -1.2000000476837158);
					game.appSprites[4].setPosition(-0.699999988079071, -1.600000023841858, -1.2000000476837158);
					game.appSprites[5].setPosition(0.699999988079071, -1.600000023841858, -1.2000000476837158);
					game.exitSprite.visible = true;
					game.exitSprite.setPosition(-1.2000000476837158, 2.5, -1.2000000476837158);
					if (game.getCamera().position.y != 0.0) {
						game.getCamera().position.y = 0.0;
					}
					if (game.getCamera().offset.x != 0.0) {
						game.getCamera().setOffsetX(0.0);
					}
					game.scene.setClearColor(Color.BLACK);
					break;
				}
				default:
					break;
				}
			}
			// The tick only advances while the gate is open, and it drives world building, the
			// periodic hide, the splash timeout, coin spin and distance updates.
			loop.tick = loop.tick + 1;
		}

		// the banner is hidden on the splash screen and during gameplay
		int screen = SoundManager.screen;
		if (screen == 0 || screen == 2) {
			if (activity.bannerAdView.getVisibility() == View.VISIBLE) {
				try {
					visibilityHandler.sendEmptyMessage(View.INVISIBLE);
				} catch (Exception e) {
				}
			}
		} else {
			if (activity.bannerAdView.getVisibility() == View.INVISIBLE) {
				try {
					visibilityHandler.sendEmptyMessage(View.VISIBLE);
				} catch (Exception e) {
				}
			}
		}
	}

	// Hides every screen's sprites. The first group is hidden whatever status says, the second
	// group follows status, and both unlock sprites are always hidden. Every call in this class
	// passes false.
	public void setSpritesVisible(boolean status) {

		// appSprites, traffic, tiles, coins and segments must already exist, so this can only run
		// after buildWorld has created them.
		for (Sprite appSpr : appSprites) {
			appSpr.visible = false;
		}
		exitSprite.visible = false;
		retrySprite.visible = false;
		gameOverSprite.visible = false;
		pausedSprite.visible = false;
		resumeSprite.visible = false;
		carModelOne.visible = false;
		skySprite.visible = false;
		mountainSprite.visible = false;
		boostSprite.visible = false;
		carRig.carOne.visible = false;
		carRig.carTwo.visible = false;
		carRig.carThree.visible = false;
		for (int i = 0; i < roadSegments.length; i++) {
			roadSegments[i].roadSprite.visible = false;
			roadSegments[i].roadSpriteAlt.visible = false;
			roadSegments[i].cityModel.visible = false;
			roadSegments[i].poleModel.visible = false;
			roadSegments[i].tunnelModel.visible = false;
		}
		for (PlayerCar car : trafficCars) {
			car.body.visible = (status);
		}

		for (RigidBody roadTile : roadTiles) {
			roadTile.visible = status;
		}
		for (RigidBody model : coinModels) {
			model.visible = status;
		}
		boardSprite.visible = (status);
		pauseBgSprite.visible = (status);
		retrySprite.visible = (status);
		menuSprite.visible = (status);
		coinSprite.visible = (status);
		playSelSprite.visible = (status);
		splashSprite.visible = (status);
		carPowSprite.visible = (status);
		for (Sprite barSprite : barSprites) {
			barSprite.visible = (status);
		}
		titleSprite.visible = (status);
		selectionBgSprite.visible = (status);
		menuBgSprite.visible = (status);
		soundSprites[0].visible = (status);
		soundSprites[1].visible = (status);
		achievementSprite.visible = (status);
		moreSprite.visible = (status);
		playSprite.visible = (status);
		shareSprite.visible = (status);
		shopModel.visible = (status);
		for (Sprite arrowSprite : arrowSprites) {
			arrowSprite.visible = (status);
		}

		unlockSprites[0].visible = false;
		unlockSprites[1].visible = false;

	}

	// Created during construction without a looper argument, so it is bound to the constructing
	// thread's looper and msg.what carries View.VISIBLE or View.INVISIBLE straight into
	// setVisibility.
	public Handler visibilityHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			activity.bannerAdView.setVisibility(msg.what);
		}
	};

	//accelerometer sensor
	@Override
	@SuppressLint("NewApi")
	public void onSensorChanged(SensorEvent event) {
		// Sensor events start as soon as the constructor registers the listener, before buildWorld
		// has created carRig.
		if (carRig == null)
			return;
		if (SoundManager.screen != 2) {
			return;
		}
		RigidBody car = carRig.carOne;
		// The sideways step scales with forward speed, so a stopped car can't steer; a reading of
		// 2 at speed 0.5 moves x by -2 * 0.05 * 0.5 / 10 = -0.005 per event.
		car.position.x += (-event.values[0] * 0.05f * SoundManager.forwardSpeed) / 10;
		// carTwo and carThree take carOne's already-moved x plus the same step again, before the
		// clamp below.
		carRig.carTwo.position.x = car.position.x + (-event.values[0] * 0.05f * SoundManager.forwardSpeed) / 10;
		carRig.carThree.position.x = car.position.x + (-event.values[0] * 0.05f * SoundManager.forwardSpeed) / 10;
		// Only carOne is clamped to ±0.8. The other two models get their x replaced with
		// carOne's in onDrawFrame.
		if (car.position.x <= -0.80f)
			car.position.x = -0.80f;
		if (car.position.x >= 0.80f)
			car.position.x = 0.80f;

	}

	// Builds only the start-up scene: four white lights with their own positions and intensities
	// and the splash sprite, on a white background with the camera pulled back to z 6. Everything
	// else waits for buildWorld.
	@Override
	public void buildScene() {
		try {
			view.setOnTouchListener(this);
			lightSprites = new Light[4];
			for (int i = 0; i < lightSprites.length; i++) {

				// each case creates its own light, which is added to the scene after the switch
				switch (i) {
				case 0:
					lightSprites[i] = new Light(0.0, 0.0, 5.0);
					lightSprites[i].setColor(1f, 1f, 1f);
					lightSprites[i].intensity = 0.5f;
					break;
				case 1:
					lightSprites[i] = new Light(0.0, 5.0, 0.0);
					lightSprites[i].setColor(1f, 1f, 1f);
					lightSprites[i].intensity = 0.7f;
					break;
				case 2:
					lightSprites[i] = new Light(-0.5, 0.0, 0.0);
					lightSprites[i].setColor(1f, 1f, 1f);
					lightSprites[i].intensity = 1f;
					break;
				case 3:
					lightSprites[i] = new Light(5.0, 0.0, 0.0);
					lightSprites[i].setColor(1f, 1f, 1f);
					lightSprites[i].intensity = 1f;
					break;
				default:
					break;
				}
				// Each light is added right after its case creates it; an index with no case would
				// add null.
				scene.addLight(lightSprites[i]);
			}

			// The splash is the only sprite added here, so it is what shows until buildWorld has
			// run.
			splashSprite = loadSprite("splash.png");
			splashSprite.setRotation(180.0, 0.0, 180.0);
			splashSprite.setPosition(0.0, 0.0, -1.939);
			splashSprite.setDirty(true);

			scene.add(splashSprite);

			getCamera().position.z = 6.0;
			scene.setClearColor(Color.WHITE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Order matters: buildScene needs the static context set first, and the GameLoop is created
	// last, after the sensor listener is already registered.
	@SuppressLint({ "NewApi", "WrongConstant" })
	public GameScene(Context context) {
		super(context);
		// Assigning the constructor parameter to the static field makes the latest scene's context
		// the one every loadBitmap call uses.
		this.context = context;

		activity = (Start) context;

		// buildScene sets this view as its own touch listener, so touches reach onTouch from here
		// on.
		buildScene();

		// The sensor service is taken from the application context held by Start rather than from
		// the constructor argument.
		sensorManager = (SensorManager) Start.appContext.getSystemService(Context.SENSOR_SERVICE);

		// Register this class as a listener for the accelerometer sensor
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);
		gameLoop = new GameLoop(this);
		poster = new ActivityPoster();
	}

	// Kept as a field after registration, although nothing in this class unregisters the listener.
	public SensorManager sensorManager;

	@Override
	@SuppressLint("NewApi")
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	//load bitmap from assets folder
	public Bitmap loadBitmap(String url) {
		// Opens the asset through the static context and decodes it in one step; any failure
		// leaves the result null for the caller to handle.
		Bitmap bitmap = null;
		try {
			AssetManager assets = context.getAssets();
			InputStream open = assets.open(url);
			bitmap = BitmapFactory.decodeStream(open);
			open.close();
		} catch (Exception e) {
		}
		return bitmap;
	}

	// pads with "0 " for each digit that the value falls short of digitsCount, then writes the digits separated by spaces
	public String formatDigits(int digitsCount, int In) {

		// Pads and spaces a number for the digit textures: formatDigits(4, 57) gives "0 0 5 7 "
		// and formatDigits(4, 0) gives "0 0 0 0 ".
		String digits = "";
		String finalstr = "";
		// i is the number of leading zero pairs to emit; a value longer than digitsCount returns
		// unspaced, so formatDigits(4, 12345) gives "12345".
		int i = digitsCount - String.valueOf(In).length();
		if (i < 0) { // the value has more digits than the given digit count
			return String.valueOf(In);
		}
		for (; 0 < i; i--) {
			finalstr = finalstr + "0" + " ";
		}
		// The do-while collects digits least significant first and always runs once, which is how
		// 0 still yields the digit "0".
		do {
			digits = digits + In % 10;
			In = In / 10;
		} while (In > 0);

		// Walking the collected digits backwards restores their normal order, each followed by a
		// space.
		for (int j = digits.length() - 1; j >= 0; j--) {
			finalstr = finalstr + digits.charAt(j) + " ";
		}
		return finalstr;
	}

	// The text is drawn and loaded on the calling thread, the render thread that owns the GL
	// context. The canvas and paint are created once, on the first call.
	public void drawDistanceText(final float x, final float y, final float z, final boolean fromRight) {
		// The anonymous Runnable is run directly, so the drawing and the texture load happen
		// synchronously on the calling thread.
		new Runnable() {
			@Override
			public void run() {

				if (fontCanvas == null) {
					fontCanvas = new Canvas(fontBitmap);
					fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

					fontPaint.setColor(Color.WHITE);
					fontPaint.setTextSize(24);

				}

				fontPaint.setTextSize(24);
				// Clearing the bitmap first keeps the previous number from showing through the new
				// one.
				fontCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				// the shop shows the coin total, every other screen the distance
				fontCanvas.drawText(formatDigits(4, SoundManager.screen == 6 ? SoundManager.coins : distance), 0, 64, fontPaint);

				// The same fontBitmap is reassigned and reloaded, so the texture picks up what was
				// just drawn on it.
				fontTexture.bitmap = fontBitmap;
				renderer.textures.load(fontTexture, null);
			}
		}.run();

		// Colour and placement are applied after the texture reload on each call; where the sprite
		// ends up is left to GameLoop.positionSprite.
		fontSprite.setColor(Color.YELLOW);
		gameLoop.positionSprite(fontSprite, x, y, z, fromRight);

	}

	// Puts a run back at its start. Traffic goes to y = 60, 82, 104 and so on at speed 0.1. Coins
	// go to 0, 4.98, 9.96 and so on. The road segments return to the spacing used in buildWorld
	// with state 1, and the scenery counter returns to 0. The speed in SoundManager.forwardSpeed is
	// not touched.
	public void resetGame() {
		// Traffic slots are spaced 22 apart, the same gap the respawn loop in onDrawFrame keeps.
		for (int i = 0; i < trafficCars.length; i++) {
			trafficCars[i].reset(0.1f, 60.0 + i * 22.0, 0, i);
		}
		distance = 0;
		coinsCollected = 0;
		carRig.crashed = false;
		carRig.counter = 0;
		// All three car models go back to the centre lane so whichever one the player picks starts
		// aligned with carOne.
		carRig.carOne.setPosition(0.0, -2.200000047683716, -0.5);
		carRig.carTwo.setPosition(0.0, -2.200000047683716, -0.5);
		carRig.carThree.setPosition(0.0, -2.200000047683716, -0.5);

		// Coins restart from y 0 upward at z -0.8, the depth the coin respawn in onDrawFrame also
		// uses.
		for (int current = 0; current < coinModels.length; current++) {
			coinModels[current].setPosition(0.0, current * 4.98d, -0.8d);
		}

		for (int i = 0; i < roadSegments.length; i++) {
			roadSegments[i].cityModel.setPosition(0.0, i * 35.97, -0.85f);
			roadSegments[i].tunnelModel.setPosition(0.0, i * 35.97, -0.85f);
			roadSegments[i].poleModel.setPosition(0.0, i * 35.97, -0.85f);
			roadSegments[i].poleModel.setScaleAll(0.5);
			roadSegments[i].cityModel.setScaleAll(0.3499999940395355);
			roadSegments[i].tunnelModel.setScaleAll(0.6000000238418579);
			roadSegments[i].poleModel.setColor(0);
			roadSegments[i].cityModel.setColor(0);
			roadSegments[i].tunnelModel.setColor(0);
			roadSegments[i].state = 1;
			roadSegments[i].roadSprite.setPosition(0.0, i * 20.97, -0.85f);
			roadSegments[i].roadSpriteAlt.setPosition(0.0, i * 20.97, -0.85f);
			roadSegments[i].roadSprite.setRotation(180.0, 0.0, 180.0);
			roadSegments[i].roadSpriteAlt.setRotation(180.0, 0.0, 180.0);
			roadSegments[i].roadSprite.setScale(8.91, 11.11, 1.0);
			roadSegments[i].roadSpriteAlt.setScale(8.91, 11.11, 1.0);
		}

		// Returning the scenery counter to 0 means the next wrap of segment 0 moves it to 1.
		SoundManager.scenery = 0;
	}

	// Creates every gameplay, menu and HUD object and adds it to the scene, then hides everything
	// and resets the run. It runs once from onDrawFrame. Any exception stops the build where it
	// happens and is only printed, leaving the fields after that point unset.
	public void buildWorld() {
		try {
			Material materialCar = new Material();
			materialCar.setLit(true);
			materialCar.setShader(new Shader());
			// A 256 by 128 ARGB canvas texture lets the coin count be drawn as text and shown on a
			// transparent sprite.
			coinBitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
			coinTexture = new CanvasTexture("CoinTexture", coinBitmap);
			materialCar.addTexture(coinTexture);
			materialCar.setColorInfluence(1f);

			coinSprite = new Sprite(2f, 1f, 1, 1);
			coinSprite.setMaterial(materialCar);
			coinSprite.setTransparent(true);
			coinSprite.setColor(Color.WHITE);
			coinSprite.setPosition(0.0, -1.1f, 1.5);
			coinSprite.setScale(0.5600000023841858, 0.5600000023841858, 0.5600000023841858);
			coinSprite.setRotation(90.0, 0.0, 180.0);
			coinSprite.setDirty(true);
			getScene().add(coinSprite);

			titleSprite = loadSprite("splash.png");
			titleSprite.setRotation(180.0, 0.0, 180.0);
			titleSprite.setPosition(0.0, 0.0, -1.94);
			titleSprite.setDirty(true);
			getScene().add(titleSprite);

			selectionBgSprite = loadSprite("selectionbg.png");
			selectionBgSprite.setRotation(180.0, 0.0, 180.0);
			selectionBgSprite.setPosition(0.0, 0.0, -2.2399999999999998);
			selectionBgSprite.setDirty(true);
			getScene().add(selectionBgSprite);

			// Each model is loaded from a raw resource with Level, prepared, then built into a
			// RigidBody before a material is attached.
			Level shopLevel = new Level(this, R.raw.shop_plate);
			shopLevel.prepare();
			Material materialShop = new Material();

			materialShop.addTexture(new BitmapTexture("car_shop", loadBitmap("car_shop.png")));
			shopModel = shopLevel.build();
			shopModel.setMaterial(materialShop);
			shopModel.setScaleAll(0.054999999701976776);
			shopModel.setDirty(true);
			shopModel.setColor(Color.BLACK);
			getScene().add(shopModel);

			// The three player car levels load the same mesh and differ only in the texture
			// attached below.
			Level levelOne = new Level(this, R.raw.car1);
			levelOne.prepare();

			Level levelTwo = new Level(this, R.raw.car1);
			levelTwo.prepare();

			Level levelThree = new Level(this, R.raw.car1);
			levelThree.prepare();

			Material materialOne = new Material();
			Material materialTwo = new Material();
			Material materialThree = new Material();

			materialOne.addTexture(new BitmapTexture("car1", loadBitmap("car1.png")));
			materialTwo.addTexture(new BitmapTexture("car2", loadBitmap("car2.png")));
			materialThree.addTexture(new BitmapTexture("car3", loadBitmap("car3.png")));

			carModelOne = levelOne.build();
			carModelOne.setMaterial(materialOne);
			carModelOne.setColor(0);
			levelOne.free();

			carModelTwo = levelTwo.build();
			carModelTwo.setMaterial(materialTwo);
			carModelTwo.setColor(0);
			levelTwo.free();

			carModelThree = levelThree.build();
			carModelThree.setMaterial(materialThree);
			carModelThree.setColor(0);
			levelThree.free();

			// WheelSet wraps the three models; only the one matching selectedCar is shown in
			// gameplay.
			carRig = new WheelSet(carModelOne, carModelTwo, carModelThree);
			getScene().add(carRig.carOne);
			getScene().add(carRig.carTwo);
			getScene().add(carRig.carThree);

			menuBgSprite = loadSprite("menu_bg.png");
			menuBgSprite.setRotation(180.0, 0.0, 180.0);
			menuBgSprite.setPosition(0.0, 0.0, -1.940);
			menuBgSprite.setDirty(true);
			getScene().add(menuBgSprite);

			boardSprite = loadSprite("board.png");
			boardSprite.setPosition(0.0, -1.1f, 1.5);
			boardSprite.setScale(0.5600000023841858, 0.5600000023841858, 0.5600000023841858);
			boardSprite.setRotation(120.0, 0.0, 180.0);
			boardSprite.setDirty(true);
			getScene().add(boardSprite);

			// The two arrows share an image and mirror each other: the first is rotated 0 and
			// placed at x -2.35, the second rotated 180 and placed at x 2.35.
			arrowSprites = new Sprite[2];
			for (int i = 0; i < arrowSprites.length; i++) {
				arrowSprites[i] = loadSprite("arrow.png");

				if (i == 0)
					arrowSprites[i].setRotation(114.0, 0.0, 0.0);
				else
					arrowSprites[i].setRotation(114.0, 0.0, 180.0);

				arrowSprites[i].setScaleAll(1.6);
				if (i == 0) {
					arrowSprites[i].setPosition(-2.35, 6.1, -1.939);
				} else {
					arrowSprites[i].setPosition(2.35, 6.1, -1.939);
				}

				arrowSprites[i].setDirty(true);
				getScene().add(arrowSprites[i]);
			}

			// The unlock sprites are added but setSpritesVisible always hides them; showing them
			// is left to code outside this class.
			unlockSprites = new Sprite[2];
			unlockSprites[0] = loadSprite("unlock_0.png");
			unlockSprites[1] = loadSprite("unlock_2.png");
			unlockSprites[0].setRotation(114.0, 0.0, 0.0);
			unlockSprites[0].setScaleAll(1.6);
			unlockSprites[1].setRotation(114.0, 0.0, 0.0);
			unlockSprites[1].setScaleAll(1.6);
			getScene().add(unlockSprites[0]);
			getScene().add(unlockSprites[1]);

			// Sky and mountain sit behind the road at fixed positions; the mountain is scaled by 7
			// and placed far along y.
			skySprite = loadSprite("skybg.jpg");
			skySprite.setRotation(180.0, 0.0, 180.0);
			skySprite.setPosition(0.0, 0.4, -0.099999999999999);
			skySprite.setDirty(true);
			getScene().add(skySprite);

			mountainSprite = loadSprite("mountain.png");
			mountainSprite.setRotation(180.0, 0.0, 180.0);
			mountainSprite.setPosition(0.0, 100.4, -1.099999999999999);
			mountainSprite.setScaleAll(7.0);
			mountainSprite.setDirty(true);
			getScene().add(mountainSprite);

			//load level from resource file and add it to scene
			Material materialCity = new Material();
			materialCity.addTexture(new BitmapTexture("city_texture", loadBitmap("city_texture.png")));
			Material materialPole = new Material();
			materialPole.addTexture(new BitmapTexture("polewater_uv1", loadBitmap("polewater_uv1.png")));
			Material tunnelMaterial = new Material();
			tunnelMaterial.addTexture(new BitmapTexture("tunletex", loadBitmap("tunletex.png")));

			// Every segment builds its own copy of the pole, city and tunnel meshes, while the
			// three materials are shared across all twelve.
			roadSegments = new RoadSegment[12];
			for (int i = 0; i < roadSegments.length; i++) {
				roadSegments[i] = new RoadSegment();
				roadSegments[i].poleModel = new Level(this, R.raw.pole_water).prepare().build();
				roadSegments[i].poleModel.setMaterial(materialPole);

				roadSegments[i].cityModel = new Level(this, R.raw.mycity).prepare().build();
				roadSegments[i].cityModel.setMaterial(materialCity);

				roadSegments[i].tunnelModel = new Level(this, R.raw.tunel2).prepare().build();
				roadSegments[i].tunnelModel.setMaterial(tunnelMaterial);

				roadSegments[i].cityModel.setPosition(0.0, i * 35.97, -0.85f);
				roadSegments[i].tunnelModel.setPosition(0.0, i * 35.97, -0.85f);
				roadSegments[i].poleModel.setPosition(0.0, i * 35.97, -0.85f);
				roadSegments[i].poleModel.setScaleAll(0.5);
				roadSegments[i].cityModel.setScaleAll(0.3499999940395355);
				roadSegments[i].tunnelModel.setScaleAll(0.6000000238418579);
				roadSegments[i].poleModel.setColor(0);
				roadSegments[i].cityModel.setColor(0);
				roadSegments[i].tunnelModel.setColor(0);
				// Segments start in state 1, the alternate road with the city, until the first
				// scenery wrap assigns SoundManager.scenery.
				roadSegments[i].state = 1;
				roadSegments[i].roadSprite = loadSprite("road2.png");
				roadSegments[i].roadSpriteAlt = loadSprite("road3.png");
				roadSegments[i].roadSprite.setPosition(0.0, i * 20.97, -0.85f);
				roadSegments[i].roadSpriteAlt.setPosition(0.0, i * 20.97, -0.85f);
				roadSegments[i].roadSprite.setRotation(180.0, 0.0, 180.0);
				roadSegments[i].roadSpriteAlt.setRotation(180.0, 0.0, 180.0);
				roadSegments[i].roadSprite.setScale(8.91, 11.11, 1.0);
				roadSegments[i].roadSpriteAlt.setScale(8.91, 11.11, 1.0);

			}
			// Adding the objects type by type puts all main road sprites in the scene first, then
			// the alternate sprites, then each scenery type.
			for (RoadSegment segment : roadSegments) {
				getScene().add(segment.roadSprite);
			}
			for (RoadSegment segment : roadSegments) {
				getScene().add(segment.roadSpriteAlt);
			}
			for (RoadSegment segment : roadSegments) {
				getScene().add(segment.poleModel);
			}
			for (RoadSegment segment : roadSegments) {
				getScene().add(segment.cityModel);
			}
			for (RoadSegment segment : roadSegments) {
				getScene().add(segment.tunnelModel);
			}

			int i = 0;
			Level level = null;
			// Ten road tiles are spaced 25.97 apart, the same gap the wrap in onDrawFrame
			// restores, and sit lower at z -2.3.
			roadTiles = new RigidBody[10];
			for (i = 0; i < roadTiles.length; i++) {
				level = new Level(this, R.raw.road3);
				level.prepare();
				Material roadTexture = new Material();
				roadTexture.addTexture(new BitmapTexture("roduv1", loadBitmap("roduv1.png")));
				roadTiles[i] = level.build();
				roadTiles[i].setMaterial(roadTexture);
				roadTiles[i].setScaleX(1.0);
				roadTiles[i].setScaleY(1.0);
				roadTiles[i].setColor(0);
				roadTiles[i].setPosition(0.0, i * 25.969999313354492, -2.299999952316284);
				getScene().add(roadTiles[i]);
				level.free();
			}

			// Ten traffic cars use truck and car meshes; materials go to slots 0, 4, 5 (tex1), 1,
			// 6, 9 (tex2), 2, 7 (tex4) and 3, 8 (tex3). Only the tex1 and tex2 cars are shaded.
			trafficCars = new PlayerCar[10];
			Material tex1 = new Material();
			Material tex2 = new Material();
			Material tex3 = new Material();
			Material tex4 = new Material();
			tex1.addTexture(new BitmapTexture("truck", loadBitmap("caropp1.png")));
			tex2.addTexture(new BitmapTexture("truck", loadBitmap("caropp2.png")));
			tex3.addTexture(new BitmapTexture("truck", loadBitmap("caropp3.png")));
			tex4.addTexture(new BitmapTexture("truck", loadBitmap("caropp4.png")));

			level = null;
			// Every index 0 to 9 matches one of the pairs below, so level is always assigned
			// before prepare is called.
			for (i = 0; i < trafficCars.length; i++) {
				if (i == 0 || i == 5)
					level = new Level(this, R.raw.truck);

				if (i == 1 || i == 6)
					level = new Level(this, R.raw.truck);
				if (i == 2 || i == 7)
					level = new Level(this, R.raw.car1);
				if (i == 3 || i == 8)
					level = new Level(this, R.raw.car1);
				if (i == 4 || i == 9)
					level = new Level(this, R.raw.truck);

				level.prepare();
				trafficCars[i] = new PlayerCar(level);
				// The starting speed is whatever SoundManager.forwardSpeed holds at build time. The
				// cars start 14 apart, and resetGame moves them before play.
				trafficCars[i].reset(SoundManager.forwardSpeed, i * 14, 1, i);

				// The material and shading sets overlap differently from the mesh pairs, so slot 4
				// and slot 9, both truck meshes, get different textures.
				if (i == 0 || i == 5 || i == 4) {
					trafficCars[i].body.setShaded(true);
					trafficCars[i].body.setMaterial(tex1);
				}
				if (i == 1 || i == 6 || i == 9) {
					trafficCars[i].body.setShaded(true);
					trafficCars[i].body.setMaterial(tex2);
				}
				if (i == 2 || i == 7) {
					trafficCars[i].body.setShaded(false);
					trafficCars[i].body.setMaterial(tex4);
				}
				if (i == 3 || i == 8) {
					trafficCars[i].body.setShaded(false);
					trafficCars[i].body.setMaterial(tex3);
				}

				trafficCars[i].body.setColor(0);
				getScene().add(trafficCars[i].body);
			}

			Material materialCoin = new Material();
			materialCoin.addTexture(new BitmapTexture("coin", loadBitmap("coin_texture.png")));
			// Ten coins share one material; the positions here are overwritten by resetGame at the
			// end of this method.
			coinModels = new RigidBody[10];

			for (int current = 0; current < coinModels.length; current++) {

				Level levelCoin = new Level(this, R.raw.coin);
				levelCoin.prepare();
				coinModels[current] = levelCoin.build();
				coinModels[current].setScaleAll(0.18000000715255737);
				coinModels[current].setPosition(0.0, 99.5999984741211, 0.0);
				coinModels[current].setMaterial(materialCoin);
				coinModels[current].setColor(0);
				coinModels[current].setPosition(0.0, 20 + current * 4.98d, 0.0);
				getScene().add(coinModels[current]);

			}
			carPowSprite = loadSprite("car_pow.png");
			carPowSprite.setRotation(114.0, 0.0, 180.0);
			carPowSprite.setScaleAll(0.74);
			carPowSprite.setPosition(-0.18d, -0.38999999999999996, -1.939);
			carPowSprite.setDirty(true);
			getScene().add(carPowSprite);

			// The on and off icons sit at the same spot, and the menu branch shows only one of
			// them.
			soundSprites = new Sprite[2];
			soundSprites[0] = loadSprite("sound_on.png");
			soundSprites[0].setRotation(180.0, 0.0, 180.0);
			soundSprites[0].setPosition(1.0, 2.7, 1.20);
			soundSprites[0].setDirty(true);
			getScene().add(soundSprites[0]);

			soundSprites[1] = loadSprite("sound_off.png");
			soundSprites[1].setRotation(180.0, 0.0, 180.0);
			soundSprites[1].setPosition(1.0, 2.7, 1.20);
			soundSprites[1].setDirty(true);
			getScene().add(soundSprites[1]);

			achievementSprite = loadSprite("achiv_speedo.png");
			achievementSprite.setRotation(180.0, 0.0, 180.0);
			achievementSprite.setDirty(true);
			achievementSprite.setPosition(0.0500000166893005, -1.5999999523162842, -1.9299999475479126);
			getScene().add(achievementSprite);

			moreSprite = loadSprite("more_bt.png");
			moreSprite.setRotation(180.0, 0.0, 180.0);
			moreSprite.setDirty(true);
			moreSprite.setPosition(0.0500000166893005, -0.7999999761581421, -1.9299999475479126);
			getScene().add(moreSprite);

			playSprite = loadSprite("play_bt.png");
			playSprite.setRotation(180.0, 0.0, 180.0);
			playSprite.setDirty(true);
			playSprite.setPosition(0.0500000166893005, -0.07, -1.939);
			getScene().add(playSprite);

			shareSprite = loadSprite("share_btn.png");
			shareSprite.setRotation(180.0, 0.0, 180.0);
			shareSprite.setDirty(true);
			shareSprite.setPosition(0.0500000166893005, -2.299999952316284, -1.9299999475479126);
			getScene().add(shareSprite);

			pauseBgSprite = loadSprite("gamepause_bg.png");
			pauseBgSprite.setRotation(180.0, 0.0, 180.0);
			pauseBgSprite.setPosition(0.0, 0.0, -1.940);
			pauseBgSprite.setDirty(true);
			getScene().add(pauseBgSprite);

			retrySprite = loadSprite("retry.png");
			retrySprite.setRotation(180.0, 0.0, 180.0);
			retrySprite.setDirty(true);
			retrySprite.setPosition(-0.019999999552965164, -0.8999999761581421, -1.9299999475479126);
			getScene().add(retrySprite);

			gameOverSprite = loadSprite("gameover.png");
			gameOverSprite.setRotation(180.0, 0.0, 180.0);
			gameOverSprite.setDirty(true);
			gameOverSprite.setPosition(-0.019999999552965164, 1.2999999523162842, -1.9299999475479126);
			getScene().add(gameOverSprite);

			pausedSprite = loadSprite("game_paused.png");
			pausedSprite.setRotation(180.0, 0.0, 180.0);
			pausedSprite.setDirty(true);
			pausedSprite.setPosition(-0.019999999552965164, 1.2999999523162842, -1.9299999475479126);
			getScene().add(pausedSprite);

			resumeSprite = loadSprite("resume_bt.png");
			resumeSprite.setRotation(180.0, 0.0, 180.0);
			resumeSprite.setDirty(true);
			resumeSprite.setPosition(-0.019999999552965164, -0.8999999761581421, -1.9299999475479126);
			getScene().add(resumeSprite);

			menuSprite = loadSprite("menu.png");
			menuSprite.setRotation(180.0, 0.0, 180.0);
			menuSprite.setDirty(true);
			menuSprite.setPosition(-0.019999999552965164, -0.07, -1.939);
			getScene().add(menuSprite);

			playSelSprite = loadSprite("play_sel.png");
			playSelSprite.setRotation(114.0, 0.0, 180.0);
			playSelSprite.setPosition(1.19, 1.34, -1.939);
			playSelSprite.setDirty(true);
			getScene().add(playSelSprite);

			boostSprite = loadSprite("boosticon.png");
			boostSprite.setRotation(180.0, 0.0, 180.0);
			boostSprite.setPosition(0.32d, -3.6d, -0.199999999999999);
			boostSprite.setDirty(true);
			getScene().add(boostSprite);

			coinBoxSprite = loadSprite("coinbox.png");
			coinBoxSprite.setRotation(180.0, 0.0, 180.0);
			coinBoxSprite.setPosition(-4.5, 26.6, 7.0);
			coinBoxSprite.setDirty(true);
			getScene().add(coinBoxSprite);

			distBoxSprite = loadSprite("dist_box.png");
			distBoxSprite.setRotation(180.0, 0.0, 180.0);
			distBoxSprite.setPosition(4.5, 26.6, 7.0);
			distBoxSprite.setDirty(true);
			getScene().add(distBoxSprite);

			// Four bar sprites are loaded, but only indices 1 to 3 are added to the scene;
			// setSpritesVisible still includes all four.
			barSprites = new Sprite[4];
			for (i = 0; i < barSprites.length; i++) {
				barSprites[i] = loadSprite("bar.png");
				barSprites[i].setRotation(114.0, 0.0, 180.0);
				barSprites[i].setPosition(0.0, 2.07, -1.939);
				barSprites[i].setDirty(true);
				if (i != 0)
					getScene().add(barSprites[i]);
			}

			final Material materialC = new Material();
			materialC.setLit(true);
			materialC.setShader(new Shader());
			// This replaces the coinBitmap, coinTexture and coinSprite created at the top of this
			// method, and hides that first sprite, which nothing can reach afterwards. The later
			// code uses these fields.
			coinBitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
			coinTexture = new CanvasTexture("CoinTexture", coinBitmap);
			materialC.addTexture(coinTexture);
			materialC.setColorInfluence(1f);

			coinSprite.visible = false;
			coinSprite = new Sprite(2f, 1f, 1, 1);
			coinSprite.setMaterial(materialC);
			coinSprite.setTransparent(true);
			coinSprite.setPosition(0.0, -1.1f, 1.5);
			coinSprite.setScale(0.5600000023841858, 0.5600000023841858, 0.5600000023841858);
			coinSprite.setRotation(124.0, 0.0, 180.0);
			coinSprite.setDirty(true);
			getScene().add(coinSprite);

			// App tiles are loaded from assets app0.png to app5.png and share a starting position
			// until screen 9 lays them out.
			appSprites = new Sprite[6];
			for (i = 0; i < appSprites.length; i++) {
				appSprites[i] = loadSprite("app" + i + ".png");
				appSprites[i].setRotation(180.0, 0.0, 180.0);
				appSprites[i].setDirty(true);
				appSprites[i].setPosition(-0.019999999552965164, -1.7999999523162842, -1.9299999475479126);
				getScene().add(appSprites[i]);
			}
			exitSprite = loadSprite("exit.png");
			exitSprite.setRotation(180.0, 0.0, 180.0);
			exitSprite.setDirty(true);
			exitSprite.setPosition(-0.019999999552965164, -1.7999999523162842, -1.9299999475479126);
			getScene().add(exitSprite);

			final Material fontMaterial = new Material();
			fontMaterial.setLit(true);
			fontMaterial.setShader(new Shader());
			// The distance text gets its own 256 by 128 canvas texture, drawn by drawDistanceText.
			fontBitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
			fontTexture = new CanvasTexture("FontTexture", fontBitmap);

			try {
				fontMaterial.addTexture(fontTexture);
			} catch (TextureLoader.LoadException loadException) {
				loadException.printStackTrace();
			}
			fontMaterial.setColorInfluence(1f);

			fontSprite = new Sprite(2f, 1f, 1, 1);
			fontSprite.setMaterial(fontMaterial);
			fontSprite.setTransparent(true);
			fontSprite.setDirty(true);
			fontSprite.setRotation(120.0, 0.0, 180.0);
			fontSprite.setScaleAll(10.0);
			getScene().add(fontSprite);

			// The first coin text is drawn here, which binds coinCanvas to the second coinBitmap;
			// that is why the replacement above has to come first.
			updateCoinText();
			// The camera values set here are overridden each frame by the screen branches, which
			// reset position y and the x offset.
			getCamera().setScaleZ(6.0);
			getCamera().setPositionY(2.0);
			getCamera().setOffsetX(-60.0);

			// Everything is hidden first, then resetGame puts traffic, coins, cars and segments at
			// their starting places for the first run.
			setSpritesVisible(false);
			resetGame();

		} catch (Exception e) {
			// Errors are printed and swallowed, so onDrawFrame still marks the loop started and
			// goes on even if the world is partly built.
			System.out.println("extection" + e);

		}

	}

	// Draws on the calling thread and only raises textDirty. The upload happens in onDrawFrame
	// when a coin is collected. On the menu and during gameplay the count is padded through
	// formatDigits(6, …), for example 5 gives "0 0 0 0 0 5 ". Other screens show the plain number.
	public void updateCoinText() {
		// Drawn synchronously like the distance text, but without uploading, because the upload
		// happens where onDrawFrame sees textDirty.
		new Runnable() {
			@Override
			public void run() {

				if (coinCanvas == null) {
					coinCanvas = new Canvas(coinBitmap);
					coinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

					coinPaint.setColor(Color.WHITE);
					coinPaint.setTextSize(22);

				}
				// The bitmap is cleared so a shorter number does not leave digits from the
				// previous one.
				coinCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				coinPaint.setTextSize(22);
				if (SoundManager.screen == 2 || SoundManager.screen == 1)
					coinCanvas.drawText(formatDigits(6, coinsCollected), 0, 64, coinPaint);
				else
					coinCanvas.drawText(String.valueOf(coinsCollected), 0, 64, coinPaint);

				textDirty = true;
			}
		}.run();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch is handed to the game loop and reported as consumed, so the view gets no
		// further handling.
		gameLoop.handleTouch(event);
		return true;
	}

	// Defers the interstitial request to a Handler bound to the thread that created the poster,
	// the scene's constructing thread, instead of running it on the render thread that ends a run.
	public class ActivityPoster {

		public final Handler handler = new Handler();
		/**
		 * The same Runnable instance is reused for every post, so the poster allocates nothing per
		 * run.
		 */
		public final Runnable tick = new Runnable() {
			@Override
			public void run() {
				ActivityPoster.this.notifyActivity();
			}
		};

		public void notifyActivity() {
			activity.showInterstitialIfReady();
		}

		/**
		 * Each call queues one more run of tick, and the crash branch calls it once per run when
		 * the car comes to a stop.
		 */
		public void schedule() {
			handler.post(tick);
		}

	}

}
