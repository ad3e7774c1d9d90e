/*
 * Runs a ball-and-falling-blocks game on a dedicated thread that draws into an Android
 * SurfaceHolder. run() waits while mGameThreadPaused is set, otherwise measures a capped frame
 * time, drains the touch ring buffer that onTouchEvent fills from the UI thread, and calls
 * paintGame, which switches on mGameState to load, update and draw the current screen. Menu and
 * stage resources load in small steps, one per frame, through initMainMenuState and loadStage,
 * until mLoadingProgress reaches 100. During play, blocks come from the fixed mBlockPool, are
 * chained into the mMap list by linkIt and are indexed by cell in mCollideMap. Images are cached
 * by name in mImagePool, and XML stage files supply timing values, layouts and sprite settings.
 */
package com.syvibex;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dallezo.jessy.FlyMeFont;
import com.dallezo.jessy.IGame;
import com.dallezo.jessy.RecordManager;
import com.dallezo.jessy.Util;
import com.dallezo.jessy.Vector2D;
import com.dallezo.jessy.Vector3D;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.MultiAnimation;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Acts as both the game thread and the IGame callback target; the activity's lifecycle, touch,
 * accelerometer and score-entry calls arrive on other threads and only set fields or wake this
 * thread.
 */
public class ShootBallGame extends Thread implements IGame
{
	/**
	 * Not final, because loadStage overwrites it (and FALLING_INTERVAL_MIN and the tomato spit
	 * intervals) with the float values read from the stage XML.
	 */
	public static float FALLING_INTERVAL_MAX = 10.f;
	public static final int PARTICLE_SIZE_MISSILE = 4;
	public static final int TREMBLE_RADIUS = 3;
	public static final int TOMATO_SPIT_RADIUS = 3;
	public static final float BLOCK_APPEAR_SPEED = 3.f;
	public static final float BLOCK_APPEAR_SPEED_GAIN = 0.5f;
	public static final float APPEAR_SPEED_MIN = 0.5f;
	public static final float INIT_BALL_SPEED_LENGTH = 4.f;
	public static final boolean ENABLE_SOUND = true;
	public static final boolean ENABLE_DEBUG = false;
	public static final int IMAGE_POOL_SIZE = 512;
	public static final float HEAD_SIGN_SHOW_TIME = 1.f;
	public static final int SCREEN_WIDTH = 320;
	public static final int SCREEN_HEIGHT = 480;
	public static final int MAX_LENGTH_RANK_NAME = 8;
	public static final int kBlockStateBreakable = 0;
	public static final int kBlockStateUnbreakableEast = 1;
	public static final int kBlockStateUnbreakableSouth = 2;
	public static final int kBlockStateUnbreakableWest = 3;
	public static final int kBlockStateUnbreakableNorth = 4;
	public static final int kBlockStateUnbreakable = 5;
	public static final int kBlockStateTotal = 6;
	
	/**
	 * The field is 10 columns by 15 rows; at 32 px per block that gives 320 x 480 px, the same as
	 * SCREEN_WIDTH x SCREEN_HEIGHT, so a cell index maps directly to screen pixels.
	 */
	public static final int mPlayFieldWidth = 10;
	public static final int mPlayFieldHeight = 15;

	public static final int FADE_ALPHA_MIN = 0x00;
	public static final int FADE_ALPHA_MAX = 0xff;
	public static final int FADE_IN = 0;
	public static final int FADE_OUT = 1;
	
	public static final int kBigFontSize = 24;
	public static final int kMediumFontSize = 18;
	public static final int kSmallFontSize = 14;
	
	public static final String kFontName = "Arial";
	public static final String kCnFontName =  "Arial";
	
	public static final int kScoreLength = 8;
	
	public static final int kActionMax = 6;

	/**
	 * Upper bound on live blocks, including cuke and qiezi tails; findDeadBlock scans this many
	 * slots and returns null once all of them are alive.
	 */
	private static final int BLOCK_POOL_SIZE = 120;
	public static float FALLING_INTERVAL_MIN = 3.f;									// seconds
	public static float TOMATO_SPIT_INTERVAL_MIN = 10.f;
	public static float TOMATO_SPIT_INTERVAL_MAX = 30.f;
	/**
	 * Passed with INIT_BALL_POSITION to Ball.changeState at the end of stage loading; the x of
	 * -350 puts the starting position left of the 320 px screen.
	 */
	public static Vector2D INIT_BALL_SPEED = new Vector2D(INIT_BALL_SPEED_LENGTH, 0);
	public static final Vector2D INIT_BALL_POSITION = new Vector2D(-350.f, 400.f);
	
    public static final int kBallStateTotal = 7;
    public static final int kBallLevelUpTotal = 3;
    public byte[] mScoreArray = new byte[kScoreLength];
    
    public static final int kBoomAnimationPoolSize = 5;
    
    public Vector2D mStageMapOrigin = new Vector2D();
    public Vector2D mStageSelectLastTouchPosition = new Vector2D();
    public static final int kStageIndexMax = 7;
    public Image[] mStageSelectComponentsSurfaces = new Image[kStageIndexMax];
    public static final int kAppearAnimationEnable = 2;
    public static final int kDeathAnimationEnable = 1;
    public static final int kEnlargeAnimationEnable = 4;
    public static final int kSoundShootBall = 0;
    public static final int kSoundBounceOnBlock = 1;
    public static final int kSoundDestroyAndEat = 2;
    public static final int kSoundBallLevelUp = 3;
    public static final int kSoundBallLevelDown = 4;
    public static final int kSoundStageSuccess = 5;
    public static final int kSoundTotal = 6;
    public static final int kNumBlockType = 12;
    public static final int kBlockEmpty = 0;
    public static final int kBlockDoufuWhite = 1;
    public static final int kBlockDoufuBlack = 2;
    public static final int kBlockLimaBean = 3;
    public static final int kBlockTomato = 4;
    public static final int kBlockCuke = 5;
    public static final int kBlockCukeTail = 6;
    public static final int kBlockGarlic = 7;
    public static final int kBlockHeart = 8;
    public static final int kBlockQiezi = 9;
    public static final int kBlockQieziTail = 10;
    public static final int kBlockSeed = 11;
    /**
     * Two images per button, indexed as buttonId * kButtonStateTotal + state, so slots 0 and 1
     * belong to kButtonNone and stay null; paintButton fills the rest on first use.
     */
    public Image[] mButtons = new Image[4 * 2];

    public static final int kStateIdle = 0;
    public static final int kStatePointed = 1;
    public static final int kStateFly = 2;
    public static final int kStateBound = 3;
    public static final int kStateLevelUp = 4;
    public static final int kStateLevelDown = 5;
    public static final int kStateGameOver = 6;
    public static final int kBlockTransitionStateNotStarted = 0;
    public static final int kBlockTransitionStateGoing = 1;
    public static final int kBlockTransitionStateDone = 2;
    public static final int kBlockTransitionStateTotal = 3;
    public static final int kBodyMouse = 0;
    public static final int kBodyThroat = 1;
    public static final int kBodyShidao = 2;
    public static final int kBodyStomach = 3;
    public static final int kBodyXiaoChang = 4;
    public static final int kBodyDaChang = 5;
    public static final int kBodyGangMen = 6;
    public static final int kBodyComponentsTotal = 7;
    
    public static final int kButtonNone = 0;
    public static final int kButtonLeft = 1;
    public static final int kButtonCenter = 2;
    public static final int kButtonRight = 3;
    public static final int kButtonTotal = 4;
    public static final int kButtonStateNormal = 0;
    public static final int kButtonStateClicked = 1;
    public static final int kButtonStateTotal = 2;
    
    public static final int kCartoonBobobua = 2;
    public static final int kCartoonMamamia = 3;
    public static final int kCartoonWahaha = 4;
    public static final int kCartoonAlyaya = 5;
    public static final int kCartoonPupulaa = 6;
    public static final int kCartoonWohoho = 7;
    public static final int kCartoonWowowoa = 8;
    public static final int kCartoonTotal = 9;
    
    public Image[] mHelpScreens = new Image[4];
    
    /**
     * Each pool holds kBoomAnimationPoolSize (5) copies of one pop-up text animation, so up to
     * five of one kind can play at once; notifyBoomAnimation takes the first copy whose mOver is
     * set.
     */
    public MultiAnimation[] mBobobuaPool = new MultiAnimation[5];
    public MultiAnimation[] mMamamiaPool = new MultiAnimation[5];
    public MultiAnimation[] mWahahaPool = new MultiAnimation[5];
    public MultiAnimation[] mWowowoaPool = new MultiAnimation[5];
    public MultiAnimation[] mAlyayaPool = new MultiAnimation[5];
    public MultiAnimation[] mPupulaaPool = new MultiAnimation[5];
    public MultiAnimation[] mWohohoPool = new MultiAnimation[5];

    public Image[] mOptionsButtons = new Image[4];
    
	public static final int kGameStateInitLogo = 0;
	public static final int kGameStateLogo = 1;
	public static final int kGameStateMainMenu = 2;
	public static final int kGameStateMainStageSelect = 3;
    public static final int kGameStateMainMenuAbout = 4;
    public static final int kGameStateInit = 5;
    public static final int kGameStateReadyGo = 6;
    public static final int kGameStateInitStage = 7;
    public static final int kGameStatePlaying = 8;
    public static final int kGameStatePlayingBoss = 9;
    public static final int kGameStateSuccess = 10;
    public static final int kGameStateLose = 11;
    public static final int kGameStateShowComic = 12;
    public static final int kGameStateAdvertise = 13;
    public static final int kGameStateHelp = 14;
    public static final int kGameStateBlank = 15;
    public static final int kGameStateMainMenuOptions = 16;
    public static final int kGameStateMainMenuScores = 17;
    public static final int kGameStatePlayLogoMovie = 18;
    public static final int kGameStateComicStory = 19;
    public static final int kGameStateTotal = 20;
    public static final int kSuccessEnterHole = 0;
    public static final int kSuccessKillBossAndReachTop = 1;
    public static final int kSuccessReachBottom = 2;

    long mLastPressTime = -1;
    long mLastDragTime = -1;
    long mLastReleaseTime = -1;
    
    /**
     * Ring buffer of touch events written by addTouchEvent on the UI thread and read by
     * processTouchEvent on the game thread; the TouchEvent objects are allocated once in the
     * constructor and reused.
     */
    private static final byte TOUCH_EVENT_BUFFER_SIZE = 32;
	private TouchEvent[] mTouchEventArray = new TouchEvent[TOUCH_EVENT_BUFFER_SIZE];
	/**
	 * Read index; the buffer is empty when it equals mTouchArrayInsertIndex, so at most 31 unread
	 * events can be held.
	 */
	private int mTouchArrayStartIndex = 0;
	private int mTouchArrayInsertIndex = 0;
	
	private Image exitOnImage = null;
	private Image exitOffImage = null;
	private boolean exitClicked = false;
	/**
	 * Android Rect takes left, top, right, bottom, so this covers x 242..320 and y 0..78, matching
	 * where the main menu exit button is drawn at (242, 0).
	 */
	private final Rect exitRect = new Rect(242, 0, 320, 78);
	
	boolean mShowFps = false;
	private Image[] mLoadingBall = new Image[3];
	
	private Image[] mHiscoreBgs = new Image[2];
	private Image[] mHiscoreBackButtons = new Image[2];

	/**
	 * Six-slot circular record of the last taps on the two hidden main-menu areas; pointerPressed
	 * writes 'A' or 'B' and wraps mSecretIndex back into 0..5.
	 */
	private char[] mSecretCode = new char[6];
	private int mSecretIndex;

	private char[] mHighScoreName = new char[MAX_LENGTH_RANK_NAME];
	private byte mHighScoreRank;
	private boolean mHighScoreEditMode;
	private int mHighScoreModeForFlicker;
	private int mHiscoreMode;
	private String mMusicToResume = null;
	
	public boolean mGameThreadPaused = true;
	private int resumeCount = 0;
	
	private String mHighScoreNameInput;
	private boolean mHighScoreNeedUpdateRecord = false;
	
	private boolean mShowResetConfirmDialog = false;
	private int mResetSelection = -1;
	/**
	 * 0 or 1; the options screen draws frame mMusicOn * 2 + mSoundOn, so music on and sound off
	 * picks frame 2.
	 */
	private int mSoundOn = 1;
	private int mMusicOn = 1;
	
	public Image mScoreGlowImage = null;
	
	public boolean mEndingFinished = false;

	/**
	 * Weight of each new accelerometer sample in the low-pass filter of updateAccelerometer; 2%
	 * new, 98% previous value.
	 */
	private static final float kFilteringFactor = 0.02f;
	
	private float mHelpDraggingBeginX = 0.f;
	private boolean mHelpDragging = false;
	private float mHelpLerpTargetX = 0.f;
	private float mHelpLerpCurrentX = 0.f;
	
	/**
	 * Help pages are laid out SCREEN_WIDTH + 20 = 340 px apart, so page n sits at x offset n * 340
	 * and the view offset for page n is -n * 340.
	 */
	private static final int HELP_PAGE_SPACING = 20;
	
	private Image mLoadingText = null;
	public int mLoadingProgress = 0;
	private int mLoadingLevel = 0;
	private float mLoadingRotation = 0.f;

	private static final float SPITE_DISTANCE = 48.f;
	private static final float SPITE_DISTANCE_FAR = 160.f;
	private static final float MAX_SPITE_Y = 10.f;

	/**
	 * Seconds; loadStage sets this to 3.5 in story mode and 1 otherwise before each stage.
	 */
	private static float READY_GO_SHOW_TIME = 3.5f;
	private static float SUCCESS_SHOW_TIME = 2.5f;
	private static float LOSE_SHOW_TIME = 4.3f;
	
	/**
	 * Seconds counted in mTimer after the last scripted line has been pushed; only then does the
	 * boss start moving, painting and clearing blocks it touches.
	 */
	private static final float showBossTime = 7.f;
	
	private boolean mInitGameSounds = true;
	private boolean mInitSoundEngine = false;
	public int mHelpPage = 0;
	public float mHelpTimer;
	public int mTextureLocked;
	public Image mAdvertiseImage = null;
	public boolean mShowPosition = false;
	public boolean mPause = false;
	
    /**
     * Filtered tilt reading; only x is used, to rotate the paddle line in paint().
     */
    public Vector3D mAccelerometer = new Vector3D(0.f, 0.f, 1.f);
	public int mGameState = kGameStateBlank;
	private float mTimer = 0.f;
	private float mWorldTime = 0.f;
	public int mFrameCounter = 0;
	public int mCurrentStage = 1;
	
	public Ball mBall = null;
    LB_Block mMap = null;
    public Image mBg = null;
    public MultiAnimation mBossAnimation = null;
	public Image mSurfaceReadyGo = null;
	public Image mSurfaceSuccess = null;
	public Image mSurfaceLose = null;
	public Image mStageSelectSurface = null;
	public Image mCoverSurface = null;
	public Image mAboutSurface = null;

	private int mImageCount = 0;
	private float mThroatTimer = 0.f;
	private float mThroatTime = 0.f;
	private int mThroatAnimationTime = 0;
	
	// menu
	private byte mMainMenuItem = 0;
	
	public SurfaceHolder mHolder;
	public boolean mReadyToQuit = false;
	public Image mExitButtonSurfaceSmall = null;
	public Image mExitButtonSurfaceBig = null;
	public int mScore = 0;
    public float mBgPositionY = 0.f;
	
    /**
     * Degrees; the paddle line never rotates further than ±15 in either direction.
     */
    private static final int ROTATE_LIMIT_ANGLE = 15;
    private int mSoundIds[] = new int[kSoundTotal];
    int mImageLogo1 = -1;
    int mImageLogo2 = -1;
	private long lastTime = 0;
	private long newTime = 0;
	float fpsTime = 0.f;
	int fps = 0;
	int fpsCount = 0;
	public boolean mRunning = true;
	/**
	 * Letterbox bars in physical pixels, indexed left, top, right, bottom; an entry is null when
	 * the screen has no spare room on that axis.
	 */
	private Rect[] blackRects = new Rect[4];
    
	public static ShootBallGame GAME = null;
	
	/**
	 * Minimum milliseconds per frame for the limiter at the end of run(); stages use mGameFpsHigh
	 * (10 ms, at most about 100 frames a second) and menus mGameFpsLow (33 ms, about 30 frames a
	 * second).
	 */
	private int mGameFps = 0;
	private final int mGameFpsHigh = 10;
	private final int mGameFpsLow = 33;
	private TouchEvent mFinalDragEvent = null;
	
	/**
	 * Where each stage-map piece is drawn, relative to mStageMapOrigin; index i belongs to stage i
	 * + 1.
	 */
	int[] area_x = {201, 253, 258, 220, 212, 188, 261};
	int[] area_y = {184, 203, 256, 394, 553, 536, 732};
	int[] area_w = {50, 40, 49, 156, 113, 211, 60};
	int[] area_h = {55, 50, 131, 135, 93, 187, 52};
	
	/**
	 * Touch areas for the same pieces, used by pointerReleased to pick a stage; some differ from
	 * the drawing areas above.
	 */
	int[] area_tx = {181, 253, 258, 220, 235, 188, 261};
	int[] area_ty = {164, 203, 276, 394, 591, 536, 732};
	int[] area_tw = {70, 60, 49, 156, 113, 211, 60};
	int[] area_th = {75, 70, 111, 135, 93, 187, 60};
	
	/**
	 * Each rect is x, y, width, height in the same layout that collisionCheck builds for its own
	 * rects.
	 */
	int[] buttonLeftRect = {0, 420, 80, 60};
	int[] buttonCenterRect = {110, 420, 100, 60};
	int[] buttonRightRect = {240, 420, 80, 60};
	
	
	/**
	 * Scripted block rows for scrolling stage 3 (stages 5 and 6 have their own lists below); each
	 * string has one character per column, '@' leaves a cell empty and any other character becomes
	 * block type (char - 64). The lists are read from the last entry down to index 0, and the
	 * length field equals the array length.
	 */
	int gGenerateListLengthLevel3 = 22;
	String[] gGenerateListLevel3 = {
			"@@@@CD@@@@", "@@@@@@@@@@", "@@@@C@@@@@", "@@@A@A@@@@", "@@A@@EA@@@",
			"@C@@D@@C@@", "@@AE@@A@@@", "@@@A@A@@@@", "@@@@C@@@@@", "@@@@@A@@@@", 
			"@@@@@@A@@@", "@AADAA@@@@", "@@@@@@@@@@", "@@@@@@CAA@", "@@C@@@@AA@",
			"@AA@A@@@@@", "@AA@@@@@@@", "@@@@@C@@@@", "@@@@@AAA@@", "@AAA@@@@@@",
			"@@@@@@@@@@", "@@@C@@C@@@"	
	};
	int gGenerateListLengthLevel5 = 62;
	String[] gGenerateListLevel5 = {
			"@AAABBAAA@", "@@@@EE@@@@", "@@@@I@@@@@", "@CC@@@@CC@", "@@@@DD@@@@",
			"@EE@@@@EE@", "@ECCAACCE@", "@@CAAAAC@@", "@@AA@@AA@@", "@AA@BB@AA@",
			"@AA@BB@AA@", "@@AA@@AA@@", "@@@BAAB@@@", "@BB@BB@BB@", "@@@BAAB@@@",
			"@@BAAAAB@@", "@B@CCCC@B@", "@@BCI@CB@@", "@B@C@@C@B@", "@DDDCCDDD@",
			"@BBDBBDBB@", "@@@BBAA@@@", "@@@BEEA@@@", "@@@CCCC@@@", "@AA@@@@AA@", 
			"@@@AAAA@@@", "@CC@BB@CC@", "@@@BBBB@@@", "@@BB@@BB@@", "@BB@@@@BB@",
			"@BB@@@@BB@", "@@BB@@BB@@", "@@@BBBB@@@", "@@B@BB@B@@", "@ACAAAACA@",
			"@@BABBAB@@", "@BBEEEEBB@", "@@BEI@EB@@", "@@CE@@EC@@", "@@@DDDD@@@",
			"@DDDDDDDD@", "@@A@AA@A@@", "@B@B@@B@B@", "@@B@AA@B@@", "@B@B@@B@B@",
			"@A@ABBA@A@", "@@A@AA@A@@", "@A@A@@A@A@", "@@A@BB@A@@", "@@@BAAB@@@",
			"@@BAAAAB@@", "@B@CCCC@B@", "@@BCI@CB@@", "@B@C@@C@B@", "@DDDCCDDD@",
			"@BBDBBDBB@", "@@@BBAA@@@", "@@@BEEA@@@", "@AAAABBBB@", "@BBBBAAAA@",
			"@BI@BAI@A@", "@B@@BA@@A@"
	};
	
	int gGenerateListLengthLevel6 = 50;
	String[] gGenerateListLevel6 = {
			"@CEC@@CEC@", "@@@@I@@@@@", "@B@B@@B@B@", "@@BA@@AB@@", "@BA@BB@AB@",
			"@EDEDEDED@", "@@B@B@B@B@", "@CDCDCDCD@", "@@B@B@B@B@", "@DDDDDDDD@",
			"@DI@DDI@D@", "@D@@I@@@D@", "@DC@@@@CD@", "@CCCBBCCC@", "@@CBBBBC@@",
			"@EBB@@BBE@", "@BB@AA@BB@", "@BB@AA@BB@", "@EBB@@BBE@", "@@BBBBBB@@",
			"@BBDBBDBB@", "@DDDDDDDD@", "@DDDDDDDD@", "@DDI@I@DD@", "@DB@@@@BD@",
			"@BDB@@BDB@", "@@B@AA@B@@", "@BAB@@BAB@", "@ABABBABA@", "@BABAABAB@",
			"@ABA@@ABA@", "@@A@BB@A@@", "@BBBAABBB@", "@BBAAAABB@", "@EEEEEEEE@",
			"@@AABBAA@@", "@BBB@@BBB@", "@@A@AA@A@@", "@BBB@BBB@@", "@@E@BB@E@@",
			"@BBBBBBBB@", "@DDDI@DDD@", "@BBB@@BBB@", "@CCCDDCCC@", "@I@CDDCI@@",
			"@@@ABBA@@@", "@@ABEEBA@@", "@@BAAAAB@@", "@BBBAABBB@", "@CCCCCCCC@"
	};
	
	private boolean mLogoMiviePlayed = false;
	
	int dipWidth = 0;
	int dipHeight = 0;
	
	private static final int COMIC_STORY_OPENING = 0;
	private static final int COMIC_STORY_ENDING = 1;
	
	MultiAnimation[] storyComic = null;
	int mComicStoryIndex = -1;
	int mComicStoryPlayIndex = 0;
	int mBackImageIndex = -1;
	private boolean mCheckHiscoreState = false;
	
	public boolean mStageSelectDragging;
	public int mStageSelected;
	
	/**
	 * Scratch nodes for collisionCheck, allocated in loadStage with five entries; each frame
	 * overwrites them with the blocks the ball can reach.
	 */
	CollisionNode[] gCollisions = null;

	Global mGlobal = new Global();
	/**
	 * One CL_Sprite per XML tag name, created on first request in getAnimation and cleared between
	 * stages.
	 */
	public HashMap<String, CL_Sprite> mAnimationPool = new HashMap<String, CL_Sprite>();
	private float mStartFallingTimer = 0.f;

	SoundPool mSoundPool = null;
	
	MediaPlayer mMusicPlayer = null;
	
	public GameSettings mGameSettings = new GameSettings();
	
	/**
	 * Image cache; mImageNames holds the name for each slot and mImageCount marks the first unused
	 * slot, so the two arrays must stay in step.
	 */
	private Image[] mImagePool = new Image[IMAGE_POOL_SIZE];
	private String[] mImageNames = new String[IMAGE_POOL_SIZE];
	public final float mFactorK = 4.8f;
	public final float mGravityG = 3.8f;
	public final float mSpeedLostK = 1/2.f;
	public final float mMassOfBall = 0.1f;
	public final int mBlockWidth = 32;
	public final int mBlockHeight = 32;
	
	public int mGenerateNewBlocksCounter = 0;

	/**
	 * Seconds between random or scripted block rows; paint() moves it by
	 * mGenerateBlockIntervalIncrease per second but never below mGenerateBlockIntervalEnd.
	 */
	public float mGenerateNewBlocksInterval = 0.f;
	public float mGenerateNewBlocksTimer = 0.f;
	public int mGenerateNewLineIndex;
	public float mGenerateQieziBlocksTimer = 0.f;
	private boolean waitCukeGenterated;
	
	public float mBlockFallingInterval;
	
	public float mHeartGenerateTimer = 0.f;
	public float mHeartGenerateInterval = 5.f;
	
	/**
	 * The score glow is drawn while this timer is below mDoubleScoreTime; starting equal to it
	 * keeps the glow hidden until some code lowers the timer.
	 */
	public float mDoubleScoreTimer = 5.f;
	public float mDoubleScoreTime = 5.f;
	
	public BossEnemy mBossEnemy = null;
	private int mSuccessCondition = 0;
	
	public LB_Block[] mBlockPool = null;
	
	/**
	 * Row-major [row][column] grid, 15 x 10, holding the block that occupies each cell or null; it
	 * is what the generators check before placing a block.
	 */
	public LB_Block[][] mCollideMap ;
	public int mStageLock = 0;
	public BBLine mLine;
	public FlyMeFont mGameFont;
	public FlyMeFont mGameFontBig;
	public CL_Sprite mThroatAnimation;
	public MultiAnimation mQuitDialog;
	public MultiAnimation mChapterAnimation;
	public MultiAnimation mGameOverAnimation;
	public MultiAnimation mInAnimation;
	public MultiAnimation mComicAnimation;
	public MultiAnimation mMainMenuAnimation;
	public MultiAnimation mResetConfirmAimation;
	public MultiAnimation mOptionsAnimation;
	String mComicAnimationName;
	String mComicAnimationImageName;
	public String mChapterAnimationName;
	public String mChapterAnimationImageName;
	public String mBgImageName;
	public String mBgMusicName;
	private int quitSelection;
	
	/**
	 * Registers the singleton in GAME, clears the pooled arrays, loads the loading-screen images
	 * and the saved record, and allocates the touch event slots; stage resources are loaded later,
	 * per frame.
	 */
	public ShootBallGame()
	{
		GAME = this;
		
		Util.sMemsetRef(mBobobuaPool, null);
		Util.sMemsetRef(mMamamiaPool, null);
		Util.sMemsetRef(mAlyayaPool, null);
		Util.sMemsetRef(mWohohoPool, null);
		Util.sMemsetRef(mPupulaaPool, null);
		Util.sMemsetRef(mWahahaPool, null);
		Util.sMemsetRef(mWowowoaPool, null);
		
		Util.sMemsetRef(mImagePool, null);
		Util.sMemsetRef(mStageSelectComponentsSurfaces, null);
		Util.sMemsetRef(mButtons, null);
		Util.sMemsetRef(mOptionsButtons, null);
		Util.sMemsetRef(mLoadingBall, null);
		
		// Loaded before any state runs because paintLoading draws mLoadingBall and mLoadingText
		// while every other resource is still loading.
		mLoadingBall[0] = getImage("loading_1.png");
		mLoadingBall[1] = getImage("loading_2.png");
		mLoadingBall[2] = getImage("loading_3.png");
		mLoadingText = getImage("loading_text.png");
		
		RecordManager.getInstance().load();
		RecordManager.Record record = RecordManager.getInstance().record;

		mStageLock = record.stageLock;
		
		mBall = null;
		mLine = null;
		mBg = null;
		mBossAnimation = null;
		mBossEnemy = null;
		mSurfaceReadyGo = null;
		mSurfaceSuccess = null;
		mSurfaceLose = null;
		mExitButtonSurfaceBig = null;
		mExitButtonSurfaceSmall = null;
		mGameFont = null;
		mGameFontBig = null;
		mThroatAnimation = null;
		mQuitDialog = null;
		mChapterAnimation = null;
		mGameOverAnimation = null;
		mInAnimation = null;
		mComicAnimation = null;
		
		// Every slot gets its object here so addTouchEvent can call set() without allocating on
		// the UI thread.
		for (int i = 0; i < TOUCH_EVENT_BUFFER_SIZE; i++) {
			mTouchEventArray[i] = new TouchEvent();
		}
	}
	
	/**
	 * Called from onTouchEvent on the UI thread; writes the event at the insert index and advances
	 * that index, wrapping it back into 0..31.
	 */
	private void addTouchEvent(int type, float x, float y) {		
		mTouchEventArray[mTouchArrayInsertIndex++].set(type, x, y);
		mTouchArrayInsertIndex = Util.sClampIntLoop(0, mTouchArrayInsertIndex, TOUCH_EVENT_BUFFER_SIZE - 1);
		
		// The buffer is full when the insert index catches up with the read index; stepping it
		// back one slot makes the next event overwrite this one instead of making the buffer look
		// empty. Example: start 5, insert becomes 5 after writing slot 4, so insert goes back to
		// 4.
		if(mTouchArrayInsertIndex == mTouchArrayStartIndex) { 
			mTouchArrayInsertIndex--;
			mTouchArrayInsertIndex = Util.sClampIntLoop(0, mTouchArrayInsertIndex, TOUCH_EVENT_BUFFER_SIZE - 1);
		}
	}
	
	/**
	 * getTopXPosition returns -1 when mScore does not reach the table for mHiscoreMode; otherwise
	 * the scores screen opens in name-entry mode at that rank and true is returned.
	 */
	private boolean checkHiscoreState() {
		boolean showHiscorePanel = false;
		int rank = RecordManager.getInstance().record.getTopXPosition(mScore, mHiscoreMode);
		
		if (rank != -1) {
			prepareHighScoreEditMode((byte)rank, kGameStateMainMenuScores, -1);
			mGameState = ShootBallGame.kGameStateMainMenuScores;
			showHiscorePanel = true;
		}
		
		mReadyToQuit = false;
		
		return showHiscorePanel;
	}

	/**
	 * Stops and releases the player and drops the reference, so playMusic must create a new one
	 * before music can play again.
	 */
	private void closeMusic() {
		if (mMusicPlayer != null) {
			mMusicPlayer.stop();
			mMusicPlayer.release();
			mMusicPlayer = null;
		}
	}

	/**
	 * Unloads each of the kSoundTotal ids and releases the pool; mSoundPool becomes null, so
	 * initGameSounds has to run again before playSoundEffect can play.
	 */
	private void closeSounds() {
		if (mSoundPool != null) {
			for (int i = 0; i < kSoundTotal; i++) {
				mSoundPool.unload(mSoundIds[i]);
			}
			
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	/**
	 * Centres the 320 x 480 game area on the physical screen. Example on a 480 x 800 screen: side
	 * bars are 80 px wide (x 0..80 and 400..480), top and bottom bars are 160 px high spanning x
	 * 80..400, and the paint origin becomes (80, 160).
	 */
	private void computeBlackRects() {
		DisplayMetrics dm = Global.gGameActivity.getResources().getDisplayMetrics();

		dipWidth = dm.widthPixels;
		dipHeight = dm.heightPixels;

		if (dipWidth > SCREEN_WIDTH) {
			int value = (dipWidth - SCREEN_WIDTH) / 2;
			blackRects[0] = new Rect(0, 0, value, dipHeight);
			blackRects[2] = new Rect(dipWidth - value, 0, dipWidth, dipHeight);
		} else {
			blackRects[0] = null;
			blackRects[2] = null;
		}

		if (dipHeight > SCREEN_HEIGHT) {
			int value = (dipHeight - SCREEN_HEIGHT) / 2;
			// The top and bottom bars only span the game width; on a screen narrower than 320 the
			// x offset would be negative, so it is clamped to 0.
			int valueX = (dipWidth - SCREEN_WIDTH) / 2;

			if (valueX < 0) {
				valueX = 0;
			}

			blackRects[1] = new Rect(valueX, 0, valueX + SCREEN_WIDTH, value);
			blackRects[3] = new Rect(valueX, dipHeight - value, valueX + SCREEN_WIDTH, dipHeight);
		} else {
			blackRects[1] = null;
			blackRects[3] = null;
		}

		// The origin is the inner edge of the left and top bars; onTouchEvent subtracts the same
		// origin so touches arrive in game coordinates.
		int originX = blackRects[0] == null ? 0 : blackRects[0].right;
		int originY = blackRects[1] == null ? 0 : blackRects[1].bottom;
		Global.gGraphics.setPaintOrigin(originX, originY);
	}

	/**
	 * Counts every node chained into mMap by linkIt, whatever its state.
	 */
	private int countBlocks() {
		int n=0;
		LB_Block p = mMap;
		
		for (;p!=null;p=p.mNext) n++;
		
		return n;
	}
	
	/**
	 * Clears only the slot holding this exact object; the slot's name and mImageCount stay as they
	 * are.
	 */
	private void deleteImage(Image image) {
		for (int i = 0; i < mImagePool.length; i++) {
			if (mImagePool[i] == image) {
				mImagePool[i] = null;
				break;
			}
		}
	}

	private void freeAdvertisState() {
		freeImagePool();
		Util.sMemsetRef(mButtons, null);
	}
	
	/**
	 * Drops every stage resource reference, the block pool, the collision grid and the scratch
	 * collision nodes, and empties the image and sprite caches; string fields such as
	 * mComicAnimationName are kept, which paintSuccess relies on after calling this.
	 */
	private int freeGameState() {
		mBall = null;
		mLine = null;
		mBg = null;
		mBossAnimation = null;
		mBossEnemy = null;
		mSurfaceReadyGo = null;
		mSurfaceSuccess = null;
		mSurfaceLose = null;
		mExitButtonSurfaceBig = null;
		mExitButtonSurfaceSmall = null;
		mGameFont = null;
		mGameFontBig = null;
		mScoreGlowImage = null;
		
		for (int i = 0; i < 5; i++)
		{
			mBobobuaPool[i] = null;
			mMamamiaPool[i] = null;
			mAlyayaPool[i] = null;
			mWohohoPool[i] = null;
			mPupulaaPool[i] = null;
			mWahahaPool[i] = null;
			mWowowoaPool[i] = null;
		}
		
		mThroatAnimation = null;
		mQuitDialog = null;
		mChapterAnimation = null;
		mGameOverAnimation = null;
		mInAnimation = null;
		mComicAnimation = null;

		freeImagePool();
		
		Global.gSpriteConfigurePool.clear();
		mMap = null;
		
		if (mBlockPool != null) {
			for (int i = 0; i < mBlockPool.length; i++) {
				mBlockPool[i] = null;
			}
			
			mBlockPool = null;
		}
		
		if (mCollideMap != null) {
			for(int i = 0; i < mPlayFieldHeight; i++) {
				for (int j=0;j<mPlayFieldWidth;j++){
					mCollideMap[i][j]=null;
				}
			}
			
			mCollideMap = null;
		}
		
		if(gCollisions != null) {
			for (int i=0;i<gCollisions.length;i++){
				gCollisions[i] = null;
			}
			
			gCollisions=null;
		}
		
		mAnimationPool.clear();
		
		return 100;
	}

	/**
	 * Setting mImageCount to 0 is what actually empties the cache: getImageId only searches names
	 * below that count and loads new images from slot 0 again.
	 */
	private void freeImagePool() {
		for (int i = 0; i < IMAGE_POOL_SIZE; i++) {
			if (mImagePool[i] != null) {
				mImagePool[i] = null;
			}
		}
		
		mImageCount = 0;
	}

	/**
	 * Releases the menu, help, options and score-screen images; callers run freeImagePool before
	 * or through this so the same images are not still held by the cache.
	 */
	private void freeLogoState() {
		freeImagePool();

		for (int i = 0; i < mHelpScreens.length; i++) {
			mHelpScreens[i] = null;
		}
		
		for (int i = 0; i < mHiscoreBackButtons.length; i++) {
			mHiscoreBackButtons[i] = null;
		}
		
		for (int i = 0; i < mHiscoreBgs.length; i++) {
			mHiscoreBgs[i] = null;
		}
		
		for (int i = 0; i < mOptionsButtons.length; i++) {
			mOptionsButtons[i] = null;
		}
		
		mCoverSurface = null;
		mStageSelectSurface = null;

		for (int i = 0; i < kStageIndexMax; i++) {
			mStageSelectComponentsSurfaces[i] = null;
		}

		mAboutSurface = null;
		mMainMenuAnimation = null;
		mResetConfirmAimation = null;
		mOptionsAnimation = null;
		exitOnImage = null;
		exitOffImage = null;
	}

	/**
	 * Tries to place one block in the top row, in columns 1..8 only (the two side columns stay
	 * free for hearts). Returns false when the top row is full or when a cuke cannot get its tail
	 * cell, in which case waitCukeGenterated makes paint() retry the cuke on later frames.
	 */
	private boolean generateARandomBlock(int bottomLine, int topLine) {
		int candidatesX[] = new int[mPlayFieldWidth + 5];
		int candidatesCount = 0;
		
		// new blocks appear in the first line, between the side columns
		for (int j=1; j<mPlayFieldWidth-1; j++)
		{
			if (mCollideMap[0][j] == null) candidatesX[candidatesCount++] = j;
		}

		boolean isBlockGenerated = false;
		
		if (candidatesCount > 0)
		{
			// The picked value is a column, and because the row is 0 it is also the grid index
			// passed to indexToXy.
			int startX = candidatesX[Util.sRand() % candidatesCount];
			
			// A roll in 0..99 picks the type: below 25 kBlockDoufuWhite, below 50
			// kBlockDoufuBlack, below 75 kBlockLimaBean, below 90 kBlockTomato (15%), else
			// kBlockCuke (10%).
			float randomValue = Util.sRand() % 100;
			
			int type = kBlockDoufuWhite;
			
			if (randomValue < 25.f)
			{
				type = kBlockDoufuWhite;
			}
			else if (randomValue < 50.f)
			{
				type = kBlockDoufuBlack;
			}
			else if (randomValue < 75.f)
			{
				type = kBlockLimaBean;
			}
			else if (randomValue < 90.f)
			{
				type = kBlockTomato;
			}
			else
			{
				type = kBlockCuke;
			}

			// Stage 4 uses only the two doufu types, chosen by the low bit of the roll, so a roll
			// of 37 gives kBlockDoufuWhite + 1.
			if (mCurrentStage == 4)
			{
				int value = (int) randomValue;
				type = kBlockDoufuWhite + (value & 1);
			}
			
			// Forces a cuke after an earlier attempt found no room, so the pending cuke is not
			// replaced by a random type.
			if (waitCukeGenterated) type = kBlockCuke;
			
			if (type == kBlockCuke) {
				int i = 0;
				
				// the cuke tail needs a free cell in the second line
				for (; i < candidatesCount; i++)
				{
					if (mCollideMap[1][candidatesX[i]] == null) break;
				}
				
				// No top-row candidate has a free cell below it for the tail; the cuke is deferred
				// instead of placed.
				if (i >= candidatesCount) {
					waitCukeGenterated = true;
					return false;
				}
				
				startX = candidatesX[i];
			}
			
			LB_Block p = findDeadBlock();
			
			indexToXy(startX, p.mCenterPosition);
			p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
			
			boolean canBePlaced = true;
			
			if (type == kBlockQiezi) {
				canBePlaced = p.checkAndPushDown4CukeHead();
				
				if (canBePlaced) {
					indexToXy(startX + 1, p.mCenterPosition);
					p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
					canBePlaced = p.checkAndPushDown4CukeHead();
					indexToXy(startX - 1, p.mCenterPosition);
					p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
				}
			}
			
			if (canBePlaced)
			{
				p.initialize(type, null);
				p.prepareState(LB_Block.kStateNormal);
				p.mBlockActions[0].mStandTime = mBlockFallingInterval;
				p.mAppearSpeed = BLOCK_APPEAR_SPEED;
				
				if (type == kBlockQiezi) {
					generateQieziTails(p);
				}
				
				linkIt(p);
				
				// startX is a column in row 0 here, so indexX is the column and indexY is 0.
				int indexX = startX % mPlayFieldWidth;
				int indexY = startX / mPlayFieldWidth;
				
				mCollideMap[indexY][indexX] = p;
				isBlockGenerated = true;
			}
		}

		return isBlockGenerated;
	}

	private boolean generateARandomHeartBlock() {
		boolean isBlockGenerated = true;
		// side 0 puts the heart in column 0, otherwise column 9; the row comes from rand % 10, so
		// hearts appear in rows 0..9. Example: row 4 on the right side gives index 4 * 10 + 9 =
		// 49.
		int side = Util.sRand() % 2;
		// a random line, on the left or the right border
		int startX = (Util.sRand() % mPlayFieldWidth) * mPlayFieldWidth + (side == 0 ? 0 : mPlayFieldWidth - 1);
		int type = kBlockHeart;
		
		// No heart on a cell that a block holds.
		if (mCollideMap[startX / mPlayFieldWidth][startX % mPlayFieldWidth] != null)
			return false;
		
		// Hearts are put in the enlarge state with a stand time of -1, unlike the falling blocks,
		// which get mBlockFallingInterval.
		LB_Block p = findDeadBlock();
		
		p.initialize(type, null);
		p.prepareState(LB_Block.kStateEnlarge);
		p.mBlockActions[0].mStandTime = -1;
		p.mAppearSpeed = BLOCK_APPEAR_SPEED;
		indexToXy(startX, p.mCenterPosition);
		p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
		linkIt(p);
		
		int indexX = startX % mPlayFieldWidth;
		int indexY = startX / mPlayFieldWidth;
		
		mCollideMap[indexY][indexX] = p;
		
		return isBlockGenerated;
	}

	/**
	 * Places a qiezi head in the top row with its three tails filling a 2 x 2 square; the
	 * candidate columns stop at 7 so the right-hand tail column is at most 8 and stays inside the
	 * inner columns.
	 */
	private boolean generateARandomQieziBlock(int bottomLine, int topLine) {
		int candidatesX[] = new int[mPlayFieldWidth + 5];
		int candidatesCount = 0;
		
		// Only columns 1..7 are candidates, because the head's right neighbour also has to fit
		// inside columns 1..8.
		for (int j=1; j<mPlayFieldWidth-2; j++)
		{
			if (mCollideMap[0][j] == null) candidatesX[candidatesCount++] = j;
		}

		boolean isBlockGenerated = false;
		
		if (candidatesCount > 0)
		{
			int startX = candidatesX[Util.sRand() % candidatesCount];
			
			int type = kBlockQiezi;
			
			LB_Block p = findDeadBlock();
			
			indexToXy(startX, p.mCenterPosition);
			p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
			
			boolean canBePlaced = true;
			
			if (type == kBlockQiezi) {
				int indexX = startX % mPlayFieldWidth;
				int indexY = startX / mPlayFieldWidth;
				
				// The right neighbour in the top row must be empty as well, since
				// generateQieziTails writes a tail there.
				canBePlaced = mCollideMap[indexY][indexX + 1] == null;
				
				if (canBePlaced) {
					canBePlaced = p.checkAndPushDown4CukeHead();
				}
				
				// The second check is made with the block moved to the right cell, and the block
				// is moved back to startX afterwards so the head keeps its own position.
				if (canBePlaced) {
					indexToXy(startX + 1, p.mCenterPosition);
					p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
					canBePlaced = p.checkAndPushDown4CukeHead();
					indexToXy(startX, p.mCenterPosition);
					p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
				}
			}
			
			if (canBePlaced)
			{
				p.initialize(type, null);
				p.prepareState(LB_Block.kStateNormal);
				p.mBlockActions[0].mStandTime = mBlockFallingInterval;
				p.mAppearSpeed = BLOCK_APPEAR_SPEED;
				
				if (type == kBlockQiezi) {
					generateQieziTails(p);
				}
				
				linkIt(p);
				
				int indexX = startX % mPlayFieldWidth;
				int indexY = startX / mPlayFieldWidth;
				
				mCollideMap[indexY][indexX] = p;
				isBlockGenerated = true;
			}
		}

		return isBlockGenerated;
	}

	/**
	 * Places a single kBlockDoufuWhite in a free top-row cell in columns 1..8; paint() calls it
	 * instead of generateARandomBlock on stage 7.
	 */
	private boolean generateARandomShitBlock(int bottomLine, int topLine) {
		int candidatesX[] = new int[mPlayFieldWidth + 5];
		int candidatesCount = 0;
		
		for (int j=1; j<mPlayFieldWidth-1; j++)
		{
			if (mCollideMap[0][j] == null) candidatesX[candidatesCount++] = j;
		}

		boolean isBlockGenerated = false;
		
		if (candidatesCount > 0)
		{
			int startX = candidatesX[Util.sRand() % candidatesCount];
			
			int type = kBlockDoufuWhite;
			
			LB_Block p = findDeadBlock();
			
			indexToXy(startX, p.mCenterPosition);
			p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
			
			boolean canBePlaced = true;
			
			if (type == kBlockQiezi) {
				canBePlaced = p.checkAndPushDown4CukeHead();
				
				if (canBePlaced) {
					indexToXy(startX + 1, p.mCenterPosition);
					p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
					canBePlaced = p.checkAndPushDown4CukeHead();
					indexToXy(startX - 1, p.mCenterPosition);
					p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
				}
			}
			
			if (canBePlaced)
			{
				p.initialize(type, null);
				p.prepareState(LB_Block.kStateNormal);
				p.mBlockActions[0].mStandTime = mBlockFallingInterval;
				p.mAppearSpeed = BLOCK_APPEAR_SPEED;
				
				if (type == kBlockQiezi) {
					generateQieziTails(p);
				}
				
				linkIt(p);
				
				int indexX = startX % mPlayFieldWidth;
				int indexY = startX / mPlayFieldWidth;
				
				mCollideMap[indexY][indexX] = p;
				isBlockGenerated = true;
			}
		}

		return isBlockGenerated;
	}
	
	/**
	 * Runs only while mSoundPool is null; the pool allows kSoundTotal (6) streams and each load id
	 * is stored at its kSound* index for playSoundEffect.
	 */
	private void initGameSounds() {
		if (mSoundPool == null) {
			mSoundPool = new SoundPool(kSoundTotal, AudioManager.STREAM_MUSIC, 0);
			mSoundIds[kSoundShootBall] = mSoundPool.load(Global.gGameView.getContext(), R.raw.laser12, 1);
			mSoundIds[kSoundBounceOnBlock] = mSoundPool.load(Global.gGameView.getContext(), R.raw.click_015, 1);
			mSoundIds[kSoundDestroyAndEat] = mSoundPool.load(Global.gGameView.getContext(), R.raw.gheldea, 1);
			mSoundIds[kSoundBallLevelUp] = mSoundPool.load(Global.gGameView.getContext(), R.raw.ooh3, 1);
			mSoundIds[kSoundBallLevelDown] = mSoundPool.load(Global.gGameView.getContext(), R.raw.ooh1, 1);
			mSoundIds[kSoundStageSuccess] = mSoundPool.load(Global.gGameView.getContext(), R.raw.clap1, 1);
		}
	}

	/**
	 * Loads the menu in steps, one per call; paintGame calls it once a frame and draws the loading
	 * screen between calls, so each step must finish quickly. Several steps only move the progress
	 * value forward.
	 */
	private void initMainMenuState() {
		if (mLoadingProgress < 12) {
			// Drops any touches queued during loading so they are not applied to the new screen.
			mTouchArrayStartIndex = mTouchArrayInsertIndex = 0;

			mGameFps = mGameFpsLow;

			freeGameState();
			mSoundOn = RecordManager.getInstance().record.soundEnable;
			mMusicOn = RecordManager.getInstance().record.musicEnable;

			prepareHiScoreRes();
			mLoadingProgress = 12;
		} else if (mLoadingProgress < 25) {
			Util.sMemsetChar(mSecretCode, (char)0);
			mSecretIndex = 0;
 			mCoverSurface = getImage("main.jpg");
			mStageSelectSurface = getImage("stageselect.jpg");

			mLoadingProgress = 25;
		} else if (mLoadingProgress < 37) {
			mStageSelectComponentsSurfaces[0] = getImage("stageselect_mouse.png");
			mStageSelectComponentsSurfaces[1] = getImage("stageselect_throat.png");
			mStageSelectComponentsSurfaces[2] = getImage("stageselect_shidao.png");
			mStageSelectComponentsSurfaces[3] = getImage("stageselect_stomache.png");
			mStageSelectComponentsSurfaces[4] = getImage("stageselect_xiaochang.png");
			mStageSelectComponentsSurfaces[5] = getImage("stageselect_dazhang.png");
			mStageSelectComponentsSurfaces[6] = getImage("stageselect_gangmen.png");

			mMainMenuAnimation = loadAnimationMe("menu.b", "menu.png");
			mMainMenuAnimation.setAction((byte) 1);

			mLoadingProgress = 37;
		} else if (mLoadingProgress < 50) {
			mLoadingProgress = 50;
		} else if (mLoadingProgress < 62) {
			mLoadingProgress = 62;
		} else if (mLoadingProgress < 75) {
			mLoadingProgress = 75;
		} else if (mLoadingProgress < 86) {
			mLoadingProgress = 86;
		} else if (mLoadingProgress < 100) {
			exitOnImage = getImage("mm_exit_on.png");
			exitOffImage = getImage("mm_exit_off.png");
			mTimer = 0;
			mLoadingProgress = 100;
		}
	}

	/**
	 * Destroys every block in the list that is not already killed; paint() calls it once the boss
	 * reports defeat.
	 */
	private void killAllBlocks() {
		LB_Block p = mMap;
		
		for (; p!=null; p=p.mNext) {
			if (p.isKilled()) continue;
			p.destroy();
		}
	}

	/**
	 * Loads a stage in steps of mLoadingProgress, one step per call from paintGame, and returns
	 * the new progress. The order matters: the block pool is created before the XML step fills the
	 * grid, and mBall exists before the final steps set its state.
	 */
	private int loadStage(int level) {
		if (mLoadingProgress < 12) {
			mTouchArrayStartIndex = mTouchArrayInsertIndex = 0;

			freeLogoState();
			mStartFallingTimer = 0.f;
			mGameFps = mGameFpsHigh;
			
			// Room for the collisions collisionCheck gathers in one frame.
			gCollisions = new CollisionNode[4 + 1];
			
			for (int i=0; i<gCollisions.length; i++) {
				gCollisions[i] = new CollisionNode();
			}
			
			waitCukeGenterated = false;
			mHighScoreNeedUpdateRecord = false;
			
			// Only stages 3 and 6 have a boss; level is used as the boss id and the stage number
			// picks its speed and animation.
			if (mCurrentStage == 3 || mCurrentStage == 6) {
				int bossID = level;
				
				mBossEnemy = new BossEnemy();
				mBossEnemy.mBossId = bossID;
				
				if (mCurrentStage == 3) {
					mBossEnemy.mSpeed = 4.f;
					mBossAnimation = loadAnimationMe("boss_1.b", "boss_1.png");
				} else if (mCurrentStage == 6) {
					mBossEnemy.mSpeed = 6.f;
					mBossAnimation = loadAnimationMe("boss_2.b", "orange.png");
				} else {
					Util.sAssert(true, "it's impossible!!!");
				}
				
				mBossEnemy.setAnimation(mBossAnimation);
				// An update with zero time lets the boss settle its position from the new
				// animation before the first frame is drawn.
				mBossEnemy.update(0);
			}
			
			mLoadingProgress = 12;
		} else if (mLoadingProgress < 25) {
			mDoubleScoreTimer = mDoubleScoreTime;
			mHelpTimer = 0;
			// Story mode shows the chapter title longer (3.5 s) than quick play (1 s).
			READY_GO_SHOW_TIME = mGameSettings.mStoryMode ? 3.5f : 1.f;

			clearAnimationMap();

			// A fresh pool every stage; freeGameState dropped the previous one.
			mBlockPool = new LB_Block[BLOCK_POOL_SIZE];

			for (int i = 0; i < BLOCK_POOL_SIZE; i++) {
				mBlockPool[i] = new LB_Block();
			}

			mLoadingProgress = 25;
		} else if (mLoadingProgress < 38) {
			//	reset some play settings for level 3
			if (level == 3)
			{
				// With these values the falling interval shrinks by 0.04 s each second, so it
				// reaches the 1.6 s floor after (2.8 - 1.6) / 0.04 = 30 seconds.
				mGameSettings.mBlockFallingIntervalStart = 2.8f;
				mGameSettings.mBlockFallingIntervalEnd = 1.6f;
				mGameSettings.mBlockFallingIntervalIncrease = (float)(-0.04f);
			}
			
			mPause = false;
			// Cleared before the Ball is built, so the sprite configurations it looks up come from
			// this stage's file and not from the previous one.
			Global.gSpriteConfigurePool.clear();
			mBall = new Ball(configureFileName(level));
			mLine = new BBLine(new Vector2D(), new Vector2D(-100.f, 400.f), new Vector2D(420.f, 400.f));
			mLoadingProgress = 38;
		} else if (mLoadingProgress < 50) {
			mGenerateNewBlocksCounter = 0;
			mGenerateNewBlocksInterval = mGameSettings.mGenerateBlockIntervalStart;
			mGenerateNewBlocksTimer = 0;
			mGenerateQieziBlocksTimer = 0;
			mBlockFallingInterval = mGameSettings.mBlockFallingIntervalStart;
			
			mExitButtonSurfaceSmall = getImage("back_off.png");
			mExitButtonSurfaceBig = getImage("back_on.png");
			
			mGameFontBig = new FlyMeFont();
			FlyMeFont.setGraphics(Global.gGraphics);
			// The score font covers the digits and '/', so drawString(mScore, ...) only needs
			// those eleven glyphs.
			mGameFontBig.initialize("0123456789/", 11, 13, -2, getImage("score_font.png"));
			mScoreGlowImage = getImage("numbers_glow.png");

			mCollideMap = new LB_Block[mPlayFieldHeight][mPlayFieldWidth];
			
			for (int i=0;i<mPlayFieldHeight;i++){
				for (int j=0;j<mPlayFieldWidth;j++){
					mCollideMap[i][j]=null;
				}
			}
			
			mLoadingProgress = 50;
		} else if (mLoadingProgress < 63) {
			// Reads the stage XML; a failure anywhere in this block is printed and swallowed, and
			// loading still advances to the next step.
			try {
				DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
				
				DataInputStream configure = openDataInputStream(configureFileName(level));
				Document d = domBuilder.parse(configure);
				configure.close();
				
				Element ele = d.getDocumentElement();
				
				FALLING_INTERVAL_MIN = loadFloat("falling_interval_min", ele);
				FALLING_INTERVAL_MAX = loadFloat("falling_interval_max", ele);
				TOMATO_SPIT_INTERVAL_MIN = loadFloat("tomato_spit_interval_min", ele);
				TOMATO_SPIT_INTERVAL_MAX = loadFloat("tomato_spit_interval_max", ele);
				mChapterAnimationName = loadString("chapter_animation", ele);
				mChapterAnimationImageName = loadString("chapter_animation_image", ele);
				mBgImageName = loadString("bgImageName", ele);
				mBgMusicName = loadString("bg_music_name", ele);
				mComicAnimationName = loadString("comic_animation", ele);
				mComicAnimationImageName = loadString("comic_animation_image", ele);
				
				// Scrolling stages start from the last scripted row, because paint() reads rows
				// from this index downward; -1 means the stage has no scripted rows.
				if (level == 3) {
					mGenerateNewLineIndex = gGenerateListLengthLevel3 - 1;
				} else if (level == 5) {
					mGenerateNewLineIndex = gGenerateListLengthLevel5 - 1;
				} else if (level == 6) {
					mGenerateNewLineIndex = gGenerateListLengthLevel6 - 1;
				} else {
					mGenerateNewLineIndex = -1;
				}

				// Fixed layout: the XML holds 15 strings, one per row, and each non-'@' character
				// places a block in that cell.
				if (!mGameSettings.mRandomInitBlocks) {
					mMap = null;
					for (int lineIndex=0; lineIndex < mPlayFieldHeight; lineIndex++) {
						String line;
						// Tags are zero padded below 10, so row 3 reads "line03" and row 12 reads
						// "line12".
						String tag = (lineIndex < 10) ? "line0" : "line";
						line = loadString(tag + lineIndex, ele);
						
						for (int blockIndex=0;blockIndex<mPlayFieldWidth && blockIndex<line.length();blockIndex++) {
							if (line.charAt(blockIndex) == '@') {
								continue;
							}
							
							LB_Block p = findDeadBlock();
							// The character minus 64 is the block type, so 'A' gives 1
							// (kBlockDoufuWhite) and '@' would give kBlockEmpty.
							p.initialize(line.charAt(blockIndex) - 64, ele);
							p.setCenterPosition(blockIndex * mBlockWidth + mBlockWidth / 2, lineIndex * mBlockHeight + mBlockHeight / 2);
							linkIt(p);
							
							// Tails are created before the head is stored, so mCollideMap ends up
							// holding the head in its own cell and tails in the three cells around
							// it.
							if (p.mBlockType == kBlockQiezi) {
								generateQieziTails(p);
							}
							
							mCollideMap[lineIndex][blockIndex] = p;
						}
					}
				} else {
					mMap = null;
					
					// Random layout: 20 distinct cells from indexes 0..49 (rows 0..4), never in
					// columns 0 or 9; the counter starts at 20 so the availability thresholds in
					// paint() treat them as already generated.
					int totalBlocks = 20;
					
					mGenerateNewBlocksCounter = totalBlocks;
					int[] blockIndexes = new int[totalBlocks];
					randomArrayGenerate(blockIndexes, totalBlocks, 0, 50);
					
					for (int i=0;i<totalBlocks;i++) {
						LB_Block p = findDeadBlock();
						// factor runs from 0 to 1 in steps of 1/99; below 0.333 gives type 1,
						// below 0.666 type 2, otherwise type 3.
						float factor = Util.sRand()%100 / 99.f;
						int type = factor < 0.333 ? 1 :
							factor < 0.666 ? 2 : 3;
						p.initialize(type, ele);
						indexToXy(blockIndexes[i], p.mCenterPosition);
						p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
						linkIt(p);
						
						int indexX = (blockIndexes[i]) % mPlayFieldWidth;
						int indexY = (blockIndexes[i]) / mPlayFieldWidth;
						
						mCollideMap[indexY][indexX] = p;
					}
				}
				
				// Initializes one free block once for every type with this stage's element and
				// then returns it to the pool with deadSilently, so it takes no part in play.
				LB_Block p = findDeadBlock();
				for (int i = 0; i < kNumBlockType; i++) {
					p.initialize(i, ele);
				}
				p.deadSilently();
				
				if (mGameSettings.mStoryMode && mCurrentStage == 1) {
					mThroatAnimation = new CL_Sprite(loadAnimationConfigure("throat", ele));
				}

				// Every pop-up pool slot starts with mOver set, which notifyBoomAnimation treats
				// as free and paint() skips.
				for (int i = 0; i < 5; i++) {
					mBobobuaPool[i] = loadAnimationMe("bobobua.b", "bobobua_text.png");
					mBobobuaPool[i].mOver = true;

					mMamamiaPool[i] = loadAnimationMe("mamamia.b", "mamamia_text.png");
					mMamamiaPool[i].mOver = true;

					mAlyayaPool[i] = loadAnimationMe("alyaya.b", "alyayaya_text.png");
					mAlyayaPool[i].mOver = true;

					mWohohoPool[i] = loadAnimationMe("wohoho.b", "wowhohoho.png");
					mWohohoPool[i].mOver = true;

					mPupulaaPool[i] = loadAnimationMe("pupulaa.b", "pupula.png");
					mPupulaaPool[i].mOver = true;

					mWahahaPool[i] = loadAnimationMe("wahaha.b", "wahahaha_text.png");
					mWahahaPool[i].mOver = true;
					
					mWowowoaPool[i] = loadAnimationMe("wowowoa.b", "wowowoa.png");
					mWowowoaPool[i].mOver = true;
				}
				
				mGameOverAnimation = null;
				mInAnimation = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

			mLoadingProgress = 63;
		} else if (mLoadingProgress < 75) {
			mLoadingProgress = 75;
		} else if (mLoadingProgress < 87) {
			mBg = getImage(mBgImageName);
			mBgPositionY = 0;
			mChapterAnimation = loadAnimationMe(mChapterAnimationName, mChapterAnimationImageName);
			
			mBall.changeState(kStateIdle, INIT_BALL_POSITION, INIT_BALL_SPEED);
			
			mLoadingProgress = 87;
		} else if (mLoadingProgress < 100) {
			// Scrolling stages generate rows at the falling interval and start with the background
			// scroll enabled but still; paint() then sets the speed from the falling interval.
			if (mCurrentStage == 3 || mCurrentStage == 5 || mCurrentStage == 6) {
				mGameSettings.mGenerateBlockIntervalStart = mGameSettings.mBlockFallingIntervalStart;
				mGameSettings.mGenerateBlockIntervalEnd = mGameSettings.mBlockFallingIntervalStart;
				mGameSettings.mGenerateBlockIntervalIncrease = 0;
				mGameSettings.mBgScroll = true;
				mGameSettings.mBgScrollSpeed = 0;
			}
			
			if (ENABLE_SOUND) {
				// initGameSounds runs once until onTrailerFinished or onEndingFinished sets the
				// flag again, while the stage music is started every time.
				if (mInitSoundEngine) {
					mInitSoundEngine = false;
				}

				if (mInitGameSounds) {
					initGameSounds();
					mInitGameSounds = false;
				}
				
				playMusic(mBgMusicName, "mp3");
			}
			
			mReadyToQuit = false;
			
			// Story stages 3, 5 and 6 end by clearing the boss or the field and reaching the top;
			// the others end on kSuccessEnterHole. Quick play leaves the previous value.
			if (mGameSettings.mStoryMode)
			{
				if (mCurrentStage == 3 || mCurrentStage == 5 || mCurrentStage == 6) {
					mSuccessCondition = kSuccessKillBossAndReachTop;
				}
				else
				{
					mSuccessCondition = kSuccessEnterHole;
				}
			}
			
			mLoadingProgress = 100;
		}
		
		return mLoadingProgress;
	}
	
	// updates the game state as well, not only the painting
	private void paint(float frameTime) {
		// A zero frame time freezes every timer below while the pause dialog is shown, although
		// drawing continues.
		if (mPause) frameTime = 0.f;
		
		// The increase is normally negative, so the interval shrinks over time until it stops at
		// mBlockFallingIntervalEnd.
		mBlockFallingInterval += mGameSettings.mBlockFallingIntervalIncrease * frameTime;
		
		if (mBlockFallingInterval < mGameSettings.mBlockFallingIntervalEnd) {
			 mBlockFallingInterval = mGameSettings.mBlockFallingIntervalEnd; 
		}
		
		// Background speed is in pixels per frame and tied to the fall rate; on stage 3 an
		// interval of 2.8 s gives 16 / 2.8 ≈ 5.7 px, and 1.6 s gives 10 px.
		if (mBlockFallingInterval != 0 && mCurrentStage == 3) {
			mGameSettings.mBgScrollSpeed = 16.f / mBlockFallingInterval;
		}
		
		if (mBlockFallingInterval != 0 && (mCurrentStage == 5 || mCurrentStage == 6)) {
			mGameSettings.mBgScrollSpeed = 32.f / mBlockFallingInterval;
		}
		
		// Once the scripted rows of a boss stage are used up, hearts stop appearing and the
		// double-score timer stops advancing.
		boolean hideExtraAnimations = mBossEnemy != null && mGenerateNewLineIndex < 0;
		
		if (!mPause && !hideExtraAnimations) {
			// generating random extra blocks
			mHeartGenerateTimer += frameTime;
			
			if (mHeartGenerateTimer > mHeartGenerateInterval) {
				generateARandomHeartBlock();
				mHeartGenerateTimer = 0.f;
			}
			
			// The timer only advances while it is below the limit, so the glow shows until
			// mDoubleScoreTime seconds have passed.
			if (mDoubleScoreTimer < mDoubleScoreTime) {
				mDoubleScoreTimer += frameTime;
			}
		}
		
		if(!mPause) {
			updateBackground(frameTime);
		}
		
		paintBackground();
		
		if (mThroatAnimation != null) {
			// The throat sprite waits mThroatTime seconds, then plays mThroatAnimationTime times
			// in a row, then picks a new wait.
			if (mThroatTimer < mThroatTime) {
				mThroatTimer += frameTime;
			} else {
				if (mThroatAnimation.is_finished()){
					mThroatAnimation.restart();
					
					mThroatAnimationTime--;
						
					if (mThroatAnimationTime <= 0) {
						mThroatTimer = 0;
						// Wait is 3 + (0..99)/99 * 6, i.e. 3 to 9 seconds; the repeat count is 3 +
						// rand % 3, i.e. 3 to 5 plays.
						mThroatTime = 3.f + Util.sRand() % 100 / 99.f * 6.f;
						mThroatAnimationTime = 3 + Util.sRand() % 3;
					} else {
						mThroatAnimation.update(frameTime);
					}
				} else {
					mThroatAnimation.update(frameTime);
				}
			}
			
			if (mGameSettings.mStoryMode && mCurrentStage == 1) {
				CL_SpriteConfigure sc = mThroatAnimation.mSpriteConfigure;
				Global.gGraphics.drawImageCenter(sc.mFrames[mThroatAnimation.mCurrentFrame], 160, 45);
			}
		}
		
		// mTimer only counts once the scripted rows are used up; it drives the boss delay and was
		// reset to 0 when the last row was pushed.
		if(mGenerateNewLineIndex < 0) mTimer += frameTime;
		
		// After the last scripted row on stages 5 and 6 the background slows by 3.2 px per frame
		// until it stops.
		if ((mCurrentStage == 5 || mCurrentStage == 6) && mGenerateNewLineIndex < 0) {
			if (mGameSettings.mBgScrollSpeed > 0) mGameSettings.mBgScrollSpeed -= 3.2f;
			if (mGameSettings.mBgScrollSpeed < 0) mGameSettings.mBgScrollSpeed = 0;
			
			// Stage 5 has no boss: it is won when the ball is within two radii of the top and only
			// hearts remain.
			if (mCurrentStage == 5 && mSuccessCondition == kSuccessKillBossAndReachTop) {
				if (mBall.mCenterPosition.y <= mBall.getCollisionRadius() * 2) {
					if (ifAllBlocksClearedExceptHearts()) {
						notifyGameSuccess();
					}
				}
			}
		}
		
		// The boss only acts after showBossTime (7 s) has passed since the last scripted row.
		if (mBossEnemy != null && mGenerateNewLineIndex < 0 && mTimer >= showBossTime) {
			if (mBossEnemy.mCleared) {
				int blink = (int)mWorldTime;

				Image image = getImage("lvl3_icon.png"); 
				
				// mHelpTimer delays the top icon by HEAD_SIGN_SHOW_TIME; after that it is drawn on
				// even whole seconds of mWorldTime, one second on and one off.
				if (mHelpTimer > HEAD_SIGN_SHOW_TIME) {
					if (blink % 2 == 0) {
						Global.gGraphics.drawImage(image, 160, 2, Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					mHelpTimer += frameTime;
				}
				
				if (mSuccessCondition == kSuccessKillBossAndReachTop) {
					if (mBall.mCenterPosition.y <= mBall.getCollisionRadius() * 2) {
						notifyGameSuccess();
					}
				}
			} else {
				mBossEnemy.update(frameTime);
				mBossEnemy.paint(Global.gGraphics, frameTime);

				// collision test between boss and ball
				if (mBossEnemy.hitBall(mBall)) {
					// The normal passed to bounce points along +y, which is down in screen
					// coordinates.
					Vector2D spearDirection = new Vector2D(0, 1);

					mBall.bounce(spearDirection);
				}
				
				// Defeat destroys every remaining block; the boss's cleared flag then switches
				// this branch to the icon and top-exit check.
				if (mBossEnemy.isDefeated())
				{
					killAllBlocks();
				}
				
				if (mBossEnemy.mCleared) mHelpTimer = 0;
			}
		}

		// control line by rotating
		if (!mPause) {
			// The filtered x reading is turned into degrees. Example: a device x of 1 settles at a
			// filtered -0.1, giving 0.1 * 180 = 18, which is clamped to 15.
			float angel = - mAccelerometer.x * 2 * 90;
			
			if (angel < -ROTATE_LIMIT_ANGLE) {
				angel = -ROTATE_LIMIT_ANGLE;
			}
			
			if (angel > ROTATE_LIMIT_ANGLE) {
				angel = ROTATE_LIMIT_ANGLE;
			}
			
			Vector3D axis = new Vector3D(0, 0, 1);
			
			// Rotation about the z axis, which points out of the screen.
			mLine.rotate(axis, angel);
		}
		
		if(!mPause) mBall.update(frameTime);
		mBall.paint();
		
		if (mLine != null) mLine.paint(mBall);
		// Counts time since the stage loaded; updateBlocks passes true to each block once it
		// exceeds 3 s.
		mStartFallingTimer += frameTime;
		
		if(!mPause) updateBlocks(frameTime);
		paintBlocks();
		
		// scrolling stages push predefined lines of blocks from the top
		if (mCurrentStage == 3 || mCurrentStage == 5 || mCurrentStage == 6)
		{
			// Scrolling stages push one scripted row each time mGenerateNewBlocksTimer passes the
			// interval.
			mGenerateNewBlocksInterval += mGameSettings.mGenerateBlockIntervalIncrease * frameTime;
			
			if (mGenerateNewBlocksInterval < mGameSettings.mGenerateBlockIntervalEnd) {
				 mGenerateNewBlocksInterval = mGameSettings.mGenerateBlockIntervalEnd; 
			}
			
			mGenerateNewBlocksTimer += frameTime;
			
			if (mGenerateNewBlocksTimer > mGenerateNewBlocksInterval) {
				String line = "";
				
				// Once the index is below 0, line stays empty: the placement check below still
				// runs, but nothing is placed.
				if (mGenerateNewLineIndex >= 0) {
					if (mCurrentStage == 3) {
						line = gGenerateListLevel3[mGenerateNewLineIndex];
					} else if (mCurrentStage == 5) {
						line = gGenerateListLevel5[mGenerateNewLineIndex];
					} else if (mCurrentStage == 6) {
						line = gGenerateListLevel6[mGenerateNewLineIndex];
					}
				}
				
				boolean canBePlaced = true;
				int index = 1;
				
				// A row containing 'I' needs rows 0 and 1 free in columns 1..8; any other row only
				// needs row 0 free. Otherwise the row waits and the timer keeps running.
				if (line.indexOf('I') != -1) {
					index = 1;
					for (; index < mPlayFieldWidth-1; index++) {
						if (mCollideMap[0][index] != null || mCollideMap[1][index] != null) {
							canBePlaced = false;
							break;
						}
					}
				} else {
					index = 1;
					for (; index < mPlayFieldWidth-1; index++) {
						if (mCollideMap[0][index] != null) {
							canBePlaced = false;
							break;
						}
					}
				}
				
				// The row is placed whole, the timer restarts and the index moves to the previous
				// string.
				if (canBePlaced){
					mGenerateNewBlocksTimer = 0;
					
					if (mGenerateNewLineIndex >= 0) {
						for (int i=0;i<mPlayFieldWidth;i++) {
							if (line.charAt(i) == '@') continue;
							
							// Cells already taken in row 0 are skipped instead of overwritten.
							if (mCollideMap[0][i] != null) continue;
							
							LB_Block p = findDeadBlock();
							
							p.initialize(line.charAt(i) - 64, null);
							p.setCenterPosition(i * mBlockWidth + mBlockWidth / 2, 16);
							linkIt(p);
							
							if (p.mBlockType == kBlockQiezi) {
								generateQieziTails(p);
							}
							
							mCollideMap[0][i] = p;
						}
						
						// When the index reaches -1 the scripted part ends and mTimer restarts
						// from 0, starting the boss countdown.
						mGenerateNewLineIndex--;
						
						if (mGenerateNewLineIndex == -1) mTimer = 0;
					}
				}
			}
		}
		
		// Random generation for non-scrolling stages: a qiezi every 30 s (not on stage 7), a
		// pending cuke on every frame until it fits, otherwise rows at the current interval.
		if (mGameSettings.mGenerateNewBlocks) {
			mGenerateNewBlocksInterval += mGameSettings.mGenerateBlockIntervalIncrease * frameTime;
			
			if (mGenerateNewBlocksInterval < mGameSettings.mGenerateBlockIntervalEnd) {
				 mGenerateNewBlocksInterval = mGameSettings.mGenerateBlockIntervalEnd; 
			}
			
			mGenerateNewBlocksTimer += frameTime;
			mGenerateQieziBlocksTimer += frameTime;
			
			// The qiezi timer only resets when placement succeeds, so a full top row makes it try
			// again next frame.
			if (mGenerateQieziBlocksTimer > 30.f && mCurrentStage != 7) {
				if (generateARandomQieziBlock(0, 10)) {
					mGenerateNewBlocksCounter++;
					mGenerateQieziBlocksTimer = 0;
				}
			} else if (waitCukeGenterated) {
				if (generateARandomBlock(0, 10)) {
					mGenerateNewBlocksCounter++;
					waitCukeGenterated = false;
				}
			} else if (mGenerateNewBlocksTimer > mGenerateNewBlocksInterval) {
				mGenerateNewBlocksTimer = 0;
				int toppestLine = 0;
	
				// toppestLine ends as the last index i for which every entry 0..i of
				// mGenerateBlockAvailableArray is within mGenerateNewBlocksCounter; the loop stops
				// at the first entry still above it.
				for (int i=0; i<kNumBlockType && mGameSettings.mGenerateBlockAvailableArray[i] <= mGenerateNewBlocksCounter; i++) {
					toppestLine = i;
				}
					
				if (mCurrentStage == 7) {
					generateARandomShitBlock(-1, 10);
				} else {
					// With more than 6 blocks in the list one block is added; with 6 or fewer, up
					// to 8 are tried at once to refill the field.
					if (countBlocks() > (mPlayFieldWidth - 4)) {
						if (generateARandomBlock(toppestLine, 10)) mGenerateNewBlocksCounter++;
					} else for (int i = 0; i < mPlayFieldWidth - 2; i++) {
						if (generateARandomBlock(toppestLine, 10)) mGenerateNewBlocksCounter++;
					}
				}
			}
		}
		
		// Pop-up texts play while not over; with the game paused they keep drawing on their
		// current frame.
		for (int i = 0; i < kBoomAnimationPoolSize; i++)
		{
			if (!mBobobuaPool[i].mOver)
			{
				if (!mPause) {
					mBobobuaPool[i].updateFrame();
				}
				
				mBobobuaPool[i].paint(Global.gGraphics);
			}
			
			if (!mMamamiaPool[i].mOver)
			{
				if (!mPause) {
					mMamamiaPool[i].updateFrame();
				}

				mMamamiaPool[i].paint(Global.gGraphics);
			}

			if (!mAlyayaPool[i].mOver)
			{
				if (!mPause) {
					mAlyayaPool[i].updateFrame();
				}

				mAlyayaPool[i].paint(Global.gGraphics);
			}


			if (!mWohohoPool[i].mOver)
			{
				if (!mPause) {
					mWohohoPool[i].updateFrame();
				}

				mWohohoPool[i].paint(Global.gGraphics);
			}

			if (!mPupulaaPool[i].mOver)
			{
				if (!mPause) {
					mPupulaaPool[i].updateFrame();
				}

				mPupulaaPool[i].paint(Global.gGraphics);
			}


			if (!mWahahaPool[i].mOver)
			{
				if (!mPause) {
					mWahahaPool[i].updateFrame();
				}

				mWahahaPool[i].paint(Global.gGraphics);
			}
			
			if (!mWowowoaPool[i].mOver)
			{
				if (!mPause) {
					mWowowoaPool[i].updateFrame();
				}

				mWowowoaPool[i].paint(Global.gGraphics);
			}
		}
		
		// Stage 5 blinks the top icon once the scripted rows are done and only hearts remain,
		// showing that leaving through the top now wins.
		if (mCurrentStage == 5 && mGenerateNewLineIndex < 0 && ifAllBlocksClearedExceptHearts()) {
			int blink = (int)mWorldTime;
			
			Image image = getImage("lvl3_icon.png"); 
			
			if (blink % 2 == 0) {
				Global.gGraphics.drawImage(image, 160, 2, Graphics.TOP | Graphics.HCENTER);
			}
		}
		
		Image srfExit = mReadyToQuit ? mExitButtonSurfaceBig : mExitButtonSurfaceSmall;
		Global.gGraphics.drawImage(srfExit, 268, 1);

		// The glow is centred on the score digits drawn at x 8, taking 9 px per digit: a score of
		// 1234 is 36 px wide, so the glow's x is (36 - glowWidth) / 2 + 8.
		if (mDoubleScoreTimer < mDoubleScoreTime) {
			int scoreWidth = String.valueOf(mScore).length() * 9; 
			Global.gGraphics.drawImage(mScoreGlowImage, (scoreWidth - mScoreGlowImage.getWidth()) / 2 + 8, 0);
		}
		
		mGameFontBig.drawString(mScore, 8, 10);
		
		// The pause dialog is loaded on first use and its frame follows quitSelection (0 none, 1
		// and 2 for the two buttons pressed).
		if (mPause) {
			if (mQuitDialog == null) {
				mQuitDialog = loadAnimationMe("gamemenu.b", "back_menu.png");
			}
			
			mQuitDialog.mPositionX = 160;
			mQuitDialog.mPositionY = 240;
			mQuitDialog.paintFrame(Global.gGraphics, quitSelection);
		}
	}

	/**
	 * A scrolling background is drawn three times, one image height apart, so the wrapped offset
	 * from updateBackground always covers the 480 px screen.
	 */
	private void paintBackground() {
		if (mGameSettings.mBgScroll) {
			int h = mBg.getHeight();
			Global.gGraphics.setClip(0, 0, 320, 480);
			Global.gGraphics.drawImage(mBg, 0, (int)(mBgPositionY - h));
			Global.gGraphics.drawImage(mBg, 0, (int)mBgPositionY);
			Global.gGraphics.drawImage(mBg, 0, (int)(mBgPositionY + h));
		} else {
			Global.gGraphics.drawImage(mBg, 0, 0);
		}
	}

	/**
	 * Two passes over the list so tomatoes are drawn after, and therefore over, every other block.
	 */
	private void paintBlocks() {
		LB_Block p = mMap;
		
		// tomatoes are painted last, on top of the other blocks
		while(p != null) {
			if (p.mBlockType == kBlockTomato)
			{
				p = p.mNext;
				continue;
			}
			p.paint();
			p = p.mNext;
		}
		
		p = mMap;
		 
		while(p != null) {
			if (p.mBlockType != kBlockTomato)
			{
				p = p.mNext;
				continue;
			}
			
			p.paint();
			p = p.mNext;
		}
	}

	/**
	 * Loads the six button images on first use; index = buttonId * 2 + state, so the right button
	 * pressed is 3 * 2 + 1 = 7.
	 */
	private void paintButton(int buttonId, int state) {
		if (mButtons[kButtonLeft * 2 + kButtonStateNormal] == null) {
			mButtons[kButtonNone * 2 + kButtonStateNormal] = null;
			mButtons[kButtonNone * 2 + kButtonStateClicked] = null;
			mButtons[kButtonLeft * 2 + kButtonStateNormal] = getImage("tutorial_left.png");
			mButtons[kButtonLeft * 2 + kButtonStateClicked] = getImage("tutorial_left2.png");
			mButtons[kButtonCenter * 2 + kButtonStateNormal] = getImage("tutorial_exit.png");
			mButtons[kButtonCenter * 2 + kButtonStateClicked] = getImage("tutorial_exit2.png");
			mButtons[kButtonRight * 2 + kButtonStateNormal] = getImage("tutorial_right.png");
			mButtons[kButtonRight * 2 + kButtonStateClicked] = getImage("tutorial_right2.png");
		}
		
		int index = buttonId * kButtonStateTotal + state;
		
		switch(buttonId) {
		case kButtonLeft:
			Global.gGraphics.drawImage(mButtons[index], 4, 460, Graphics.LEFT | Graphics.VCENTER);
			break;
		case kButtonCenter:
			Global.gGraphics.drawImage(mButtons[index], 160, 460, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case kButtonRight:
			Global.gGraphics.drawImage(mButtons[index], 316, 460, Graphics.RIGHT | Graphics.VCENTER);
			break;
		default:
			break;
		}
	}

	/**
	 * Per-frame dispatcher: advances mWorldTime, runs the handler for mGameState (which may change
	 * the state for the next frame), then draws the fps counter and the letterbox bars.
	 */
	private void paintGame(float frameTime) {
		mWorldTime += frameTime;
		
		switch (mGameState) {
		case kGameStateInitLogo:
			// Loading states return early after a step so the loading screen, not the half-loaded
			// menu, is what gets drawn.
			if (mLoadingProgress != 100) {
				initMainMenuState();
				paintLoading(0.1f);
				return;
			}
			
			mLoadingProgress = 100;
			mMusicToResume = "bgm1_no";
			
			// After a game ends, quitToMain sets mCheckHiscoreState so the menu load ends on the
			// name-entry screen when the score ranks.
			if (mCheckHiscoreState)
			{
				if(!checkHiscoreState()) {
					mGameState = kGameStateLogo;
				}

				mCheckHiscoreState = false;
			}
			else
			{
				mGameState = kGameStateLogo;
			}
			break;
		// Passes straight to the main menu on its first frame and starts the menu music.
		case kGameStateLogo:
			mTimer += frameTime;
			mGameState = kGameStateMainMenu;
			playMusic("bgm1_no", "mp3");
			mTimer = 0;
			break;
		case kGameStatePlayLogoMovie:
		{
			// The first frame of this state only clears the pause flag so run() starts drawing,
			// and marks the movie as started.
			if (!mLogoMiviePlayed)
			{
				mMusicToResume = null;
				stopMusic();
				closeMusic();

				mGameThreadPaused = false;
				mLogoMiviePlayed = true;
				return;
			}

			Global.gGraphics.setColor(0);
			Global.gGraphics.fillRect(0, 0, 320, 480);
			
			// mFrameCounter frames 0..66 show the first logo on black, 67..132 the second logo on
			// white, then the menu starts loading; at 33 ms a frame each logo lasts about 2.2 s.
			if (mFrameCounter >= 0 && mFrameCounter <= 66)
			{
				Image img = mImagePool[mImageLogo1];
				Global.gGraphics.drawImage(img, 160, 240, Graphics.HCENTER | Graphics.VCENTER);
			}
			else if (66 <= mFrameCounter && mFrameCounter <= 132)
			{
				Image img = mImagePool[mImageLogo2];
				Global.gGraphics.setColor(0xffffff);
				Global.gGraphics.fillRect(0, 0, 320, 480);
				Global.gGraphics.drawImage(img, 160, 240, Graphics.HCENTER | Graphics.VCENTER);
			}
			else
			{
				mGameState = kGameStateInitLogo;
				startLoadingThread();
			}
			
			break;
		}
		// The menu is hidden for the first 0.25 s; mTimer was reset to 0 at the end of the menu
		// load.
		case kGameStateMainMenu:
			mTimer += frameTime;
			
			Global.gGraphics.drawImage(mCoverSurface, 0, 0);
			
			if (mTimer > 0.25f) {
				mMainMenuAnimation.mPositionX = 160;
				mMainMenuAnimation.mPositionY = 368;
				
				// Action 1 is the entry animation, played once and then replaced by action 0,
				// whose static frame index is mMainMenuItem so the pressed item is highlighted.
				if (mMainMenuAnimation.mAction == 0) {
					mMainMenuAnimation.paintFrame(Global.gGraphics, mMainMenuItem);
				} else if (mMainMenuAnimation.mAction == 1) {
					mMainMenuAnimation.updateFrame();
					mMainMenuAnimation.paint(Global.gGraphics);
					
					if (mMainMenuAnimation.mOver) {
						mMainMenuAnimation.setAction((byte)0);
					}
				} else if (mMainMenuAnimation.mAction == 2) {
				}
				
				Image exitButtonImage = exitClicked ? exitOnImage : exitOffImage;
				Global.gGraphics.drawImage(exitButtonImage, 242, 0);
			}
			break;
		// Draws the scrollable stage map, then each stage piece whose index is at most mStageLock;
		// the selected piece blinks.
		case kGameStateMainStageSelect:
		{
			Global.gGraphics.setClip(0, 0, 320, 480);
			Global.gGraphics.drawImage(mStageSelectSurface, (int)mStageMapOrigin.x, (int)mStageMapOrigin.y);
			
			// visible is true for 8 frames out of every 16.
			boolean visible = (mFrameCounter % 16) < 8;
			
			// Piece 1 is drawn before piece 0, and 3 before 2, so in overlapping areas the later
			// piece covers the earlier one.
			if (mStageLock >= 1 && (mStageSelected == -1 || (mStageSelected - 1 == 1 && visible) || (mStageSelected - 1 != 1) ))
			Global.gGraphics.drawImage(mStageSelectComponentsSurfaces[1], area_x[1] + (int)mStageMapOrigin.x, area_y[1] + (int)mStageMapOrigin.y);
			
			if (mStageLock >= 0 && (mStageSelected == -1 || (mStageSelected - 1 == 0 && visible) || (mStageSelected - 1 != 0) )) Global.gGraphics.drawImage(mStageSelectComponentsSurfaces[0], area_x[0] + (int)mStageMapOrigin.x, area_y[0] + (int)mStageMapOrigin.y);
			if (mStageLock >= 3 && (mStageSelected == -1 || (mStageSelected - 1 == 3 && visible) || (mStageSelected - 1 != 3) )) Global.gGraphics.drawImage(mStageSelectComponentsSurfaces[3], area_x[3] + (int)mStageMapOrigin.x, area_y[3] + (int)mStageMapOrigin.y);
			if (mStageLock >= 2 && (mStageSelected == -1 || (mStageSelected - 1 == 2 && visible) || (mStageSelected - 1 != 2) )) Global.gGraphics.drawImage(mStageSelectComponentsSurfaces[2], area_x[2] + (int)mStageMapOrigin.x, area_y[2] + (int)mStageMapOrigin.y);
			if (mStageLock >= 4 && (mStageSelected == -1 || (mStageSelected - 1 == 4 && visible) || (mStageSelected - 1 != 4) )) Global.gGraphics.drawImage(mStageSelectComponentsSurfaces[4], area_x[4] + (int)mStageMapOrigin.x, area_y[4] + (int)mStageMapOrigin.y);
			if (mStageLock >= 5 && (mStageSelected == -1 || (mStageSelected - 1 == 5 && visible) || (mStageSelected - 1 != 5) )) Global.gGraphics.drawImage(mStageSelectComponentsSurfaces[5], area_x[5] + (int)mStageMapOrigin.x, area_y[5] + (int)mStageMapOrigin.y);
			if (mStageLock >= 6 && (mStageSelected == -1 || (mStageSelected - 1 == 6 && visible) || (mStageSelected - 1 != 6) )) Global.gGraphics.drawImage(mStageSelectComponentsSurfaces[6], area_x[6] + (int)mStageMapOrigin.x, area_y[6] + (int)mStageMapOrigin.y);

			paintButton(kButtonCenter, mMainMenuItem == kButtonCenter ? 1 : 0);
			
			mTimer += frameTime;
			
			// Two seconds after a stage is chosen, story settings are reset and loading starts.
			if (mStageSelected != -1 && mTimer > 2.f) {
				mLoadingLevel = 0;
				mTimer = 0;
				
				mGameSettings.reset4StoryMode();
				mGameState = kGameStateInit;

				// Stage 1 first plays the opening comic; prepareComicStory replaces kGameStateInit
				// with kGameStateComicStory, and the comic sets kGameStateInit when it finishes.
				if (mStageSelected == 1) {
					stopMusic();
					stopSounds();
					closeSounds();
					
					freeLogoState();
					
					// playing opening comic story first...
					if (ENABLE_SOUND) {
						mMusicToResume = null;
						stopMusic();
						closeMusic();
					}
					
					prepareComicStory(COMIC_STORY_OPENING);
				}
			}

			break;
		}
		case kGameStateMainMenuAbout:
		{
			if (mAboutSurface == null) {
				mAboutSurface = getImage("about.jpg");
			}
			
			Global.gGraphics.drawImage(mAboutSurface, 0, 0);
			break;
		}
		// Clears the screen, frees everything, and starts the step-by-step stage load on the next
		// frame.
		case kGameStateInit:
		{
			Global.gGraphics.setColor(0);
			Global.gGraphics.fillRect(0, 0, 320, 480);
			freeLogoState();
			freeGameState();
			mGameState = kGameStateInitStage;
			
			startLoadingThread();
			
			mTimer = 0;
			
			break;
		}
		// Calls loadStage once per frame until it reports 100, then shows the chapter title.
		case kGameStateInitStage:
		{
			if (mLoadingProgress != 100) {
				loadStage(mCurrentStage);
				paintLoading(0.3f);
				return;
			}
			
			mGameState = kGameStateReadyGo;
			mTimer = 0;
			mLoadingProgress = 100;
			
			break;
		}
		case kGameStateReadyGo:
		{
			paintReadyGo(frameTime);
			break;
		}
		case kGameStatePlaying:
		{
			paint(frameTime);
			break;
		}
		case kGameStateSuccess:
		{
			paintSuccess(frameTime);
			break;
		}
		case kGameStateLose:
		{
			paintLose(frameTime);
			break;
		}
		case kGameStateShowComic:
		{
			paintShowComic(frameTime);
			break;
		}
		// Waits until onEndingFinished sets mEndingFinished, then returns to the menu with the
		// high-score check, using the quick-play table only for stage 0.
		case kGameStateAdvertise:
		{
			if (mEndingFinished) {
				mHiscoreMode = mCurrentStage == 0 ? 0 : 1;
				quitToMain();
				mCheckHiscoreState = true;
			}

			break;
		}
		// The help pages slide horizontally; while not dragging, the offset moves toward the
		// target page.
		case kGameStateHelp:
		{
			Global.gGraphics.setColor(0);
			Global.gGraphics.fillRect(0, 0, 320, 480);

			if (!mHelpDragging)
			{
				// Halves the remaining distance each frame, so a 340 px page change is within 1 px
				// after about nine frames.
				if (Math.abs(mHelpLerpCurrentX - mHelpLerpTargetX) > 1.f) {
					mHelpLerpCurrentX = (float) (mHelpLerpCurrentX * 5.f / 10.f + mHelpLerpTargetX * 5.0 / 10.0);
				} else {
					mHelpLerpCurrentX = mHelpLerpTargetX;
					// Once settled, the page is the offset divided by 340: an offset of -680 gives
					// page 2.
					mHelpPage = (int)(-mHelpLerpCurrentX / (SCREEN_WIDTH + HELP_PAGE_SPACING));
				}
			}
			
			if (mHelpScreens[0] == null)
			{
				mHelpScreens[0] = getImage("tutorial_01.jpg");
				mHelpScreens[1] = getImage("tutorial_02.jpg");
				mHelpScreens[2] = getImage("tutorial_03.jpg");
				mHelpScreens[3] = getImage("tutorial_04.jpg");
			}
			
			Global.gGraphics.drawImage(mHelpScreens[0], (int)mHelpLerpCurrentX, 0);
			Global.gGraphics.drawImage(mHelpScreens[1], (int)mHelpLerpCurrentX + SCREEN_WIDTH + HELP_PAGE_SPACING, 0);
			Global.gGraphics.drawImage(mHelpScreens[2], (int)mHelpLerpCurrentX + 2 * (SCREEN_WIDTH + HELP_PAGE_SPACING), 0);
			Global.gGraphics.drawImage(mHelpScreens[3], (int)mHelpLerpCurrentX + 3 * (SCREEN_WIDTH + HELP_PAGE_SPACING), 0);
			
			if (mHelpPage > 0) {
				paintButton(kButtonLeft, mMainMenuItem == kButtonLeft ? 1 : 0);
			}

			paintButton(kButtonCenter, mMainMenuItem == kButtonCenter ? 1 : 0);
		
			if (mHelpPage < 3) {
				paintButton(kButtonRight, mMainMenuItem == kButtonRight ? 1 : 0);
			}
			break;
		}
		case kGameStateBlank:
		{
			break;
		}
		// Options are drawn over the cover image; button images load on first use.
		case kGameStateMainMenuOptions:
		{
			mTimer += frameTime;

			Global.gGraphics.drawImage(mCoverSurface, 0, 0);
		
			if(mOptionsAnimation == null) {
				mOptionsAnimation = loadAnimationMe("options.b", "menus_options.png");
				mOptionsAnimation.setAction((byte) 0);
			}
					
			mOptionsAnimation.mPositionX = 160;
			mOptionsAnimation.mPositionY = 240;
			
			// music * 2 + sound selects one of four frames showing both switches.
			int state = mMusicOn * 2 + mSoundOn;
			
			mOptionsAnimation.paintFrame(Global.gGraphics, state);

			if (mOptionsButtons[0] == null) mOptionsButtons[0] = getImage("reset_off.png");
			if (mOptionsButtons[1] == null) mOptionsButtons[1] = getImage("reset_on.png");
			if (mOptionsButtons[2] == null) mOptionsButtons[2] = getImage("options_back_off.png");
			if (mOptionsButtons[3] == null) mOptionsButtons[3] = getImage("options_back_on.png");
			
			Global.gGraphics.drawImage(mOptionsButtons[0], 160, 280, Graphics.HCENTER | Graphics.TOP);
			Global.gGraphics.drawImage(mOptionsButtons[2], 290, 336, Graphics.TOP | Graphics.RIGHT);

			if (mMainMenuItem == 1) {
				Global.gGraphics.drawImage(mOptionsButtons[3], 290, 336, Graphics.TOP | Graphics.RIGHT);
			} else if (mMainMenuItem == 2) {
				Global.gGraphics.drawImage(mOptionsButtons[1], 160, 280, Graphics.HCENTER | Graphics.TOP);
			}
			
			if (mShowResetConfirmDialog) {
				if (mResetConfirmAimation == null) {
					mResetConfirmAimation = loadAnimationMe("resetmenu.b", "menus_reset.png");
					mResetConfirmAimation.setAction((byte) 0);

					mResetConfirmAimation.mPositionX = 160;
					mResetConfirmAimation.mPositionY = 240;
				}
			
				mResetConfirmAimation.paintFrame(Global.gGraphics, mResetSelection);
			}
			
			break;
		}
		// A name given through saveScore is written to the record on the next frame here, cut to
		// MAX_LENGTH_RANK_NAME (8) characters.
		case kGameStateMainMenuScores:
			if (mHighScoreNeedUpdateRecord) {
				RecordManager.Record record = RecordManager.getInstance().record;
				String name = mHighScoreNameInput;
				
				if (name.length() > MAX_LENGTH_RANK_NAME) {
					name = name.substring(0, MAX_LENGTH_RANK_NAME);
				}
				
				record.saveScore(name, mScore, mHiscoreMode);
				mHighScoreNeedUpdateRecord = false;
			}
		
			if (mHiscoreBgs[0] == null) {
				mHiscoreBgs[0] = getImage("menus_action.jpg");
				mHiscoreBgs[1] = getImage("menus_story.jpg");
			}
			
			// mHiscoreMode is 0 or 1 and picks both the background and the half of the score table
			// shown.
			Image imgHiscore = mHiscoreBgs[mHiscoreMode];
			
			Global.gGraphics.drawImage(imgHiscore, 0, 0);
			
			if (mHiscoreBackButtons[0] == null) {
				mHiscoreBackButtons[0] = getImage("menus_back_off.png");
				mHiscoreBackButtons[1] = getImage("menus_back_on.png");
			}
			
			Image imgSettingsBack = mHiscoreBackButtons[mMainMenuItem];
			
			Global.gGraphics.drawImage(imgSettingsBack, 320, 480, Graphics.BOTTOM | Graphics.RIGHT);
		
			paintHighScoreText(Global.gGraphics);
			break;
		// Plays the comic panels in order: action 0 is the panel animation, action 1 its exit; a
		// tap during action 0, once it is over, starts action 1.
		case kGameStateComicStory:
		{
			if (mComicStoryPlayIndex < storyComic.length) {
				MultiAnimation a = storyComic[mComicStoryPlayIndex];
				
				a.mPositionX = 160;
				a.mPositionY = 240;
				a.updateFrame();
				
				Global.gGraphics.setColor(0);
				Global.gGraphics.fillRect(0, 0, 320, 480);
				
				a.paint(Global.gGraphics);
				
				// While action 0 waits for a tap, the next-page arrow blinks on 8 frames out of
				// every 15.
				if (a.mAction == 0) {
					if (a.mOver) {
						if ((mFrameCounter % 15) < 8) Global.gGraphics.drawImage(mImagePool[mBackImageIndex], 316, 460, Graphics.RIGHT | Graphics.VCENTER);
					}
				} else if (a.mAction == 1) {
					if (a.mOver) {
						mComicStoryPlayIndex++;
					}
				}
			} else {
				// After the last panel the opening leads into the stage load and the ending into
				// the closing screen, and the panels are released.
				if (mComicStoryIndex == COMIC_STORY_OPENING) {
					mGameState = kGameStateInit;
					onTrailerFinished();
				} else if (mComicStoryIndex == COMIC_STORY_ENDING) {
					mMainMenuItem = 0;
					mGameState = kGameStateAdvertise;
					onEndingFinished();
				}
				
				for (int i=0;i<storyComic.length;i++) 
				{
					storyComic[i] = null;
				}
				
				storyComic = null;
			}
			
			break;
		}
		default:
			Util.sAssert(true, "paint unknown game state!");
			break;
		}

		// Debug counter, off unless mShowFps is set.
		if (mShowFps) {
			Global.gGraphics.setClip(0, 0, 320, 480);
			Global.gGraphics.setColor(0xff0000);
			Global.gGraphics.drawString(String.valueOf(fps), 0, 10);
		}
		
		// draw black rects around the play view
		int originX = Global.gGraphics.originX;
		int originY = Global.gGraphics.originY;
		
		// The clip is set in physical-screen terms by offsetting it by the paint origin, so the
		// bars outside the 320 x 480 area can be filled.
		Global.gGraphics.setClip(-originX, -originY, dipWidth, dipHeight);
		Global.gGraphics.setColor(0xff000000);
		
		originX = Global.gGraphics.originX;
		originY = Global.gGraphics.originY;
		
		if (blackRects[0] != null) {
			Rect r = blackRects[0];
			// Bar rects are in physical pixels; subtracting the origin converts them to the
			// coordinates the graphics object uses.
			Global.gGraphics.fillRect(r.left - originX, r.top - originY, r.right - r.left, r.bottom - r.top);
		}
		
		if (blackRects[1] != null) {
			Rect r = blackRects[1];
			Global.gGraphics.fillRect(r.left - originX, r.top - originY, r.right - r.left, r.bottom - r.top);
		}
		
		if (blackRects[2] != null) {
			Rect r = blackRects[2];
			Global.gGraphics.fillRect(r.left - originX, r.top - originY, r.right - r.left, r.bottom - r.top);
		}
		
		if (blackRects[3] != null) {
			Rect r = blackRects[3];
			Global.gGraphics.fillRect(r.left - originX, r.top - originY, r.right - r.left, r.bottom - r.top);
		}
	}

	/**
	 * Draws the 10 entries of the current table: rank, name and score on rows 24 px apart from y
	 * 175; the entry being edited flickers red.
	 */
	private void paintHighScoreText(Graphics g) {
		RecordManager.Record record = RecordManager.getInstance().record;
		boolean isEditMode = mHighScoreEditMode;
		
		Vector2D printingPosition = new Vector2D(136, 175);
		
		int color = 0;
		int rank = 0;
		// The record stores both tables in one array: mode 0 uses entries 0..9 and mode 1 entries
		// 10..19 (20 * 1 / 2 = 10).
		int idx = 20 * mHiscoreMode / 2;

		for (int i = 0; i < 10; i++)
		{
			if (isEditMode && mHiscoreMode == mHighScoreModeForFlicker && i == mHighScoreRank) {		// IN EDIT MODE?
				// Red for 3 frames out of every 8, white otherwise.
				if ((mFrameCounter & 0x7) < 3) {					
					color = 0xFFFF0000;
				} else {
					color = 0xFFFFFFFF;
				}
			} else {
				color = 0xFFFFFFFF;
			}

			printingPosition.x = 65;
			
			g.setColor(color);
			g.drawString(new StringBuilder(String.valueOf(rank % 10 + 1)).toString(), (int)printingPosition.x, (int)printingPosition.y, 0xFFFFFFFF);
			
			// draw the name
			g.drawString(record.names[idx + i], (int)printingPosition.x + 24, (int)printingPosition.y, 0xFFFFFFFF);

			printingPosition.x = 210;
			// draw the score
			
			String scoreString = String.valueOf(record.score[idx + i]);
			
			g.setColor(color);
			g.drawString(scoreString, (int)printingPosition.x, (int)printingPosition.y, 0xFFFFFFFF);
			
			printingPosition.y += 24;
			
			rank++;
		}
	}

	/**
	 * Shows the frozen field with the game-over animation for LOSE_SHOW_TIME (4.3 s), then returns
	 * to the menu with the high-score check.
	 */
	private void paintLose(float frameTime) {
		if (!mPause)
		{
			mTimer += frameTime;
			
			if (mTimer < LOSE_SHOW_TIME) {
				// Background and ball get zero time, so the field stays still behind the
				// animation.
				if(!mPause) updateBackground(0);
				paintBackground();
				
				if (mGameSettings.mStoryMode && mCurrentStage == 1) {
					mThroatAnimation.update(0);
					CL_SpriteConfigure sc = mThroatAnimation.mSpriteConfigure;
					Global.gGraphics.drawImageCenter(sc.mFrames[mThroatAnimation.mCurrentFrame], 160, 45);
				}
				
				if (mBossEnemy != null && mGenerateNewLineIndex < 0)
				{
					mBossEnemy.paint(Global.gGraphics, 0);
				}
				
				paintBlocks();
				if(!mPause) mBall.update(0);
				mBall.paint();
				
				if (mLine != null) mLine.paint(mBall);
				Image srfExit = mReadyToQuit ? mExitButtonSurfaceBig : mExitButtonSurfaceSmall;
				Global.gGraphics.drawImage(srfExit, 268, 1);
				
				if (mDoubleScoreTimer < mDoubleScoreTime) {
					int scoreWidth = String.valueOf(mScore).length() * 9; 
					Global.gGraphics.drawImage(mScoreGlowImage, (scoreWidth - mScoreGlowImage.getWidth()) / 2 + 8, 0);
				}
				
				mGameFontBig.drawString(mScore, 8, 10);

				mGameOverAnimation.updateFrame();
				mGameOverAnimation.mPositionX = 160;
				mGameOverAnimation.mPositionY = 240;
				mGameOverAnimation.paint(Global.gGraphics);
			} else {
				// Stage 0 is quick play and uses score table 0; every story stage uses table 1.
				mHiscoreMode = mCurrentStage == 0 ? 0 : 1;
				quitToMain();
				mCheckHiscoreState = true;
			}
		}
	}

	/**
	 * Shows the chapter title over the field; mTimer only runs once the title's first action is
	 * over, then the title plays its exit action and play begins.
	 */
	private void paintReadyGo(float frameTime) {
		if (!mPause)
		{
			// Counting starts only after action 0 ends, so READY_GO_SHOW_TIME is measured from the
			// end of the entrance animation.
			if (mChapterAnimation.mOver) {
				mTimer += frameTime;
			}
			
			if(!mPause) updateBackground(frameTime);
			paintBackground();
		
			if (mGameSettings.mStoryMode && mCurrentStage == 1) {
				mThroatAnimation.update(0);
				CL_SpriteConfigure sc = mThroatAnimation.mSpriteConfigure;
				Global.gGraphics.drawImageCenter(sc.mFrames[mThroatAnimation.mCurrentFrame], 160, 45);
			}
			
			paintBlocks();
			Vector2D p = new Vector2D(); 
			p.set(mBall.getCenterPosition());
			
			if (mLine != null) mLine.paint(mBall);
			// The ball is held idle at x 160 on its current y for the whole title.
			mBall.changeState(kStateIdle, new Vector2D(160.f, p.y), new Vector2D());
			mBall.paint();
			// it's painted on the top layer
			Image srfExit = mReadyToQuit ? mExitButtonSurfaceBig : mExitButtonSurfaceSmall;
			Global.gGraphics.drawImage(srfExit, 268, 1);
			
			if (mDoubleScoreTimer < mDoubleScoreTime) {
				int scoreWidth = String.valueOf(mScore).length() * 9; 
				Global.gGraphics.drawImage(mScoreGlowImage, (scoreWidth - mScoreGlowImage.getWidth()) / 2 + 8, 0);
			}
			
			mGameFontBig.drawString(mScore, 8, 10);
			
			mChapterAnimation.updateFrame();
			mChapterAnimation.mPositionX = 160;
			mChapterAnimation.mPositionY = 240;
			mChapterAnimation.paint(Global.gGraphics);
			
			// After the show time a finished action 0 switches to the exit action; a tap in
			// pointerPressed can do the same earlier.
			if (mTimer >= READY_GO_SHOW_TIME) {
				switch(mChapterAnimation.mAction) {
				case 0:
					if (mChapterAnimation.mOver) {
						mChapterAnimation.setAction((byte) 1);
					}
					break;
				case 1:
					break;
				default:
					break;
				}
			}
			
			// When the exit action ends, the title's tileset is dropped from the image pool and
			// the title released before play starts.
			if (mChapterAnimation.mAction == 1) {
				if (mChapterAnimation.mOver) {
					deleteImage(mChapterAnimation.mTilesetImage);	// save memory
					
					mChapterAnimation.mTilesetImage = null;
					mChapterAnimation = null;
					mGameState = kGameStatePlaying;
					mTimer = 0;
				}
			}
		}
	}
	
	/**
	 * Plays the between-stage comic on black; when its exit action finishes, the next story stage
	 * starts loading.
	 */
	private void paintShowComic(float frameTime) {
		if (!mPause)
		{
			Global.gGraphics.setColor(0);
			Global.gGraphics.fillRect(0, 0, 320, 480);
			
			mComicAnimation.updateFrame();
			mComicAnimation.paint(Global.gGraphics);
			
			// Action 1 is started by a tap in pointerReleased once action 0 is over.
			if (mComicAnimation.mAction == 1) {
				if (mComicAnimation.mOver) {
					if (mCurrentStage == 2)
					{
						enterStoryModeLevel(false);
					}
					else
					{
						enterStoryModeLevel(false);
					}
				}
			}
		}
	}
	
	/**
	 * Shows the success animation for SUCCESS_SHOW_TIME (2.5 s), then moves to the next stage's
	 * comic, or to the ending after stage 7.
	 */
	private void paintSuccess(float frameTime) {
		if (!mPause)
		{
			mTimer += frameTime;
			
			if (mTimer < SUCCESS_SHOW_TIME) {
				if(!mPause) updateBackground(frameTime);
				paintBackground();
				
				if (mGameSettings.mStoryMode && mCurrentStage == 1) {
					mThroatAnimation.update(frameTime);
					CL_SpriteConfigure sc = mThroatAnimation.mSpriteConfigure;
					Global.gGraphics.drawImageCenter(sc.mFrames[mThroatAnimation.mCurrentFrame], 160, 45);
				}
				
				paintBlocks();

				if (mLine != null) mLine.paint(mBall);
				
				Image srfExit = mReadyToQuit ? mExitButtonSurfaceBig : mExitButtonSurfaceSmall;
				Global.gGraphics.drawImage(srfExit, 268, 1);
				
				if (mDoubleScoreTimer < mDoubleScoreTime) {
					int scoreWidth = String.valueOf(mScore).length() * 9; 
					Global.gGraphics.drawImage(mScoreGlowImage, (scoreWidth - mScoreGlowImage.getWidth()) / 2 + 8, 0);
				}
				
				mGameFontBig.drawString(mScore, 8, 10);
				
				mInAnimation.updateFrame();
				mInAnimation.mPositionX = 160;
				mInAnimation.mPositionY = 240;
				mInAnimation.paint(Global.gGraphics);
			} else {
				// The ball's level picks which loading ball image is shown while the next stage
				// loads.
				mLoadingLevel = mBall.mLevel;
				
				mCurrentStage++;
				
				// Past kStageIndexMax (7) the ending comic plays instead.
				if (mCurrentStage > kStageIndexMax) {
					prepareAdvertiseState();
				} else {
					mGameState = kGameStateShowComic;
					
					// The comic names were read from the finished stage's XML and survive
					// freeGameState, so the comic between stages comes from the stage just won.
					freeGameState();
					
					try {
						mComicAnimation = loadAnimationMe(mComicAnimationName, mComicAnimationImageName);
						mComicAnimation.mPositionX = 160;
						mComicAnimation.mPositionY = 240;
						mComicAnimation.setAction((byte) 0);
					} catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					}
					
					mMainMenuItem = 0;
					mTimer = 0;
					
					// stop music and sounds
					stopSounds();
					stopMusic();
				}
			}
		}
	}
	
	/**
	 * Frees the stage, closes music and sound, and starts the ending comic; mEndingFinished goes
	 * back to false so the closing screen waits for onEndingFinished.
	 */
	private void prepareAdvertiseState() {
		freeGameState();

		stopMusic();
		stopSounds();
		closeSounds();
		
		mEndingFinished = false;
		
		if (ENABLE_SOUND) {
			mMusicToResume = null;
			stopMusic();
			closeMusic();
		}
		
		prepareComicStory(COMIC_STORY_ENDING);
	}
	
	/**
	 * Loads all panels up front; the opening has four, the ending five.
	 */
	private void prepareComicStory(int tag) {
		mGameState = kGameStateComicStory;
		
		mComicStoryIndex = tag;
		mComicStoryPlayIndex = 0;
		mBackImageIndex = getImageId("/tutorial_right2.png");
		
		if (tag == COMIC_STORY_OPENING) {
			storyComic = new MultiAnimation[4];
			storyComic[0] = loadAnimationMe("opening_comic1.b", "opening_comic1.png");
			storyComic[1] = loadAnimationMe("opening_comic2.b", "opening_comic2.png");
			storyComic[2] = loadAnimationMe("opening_comic3.b", "opening_comic3.png");
			storyComic[3] = loadAnimationMe("opening_comic4.b", "opening_comic4.png");
		} else if (tag == COMIC_STORY_ENDING) {
			storyComic = new MultiAnimation[5];
			storyComic[0] = loadAnimationMe("ending_comic1.b", "ending_comic1.png");
			storyComic[1] = loadAnimationMe("ending_comic2.b", "ending_comic2.png");
			storyComic[2] = loadAnimationMe("ending_comic3.b", "ending_comic3.png");
			storyComic[3] = loadAnimationMe("ending_comic4.b", "ending_comic4.png");
			storyComic[4] = loadAnimationMe("ending_comic5.b", "ending_comic5.png");
		}
	}

	private void prepareHiScoreRes() {
	}

	/**
	 * Chooses the table from the current stage and, for a ranked score, fills the name with 'A's,
	 * opens the text entry and pauses the game thread.
	 */
	private void prepareHighScoreEditMode(byte rank, int gameState, int score) {
		mHiscoreMode = mCurrentStage == 0 ? 0 : 1;
		mHighScoreModeForFlicker = mHiscoreMode;

		if (rank != -1) {
			mHighScoreRank = (byte) rank;
			mHighScoreEditMode = true;

			for (int j = 0; j < MAX_LENGTH_RANK_NAME; j++) {
				mHighScoreName[j] = 'A';
			}

			// The game thread then waits in run() until onGameStart clears mGameThreadPaused.
			Global.gGameActivity.showEditBox(rank == 0);
			
			mGameThreadPaused = true;
		} else {
			mHighScoreRank = -1;
			mHighScoreEditMode = false;
		}
	}
	
	/**
	 * Takes one event from the ring buffer; run() calls this until the buffer is empty.
	 */
	private void processTouchEvent() {
		int touchCount = mTouchArrayInsertIndex - mTouchArrayStartIndex;
		// The count wraps: insert 2 and start 30 give -28 + 32 = 4 pending events.
		touchCount = touchCount < 0 ? touchCount + TOUCH_EVENT_BUFFER_SIZE : touchCount;
		
		if (touchCount > 0) {
			TouchEvent event = mTouchEventArray[mTouchArrayStartIndex++];
			
			if (mTouchArrayStartIndex >= TOUCH_EVENT_BUFFER_SIZE) {
				mTouchArrayStartIndex -= TOUCH_EVENT_BUFFER_SIZE;
			}
			
			switch (event.type) {
			case MotionEvent.ACTION_DOWN:
				pointerPressed(event.x, event.y, null);
				break;
			case MotionEvent.ACTION_UP:
				pointerReleased(event.x, event.y, null);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves only record the event; run() sends just the last move of the frame to
				// pointerDragged.
				mFinalDragEvent = event;
				break;
			}
		}
	}

	/**
	 * Resets the loading counters so the next loading state starts from its first step, and stops
	 * any music.
	 */
	private void startLoadingThread() {
		mLoadingRotation = 0;
		mLoadingProgress = 0;
		stopMusic();
	}
	
	private void stopSounds() {
	}

	/**
	 * Moves the background by mBgScrollSpeed pixels per call, not per second, and wraps the offset
	 * into the range of one image height either side of 0.
	 */
	private void updateBackground(float frameTime) {
		if (mGameSettings.mBgScroll) {
			int h = mBg.getHeight();
			mBgPositionY += mGameSettings.mBgScrollSpeed;
			
			if (mBgPositionY >= h) {
				mBgPositionY -= h;
			} else if (mBgPositionY <= -h) {
				mBgPositionY += h;
			}
		}
	}

	/**
	 * Updates every block, then ends the stage once checkGameOver reports a block or the boss at
	 * the paddle line.
	 */
	private void updateBlocks(float frameTime) {
		LB_Block p = mMap;
		// true once more than 3 s have passed since the stage loaded.
		boolean stopDropping = (mStartFallingTimer > 3.f);
		
		for (; p != null; p = p.mNext) {
			p.updateFrame(frameTime, stopDropping);
		}
		
		boolean gameOver = checkGameOver();
		
		// The state check makes the lose setup (animation, ball state, music) run once.
		if (gameOver && mGameState != kGameStateLose) {
			if (mGameOverAnimation == null) {
				mGameOverAnimation = loadAnimationMe("gameover.b", "gameover.png");
			}
			
			mGameState = kGameStateLose;
			mBall.changeState(kStateGameOver);
			playMusic("track_088", "mp3");
			mTimer = 0;
		}
	}

	/**
	 * Returns seconds since the previous call and shares lastTime with run().
	 */
	float calcTimeElapsed() {
		newTime = System.currentTimeMillis();
		long millis = newTime-lastTime;
		lastTime = newTime;
		
		return millis * 0.001f;
	}
	
	/**
	 * Lost when a non-heart block centred at y ≥ 352 (row 11 and below, row 11's centre being 368)
	 * is within 16 px of the paddle line, or when the boss's bottom goes below either end of the
	 * line.
	 */
	public boolean checkGameOver() {
		boolean dead = false;
		
		if (mLine != null) {
			LB_Block p = mMap;
			
			for (; p!=null; p=p.mNext) {
				if (p.mCenterPosition.y >= 352) {
					if (p.mBlockType != kBlockHeart) {
						if (mGlobal.point2LineDistance(p.mCenterPosition, mLine.mLeft, mLine.mRight) < 16.f) {
							dead = true;
							break;
						}
					}
				}
			}
		}
		
		// In screen coordinates a larger y is lower, so the boss has reached past the line.
		if (mBossEnemy != null) {
			if (mBossEnemy.getBottomY() > mLine.mLeft.y ||
					mBossEnemy.getBottomY() > mLine.mRight.y) {
				dead = true;
			}
		}
		
		return dead;
	}
	
	public void checkSecretCode() {
	}
	
	void clearAnimationMap() {
		mAnimationPool.clear();
	}

	/**
	 * Finds the nearest block the ball reaches this frame, moves the ball up to it, lets the block
	 * react and bounces the ball; returns whether anything was hit.
	 */
	public boolean collisionCheck() {
		LB_Block p = mMap;
		
		Vector2D trueCenterPosition = mBall.getTrueCenterPosition();
		int radius = mBall.getCollisionRadius();
		
		int[] collisionRect = new int[4];
		
		Rect rect = new Rect();
		// Example: centre (100, 200), radius 8, speed (5, -3) give the box x 92..108, y 192..208
		// now and 97..113, 189..205 after the move.
		rect.left = (int)trueCenterPosition.x - radius;
		rect.right = (int)(trueCenterPosition.x + radius);
		rect.top = (int)trueCenterPosition.y - radius;
		rect.bottom = (int)(trueCenterPosition.y + radius);
		Rect rect2 = new Rect(rect);
		
		rect2.left += (int)mBall.mSpeed.x;
		rect2.right += (int)mBall.mSpeed.x;
		rect2.top += (int)mBall.mSpeed.y;
		rect2.bottom += (int)mBall.mSpeed.y;
		
		// The union covers the whole path; for the example collisionRect becomes {92, 189, 21,
		// 19}.
		rect.union(rect2);

		collisionRect[0] = rect.left;
		collisionRect[1] = rect.top;
		collisionRect[2] = rect.right - rect.left;
		collisionRect[3] = rect.bottom - rect.top;
		
		int hitBlockCount = 0;
		
		while (p != null) {
			// Dying blocks take no part in collisions.
			if (p.mState == LB_Block.kStateDieing) {
				p = p.mNext;
				continue;
			}
			
			// Once the boss is out (scripted lines used up and showBossTime passed), it destroys
			// every block it overlaps, except blocks still appearing.
			if (mBossEnemy != null && mGenerateNewLineIndex < 0 && mTimer >= showBossTime)
			{
				if (p.mState != LB_Block.kStateAppear) {
					if (mBossEnemy.hitBlock(p))
					{
						p.destroy();
						continue;
					}
				}
			}
			
			// The cheap box test picks the candidates, then the exact circle sweep with block
			// radius 16 gives the travel distance.
			if (sCollisionCheck(collisionRect, p.mCollisionRect)) {
				float d = dynamicBallWithStaticBallCollisionTest(trueCenterPosition, radius, p.mCenterPosition, 16.f, mBall.mSpeed);

				if (d >= 0) {
					gCollisions[hitBlockCount].mBlock = p;
					gCollisions[hitBlockCount].mDistance = d;
					gCollisions[hitBlockCount].mNext = null;
					hitBlockCount++;
				}
			}
			
			p = p.mNext;
		}
		
		// The hit with the smallest travel distance is the one the ball meets first.
		if (hitBlockCount > 0) {
			CollisionNode c = gCollisions[0];
			
			for (int j = 1; j < hitBlockCount; j++) {
				if (gCollisions[j].mDistance < c.mDistance) {
					c = gCollisions[j];
				}
			}

			// move ball to the desired place
			LB_Block b = c.mBlock;
			
			// The ball moves along its speed direction by exactly that distance, to the point of
			// contact.
			Vector2D pMovingBall = mBall.getCenterPosition();
			Vector2D v = mBall.getSpeed();
			v.normalize();
			v.scale(c.mDistance);
			pMovingBall.add(pMovingBall, v, pMovingBall);
			mBall.setCenterPosition(pMovingBall);
			
			// The bounce normal points from the block centre to the ball centre.
			Vector2D ball2blockLineCenter = mBall.getTrueCenterPosition();
			ball2blockLineCenter.sub(ball2blockLineCenter, b.mCenterPosition, ball2blockLineCenter);
			ball2blockLineCenter.normalize();
			
			b.hitBall(mBall, true);
			
			mBall.bounce(ball2blockLineCenter);
			playSoundEffect(kSoundBounceOnBlock);
		}
		
		return hitBlockCount > 0;
	}
	
	/**
	 * Level 2 reads "resources_2.xml"; level 0, quick play, reads "resources_quickplay.xml".
	 */
	public String configureFileName(int level) {
		return level > 0 ? ("resources_" + level) + ".xml" : "resources_quickplay.xml";
	}

/**	if it touches anything, return true and alert that it touched anything...
 */
	public boolean dragCollisionCheck() {
		boolean collisionDetected = false;
		float ball2LineDistanceThreshold = mBall.getCollisionRadius();
		float topThreshold = mBall.getCenterPosition().y - ball2LineDistanceThreshold;
		
		LB_Block p = mMap;
		
		int[] rect = new int[4];
		// Unlike collisionCheck, this uses the ball's current box only, with no sweep along the
		// speed.
		mBall.computeCollisionRect(rect);

		while (p != null) {
			// Blocks lower than the ball's top edge by more than 16 + radius are skipped. Example:
			// radius 8 and ball y 400 put the top edge at 392, so blocks centred below y 416 are
			// ignored.
			int distY = (int)(p.mCenterPosition.y - topThreshold);
			boolean yTooFar = distY > 16.f + ball2LineDistanceThreshold;
			
			if (p.mState == LB_Block.kStateDieing || yTooFar) {
				p = p.mNext;
				continue;
			}
			
			if (sCollisionCheck(rect, p.mCollisionRect)) {
				p.hitBall(mBall, true);
				playSoundEffect(kSoundBounceOnBlock);
				collisionDetected = true;
			}
			
			p = p.mNext;
		}
		
		return collisionDetected;
	}

	/**
	 * Tests a moving ball against a static round block.
	 * 
	 * @param speed the ball speed
	 * @return the distance the ball can move until it touches the block, or -1 if it doesn't touch it
	 */
	public float dynamicBallWithStaticBallCollisionTest(Vector2D ballCenter, float ballRadius, 
				Vector2D blockCenter, float blockRadius, Vector2D speed) {
		// distance between the centers should be [blockRadius + ballRadius]
		Vector2D temp = new Vector2D();
		float res = -1;
		
		// first computing the distance between the center of the ball & a block
		temp = new Vector2D();
		blockCenter.sub(blockCenter,ballCenter,temp);
		// d is the distance between centres and rs the distance at which they touch.
		double d = temp.norm();
		
		double rs = blockRadius + ballRadius;
		double speedLen = speed.norm();
		double approxiDist = d - rs;
		// Quick reject: if this frame's speed is shorter than the gap between the circles they
		// cannot meet. Example: centres 30 apart with rs 24 leave a 6 px gap, so a speed of 5
		// returns -1.
		if (speedLen < approxiDist) return res;
		
		temp = new Vector2D(speed);
		temp.normalize();
	
		// Projection of the centre offset onto the movement direction: how far along the path the
		// ball comes closest to the block.
		double tProjectionValue = ((blockCenter.x - ballCenter.x) * temp.x + (blockCenter.y - ballCenter.y) * temp.y);
		temp.set(blockCenter.x - ballCenter.x, blockCenter.y - ballCenter.y);
		
		// A block level with or behind the ball's direction of travel is not hit.
		if (tProjectionValue <= 0) return res;

		d = temp.norm();
		// Squared perpendicular distance from the block centre to the path; if it is rs² or more
		// the path passes outside the block.
		double tEdge = d * d - tProjectionValue * tProjectionValue;
		
		if (tEdge >= rs * rs) return res;
		
		tEdge = rs * rs - tEdge;
		if (tEdge < 0) return res;

		tEdge = mGlobal.kamake_sqr((float)tEdge);

		// Distance to first contact: the closest-approach distance minus kamake_sqr of the
		// remaining rs² term.
		d = (tProjectionValue - tEdge);

		// Contact further away than one frame's movement counts as a miss.
		if (speedLen < d) return res;

		res = (float)d;
		return res;
	}
	

	/**
	 * Called from outside this class; from the main menu it starts quick play, and from the comic
	 * screen it starts the next story stage and wakes the game thread.
	 */
	public void enterNextState(boolean practicalMode)
	{
		if (mGameState == kGameStateMainMenu) {
			mMainMenuItem = 0;
			enterQuickMode(practicalMode);
		} else if (mGameState == kGameStateShowComic) {
			enterStoryModeLevel(practicalMode);
					
			onGameStart();
		}
	}
	
	/**
	 * Resets score and settings for stage 0 and sends paintGame into the stage load; practicalMode
	 * also records the quick-play unlock.
	 */
	public void enterQuickMode(boolean practicalMode)
	{
		mScore= 0;

		mGameState = kGameStateInit;
		mTimer = 0;
		mLoadingLevel = 0;
		mCurrentStage = 0;
		mGameSettings.reset4QuickPlayMode();
		mMainMenuItem = 0;

		if (practicalMode) {
			RecordManager mgr = RecordManager.getInstance();
			mgr.record.unlockQuickMode = true;
			mgr.save();
		}
	}

	/**
	 * Frees the current stage and starts loading mCurrentStage with story settings; with
	 * practicalMode it also saves the unlock and raises the stored stage lock.
	 */
	public void enterStoryModeLevel(boolean practicalMode)
	{
		mGameSettings.reset4StoryMode();

		freeGameState();
		mGameState = kGameStateInitStage;
		startLoadingThread();

		if (practicalMode) {
			RecordManager mgr = RecordManager.getInstance();
			RecordManager.Record record = mgr.record;

			record.unlockStoryMode = true;
			// mCurrentStage was already advanced by paintSuccess, so the stage just finished is
			// mCurrentStage - 1; the lock only rises and only for values below kStageIndexMax.
			int stageWhenLoad = mCurrentStage - 1;
			if (mStageLock < stageWhenLoad && stageWhenLoad < kStageIndexMax) {
				mStageLock = stageWhenLoad;
				if (mStageLock > kStageIndexMax) {
					mStageLock = kStageIndexMax;
				}

				if (mStageLock > record.stageLock) {
					record.stageLock = mStageLock;
				}
			}

			mgr.save();
		}
	}
	  
	/**
	 * Returns the first slot that is not alive, or null when all 120 are in use.
	 */
	public LB_Block findDeadBlock()
	{
		int i = 0;
		
		for (; i<BLOCK_POOL_SIZE && mBlockPool[i].isAlive(); i++){
		}
		
		return i < BLOCK_POOL_SIZE ? (mBlockPool[i]) : null;
	}
	
	/**
	 * Scratch space for candidate cells in findTomatoChildTarget, created on first use and kept.
	 */
	int positions[];
	
	/**
	 * Picks a random empty cell near a tomato for a spit child and writes that cell's centre into
	 * targetPosition; returns false, leaving targetPosition unchanged, when none is free.
	 */
	public boolean findTomatoChildTarget(LB_Block tomato, Vector2D targetPosition) {
		// Converts the centre to a cell. Example: (112, 80) gives ((112 - 16) / 32, (80 - 16) /
		// 32) = (3, 2).
		int centerIndexX = (int)((tomato.mCenterPosition.x - 16.f) / mBlockWidth);
		int centerIndexY = (int)((tomato.mCenterPosition.y - 16.f) / mBlockHeight);
		int count = 0;
		
		if (positions == null) {
			positions = new int[2 * 7 * 7];
		}
		
		int x0 = centerIndexX - 3;
		int y0 = centerIndexY - 3;
		
		// The window is 6 x 6, from 3 cells before the tomato to 2 cells after it on each axis.
		for (int j = y0; j < y0 + 6; j++) {
			for (int i = x0; i < x0 + 6; i++) {
				// Rows 0, 1 and 10 and below, the two side columns, cells outside the field and
				// occupied cells are not used.
				if (j < 0 || j >= 10 || i < 0 || i >= mPlayFieldWidth || mCollideMap[j][i] != null || i == 0 || i == mPlayFieldWidth - 1 || j == 0 || j == 1) {
					continue;
				}
				
				positions[2 * count] = i;
				positions[2 * count + 1] = j;
				count++;
			}
		}

		if (count > 0) {
			// The random fraction picks a candidate index: with 5 candidates and a roll of 50, 4 *
			// 50 / 99 ≈ 2.02 gives candidate 2.
			int value = (int)((count - 1) * ((float)((Util.sRand()%100) / 99.f)));
	
			if (value < 0) value = 0;
			if (value >= count) value = count - 1;
			
			int generatePositionIndex = positions[2 * value];
			float dropDownX = generatePositionIndex * mBlockWidth + 16;
			generatePositionIndex = positions[2 * value + 1];
			float dropDownY = generatePositionIndex * mBlockHeight + 16;

			targetPosition.x = dropDownX;
			targetPosition.y = dropDownY;
		}
		
		return count > 0;
	}
	
	/**
	 * Spawns a block thrown by the boss: a row is chosen 48 to 160 px below the boss, and with
	 * generateAsTomato the block flies from the boss mouth to a free cell there. Returns whether
	 * that row had a free inner cell.
	 */
	public boolean generateABlockInField(int type, boolean generateAsTomato) {
		int bossFirstLine = (int)(mBossEnemy.getBottomY() / mBlockHeight);
		
		// The boss's bottom must lie within rows 0..10, which also keeps the chosen row inside the
		// grid.
		if (bossFirstLine < 0 || bossFirstLine > 10) return false;
		int candidatesX[] = new int[mPlayFieldWidth + 5];
		
		float factor = Util.sRand()%100 / 99.f;
		// The distance below the boss runs from 48 px (factor 0) to 160 px (factor 1). Example:
		// bottom 100 and factor 0.5 give 100 + 24 + 80 = 204, row 6.
		int lineY = (int)(mBossEnemy.getBottomY() + (int)(SPITE_DISTANCE * (1.f - factor) + SPITE_DISTANCE_FAR * factor));
		lineY = Util.sClampInt((int)mBossEnemy.getBottomY(), lineY, 320);
		int bottomLine = lineY / mBlockHeight;
		
		int candidatesCount = 0;
		for (int j=1; j<mPlayFieldWidth-1; j++)
		{
			if (mCollideMap[bottomLine][j] == null) candidatesX[candidatesCount++] = j;
		}

		if (candidatesCount > 0)
		{
			// Without the tomato flag nothing is created, but a free cell still gives true.
			if (generateAsTomato) {
				int startX = bottomLine * mPlayFieldWidth + candidatesX[Util.sRand() % candidatesCount];
				Vector2D abstractTarget = new Vector2D();
				this.indexToXy(startX, abstractTarget);
				
				// the block is spit from the boss mouth and flies to its target cell
				LB_Block p = findDeadBlock();
				p.initialize(type, null);
				p.prepareState(LB_Block.kStateAppear);
				
				p.mBlockActions[0].mStandTime = 1.f;
				p.mAppearSpeed = 12.f;
				// The block starts at the boss mouth and moves at appear speed 12 along
				// mAppearSpeedDirection, the normalized vector from the mouth to the target cell.
				mBossEnemy.getMousePosition(p.mCenterPosition);
				p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
				p.mTargetPosition = abstractTarget;
				
				abstractTarget.sub(abstractTarget, p.mCenterPosition, p.mAppearSpeedDirection);
				p.mAppearSpeedDirection.normalize();
				
				linkIt(p);
				
				int indexX = ((int)((abstractTarget.x - 16.f) / mBlockWidth));
				int indexY = ((int)((abstractTarget.y - 16.f) / mBlockHeight));
				
				// The target cell is reserved in the grid straight away, while the block is still
				// in flight, so other generators skip it.
				mCollideMap[indexY][indexX] = p;
			}
			
			return true;
		}

		return false;
	}

	/**
	 * Puts the cuke tail in the cell directly below the head and links head and tail to each
	 * other; the caller must have checked that this cell is free.
	 */
	public boolean generateACukeTail(LB_Block head) {
		int indexX = (int)head.gridPosition.x;
		int indexY = (int)head.gridPosition.y;

		boolean isBlockGenerated = true;
		int type = kBlockCukeTail;

		LB_Block p = findDeadBlock();

		p.initialize(type, null);
		p.prepareState(LB_Block.kStateNormal);
		p.mBlockActions[0].mStandTime = -1;
		p.mAppearSpeed = BLOCK_APPEAR_SPEED;
		indexToXy(((indexY + 1) * mPlayFieldWidth + indexX), p.mCenterPosition);
		p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
		
		linkIt(p);
		
		head.mCukeTail = p;
		p.mCukeHead = head;
		
		mCollideMap[indexY + 1][indexX] = p;

		return isBlockGenerated;
	}
	
	/**
	 * Fills the cells below, right and below-right of a qiezi head with tails linked back to it,
	 * forming a 2 x 2 block; the head's cell itself is not written here.
	 */
	public boolean generateQieziTails(LB_Block head) {
		int indexX = (int)head.gridPosition.x;
		int indexY = (int)head.gridPosition.y;

		boolean isBlockGenerated = true;
		int type = kBlockQieziTail;

		// below the head
		LB_Block p = findDeadBlock();

		p.initialize(type, null);
		p.prepareState(LB_Block.kStateNormal);
		p.mBlockActions[0].mStandTime = -1;
		p.mAppearSpeed = BLOCK_APPEAR_SPEED;
		indexToXy(((indexY + 1) * mPlayFieldWidth + indexX), p.mCenterPosition);
		p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
		
		linkIt(p);
		
		head.mQieziTails[0] = p;
		p.mQieziHead = head;
		
		mCollideMap[indexY + 1][indexX] = p;
		
		// right of the head
		p = findDeadBlock();

		p.initialize(type, null);
		p.prepareState(LB_Block.kStateNormal);
		p.mBlockActions[0].mStandTime = -1;
		p.mAppearSpeed = BLOCK_APPEAR_SPEED;
		indexToXy(indexY * mPlayFieldWidth + indexX + 1, p.mCenterPosition);
		p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
		
		linkIt(p);
		
		head.mQieziTails[1] = p;
		p.mQieziHead = head;
		
		mCollideMap[indexY][indexX + 1] = p;
		
		// below right of the head
		p = findDeadBlock();

		p.initialize(type, null);
		p.prepareState(LB_Block.kStateNormal);
		p.mBlockActions[0].mStandTime = -1;
		p.mAppearSpeed = BLOCK_APPEAR_SPEED;
		indexToXy(((indexY + 1) * mPlayFieldWidth + indexX + 1), p.mCenterPosition);
		p.setCenterPosition(p.mCenterPosition.x, p.mCenterPosition.y);
		
		linkIt(p);
		
		head.mQieziTails[2] = p;
		p.mQieziHead = head;
		
		mCollideMap[indexY + 1][indexX + 1] = p;
		
		return isBlockGenerated;
	}

	/**
	 * Shares one CL_Sprite per tag: it is built from the sprite configuration on first request,
	 * then used to initialize the given animation.
	 */
	public void getAnimation(String tagName, Element element, CL_Sprite animation)
	{
		CL_Sprite a = mAnimationPool.get(tagName);

		if (a == null) {
			a = new CL_Sprite(loadAnimationConfigure(tagName, element));
			mAnimationPool.put(tagName, a);
		}

		animation.initialize(a);
	}
	
	/**
	 * Loads on first request through getImageId and returns the cached image.
	 */
	public Image getImage(String filename) {
		int index = getImageId(filename);
					
		return mImagePool[index];
	}
	
	/**
	 * Returns the slot for a name, appending a new image when the name is not cached; a missing
	 * file becomes a RuntimeException naming it.
	 */
	public int getImageId(String filename) {
		int i=0;
		
		for (; i<mImageCount; i++) {
			// Names are compared with ==, so a match needs the same String instance; Java shares
			// string literals, so repeated calls with the same literal hit the cache.
			if (mImageNames[i] == filename) break;
		}
		
		if (i >= mImageCount) {
			i = mImageCount;
			
			try {
				// New images always go in the first unused slot, mImageCount, which rises by one
				// per load until freeImagePool resets it.
				mImagePool[mImageCount] = Image.createImage(filename);
			} catch (Exception e) {
				throw new RuntimeException("file not found:" + filename);
			}
			
			mImageNames[mImageCount] = filename;
			mImageCount++;
		}
		
		return i;
	}
	
	/**
	 * Turns a file name into a raw resource name by dropping a leading '/' and everything from the
	 * first '.'. Example: "/menu.b" becomes "menu" and "resources_2.xml" becomes "resources_2".
	 */
	public int getRawResourceId(String filename) {
		if (filename.startsWith("/")) {
			filename = filename.substring(1);
		}
		
		int index = filename.indexOf('.');
		String fileName = index != -1 ? filename.substring(0, index) : filename;
		// Android's getIdentifier returns 0 when no resource matches.
		return Global.gGameView.getResources().getIdentifier(fileName, "raw", "com.tripodgames.bobobuakr");
	}
	
	/**
	 * True when every node in the list is a heart, and also when the list is empty.
	 */
	public boolean ifAllBlocksClearedExceptHearts() {
		boolean isSuccess = true;
		LB_Block p = mMap;
		
		for (; p!=null; p=p.mNext) {
			if (p.mBlockType != kBlockHeart) {
				isSuccess = false;
				break;
			}
		}
		
		return isSuccess;
	}

	/**
	 * Cell index is row * 10 + column; index 23 is column 3, row 2, centred at (112, 80).
	 */
	public void indexToXy(int index, Vector2D result) {
		int x = index % mPlayFieldWidth;
		int y = index / mPlayFieldWidth;
		
		result.x = x * mBlockWidth + 16.f;
		result.y = y * mBlockHeight + 16.f;
	}

	/**
	 * Called with the view's surface; starts in the logo movie state with the game thread paused
	 * until the first paint in that state clears the flag via onGameStart-like logic.
	 */
	@Override
	public void initialize(SurfaceHolder holder) {
		mGameFps = mGameFpsLow;
		
		mImageLogo1 = getImageId("start_logopage.png");
		mImageLogo2 = getImageId("br_logo.jpg");
		
		mGameState = kGameStatePlayLogoMovie;
		startLoadingThread();

		mHolder = holder;

		mRunning = true;
		mGameThreadPaused = true;
		
		// Thread.start runs run() on the new thread; it can only be called once per object.
		start();	// launch game thread!
	}

	/**
	 * Pushes the block on the front of mMap; the list is not checked for duplicates, so a block
	 * must be linked once.
	 */
	public void linkIt(LB_Block p) {
		p.mNext = mMap;
		mMap = p;
	}

	/**
	 * Looks up a sprite configuration by name in the global pool and builds and adds it from the
	 * XML element when absent.
	 */
	CL_SpriteConfigure loadAnimationConfigure(String filename, Element ele) {
		CL_SpriteConfigure config = null;
		int i = 0;
		
		for (; i<Global.gSpriteConfigurePool.size(); i++) {
			// The name match uses ==, like getImageId, so only the same String instance is found.
			if (Global.gSpriteConfigurePool.elementAt(i).mName == filename) break;
		}
		
		if (i < Global.gSpriteConfigurePool.size()) {// exists
			config = Global.gSpriteConfigurePool.elementAt(i);
		} else {
			config = new CL_SpriteConfigure();
			loadSpriteConfigure(filename, config, ele);
			Global.gSpriteConfigurePool.add(config);
		}
		
		return config;
	}
	
	/**
	 * Reads an animation's binary description from raw resources, attaches its tileset image and
	 * selects action 0; an IOException becomes a RuntimeException naming the file.
	 */
	MultiAnimation loadAnimationMe(String actionName, String imageName) {
		try {
			MultiAnimation a = new MultiAnimation();
			DataInputStream di = openDataInputStream(actionName);
			a.load(di);
			di.close();

			a.setTilesetImage(getImage(imageName));
			a.setAction((byte) 0);

			return a;
		} catch (IOException e) {
			throw new RuntimeException("loadAnimationMe failed: " + actionName);
		}
	}

	/**
	 * Reads a <float> entry; Float.valueOf throws NumberFormatException on text that is not a
	 * number.
	 */
	float loadFloat(String tag, Element ele) {
		return Float.valueOf(loadXmlValue("float", tag, ele));
	}

	int loadInteger(String tag, Element ele) {
		return Integer.valueOf(loadXmlValue("integer", tag, ele));
	}

	/**
	 * Fills c from the first <sprite> whose name attribute matches, ignoring case: one frame per
	 * <image file>, centred origins, and loop and speed from its first <animation>. With no match
	 * c is only reset.
	 */
	void loadSpriteConfigure(String name, CL_SpriteConfigure c, Element element) {
		NodeList spriteList = element.getElementsByTagName("sprite");
		int i = 0;
		Node e = null;
		
		for (; i < spriteList.getLength(); i++) {
			e = spriteList.item(i);
			
			Node nameNode = e.getAttributes().getNamedItem("name");
			
			if (nameNode != null) {
				String nodeVal = nameNode.getNodeValue();
	
				if (nodeVal.equalsIgnoreCase(name)) {
					break;
				}
			}
		}
		
		if (i < spriteList.getLength()) {
			c.reset();
			
			c.mName = name;
			
			NodeList imageList = ((Element) e).getElementsByTagName("image");
			Node t = null;
			
			for (i = 0; i < imageList.getLength(); i++) {
				t = imageList.item(i);
				
				String file = t.getAttributes().getNamedItem("file").getNodeValue();
				// Frames are stored in document order, so the first <image> is frame 0.
				c.setFrame(c.mFrameCount++, getImage(file));
			}
			
			c.mTranslationOrigin = Graphics.HCENTER | Graphics.VCENTER;
			c.mRotationOrigin = Graphics.HCENTER | Graphics.VCENTER;
			
			NodeList list = ((Element) e).getElementsByTagName("animation");
			// Only the first <animation> child is read; its loop and speed attributes are
			// required.
			e = list.item(0);
			
			NamedNodeMap map = e.getAttributes();
			String loop = map.getNamedItem("loop").getNodeValue();
			String speed = map.getNamedItem("speed").getNodeValue();
	
			c.mLooped = loop.equalsIgnoreCase("yes");
			// The speed attribute is scaled by 0.001, so speed="100" stores 0.1.
			c.mSpeed = Float.valueOf(speed) * 0.001f;
		} else {
			c.reset();
		}
	}

	String loadString(String tag, Element ele) {
		return loadXmlValue("string", tag, ele);
	}

	/**
	 * Scans the direct children of the first <section> for an element named tag whose name
	 * attribute matches, both ignoring case, and returns its value attribute. Example: <float
	 * name="falling_interval_min" value="3.0"/>.
	 */
	String loadXmlValue(String tag, String name, Element element) {
		NodeList sections = element.getElementsByTagName("section");
		// Only the first <section> is searched, even if the document has more.
		Node values = sections.item(0).getFirstChild();
		
		for (; values != null; values = values.getNextSibling()) {
			if (values.getNodeName().equalsIgnoreCase(tag)) {
				NamedNodeMap map = values.getAttributes();
				Node n = map.getNamedItem("name");
					
				if (n != null && n.getNodeValue().equalsIgnoreCase(name)) {
					Node value = map.getNamedItem("value");
					return value.getNodeValue();
				}
			}
		}
		
		// A missing entry throws, so every tag loadStage asks for must exist in the stage file.
		throw new RuntimeException("no entry found in xml:" + name);
	}
	
	public void notifyBoomAnimation(float x, float y, int type) {
		notifyBoomAnimation((int)x, (int)y, type);
	}

	/**
	 * Starts one pop-up text of the given kind at (x, y) in the first finished slot of its pool;
	 * when all five are playing the request is dropped.
	 */
	public void notifyBoomAnimation(int x, int y, int type) {
		MultiAnimation[] pool = null;
		
		switch(type)
		{
		case kCartoonBobobua:
		{
			pool = mBobobuaPool;
			break;
		}
		case kCartoonMamamia:
		{
			pool = mMamamiaPool;
			break;
		}
		case kCartoonWahaha:
		{
			pool = mWahahaPool;
			break;
		}
		case kCartoonAlyaya:
		{
			pool = mAlyayaPool;
			break;
		}
		case kCartoonPupulaa:
		{
			pool = mPupulaaPool;
			break;
		}
		case kCartoonWohoho:
		{
			pool = mWohohoPool;
			break;
		}
		case kCartoonWowowoa:
		{
			pool = mWowowoaPool;
			break;
		}
		default:
		{
			Util.sAssert(true, "unknown boom animation type!");
			break;
		}
		}

		// A slot is free when its mOver flag is set; start() reuses it.
		for (int i = 0; i < kBoomAnimationPoolSize; i++)
		{
			if (pool[i].mOver)
			{
				pool[i].mPositionX = (short)x;
				// This kind is shifted 40 px toward the screen centre (x 160) so it is not drawn
				// past the edge.
				if (type == kCartoonWahaha)
				{
					if (x < 160) {
						pool[i].mPositionX = (short) (x + 40);
					} else {
						pool[i].mPositionX = (short) (x - 40);
					}
				}
				
				pool[i].mPositionY = (short)y;
				pool[i].start();
				break;
			}
		}
	}
	
	/**
	 * Raises and saves the stage lock, then switches to the success screen; play keeps calling
	 * this every frame the win condition holds, so the second part runs only on the first call.
	 */
	public void notifyGameSuccess() {
		// Only stages below kStageIndexMax raise the lock; the saved value is only changed when
		// the new one is higher.
		if (mStageLock < mCurrentStage && mCurrentStage < kStageIndexMax) {
			mStageLock = mCurrentStage;
			
			if (mStageLock > kStageIndexMax) {
				mStageLock = kStageIndexMax;
			}

			RecordManager.Record record = RecordManager.getInstance().record;
			if (mStageLock > record.stageLock) {
				record.stageLock = mStageLock;
				RecordManager.getInstance().saveSettings();
			}
		}
		
		// Once in the success state, repeated calls change nothing, so the animation and the clap
		// sound start once.
		if (mGameState != kGameStateSuccess) {
			if (mInAnimation == null) {
				mInAnimation = loadAnimationMe("in.b", "in_text.png");
			}
			
			mGameState = kGameStateSuccess;
			mTimer = 0;
			
			stopMusic();
			playSoundEffect(kSoundStageSuccess);
		}
	}
	
	/**
	 * Stops the loop, frees all resources, wakes the game thread so it can leave run(), and waits
	 * for it to end.
	 */
	@Override
	public void onActiveDestroy()
	{
		System.out.println("on active destroy.");
		mRunning = false;
		freeAdvertisState();
		freeGameState();
		freeLogoState();
		closeMusic();
		closeSounds();
		System.out.println("free game correctlly -- free resouces.");
		// The thread may be blocked in wait(); this clears the pause flag and notifies, so it
		// wakes, sees mRunning false and returns.
		onGameStart();
		boolean retry = true;
		mRunning = false;	// game loop state
		// join() is retried on interrupt until the game thread has ended.
		while (retry) {
			try {
				join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		System.out.println("free game correctlly -- kill thread.");
	}
	
	/**
	 * Closes the music player and pauses the game thread; mMusicToResume keeps the track name for
	 * onActivityResume.
	 */
	@Override
	public void onActivityPause() {
		closeMusic();
		mGameThreadPaused = true;
	}
	
	/**
	 * Restarts the last track and, from the second resume on, unpauses the thread; the first
	 * resume is skipped because initialize keeps the thread paused until the logo movie state
	 * starts it.
	 */
	@Override
	public void onActivityResume() {
		if (mMusicToResume != null) playMusic(mMusicToResume, "mp3");
		
		// The post-increment means the first call sees 0.
		if (resumeCount++ != 0) onGameStart();
		synchronized(this) {
			this.notify();
		}
	}
	
	/**
	 * Sets the sound flags so the next stage load initializes game sounds again, and releases the
	 * closing screen's wait in paintGame.
	 */
	public void onEndingFinished() {
		mInitSoundEngine = true;
		mInitGameSounds = true;
		mEndingFinished = true;
	}
	
	/**
	 * Clears the pause flag and wakes run(); the notify must be made while holding the same lock
	 * the thread waits on.
	 */
	@Override
	public void onGameStart() {
		mGameThreadPaused = false;
		synchronized(this) {
			this.notify();
		}
	}

	/**
	 * From the comic screen this returns to the menu with the high-score check and wakes the game
	 * thread; from the main menu it only clears the highlighted item.
	 */
	public void onSmsSendFail() {
		if (mGameState == kGameStateMainMenu) {
			mMainMenuItem = 0;
		} else if (mGameState == kGameStateShowComic) {
			mHiscoreMode = mCurrentStage == 0 ? 0 : 1;
			quitToMain();
			mCheckHiscoreState = true;
			
			onGameStart();
		}
	}
	
	/**
	 * Runs on the UI thread and only queues the event; always returns true so Android keeps
	 * sending the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGameState != kGameStateInitStage || mGameState != kGameStateInitLogo) {
			int x = Global.gGraphics.originX;
			int y = Global.gGraphics.originY;

			// Subtracting the paint origin turns screen pixels into game coordinates, the same
			// shift computeBlackRects gives to drawing.
			addTouchEvent(event.getAction(), event.getX() - x, event.getY() - y);
		}

		return true;
	}

	/**
	 * Sets the flags so the following stage load initializes the sound engine and game sounds
	 * again.
	 */
	public void onTrailerFinished() {
		mInitSoundEngine = true;
		mInitGameSounds = true;
	}

	/**
	 * Opens a raw resource by its file name, resolved by getRawResourceId; the caller must close
	 * the stream.
	 */
	public java.io.DataInputStream openDataInputStream(String filename) {
		Resources r = Global.gGameView.getResources();
		int id = getRawResourceId(filename);
		
		return new java.io.DataInputStream(r.openRawResource(id));
	}

	/**
	 * Draws the spinning ball and text on black, with anti-aliasing on for the rotated image and
	 * the previous setting put back afterwards.
	 */
	public void paintLoading(float frameTime) {
		boolean aa = Global.gGraphics.mPaint.isAntiAlias();
		Global.gGraphics.mPaint.setAntiAlias(true);
		
		Global.gGraphics.setColor(0);
		Global.gGraphics.fillRect(0, 0, 320, 480);
		Image srf = mLoadingBall[mLoadingLevel];
		Image text = mLoadingText;
		
		// 30 degrees per frame, one full turn every 12 frames.
		mLoadingRotation += 30;
		
		if (mLoadingRotation > 360) {
			mLoadingRotation -= 360;
		}
		
		Global.gGraphics.drawImageRot(srf, 160, 216, Graphics.HCENTER | Graphics.VCENTER, (int)mLoadingRotation);
		Global.gGraphics.drawImage(text, 160, 245, Graphics.HCENTER | Graphics.TOP);
		
		Global.gGraphics.mPaint.setAntiAlias(aa);
	}

	/**
	 * Replaces the current player with a new looping one for the named raw resource; does nothing
	 * while music is switched off.
	 */
	public void playMusic(String pathName, String format) {
		if (ENABLE_SOUND && mMusicOn != 0) {
			stopMusic();
			closeMusic();
			mMusicPlayer = MediaPlayer.create(Global.gGameView.getContext(), getRawResourceId(pathName));
			mMusicPlayer.setLooping(true);
			mMusicPlayer.start();			
			// Remembered so onActivityResume can restart the same track.
			mMusicToResume = pathName;
		}
	}
	
	/**
	 * Plays at full volume with no loop; mSoundPool must have been set up by initGameSounds first.
	 */
	public void playSoundEffect(int soundIndex)
	{
		if (ENABLE_SOUND) {
			if (mSoundOn != 0) {
				mSoundPool.play(mSoundIds[soundIndex], 1.0f, 1.0f, 0, 0, 1.0f);
			}
		}
	}
	
	/**
	 * Receives the last drag of each frame from run(), already in game coordinates.
	 */
	public void pointerDragged(int x, int y, Object extrainfo) {
		switch (mGameState) {
		case kGameStateMainStageSelect:
		{
			// A negative last position marks the first move after a release; it only records the
			// start point, so the map does not jump.
			if (mStageSelectLastTouchPosition.x < 0 || Util.sPointInRect(x, y, buttonCenterRect)) {
			} else {
				Vector2D d = new Vector2D(x, y);
				d.sub(d, mStageSelectLastTouchPosition, d);
				
				if (d.norm() > 1.f) {
					mStageSelectDragging = true;
					
					mStageMapOrigin.add(mStageMapOrigin, d, mStageMapOrigin);

					// The map offset stays in x -230..0 and y -520..0.
					if (mStageMapOrigin.x < -230.0f) {
						mStageMapOrigin.x = -230.0f;
					}

					if (mStageMapOrigin.x > 0.0f) {
						mStageMapOrigin.x = 0.0f;
					}

					if (mStageMapOrigin.y < -520.0f) {
						mStageMapOrigin.y = -520.0f;
					}

					if (mStageMapOrigin.y > 0.0f) {
						mStageMapOrigin.y = 0.0f;
					}
				}
			}
			
			mStageSelectLastTouchPosition.x = x;
			mStageSelectLastTouchPosition.y = y;
			break;
		}
		case kGameStatePlaying:
		case kGameStatePlayingBoss:
		{
			mBall.onMouseDragged(x, y);
			break;
		}
		case kGameStateHelp:
		{
			// Dragging past the first or last page moves at a third of the finger distance.
			if (mHelpDragging)
			{
				float delta = x - mHelpDraggingBeginX;
				
				// resist dragging beyond the first and the last page
				if (delta < 0 && mHelpPage == 3) {
					delta /= 3;
				} else if (delta > 0 && mHelpPage == 0) {
					delta /= 3;
				}
				
				// The view follows the finger directly from the current page's offset, -page * 340
				// plus the drag distance.
				mHelpLerpCurrentX = -mHelpPage * (SCREEN_WIDTH + HELP_PAGE_SPACING) + delta;
			}

			break;
		}
		}
	}

	/**
	 * Handles touch-down per state; mostly it records which item is pressed in mMainMenuItem so
	 * pointerReleased can act only when the release lands on the same item.
	 */
	public void pointerPressed(int x, int y, Object extrainfo) {
		int rect[] = new int[4];
		
		Util.sMemsetInt(rect, 0);
		
		switch (mGameState) {
		case kGameStateMainMenu:
			// Taps on two hidden main-menu areas write 'A' or 'B' into the circular code buffer
			// before checkSecretCode runs.
			if (Util.sPointInRect(x, y, new int[] {9, 177, 107, 271})) {
				mSecretCode[mSecretIndex++] = 'A';
				mSecretIndex = Util.sClampShortLoop((short)0, (short)mSecretIndex, (short)5);
				checkSecretCode();
			}
			
			if (Util.sPointInRect(x, y, new int[] {19, 18, (299), 151} )) {
				mSecretCode[mSecretIndex++] = 'B';
				mSecretIndex = Util.sClampShortLoop((short)0, (short)mSecretIndex, (short)5);
				checkSecretCode();
			}
			
			// Items are only picked while the menu is settled on action 0 with nothing pressed;
			// frame rect k selects item k + 1, and with overlapping rects the later one wins.
			if (mMainMenuAnimation.mAction == 0 && mMainMenuItem == 0) {
				mMainMenuAnimation.computeCollisionRect(rect, (byte) 0);
				if (Util.sPointInRect(x, y, rect)) {
					mMainMenuItem = 1;
				}

				mMainMenuAnimation.computeCollisionRect(rect, (byte) 1);
				if (Util.sPointInRect(x, y, rect)) {
					mMainMenuItem = 2;
				}
				
				mMainMenuAnimation.computeCollisionRect(rect, (byte) 2);
				if (Util.sPointInRect(x, y, rect)) {
					mMainMenuItem = 3;
				}
				
				mMainMenuAnimation.computeCollisionRect(rect, (byte) 3);
				if (Util.sPointInRect(x, y, rect)) {
					mMainMenuItem = 4;
				}
				
				mMainMenuAnimation.computeCollisionRect(rect, (byte) 4);
				if (Util.sPointInRect(x, y, rect)) {
					mMainMenuItem = 5;
				}
				
				mMainMenuAnimation.computeCollisionRect(rect, (byte) 5);
				if (Util.sPointInRect(x, y, rect)) {
					mMainMenuItem = 6;
				}
			}
			
			// Only highlights the exit button; the app finishes on release.
			if (exitRect.contains(x, y)) {
				exitClicked = true;
			}
			
			break;
		case kGameStateMainStageSelect:
		{
			// A stage tap is only decided on release; on press only the back button can be
			// highlighted.
			if (mStageSelected == -1) {
				mMainMenuItem = 0;
				
				if (Util.sPointInRect(x, y, buttonCenterRect)) {
					mMainMenuItem = 2;
				}
			}
			break;
		}
		// Any tap closes the about screen and replays the menu entry animation.
		case kGameStateMainMenuAbout:
		{
			mAboutSurface = null;
			mGameState = kGameStateMainMenu;
			mMainMenuItem = 0;
			mMainMenuAnimation.setAction((byte) 1);
			break;
		}
		// A tap skips the wait once the title has finished entering.
		case kGameStateReadyGo:
		{
			if (mChapterAnimation.mAction == 0) {
				if (mChapterAnimation.mOver) {
					mChapterAnimation.setAction((byte)1);
				}
			}
			break;
		}
		case kGameStatePlaying:
		case kGameStatePlayingBoss:
		{
			if (!mPause)
			{
				// The exit button's touch area; pressing it arms mReadyToQuit, and the pause
				// happens on release.
				rect[0] = 260;
				rect[1] = 1;
				rect[2] = 60;
				rect[3] = 50;
				
				if (Util.sPointInRect(x, y, rect)) {
					mReadyToQuit = true;
				} else {
					// Ball input is ignored during the level-up and level-down states.
					if (mBall.mState != kStateLevelUp && mBall.mState != kStateLevelDown) {
						mBall.onMouseClicked(x, y);
					}
				}
			}
			else
			{
				// In the pause dialog quitSelection becomes 1 for the frame-0 rect, 2 for the
				// frame-1 rect and 0 elsewhere; the choice is carried out on release.
				if (mQuitDialog != null)
				{
					int rectNo[] = new int[4];
					int rectYes[] = new int[4];
					
					mQuitDialog.computeCollisionRect(rectNo, 0);
					mQuitDialog.computeCollisionRect(rectYes, 1);
					
					if (Util.sPointInRect(x, y, rectNo))
					{
						quitSelection = 1;
					}
					else if (Util.sPointInRect(x, y, rectYes))
					{
						quitSelection = 2;
					}
					else
					{
						quitSelection = 0;
					}
				}
			}
			
			break;
		}
		case kGameStateLose:
		{
			// Taps in the first 2 s of the lose screen are ignored so a tap meant for play does
			// not skip it.
			if (mTimer > 2.f) {
				mHiscoreMode = mCurrentStage == 0 ? 0 : 1;
				quitToMain();
				mCheckHiscoreState = true;
			}
			
			break;
		}
		case kGameStateShowComic:
		{
			// The right button only counts once the comic's first action is over.
			if (Util.sPointInRect(x, y, buttonRightRect))
			{
				if (mComicAnimation.mAction == 0) {
					if (mComicAnimation.mOver) {
						mMainMenuItem = 3;
					}
				}
			}
			break;
		}
		case kGameStateHelp:
		{
			// The side buttons are only available when there is a page to move to.
			mMainMenuItem = 0;
			
			if (mHelpPage > 0 && Util.sPointInRect(x, y, buttonLeftRect)) {
				mMainMenuItem = 1;
			}
			
			if (Util.sPointInRect(x, y, buttonCenterRect)) {
				mMainMenuItem = 2;
			}
			
			if (mHelpPage < 3 && Util.sPointInRect(x, y, buttonRightRect)) {
				mMainMenuItem = 3;
			}
			
			boolean pageSwitchFinished = mHelpLerpCurrentX == mHelpLerpTargetX;

			// A drag may only start above the button row (y 420) and once the last page change has
			// settled.
			if (y < buttonLeftRect[1] && pageSwitchFinished) {
				mHelpDragging = true;
				mHelpDraggingBeginX = x;
			}
			break;
		}
		// -1 means the press hit no option button, which pointerReleased treats as nothing to do.
		case kGameStateMainMenuOptions:
		{
			if (!mShowResetConfirmDialog)
			{
				// mMainMenuItem is reset before the rect tests so a press outside every rect
				// leaves -1.
				mMainMenuItem = -1;
				
				rect[0] = 244;
				rect[1] = 336;
				rect[2] = 50;
				rect[3] = 42;
				
				if (Util.sPointInRect(x, y, rect)) {
					mMainMenuItem = 1;
				}
				
				rect[0] = 93;
				rect[1] = 287;
				rect[2] = 145;
				rect[3] = 45;
				
				if (Util.sPointInRect(x, y, rect)) {
					mMainMenuItem = 2;
				}
				
				rect[0] = 216;
				rect[1] = 234;
				rect[2] = 44;
				rect[3] = 38;
				
				if (Util.sPointInRect(x, y, rect)) {
					mMainMenuItem = 3;
				}
				
				rect[0] = 154;
				rect[1] = 234;
				rect[2] = 52;
				rect[3] = 38;
				
				if (Util.sPointInRect(x, y, rect)) {
					mMainMenuItem = 4;
				}
				
				rect[0] = 213;
				rect[1] = 186;
				rect[2] = 53;
				rect[3] = 38;
				
				if (Util.sPointInRect(x, y, rect)) {
					mMainMenuItem = 5;
				}
				
				rect[0] = 150;
				rect[1] = 187;
				rect[2] = 59;
				rect[3] = 36;
				
				if (Util.sPointInRect(x, y, rect)) {
					mMainMenuItem = 6;
				}
			}
			else
			{
				if (mResetConfirmAimation != null)
				{
					int rectNo[] = new int[4];
					int rectYes[] = new int[4];
					
					mResetConfirmAimation.computeCollisionRect(rectNo, (byte)0);
					mResetConfirmAimation.computeCollisionRect(rectYes, (byte)1);
					
					if (Util.sPointInRect(x, y, rectNo))
					{
						mResetSelection = 1;
					}
					else if (Util.sPointInRect(x, y, rectYes))
					{
						mResetSelection = 2;
					}
					else
					{
						mResetSelection = 0;
					}
				}
			}
			
			break;
		}
		// The two tab areas switch the table shown (left gives 1, right gives 0); the back button
		// is only highlighted here.
		case kGameStateMainMenuScores:
		{
			rect[0] = 24;
			rect[1] = 64;
			rect[2] = 126;
			rect[3] = 42;
			
			if (Util.sPointInRect(x, y, rect))
			{
				mHiscoreMode = 1;
			}

			rect[0] = 167;
			rect[1] = 64;
			rect[2] = 126;
			rect[3] = 42;
			
			if (Util.sPointInRect(x, y, rect))
			{
				mHiscoreMode = 0;
			}
			
			rect[0] = 260;
			rect[1] = 434;
			rect[2] = 61;
			rect[3] = 46;
			
			if (Util.sPointInRect(x, y, rect))
			{
				mMainMenuItem = 1;
			}
			
			break;
		}
		// Ends a finished panel's first action on touch-down, which starts its exit animation.
		case kGameStateComicStory:
		{
			if (mComicStoryPlayIndex < storyComic.length) {
				MultiAnimation a = storyComic[mComicStoryPlayIndex];
				
				if (a.mAction == 0) {
					if (a.mOver) {
						a.setAction((byte)1);
					}
				}
			}
			
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Handles touch-up per state; most actions run only when the release is inside the same item
	 * that was pressed.
	 */
	public void pointerReleased(int x, int y, Object extrainfo) {
		switch (mGameState) {
		case kGameStateMainMenu:
		{
			if (mMainMenuAnimation.mAction == 0) {
				mMainMenuAnimation.setAction((byte)0);
				
				int index = 0;
				int[] rect = new int[4];

				mMainMenuAnimation.computeCollisionRect(rect, (byte) 0);
				if (Util.sPointInRect(x, y, rect)) {
					index = 1;
				}
				
				mMainMenuAnimation.computeCollisionRect(rect, (byte) 1);
				if (Util.sPointInRect(x, y, rect)) {
					index = 2;
				}
				
				mMainMenuAnimation.computeCollisionRect(rect, (byte) 2);
				if (Util.sPointInRect(x, y, rect)) {
					index = 3;
				}
				
				mMainMenuAnimation.computeCollisionRect(rect, (byte) 3);
				if (Util.sPointInRect(x, y, rect)) {
					index = 4;
				}
				
				mMainMenuAnimation.computeCollisionRect(rect, (byte) 4);
				if (Util.sPointInRect(x, y, rect)) {
					index = 5;
				}
				
				mMainMenuAnimation.computeCollisionRect(rect, (byte) 5);
				if (Util.sPointInRect(x, y, rect)) {
					index = 6;
				}
			
				// Releasing over a different item, or over none, cancels the press.
				if (index == mMainMenuItem) {
					switch (mMainMenuItem) {
					case 1:
					{
						enterQuickMode(false);
						break;
					}
					// Opens the stage map with no stage chosen, the map at a fixed starting offset
					// and the drag tracking reset.
					case 2:
					{
						mScore = 0;
						mGameState = kGameStateMainStageSelect;
						mStageSelected = -1;
						// Starting map offset, inside the limits pointerDragged enforces.
						mStageMapOrigin.x = -109;
						mStageMapOrigin.y = -69;
						mStageSelectLastTouchPosition.x = -1;
						mStageSelectLastTouchPosition.y = -1;
						mStageSelectDragging = false;
						mMainMenuItem = 0;
						break;
					}
					// Opens help on page 0, with the view already at that page so no slide plays.
					case 3:
					{
						mGameState = kGameStateHelp;
						mMainMenuItem = 0;
						mHelpPage = 0;
						mHelpDraggingBeginX = 0;
						mHelpDragging = false;
						mHelpLerpTargetX = -mHelpPage * (SCREEN_WIDTH + HELP_PAGE_SPACING);
						mHelpLerpCurrentX = -mHelpPage * (SCREEN_WIDTH + HELP_PAGE_SPACING);
						break;
					}
					case 4:
					{
						mGameState = kGameStateMainMenuAbout;
						break;
					}
					case 5:
					{
						mResetSelection = 0;
						mGameState = kGameStateMainMenuOptions;
						break;
					}
					// Opens the scores without name entry; prepareHighScoreEditMode sets the table
					// from the stage, and the line after it forces table 0.
					case 6:
					{
						mMainMenuItem = 0;
						
						mGameState = kGameStateMainMenuScores;
						prepareHighScoreEditMode((byte) -1, kGameStateMainMenu, -1);
						
						mHiscoreMode = 0;
						break;
					}
					default:
					{
						mMainMenuItem = 0;
						
						break;
					}
					}
				} else {
					mMainMenuItem = 0;
				}
			}
			
			// The exit highlight ends on every release, and a release inside the exit area closes
			// the activity.
			exitClicked = false;
			
			if (exitRect.contains(x, y)) {
				Global.gGameActivity.finish();
			}
			
			break;
		}
		// A release on the back button after pressing it returns to the menu; it does not stop a
		// stage tap below from being checked.
		case kGameStateMainStageSelect:
			if (Util.sPointInRect(x, y, buttonCenterRect) && mMainMenuItem == 2) {
				mGameState = kGameStateMainMenu;
			}

			mMainMenuItem = 0;

			// if stage is selected
			if (mStageSelected == -1 && !mStageSelectDragging) {
				int[] rect = new int[4];
				int index = -1;

				// The first touch area containing the point, in index order, gives stage i + 1.
				for (int i = 0; i < 7; i++) {
					rect[0] = (int) (area_tx[i] + mStageMapOrigin.x);
					rect[1] = (int) (area_ty[i] + mStageMapOrigin.y);
					rect[2] = area_tw[i];
					rect[3] = area_th[i];

					if (Util.sPointInRect(x, y, rect)) {
						index = i + 1;
						break;
					}
				}

				// Stages up to mStageLock + 1 can be chosen: with a lock of 2, stages 1..3
				// respond.
				if (index != -1 && index - 1 <= mStageLock) {
					mCurrentStage = index;
					mStageSelected = mCurrentStage;
					mTimer = 0;
				}
			}

			mStageSelectDragging = false;
			mStageSelectLastTouchPosition.x = -1;
			mStageSelectLastTouchPosition.y = -1;
			
			break;
		case kGameStatePlaying:
		case kGameStatePlayingBoss:
			// A release on the armed exit button pauses the game and opens the dialog; any other
			// release goes to the ball.
			if (!mPause)
			{
				// releasing on the exit button pauses the game; otherwise the ball is released
				if(Util.sPointInRect(x, y, new int[] {260, 1, 60, 50}) && mReadyToQuit) {
					mPause = true;
					quitSelection = 0;
					
					break;
				} else {
					// The ball gets the release point, which ends its current aim or drag.
					mBall.onMouseReleased(new Vector2D(x, y));
				}

				mReadyToQuit = false;
			}
			else
			{
				// The frame-0 rect with selection 1 quits to the menu with the high-score check;
				// the frame-1 rect with selection 2 resumes play; anything else only clears the
				// selection.
				if (mQuitDialog != null)
				{
					int rectNo[] = new int[4];
					int rectYes[] = new int[4];
					
					mQuitDialog.computeCollisionRect(rectNo, (byte)0);
					mQuitDialog.computeCollisionRect(rectYes, (byte)1);
					
					if (Util.sPointInRect(x, y, rectNo) && quitSelection == 1)
					{
						mHiscoreMode = mCurrentStage == 0 ? 0 : 1;
						quitToMain();
						mCheckHiscoreState = true;
					}
					else if (Util.sPointInRect(x, y, rectYes) && quitSelection == 2)
					{
						mPause = false;
						mReadyToQuit = false;
					}
					
					quitSelection = 0;
				}
			}
			
			break;
		// A release after the comic's first action is over starts its exit action; paintShowComic
		// then starts the next stage.
		case kGameStateShowComic:
		{
			if (mComicAnimation.mOver) {
				mComicAnimation.setAction((byte) 1);				
				mMainMenuItem = 0;
			} else {
				mMainMenuItem = 0;
			}
			break;
		}
		case kGameStateHelp:
		{
			// A swipe of more than 20 px moves one page in the opposite direction to the finger,
			// within pages 0..3; a shorter one springs back.
			if (mHelpDragging) {
				float delta = x - mHelpDraggingBeginX;
				
				// Example: on page 1 a drag of -50 px targets page 2, whose offset is -680.
				int helpPage = Math.abs(delta) > HELP_PAGE_SPACING ? (Util.sClampInt(0, 
						delta > 0 ? (mHelpPage - 1) : (mHelpPage + 1), 3)) : mHelpPage;
				
				mHelpLerpTargetX = -helpPage * (SCREEN_WIDTH + HELP_PAGE_SPACING);
				mHelpDragging = false;
			} else {
				// Buttons only work once the view has settled; a page change here sets a new
				// target that paintGame slides to.
				if (mHelpLerpCurrentX == mHelpLerpTargetX) {
					
					mHelpLerpCurrentX = -mHelpPage * (SCREEN_WIDTH + HELP_PAGE_SPACING);
					
					if (mHelpPage > 0 && Util.sPointInRect(x, y, buttonLeftRect) && mMainMenuItem == 1) {
						mHelpPage--;
					}
					
					if (Util.sPointInRect(x, y, buttonCenterRect) && mMainMenuItem == 2) {
						mGameState = kGameStateMainMenu;
						mMainMenuAnimation.setAction((byte)1);
					}
					
					if (mHelpPage < 3 && Util.sPointInRect(x, y, buttonRightRect) && mMainMenuItem == 3) {
						mHelpPage++;
					}
					
					mHelpLerpTargetX = -mHelpPage * (SCREEN_WIDTH + HELP_PAGE_SPACING);
				}
			}
			
			mHelpPage = Util.sClampInt(0, mHelpPage, 3);
			mMainMenuItem = 0;
			break;
		}
		// Sound and music switches take effect on release within their rect even if a different
		// option was pressed; only back and reset need the press and release to match.
		case kGameStateMainMenuOptions:
		{
			if (!mShowResetConfirmDialog)
			{
				if (mMainMenuItem != -1)
				{
					int itemId = -1;
					
					int[] rect = new int[4];

					rect[0] = 244;
					rect[1] = 336;
					rect[2] = 50;
					rect[3] = 42;
					
					if (Util.sPointInRect(x, y, rect)) {
						itemId = 1;
					}
					
					rect[0] = 93;
					rect[1] = 287;
					rect[2] = 145;
					rect[3] = 45;
					
					if (Util.sPointInRect(x, y, rect)) {
						itemId = 2;
					}
					
					rect[0] = 216;
					rect[1] = 234;
					rect[2] = 44;
					rect[3] = 38;
					
					// Switches are paired: the rect at x 216 turns sound off and the one at x 154
					// turns it on; the two higher rects do the same for music.
					if (Util.sPointInRect(x, y, rect)) {
						itemId = 3;
						mSoundOn = 0;
					}
					
					rect[0] = 154;
					rect[1] = 234;
					rect[2] = 52;
					rect[3] = 38;
					
					if (Util.sPointInRect(x, y, rect)) {
						itemId = 4;
						mSoundOn = 1;
					}
					
					rect[0] = 213;
					rect[1] = 186;
					rect[2] = 53;
					rect[3] = 38;
					
					if (Util.sPointInRect(x, y, rect)) {
						itemId = 5;
						mMusicOn = 0;
						stopMusic();
					}
					
					rect[0] = 150;
					rect[1] = 187;
					rect[2] = 59;
					rect[3] = 36;
					
					if (Util.sPointInRect(x, y, rect)) {
						itemId = 6;
						mMusicOn = 1;
						playMusic("bgm1_no", "mp3");
					}

					// Back saves the sound and music choices before returning; reset opens the
					// confirmation dialog.
					if (mMainMenuItem == itemId) {
						if (mMainMenuItem == 1) {
							mGameState = kGameStateMainMenu;
							RecordManager.getInstance().record.soundEnable = mSoundOn;
							RecordManager.getInstance().record.musicEnable = mMusicOn;
							RecordManager.getInstance().saveSettings();
						} else
						{
							if (mMainMenuItem == 2)
							{
								mShowResetConfirmDialog = true;
							}
						}
					}
					
					mMainMenuItem = 0;
				}
			}
			else
			{
				// Confirmation: the frame-0 rect with selection 1 resets and saves the record and
				// reloads the lock and switches from it; the frame-1 rect with selection 2 closes
				// the dialog.
				if (mResetConfirmAimation != null)
				{
					int rectNo[] = new int[4];
					int rectYes[] = new int[4];
					
					mResetConfirmAimation.computeCollisionRect(rectNo, (byte)0);
					mResetConfirmAimation.computeCollisionRect(rectYes, (byte)1);
					
					if (Util.sPointInRect(x, y, rectNo) && mResetSelection == 1)
					{
						RecordManager.getInstance().record.reset();
						RecordManager.getInstance().save();
						mShowResetConfirmDialog = false;
						
						mStageLock = RecordManager.getInstance().record.stageLock;
						mMusicOn = RecordManager.getInstance().record.musicEnable;
						mSoundOn = RecordManager.getInstance().record.soundEnable;
						
						if (mMusicOn == 1) playMusic("bgm1_no", "mp3");
					}
					else if (Util.sPointInRect(x, y, rectYes) && mResetSelection == 2)
					{
						mShowResetConfirmDialog = false;
					}
					
					mResetSelection = 0;
				}
			}
			
			break;
		}
		// Returns to the menu only when the back button was pressed and released inside its area.
		case kGameStateMainMenuScores:
		{
			int[] rect = new int[4];

			rect[0] = 260;
			rect[1] = 434;
			rect[2] = 61;
			rect[3] = 46;
			
			if (mMainMenuItem == 1 && Util.sPointInRect(x, y, rect))
			{
				mGameState = kGameStateMainMenu;
				mMainMenuItem = 0;
			}
			else
			{
				mMainMenuItem = 0;
			}
			
			break;
		}
		}
	}

	/**
	 * Frees everything and reloads the main menu step by step from the first loading step.
	 */
	public void quitToMain() {
		freeAdvertisState();
		freeGameState();
		freeLogoState();

		stopSounds();
		stopMusic();

		mGameState = kGameStateInitLogo;
		startLoadingThread();
	}

/**
 *	from min (included) to max (excluded), skipping the first and last column
 * @param x
 * @param min
 * @param max
 */
	void randomArrayGenerate(int x[], int count, int min, int max) {
		// Fills x with count distinct values from [min, max), rejecting values ending in 0 or 9
		// (columns 0 and 9 of a 10-wide row). With min 0 and max 50 only 40 values qualify, so
		// count must not exceed that or the loop never ends.
		int total = 0;
		
		while (true) {
			int random_value = (Util.sRand() % (max - min)) + min;
			
			if ((random_value % 10) == 0 || (random_value % 10) == 9) {
				continue;
			}
			
			int j = 0;
			
			for (;j<total; j++) {
				if (x[j] == random_value) break;
			}
			
			if (j >= total) {
				x[total] = random_value;
				total++;
			}

			if (total == count) break;
		}
	}
	
	/**
	 * Game loop; runs on this thread until mRunning is cleared by onActiveDestroy.
	 */
	@Override
	public void run() {
		// Needs the display size, which the activity provides once running; the bars and the paint
		// origin are fixed for the whole run.
		computeBlackRects();
		
		lastTime = System.currentTimeMillis();
		
		while (mRunning) {
			long stickyTime = System.currentTimeMillis();
			
			// pause the game thread
			if (mGameThreadPaused) {
				try {
					synchronized (this) {
						// Checked again under the lock, so a notify just before the wait is not lost.
						if (mGameThreadPaused)
							this.wait();
					}
				} catch (Exception e) {
				}
				
				// After waking, the loop starts over so the pause and running flags are checked
				// again before any frame is drawn.
				continue;
			}
			
			newTime = System.currentTimeMillis();
			long timeElapsed = newTime - lastTime;
			lastTime = newTime;
			
			// The step is capped at 33 ms, so after a pause or stall the game moves at most 0.033
			// s in one frame instead of jumping.
			if (timeElapsed > 33) {
				timeElapsed = 33;
			}
			
			float deltaTime = timeElapsed * 0.001f;		// ms -> seconds
			
			mFrameCounter++;
			// The counter wraps at 65536; code that uses it only looks at its low bits or short
			// ranges.
			mFrameCounter &= 0xffff;
			
			// fps counting
			fpsTime += deltaTime;
			fpsCount++;
			
			// fps holds the number of frames counted in the last second or so.
			if (fpsTime > 1.f) {
				fpsTime = 0;
				fps = fpsCount;
				fpsCount = 0;
			}
			
			// lockCanvas returns null when the surface is not ready; the frame is then skipped,
			// along with its input processing.
			Canvas c = mHolder.lockCanvas(null);
			
			if (c != null) {
				Global.gGraphics.mCanvas = c;
				
				// process the queued touch events, only the last drag of the frame is sent
				mFinalDragEvent = null;
				
				// Input is handled on this thread, before painting, so handlers never run while a
				// frame is half drawn.
				while (mTouchArrayStartIndex != mTouchArrayInsertIndex) {
					processTouchEvent();
				}
				
				// Only the last move queued this frame reaches pointerDragged.
				if (mFinalDragEvent != null) pointerDragged(mFinalDragEvent.x, mFinalDragEvent.y, null);
				
				paintGame(deltaTime);

				mHolder.unlockCanvasAndPost(c);
			}

			// limit the frame rate
			while (System.currentTimeMillis() - stickyTime < mGameFps) {
				// Busy-waits with yield until mGameFps ms have passed since the frame began; with
				// 33 ms a frame taking 20 ms waits about 13 ms more.
				Thread.yield();
			}
		}

		System.out.println("Thread Killed.");
	}
	
	/**
	 * Axis-aligned box overlap with strict comparisons, so boxes that only touch at an edge do not
	 * count.
	 */
	public boolean sCollisionCheck(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		return (ax < bx + bw) && (ax + aw > bx) &&
					(ay < by + bh) && (ay + ah > by);
	}

	/**
	 * Same test on {x, y, width, height} arrays: {0, 0, 10, 10} and {10, 0, 5, 5} share only an
	 * edge and return false.
	 */
	public boolean sCollisionCheck(int[] a, int[] b) {
		return (a[0] < (b[0] + b[2])) && ((a[0] + a[2]) > b[0]) &&
				(a[1] < (b[1] + b[3])) && ((a[1] + a[3]) > b[1]);
	}
	
	/**
	 * Receives the name typed in the edit box; an empty name becomes "Player", and the record is
	 * written by the scores state on the game thread.
	 */
	@Override
	public void saveScore(String name) {
		if (name.length() < 1) {
			name = "Player";
		}
		
		mHighScoreNeedUpdateRecord = true;
		mHighScoreNameInput = name;
	}
	
	/**
	 * Only stops the player; closeMusic releases it.
	 */
	public void stopMusic() {
		if (ENABLE_SOUND) {
			if (mMusicPlayer != null) {
				mMusicPlayer.stop();
			}
		}
	}

	public void stopSoundEffect(int soundIndex) {
	}
	
	/**
	 * Low-pass filter: each reading moves the stored value 2% of the way toward -reading / 10.
	 * Example: a steady x of 1 drives mAccelerometer.x toward -0.1.
	 */
	@Override
	public void updateAccelerometer(float x, float y, float z) {
		// low-pass filter
		float ax = -x / 10 * kFilteringFactor + mAccelerometer.x * (1 - kFilteringFactor);
		float ay = -y / 10 * kFilteringFactor + mAccelerometer.y * (1 - kFilteringFactor);
		float az = -z / 10 * kFilteringFactor + mAccelerometer.z * (1 - kFilteringFactor);
		
		mAccelerometer.set(ax, ay, az);
	}

	/**
	 * Inverse of indexToXy, giving fractional cells: (112, 80) becomes (3, 2) and (120, 80)
	 * becomes (3.25, 2).
	 */
	public void xyToIndex(Vector2D xy, Vector2D indexInField) {
		indexInField.x = (xy.x - 16.f) / mBlockWidth;
		indexInField.y = (xy.y - 16.f) / mBlockHeight;
	}
}
