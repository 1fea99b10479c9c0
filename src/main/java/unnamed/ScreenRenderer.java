/*
 * Loads and frees the game's fonts, images, animations and sounds by numeric id, and draws every
 * menu, story, briefing, options, score, popup and in-flight screen onto a 240x320 canvas.
 * GameCanvas drives it: loading code calls loadResource or releaseResource once per id, and each
 * call advances frame toward frameMax and repaints. The draw methods read GameCanvas state such as
 * screen, mission, time, selectedOption, textBottom, world, units and targets, and several write
 * textBottom or pendingSound back. Typing progress (titleLength, bodyLength, nextTypeTime,
 * textFinished) and blink timing persist across frames, and this class only advances them. Each
 * draw method needs its fonts, images and strings loaded first, so loadStrings and the matching
 * loadResource ids must run before any screen is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenRenderer {

   /**
    * Owning canvas. Draw methods read its game state, and drawPanel, drawPanelColored and the
    * sound toggles write textBottom or pendingSound back into it.
    */
   private GameCanvas canvas;
   /**
    * Appended to "foto_mision" in loadResource(15). It starts at 1, so unless a caller changes it,
    * id 15 loads foto_mision1.png.
    */
   public byte missionIndex;
   /**
    * Never loaded in this class. drawTitleBackground centres it on the screen and
    * releaseResource(0) drops it.
    */
   public Image backgroundImage;
   private Image exitImage;
   private Image baseImage;
   private LqaAnimation tabAnimation;
   private Image missionPhoto;
   private Image mapImage;
   private Image splashImage;
   private Image crystalImage;
   public Image craterImage;
   public Image nightImage;
   public Image footprintImage;
   /**
    * Width of frame 0 of the tank animation, set by loadResource(63). drawFootprints shifts each
    * footprint column left by this many pixels, so it stays 0 until id 63 has run.
    */
   public int tankWidth;
   private Image popupImage;
   public Image b17Image;
   public Image do17Image;
   public Image airshipLargeImage;
   public Image airshipSmallImage;
   public Image boatImage;
   public Image c47Image;
   public Image bomberShadowImage;
   /**
    * Border thickness in pixels for the nine-slice popup drawn by drawFrame. The popup image must
    * be wider and taller than twice this value (24 px at the default 12).
    */
   public byte cellSize;
   public Image splashCoverImage;
   public Image menuImage;
   public Image planeIconImage;
   public Image aceImage;
   public Image planeImage;
   public Image menuBackImage;
   /**
    * Extra left indent for drawMessageBox. It is subtracted from the wrap width and added to the
    * text x, so raising it narrows the text column by the same amount.
    */
   public byte margin;
   private LqaAnimation gaugeAnimation;
   private LqaAnimation shotAnimation;
   private LqaAnimation cloudAnimation;
   private LqaAnimation shadowAnimation;
   private LqaAnimation birdAnimation;
   public LqaAnimation fireballAnimation;
   public LqaAnimation planeEffectAnimation;
   private LqaAnimation iconAnimation;
   public LqaAnimation explosionGlowAnimation;
   public LqaAnimation bombAnimation;
   public LqaAnimation seaAnimation;
   private LqaAnimation pageAnimation;
   public LqaAnimation flakAnimation;
   public LqaAnimation tankAnimation;
   public LqaAnimation trainAnimation;
   public LqaAnimation bf109Animation;
   public LqaAnimation spitfireAnimation;
   public LqaAnimation p40Animation;
   public LqaAnimation zeroAnimation;
   /**
    * Animation time passed to every gaugeAnimation.drawAnimated call in drawGauges. This class
    * never advances it, so callers must update it for the gauges to animate.
    */
   public long gaugeTime;
   /**
    * Counts of live entries in canvas.units and canvas.targets. The overlay, arrow and release
    * loops index exactly this many entries, so each must not exceed its array's length.
    */
   public int unitCount;
   public int targetCount;
   /**
    * Height of the tab strip, taken from frame 0 of the tab animation in loadResource(23). The
    * tabbed screens clip the page below it and place their header text at half of it.
    */
   private short headerHeight;
   private short mapHeight;
   private short mapWidth;
   /**
    * Size of one bomb icon from loadResource(44). drawIconRow spaces icons by iconWidth and clips
    * each to one icon.
    */
   private byte iconWidth;
   private byte iconHeight;
   /**
    * Milliseconds between revealed characters in drawTypedPage, drawTypedDialog and drawTypedLine.
    * It is static, so one change affects all three.
    */
   public static int typeDelay = 80;
   /**
    * canvas.time after which the next character may be revealed. It is reset to canvas.time +
    * typeDelay after every step.
    */
   private long nextTypeTime;
   /**
    * Number of characters revealed so far. drawTypedDialog also counts with titleLength, and
    * drawTypedLine counts with bodyLength, so a caller reusing them must zero them between texts.
    */
   public int titleLength;
   public int bodyLength;
   /**
    * Set once all typed text has been revealed. While true, drawTypedPage and drawTypedLine show
    * the full text at once, and nothing in this class clears it.
    */
   public boolean textFinished;
   /**
    * Animation state for the < and > marks beside the selected main menu item. drawScrollArrows
    * moves leftX and rightX by scrollSpeed and decays scrollSpeed on every call.
    */
   public int scrollSpeed;
   public int leftX;
   public int rightX;
   public int lineSpacing;
   public int panelMargin;
   /**
    * The 175 lines of idioma.dat, read by loadStrings. Every label is looked up by a fixed index,
    * so that file's line order is part of the layout.
    */
   public String[] strings;
   /**
    * Labels for the current option list. initOptionList fills slots 0 to 3; other callers may
    * replace the array, and drawChoiceLine uses its length for the right arrow.
    */
   public String[] optionLabels;
   /**
    * Width of the grey highlight bar in drawOptionList. It is centred at (240 - labelWidth) / 2.
    */
   public int labelWidth;
   public SsfFont smallFont;
   public SsfFont mainFont;
   public SsfFont diaryFont;
   public SsfFont textFont;
   /**
    * Cached font heights, each copied when its font loads. They drive most vertical layout and
    * stay 0 until the font's id has been loaded.
    */
   public int smallLineHeight;
   public int mainLineHeight;
   public int diaryLineHeight;
   public int textLineHeight;
   public SoundPlayer soundPlayer;
   /**
    * SoundPlayer handles returned by load. The music handles and writeSound start at -1, while
    * gunSound, bombSound, waterBombSound, crashSound, motorSound and flyMusic keep Java's default
    * 0 until loaded.
    */
   public int menuMusic;
   public int gunSound;
   public int bombSound;
   public int waterBombSound;
   public int crashSound;
   public int motorSound;
   public int flyMusic;
   public int winMusic;
   public int loseMusic;
   public int percussionMusic;
   public int writeSound;
   /**
    * Blink phase shared by every screen that calls updateBlink, so all blinking prompts flash in
    * step.
    */
   private boolean cursorBlinkOn;
   private long blinkOnTime;
   private long blinkOffTime;
   public ResourceLoader resources;
   /**
    * Loading progress: both loadResource and releaseResource add one while it is below frameMax.
    * drawLoadingText picks its dot count from frame % 3.
    */
   public int frame;
   public int frameMax;
   public byte footprintWidth;
   public byte footprintHeight;
   /**
    * Y of the top-centred menu_b image in drawChoiceLine and drawEndText. drawMainMenu fixes it at
    * -7 instead.
    */
   public byte menuBackY;
   /**
    * Gap between the bottom soft key labels and the screen's lower edge.
    */
   public int lineGap;
   /**
    * Full texts and their revealed prefixes. drawTypedPage fills titleShown and bodyShown from
    * titleText and bodyText, while drawTypedDialog and drawTypedLine write their own texts into
    * titleShown.
    */
   public String titleText;
   public String titleShown;
   public String bodyText;
   public String bodyShown;
   /**
    * Top y and block height of the scrolling story text in drawStoryScreen. A caller moves
    * storyTop to scroll it.
    */
   public int storyTop;
   public String introStory;
   public String endingStory;
   public int storyHeight;
   /**
    * Bird position in world pixels. drawBirds subtracts the camera and moves it one pixel up and
    * left per drawn frame.
    */
   public int birdX;
   public int birdY;


   /**
    * Only sets defaults and creates the SoundPlayer and ResourceLoader. No file is read until
    * loadStrings and loadResource are called.
    */
   public ScreenRenderer(GameCanvas canvas) {
      this.missionIndex = 1;
      this.backgroundImage = null;
      this.exitImage = null;
      this.baseImage = null;
      this.tabAnimation = null;
      this.missionPhoto = null;
      this.mapImage = null;
      this.splashImage = null;
      this.crystalImage = null;
      this.craterImage = null;
      this.nightImage = null;
      this.footprintImage = null;
      this.tankWidth = 0;
      this.popupImage = null;
      this.b17Image = null;
      this.do17Image = null;
      this.airshipLargeImage = null;
      this.airshipSmallImage = null;
      this.boatImage = null;
      this.c47Image = null;
      this.bomberShadowImage = null;
      // A 12 px border matches the popup image's edge strips used by drawFrame.
      this.cellSize = 12;
      this.splashCoverImage = null;
      this.menuImage = null;
      this.planeIconImage = null;
      this.aceImage = null;
      this.planeImage = null;
      this.menuBackImage = null;
      this.margin = 0;
      this.gaugeAnimation = null;
      this.shotAnimation = null;
      this.cloudAnimation = null;
      this.shadowAnimation = null;
      this.birdAnimation = null;
      this.fireballAnimation = null;
      this.planeEffectAnimation = null;
      this.iconAnimation = null;
      this.explosionGlowAnimation = null;
      this.bombAnimation = null;
      this.seaAnimation = null;
      this.pageAnimation = null;
      this.flakAnimation = null;
      this.tankAnimation = null;
      this.trainAnimation = null;
      this.headerHeight = 0;
      this.mapHeight = 0;
      this.mapWidth = 0;
      this.iconWidth = 0;
      this.iconHeight = 0;
      this.nextTypeTime = 0L;
      this.titleLength = 0;
      this.bodyLength = 0;
      this.textFinished = false;
      // lineGap 4 lifts every bottom soft key label 4 px off the screen's lower edge.
      this.lineSpacing = 8;
      this.panelMargin = 20;
      this.strings = null;
      this.optionLabels = null;
      this.soundPlayer = new SoundPlayer();
      this.menuMusic = -1;
      this.winMusic = -1;
      this.loseMusic = -1;
      this.percussionMusic = -1;
      this.writeSound = -1;
      this.blinkOnTime = 0L;
      this.blinkOffTime = 0L;
      this.frame = 0;
      this.frameMax = 0;
      this.footprintWidth = 0;
      this.footprintHeight = 0;
      this.menuBackY = 0;
      this.lineGap = 4;
      this.canvas = canvas;
      this.resources = new ResourceLoader();
   }

   public final void loadStrings() {
      // Reads exactly 175 lines, so indices 0 to 174 are valid and every fixed index used
      // elsewhere must stay below 175.
      this.strings = MathUtil.readLines(this.resources.readFile("idioma.dat"), 175);
      // This exact text is what drawMainMenu compares labels against with equals to give that item
      // style -1, so the two literals must stay identical.
      this.strings[173] = "更多游戏";
      this.strings[57] = "此游戏教学将向你介绍二战风云-空中警戒的基本操作和策略。";
      this.introStory = this.strings[42] + "\n" + this.strings[43] + "\n" + this.strings[44] + "\n" + this.strings[45] + "\n"
                  + this.strings[46];
      this.endingStory = this.strings[133] + "\n" + this.strings[134] + "\n" + this.strings[135];
      // Entry 92 is overwritten after the stories are built; neither story uses it. drawAboutPanel
      // shows this text.
      this.strings[92] = "二战风云-空中警戒\n\n内容提供\n示例游戏工作室\n\n客服电话\n000-0000000";
   }

   /**
    * Loads the single resource for one id into its field. Ids without a case, such as 2, 9 or 61,
    * load nothing but still advance frame and repaint, so the loading screen counts them too.
    */
   public final void loadResource(int id) {
      switch(id) {
      case 0:
         this.crystalImage = this.resources.loadImage("cristalRoto.png");
         break;
      case 1:
         this.shadowAnimation = new LqaAnimation(this.resources.readFile("sombra.lqa"));
         break;
      case 2:
      case 3:
      case 4:
      case 9:
      case 16:
      case 17:
      case 18:
      case 21:
      default:
         break;
      case 5:
         this.planeEffectAnimation = new LqaAnimation(this.resources.readFile("planeEfects.lqa"));
         break;
      case 6:
         this.fireballAnimation = new LqaAnimation(this.resources.readFile("bolafuego.lqa"));
         break;
      case 7:
         this.popupImage = this.resources.loadImage("popup1.png");
         break;
      case 8:
         this.splashCoverImage = this.resources.loadImage("splash_cover.png");
         break;
      case 10:
         // The two nested arrays are single-colour palettes passed to SsfFont, and mainLineHeight
         // caches its height for layout.
         this.mainFont = new SsfFont(this.resources.readFile("1942.ssf"), new int[][]{new int[]{12823166}, new int[]{16758016}});
         this.mainLineHeight = this.mainFont.height;
         this.mainFont.measure("W".toCharArray());
         break;
      case 11:
         // This and ids 19 and 20 call mainFont.measure, so id 10 must be loaded before them or
         // the call fails on a null mainFont.
         this.smallFont = new SsfFont(this.resources.readFile("letter.ssf"), null);
         this.smallLineHeight = this.smallFont.height;
         this.mainFont.measure("W".toCharArray());
         break;
      case 12:
         this.boatImage = this.resources.loadImage("lancha.png");
         break;
      case 13:
         this.baseImage = this.resources.loadImage("base_fotos.png");
         break;
      case 14:
         this.menuImage = this.resources.loadImage("menu.png");
         this.menuBackImage = this.resources.loadImage("menu_b.png");
         break;
      case 15:
         this.missionPhoto = this.resources.loadImage("foto_mision" + this.missionIndex + ".png");
         break;
      case 19:
         this.diaryFont = new SsfFont(this.resources.readFile("diary.ssf"), new int[][]{new int[]{16777215}, new int[]{16758272}});
         this.diaryLineHeight = this.diaryFont.height;
         this.mainFont.measure("W".toCharArray());
         break;
      case 20:
         this.textFont = new SsfFont(this.resources.readFile("ateam.ssf"), new int[][]{new int[]{16777215}, new int[]{16758016}});
         this.textLineHeight = this.textFont.height;
         this.mainFont.measure("W".toCharArray());
         break;
      case 22:
         this.pageAnimation = new LqaAnimation(this.resources.readFile("hoja.lqa"));
         break;
      case 23:
         // Each font is loaded here only when missing. If id 19 already ran, its diary palette is
         // kept; otherwise the diary font gets a second colour of 0.
         if(this.diaryFont == null) {
            this.diaryFont = new SsfFont(this.resources.readFile("diary.ssf"), new int[][]{new int[]{16777215}, new int[]{0}});
            this.diaryLineHeight = this.diaryFont.height;
         }

         if(this.smallFont == null) {
            this.smallFont = new SsfFont(this.resources.readFile("letter.ssf"), null);
            this.smallLineHeight = this.smallFont.height;
         }

         this.tabAnimation = new LqaAnimation(this.resources.readFile("pestanas.lqa"));
         // The byte cast keeps the low 8 bits of the tab frame extent, so the header height is
         // correct only for extents up to 127.
         this.headerHeight = (short)((byte)this.tabAnimation.frameExtent(0));
         // Mission 6 reuses map7.png. Every other mission loads map<mission>.png, e.g. mission 3
         // loads map3.png.
         if(this.canvas.mission != 6) {
            this.mapImage = this.resources.loadImage("map" + this.canvas.mission + ".png");
         } else {
            this.mapImage = this.resources.loadImage("map7.png");
         }

         // The map size is cached for drawMapPage's outline rectangle. The short casts hold the
         // image sizes this screen uses.
         this.mapHeight = (short)this.mapImage.getHeight();
         this.mapWidth = (short)this.mapImage.getWidth();
         break;
      case 24:
         this.gaugeAnimation = new LqaAnimation(this.resources.readFile("gauges.lqa"));
         this.gaugeAnimation.frameWidth(0);
         this.gaugeAnimation.frameHeight(0);
         break;
      case 25:
         this.shotAnimation = new LqaAnimation(this.resources.readFile("disparos.lqa"));
         break;
      case 26:
         this.explosionGlowAnimation = new LqaAnimation(this.resources.readFile("glow_explosiones.lqa"));
         break;
      case 27:
         this.splashImage = this.resources.loadImage("splash_die.png");
         break;
      case 28:
         this.crystalImage = this.resources.loadImage("cristalRoto.png");
         break;
      case 29:
         this.bombAnimation = new LqaAnimation(this.resources.readFile("bomba.lqa"));
         // The 15-slot bomb arrays are created only when bombX is null. releaseResource(29) nulls
         // them, so the next id 29 allocates fresh ones, while a repeated load keeps the current
         // arrays.
         if(this.canvas.world.bombX == null) {
            this.canvas.world.bombX = new int[15];
            this.canvas.world.bombY = new int[15];
            this.canvas.world.bombZ = new int[15];
            this.canvas.world.bombSpeed = new int[15];
            this.canvas.world.bombTimes = new long[15];
            this.canvas.world.bombStartTimes = new long[15];
            this.canvas.world.bombSpawn = new long[15];
            this.canvas.world.bombDrop = new long[15];
            this.canvas.world.bombActive = new boolean[15];
         }

         // world.reset() runs on every id 29 load, including when the arrays already existed.
         this.canvas.world.reset();
         this.craterImage = this.resources.loadImage("crater.png");
         break;
      case 30:
         this.cloudAnimation = new LqaAnimation(this.resources.readFile("nubes.lqa"));
         break;
      case 31:
         this.resources.loadImage("cruzroja.png");
         break;
      case 32:
         // Music files load with mode 0 and the wav effects with mode 3. The null check skips
         // loading and leaves the handle at its previous value.
         if(this.soundPlayer != null) {
            this.menuMusic = this.soundPlayer.load(this.resources.readSound("menu.mid"), 0);
         }
         break;
      case 33:
         if(this.soundPlayer != null) {
            this.percussionMusic = this.soundPlayer.load(this.resources.readSound("percusion.mid"), 0);
         }
         break;
      case 34:
         if(this.soundPlayer != null) {
            this.winMusic = this.soundPlayer.load(this.resources.readSound("win.mid"), 0);
         }
         break;
      case 35:
         if(this.soundPlayer != null) {
            this.loseMusic = this.soundPlayer.load(this.resources.readSound("lose.mid"), 0);
         }
         break;
      case 36:
         if(this.soundPlayer != null) {
            this.gunSound = this.soundPlayer.load(this.resources.readSound("gun.wav"), 3);
         }
         break;
      case 37:
         if(this.soundPlayer != null) {
            this.bombSound = this.soundPlayer.load(this.resources.readSound("bomb.wav"), 3);
         }
         break;
      case 38:
         if(this.soundPlayer != null) {
            this.waterBombSound = this.soundPlayer.load(this.resources.readSound("waterbomb.wav"), 3);
         }
         break;
      case 39:
         if(this.soundPlayer != null) {
            this.crashSound = this.soundPlayer.load(this.resources.readSound("crash.wav"), 3);
         }
         break;
      case 40:
         if(this.soundPlayer != null) {
            this.writeSound = this.soundPlayer.load(this.resources.readSound("write.wav"), 3);
         }
         break;
      case 41:
         this.birdAnimation = new LqaAnimation(this.resources.readFile("pajaros.lqa"));
         break;
      case 42:
         if(this.soundPlayer != null) {
            this.motorSound = this.soundPlayer.load(this.resources.readSound("motorcrush.wav"), 3);
         }
         break;
      case 43:
         if(this.soundPlayer != null) {
            // This track is read by MathUtil.readFile from a root path rather than through
            // ResourceLoader, and it loads with mode 4.
            this.flyMusic = this.soundPlayer.load(MathUtil.readFile("/1942.3gp"), 4);
         }
         break;
      case 44:
         this.iconAnimation = new LqaAnimation(this.resources.readFile("iconoBomba.lqa"));
         this.iconWidth = (byte)this.iconAnimation.frameWidth(0);
         this.iconHeight = (byte)this.iconAnimation.frameHeight(0);
         break;
      case 45:
         // Picks the plane icon by canvas.mission. Missions 1 to 10 each have a file, and any
         // other value uses usac.png, the same as mission 6.
         switch(this.canvas.mission) {
         case 1:
            this.planeIconImage = this.resources.loadImage("britishc.png");
            break;
         case 2:
            this.planeIconImage = this.resources.loadImage("germanc.png");
            break;
         case 3:
            this.planeIconImage = this.resources.loadImage("britishp.png");
            break;
         case 4:
            this.planeIconImage = this.resources.loadImage("germanp.png");
            break;
         case 5:
            this.planeIconImage = this.resources.loadImage("japanp.png");
            break;
         case 6:
            this.planeIconImage = this.resources.loadImage("usac.png");
            break;
         case 7:
            this.planeIconImage = this.resources.loadImage("usap.png");
            break;
         case 8:
            this.planeIconImage = this.resources.loadImage("japanc.png");
            break;
         case 9:
            this.planeIconImage = this.resources.loadImage("british.png");
            break;
         case 10:
            this.planeIconImage = this.resources.loadImage("usa.png");
            break;
         default:
            this.planeIconImage = this.resources.loadImage("usac.png");
         }
         break;
      case 46:
         this.aceImage = this.resources.loadImage("ace.png");
         break;
      case 47:
         this.bf109Animation = new LqaAnimation(this.resources.readFile("bf109.lqa"));
         break;
      case 48:
         this.spitfireAnimation = new LqaAnimation(this.resources.readFile("spitfire.lqa"));
         break;
      case 49:
         this.p40Animation = new LqaAnimation(this.resources.readFile("P40.lqa"));
         break;
      case 50:
         this.zeroAnimation = new LqaAnimation(this.resources.readFile("Zero.lqa"));
         break;
      case 51:
         this.b17Image = this.resources.loadImage("B17.png");
         break;
      case 52:
         this.c47Image = this.resources.loadImage("C47.png");
         break;
      case 53:
         // This borrows world.animations[1] instead of reading a file, and releaseResource(53)
         // drops only this reference.
         this.seaAnimation = this.canvas.world.animations[1];
         break;
      case 54:
         this.do17Image = this.resources.loadImage("Do17.png");
         break;
      case 55:
         this.airshipLargeImage = this.resources.loadImage("dirigiblegrande.png");
         this.airshipSmallImage = this.resources.loadImage("dirigiblepequenno.png");
         break;
      case 56:
         this.splashImage = this.resources.loadImage("splash_win.png");
         break;
      case 57:
         this.bomberShadowImage = this.resources.loadImage("sombra_bombardero.png");
         break;
      case 58:
         this.footprintImage = this.resources.loadImage("huella.png");
         // The byte casts keep the footprint size for drawFootprints, which steps footprints by
         // footprintHeight.
         this.footprintHeight = (byte)this.footprintImage.getHeight();
         this.footprintWidth = (byte)this.footprintImage.getWidth();
         break;
      case 59:
         this.nightImage = this.resources.loadImage("night.png");
         break;
      case 60:
         this.resources.loadImage("trans.png");
         break;
      case 62:
         this.flakAnimation = new LqaAnimation(this.resources.readFile("explosion-antiaerea.lqa"));
         break;
      case 63:
         this.tankAnimation = new LqaAnimation(this.resources.readFile("tank.lqa"));
         // Frame 0's width becomes the footprint offset used by drawFootprints.
         this.tankWidth = this.tankAnimation.frameWidth(0);
         break;
      case 64:
         this.trainAnimation = new LqaAnimation(this.resources.readFile("train.lqa"));
         break;
      case 75:
         if(this.soundPlayer != null) {
            this.soundPlayer.load(this.resources.readSound("logo.mid"), 0);
         }
      }

      // Progress stops at frameMax, so extra ids past the planned count leave frame unchanged.
      if(this.frame < this.frameMax) {
         ++this.frame;
      }

      // Repaints the loading screen after every id, so each load shows a progress step.
      this.canvas.loadingScreen.repaintFrame();
   }

   // Draws the remaining bomb icons and, while reloading, the animated one after them.
   private void drawIconRow(Graphics g, byte count, int x, int y, boolean reloading, long now, long startTime, byte mode) {
      resetClip(g);
      // Icons are drawn only for mode 0. Any other iconStyle draws nothing.
      if(mode == 0) {
         for(int i = 0; i < count; ++i) {
            // Icon i sits at x + 10 + i * iconWidth. With x 10 and iconWidth 12, three bombs land
            // at 20, 32 and 44, and the reloading icon then goes at 56.
            g.setClip(x + (this.iconWidth * i + 10), y, this.iconWidth, this.iconHeight);
            this.iconAnimation.draw(g, 0, x + (this.iconWidth * i + 10), y, 0);
         }

         // The animated icon takes the slot right after the last full one. Its time is now -
         // startTime, so the reload animation starts from frame time 0.
         if(reloading && count > -1) {
            this.iconAnimation.drawAnimated(g, 0, now - startTime, x + (this.iconWidth * count + 10), y, false, 0);
         }
      }

   }

   /**
    * Draws the three-tab briefing screen. Tab 0 is the typed text page, tab 1 the map page and tab
    * 2 the options page; any other value draws only the header, the page background and the
    * footer.
    */
   public final void drawTabbedScreen(Graphics g, byte tab) {
      resetClip(g);
      // The header strip is filled in the current colour. The page image is then clipped below it,
      // and the tab frame is clipped to it so neither overdraws the other.
      g.setClip(0, 0, 240, this.headerHeight);
      g.fillRect(0, 0, 240, this.headerHeight);
      g.setClip(0, this.headerHeight, 240, 320 - this.headerHeight);
      this.pageAnimation.draw(g, 0, 0, 0, 0);
      g.setClip(0, 0, 240, this.headerHeight);
      this.tabAnimation.draw(g, tab, 0, 0, 0);
      switch(tab) {
      case 0:
         this.drawTypedPage(g);
         break;
      case 1:
         this.drawMapPage(g);
         break;
      case 2:
         this.drawOptionsPage(g);
      }

      // The footer is strings[169], placed three character widths from the left and lineGap above
      // the bottom.
      this.smallFont.drawText(g, this.strings[169].toCharArray(), this.smallFont.charWidth * 3, 320 - this.smallLineHeight - this.lineGap, 20);
   }

   /**
    * Builds the briefing options. The array has five slots but optionCount is set to 4, so drawing
    * loops reach only slots 0 to 3 and slot 4 stays null.
    */
   public final void initOptionList() {
      this.optionLabels = new String[5];
      this.canvas.optionCount = this.optionLabels.length;
      this.canvas.optionCount -= 1;
      this.canvas.selectedOption = 0;
      // Slots 0 to 2 show each setting's current state: sound uses strings 25 or 24, typing 3 or
      // 4, music 16 or 17. The toggle methods must use the same pairs to keep the labels
      // consistent.
      if(this.canvas.soundOn) {
         this.optionLabels[0] = this.strings[25];
      } else {
         this.optionLabels[0] = this.strings[24];
      }

      if(this.canvas.typingOn) {
         this.optionLabels[1] = this.strings[3];
      } else {
         this.optionLabels[1] = this.strings[4];
      }

      if(this.canvas.musicOn) {
         this.optionLabels[2] = this.strings[16];
      } else {
         this.optionLabels[2] = this.strings[17];
      }

      this.optionLabels[3] = this.strings[7];
   }

   /**
    * Flips typingOn and relabels with strings[3]/[4], the same pair initOptionList uses for slot 1.
    */
   public final void toggleOptionTyping(int index) {
      this.canvas.typingOn = !this.canvas.typingOn;
      if(this.canvas.typingOn) {
         this.optionLabels[index] = this.strings[3];
      } else {
         this.optionLabels[index] = this.strings[4];
      }
   }

   /**
    * Flips musicOn and relabels with strings[16]/[17], the same pair initOptionList uses for
    * slot 2.
    */
   public final void toggleOptionMusic(int index) {
      this.canvas.musicOn = !this.canvas.musicOn;
      if(this.canvas.musicOn) {
         this.optionLabels[index] = this.strings[16];
         // Turning music on resumes the track only on screen 6 (percussion) or 18 (menu) and
         // records it in pendingSound. Any other screen only clears pendingSound.
         if(this.canvas.screen == 6) {
            this.soundPlayer.resume(this.percussionMusic);
            this.canvas.pendingSound = this.percussionMusic;
         } else if(this.canvas.screen == 18) {
            this.soundPlayer.resume(this.menuMusic);
            this.canvas.pendingSound = this.menuMusic;
         } else {
            this.canvas.pendingSound = -1;
         }
      } else {
         this.optionLabels[index] = this.strings[17];
         // Turning music off pauses the matching track only if it is playing, and always clears
         // pendingSound.
         if(this.canvas.screen == 6) {
            if(this.soundPlayer.isPlaying(this.percussionMusic)) {
               this.soundPlayer.pause(this.percussionMusic);
            }
         } else if(this.canvas.screen == 18 && this.soundPlayer.isPlaying(this.menuMusic)) {
            this.soundPlayer.pause(this.menuMusic);
         }

         this.canvas.pendingSound = -1;
      }

   }

   private void drawOptionsPage(Graphics g) {
      resetClip(g);
      this.smallFont.setStyle(g, 5);
      // The options title is strings[2], drawn 220 px from the left at half the header height.
      this.smallFont.drawText(g, this.strings[2].toCharArray(), 220, this.headerHeight / 2, 10);
      this.drawOptionList(g);
   }

   private void drawMapPage(Graphics g) {
      resetClip(g);
      // The title is centred at x 120, and the mission text below it is strings[156 + mission],
      // e.g. mission 3 shows strings[159] in a 210 x 240 block.
      this.smallFont.drawText(g, this.strings[28].toCharArray(), 120, this.headerHeight / 2 - 6, 3);
      this.diaryFont.drawBlock(g, this.strings[156 + this.canvas.mission].toCharArray(), 30, this.headerHeight - 2, 210, 240, 20);
      resetClip(g);
      g.setColor(0);
      // The map is drawn top-centred at (120, 64), anchor 17 being TOP|HCENTER, so the black
      // outline starts at 120 - mapWidth / 2 to frame it exactly.
      g.drawRect(120 - this.mapWidth / 2, 64, this.mapWidth, this.mapHeight);
      g.drawImage(this.mapImage, 120, 64, 17);
      // The prompt strings[22] flashes near the bottom right on the shared blink cycle.
      this.updateBlink();
      if(this.cursorBlinkOn) {
         this.smallFont.drawText(g, this.strings[22].toCharArray(), 240 - this.smallFont.charWidth * 3, 320 - this.smallLineHeight - this.lineGap, 24);
      }

   }

   private void drawCrystal(Graphics g) {
      // Draws nothing while the player is hidden or the crystal image is unloaded; otherwise the
      // image's top-left corner goes at the player's screen position.
      if(this.canvas.player.visible) {
         resetClip(g);
         if(this.crystalImage != null) {
            g.drawImage(this.crystalImage, this.canvas.player.screenX, this.canvas.player.screenY, 20);
         }
      }

   }

   // Types the title, then the body, one character per delay step.
   private void drawTypedPage(Graphics g) {
      resetClip(g);
      this.smallFont.setStyle(g, 5);
      this.smallFont.drawText(g, this.strings[27].toCharArray(), 20, this.headerHeight / 2, 6);
      // Once finished, both texts are shown whole on every frame, which also covers a caller that
      // sets textFinished to skip the typing.
      if(this.textFinished) {
         this.titleLength = this.titleText.length();
         this.bodyLength = this.bodyText.length();
         this.titleShown = this.titleText.substring(0, this.titleLength);
         this.bodyShown = this.bodyText.substring(0, this.bodyLength);
      } else if(this.nextTypeTime < this.canvas.time) {
         if(this.titleLength < this.titleText.length()) {
            ++this.titleLength;
            this.titleShown = this.titleText.substring(0, this.titleLength);
         } else if(this.bodyLength < this.bodyText.length()) {
            ++this.bodyLength;
            this.bodyShown = this.bodyText.substring(0, this.bodyLength);
         } else {
            this.textFinished = true;
         }

         this.nextTypeTime = this.canvas.time + typeDelay;
      }

      int titleHeight = 0;
      if(this.titleShown != null) {
         short[][] lines = this.smallFont.wrap(this.titleShown.toCharArray(), 180);
         int lineCount = lines.length;
         // A one-line title is one line tall, and n lines take n * (lineSpacing + lineHeight).
         // With line height 12 and spacing 2, three lines give 42 px.
         titleHeight = lineCount == 1?lineCount * this.smallLineHeight:lineCount * (this.smallFont.lineSpacing + this.smallLineHeight);
         this.smallFont.drawBlock(g, this.titleShown.toCharArray(), 30, 40, 180, titleHeight, 20);
      }

      resetClip(g);
      if(this.bodyShown != null) {
         // The body starts one diary line below the title and fills the rest of the screen except
         // four diary lines. With titleHeight 28 and diaryLineHeight 14, y is 82 and the height is
         // 320 - 82 - 56 = 182.
         this.drawPanelColored(g, null, this.bodyShown.toCharArray(), 5, 40 + titleHeight + this.diaryLineHeight, 210, this.canvas.textBottom, 320 - (40 + titleHeight + this.diaryLineHeight) - 4 * this.diaryLineHeight, this.diaryFont, 0, false);
      }

      this.updateBlink();
      resetClip(g);
      if(this.cursorBlinkOn) {
         this.smallFont.drawText(g, this.strings[22].toCharArray(), 240 - this.smallFont.charWidth * 3, 320 - this.smallLineHeight - this.lineGap, 24);
      }

   }

   /**
    * Fills a triangle whose tip is at (x, y) and whose base is width wide, with a half-width of
    * width >> 1 on each side. Direction 0 points up, 1 left, 2 right and 3 down; any other value
    * only sets the colour.
    */
   private void drawArrow(Graphics g, int x, int y, int color, int width, int length, int direction) {
      resetClip(g);
      g.setColor(color);
      switch(direction) {
      case 0:
         g.fillTriangle(x, y, x - (width >> 1), y + length, x + (width >> 1), y + length);
         return;
      case 1:
         g.fillTriangle(x, y, x + length, y - (width >> 1), x + length, y + (width >> 1));
         return;
      case 2:
         g.fillTriangle(x, y, x - length, y - (width >> 1), x - length, y + (width >> 1));
         return;
      case 3:
         g.fillTriangle(x, y, x - (width >> 1), y - length, x + (width >> 1), y - length);
         break;
      default:
      }
   }

   private void drawScrollArrows(Graphics g, int textWidth, int y) {
      this.mainFont.drawText(g, "<".toCharArray(), this.leftX, y, 20);
      this.mainFont.drawText(g, ">".toCharArray(), this.rightX, y, 24);
      // The < mark at leftX steps down only while the result stays above 120 + textWidth / 2 + 4,
      // and the > mark at rightX steps up only while it stays below 120 - textWidth / 2 - 4. For
      // textWidth 80, those bounds are 164 and 76.
      if(this.leftX - this.scrollSpeed > 120 + textWidth / 2 + 4) {
         this.leftX -= this.scrollSpeed;
      }

      if(this.rightX + this.scrollSpeed < 120 - textWidth / 2 - 4) {
         this.rightX += this.scrollSpeed;
      }

      // Speed loses a third per call with integer division: 9, 6, 4, 3, 2, then stays at 2 because
      // 2 / 3 is 0.
      this.scrollSpeed -= this.scrollSpeed / 3;
   }

   public final void drawHelpPanel(Graphics g) {
      // The help text strings[18] starts two lines down and is 320 minus four lines tall. It
      // scrolls by canvas.textBottom, which drawPanel writes back on each frame.
      this.drawPanel(g, this.menuImage, this.strings[18].toCharArray(), 5, (this.mainLineHeight + this.mainFont.lineSpacing) * 2, 210, this.canvas.textBottom, 320 - this.mainLineHeight * 4, this.mainFont, false);
      resetClip(g);
      g.setColor(244, 220, 16);
      // The title is strings[7] at the top centre, and the soft key is strings[30] near the bottom
      // right.
      this.mainFont.drawText(g, this.strings[7].toCharArray(), 120, 10, 17);
      g.setColor(195, 170, 126);
      this.mainFont.drawText(g, this.strings[30].toCharArray(), 230, 320 - this.mainLineHeight - this.lineGap, 40);
   }

   public final void drawIntroText(Graphics g, char[] text) {
      this.drawMenuBackground(g);
      this.mainFont.setStyle(g, 2);
      // The text wraps in a 200 px block at (20, 106). The right soft key is right-aligned by
      // measuring it: x = 240 - width - 8.
      this.mainFont.drawBlock(g, text, 20, 106, 200, 320, 3);
      this.mainFont.drawText(g, this.strings[20].toCharArray(), 8, 320 - this.mainLineHeight - this.mainFont.lineSpacing, 20);
      this.mainFont.drawText(g, this.strings[21].toCharArray(), 240 - this.mainFont.measure(this.strings[21].toCharArray()) - 8, 320 - this.mainLineHeight - this.mainFont.lineSpacing, 20);
   }

   public final void drawAboutPanel(Graphics g) {
      this.mainFont.setStyle(g, 3);
      // lineSpacing belongs to the shared mainFont, so the extra 2 px must be undone at the end.
      // An exception in between would leave every later mainFont layout 2 px looser.
      this.mainFont.lineSpacing += 2;
      // The panel's y is computed after the increase, so it is 4 px lower than in drawHelpPanel.
      this.drawPanel(g, this.menuImage, this.strings[92].toCharArray(), 5, (this.mainLineHeight + this.mainFont.lineSpacing) * 2, 210, this.canvas.textBottom, 320 - this.mainLineHeight * 4, this.mainFont, false);
      resetClip(g);
      this.mainFont.setStyle(g, 2);
      System.out.println(this.strings[9]);
      this.mainFont.drawText(g, this.strings[9].toCharArray(), 120, 10, 17);
      this.mainFont.setStyle(g, 1);
      this.mainFont.drawText(g, this.strings[30].toCharArray(), 230, 320 - this.mainLineHeight - this.lineGap, 40);
      this.mainFont.lineSpacing -= 2;
   }

   // Draws an optional mirrored background and a scrollable text block.
   private void drawPanel(Graphics g, Image background, char[] text, int x, int y, int width, int scroll, int height, SsfFont font, boolean arrows) {
      // Without a background the caller's previous drawing stays beneath the text.
      if(background != null) {
         g.drawImage(background, 0, 0, 20);
         g.drawRegion(background, 0, 0, 120, 320, 2, 120, 0, 20);
      }

      resetClip(g);
      // An empty text leaves canvas.textBottom unchanged. Otherwise drawScrollBlock returns the
      // new value, which the next frame passes back as the scroll argument.
      if(text.length > 0) {
         // 16047120 is packed RGB (244, 220, 16), the same yellow drawHelpPanel uses for its title.
         this.canvas.textBottom = font.drawScrollBlock(g, text, x, y, width, height, 20, scroll, 8, 16047120, arrows);
      }

   }

   /**
    * Same as drawPanel, but the caller chooses the colour passed to drawScrollBlock instead of the
    * fixed yellow.
    */
   private void drawPanelColored(Graphics g, Image background, char[] text, int x, int y, int width, int scroll, int height, SsfFont font, int color, boolean arrows) {
      if(background != null) {
         g.drawImage(background, 0, 0, 20);
         g.drawRegion(background, 0, 0, 120, 320, 2, 120, 0, 20);
      }

      resetClip(g);
      if(text.length > 0) {
         this.canvas.textBottom = font.drawScrollBlock(g, text, x, y, width, height, 20, scroll, 8, color, arrows);
      }

   }

   /**
    * Same layout as drawTabbedScreen, but the tab frame comes from canvas.helpTab and there is no
    * page switch.
    */
   public final void drawTabbedHelp(Graphics g) {
      resetClip(g);
      g.setClip(0, 0, 240, this.headerHeight);
      g.fillRect(0, 0, 240, this.headerHeight);
      g.setClip(0, this.headerHeight, 240, 320 - this.headerHeight);
      this.pageAnimation.draw(g, 0, 0, 0, 0);
      g.setClip(0, 0, 240, this.headerHeight);
      this.tabAnimation.draw(g, this.canvas.helpTab, 0, 0, 0);
      int textY = this.headerHeight + 3 * this.smallLineHeight / 2 + this.smallFont.lineSpacing * 2;
      int textHeight = 320 - textY - this.smallLineHeight * 3;
      this.smallFont.setStyle(g, 5);
      // The help text uses the diary font, so ids 19 or 23 must have loaded it along with the
      // small font.
      this.drawPanelColored(g, null, this.strings[18].toCharArray(), 5, textY, 210, this.canvas.textBottom, textHeight, this.diaryFont, 0, false);
      resetClip(g);
      this.smallFont.drawText(g, this.strings[7].toCharArray(), 120, this.headerHeight + this.smallLineHeight / 2, 17);
      this.smallFont.drawText(g, this.strings[30].toCharArray(), 230, 320 - this.smallLineHeight - this.lineGap, 40);
   }

   // The menu image covers the left half and is mirrored onto the right half.
   private void drawMenuBackground(Graphics g) {
      g.drawImage(this.menuImage, 0, 0, 20);
      g.drawRegion(this.menuImage, 0, 0, 120, 320, 2, 120, 0, 20);
   }

   public final void drawExitScreen(Graphics g) {
      resetClip(g);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      // exit.png is loaded on the first call and kept for the rest of the run. No release id
      // clears it.
      if(this.exitImage == null) {
         this.exitImage = this.resources.loadImage("exit.png");
      }

      // The image is centred at (120, 160). The white lines below are drawn with the Graphics
      // default font, centred on x 120 with anchor 17 (TOP|HCENTER).
      g.drawImage(this.exitImage, 120, 160, 3);
      g.setColor(16777215);
      g.drawString("更多精彩游戏", 120, 135, 17);
      g.drawString("尽在游戏频道", 120, 160, 17);
      g.drawString("wap.games.example", 120, 185, 17);
      // The soft key labels use anchor 36 (BOTTOM|LEFT) at x 2 and anchor 40 (BOTTOM|RIGHT) at x
      // 238, both on y 318.
      g.drawString("确认", 2, 318, 36);
      g.drawString("退出", 238, 318, 40);
   }

   public final void drawIntroTextCentered(Graphics g, char[] text) {
      this.drawMenuBackground(g);
      this.mainFont.setStyle(g, 2);
      // Unlike drawIntroText, the text is drawn as one unwrapped line centred at (120, 106).
      this.mainFont.drawText(g, text, 120, 106, 3);
      this.mainFont.drawText(g, this.strings[20].toCharArray(), 8, 320 - this.mainLineHeight - this.mainFont.lineSpacing, 20);
      this.mainFont.drawText(g, this.strings[21].toCharArray(), 240 - this.mainFont.measure(this.strings[21].toCharArray()) - 8, 320 - this.mainLineHeight - this.mainFont.lineSpacing, 20);
   }

   public final boolean isSoundIdle() {
      // True only when the gun, bomb and crash effects are all silent. Water bomb, motor and music
      // are not checked.
      return !this.soundPlayer.isPlaying(this.gunSound) && !this.soundPlayer.isPlaying(this.bombSound) && !this.soundPlayer.isPlaying(this.crashSound);
   }

   public final void drawMainMenu(Graphics g) {
      this.drawMenuBackground(g);
      // The menu_b image is drawn top-centred at (120, -7), so its top 7 rows fall off the screen.
      g.drawImage(this.menuBackImage, 120, -7, 17);
      this.mainFont.setStyle(g, 1);
      int spacing = this.mainFont.lineSpacing;

      // Row i sits at 152 + i * (lineHeight + spacing). With height 16 and spacing 4, rows land at
      // 152, 172 and 192.
      for(int i = 0; i < this.canvas.optionCount; ++i) {
         if(this.canvas.selectedOption == i) {
            this.mainFont.setStyle(g, 2);
            // The selected row uses style 2 with animated < > marks around it. Other rows use
            // style 1, except the strings[173] item, which gets style -1.
            this.drawScrollArrows(g, this.mainFont.measure(this.optionLabels[i].toCharArray()), 152 + i * (this.mainLineHeight + spacing));
            this.mainFont.drawBlock(g, this.optionLabels[i].toCharArray(), 0, 152 + i * (this.mainLineHeight + spacing), 240, 320, 17);
            this.mainFont.setStyle(g, 1);
         } else {
            if(this.optionLabels[i].equals("更多游戏")) {
               this.mainFont.setStyle(g, -1);
            } else {
               this.mainFont.setStyle(g, 1);
            }

            this.mainFont.drawBlock(g, this.optionLabels[i].toCharArray(), 0, 152 + i * (this.mainLineHeight + spacing), 240, 320, 17);
         }
      }

   }

   public static void clearScreen(Graphics g) {
      // Resets the clip before filling, so the black fill always covers the whole 240 x 320
      // screen.
      g.setColor(0);
      g.setClip(0, 0, 240, 320);
      g.fillRect(0, 0, 240, 320);
   }

   public final void drawStoryScreen(Graphics g) {
      this.pageAnimation.draw(g, 0, 0, 0, 0);
      g.setColor(0, 0, 0);
      resetClip(g);
      // Screen 10 shows the intro story, and every other screen the ending story.
      if(this.canvas.screen == 10) {
         // Clipping to the top 285 rows keeps scrolled story text out of the strip where the skip
         // label blinks.
         g.setClip(0, 0, 240, 285);
         this.diaryFont.drawBlock(g, this.introStory.toCharArray(), 40, this.storyTop, 160, this.storyHeight, 20);
      } else {
         g.setClip(0, 0, 240, 285);
         this.diaryFont.drawBlock(g, this.endingStory.toCharArray(), 40, this.storyTop, 160, this.storyHeight, 20);
      }

      resetClip(g);
      this.updateBlink();
      g.setColor(255, 255, 255);
      if(this.cursorBlinkOn) {
         // The skip label blinks at the bottom right in white on the shared blink cycle, using
         // textFont.
         this.textFont.drawText(g, "跳过".toCharArray(), 240, 320 - this.mainLineHeight - this.lineGap, 40);
      }

   }

   public final void drawChoiceLine(Graphics g) {
      this.drawMenuBackground(g);
      g.drawImage(this.menuBackImage, 120, this.menuBackY, 17);
      this.mainFont.setStyle(g, 1);
      // optionLocked is indexed by selectedOption, so it must be at least as long as optionLabels.
      // Unlocked items use style 2 and locked ones style 1.
      if(!this.canvas.optionLocked[this.canvas.selectedOption]) {
         this.mainFont.setStyle(g, 2);
      } else {
         this.mainFont.setStyle(g, 1);
      }

      this.mainFont.drawBlock(g, this.optionLabels[this.canvas.selectedOption].toCharArray(), 0, 213, 240, 320, 17);
      // Only the selected label is shown, at y 213. The < mark is hidden on the first item and >
      // on the last, so the marks also show where the list ends.
      if(this.canvas.selectedOption != 0) {
         this.mainFont.drawBlock(g, "<".toCharArray(), this.mainFont.charWidth * 2, 213, 240, 320, 20);
      }

      if(this.canvas.selectedOption != this.optionLabels.length - 1) {
         this.mainFont.drawBlock(g, ">".toCharArray(), 240 - this.mainFont.charWidth * 2, 213, 240, 320, 20);
      }

      this.mainFont.setStyle(g, 2);
      // Unlocked options get the strings[29] soft key as well.
      if(!this.canvas.optionLocked[this.canvas.selectedOption]) {
         this.mainFont.drawText(g, this.strings[29].toCharArray(), 10, 320 - this.mainLineHeight - this.lineGap, 36);
      }

      this.mainFont.drawText(g, this.strings[30].toCharArray(), 230, 320 - this.mainLineHeight - this.lineGap, 40);
   }

   /**
    * Same layout as drawChoiceLine, but it has no lock check and always shows both marks and both
    * soft keys.
    */
   public final void drawEndText(Graphics g) {
      this.drawMenuBackground(g);
      g.drawImage(this.menuBackImage, 120, this.menuBackY, 17);
      this.mainFont.setStyle(g, 2);
      this.mainFont.drawBlock(g, this.optionLabels[this.canvas.selectedOption].toCharArray(), 0, 213, 240, 320, 17);
      this.mainFont.drawBlock(g, "<".toCharArray(), this.mainFont.charWidth * 2, 213, 240, 320, 20);
      this.mainFont.drawBlock(g, ">".toCharArray(), 240 - this.mainFont.charWidth * 2, 213, 240, 320, 20);
      this.mainFont.drawText(g, this.strings[30].toCharArray(), 230, 320 - this.mainLineHeight - this.lineGap, 40);
      this.mainFont.drawText(g, this.strings[29].toCharArray(), 10, 320 - this.mainLineHeight - this.lineGap, 36);
   }

   private void drawOptionList(Graphics g) {
      // Extra gap before the last row, one diary line tall. The byte cast keeps line heights only
      // up to 127.
      byte lastOffset = (byte)this.diaryLineHeight;

      for(int i = 0; i < this.canvas.optionCount; ++i) {
         resetClip(g);
         // Row 0 is fixed at y 64, middle rows at 80 + i * (diaryLineHeight + 7), and the last row
         // adds lastOffset. With diaryLineHeight 14 and four options, rows land at 64, 101, 122
         // and 157.
         if(this.canvas.selectedOption == i) {
            // The last-row test comes before the i == 0 test, so a one-item list uses the last-row
            // position and not 64.
            if(i == this.canvas.optionCount - 1) {
               g.setColor(177, 177, 177);
               // The selected row gets a grey (177) bar labelWidth wide, starting a quarter line
               // above the text and 1.5 lines tall, with the label wrapped in "> ... <".
               g.fillRect((240 - this.labelWidth) / 2, 80 + i * (this.diaryLineHeight + 7) + lastOffset - this.diaryLineHeight / 4, this.labelWidth, 3 * this.diaryLineHeight / 2);
               g.setColor(0, 0, 0);
               this.diaryFont.drawBlock(g, ("> " + this.optionLabels[i] + " <").toCharArray(), 0, 80 + i * (this.diaryLineHeight + 7) + lastOffset, 240, 320, 17);
            } else if(i == 0) {
               g.setColor(177, 177, 177);
               g.fillRect((240 - this.labelWidth) / 2, 64 - this.diaryLineHeight / 4, this.labelWidth, 3 * this.diaryLineHeight / 2);
               g.setColor(0, 0, 0);
               this.diaryFont.drawBlock(g, ("> " + this.optionLabels[i] + " <").toCharArray(), 0, 64, 240, 320, 17);
            } else {
               g.setColor(177, 177, 177);
               g.fillRect((240 - this.labelWidth) / 2, 80 + i * (this.diaryLineHeight + 7) - this.diaryLineHeight / 4, this.labelWidth, 3 * this.diaryLineHeight / 2);
               g.setColor(0, 0, 0);
               this.diaryFont.drawBlock(g, ("> " + this.optionLabels[i] + " <").toCharArray(), 0, 80 + i * (this.diaryLineHeight + 7), 240, 320, 17);
            }
         } else {
            g.setColor(0, 0, 0);
            if(i == this.canvas.optionCount - 1) {
               this.diaryFont.drawBlock(g, this.optionLabels[i].toCharArray(), 0, 80 + i * (this.diaryLineHeight + 7) + lastOffset, 240, 320, 17);
            } else if(i == 0) {
               this.diaryFont.drawBlock(g, this.optionLabels[i].toCharArray(), 0, 64, 240, 320, 17);
            } else {
               this.diaryFont.drawBlock(g, this.optionLabels[i].toCharArray(), 0, 80 + i * (this.diaryLineHeight + 7), 240, 320, 17);
            }
         }
      }

   }

   public final void drawLogo(Graphics g) {
      g.setColor(16777215);
      g.fillRect(0, 0, 240, 320);
      // Both branches fill the screen brown (91, 76, 34). The splash cover is centred only once id
      // 8 has loaded it.
      if(this.splashCoverImage == null) {
         g.setClip(0, 0, 240, 320);
         g.setColor(91, 76, 34);
         g.fillRect(0, 0, 240, 320);
      } else {
         g.setClip(0, 0, 240, 320);
         g.setColor(91, 76, 34);
         g.fillRect(0, 0, 240, 320);
         g.drawImage(this.splashCoverImage, 120, 160, 3);
      }

   }

   public final void drawSelectMenu(Graphics g, int height) {
      resetClip(g);
      // The popup frame is 190 px wide at x 25 and centred vertically. A height of 120 gives a top
      // of (320 - 120) / 2 = 100.
      this.drawFrame(g, 25, (320 - height) / 2, 190, height, false, this.popupImage);
      resetClip(g);
      this.textFont.setStyle(g, 4);

      // Rows start 12 px inside the frame and step textLineHeight + 7. The selected row uses style
      // 0 and others style 4.
      for(int i = 0; i < this.canvas.optionCount; ++i) {
         if(this.canvas.selectedOption == i) {
            this.textFont.setStyle(g, 0);
            this.textFont.drawBlock(g, this.optionLabels[i].toCharArray(), 0, (320 - height) / 2 + 12 + i * (this.textLineHeight + 7), 240, 320, 17);
            this.textFont.setStyle(g, 4);
         } else {
            this.textFont.drawBlock(g, this.optionLabels[i].toCharArray(), 0, (320 - height) / 2 + 12 + i * (this.textLineHeight + 7), 240, 320, 17);
         }
      }

   }

   public final void drawSaveExitPrompt(Graphics g) {
      resetClip(g);
      this.drawFrame(g, 25, (320 - this.canvas.panelHeight) / 2, 190, this.canvas.panelHeight, false, this.popupImage);
      this.textFont.setStyle(g, 4);
      resetClip(g);
      this.textFont.setStyle(g, 0);
      // The question text is centred in a 150 x 190 block at (45, 140), independent of
      // panelHeight.
      this.textFont.drawBlock(g, "保存并退出到主菜单?".toCharArray(), 45, 140, 150, 190, 17);
      resetClip(g);
      this.textFont.setStyle(g, 0);
      // Both soft keys sit inside the frame's bottom, at frame top + panelHeight - mainLineHeight
      // - lineGap. Their offset uses mainLineHeight while the text is drawn with textFont.
      this.textFont.drawText(g, this.strings[21].toCharArray(), 205, (320 - this.canvas.panelHeight) / 2 + this.canvas.panelHeight - this.mainLineHeight - this.lineGap, 40);
      this.textFont.drawText(g, this.strings[20].toCharArray(), 35, (320 - this.canvas.panelHeight) / 2 + this.canvas.panelHeight - this.mainLineHeight - this.lineGap, 36);
      this.textFont.setStyle(g, 1);
   }

   public final void drawHelpPopup(Graphics g) {
      resetClip(g);
      this.drawFrame(g, 25, (320 - this.canvas.panelHeight) / 2, 190, this.canvas.panelHeight, false, this.popupImage);
      this.textFont.setStyle(g, 4);
      // The help text is inset 10 px from the frame: x 35, width 170, starting 15 px below the
      // frame top, 40 px shorter than the frame, with scroll arrows enabled.
      this.drawPanel(g, null, this.strings[18].toCharArray(), 35, (320 - this.canvas.panelHeight) / 2 + 15, 170, this.canvas.textBottom, this.canvas.panelHeight - 40, this.textFont, true);
      resetClip(g);
      this.textFont.setStyle(g, 0);
      this.textFont.drawText(g, this.strings[30].toCharArray(), 205, (320 - this.canvas.panelHeight) / 2 + this.canvas.panelHeight - this.mainLineHeight - this.lineGap, 40);
      this.textFont.setStyle(g, 1);
   }

   public final void drawLoadingText(Graphics g) {
      resetClip(g);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      this.mainFont.setStyle(g, 2);
      String text = this.strings[15];
      // The dots cycle one, two, three with frame % 3. Since frame grows per loaded or released
      // id, the animation steps with loading progress rather than time.
      if(this.frame % 3 == 0) {
         this.mainFont.drawText(g, (". " + text + " .").toCharArray(), 120, 160, 3);
      } else if(this.frame % 3 == 1) {
         this.mainFont.drawText(g, (".. " + text + " ..").toCharArray(), 120, 160, 3);
      } else {
         this.mainFont.drawText(g, ("... " + text + " ...").toCharArray(), 120, 160, 3);
      }

   }

   /**
    * Drops the references held for one id, mostly mirroring loadResource. It then calls System.gc,
    * advances frame and forces a synchronous repaint with repaint and serviceRepaints.
    */
   public final void releaseResource(int id) {
      switch(id) {
      case 0:
         this.backgroundImage = null;
         this.crystalImage = null;
         break;
      case 1:
         this.shadowAnimation = null;
         break;
      case 2:
         // The player is released and nulled, so anything drawn afterwards, such as drawCrystal or
         // drawScene, must not run until a new player exists.
         this.canvas.player.release();
         this.canvas.player = null;
         break;
      case 3:
         int i;
         // Only the first unitCount units and targetCount targets are released, and each must be
         // non-null. The arrays themselves are then nulled.
         if(this.canvas.units != null) {
            for(i = 0; i < this.unitCount; ++i) {
               this.canvas.units[i].release();
               this.canvas.units[i] = null;
            }

            this.canvas.units = null;
         }

         if(this.canvas.targets != null) {
            for(i = 0; i < this.targetCount; ++i) {
               this.canvas.targets[i].release();
               this.canvas.targets[i] = null;
            }

            this.canvas.targets = null;
         }

         if(this.canvas.hud != null) {
            this.canvas.hud.release();
            this.canvas.hud = null;
         }
         break;
      case 4:
      case 9:
      case 12:
      case 15:
      case 16:
      case 17:
      case 18:
      case 21:
      case 31:
      case 41:
      case 56:
      case 61:
      case 70:
      case 71:
      case 72:
      case 73:
      case 74:
      case 75:
      // Ids with no case here, including 12, 15, 31, 41 and 56, leave their fields as they are.
      default:
         break;
      case 5:
         this.planeEffectAnimation = null;
         break;
      case 6:
         this.fireballAnimation = null;
         break;
      case 7:
         this.popupImage = null;
         break;
      case 8:
         this.splashCoverImage = null;
         break;
      case 10:
         this.mainFont = null;
         break;
      case 11:
         this.smallFont = null;
         break;
      case 13:
         this.baseImage = null;
         this.missionPhoto = null;
         // Leaving the base screen also pauses the menu track if it is playing and clears
         // pendingSound.
         if(this.soundPlayer != null) {
            if(this.soundPlayer.isPlaying(this.menuMusic)) {
               this.soundPlayer.pause(this.menuMusic);
            }

            this.canvas.pendingSound = -1;
         }
         break;
      case 14:
         this.menuImage = null;
         this.menuBackImage = null;
         break;
      case 19:
         this.diaryFont = null;
         break;
      case 22:
         this.pageAnimation = null;
         break;
      case 23:
         // Both fonts are nulled here even if ids 11 or 19 loaded them, so any later draw that
         // uses them needs those ids loaded again.
         this.tabAnimation = null;
         this.diaryFont = null;
         this.smallFont = null;
         this.mapImage = null;
         break;
      case 24:
         this.gaugeAnimation = null;
         break;
      case 25:
         this.shotAnimation = null;
         break;
      case 26:
         this.explosionGlowAnimation = null;
         break;
      case 27:
         this.splashImage = null;
         break;
      case 28:
         this.crystalImage = null;
         break;
      case 29:
         // With bombX null, the next loadResource(29) allocates fresh 15-slot arrays.
         this.canvas.world.bombX = null;
         this.canvas.world.bombZ = null;
         this.canvas.world.bombSpeed = null;
         this.canvas.world.bombX = null;
         this.canvas.world.bombY = null;
         this.canvas.world.bombTimes = null;
         this.canvas.world.bombStartTimes = null;
         this.canvas.world.bombSpawn = null;
         this.canvas.world.bombDrop = null;
         this.canvas.world.bombActive = null;
         this.craterImage = null;
         this.bombAnimation = null;
         break;
      case 30:
         this.cloudAnimation = null;
         break;
      case 32:
         // Music ids only pause their track if it is playing and clear pendingSound. The handle
         // stays valid, so loading the id again creates another handle.
         if(this.soundPlayer != null) {
            if(this.soundPlayer.isPlaying(this.menuMusic)) {
               this.soundPlayer.pause(this.menuMusic);
            }

            this.canvas.pendingSound = -1;
         }
         break;
      case 33:
         if(this.soundPlayer != null) {
            if(this.soundPlayer.isPlaying(this.percussionMusic)) {
               this.soundPlayer.pause(this.percussionMusic);
            }

            this.canvas.pendingSound = -1;
         }
         break;
      case 34:
         if(this.soundPlayer != null) {
            if(this.soundPlayer.isPlaying(this.winMusic)) {
               this.soundPlayer.pause(this.winMusic);
            }

            this.canvas.pendingSound = -1;
         }
         break;
      case 35:
         if(this.soundPlayer != null) {
            if(this.soundPlayer.isPlaying(this.loseMusic)) {
               this.soundPlayer.pause(this.loseMusic);
            }

            this.canvas.pendingSound = -1;
         }
         break;
      case 36:
         // Effect ids only pause a playing effect. They do not touch pendingSound.
         if(this.soundPlayer != null && this.soundPlayer.isPlaying(this.gunSound)) {
            this.soundPlayer.pause(this.gunSound);
         }
         break;
      case 37:
         if(this.soundPlayer != null && this.soundPlayer.isPlaying(this.bombSound)) {
            this.soundPlayer.pause(this.bombSound);
         }
         break;
      case 38:
         if(this.soundPlayer != null && this.soundPlayer.isPlaying(this.waterBombSound)) {
            this.soundPlayer.pause(this.waterBombSound);
         }
         break;
      case 39:
         if(this.soundPlayer != null && this.soundPlayer.isPlaying(this.crashSound)) {
            this.soundPlayer.pause(this.crashSound);
         }
         break;
      case 40:
         if(this.soundPlayer != null) {
            if(this.soundPlayer.isPlaying(this.writeSound)) {
               this.soundPlayer.pause(this.writeSound);
            }

            this.canvas.pendingSound = -1;
         }
         break;
      case 42:
         if(this.soundPlayer != null && this.soundPlayer.isPlaying(this.motorSound)) {
            this.soundPlayer.pause(this.motorSound);
         }
         break;
      case 43:
         if(this.soundPlayer != null) {
            // The flight track is stopped and freed, not just paused, so flyMusic must be reloaded
            // through id 43 before its next use.
            this.soundPlayer.stop(this.flyMusic);
            this.soundPlayer.release(this.flyMusic);
         }
         break;
      case 44:
         this.iconAnimation = null;
         break;
      case 45:
         this.planeIconImage = null;
         this.planeImage = null;
         break;
      case 46:
         this.aceImage = null;
         break;
      case 47:
         this.bf109Animation = null;
         break;
      case 48:
         this.spitfireAnimation = null;
         break;
      case 49:
         this.p40Animation = null;
         break;
      case 50:
         this.zeroAnimation = null;
         break;
      case 51:
         this.b17Image = null;
         break;
      case 52:
         this.c47Image = null;
         break;
      case 53:
         this.seaAnimation = null;
         break;
      case 54:
         this.do17Image = null;
         break;
      case 57:
         this.bomberShadowImage = null;
         break;
      case 58:
         this.footprintImage = null;
         break;
      case 59:
         this.nightImage = null;
         break;
      case 62:
         this.flakAnimation = null;
         break;
      case 63:
         this.tankAnimation = null;
         break;
      case 64:
         this.trainAnimation = null;
      }

      // Runs after every id, so a long release sequence triggers a collection once per id.
      System.gc();
      if(this.frame < this.frameMax) {
         ++this.frame;
      }

      this.canvas.repaint();
      // serviceRepaints blocks until the pending paint has run, so the screen reflects this step
      // before the method returns.
      this.canvas.serviceRepaints();
   }

   public final void drawTypedDialog(Graphics g, String text, String prompt) {
      resetClip(g);
      this.pageAnimation.draw(g, 0, 0, 0, 0);
      resetClip(g);
      g.drawImage(this.baseImage, 0, 0, 20);
      // The base image fills from the top-left, and the mission photo from id 15 sits at (6, 0) on
      // top of it. Ids 13 and 15 must both be loaded first.
      g.drawImage(this.missionPhoto, 6, 0, 20);
      this.smallFont.setStyle(g, 5);
      // The prefix is drawn before this frame's step, so a newly added character appears on the
      // next frame.
      if(this.titleShown != null) {
         this.smallFont.drawBlock(g, this.titleShown.toCharArray(), 15, 214, 210, this.smallLineHeight * 4, 3);
      }

      if(this.nextTypeTime < this.canvas.time) {
         // Counts with titleLength. A caller must zero it before passing a new text, or the reveal
         // resumes at the old length.
         if(this.titleLength < text.length()) {
            ++this.titleLength;
            this.titleShown = text.substring(0, this.titleLength);
         } else if(this.canvas.typingOn) {
            this.canvas.pendingSound = -1;
         }

         this.nextTypeTime = this.canvas.time + typeDelay;
      }

      this.updateBlink();
      if(this.cursorBlinkOn) {
         // The prompt blinks at x 230 near the bottom, using the shared blink cycle.
         this.smallFont.drawText(g, prompt.toCharArray(), 230, 320 - this.mainLineHeight - this.lineGap, 40);
      }

   }

   public final void drawScoreTable(Graphics g) {
      resetClip(g);
      this.pageAnimation.draw(g, 0, 0, 0, 0);
      resetClip(g);
      int titleY = this.smallLineHeight;
      this.smallFont.setStyle(g, 5);
      this.smallFont.drawText(g, this.strings[8].toCharArray(), 120, titleY, 17);
      int rowY = titleY + this.smallLineHeight * 2;
      // The row count is cast to byte, so at most 127 rows are drawn correctly.
      byte count = (byte)this.canvas.scores.length;

      for(int i = 0; i < count; ++i) {
         // Column 1 must hold a decimal number; anything else makes Integer.parseInt throw
         // NumberFormatException.
         int score = Integer.parseInt(this.canvas.scores[i][1]);
         String rank;
         // Ranks by score: below 5000 uses strings[93], below 10000 [94], below 16000 [95], below
         // 23000 [96], otherwise [97]. A score of 12000 shows strings[95].
         if(score < 5000) {
            rank = this.strings[93];
         } else if(score < 10000) {
            rank = this.strings[94];
         } else if(score < 16000) {
            rank = this.strings[95];
         } else if(score < 23000) {
            rank = this.strings[96];
         } else {
            rank = this.strings[97];
         }

         // Each row shows the name left-aligned at x 8, the rank centred and the score
         // right-aligned at x 232. Rows step 2 * lineHeight - 5, which is 19 px for a 12 px font.
         this.smallFont.drawText(g, this.canvas.scores[i][0].toCharArray(), 8, rowY, 20);
         this.smallFont.drawText(g, rank.toCharArray(), 120, rowY, 17);
         this.smallFont.drawText(g, String.valueOf(score).toCharArray(), 232, rowY, 24);
         rowY += this.smallLineHeight * 2 - 5;
      }

      this.smallFont.drawText(g, this.strings[30].toCharArray(), 230, 320 - this.mainLineHeight - this.lineGap, 40);
   }

   public final void drawFinalScore(Graphics g) {
      resetClip(g);
      this.pageAnimation.draw(g, 0, 0, 0, 0);
      resetClip(g);
      this.smallFont.setStyle(g, 5);
      this.smallFont.drawText(g, this.strings[98].toCharArray(), 120, this.smallLineHeight, 17);
      this.smallFont.drawText(g, this.strings[99].toCharArray(), 120, this.smallLineHeight * 3, 17);
      this.smallFont.drawText(g, String.valueOf(this.canvas.finalScore).toCharArray(), 120, this.smallLineHeight * 5, 17);
      // The rank animation is centred horizontally by subtracting half its width from 120, and its
      // top is at y 160.
      this.canvas.rankAnimation.draw(g, 120 - this.canvas.rankAnimation.width / 2, 160);
      resetClip(g);
      this.smallFont.drawText(g, this.strings[29].toCharArray(), 10, 320 - this.mainLineHeight - this.lineGap, 36);
   }

   // Positions are fixed point, scaled by 10000.
   public final void drawFlakBursts(Graphics g, int[] xs, int[] ys, int[][] bursts, boolean[] active, long[] startTimes, int cameraX, int cameraY, long now) {
      // The loop runs over bursts.length but indexes xs, ys, active and startTimes, so those
      // arrays must be at least as long. Burst x 1250000 with camera 1000000 lands at pixel 25.
      for(int i = 0; i < bursts.length; ++i) {
         resetClip(g);
         if(active[i]) {
            this.flakAnimation.drawAnimated(g, 0, now - startTimes[i], (xs[i] - cameraX) / 10000, (ys[i] - cameraY) / 10000, false, 0);
         }
      }

   }

   public final void drawFlakShadows(Graphics g, int[] xs, int[] ys, int[][] bursts, boolean[] active, long[] startTimes, int cameraX, int cameraY, long now) {
      for(int i = 0; i < bursts.length; ++i) {
         resetClip(g);
         // Sets black before the same drawAnimated call that drawFlakBursts makes.
         g.setColor(0);
         if(active[i]) {
            this.flakAnimation.drawAnimated(g, 0, now - startTimes[i], (xs[i] - cameraX) / 10000, (ys[i] - cameraY) / 10000, false, 0);
         }
      }

   }

   public final void drawTypedLine(Graphics g, String text) {
      // Counts with bodyLength and shows the prefix through titleShown. Once textFinished is set,
      // the full text is shown on every call.
      if(this.textFinished) {
         this.bodyLength = text.length();
         this.titleShown = text.substring(0, this.bodyLength);
      } else if(this.nextTypeTime < this.canvas.time) {
         if(this.bodyLength < text.length()) {
            ++this.bodyLength;
            this.titleShown = text.substring(0, this.bodyLength);
         } else {
            // After the last character, one more step clears pendingSound when typing is on and
            // sets textFinished.
            if(this.canvas.typingOn) {
               this.canvas.pendingSound = -1;
            }

            this.textFinished = true;
         }

         this.nextTypeTime = this.canvas.time + typeDelay;
      }

      // titleShown is drawn on every call, even when no step ran, so it must hold text before the
      // first call.
      this.textFont.drawBlock(g, this.titleShown.toCharArray(), 0, 160, 240, 160, 17);
   }

   public static void tileImage(Graphics g, int x, int y, int width, int height, Image image, int step) {
      // Tiles a grid clipped to the rectangle. Rows run from y to y + height + step inclusive. For
      // the 240 x 320 night overlay with step 32, that is 12 rows of 9 columns, and the clip trims
      // the overflow.
      g.setClip(x, y, width, height);

      for(int tileY = y; tileY <= y + height + step; tileY += step) {
         for(int tileX = x; tileX < width + step; tileX += step) {
            g.drawImage(image, tileX, tileY, 20);
         }
      }

   }

   public final void drawStatsPanel(Graphics g) {
      resetClip(g);
      g.setColor(4074002);
      g.fillRect(0, 0, 240, 320);
      this.textFont.setStyle(g, 2);
      // Each statistic is a label at x 10 with its value right-aligned at x 230. Rows step two
      // text lines down from y 5.
      this.textFont.drawText(g, this.strings[137].toCharArray(), 10, 5, 20);
      this.textFont.drawText(g, String.valueOf(this.canvas.planesDown).toCharArray(), 230, 5, 24);
      int y = 5 + this.textLineHeight * 2;
      this.textFont.drawText(g, this.strings[138].toCharArray(), 10, y, 20);
      this.textFont.drawText(g, String.valueOf(this.canvas.shipsSunk).toCharArray(), 230, y, 24);
      y += this.textLineHeight * 2;
      this.textFont.drawText(g, this.strings[139].toCharArray(), 10, y, 20);
      this.textFont.drawText(g, String.valueOf(this.canvas.vehiclesDestroyed).toCharArray(), 230, y, 24);
      y += this.textLineHeight * 2;
      this.textFont.drawText(g, this.strings[140].toCharArray(), 10, y, 20);
      if(this.canvas.missionWon) {
         // The bonus falls linearly by 3000/(timeLimit in s) points per elapsed second. timeLimit
         // 60000 and elapsed 20000 give 3000 - 50*20 = 2000. timeLimit under 1000 ms divides by
         // zero. Integer division can leave a remainder, e.g. 70 s gives 3000 - 42*70 = 60 at the
         // end.
         this.textFont.drawText(g, String.valueOf(3000L - 3000L / (this.canvas.timeLimit / 1000L) * (this.canvas.elapsedMs / 1000L)).toCharArray(), 230, y, 24);
      } else {
         this.textFont.drawText(g, "0".toCharArray(), 230, y, 24);
      }

      y += this.textLineHeight * 2;
      // A won mission adds a fixed 150-point line.
      if(this.canvas.missionWon) {
         this.textFont.drawText(g, this.strings[141].toCharArray(), 10, y, 20);
         this.textFont.drawText(g, "150".toCharArray(), 230, y, 24);
         y += this.textLineHeight * 2;
      }

      // The intact vehicles bonus line shows only on missions 4, 7, 9 and 10 when none was destroyed.
      if((this.canvas.mission == 4 || this.canvas.mission == 7 || this.canvas.mission == 9 || this.canvas.mission == 10) && this.canvas.vehiclesDestroyed == 0) {
         this.textFont.drawText(g, this.strings[142].toCharArray(), 10, y, 20);
         this.textFont.drawText(g, "150".toCharArray(), 230, y, 24);
         y += this.textLineHeight * 2;
      }

      resetClip(g);
      g.setColor(255, 255, 255);
      // A white 160 x 2 rule is drawn half a line above the total row, which then shows
      // canvas.totalScore.
      g.fillRect(40, y - this.textLineHeight / 2, 160, 2);
      this.textFont.setStyle(g, 2);
      this.textFont.drawText(g, this.strings[143].toCharArray(), 10, y, 20);
      this.textFont.drawText(g, String.valueOf(this.canvas.totalScore).toCharArray(), 230, y, 24);
      this.textFont.setStyle(g, 1);
      // The soft key strings[1] is right-aligned by measuring it and placed 5 px from the right
      // edge.
      this.textFont.drawText(g, this.strings[1].toCharArray(), 240 - this.textFont.measure(this.strings[1].toCharArray()) - 5, 320 - this.textLineHeight - this.lineGap, 36);
   }

   public final void drawMessageBox(Graphics g, Image portrait, String text) {
      resetClip(g);
      // The portrait is anchored by its left centre (6 is VCENTER|LEFT) at (10, 160).
      g.drawImage(portrait, 10, 160, 6);
      short[][] lines = this.textFont.wrap(text.toCharArray(), 220 - this.margin);
      int lineCount = lines.length;
      // The height follows the same rule as drawTypedPage's title, so the text block is centred
      // vertically: three lines of 12 px with spacing 2 give 42 px starting at y 139.
      int height = lineCount == 1?lineCount * this.textLineHeight:lineCount * (this.textFont.lineSpacing + this.textLineHeight);
      this.textFont.setStyle(g, 4);
      // drawLines gets two lines more than the wrap produced as its limit. The width also removes
      // GameCanvas.insetX.
      this.textFont.drawLines(g, text.toCharArray(), 3 + this.margin + 10, (320 - height) / 2, 240 - (20 + GameCanvas.insetX) - this.margin, height, 20, 0, lines.length + 2);
   }

   public final void drawResultsPanel(Graphics g) {
      resetClip(g);
      this.drawMenuBackground(g);
      // The splash image, chosen by id 27 or 56, is top-centred at (120, 64), and the headline
      // sits one text line above it.
      g.drawImage(this.splashImage, 120, 64, 17);
      // A win outside mission 10 shows strings[170], and otherwise a surviving player gets
      // strings[171].
      if(this.canvas.missionWon && this.canvas.mission != 10) {
         this.textFont.setStyle(g, 2);
         this.textFont.drawText(g, this.strings[170].toCharArray(), 120, 64 - (this.textLineHeight + this.textFont.lineSpacing), 3);
      } else if(this.canvas.alive) {
         this.textFont.setStyle(g, 2);
         this.textFont.drawText(g, this.strings[171].toCharArray(), 120, 64 - (this.textLineHeight + this.textFont.lineSpacing), 3);
      }

      // Mission 10 won with waveCount 0 adds strings[98] and strings[172] near the top.
      if(this.canvas.mission == 10 && this.canvas.missionWon && this.canvas.waveCount == 0) {
         this.textFont.setStyle(g, 2);
         this.textFont.drawText(g, this.strings[98].toCharArray(), 120, 18, 17);
         this.textFont.drawText(g, this.strings[172].toCharArray(), 120, 18 + this.textLineHeight + this.textFont.lineSpacing, 17);
      }

      // Mission 1 with a dead player draws strings[170] at the headline position, after the checks
      // above.
      if(this.canvas.mission == 1 && !this.canvas.alive) {
         this.textFont.setStyle(g, 2);
         this.textFont.drawText(g, this.strings[170].toCharArray(), 120, 64 - (this.textLineHeight + this.textFont.lineSpacing), 3);
      }

      this.textFont.setStyle(g, 1);
      this.textFont.drawText(g, this.strings[1].toCharArray(), 240 - this.textFont.measure(this.strings[1].toCharArray()) - 5, 320 - this.textLineHeight - this.lineGap, 36);
   }

   // Toggles the blinking prompt every 500 ms.
   private void updateBlink() {
      if(!this.cursorBlinkOn) {
         // Deadlines are set from System.currentTimeMillis but compared with canvas.time. Several
         // calls in one frame are harmless, because the phase flips only after a deadline has
         // passed.
         if(this.blinkOffTime < this.canvas.time) {
            this.blinkOnTime = System.currentTimeMillis() + 500L;
            this.cursorBlinkOn = true;
         }
      } else if(this.blinkOnTime < this.canvas.time) {
         this.blinkOffTime = System.currentTimeMillis() + 500L;
         this.cursorBlinkOn = false;
      }

   }

   public final void drawTitleBackground(Graphics g) {
      this.drawMenuBackground(g);
      // The background is centred on the mirrored menu image. Each of the three crystal slots is
      // skipped when its X is -1, and all are skipped while crystalImage is unloaded.
      g.drawImage(this.backgroundImage, 120, 160, 3);
      if(this.crystalImage != null) {
         if(this.canvas.crystalX1 != -1) {
            g.drawImage(this.crystalImage, this.canvas.crystalX1, this.canvas.crystalY1, 20);
         }

         if(this.canvas.crystalX2 != -1) {
            g.drawImage(this.crystalImage, this.canvas.crystalX2, this.canvas.crystalY2, 20);
         }

         if(this.canvas.crystalX3 != -1) {
            g.drawImage(this.crystalImage, this.canvas.crystalX3, this.canvas.crystalY3, 20);
         }

      }
   }

   /**
    * Paints one gameplay frame in back-to-front order: ground layers, bombs and craters, night
    * tint, birds, low clouds, units, targets, own plane, high clouds, then the HUD. Moving a step
    * changes what covers what.
    */
   public final void drawScene(Graphics g, Unit[] units, Target[] targets, Unit ownPlane, CollisionUtil collision) {
      // The camera offset and bomb count come from the CollisionUtil passed in. Offsets are in
      // world units, so sprites divide positions by 10000.
      int offsetX = collision.offsetX;
      int offsetY = collision.offsetY;
      byte bombsLeft = collision.bombsLeft;
      resetClip(g);
      g.setColor(0);
      g.drawRect(0, 0, 239, 319);
      resetClip(g);
      // Only missions 5 and 8 draw the hud layer, beneath everything else.
      if(this.canvas.mission == 8 || this.canvas.mission == 5) {
         this.canvas.hud.draw(g, offsetX, offsetY);
      }

      if(this.canvas.targets != null) {
         this.drawFootprints(g, offsetX, offsetY, this.canvas.targets);
      }

      collision.draw(g, targets, this.craterImage, this.bombAnimation, this.explosionGlowAnimation, this.canvas.time);
      // Missions 3, 4 and 9 draw their targets here, under the clouds and the night tint. Every
      // other mission except 6 draws them after the units.
      if(this.canvas.mission == 3 || this.canvas.mission == 4 || this.canvas.mission == 9) {
         this.drawTargetsOverlay(g, targets, offsetX, offsetY);
      }

      // When the collision object's overlay flag is set, the night image is tiled over the whole
      // screen in 32 px steps, covering everything drawn so far.
      if(collision.overlay) {
         g.setClip(0, 0, 240, 320);
         tileImage(g, 0, 0, 240, 320, this.nightImage, 32);
      }

      if(this.birdAnimation != null) {
         this.drawBirds(g);
      }

      this.drawClouds(g, false);
      this.drawUnitsOverlay(g, units, offsetX, offsetY);
      // Mission 6 matches neither target condition, so its targets are never drawn through
      // drawTargetsOverlay, though their arrows still are.
      if(this.canvas.mission != 3 && this.canvas.mission != 4 && this.canvas.mission != 6 && this.canvas.mission != 9) {
         this.drawTargetsOverlay(g, targets, offsetX, offsetY);
      }

      // An own plane of unitType 3 is not drawn.
      if(ownPlane.unitType != 3) {
         this.drawUnitSprite(g, offsetX, offsetY, ownPlane);
      }

      this.drawClouds(g, true);
      // Edge arrows and the marker are drawn above the high clouds so they stay visible.
      this.drawUnitArrows(g, this.canvas.player, units, offsetX, offsetY);
      this.drawTargetArrows(g, ownPlane, targets, offsetX, offsetY);
      // The objective marker needs a non-zero mission, showMarkers on and world.alarm at 0.
      if(this.canvas.mission != 0 && this.canvas.showMarkers && this.canvas.world.alarm == 0) {
         this.drawMarker(g, ownPlane, this.canvas.markerX, this.canvas.markerY, offsetX, offsetY);
      }

      if(this.canvas.showMarkers) {
         // The bomb icons go at (10, 10) and, like the marker, are gated by showMarkers.
         this.drawIconRow(g, bombsLeft, 10, 10, this.canvas.bombReloading, this.canvas.time, this.canvas.reloadStartTime, this.canvas.iconStyle);
      }

      resetClip(g);
      this.drawCrystal(g);
   }

   private void drawUnitSprite(Graphics g, int offsetX, int offsetY, Unit unit) {
      // unitType 4 draws only the explosion. Other types draw the sprite and, except on screens
      // 16, 24 and 27, its shadow, exhaust, shots and glow.
      if(unit.unitType != 4) {
         unit.draw(g, offsetX, offsetY);
         if(this.canvas.screen != 16 && this.canvas.screen != 24 && this.canvas.screen != 27) {
            unit.drawEffects(g, this.shadowAnimation, this.planeEffectAnimation, this.shotAnimation, this.explosionGlowAnimation, offsetX, offsetY);
         }
      } else {
         unit.drawExplosion(g, this.planeEffectAnimation, this.fireballAnimation, this.explosionGlowAnimation, offsetX, offsetY);
      }

   }

   private void drawFootprints(Graphics g, int offsetX, int offsetY, Target[] targets) {
      for(int i = 0; i < targets.length; ++i) {
         // Only targets in state 0 leave footprints, and only once id 58 has loaded the image.
         if(targets[i].state == 0 && this.footprintImage != null) {
            int x = (targets[i].x - offsetX) / 10000;
            int y = (targets[i].y - offsetY) / 10000;
            // Side 0 clips a 20 px strip from the target downwards, and side 2 clips from the
            // screen top down to it. Other sides draw none. A target at x 1500000 with offset
            // 1000000 is at pixel 50, so with tankWidth 16 the strip starts at 34.
            if(targets[i].side == 0) {
               g.setClip(x - this.tankWidth, y, 20, 320);
               tileColumn(g, x - this.tankWidth, 0, 320, this.footprintImage, this.footprintHeight);
            }

            if(targets[i].side == 2) {
               g.setClip(x - this.tankWidth, 0, 20, y);
               tileColumn(g, x - this.tankWidth, 0, 320, this.footprintImage, this.footprintHeight);
            }
         }
      }

   }

   private void drawUnitArrows(Graphics g, Unit reference, Unit[] units, int offsetX, int offsetY) {
      resetClip(g);

      for(int i = 0; i < this.unitCount; ++i) {
         // Units of type 3 or 5 get no arrow. The others get red (0xFF0000) edge arrows when they
         // are off screen.
         if(units[i].unitType != 3 && units[i].unitType != 5) {
            this.drawIndicatorFor(g, units[i].x, units[i].y, offsetX, offsetY, reference, 16711680, false);
         }
      }

   }

   private void drawTargetArrows(Graphics g, Unit reference, Target[] targets, int offsetX, int offsetY) {
      resetClip(g);

      for(int i = 0; i < this.targetCount; ++i) {
         // Targets of type 3 or 5, or in states 20 or 30, get no arrow. The others get blue (255)
         // edge arrows.
         if(targets[i].type != 3 && targets[i].type != 5 && targets[i].state != 20 && targets[i].state != 30) {
            this.drawIndicatorFor(g, targets[i].x, targets[i].y, offsetX, offsetY, reference, 255, false);
         }
      }

   }

   private void drawMarker(Graphics g, Unit reference, int x, int y, int offsetX, int offsetY) {
      resetClip(g);
      // always is true, so the marker arrow is drawn even when its point is on screen.
      this.drawIndicatorFor(g, x, y, offsetX, offsetY, reference, 15385939, true);
   }

   // Draws an arrow at the screen edge pointing towards an off-screen object.
   private void drawIndicatorFor(Graphics g, int worldX, int worldY, int offsetX, int offsetY, Unit reference, int color, boolean always) {
      int arrowX = 0;
      int arrowY = 0;
      int direction = 0;
      // Nothing is drawn when CollisionUtil.overlaps reports the object's pixel position within a
      // 10 px margin of the view, unless always is set.
      if(!CollisionUtil.overlaps(worldX / 10000, worldY / 10000, offsetX, offsetY, 10) || always) {
         // getSide returns a sector from 0 to 7. Even sectors pin the arrow to one edge: 0 top, 2
         // right, 4 bottom, 6 left. Odd sectors compare |dx| with |dy|: a larger horizontal
         // distance uses the side edge, otherwise the top or bottom edge.
         switch(reference.getSide(worldX, worldY)) {
         case 0:
            arrowX = (worldX - offsetX) / 10000;
            arrowY = 10;
            direction = 0;
            break;
         case 1:
            if(Math.abs(reference.x - worldX) - Math.abs(worldY - reference.y) > 0) {
               // The arrow's y follows the object's screen y, clamped up to 10 when the object is
               // above the screen.
               if((worldY - offsetY) / 10000 < 0) {
                  arrowY = 10;
               } else {
                  arrowY = (worldY - offsetY) / 10000;
               }

               arrowX = 230;
               direction = 2;
            } else if((worldX - offsetX) / 10000 > 240) {
               arrowX = 230;
               arrowY = 10;
               direction = 0;
            } else {
               arrowX = (worldX - offsetX) / 10000;
               arrowY = 10;
               direction = 0;
            }
            break;
         case 2:
            arrowX = 230;
            arrowY = (worldY - offsetY) / 10000;
            direction = 2;
            break;
         case 3:
            if(Math.abs(reference.x - worldX) - Math.abs(worldY - reference.y) > 0) {
               // For objects below the screen, y is clamped to 310 so the arrow stays inside.
               if((worldY - offsetY) / 10000 > 320) {
                  arrowY = 310;
               } else {
                  arrowY = (worldY - offsetY) / 10000;
               }

               arrowX = 230;
               direction = 2;
            } else {
               if((worldX - offsetX) / 10000 > 240) {
                  arrowX = 230;
               } else {
                  arrowX = (worldX - offsetX) / 10000;
               }

               arrowY = 310;
               direction = 3;
            }
            break;
         case 4:
            arrowX = (worldX - offsetX) / 10000;
            arrowY = 310;
            direction = 3;
            break;
         case 5:
            if(Math.abs(reference.x - worldX) - Math.abs(worldY - reference.y) > 0) {
               if((worldY - offsetY) / 10000 > 320) {
                  arrowY = 310;
               } else {
                  arrowY = (worldY - offsetY) / 10000;
               }

               arrowX = 10;
               direction = 1;
            } else {
               // x follows the object and is clamped to 10 when it lies left of the screen.
               if((worldX - offsetX) / 10000 < 0) {
                  arrowX = 10;
               } else {
                  arrowX = (worldX - offsetX) / 10000;
               }

               arrowY = 310;
               direction = 3;
            }
            break;
         case 6:
            arrowX = 10;
            arrowY = (worldY - offsetY) / 10000;
            direction = 1;
            break;
         case 7:
            if(Math.abs(reference.x - worldX) - Math.abs(worldY - reference.y) > 0) {
               if((worldY - offsetY) / 10000 < 0) {
                  arrowY = 10;
               } else {
                  arrowY = (worldY - offsetY) / 10000;
               }

               arrowX = 10;
               direction = 1;
            } else {
               if((worldX - offsetX) / 10000 < 0) {
                  arrowX = 10;
               } else {
                  arrowX = (worldX - offsetX) / 10000;
               }

               arrowY = 10;
               direction = 0;
            }
            break;
         default:
            break;
         }

         // The size is taken before the bottom-edge adjustment and becomes the arrow's length. The
         // width is always 10.
         int size = pickIndicatorSize(worldX, worldY, reference);
         // Bottom-edge arrows outside x 70 to 180 are raised 55 px to y 255, keeping them clear of
         // the bottom corners where drawGauges paints.
         if((arrowX < 70 || arrowX > 180) && arrowY == 310) {
            arrowY -= 55;
         }

         this.drawArrow(g, arrowX, arrowY, color, 10, size, direction);
      }
   }

   // Farther objects get smaller arrows.
   private static int pickIndicatorSize(int worldX, int worldY, Unit reference) {
      // Uses Manhattan distance in pixels: up to 240 gives 15, up to 360 gives 7, up to 480 gives
      // 5, beyond that 3. dx 3000000 with dy 1000000 is 400 px, giving 5.
      int distance = (Math.abs(worldX - reference.x) + Math.abs(worldY - reference.y)) / 10000;
      if(distance > 240) {
         if(distance > 360) {
            if(distance > 480) {
               return 3;
            }

            return 5;
         }

         return 7;
      }

      return 15;
   }

   private void drawBirds(Graphics g) {
      int x = this.birdX - this.canvas.world.cameraX / 10000;
      int y = this.birdY - this.canvas.world.cameraY / 10000;
      // canvas.time drives the flapping frames, and the camera is subtracted to place the flock on
      // screen.
      this.birdAnimation.drawAnimated(g, 0, this.canvas.time, x, y, true, 0);
      // Moves one pixel left and up per drawn frame, so speed follows the frame rate. Below 0,
      // each coordinate wraps to the world's far edge, tileWidth * tileCount or tileHeight *
      // tileRows.
      --this.birdX;
      if(this.birdX < 0) {
         this.birdX = this.canvas.world.tileWidth * this.canvas.world.tileCount;
      }

      --this.birdY;
      if(this.birdY < 0) {
         this.birdY = this.canvas.world.tileHeight * this.canvas.world.tileRows;
      }

   }

   private void drawClouds(Graphics g, boolean upper) {
      int i;
      if(this.cloudAnimation != null) {
         // The clip extends beyond the screen on all sides so clouds partly off screen still draw.
         // The cull window x -140 to 380 and y -78 to 398 skips the rest.
         g.setClip(-140, -100, 380, 420);
         if(upper) {
            // Both passes read 40 entries, so the world arrays need at least 40. The lower pass
            // places the cloud frames at the lowCloudX/lowCloudY positions.
            for(i = 0; i < 40; ++i) {
               int x = this.canvas.world.cloudX[i] - this.canvas.world.cameraX / 10000;
               int y = this.canvas.world.cloudY[i] - this.canvas.world.cameraY / 10000;
               if(x > -140 && x < 380 && y > -78 && y < 398) {
                  this.cloudAnimation.draw(g, this.canvas.world.cloudFrame[i], x, y, 0);
               }
            }
         } else {
            // Both passes use cloudFrame[i], so a low cloud and a high cloud with the same index
            // show the same frame.
            for(i = 0; i < 40; ++i) {
               int x = this.canvas.world.lowCloudX[i] - this.canvas.world.cameraX / 10000;
               int y = this.canvas.world.lowCloudY[i] - this.canvas.world.cameraY / 10000;
               if(x > -140 && x < 380 && y > -78 && y < 398) {
                  this.cloudAnimation.draw(g, this.canvas.world.cloudFrame[i], x, y, 0);
               }
            }
         }
      }

   }

   private static void tileColumn(Graphics g, int x, int y, int height, Image image, int step) {
      // Draws one column from y to y + height + step inclusive and relies on the caller's clip to
      // trim it. Height 320 with step 8 draws 42 copies.
      for(int tileY = y; tileY <= y + height + step; tileY += step) {
         g.drawImage(image, x, tileY, 20);
      }

   }

   public final void drawGauges(Graphics g, byte gaugeFrame) {
      // Gauge frames 0 and 1 frame the left needle at x 0, and frames 2 and 3 frame the right
      // needle at x 240. Each needle is drawn between its pair so it appears between those layers.
      this.gaugeAnimation.drawAnimated(g, gaugeFrame, this.gaugeTime, 0, 320, true, 0);
      // The needle's base points are the hub (28, 296) offset by 3 * cos / 10000 and 3 * sin /
      // 10000 of 90 ∓ heatAngle. The tip comes from canvas.heatTipX/Y.
      int leftX1 = 3 * MathUtil.cos(90 - this.canvas.heatAngle) / 10000 + 28;
      int leftY1 = 3 * MathUtil.sin(90 - this.canvas.heatAngle) / 10000 + 296;
      int leftX2 = 3 * MathUtil.cos(90 + this.canvas.heatAngle) / 10000 + 28;
      int leftY2 = 3 * MathUtil.sin(90 + this.canvas.heatAngle) / 10000 + 296;
      resetClip(g);
      g.setColor(0);
      // Each needle is drawn twice: first in black, with the base shifted 3 px right as a shadow,
      // then in white at the true position.
      g.fillTriangle(this.canvas.heatTipX, this.canvas.heatTipY, leftX1 + 3, leftY1, leftX2 + 3, leftY2);
      g.setColor(16777215);
      g.fillTriangle(this.canvas.heatTipX, this.canvas.heatTipY, leftX1, leftY1, leftX2, leftY2);
      this.gaugeAnimation.drawAnimated(g, 1, this.gaugeTime, 0, 320, true, 0);
      this.gaugeAnimation.drawAnimated(g, 2, this.gaugeTime, 240, 320, true, 0);
      // The right needle uses timeAngle around the hub (214, 296) with tip canvas.timeTipX/Y.
      int rightX1 = 3 * MathUtil.cos(90 - this.canvas.timeAngle) / 10000 + 214;
      int rightY1 = 3 * MathUtil.sin(90 - this.canvas.timeAngle) / 10000 + 296;
      int rightX2 = 3 * MathUtil.cos(90 + this.canvas.timeAngle) / 10000 + 214;
      int rightY2 = 3 * MathUtil.sin(90 + this.canvas.timeAngle) / 10000 + 296;
      resetClip(g);
      g.setColor(0);
      g.fillTriangle(this.canvas.timeTipX, this.canvas.timeTipY, rightX1 + 3, rightY1, rightX2 + 3, rightY2);
      g.setColor(16777215);
      g.fillTriangle(this.canvas.timeTipX, this.canvas.timeTipY, rightX1, rightY1, rightX2, rightY2);
      this.gaugeAnimation.drawAnimated(g, 3, this.gaugeTime, 240, 320, true, 0);
      // Above heat 90, a warning blinks centred over the right gauge at x 214 on the shared blink
      // cycle.
      if(this.canvas.heat > 90) {
         this.updateBlink();
         if(this.cursorBlinkOn) {
            this.textFont.setStyle(g, 2);
            this.textFont.drawText(g, "过热".toCharArray(), 214, 272 - this.textLineHeight - this.textFont.lineSpacing, 3);
            this.textFont.setStyle(g, 1);
         }
      }

   }

   private void drawUnitsOverlay(Graphics g, Unit[] units, int offsetX, int offsetY) {
      for(int i = 0; i < this.unitCount; ++i) {
         // A unit's type is read from the units parameter but its position from canvas.units, so
         // both must be the same array. Effects are skipped on screens 16 and 24.
         if(units[i].unitType != 3 && units[i].unitType != 5 && CollisionUtil.overlaps(this.canvas.units[i].x / 10000, this.canvas.units[i].y / 10000, offsetX, offsetY, -1)) {
            units[i].draw(g, offsetX, offsetY);
            if(this.canvas.screen != 16 && this.canvas.screen != 24) {
               units[i].drawEffects(g, this.shadowAnimation, this.planeEffectAnimation, this.shotAnimation, this.explosionGlowAnimation, offsetX, offsetY);
            }
         }

         // Explosions are drawn for every unit, on screen or not, including types 3 and 5.
         units[i].drawExplosion(g, this.planeEffectAnimation, this.fireballAnimation, this.explosionGlowAnimation, offsetX, offsetY);
      }

   }

   private void drawTargetsOverlay(Graphics g, Target[] targets, int offsetX, int offsetY) {
      for(int i = 0; i < this.targetCount; ++i) {
         // Targets of type 3 or 5 and targets outside the view are skipped. Visible ones draw
         // their sprite and then the bomber shadow layer.
         if(targets[i].type != 3 && targets[i].type != 5 && CollisionUtil.overlaps(this.canvas.targets[i].x / 10000, this.canvas.targets[i].y / 10000, offsetX, offsetY, -1)) {
            targets[i].draw(g, offsetX, offsetY);
            targets[i].drawWithShadow(g, this.bomberShadowImage, this.planeEffectAnimation, this.explosionGlowAnimation, offsetX, offsetY);
         }

         // Like units, every target's explosion is drawn regardless of visibility.
         targets[i].drawExplosion(g, this.planeEffectAnimation, this.explosionGlowAnimation, offsetX, offsetY);
      }

   }

   // Nine-slice frame: the image's borders of cellSize pixels form the edges and corners,
   // its middle is tiled inside. With openRight the right edge and corners are skipped.
   private void drawFrame(Graphics g, int x, int y, int width, int height, boolean openRight, Image image) {
      // The inner size is what remains after two borders. tileWidth is the image's middle width,
      // which must be positive, or the divisions below fail.
      int innerWidth = width - this.cellSize * 2;
      int innerHeight = height - this.cellSize * 2;
      int tileWidth = image.getWidth() - this.cellSize * 2;
      int tileHeight = image.getHeight() - this.cellSize * 2;
      int tileX = x + this.cellSize;
      int bottomY = y + height - this.cellSize;

      // The top and bottom edges repeat the middle strip. With a 40 px image, cellSize 12 and a
      // width 190 frame at x 25, tiles are 16 px, 11 tiles run, and the last at x 197 is clipped
      // to 203 - 197 = 6 px.
      for(int i = 0; i <= innerWidth / tileWidth; ++i) {
         int clipWidth;
         if(tileX + tileWidth >= x + width - this.cellSize) {
            clipWidth = x + width - this.cellSize - tileX;
         } else {
            clipWidth = tileWidth;
         }

         g.setClip(tileX, y, clipWidth, this.cellSize);
         // Shifting the image left by cellSize lines its middle strip up with tileX. The bottom
         // copy is shifted up so the image's bottom border lands on bottomY.
         g.drawImage(image, tileX - this.cellSize, y, 20);
         g.setClip(tileX, bottomY, clipWidth, this.cellSize);
         g.drawImage(image, tileX - this.cellSize, bottomY - (image.getHeight() - this.cellSize), 20);
         tileX += tileWidth;
      }

      int rightX = x + width - this.cellSize;
      int tileY = y + this.cellSize;

      // The left and right edges repeat the middle rows of the image's side borders, with the last
      // tile clipped at the inner bottom edge.
      for(int i = 0; i <= innerHeight / tileHeight; ++i) {
         int clipHeight;
         if(tileY + tileHeight >= y + height - this.cellSize) {
            clipHeight = y + height - this.cellSize - tileY;
         } else {
            clipHeight = tileHeight;
         }

         g.setClip(x, tileY, this.cellSize, clipHeight);
         g.drawImage(image, x, tileY - this.cellSize, 20);
         if(!openRight) {
            g.setClip(rightX, tileY, this.cellSize, clipHeight);
            g.drawImage(image, rightX - (image.getWidth() - this.cellSize), tileY - this.cellSize, 20);
         }

         tileY += tileHeight;
      }

      int cornerY = y + height - this.cellSize;
      // Each corner is one cellSize square clipped from the matching image corner. The right
      // corners are skipped when openRight is set.
      g.setClip(x, y, this.cellSize, this.cellSize);
      g.drawImage(image, x, y, 20);
      g.setClip(x, cornerY, this.cellSize, this.cellSize);
      g.drawImage(image, x, cornerY - (image.getWidth() - this.cellSize), 20);
      if(!openRight) {
         int cornerX = x + width - this.cellSize;
         g.setClip(cornerX, y, this.cellSize, this.cellSize);
         g.drawImage(image, cornerX - (image.getWidth() - this.cellSize), y, 20);
         g.setClip(cornerX, cornerY, this.cellSize, this.cellSize);
         g.drawImage(image, cornerX - (image.getWidth() - this.cellSize), cornerY - (image.getWidth() - this.cellSize), 20);
      }

      int fillY = y + this.cellSize;

      // The interior is tiled with the image's middle, clipping the last column and row to the
      // inner edges. For the example above, that is 11 columns per row.
      for(int row = 0; row <= innerHeight / tileHeight; ++row) {
         int fillX = x + this.cellSize;

         for(int column = 0; column <= innerWidth / tileWidth; ++column) {
            int clipWidth;
            if(fillX + tileWidth >= x + width - this.cellSize) {
               clipWidth = x + width - this.cellSize - fillX;
            } else {
               clipWidth = tileWidth;
            }

            int clipHeight;
            if(fillY + tileHeight >= y + height - this.cellSize) {
               clipHeight = y + height - this.cellSize - fillY;
            } else {
               clipHeight = tileHeight;
            }

            g.setClip(fillX, fillY, clipWidth, clipHeight);
            g.drawImage(image, fillX - this.cellSize, fillY - this.cellSize, 20);
            fillX += tileWidth;
         }

         fillY += tileHeight;
      }

   }

   private static void resetClip(Graphics g) {
      // Restores the full 240 x 320 clip. Almost every draw step calls it first, because the
      // frame, tab and footprint code leave narrow clips behind.
      g.setClip(0, 0, 240, 320);
   }
}
