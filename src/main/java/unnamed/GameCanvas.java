/*
 * Runs a game thread that, every 40 ms, reads the clock, clamps the step to 100 ms, performs any
 * pending loading batch, advances the current screen, restarts a queued sound and repaints. Key
 * presses arrive on the UI thread and change screens in one of three ways: by setting screen
 * directly, by calling show to set up the screen's state first, or by calling batch so that the
 * game thread shows the loading screen, releases and loads resource ids, and then calls show. A
 * flight begins when show(24) calls startFlight. After that, updateFlight runs once per frame
 * while screen is 14, and every overlay screen freezes the flight. Positions are fixed point with
 * 10000 units per pixel. The mission reached and the score table persist in the "progress" record
 * store.
 */
package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * The game's screen and loop: the state that ScreenRenderer draws, the screens joined by keys,
 * the loading batches and the flight. Screens: 0 logo, 1 sound question, 2 loading, 3 title,
 * 4 main menu, 5 exit, 6 briefing tabs, 7 help from the menu, 8 about, 9 tutorial question,
 * 10 intro story, 11 mission photo, 12 mission select, 13 help from the briefing, 14 flight,
 * 15 help from the pause menu, 16 pause menu, 17 save and exit, 18 options from the menu,
 * 19 mission result, 20 statistics, 21 retry or leave, 22 ending story, 23 final score,
 * 24 radio message, 25 score table, 27 end of mission line, 28 options from the pause menu.
 */
public final class GameCanvas extends Canvas implements Runnable {

   /**
    * One row a mission, 0 the tutorial: the player's side (0 USA, 1 Britain, 2 Germany, 3 Japan),
    * enemy fighters, the load id of the targets' sprite, how many targets, night (1), the time
    * limit in seconds, and the waves of targets that follow the first.
    */
   private static final int[][] MISSIONS = new int[][]{
      {0, 1, 12, 2, 0, 120, 0}, {1, 2, 54, 3, 0, 150, 0}, {2, 2, 12, 3, 0, 150, 0}, {1, 2, 63, 3, 1, 150, 0},
      {2, 3, 64, 2, 0, 180, 0}, {3, 3, 12, 4, 0, 180, 0}, {0, 3, 52, 3, 0, 180, 0}, {0, 3, 55, 2, 0, 180, 0},
      {3, 4, 51, 3, 0, 180, 0}, {1, 4, 12, 4, 1, 180, 0}, {0, 4, 12, 3, 0, 240, 2}};
   // Load ids of each side's fighter (P40, Spitfire, Bf109, Zero), and the side each one fights.
   private static final int[] FIGHTER = new int[]{49, 48, 47, 50};
   /**
    * For example, side 1 fights ENEMY[1] = 2, so its enemy planes load FIGHTER[2] = 47.
    */
   private static final int[] ENEMY = new int[]{3, 2, 1, 0};
   // Released when a flight ends: the player, the planes and targets, and every id a flight loads.
   private static final int[] FLIGHT_IDS = new int[]{2, 3, 1, 5, 6, 24, 25, 26, 28, 29, 30, 41, 43, 44, 45, 47, 48, 49, 50, 51, 52, 53, 54, 55, 57, 58, 59, 62, 63, 64};
   // Inset of the radio message text from the right edge.
   public static int insetX;
   public GameMIDlet midlet;
   public ScreenRenderer renderer;
   // The canvas itself repaints the loading progress.
   public GameCanvas loadingScreen;
   /**
    * The game loop runs while this is true; it is volatile so that a write from another thread is
    * seen by the loop.
    */
   public volatile boolean running;
   /**
    * The clock read at the start of each frame; every flight timer and every screen timer compares
    * against it.
    */
   public long time;
   public int screen;
   /**
    * An index into MISSIONS; 0 is the tutorial, and 1 to 10 are the missions the select screen
    * offers.
    */
   public int mission;
   /**
    * The highest mission unlocked; it starts at 1 and is saved; missions above it are locked on
    * screen 12.
    */
   public int reached;
   /**
    * moveSelection keeps this between 0 and optionCount - 1.
    */
   public int selectedOption;
   public int optionCount;
   public boolean[] optionLocked;
   /**
    * A scroll offset moved by one for each Up or Down press on the help and briefing texts;
    * nothing here bounds it.
    */
   public int textBottom;
   public int panelHeight;
   public byte helpTab;
   public int tab;
   public boolean soundOn;
   public boolean typingOn;
   public boolean musicOn;
   /**
    * -1 means none; the loop starts this handle again whenever it has stopped, so it repeats until
    * it is replaced.
    */
   public int pendingSound;
   public Unit player;
   public Unit[] units;
   public Target[] targets;
   public Target hud;
   public World world;
   public CollisionUtil collision;
   /**
    * Firing adds 6 only while heat is at most 90, so heat peaks at 96; it cools by dt / 20 each
    * frame, which is 2 for a 40 ms step.
    */
   public int heat;
   public int heatAngle;
   public int timeAngle;
   public int heatTipX;
   public int heatTipY;
   public int timeTipX;
   public int timeTipY;
   /**
    * markerX and markerY hold the position of the first target still standing, set by
    * updateTargets.
    */
   public boolean showMarkers;
   public int markerX;
   public int markerY;
   /**
    * While true, one bomb comes back every 1.5 s until three are held.
    */
   public boolean bombReloading;
   public long reloadStartTime;
   public byte iconStyle;
   public int hits;
   /**
    * Four flak slots, each with a world position, a start time and a flag that marks it as
    * bursting.
    */
   public int[] flakX = new int[4];
   public int[] flakY = new int[4];
   // The renderer takes its length as the number of bursts.
   public int[][] flakBursts = new int[4][];
   public boolean[] flakActive = new boolean[4];
   public long[] flakStart = new long[4];
   /**
    * The time at which updateFlak next starts a burst.
    */
   private long nextFlak;
   public boolean missionWon;
   public boolean alive;
   /**
    * The waves of targets still to come after the current one.
    */
   public int waveCount;
   // The mission's time limit and the time flown, in ms.
   public long timeLimit;
   public long elapsedMs;
   public int planesDown;
   public int shipsSunk;
   public int vehiclesDestroyed;
   public int totalScore;
   public int finalScore;
   public LqaAnimation rankAnimation;
   // Rows of {name, score}, highest first.
   public String[][] scores;
   /**
    * The three title cracks stay at -1 until update places them.
    */
   public int crystalX1 = -1;
   public int crystalY1 = -1;
   public int crystalX2 = -1;
   public int crystalY2 = -1;
   public int crystalX3 = -1;
   public int crystalY3 = -1;
   /**
    * The screen that leaveHelp returns to.
    */
   private int helpReturn;
   /**
    * The time at which show last ran; update measures how long the screen has been shown from it.
    */
   private long screenStart;
   /**
    * This starts at 0, so the first step is clamped to 100 ms.
    */
   private long lastTime;
   /**
    * A key handler writes these, and the game thread consumes them; batchNext is written last, so
    * the loop never acts on a next screen before both lists are set.
    */
   private int[] batchRelease;
   private int[] batchLoad;
   private volatile int batchNext;
   private Random random;

   /**
    * Starts with no pending sound and no pending batch; the strings and the saved progress are
    * ready before the first frame.
    */
   public GameCanvas(GameMIDlet midlet) {
      this.setFullScreenMode(true);
      this.midlet = midlet;
      this.loadingScreen = this;
      this.running = true;
      this.pendingSound = -1;
      this.batchNext = -1;
      this.helpTab = 2;
      this.random = new Random();
      this.renderer = new ScreenRenderer(this);
      this.renderer.loadStrings();
      this.renderer.labelWidth = 200;
      this.loadProgress();
   }

   /**
    * serviceRepaints blocks until the pending paint has run, so the frame is on screen when this
    * returns.
    */
   public void repaintFrame() {
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * screenStart is set before the first load, so the logo's 1.5 s includes that loading time.
    */
   public void run() {
      this.screenStart = System.currentTimeMillis();
      // Loaded while the logo shows; the question after it needs the main font and the menu.
      this.load(new int[0], new int[]{8, 10, 14});
      while(this.running) {
         this.time = System.currentTimeMillis();
         // The step is capped at 100 ms, so a stall does not make planes, timers or gauges jump.
         int dt = (int)Math.min(100L, this.time - this.lastTime);
         this.lastTime = this.time;
         if(this.batchNext != -1) {
            // The request is cleared before loading, so a new batch asked for during the load runs
            // on the next frame instead of being lost.
            int next = this.batchNext;
            this.batchNext = -1;
            // Screen 2 draws the loading text while the ids load.
            this.screen = 2;
            this.load(this.batchRelease, this.batchLoad);
            this.show(next);
         }

         this.update(dt);
         // The pending sound is restarted whenever it is not playing, which makes it loop.
         if(this.pendingSound != -1 && !this.renderer.soundPlayer.isPlaying(this.pendingSound)) {
            this.renderer.soundPlayer.play(this.pendingSound);
         }

         this.repaint();
         this.serviceRepaints();
         try {
            // With the 40 ms sleep, the game runs at no more than about 25 frames a second.
            Thread.sleep(40L);
         } catch (InterruptedException e) {
         }
      }
   }

   // Asks the game thread to show the loading screen, release and load the ids, then show next.
   private void batch(int[] releases, int[] loads, int next) {
      this.batchRelease = releases;
      this.batchLoad = loads;
      this.batchNext = next;
   }

   /**
    * frame and frameMax drive the progress display; releases come before loads, so load(new
    * int[0], {8, 10, 14}) counts 3 steps.
    */
   private void load(int[] releases, int[] loads) {
      this.renderer.frame = 0;
      this.renderer.frameMax = releases.length + loads.length;
      for(int i = 0; i < releases.length; ++i) {
         this.renderer.releaseResource(releases[i]);
      }

      for(int i = 0; i < loads.length; ++i) {
         this.renderer.loadResource(loads[i]);
      }
   }

   // Sets up what the screen shows, then shows it.
   private void show(int next) {
      ScreenRenderer r = this.renderer;
      // this.time is the current frame's clock, which can be a little older than the key press
      // that calls show.
      this.screenStart = this.time;
      this.textBottom = 0;
      this.selectedOption = 0;
      switch(next) {
      case 3:
         r.backgroundImage = r.resources.loadImage("titulo.png");
         // logo.mid is the first sound loaded, so its handle is 0.
         if(this.musicOn) {
            this.pendingSound = 0;
         }
         break;
      case 4:
         // mainMenu maps indexes 0 to 5 to their screens and sends both of the last two to the
         // exit screen.
         r.optionLabels = new String[]{r.strings[31], r.strings[32], r.strings[2], r.strings[7], r.strings[8], r.strings[9], r.strings[173], r.strings[37]};
         this.optionCount = 8;
         this.resetArrows();
         if(this.musicOn) {
            this.pendingSound = r.menuMusic;
         }
         break;
      case 6:
         this.tab = 0;
         // Titles run from strings 100 to 110 and bodies from 111 to 121, one each for missions 0
         // to 10.
         r.titleText = r.strings[100 + this.mission];
         r.bodyText = r.strings[111 + this.mission];
         this.resetTyping();
         r.initOptionList();
         if(this.musicOn) {
            this.pendingSound = r.percussionMusic;
         }
         break;
      case 10:
      case 22:
         // The story crawls up from the bottom; drawStoryScreen picks the text by the screen.
         r.storyTop = 285;
         // For example, 20 wrapped lines of 15 pixels give a height of 300, and update scrolls one
         // pixel a frame, so the story ends after 586 frames.
         r.storyHeight = r.diaryFont.wrap((next == 10?r.introStory:r.endingStory).toCharArray(), 160).length * (r.diaryLineHeight + r.diaryFont.lineSpacing);
         break;
      case 11:
         this.resetTyping();
         if(this.typingOn) {
            this.pendingSound = r.writeSound;
         }
         break;
      case 12:
         r.optionLabels = new String[10];
         this.optionLocked = new boolean[10];
         for(int i = 0; i < 10; ++i) {
            r.optionLabels[i] = r.strings[5] + " " + (i + 1);
            // With reached = 3, entries 0 to 2 (missions 1 to 3) are open, and 4 to 10 are locked.
            this.optionLocked[i] = i + 1 > this.reached;
         }

         this.optionCount = 10;
         break;
      case 16:
         r.optionLabels = new String[]{r.strings[11], r.strings[2], r.strings[7], r.strings[14]};
         this.optionCount = 4;
         // There are four rows of line height plus 7, and 24 more; a 16-pixel line gives 116.
         this.panelHeight = 4 * (r.textLineHeight + 7) + 24;
         break;
      case 18:
      case 28:
         r.initOptionList();
         this.panelHeight = 4 * (r.textLineHeight + 7) + 24;
         break;
      case 19:
         if(this.musicOn) {
            this.pendingSound = this.missionWon?r.winMusic:r.loseMusic;
         }
         break;
      case 20:
         // The time bonus and the two 150 lines, as drawStatsPanel shows them.
         this.totalScore = this.planesDown * 100 + this.shipsSunk * 200 + this.vehiclesDestroyed * 200;
         if(this.missionWon) {
            // The time bonus falls by 3000 / limit-in-seconds per second flown, in integer steps.
            // For a 150 s limit that is 20 a second, so winning at 60 s gives 3000 - 1200 + 150 =
            // 1950. A 180 s limit gives 16 a second, so a win at the limit still keeps 120 + 150.
            this.totalScore += (int)(3000L - 3000L / (this.timeLimit / 1000L) * (this.elapsedMs / 1000L)) + 150;
         }

         // Missions 4, 7, 9 and 10 award 150 more when no vehicle was destroyed, win or lose.
         if((this.mission == 4 || this.mission == 7 || this.mission == 9 || this.mission == 10) && this.vehiclesDestroyed == 0) {
            this.totalScore += 150;
         }

         // A won mission adds its total to the campaign's score.
         if(this.missionWon) {
            this.finalScore += this.totalScore;
         }
         break;
      case 21:
         r.optionLabels = new String[]{r.strings[49], r.strings[50]};
         this.optionCount = 2;
         break;
      case 23:
         this.rankAnimation = new LqaAnimation(r.resources.readFile("rango.lqa"));
         // The campaign total enters the score table under strings[6], and the table is saved at
         // once.
         this.addScore(r.strings[6], this.finalScore);
         this.saveProgress();
         break;
      case 24:
         this.startFlight();
         break;
      case 27:
         this.resetTyping();
         r.titleShown = "";
         if(this.typingOn) {
            this.pendingSound = r.writeSound;
         }
      }

      // The screen changes only after its state above is set up, so paint never draws it half
      // ready.
      this.screen = next;
   }

   private void resetTyping() {
      this.renderer.titleLength = 0;
      this.renderer.bodyLength = 0;
      this.renderer.textFinished = false;
      this.renderer.titleShown = null;
      this.renderer.bodyShown = null;
   }

   // The menu arrows start at the screen edges and glide in to the selected label.
   private void resetArrows() {
      this.renderer.leftX = 240;
      this.renderer.rightX = 0;
      this.renderer.scrollSpeed = 9;
   }

   private void update(int dt) {
      long shown = this.time - this.screenStart;
      switch(this.screen) {
      case 0:
         // The logo shows for 1.5 s, then the sound question follows.
         if(shown > 1500L) {
            this.show(1);
         }
         break;
      case 3:
         // The cracks appear one a second.
         if(shown > 1000L) {
            this.crystalX1 = 30;
            this.crystalY1 = 60;
         }

         if(shown > 2000L) {
            this.crystalX2 = 140;
            this.crystalY2 = 150;
         }

         if(shown > 3000L) {
            this.crystalX3 = 60;
            this.crystalY3 = 220;
         }
         break;
      case 10:
      case 22:
         // The text rises one pixel a frame until its bottom edge passes the top of the screen.
         --this.renderer.storyTop;
         if(this.renderer.storyTop + this.renderer.storyHeight < 0) {
            this.endStory();
         }
         break;
      case 14:
         this.updateFlight(dt);
      }
   }

   private void endStory() {
      if(this.screen == 10) {
         this.toPhoto();
      } else {
         this.show(23);
      }
   }

   private void toPhoto() {
      this.renderer.missionIndex = (byte)this.mission;
      this.batch(new int[]{34, 35, 27}, new int[]{11, 19, 13, 15}, 11);
   }

   private void toMenu(int[] releases) {
      this.batch(releases, new int[]{11, 19}, 4);
   }

   /**
    * Each screen draws alone, except those in the default branch (flight and its overlays), which
    * draw over the flight scene.
    */
   protected void paint(Graphics g) {
      ScreenRenderer r = this.renderer;
      switch(this.screen) {
      case 0:
         r.drawLogo(g);
         break;
      case 1:
         r.drawIntroTextCentered(g, r.strings[10].toCharArray());
         break;
      case 2:
         r.drawLoadingText(g);
         break;
      case 3:
         r.drawTitleBackground(g);
         break;
      case 4:
         r.drawMainMenu(g);
         break;
      case 5:
         r.drawExitScreen(g);
         break;
      case 6:
         r.drawTabbedScreen(g, (byte)this.tab);
         break;
      case 7:
         r.drawHelpPanel(g);
         break;
      case 8:
         r.drawAboutPanel(g);
         break;
      case 9:
         r.drawIntroText(g, r.strings[57].toCharArray());
         break;
      case 10:
      case 22:
         r.drawStoryScreen(g);
         break;
      case 11:
         r.drawTypedDialog(g, r.strings[122 + this.mission], r.strings[1]);
         break;
      case 12:
         r.drawChoiceLine(g);
         break;
      case 13:
         r.drawTabbedHelp(g);
         break;
      case 18:
         // The menu picture, its left half mirrored onto the right, under the option list.
         g.drawImage(r.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         g.drawRegion(r.menuImage, 0, 0, 120, 320, Sprite.TRANS_MIRROR, 120, 0, Graphics.TOP | Graphics.LEFT);
         r.drawSelectMenu(g, this.panelHeight);
         break;
      case 19:
         r.drawResultsPanel(g);
         break;
      case 20:
         r.drawStatsPanel(g);
         break;
      case 21:
         r.drawEndText(g);
         break;
      case 23:
         r.drawFinalScore(g);
         break;
      case 25:
         r.drawScoreTable(g);
         break;
      default:
         this.paintScene(g);
         if(this.screen == 15) {
            r.drawHelpPopup(g);
         } else if(this.screen == 16 || this.screen == 28) {
            r.drawSelectMenu(g, this.panelHeight);
         } else if(this.screen == 17) {
            r.drawSaveExitPrompt(g);
         } else if(this.screen == 24) {
            r.drawMessageBox(g, r.planeIconImage, r.strings[144 + this.mission]);
         } else if(this.screen == 27) {
            r.drawTypedLine(g, r.strings[this.missionWon?47:48]);
         }
      }
   }

   // The ground or the sea under the camera, flak shadows, the scene, the bursts and the gauges.
   private void paintScene(Graphics g) {
      ScreenRenderer r = this.renderer;
      ScreenRenderer.clearScreen(g);
      // Tank and train missions (63, 64) tile the world's animation 0 as ground; the others tile
      // the sea.
      LqaAnimation ground = MISSIONS[this.mission][2] == 63 || MISSIONS[this.mission][2] == 64?this.world.animations[0]:r.seaAnimation;
      // Tiles are 32 pixels, and each row and column starts at minus the camera's pixel offset
      // modulo 32. A camera at x = 70 pixels starts the tiles at -6, then 26, 58 and so on.
      for(int y = -(this.world.cameraY / 10000 % 32); y < 320; y += 32) {
         for(int x = -(this.world.cameraX / 10000 % 32); x < 240; x += 32) {
            ground.drawAnimated(g, 0, this.time, x, y, true, 0);
         }
      }

      // The camera passed for the shadows is 8 and 12 pixels less than the one passed for the
      // bursts, so the shadows sit apart from the bursts.
      r.drawFlakShadows(g, this.flakX, this.flakY, this.flakBursts, this.flakActive, this.flakStart, this.world.cameraX - 80000, this.world.cameraY - 120000, this.time);
      r.drawScene(g, this.units, this.targets, this.player, this.collision);
      r.drawFlakBursts(g, this.flakX, this.flakY, this.flakBursts, this.flakActive, this.flakStart, this.world.cameraX, this.world.cameraY, this.time);
      r.drawGauges(g, (byte)0);
   }

   // Direction keys and the number pad; 5 is fire.
   private int action(int keyCode) {
      // The soft keys (-6, -7) map to no action, so they never count as a direction or fire.
      switch(keyCode) {
      case -7:
      case -6:
         return 0;
      case KEY_NUM2:
         return UP;
      case KEY_NUM4:
         return LEFT;
      case KEY_NUM5:
         return FIRE;
      case KEY_NUM6:
         return RIGHT;
      case KEY_NUM8:
         return DOWN;
      default:
         try {
            // getGameAction throws for a code that is not a key, and that case yields no action.
            return this.getGameAction(keyCode);
         } catch (Exception e) {
            return 0;
         }
      }
   }

   protected void keyPressed(int keyCode) {
      ScreenRenderer r = this.renderer;
      int action = this.action(keyCode);
      // The left soft key or fire selects, the right soft key goes back.
      boolean select = keyCode == -6 || action == FIRE;
      boolean back = keyCode == -7;
      switch(this.screen) {
      case 1:
         // The left soft key answers yes to sound, the right answers no; sound effects, typing and
         // music all follow the answer.
         if(keyCode == -6 || back) {
            this.soundOn = keyCode == -6;
            this.typingOn = this.soundOn;
            this.musicOn = this.soundOn;
            // logo.mid (75) goes first so that its handle is 0.
            this.batch(new int[]{8}, new int[]{75, 0, 7, 11, 19, 20, 22, 32, 33, 34, 35, 36, 37, 38, 39, 40, 42}, 3);
         }
         break;
      case 3:
         // Any key stops the title music (handle 0) and moves on to the menu.
         r.soundPlayer.stop(0);
         this.batch(new int[]{0}, new int[0], 4);
         break;
      case 4:
         this.moveSelection(action, UP, DOWN);
         if(select) {
            this.mainMenu();
         }
         break;
      case 5:
         if(keyCode == -6) {
            try {
               this.midlet.platformRequest("http://wap.games.example");
            } catch (Exception e) {
            }
         }

         // On the exit screen, the left soft key first asks the platform to open a web page,
         // ignoring any failure; both soft keys then quit.
         if(keyCode == -6 || back) {
            this.midlet.quit();
         }
         break;
      case 6:
         this.briefingKey(keyCode, action, select);
         break;
      case 7:
      case 8:
      case 13:
      case 15:
         if(action == UP) {
            // Up and Down scroll the text; only the back key leaves.
            --this.textBottom;
         } else if(action == DOWN) {
            ++this.textBottom;
         } else if(back) {
            this.leaveHelp();
         }
         break;
      case 9:
         if(keyCode == -6 || back) {
            // Yes starts the tutorial (mission 0) and no starts mission 1; in both cases the
            // campaign score resets before the intro story.
            this.mission = keyCode == -6?0:1;
            this.finalScore = 0;
            this.show(10);
         }
         break;
      case 10:
      case 22:
         this.endStory();
         break;
      case 11:
         // Any key moves from the photo to the briefing.
         this.batch(new int[]{13}, new int[]{23, 33}, 6);
         break;
      case 12:
         this.moveSelection(action, LEFT, RIGHT);
         // Select does nothing on a locked entry; entry i is mission i + 1, because 0 is the
         // tutorial.
         if(select && !this.optionLocked[this.selectedOption]) {
            this.mission = this.selectedOption + 1;
            this.toPhoto();
         } else if(back) {
            this.show(4);
         }
         break;
      case 14:
         this.flightKey(keyCode, action);
         break;
      case 16:
         this.moveSelection(action, UP, DOWN);
         if(back) {
            // Resuming sets the screen without show, so the flight keeps all its state.
            this.screen = 14;
         } else if(select) {
            this.pauseMenu();
         }
         break;
      case 17:
         if(keyCode == -6) {
            // Saving mid-mission keeps the current mission as reached if it is higher.
            this.reached = Math.max(this.reached, this.mission);
            this.saveProgress();
            this.toMenu(FLIGHT_IDS);
         } else if(back) {
            this.show(16);
         }
         break;
      case 18:
      case 28:
         this.moveSelection(action, UP, DOWN);
         if(back) {
            this.show(this.screen == 18?4:16);
         } else if(select) {
            this.option();
         }
         break;
      case 19:
         this.show(20);
         break;
      case 20:
         this.afterStats();
         break;
      case 21:
         this.moveSelection(action, LEFT, RIGHT);
         // Back, or the left soft key on option 1, leaves to the menu; the left soft key on option
         // 0 replays the briefing of the same mission.
         if(back || (keyCode == -6 && this.selectedOption == 1)) {
            this.toMenu(new int[]{34, 35, 27});
         } else if(keyCode == -6) {
            this.batch(new int[]{34, 35, 27}, new int[]{23, 33}, 6);
         }
         break;
      case 23:
         if(keyCode == -6) {
            this.show(25);
         }
         break;
      case 24:
         // The flight was already built by show(24), so any key just starts it and its music.
         this.screen = 14;
         if(this.musicOn) {
            this.pendingSound = r.flyMusic;
         }
         break;
      case 25:
         if(back) {
            this.show(4);
         }
         break;
      case 27:
         // The first key finishes the typing, and the second loads the results: ids 56 and 34
         // after a win, 27 and 35 after a loss.
         if(r.textFinished) {
            this.batch(FLIGHT_IDS, new int[]{this.missionWon?56:27, this.missionWon?34:35}, 19);
         } else {
            r.textFinished = true;
         }
      }
   }

   // Moves the selection within the list; on the main menu the arrows start again.
   private void moveSelection(int action, int previous, int next) {
      // At either end of the list a further press changes nothing and returns before the arrows
      // reset.
      if(action == previous && this.selectedOption > 0) {
         --this.selectedOption;
      } else if(action == next && this.selectedOption < this.optionCount - 1) {
         ++this.selectedOption;
      } else {
         return;
      }

      this.resetArrows();
   }

   private void mainMenu() {
      switch(this.selectedOption) {
      case 0:
         this.screen = 9;
         break;
      case 1:
         this.show(12);
         break;
      case 2:
         this.show(18);
         break;
      case 3:
         this.helpReturn = 4;
         this.show(7);
         break;
      case 4:
         this.show(25);
         break;
      case 5:
         this.show(8);
         break;
      default:
         this.screen = 5;
      }
   }

   /**
    * The rows are resume, options, help, and save and exit.
    */
   private void pauseMenu() {
      switch(this.selectedOption) {
      case 0:
         this.screen = 14;
         break;
      case 1:
         this.show(28);
         break;
      case 2:
         this.helpReturn = 16;
         this.openHelp(15);
         break;
      default:
         this.panelHeight = 120;
         this.screen = 17;
      }
   }

   private void openHelp(int helpScreen) {
      this.textBottom = 0;
      this.panelHeight = 220;
      this.screen = helpScreen;
   }

   /**
    * Help from the briefing returns to it with row 3 (the help row) selected, without show, so the
    * briefing text keeps its typed state. About always returns to the menu.
    */
   private void leaveHelp() {
      if(this.screen == 13) {
         this.selectedOption = 3;
         this.screen = 6;
      } else {
         this.show(this.screen == 8?4:this.helpReturn);
      }
   }

   // The four option rows on screens 6, 18 and 28.
   private void option() {
      ScreenRenderer r = this.renderer;
      switch(this.selectedOption) {
      case 0:
         this.soundOn = !this.soundOn;
         // Row 0 toggles sound effects and shows strings[25] when on and strings[24] when off.
         r.optionLabels[0] = this.soundOn?r.strings[25]:r.strings[24];
         break;
      case 1:
         r.toggleOptionTyping(1);
         break;
      case 2:
         r.toggleOptionMusic(2);
         break;
      default:
         this.helpReturn = this.screen;
         // Screen 6 opens help 13, screen 18 opens help 7, and screen 28 opens help 15.
         this.openHelp(this.screen == 6?13:(this.screen == 18?7:15));
      }
   }

   private void briefingKey(int keyCode, int action, boolean select) {
      // There are three tabs, 0 to 2; tab 2 holds the option list, and the others scroll the
      // briefing text.
      if(action == LEFT && this.tab > 0) {
         --this.tab;
      } else if(action == RIGHT && this.tab < 2) {
         ++this.tab;
      } else if(keyCode == -7) {
         // Go on: the mission's loading, then the radio message.
         int[] row = MISSIONS[this.mission];
         this.world = new World();
         // The loads include the side's fighter, the enemy fighter, the targets' sprite, 58 for
         // land or 57 for sea, and 59 for night or 2 for day. Mission 3's row {1, 2, 63, 3, 1,
         // ...} loads 48, 47, 63, 58 and 59.
         this.batch(new int[]{23, 33}, new int[]{1, 5, 6, 24, 25, 26, 29, 30, 41, 44, 45, 53, 62, 43, 12, FIGHTER[row[0]], FIGHTER[ENEMY[row[0]]], row[2], row[2] == 63 || row[2] == 64?58:57, row[4] == 1?59:2}, 24);
      } else if(this.tab == 2) {
         this.moveSelection(action, UP, DOWN);
         if(select) {
            this.option();
         }
      } else if(action == UP) {
         --this.textBottom;
      } else if(action == DOWN) {
         ++this.textBottom;
      } else if(select) {
         // Select shows the rest of the typed text at once.
         this.renderer.textFinished = true;
      }
   }

   private void afterStats() {
      if(!this.missionWon) {
         this.show(21);
      } else {
         // Winning unlocks the next mission, at most 10; the tutorial (0) unlocks mission 1.
         this.reached = Math.max(this.reached, Math.min(10, this.mission + 1));
         this.saveProgress();
         // After mission 10 the ending story follows instead of another photo.
         if(this.mission == 10) {
            this.batch(new int[]{34, 35, 27}, new int[]{11, 19}, 22);
         } else {
            ++this.mission;
            this.toPhoto();
         }
      }
   }

   private LqaAnimation fighter(int id) {
      ScreenRenderer r = this.renderer;
      // Any id other than 47, 48 or 49 yields the Zero.
      return id == 47?r.bf109Animation:(id == 48?r.spitfireAnimation:(id == 49?r.p40Animation:r.zeroAnimation));
   }

   private void startFlight() {
      int[] row = MISSIONS[this.mission];
      ScreenRenderer r = this.renderer;
      this.collision = new CollisionUtil(this.world);
      this.collision.bombsLeft = 3;
      this.collision.overlay = row[4] == 1;
      // The player starts at pixel (640, 1700) facing up (direction 0), and its last argument is
      // 1000 where the enemies get 700.
      this.player = new Unit(this.fighter(FIGHTER[row[0]]), 640 * 10000, 1700 * 10000, 0, 1000);
      this.units = new Unit[row[1]];
      for(int i = 0; i < this.units.length; ++i) {
         // Each enemy starts at x 200 to 1079 and y 200 to 799 pixels, facing one of the 8
         // directions at random.
         this.units[i] = new Unit(this.fighter(FIGHTER[ENEMY[row[0]]]), (200 + this.random.nextInt(880)) * 10000, (200 + this.random.nextInt(600)) * 10000, this.random.nextInt(8), 700);
      }

      r.unitCount = this.units.length;
      this.spawnTargets();
      // Missions 5 and 8 add a boat 60 pixels below the player's start; every other mission leaves
      // hud null.
      this.hud = this.mission == 5 || this.mission == 8?new Target(0, r.boatImage, null, this.player.x, this.player.y + 600000, 0):null;
      this.heat = 0;
      this.hits = 0;
      this.elapsedMs = 0L;
      this.timeLimit = row[5] * 1000L;
      this.waveCount = row[6];
      this.planesDown = 0;
      this.shipsSunk = 0;
      this.vehiclesDestroyed = 0;
      this.alive = true;
      this.missionWon = false;
      this.bombReloading = false;
      this.showMarkers = true;
      // The first flak burst comes 3 s into the flight.
      this.nextFlak = this.time + 3000L;
      for(int i = 0; i < 4; ++i) {
         this.flakActive[i] = false;
      }

      r.margin = (byte)r.planeIconImage.getWidth();
      r.birdX = 600;
      r.birdY = 1500;
      // A zero step places the camera, the marker and the gauges before the first paint.
      this.updateFlight(0);
   }

   // The mission's targets spread across the map, every other one heading the other way.
   private void spawnTargets() {
      ScreenRenderer r = this.renderer;
      int id = MISSIONS[this.mission][2];
      this.targets = new Target[MISSIONS[this.mission][3]];
      for(int i = 0; i < this.targets.length; ++i) {
         // Targets spread evenly in x: three of them sit at 200, 493 and 786 pixels.
         int x = (200 + i * 880 / this.targets.length) * 10000;
         int y = (500 + this.random.nextInt(600)) * 10000;
         if(id == 12) {
            // Kind 0 is a boat, 1 a tank or train, and 2 an aircraft; only kind 2 can be shot, and
            // only kinds 0 and 1 are bombed.
            this.targets[i] = new Target(0, r.boatImage, null, x, y, i % 2 * 2);
         } else if(id == 63 || id == 64) {
            this.targets[i] = new Target(1, null, id == 63?r.tankAnimation:r.trainAnimation, x, y, i % 2 * 2);
         } else {
            // Id 51 gives the B-17, 52 the C-47 and 54 the Do 17; any other id alternates the
            // large and small airship.
            Image image = id == 51?r.b17Image:(id == 52?r.c47Image:(id == 54?r.do17Image:(i % 2 == 0?r.airshipLargeImage:r.airshipSmallImage)));
            this.targets[i] = new Target(2, image, null, x, y, i % 2 * 2);
         }
      }

      r.targetCount = this.targets.length;
   }

   private void flightKey(int keyCode, int action) {
      Unit p = this.player;
      // The left soft key pauses at any time; the other keys act only while the player's unitType
      // is 0.
      if(keyCode == -6) {
         this.show(16);
      } else if(p.unitType == 0) {
         if(action == UP) {
            // Directions run clockwise from 0 (up) to 7 (up-left), with even values on the axes.
            p.direction = 0;
         } else if(action == RIGHT) {
            p.direction = 2;
         } else if(action == DOWN) {
            p.direction = 4;
         } else if(action == LEFT) {
            p.direction = 6;
         } else if(keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || keyCode == KEY_NUM7 || keyCode == KEY_NUM9) {
            // 1, 3, 7 and 9 steer diagonally.
            p.direction = keyCode == KEY_NUM1?7:(keyCode == KEY_NUM3?1:(keyCode == KEY_NUM7?5:3));
         } else if(action == FIRE && this.heat <= 90) {
            p.fire(this.time);
            this.heat += 6;
            this.effect(this.renderer.gunSound);
         } else if((keyCode == KEY_NUM0 || keyCode == KEY_POUND || keyCode == KEY_STAR) && this.collision.bombsLeft > 0) {
            this.dropBomb();
         }
      }
   }

   private void dropBomb() {
      World w = this.world;
      // Takes the oldest slot: a free one, else the oldest crater, never a bomb that still falls.
      int slot = 0;
      for(int i = 1; i < 15; ++i) {
         if(w.bombStartTimes[i] < w.bombStartTimes[slot]) {
            slot = i;
         }
      }

      w.bombX[slot] = this.player.x;
      w.bombY[slot] = this.player.y;
      w.bombStartTimes[slot] = this.time;
      // The bomb lands one second after release; bombDrop 0 marks it as not yet landed.
      w.bombTimes[slot] = this.time + 1000L;
      w.bombDrop[slot] = 0L;
      w.bombActive[slot] = true;
      --this.collision.bombsLeft;
      // The reload timer starts only if it is not running, so a second drop does not delay the
      // first refill.
      if(!this.bombReloading) {
         this.bombReloading = true;
         this.reloadStartTime = this.time;
      }
   }

   private void effect(int sound) {
      if(this.soundOn && this.renderer.isSoundIdle()) {
         this.renderer.soundPlayer.play(sound);
      }
   }

   /**
    * Tests each axis separately, so the area is a square; differences are truncated to whole
    * pixels, so with 16 a gap of 15.9 pixels still counts.
    */
   private static boolean near(int x1, int y1, int x2, int y2, int pixels) {
      return Math.abs(x1 - x2) / 10000 < pixels && Math.abs(y1 - y2) / 10000 < pixels;
   }

   private void updateFlight(int dt) {
      World w = this.world;
      Unit p = this.player;
      int width = w.tileWidth * w.tileCount;
      int height = w.tileHeight * w.tileRows;
      this.elapsedMs += dt;
      p.update(this.time, dt);
      // The player stays 16 pixels inside every edge of the map.
      p.x = Math.max(160000, Math.min((width - 16) * 10000, p.x));
      p.y = Math.max(160000, Math.min((height - 16) * 10000, p.y));
      // The camera keeps the player 120 by 160 pixels in, the centre of the 240x320 screen, except
      // near the map's edges.
      w.cameraX = Math.max(0, Math.min((width - 240) * 10000, p.x - 1200000));
      w.cameraY = Math.max(0, Math.min((height - 320) * 10000, p.y - 1600000));
      this.collision.offsetX = w.cameraX;
      this.collision.offsetY = w.cameraY;
      this.heat = Math.max(0, this.heat - dt / 20);
      // The timer restarts after each refill, so three spent bombs come back over 4.5 s.
      if(this.bombReloading && this.time - this.reloadStartTime >= 1500L) {
         ++this.collision.bombsLeft;
         this.bombReloading = this.collision.bombsLeft < 3;
         this.reloadStartTime = this.time;
      }

      // alarm counts the enemies within 300 pixels of the player this frame.
      w.alarm = 0;
      for(int i = 0; i < this.units.length; ++i) {
         Unit u = this.units[i];
         u.update(this.time, dt);
         // Enemies turn back at the edge of the map.
         if(u.x < 0 || u.y < 0 || u.x > width * 10000 || u.y > height * 10000) {
            // An enemy off the map reverses (direction + 4 mod 8) and moves once more at once.
            u.direction = (u.direction + 4) % 8;
            u.update(this.time, dt);
         }

         // A live enemy hit by a shot within 16 pixels explodes and counts as a plane down.
         if(u.unitType == 0 && this.shot(u.x, u.y, 16)) {
            u.explode(this.time);
            ++this.planesDown;
            this.effect(this.renderer.crashSound);
         }

         if(u.unitType == 0 && near(u.x, u.y, p.x, p.y, 300)) {
            ++w.alarm;
         }
      }

      boolean cleared = this.updateTargets(dt, height);
      this.updateBombs();
      this.updateFlak();
      for(int i = 0; i < 40; ++i) {
         // Clouds drift one pixel a frame and wrap at the map's width.
         w.cloudX[i] = (w.cloudX[i] + 1) % width;
      }

      // The needles sweep from 30 degrees (left) to 150 (right): heat, and the time that is left.
      this.heatAngle = 30 + this.heat * 120 / 100;
      this.heatTipX = 28 - 20 * MathUtil.cos(this.heatAngle) / 10000;
      this.heatTipY = 296 - 20 * MathUtil.sin(this.heatAngle) / 10000;
      // The time needle starts at 150 and reaches 30 when the limit is reached; halfway through,
      // it points to 90.
      this.timeAngle = (int)(150L - this.elapsedMs * 120L / this.timeLimit);
      this.timeTipX = 214 - 20 * MathUtil.cos(this.timeAngle) / 10000;
      this.timeTipY = 296 - 20 * MathUtil.sin(this.timeAngle) / 10000;
      this.renderer.gaugeTime = this.time;
      // Loss is checked first, so if the player's unitType is 3 or time has run out, the mission
      // is lost even when the last target fell in the same frame.
      if(p.unitType == 3 || this.elapsedMs >= this.timeLimit) {
         this.endFlight(false);
      } else if(cleared) {
         this.endFlight(true);
      }
   }

   // Whether one of the player's shots is within the distance; that shot is spent.
   private boolean shot(int x, int y, int pixels) {
      // There are six shot slots; the first match is spent, so one shot downs at most one thing.
      for(int i = 0; i < 6; ++i) {
         if(this.player.shotActive[i] && near(this.player.shotX[i], this.player.shotY[i], x, y, pixels)) {
            this.player.shotActive[i] = false;
            return true;
         }
      }

      return false;
   }

   // Moves the targets, and answers whether the last wave is destroyed.
   private boolean updateTargets(int dt, int height) {
      boolean left = false;
      for(int i = 0; i < this.targets.length; ++i) {
         Target t = this.targets[i];
         // Aircraft pass 300 to update and the other kinds 150.
         t.update(this.time, dt, t.kind == 2?300:150);
         // Targets turn back within 100 pixels of the top or bottom of the map.
         if(t.y < 1000000) {
            t.side = 2;
         } else if(t.y > (height - 100) * 10000) {
            t.side = 0;
         }

         // A state below 20 counts as still standing, both here and for bombs and the marker.
         if(t.kind == 2 && t.state < 20 && this.shot(t.x, t.y, 24)) {
            t.destroy(this.time);
            ++this.planesDown;
            this.effect(this.renderer.crashSound);
         }

         if(t.state < 20 && !left) {
            left = true;
            this.markerX = t.x;
            this.markerY = t.y;
         }
      }

      // When a wave is gone and more remain, the next one spawns, and the mission goes on that
      // frame.
      if(!left && this.waveCount > 0) {
         --this.waveCount;
         this.spawnTargets();
         return false;
      }

      return !left;
   }

   // A landed bomb destroys the boats and vehicles it falls on.
   private void updateBombs() {
      World w = this.world;
      for(int i = 0; i < 15; ++i) {
         // A bomb lands once the clock reaches its landing time; bombDrop then holds the time of
         // landing for the crater and its glow.
         if(w.bombActive[i] && this.time >= w.bombTimes[i]) {
            w.bombActive[i] = false;
            w.bombDrop[i] = this.time;
            this.effect(MISSIONS[this.mission][2] == 12?this.renderer.waterBombSound:this.renderer.bombSound);
            for(int j = 0; j < this.targets.length; ++j) {
               Target t = this.targets[j];
               // Every boat or vehicle within 24 pixels of the landing point is destroyed, so one
               // bomb can count several.
               if(t.kind != 2 && t.state < 20 && near(t.x, t.y, w.bombX[i], w.bombY[i], 24)) {
                  t.destroy(this.time);
                  if(t.kind == 0) {
                     ++this.shipsSunk;
                  } else {
                     ++this.vehiclesDestroyed;
                  }
               }
            }
         }
      }
   }

   // A burst every 1.5 s near the player; one that bursts on the plane hits it, the fifth hit downs it.
   private void updateFlak() {
      Unit p = this.player;
      if(this.time >= this.nextFlak) {
         // A burst takes the first free slot; if all four are bursting, that turn passes without
         // one.
         this.nextFlak = this.time + 1500L;
         for(int i = 0; i < 4; ++i) {
            if(!this.flakActive[i]) {
               this.flakActive[i] = true;
               this.flakStart[i] = this.time;
               // Each burst lands up to 60 pixels from the player on each axis.
               this.flakX[i] = p.x + (this.random.nextInt(121) - 60) * 10000;
               this.flakY[i] = p.y + (this.random.nextInt(121) - 60) * 10000;
               break;
            }
         }
      }

      for(int i = 0; i < 4; ++i) {
         // A burst resolves 600 ms after it starts and hits if the player is then within 20 pixels
         // of it.
         if(this.flakActive[i] && this.time - this.flakStart[i] >= 600L) {
            this.flakActive[i] = false;
            if(p.unitType == 0 && near(this.flakX[i], this.flakY[i], p.x, p.y, 20)) {
               this.hit();
            }
         }
      }
   }

   private void hit() {
      ++this.hits;
      if(this.hits == 1) {
         // The first hit loads resource 28, which FLIGHT_IDS releases when the flight ends.
         this.renderer.loadResource(28);
      }

      if(this.hits >= 5) {
         this.player.explode(this.time);
         this.effect(this.renderer.motorSound);
      }
   }

   private void endFlight(boolean won) {
      this.missionWon = won;
      // alive is true only if the player's unitType is still 0 when the flight ends.
      this.alive = this.player.unitType == 0;
      this.show(27);
   }

   private void addScore(String name, int score) {
      // The table grows by one row up to five; when it is full, the lowest row drops off.
      int count = Math.min(5, this.scores.length + 1);
      String[][] rows = new String[count][];
      int at = 0;
      for(int i = 0; i < count; ++i) {
         // The new row goes before the first lower score, so equal scores keep the older row
         // first. From 900 and 500, adding 700 gives 900, 700, 500. Once the new row is placed, at
         // lags i and the old rows are copied.
         if(at == i && (i == this.scores.length || Integer.parseInt(this.scores[i][1]) < score)) {
            rows[i] = new String[]{name, String.valueOf(score)};
         } else {
            rows[i] = this.scores[at++];
         }
      }

      this.scores = rows;
   }

   // One record: the mission reached, then a name and a score a line for each row of the table.
   private void loadProgress() {
      // These defaults stand if there is no record or if reading it fails.
      this.reached = 1;
      this.scores = new String[0][];
      try {
         RecordStore store = RecordStore.openRecordStore("progress", true);
         if(store.getNumRecords() > 0) {
            String[] lines = MathUtil.readLines(store.getRecord(1), 11);
            this.reached = Integer.parseInt(lines[0]);
            int rows = 0;
            // Rows are counted until an empty name line, up to five, within the 11 lines read.
            while(rows < 5 && lines[1 + rows * 2].length() > 0) {
               ++rows;
            }

            this.scores = new String[rows][];
            for(int i = 0; i < rows; ++i) {
               this.scores[i] = new String[]{lines[1 + i * 2], lines[2 + i * 2]};
            }
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   private void saveProgress() {
      try {
         // The first line is reached, and each row adds a name line and a score line, the layout
         // loadProgress reads.
         StringBuffer text = new StringBuffer().append(this.reached);
         for(int i = 0; i < this.scores.length; ++i) {
            text.append('\n').append(this.scores[i][0]).append('\n').append(this.scores[i][1]);
         }

         byte[] data = text.toString().getBytes("UTF-8");
         RecordStore store = RecordStore.openRecordStore("progress", true);
         // The first save adds record 1, and later saves replace it.
         if(store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }
   }
}
