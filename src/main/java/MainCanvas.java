/*
 * Runs the whole game: a splash sequence, the menus, level dialogs, loading screens and the
 * minigame rounds, all on one full-screen canvas. A single integer, screenState, picks both how
 * updateState reacts to input and advances animations and what paint draws. After the splashes,
 * run() drives a loop of at least 50 ms per frame: it paints, waits for the paint to finish, then
 * calls updateState. Heavy loading is split across frames through stepCounter, one sprite or
 * handler per frame, so a progress bar can be drawn. Progress is stored as a single byte,
 * stage*5+level, in the record store named "record".
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * run() holds an endless loop, so it needs a thread of its own. Key callbacks and paint arrive on
 * the UI thread and share fields with that loop without any locking.
 */
public class MainCanvas extends FullCanvas implements Runnable {

	// 启动画面图片
	private Image logoImage;
	/**
	 * Splash images are loaded in the constructor and only drawn in states 16, 50 and 51.
	 */
	private Image splashImage;
	private Image enorbusImage;

	// 启动画面循环标志
	public boolean running = true;
	// 调试信息，长度超过20时显示在屏幕上
	public static String debugTag = "debug tag";
	/**
	 * Obtained on the first paint and used only by the three arrow helpers for filled triangles.
	 */
	public DirectGraphics directGraphics;
	// 小游戏序列中的当前位置
	private short actionIndex;
	// 小游戏序列
	private int[] actionSequence;

	/**
	 * Built non-looping in loadAnims; on the stage-select screen, each time it finishes the player
	 * is moved to a new random spot and the animation restarts.
	 */
	private AnimationPlayer spinnerAnim;

	private AnimationPlayer overlayAnim;
	private AnimationPlayer bgDecorAnim;
	private AnimationPlayer dressAnim;
	private AnimationPlayer bonusAnim;
	private AnimationPlayer prizeAnim; // 奖励动画
	private AnimationPlayer stageAnim;

	/**
	 * The next five two-slot arrays hold one scene each, picked by stageIndex: slot 0 is drawn
	 * during the pre-level dialog and slot 1 during the post-level dialog.
	 */
	private AnimationPlayer[] stageSprites;
	private AnimationPlayer[] shopSprites;
	/**
	 * Six entries; the stage-select loop updates only indices 0 to 4, and index 5 keeps the frame
	 * it was loaded with.
	 */
	private AnimationPlayer[] choiceAnims; // 选关动画

	private AnimationPlayer tickerAnim;
	/**
	 * One icon per scene, indexed by stageIndex on the stage-select screen.
	 */
	private AnimationPlayer[] iconAnims;
	private AnimationPlayer menuAnim; // 主菜单动画
	private AnimationPlayer[] featureAnims;
	private AnimationPlayer[] boothAnims;
	private AnimationPlayer[] cakeAnims;
	private AnimationPlayer panelAnim;
	private AnimationPlayer gridAnim;
	/**
	 * Indices 0 to 3 are stars for stages not yet unlocked, and the last one is shown once every
	 * stage is cleared.
	 */
	private AnimationPlayer[] starAnims;

	/**
	 * Range 0 to 2: return to game, music toggle, back to main menu.
	 */
	private short menuIndex; // 暂停菜单选项索引
	/**
	 * Raw key code of the latest press; soft keys are matched on this value (-6, -7) because they
	 * carry no game action.
	 */
	private int lastKeyCode; // 最后按下键的码
	private int gameAction; // 游戏动作
	/**
	 * Set by keyPressed and cleared by updateState, so each press is handled in exactly one frame.
	 */
	private boolean keyHeld; // 是否有未处理的按键
	/**
	 * Incremented once per frame and used modulo small numbers to slow down animations and blink
	 * arrows.
	 */
	private short frameCount;

	{
		// Sized here because the constructor and loadAnims only fill the entries.
		starAnims = new AnimationPlayer[5];
	}

	/**
	 * One-based level inside a scene, 1 to 5; it indexes levelQuotas as levelNum - 1.
	 */
	private short levelNum = 1;
	/**
	 * Zero-based scene, 0 to 4, chosen on the stage-select screen.
	 */
	private short stageIndex;

	/**
	 * Starts at 16, the first splash screen, which run() steps through 50 and 51 before loading.
	 */
	private short screenState = 16;
	/**
	 * Six minigame handlers; the numbers taken from actionSequence are indices into this array.
	 */
	private SceneHandler[] actors; // 小游戏处理器

	/**
	 * Created at load step 1 and set to null when leaving for the menu, so it is only valid in
	 * states 3 to 7 and 15.
	 */
	private GameScreen gameWorld; // 游戏实例

	// 随机数实例
	public static final RandomUtil rng = new RandomUtil();

	// 当前小游戏索引
	private short currentActor;
	/**
	 * Null until the first paint; setDialogText divides by its height, so it only works after a
	 * frame has been drawn.
	 */
	private Font font;
	/**
	 * Scroll position of the help and about text in lines, always between scrollLimit and 0;
	 * negative values move the text up.
	 */
	private short scrollOffset;
	/**
	 * Minus the number of lines that do not fit, or 0 when everything fits.
	 */
	private short scrollLimit;
	/**
	 * Shared layout object: help and about text, confirm messages and the pager built on it all
	 * use it.
	 */
	private TextLayout textBox;
	/**
	 * Built on the first paint, because its size depends on the font.
	 */
	private TextPager dialogBox;
	/**
	 * False while the current page types itself out, true once the whole page is shown and a key
	 * press is awaited.
	 */
	private boolean dialogWaiting; // 对话框等待翻页
	/**
	 * Despite its name this holds the page number of dialogBox; reaching getPageCount ends the
	 * dialog.
	 */
	private short dialogCharIndex; // 对话框页码
	private short mainMenuIndex;
	private short playerX;
	private short playerY;
	private boolean dialogShown; // 关卡说明是否已显示
	/**
	 * One byte holding stage*5+level; -1 means no save exists.
	 */
	private byte[] saveData = { -1 }; // 存档
	/**
	 * Highest unlocked scene, or -1 when there is no save. unlockedLevel counts the levels already
	 * passed in that scene, so play resumes at unlockedLevel + 1.
	 */
	private short unlockedStage = -1; // 解锁场景
	private short unlockedLevel = -1; // 解锁关卡
	/**
	 * Highlighted answer in the clear-save prompt; true selects yes.
	 */
	private boolean confirmYes;
	/**
	 * Set when a level 5 pass opens a new scene; the main menu plays that scene's star animation
	 * once, then clears it.
	 */
	private boolean pendingUnlock;

	// 暂停前的音乐开关
	private boolean musicOn;
	/**
	 * State to return to after pauseGame parks the canvas in state 12, which neither updateState
	 * nor paint handles.
	 */
	private short savedScreenState;

	/**
	 * Set when the last level of the last scene is passed; it is saved as the byte 25.
	 */
	private boolean allCleared;

	private GameMidlet midlet;

	/**
	 * Shared step counter for every multi-frame loader and for the result screen; each caller
	 * resets it to 0 before switching state.
	 */
	private short stepCounter;

	private long lastFrameTime;
	private AnimationPlayer helpAnim;
	/**
	 * Highlighted row in the exit prompt: 0 is yes and 1 is no.
	 */
	private short exitChoice;
	private long startTime = 0L;

	// 对话文本：[0]欢迎 [1]关卡说明 [2]通过 [3]失败 [4]全部通过
	public static final String[][][] dialogTexts = {{{"\u563f\uff0c\u4f19\u8ba1\u3002\u6b22\u8fce\u6765\u5230\u201c\u9ad8\u98de\u98ce\u7b5d\u5927\u4e16\u754c\u201d\uff0c\u8fd9\u91cc\u6709\u65e0\u5c3d\u7684\u795d\u798f\u5728\u7b49\u7740\u4f60\u5462\uff01",
			"\u4f60\u6765\u5230\u7684\u662f\u201c\u9ad8\u98de\u98ce\u7b5d\u5927\u4e16\u754c\u201d\uff0c\u4f60\u7684\u8001\u670b\u53cb\u9ad8\u98de\u5f88\u9ad8\u5174\u5728\u8fd9\u91cc\u4e3a\u4f60\u670d\u52a1\u3002",
			"\u54e6\u2026\u4f60\u597d\uff0c\u670b\u53cb\u3002\u8fd9\u91cc\u662f\u201c\u9ad8\u98de\u98ce\u7b5d\u5927\u4e16\u754c\u201d\u3002\u8bf7\u5728\u8fd9\u91cc\u5c3d\u60c5\u6e38\u73a9\u5427\uff01"},
			{"\u4f60\u597d\uff0c\u6b22\u8fce\u5149\u4e34\u201c\u9edb\u4e1d\u6469\u767b\u670d\u9970\u5e97\u201d\uff0c\u8bf7\u968f\u4fbf\u53c2\u89c2\uff01",
			"\u201c\u9edb\u4e1d\u6469\u767b\u670d\u9970\u5e97\u201d\uff0c\u65f6\u5c1a\u524d\u536b\u7684\u4ee3\u540d\u8bcd\uff01\u591a\u8c22\u5173\u987e\u3002",
			"\u8fd9\u91cc\u662f\u201c\u9edb\u4e1d\u6469\u767b\u670d\u9970\u5e97\u201d\uff0c\u6f02\u4eae\u5341\u8db3\u7684\u60a8\u4e00\u5b9a\u4f1a\u6d41\u8fde\u5fd8\u8fd4\u3002"},
			{"\u560e\u560e\u2026\u8fd9\u91cc\u662f\u201c\u5510\u8001\u9e2d\u7206\u7af9\u5e97\u201d\uff0c\u6625\u8282\u6109\u5feb\u554a\uff01",
			"\u7ed9\u4f60\u62dc\u5e74\u4e86\uff0c\u8c22\u8c22\u5173\u987e\u201c\u5510\u8001\u9e2d\u7206\u7af9\u5e97\u201d\uff01",
			"\u65b0\u6625\u5feb\u4e50\uff0c\u6b22\u8fce\u6765\u5230\u201c\u5510\u8001\u9e2d\u7206\u7af9\u5e97\u201d\uff01"},
			{"\u201c\u7c73\u59ae\u70b9\u5fc3\u5e97\u201d\u613f\u4f60\u6625\u8282\u80c3\u53e3\u597d\uff01",
			"\u65b0\u5e74\u597d\u98df\u6b32\uff0c\u6b22\u8fce\u5149\u4e34\u201c\u7c73\u59ae\u70b9\u5fc3\u5e97\u201d\u3002",
			"\u60a8\u597d\uff0c\u6b22\u8fce\u60e0\u987e\u201c\u7c73\u59ae\u70b9\u5fc3\u5e97\u201d\u3002"},
			{"\u6625\u8282\u6109\u5feb\uff0c\u670b\u53cb\u3002\u8fd9\u91cc\u662f\u201c\u7c73\u5947\u6625\u8054\u5e97\u201d\u3002",
			"\u606d\u8d3a\u65b0\u6625\uff0c\u5409\u5e86\u6709\u4f59\u3002\u6b22\u8fce\u6765\u5230\u201c\u7c73\u5947\u6625\u8054\u5e97\u201d\u3002",
			"\u8fd9\u91cc\u662f\u201c\u7c73\u5947\u6625\u8054\u5e97\u201d\uff0c\u8001\u53cb\u7c73\u5947\u8fd9\u91cc\u795d\u60a8\u4e07\u4e8b\u5982\u610f\uff0c\u5c81\u5c81\u5e73\u5b89\u3002"}},
			{{"\u9ad8\u98de\u7684\u7b2c%d\u4e2a\u5a31\u4e50\u6311\u6218\u5f00\u59cb\u4e86\uff01\u672c\u5173\u7684\u901a\u8fc7\u6761\u4ef6\u662f\u6bcf\u5206\u949f\u7b54\u5bf9%d\u4e2a\u9898\uff01",
			"\u4e0b\u9762\u662f\u201c\u9ad8\u98de\u98ce\u7b5d\u5927\u4e16\u754c\u201d\u7684\u7b2c%d\u4e2a\u8282\u76ee\u3002\u672c\u5173\u7684\u901a\u8fc7\u6761\u4ef6\u662f\u6bcf\u5206\u949f\u7b54\u5bf9%d\u4e2a\u9898\uff01"},
			{"\u201c\u9edb\u4e1d\u6469\u767b\u670d\u9970\u5e97\u201d\u7684\u7b2c%d\u8282\u76ee\u4e0a\u6f14\u4e86\uff01\u672c\u5173\u7684\u901a\u8fc7\u6761\u4ef6\u662f\u6bcf\u5206\u949f\u7b54\u5bf9%d\u4e2a\u9898\uff01",
			"\u201c\u9edb\u4e1d\u6469\u767b\u670d\u9970\u5e97\u201d\u7684\u7b2c%d\u72c2\u6b22\u5f00\u59cb\u4e86\uff01\u672c\u5173\u7684\u901a\u8fc7\u6761\u4ef6\u662f\u6bcf\u5206\u949f\u7b54\u5bf9%d\u4e2a\u9898\uff01"},
			{"\u560e\u560e\u2026\u8bf7\u6ce8\u610f\uff01\u4e0b\u9762\u662f\u201c\u5510\u8001\u9e2d\u7206\u7af9\u5e97\u201d\u7684\u7b2c%d\u4e2a\u6311\u6218\u3002\u672c\u5173\u7684\u901a\u8fc7\u6761\u4ef6\u662f\u6bcf\u5206\u949f\u7b54\u5bf9%d\u4e2a\u9898\uff01",
			"\u201c\u5510\u8001\u9e2d\u7206\u7af9\u5e97\u201d\u7684\u7b2c%d\u7cbe\u5f69\u77ac\u95f4\u5230\u6765\u4e86\uff0c\u5c0f\u5fc3\u4e86\u3002\u672c\u5173\u7684\u901a\u8fc7\u6761\u4ef6\u662f\u6bcf\u5206\u949f\u7b54\u5bf9%d\u4e2a\u9898\uff01"},
			{"\u8bf7\u51c6\u5907\u597d\uff0c\u4e0b\u9762\u662f\u201c\u7c73\u59ae\u70b9\u5fc3\u5e97\u201d\u7684\u7b2c%d\u6311\u6218\u3002\u672c\u5173\u7684\u901a\u8fc7\u6761\u4ef6\u662f\u6bcf\u5206\u949f\u7b54\u5bf9%d\u4e2a\u9898\uff01",
			"\u201c\u7c73\u59ae\u70b9\u5fc3\u5e97\u201d\u7684\u7b2c%d\u6311\u6218\u6765\u4e86\uff0c\u5e0c\u671b\u60a8\u53ef\u4ee5\u901a\u8fc7\u3002\u672c\u5173\u7684\u901a\u8fc7\u6761\u4ef6\u662f\u6bcf\u5206\u949f\u7b54\u5bf9%d\u4e2a\u9898\uff01"},
			{"\u4e0b\u9762\u662f\u201c\u7c73\u5947\u6625\u8054\u5e97\u201d\u7684\u7b2c%d\u6311\u6218\uff0c\u7559\u795e\u4e86\uff01\u672c\u5173\u7684\u901a\u8fc7\u6761\u4ef6\u662f\u6bcf\u5206\u949f\u7b54\u5bf9%d\u4e2a\u9898\uff01",
			"\u201c\u7c73\u5947\u6625\u8054\u5e97\u201d\u7684\u7b2c%d\u6311\u6218\u6765\u4e86\uff0c\u52aa\u529b\u52a0\u6cb9\u554a\uff01\u672c\u5173\u7684\u901a\u8fc7\u6761\u4ef6\u662f\u6bcf\u5206\u949f\u7b54\u5bf9%d\u4e2a\u9898\uff01"}},
			{{"\u975e\u5e38\u68d2\uff0c\u4f19\u8ba1\uff01", "\u5e72\u5f97\u6f02\u4eae\uff0c\u670b\u53cb\uff01",
			"\u6210\u529f\u4e86\uff0c\u4f60\u505a\u5230\u4e86\uff01"},
			{"\u592a\u9177\u4e86\uff0c\u4f60\u771f\u884c\uff01",
			"\u54c7\uff0c\u4f60\u662f\u6211\u7684\u82f1\u96c4\u3002",
			"\u771f\u7684\u662f\u592a\u4e0d\u53ef\u601d\u8bae\u3002"},
			{"\u560e\u560e\u2026\u670b\u53cb\uff0c\u4f60\u771f\u68d2\uff01", "\u975e\u5e38\u4e0d\u9519\u554a\uff01",
			"\u606d\u559c\uff0c\u4f60\u901a\u8fc7\u4e86\u8fd9\u4e2a\u6311\u6218\uff01"},
			{"\u6069\uff0c\u505a\u5f97\u4e0d\u9519\u3002", "\u5f88\u68d2\uff0c\u4f60\u901a\u8fc7\u4e86\u3002",
			"\u4f60\u975e\u5e38\u5408\u683c\uff01"},
			{"\u6211\u5c31\u77e5\u9053\u4f60\u80fd\u884c\u7684\u3002",
			"\u975e\u5e38\u597d\uff0c\u670b\u53cb\u3002\u505a\u5f97\u975e\u5e38\u597d\uff01",
			"\u563f\uff0c\u4f19\u8ba1\uff0c\u5e72\u5f97\u6f02\u4eae\uff01"}},
			{{"\u6ca1\u5173\u7cfb\uff0c\u670b\u53cb\uff0c\u52a0\u6cb9\uff01",
			"\u563f\uff0c\u4f19\u8ba1\uff0c\u518d\u52aa\u529b\u4e00\u4e0b\uff01",
			"\u522b\u7070\u5fc3\uff0c\u4f60\u80fd\u884c\u7684\uff01"},
			{"\u55e8\uff0c\u522b\u4e27\u6c14\uff0c\u4ece\u5934\u518d\u6765\uff01",
			"\u51b3\u4e0d\u80fd\u7070\u5fc3\uff0c\u4f60\u505a\u5f97\u5230\uff01",
			"\u6ca1\u6709\u5931\u8d25\uff0c\u5c31\u6ca1\u6709\u6210\u529f\uff0c\u52a0\u6cb9\uff01"},
			{"\u6ca1\u4ec0\u4e48\u7684\uff0c\u518d\u8bd5\u4e00\u6b21\uff01",
			"\u5c31\u5dee\u4e86\u90a3\u4e48\u4e00\u70b9\uff0c\u52aa\u52aa\u529b\u5427\uff01",
			"\u522b\u7070\u5fc3\uff0c\u4f60\u4e0b\u6b21\u4e00\u5b9a\u80fd\u884c\uff01"},
			{"\u4f60\u9700\u8981\u518d\u6539\u8fdb\u4e00\u4e0b\u3002",
			"\u518d\u7ec3\u4e60\u7ec3\u4e60\u5427\uff0c\u4f60\u53ef\u4ee5\u7684\u3002",
			"\u6211\u76f8\u4fe1\u4f60\u4e0b\u4e00\u6b21\u4e00\u5b9a\u53ef\u4ee5\u901a\u8fc7\u3002"},
			{"\u51fa\u4e86\u4e00\u70b9\u5c0f\u72b6\u51b5\uff1f\u6ca1\u4e8b\uff0c\u4e0b\u4e00\u6b21\u4f60\u4e00\u5b9a\u53ef\u4ee5\uff01",
			"\u522b\u6015\u5931\u8d25\uff0c\u591a\u591a\u5c1d\u8bd5\uff0c\u4f60\u80fd\u6210\u4e3a\u771f\u6b63\u7684\u8d62\u5bb6\u3002",
			"\u79ef\u6781\u4e00\u70b9\uff0c\u4f60\u53ef\u4ee5\u6210\u4e3a\u522b\u4eba\u6548\u4eff\u7684\u699c\u6837\u7684\u3002"}},
			{{"\u563f\uff0c\u4f19\u8ba1\u3002\u6211\u5e97\u9762\u91cc\u7684\u6240\u6709\u5a31\u4e50\u9879\u76ee\u4f60\u90fd\u4f53\u9a8c\u5b8c\u4e86\uff0c\u53bb\u6211\u5176\u4ed6\u670b\u53cb\u90a3\u91cc\u5427\u3002\u90a3\u91cc\u7684\u8282\u76ee\u66f4\u7cbe\u5f69\uff01"},
			{"\u55e8\uff0c\u770b\u6765\u6211\u5e97\u9762\u91cc\u7684\u6240\u6709\u6311\u6218\u4f60\u90fd\u641e\u5b9a\u4e86\u3002\u4e0d\u5982\u5230\u6211\u5176\u5b83\u670b\u53cb\u90a3\u91cc\u901b\u901b\u5427\uff1f\u90a3\u91cc\u4e00\u5b9a\u8fd8\u6709\u66f4\u591a\u5438\u5f15\u4f60\u7684\u5730\u65b9\u3002"},
			{"\u554a\u5662\uff0c\u6211\u5e97\u9762\u91cc\u7684\u6240\u6709\u6311\u6218\u4f60\u90fd\u5b8c\u6210\u4e86\uff0c\u4e0d\u5982\u53bb\u6211\u5176\u4ed6\u670b\u53cb\u90a3\u91cc\u5427\uff1f\u90a3\u91cc\u8fd8\u6709\u66f4\u591a\u6709\u8da3\u7684\u4e1c\u897f\u3002"},
			{"\u55ef\uff0c\u6211\u5e97\u9762\u91cc\u7684\u6240\u6709\u6311\u6218\u4f60\u90fd\u5b8c\u6210\u4e86\uff0c\u53bb\u6211\u5176\u4ed6\u670b\u53cb\u90a3\u91cc\u770b\u770b\u5427\uff1f\u90a3\u91cc\u4e00\u5b9a\u6709\u4f60\u60f3\u8981\u7684\u66f4\u7f8e\u7684\u4e1c\u897f\u3002"},
			{"\u300a\u5999\u5999\u7c73\u5947\u5e74\u300b\u5728\u6b64\u6625\u8282\u4e4b\u9645\uff0c\u795d\u60a8\u5feb\u5feb\u4e50\u4e50\uff0c\u5f00\u5f00\u5fc3\u5fc3\uff1b\u5065\u5065\u5eb7\u5eb7\uff0c\u8f7b\u8f7b\u677e\u677e\uff1b\u56e2\u56e2\u5706\u5706\uff0c\u6069\u6069\u7231\u7231\uff1b\u548c\u548c\u7f8e\u7f8e\uff0c\u7ea2\u7ea2\u706b\u706b\uff01"}}};
	// 每个场景各关的通过条件（每分钟答对题数）
	public static final short[][] levelQuotas = {{6, 8, 10, 12, 14}, {12, 14, 16, 18, 20}, {12, 13, 14, 15, 17},
			{12, 13, 14, 15, 17}, {12, 13, 14, 15, 17}};
	/**
	 * Layout is computed from these fixed values, not from getWidth or getHeight, except on the
	 * splash screens.
	 */
	public static short screenWidth = 240;
	public static short screenHeight = 320;
	/**
	 * Source of every sprite built here; release() is called before switching between menu assets
	 * and game assets.
	 */
	public static SpriteSheet animLoader = new SpriteSheet("GameAnis.ani");
	/**
	 * Scratch rectangle passed to HudPainter.drawBorder for each pause-menu button.
	 */
	public static int[] clipRect = new int[4];

	// 构造函数
	public MainCanvas(GameMidlet midlet) {

		// Starts equal to the initial splash state, so a pause before any state change resumes the
		// splash.
		savedScreenState = screenState;
		stepCounter = 0;
		this.midlet = midlet;
		// With a 320-pixel height, the bars below come out at 55 and 20 pixels, leaving a tile
		// area 245 pixels high and the full 240 wide.
		setFullScreenMode(true);
		// 顶部栏高度
		GameScreen.topBarHeight = (short) ((55 * screenHeight) / 320);
		// 底部栏高度
		GameScreen.bottomBarHeight = (short) ((20 * screenHeight) / 320);
		// 设置瓦片区域
		TileLayout.setArea(0, GameScreen.topBarHeight,
				screenWidth, (screenHeight - GameScreen.topBarHeight) - GameScreen.bottomBarHeight);
		// Fixed slot counts that the loaders index directly; loadAnims fills all six choice slots
		// and all five icons.
		choiceAnims = new AnimationPlayer[6];
		iconAnims = new AnimationPlayer[5];
		shopSprites = new AnimationPlayer[2];
		stageSprites = new AnimationPlayer[2];
		featureAnims = new AnimationPlayer[2];
		boothAnims = new AnimationPlayer[2];
		cakeAnims = new AnimationPlayer[2];

		// 读入图片
		try {
			// If a file fails to load, the exception is printed and the field stays null.
			logoImage = Image
					.createImage("/lingdong_cmcc_60.png");
			splashImage = Image.createImage("/br.png");
			enorbusImage = Image.createImage("/enorbus.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Created before the first paint because paint sets its font and wraps it in the dialog
		// pager.
		textBox = new TextLayout();
		// 读取存档
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(
					"record", true);
		}
		catch (Exception e) {
		}
		try {
			byte[] record = store.getRecord(1);
			if (record != null) {
				saveData[0] = record[0];
			}
		}
		catch (Exception e) {
		}
		try {
			store.closeRecordStore();
		}
		catch (Exception e) {
		}
		// 检测是否有存档数据
		if (saveData[0] != -1) {
			// For example the byte 13 decodes to stage 2 with 3 levels passed.
			unlockedStage = (short) (saveData[0] / 5);
			unlockedLevel = (short) (saveData[0] % 5);
			// 处理是否完成所有关卡
			if (5 == unlockedStage && 0 == unlockedLevel) {
				allCleared = true;
				unlockedStage = 4;
			}
		}

		// 记录开始时间
		startTime = System.currentTimeMillis();
	}

	// 暂停游戏
	public void pauseGame() {
		// The sound setting is remembered before muting so resumeGame can restore it.
		musicOn = SoundManager.isSoundEnabled();
		SoundManager.disableSound();
		// Only gameplay has a running clock to freeze; the other states are just parked.
		if (4 == screenState) {
			gameWorld.pauseTimer();
		}
		savedScreenState = screenState;
		screenState = 12;
	}

	// 恢复游戏
	public void resumeGame() {
		// Waits a second before restoring the screen and sound.
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The splash thread may have moved on while hidden; then its state stays.
		if (12 == screenState) {
			screenState = savedScreenState;
		}
		// Everything below, including sending an in-game resume to the pause menu, runs only if
		// sound was on when pausing; with sound off, play resumes at once with its clock.
		if (!musicOn && 4 == screenState) {
			gameWorld.resumeTimer();
		}
		if (musicOn) {
			SoundManager.enableSound();
			if (0 == screenState
					|| 9 == screenState
					|| 20 == screenState
					|| 1 == screenState
					|| 11 == screenState) {
				// Menu-type screens share one music track; the dialog screens use the dialog
				// track, except for the final clear screen.
				SoundManager.playMusic("main_menu_music", 254);
			} else if (2 == screenState) {
				SoundManager.playMusic("cha_dialog", 254);
			} else if (6 == screenState) {
				if (4 == stageIndex
						&& 5 == levelNum) {
					SoundManager.playMusic("all_level_up", 254);
				} else {
					SoundManager.playMusic("cha_dialog", 254);
				}
			} else if (4 == screenState) {
				// The timer stays paused here; it resumes only when the player leaves the pause
				// menu in updateState.
				menuIndex = 0;
				screenState = 7;
			}
		}
	}

	/**
	 * Thread body: three timed splash screens, then the endless frame loop.
	 */
	public void run() {
		// 依次显示三张启动画面
		while (running) {
			// Each splash stays up about 1.5 seconds before the state moves on to the next one.
			if (screenState == 16) {
				try {
					Thread.sleep(1500L);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				repaint();
				screenState = 50;
			} else if (screenState == 50) {
				try {
					Thread.sleep(1500L);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				repaint();
				screenState = 51;
			} else if (screenState == 51) {
				try {
					Thread.sleep(1500L);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				repaint();
				// Ends the splash loop and hands over to the startup loader, state 13, which
				// builds the menu sprites over the next frames.
				running = false;
				// 开始加载菜单资源
				screenState = 13;
				break;
			}
		}
		// 主循环
		while (true) {
			// lastFrameTime is stored, but the frame length below is measured from the separate
			// local timestamp.
			lastFrameTime = System.currentTimeMillis();
			long currentTimeMillis = System.currentTimeMillis();

			try {
				frameCount++;
				repaint();
				// serviceRepaints blocks until the pending paint finishes, so drawing and
				// updateState never overlap within the same frame.
				serviceRepaints();
				updateState();
			} catch (Exception ex) {
			}
			long currentTime = System.currentTimeMillis();
			long delay = currentTime - currentTimeMillis;
			try {
				// 每帧至少50毫秒
				if (delay < 50) {
					Thread.sleep(50 - delay);
				}
			} catch (Exception ex) {
				debugTag = ex.toString();
			}
		}
	}

	/**
	 * The platform calls hideNotify and showNotify when the canvas is hidden or shown again; they
	 * just forward to pause and resume.
	 */
	public void hideNotify() {
		pauseGame();
	}

	public void showNotify() {
		resumeGame();
	}

	// 按键按下
	public void keyPressed(int keycode) {
		// Only the latest key is kept; if two presses land between frames, updateState sees only
		// the second one.
		lastKeyCode = keycode;
		keyHeld = true;

		try {
			// getGameAction can throw for a code that is not a valid key; that case, like the soft
			// keys, ends up with action 0.
			gameAction = getGameAction(keycode);
		} catch (Exception ex) {
			gameAction = 0;
		}
	}

	// 按键释放
	public void keyReleased(int keycode) {
		keyHeld = false;
		// Cleared first, so clearKeyInput always gets 0 as the action.
		gameAction = 0;
		if (4 == screenState) {
			gameWorld.clearKeyInput(lastKeyCode, gameAction);
		}
	}

	// 处理输入并更新状态
	private void updateState() {
		// Clearing the flag first means each press drives exactly one pass through the switch.
		if (keyHeld) {
			keyHeld = false;

			// -6 and -7 are the FullCanvas left and right soft keys.
			switch (screenState) {

			// 主菜单
			case 0:
				// Left wraps from item 0 to item 5. Example: with no save, moving left from 2
				// lands on 1, which is then skipped to 0.
				if (LEFT == gameAction) {
					if (mainMenuIndex > 0) {
						mainMenuIndex--;
					} else if (0 == mainMenuIndex) {
						mainMenuIndex = 5;
					}
					// 没有存档时跳过“继续游戏”
					if (1 == mainMenuIndex && -1 == unlockedStage
							&& -1 == unlockedLevel) {
						mainMenuIndex = 0;
					}
					menuAnim
							.setFrame(mainMenuIndex);
				}
				if (RIGHT == gameAction) {
					// The last frame of menuAnim is the sound-off picture, so the selectable items
					// stop at getFrameCount() - 2 before wrapping to 0.
					if (mainMenuIndex < (menuAnim
							.getFrameCount() - 2)) {
						mainMenuIndex++;
					} else if (5 == mainMenuIndex) {
						mainMenuIndex = 0;
					}
					if (1 == mainMenuIndex && -1 == unlockedStage
							&& -1 == unlockedLevel) {
						mainMenuIndex = 2;
					}
					menuAnim
							.setFrame(mainMenuIndex);
				}
				// 音效选项按开关状态显示
				if ((LEFT == gameAction || RIGHT == gameAction)
						&& 3 == mainMenuIndex) {
					if (SoundManager.isSoundEnabled()) {
						menuAnim
								.setFrame(3);
					} else {
						menuAnim
								.setFrame(menuAnim
										.getFrameCount() - 1);
					}
				}
				// FIRE or the left soft key confirms; any other key has already done its
				// navigation, so the switch ends here.
				if (FIRE != gameAction
						&& -6 != lastKeyCode) {
					break;
				}
				// 新游戏
				if (0 == mainMenuIndex) {
					// An existing save must be confirmed before it is overwritten, so the
					// clear-save prompt opens instead.
					if (saveData[0] != -1) {
						confirmYes = false;
						screenState = 11;
						return;
					}
					// Positions the player for the current stageIndex before the stage-select
					// screen opens.
					placePlayer();
					unlockedStage = 0;
					unlockedLevel = 0;
					screenState = 1;
					return;
				}
				// 继续游戏
				else if (1 == mainMenuIndex) {
					// After a full clear, play resumes from the first scene; otherwise it resumes
					// at the highest unlocked one.
					placePlayer();
					if (allCleared) {
						stageIndex = 0;
					} else {
						stageIndex = unlockedStage;
					}
					screenState = 1;
					return;
				}
				// 帮助
				else if (2 == mainMenuIndex) {
					// The help text is selected while menuAnim shows frame 2; paint reads that
					// frame to choose left alignment.
					scrollOffset = 0;
					setDialogText("\u6b22\u8fce\u6765\u5230\u300a\u5999\u5999\u7c73\u5947\u5e74\u300b\uff01\u9ad8\u98de\u3001\u9edb\u4e1d\u3001\u5510\u8001\u9e2d\u3001\u7c73\u59ae\u548c\u7c73\u8001\u9f20\u57282008\u5e74\u9f20\u5e74\u6700\u7cbe\u5f69\u7684\u5e99\u4f1a\u7b49\u5f85\u7740\u60a8\u7684\u5230\u6765\u3002\u7c73\u8001\u9f20\u548c\u4ed6\u7684\u8001\u53cb\u4eec\u4e3a\u60a8\u51c6\u5907\u4e86\u5404\u8272\u7cbe\u5f69\u7684\u8c1c\u9898\u548c\u65e0\u5c3d\u7684\u795d\u798f\uff0c\u4e00\u5207\u60a8\u90fd\u5c06\u5728\u6e38\u620f\u4e2d\u4e00\u4e00\u4f53\u9a8c\u3002\n\u6e38\u620f\u64cd\u4f5c\uff1a\n\u4e0a\u4e0b\u5de6\u53f3\u952e\u62162846\u952e\uff1a\u5728\u4e0d\u540c\u9009\u9879\u4e2d\u5207\u6362\n\u4e2d\u95f4\u952e\u62165\u952e\uff1a\u786e\u8ba4\u9009\u62e9\n\u5de6\u8f6f\u952e\uff1a\u6682\u505c\u6e38\u620f\u6216\u786e\u8ba4\n\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de");
					screenState = 9;
					return;
				}
				// 音效开关
				else if (3 == mainMenuIndex) {
					if (SoundManager.isSoundEnabled()) {
						SoundManager.disableSound();
						menuAnim
								.setFrame(menuAnim
										.getFrameCount() - 1);
					} else {
						SoundManager.enableSound();
						SoundManager.playMusic(
								"main_menu_music",
								254);
						menuAnim
								.setFrame(3);
					}
				}
				// 关于
				else if (4 == mainMenuIndex) {
					scrollOffset = 0;
					setDialogText("\u5999\u5999\u7c73\u5947\u5e74\n\n\u793a\u4f8b\u53d1\u884c\n(\u67d0\u5730)\u6709\u9650\u516c\u53f8\n\u4e2d\u56fd\u5730\u533a\u72ec\u5bb6\u53d1\u884c\nwww.publisher\n .example\n\u5ba2\u670d\u7535\u8bdd\uff1a\n400-000-0000\n\u5ba2\u670d\u90ae\u7bb1\uff1a\nhelp@publisher\n .example\n\u53d1\u9001D\u52300000\n\u4f53\u9a8c\u66f4\u591a\u7cbe\u5f69\u6e38\u620f");
					screenState = 9;
					return;
				}
				// 退出
				else if (5 == mainMenuIndex) {
					// Preselects no, so a careless confirm does not quit.
					exitChoice = 1;
					screenState = 20;
					return;
				}
				break;

			// 选择场景
			case 1:
				// Down and left move back one scene. Up and right move forward, but never past
				// scene 4 or the highest unlocked scene; with unlockedStage 2 the choice stops at
				// 2.
				if ((DOWN == gameAction
						|| LEFT == gameAction) && stageIndex > 0) {
					stageIndex--;
				}
				if ((UP == gameAction
						|| RIGHT == gameAction) && stageIndex < 4
						&& stageIndex < unlockedStage) {
					stageIndex++;
				}

				if (FIRE != gameAction
						&& -6 != lastKeyCode) {
					// The right soft key rebuilds the main menu through state 10 instead of going
					// to state 0 directly.
					if (-7 == lastKeyCode) {
						screenState = 10;
						return;
					}
					break;
				}
				// 当前解锁的场景从未完成的关卡开始
				if (unlockedStage == stageIndex) {
					levelNum = (short) (unlockedLevel + 1);
				} else {
					levelNum = 1;
				}
				// Page, typing mode and the intro-shown flag are reset so the new dialog starts
				// from its first page.
				dialogCharIndex = 0;
				dialogWaiting = false;
				dialogShown = false;
				screenState = 2;
				SoundManager.playMusic(
						"cha_dialog", 254);
				dialogCharIndex = 0;
				// 欢迎文本
				String introText = dialogTexts[0][stageIndex][rng
						.randomInt(0, dialogTexts[0][stageIndex].length - 1)];
				dialogBox.setText(introText);
				return;

			// 关卡前对话
			case 2:
				// Confirm or down either shows the rest of a typing page at once, or, if the page
				// is already complete, turns to the next page.
				if (FIRE != gameAction
						&& -6 != lastKeyCode
						&& DOWN != gameAction) {
					break;
				}
				if (dialogWaiting) {
					dialogCharIndex++;
					dialogWaiting = false;
				} else {
					dialogWaiting = true;
				}
				break;

			// 游戏中
			case 4:
				// During play, keys go straight to the game world; the pause menu is reached
				// through its update result.
				gameWorld.setKeyInput(lastKeyCode, gameAction);
				break;

			// 关卡后对话
			case 6:
				if (FIRE != gameAction
						&& -6 != lastKeyCode
						&& DOWN != gameAction) {
					break;
				}
				if (dialogWaiting) {
					dialogCharIndex++;
					dialogWaiting = false;
				} else {
					dialogWaiting = true;
				}
				break;

			// 暂停菜单
			case 7:
				// Up and down stay within the three items, without wrapping.
				if (UP == gameAction
						&& menuIndex > 0) {
					menuIndex--;
				}
				if (DOWN == gameAction
						&& menuIndex < 2) {
					menuIndex++;
				}

				// The right soft key always returns to play, whichever item is highlighted.
				if (-7 == lastKeyCode) {
					gameWorld.resumeTimer();
					screenState = 4;
					return;
				}
				if (FIRE != gameAction
						&& -6 != lastKeyCode) {
					break;
				}
				// 返回游戏
				if (0 == menuIndex) {
					gameWorld.resumeTimer();
					screenState = 4;
					return;
				}
				// 音乐开关
				else if (1 == menuIndex) {
					if (SoundManager.isSoundEnabled()) {
						SoundManager.disableSound();
					} else {
						SoundManager.enableSound();
					}
					break;
				}
				// 回主菜单
				else if (2 == menuIndex) {
					// Dropping the world and freeing the game sprites before state 14 lets the
					// menu assets load from scratch, starting at step 0.
					stepCounter = 0;
					gameWorld = null;

					animLoader.release();
					SoundManager.stopMusic(-1);
					screenState = 14;
					return;
				}
				break;

			// 是否开启声音
			case 8:
				// mainMenuIndex briefly serves as the highlighted row of the sound prompt; state
				// 10 then overwrites it.
				if (UP == gameAction) {
					SoundManager.enableSound();
					mainMenuIndex = 0;
				}
				if (DOWN == gameAction) {
					SoundManager.disableSound();
					mainMenuIndex = 1;
				}
				if (FIRE != gameAction
						&& -6 != lastKeyCode) {
					break;
				}
				screenState = 10;
				return;

			// 帮助与关于文本
			case 9:
				// The right soft key leaves; up and down scroll one line within the range 0 to
				// scrollLimit.
				if (-7 == lastKeyCode) {
					screenState = 0;
					return;
				}
				if (UP == gameAction && scrollOffset < 0) {
					scrollOffset++;
					break;
				}
				if (DOWN == gameAction
						&& scrollOffset > scrollLimit) {
					scrollOffset--;
				}
				break;

			// 确认清除存档
			case 11:
				if (UP == gameAction) {
					confirmYes = true;
				}
				if (DOWN == gameAction) {
					confirmYes = false;
				}
				// The state is changed to 0 here, but a FIRE or left soft key in the same frame
				// still decides the prompt below.
				if (-7 == lastKeyCode) {
					screenState = 0;
				}
				if (FIRE != gameAction
						&& -6 != lastKeyCode) {
					break;
				}
				// Yes wipes progress to scene 0 with no passed levels and saves the byte 0 at
				// once.
				if (confirmYes) {
					placePlayer();
					unlockedStage = 0;
					unlockedLevel = 0;
					stageIndex = 0;
					allCleared = false;
					saveProgress();
					screenState = 1;
				} else {
					screenState = 0;
				}
				return;

			// 确认退出
			case 20:
				if (UP == gameAction) {
					exitChoice = 0;
				}
				if (DOWN == gameAction) {
					exitChoice = 1;
				}

				// The right soft key, or confirming no, returns to the menu; confirming yes saves
				// progress and quits.
				if (-7 == lastKeyCode
						|| ((FIRE == gameAction || -6 == lastKeyCode) && 1 == exitChoice)) {
					screenState = 0;
					return;
				} else
				// exitChoice为0时保存数据并退出
				if ((FIRE == gameAction || -6 == lastKeyCode)
						&& 0 == exitChoice) {
					saveProgress();
					midlet.quit();
					return;
				}
				break;

			default:
				break;
			}
		}
		// 从游戏返回主菜单时的加载
		if (14 == screenState) {
			loadAnims();
			stepCounter++;
			if (29 == stepCounter) {
				screenState = 10;
			}
		}

		// 启动后的加载
		else if (13 == screenState) {
			// Same loader as above, but after startup it first asks whether to enable sound.
			loadAnims();
			stepCounter++;
			if (29 == stepCounter) {
				screenState = 8;
			}
		} else
		// 初始化主菜单
		if (10 == screenState) {
			// Resets the stars: the four stage stars go to their first frame and the final star to
			// its last frame. A save preselects continue.
			for (int i = 0; i < (starAnims.length - 1); i++) {
				starAnims[i].setFrame(0);
			}
			starAnims[starAnims.length - 1]
					.setFrame(starAnims[starAnims.length - 1]
							.getFrameCount() - 1);
			if (saveData[0] != -1) {
				mainMenuIndex = 1;
			} else {
				mainMenuIndex = 0;
			}
			menuAnim.setFrame(mainMenuIndex);
			SoundManager.playMusic("main_menu_music",
					254);
			screenState = 0;
		}

		// 主菜单动画
		else if (0 == screenState) {

			stageAnim.advance();
			// 新解锁场景的星星动画
			if (pendingUnlock) {
				starAnims[unlockedStage - 1].advance();
				if (starAnims[unlockedStage - 1].isFinished()) {
					if (unlockedStage < starAnims.length) {
						starAnims[unlockedStage - 1]
								.setFrame(0);
					} else {
						starAnims[unlockedStage - 1]
								.setFrame(starAnims[unlockedStage - 1]
										.getFrameCount() - 1);
					}
					pendingUnlock = false;
				}
			}
		} else
		// 选择场景
		if (1 == screenState) {
			// Only the slot of the highlighted scene gets frame 1; the other scene slots show
			// frame 0.
			for (int levelIndex = 0; levelIndex < (choiceAnims.length - 1); levelIndex++) {
				if (stageIndex == levelIndex) {
					choiceAnims[stageIndex].setFrame(1);
				} else {
					choiceAnims[levelIndex]
							.setFrame(0);
				}

			}
			// Advancing only every fifth frame makes this animation run at most four steps a
			// second at the 50 ms frame rate.
			if (0 == frameCount % 5) {
				tickerAnim.advance();
			}

			// The spinner does not loop, so when it ends the player moves to a new random spot and
			// the animation starts again.
			if (spinnerAnim.isFinished()) {
				placePlayer();
				spinnerAnim.setFrame(0);
			}
			spinnerAnim.advance();
		} else
		// 关卡前对话
		if (2 == screenState) {
			// Animates only the speaking character of the current scene, every fifth frame.
			if (0 == frameCount % 5) {
				switch (stageIndex) {
				case 0:
					boothAnims[0]
							.advance();
					break;
				case 1:
					shopSprites[0].advance();
					break;
				case 2:
					cakeAnims[0].advance();
					break;
				case 3:
					stageSprites[0].advance();
					break;
				case 4:
					featureAnims[0].advance();
					break;
				}
			}
			// Once typing has finished, the page counts as fully shown, so the next key turns the
			// page.
			if (dialogBox.isFinished() && !dialogWaiting) {
				dialogWaiting = true;
			}
			// The welcome text is followed by the level intro. Its two placeholders are filled in
			// order with the level and its quota: scene 1, level 2 gives "2" and 14. After that
			// text, loading starts.
			if (dialogCharIndex >= dialogBox.getPageCount()) {
				// 欢迎之后显示关卡说明
				if (false == dialogShown) {
					dialogCharIndex = 0;
					dialogWaiting = false;
					dialogShown = true;

					String storyText[] = { dialogTexts[1][stageIndex][rng.randomInt(0, dialogTexts[1][stageIndex].length - 1)] };
					StringUtil.replaceAll(storyText, new String[] { "%d", "%d" },
							new String[] { String.valueOf(levelNum),
									String.valueOf(levelQuotas[stageIndex][levelNum - 1]) });
					dialogBox.setText(storyText[0]);
				} else {
					stepCounter = 0;
					screenState = 3;
					SoundManager.stopMusic(-1);
				}
			}
		} else
		// 加载游戏
		if (3 == screenState) {
			// Step 0 frees the menu sprites, step 1 creates the world, and steps 2 to 7 create the
			// six handlers. Handler 3 is built from handler 2's shape data, so that order matters.
			if (0 == stepCounter) {

				animLoader.release();
			} else if (1 == stepCounter) {
				gameWorld = new GameScreen();
				actors = new SceneHandler[6];
			} else if (2 == stepCounter) {
				actors[0] = new StageScene();
				actors[0].canEnter(gameWorld);
			} else if (3 == stepCounter) {
				actors[1] = new LevelScreen();
				actors[1].canEnter(gameWorld);
			} else if (4 == stepCounter) {
				actors[2] = new ShapePuzzleScreen();
				actors[2].canEnter(gameWorld);
			} else if (5 == stepCounter) {
				actors[3] = new DiceLayout();
				actors[3].canUse(gameWorld,
						((ShapePuzzleScreen) actors[2]).getShapeData());
			} else if (6 == stepCounter) {
				actors[4] = new PieceAnimator();
				actors[4].canEnter(gameWorld);
			} else if (7 == stepCounter) {
				actors[5] = new SoundPatternGame();
				actors[5].canEnter(gameWorld);
			} else if (8 == stepCounter) {
				// Steps 8 to 13 set up every handler with the combined level number stage*5+level;
				// scene 2, level 3 gives 13.
				actors[0].onTick(stageIndex
						* 5 + levelNum);
			} else if (9 == stepCounter) {
				actors[1].onTick(stageIndex
						* 5 + levelNum);
			} else if (10 == stepCounter) {
				actors[2]
						.onChild(
								actors[3],
								stageIndex
										* 5 + levelNum);
			} else if (11 == stepCounter) {

				actors[3].onTick(stageIndex
						* 5 + levelNum);
			} else if (12 == stepCounter) {

				actors[4].onTick(stageIndex
						* 5 + levelNum);
			} else if (13 == stepCounter) {
				// 声音小游戏仅在音效开启时加载
				if (SoundManager.isSoundEnabled()) {
					actors[5].onTick(stageIndex
							* 5 + levelNum);
				}
			} else if (14 == stepCounter) {
				// 按场景设置画面
				switch (stageIndex) {
				case 0:
					gameWorld.setFrameOverlay(animLoader
							.buildSprite(147));
					gameWorld.setLayer0(animLoader.buildSprite(167));
					gameWorld.setOffset(screenWidth / 23, (screenHeight / 30));
					break;
				case 1:
					gameWorld.setFrameOverlay(animLoader
							.buildSprite(146));
					gameWorld.setLayer0(animLoader.buildSprite(170));
					gameWorld.setOffset(screenWidth / 25, (screenHeight / 33));
					break;
				case 2:
					gameWorld.setFrameOverlay(animLoader
							.buildSprite(144));
					gameWorld.setLayer0(animLoader.buildSprite(165));
					gameWorld.setOffset(screenWidth / 22, (screenHeight / 30));
					break;
				case 3:
					gameWorld.setFrameOverlay(animLoader
							.buildSprite(145));
					gameWorld.setLayers(
							animLoader.buildSprite(169),
							animLoader.buildSprite(168));
					gameWorld.setOffset((screenWidth / 27), screenHeight / 100);
					break;
				case 4:
					gameWorld.setFrameOverlay(animLoader
							.buildSprite(143));
					gameWorld.setLayer0(animLoader.buildSprite(171));
					gameWorld.setOffset(screenWidth / 26, (screenHeight / 38));
					break;
				}
				shuffleActions();
			} else if (15 == stepCounter) {
				// The gameplay screen needs its own help sprite and pause panel, because step 0
				// released those.
				helpAnim = animLoader.buildSprite(195);
				initMenuScreen();
			} else if (stepCounter > 15 && stepCounter < 34) {
				// Steps 16 to 33 pass the world 18 step numbers, each together with the start
				// value 16.
				gameWorld.loadStage(stepCounter, 16);
			} else if (34 == stepCounter) {
				prepareNextAction();
			}
			stepCounter++;
			// Play starts when the counter reaches 36; the loading bar uses 35 as its full length.
			if (36 == stepCounter) {
				screenState = 4;
			}
		} else if (4 == screenState) {

			try {
				// Result 0 starts the next minigame, 2 ends the level, 3 opens the pause menu, and
				// other results in phase 1, substate 0 call the handler's isDone.
				short updateResult = (short) gameWorld.update();
				// 当前小游戏结束，切换到下一个
				if (0 == updateResult) {
					// Resets the finished handler and reads the next one from the shuffled order.
					// A new order is drawn as soon as the current one is used up.
					actors[currentActor].reset();
					System.gc();
					currentActor = (short) actionSequence[actionIndex++];
					if (actionIndex >= actionSequence.length) {
						shuffleActions();
					}
					// 音效关闭时跳过声音小游戏
					if (5 == currentActor && !SoundManager.isSoundEnabled()) {
						currentActor = (short) actionSequence[actionIndex++];
						if (5 == currentActor) {
							currentActor = (short) actionSequence[actionIndex++];
						}
					}
					if (actionIndex >= actionSequence.length) {
						shuffleActions();
					}
					// Handler 1 is the only one that runs with direct drawing; handler 2 also gets
					// handler 3 as a partner.
					if (1 == currentActor) {
						gameWorld.setDirectDraw(true);
					} else {
						gameWorld.setDirectDraw(false);
					}
					if (2 == currentActor) {
						actors[currentActor].onEventFrom(stageIndex
								* 5 + levelNum, gameWorld,
								actors[3]);
					} else {
						// onEvent is called again until it returns without throwing; each
						// failure's text is put in debugTag.
						while (true) {
							try {
								actors[currentActor].onEvent(stageIndex
										* 5 + levelNum, gameWorld);
								break;
							} catch (Throwable t) {
								debugTag = t.toString();

							}
						}
					}
					// Only handler 3 starts with true; only handler 5 runs with the world's sound
					// flag false.
					if (3 == currentActor) {
						gameWorld.startGame(true);
					} else {
						gameWorld.startGame(false);
					}

					if (5 == currentActor) {
						gameWorld.setSoundEnabled(false);
					} else {
						gameWorld.setSoundEnabled(true);
					}
				} else
				// 关卡结束
				if (2 == updateResult) {
					stepCounter = 0;
					screenState = 15;
				} else if (3 == updateResult) {
					menuIndex = 0;
					screenState = 7;
				} else if (-1 != updateResult && 1 == gameWorld.getPhase()
						&& 0 == gameWorld.getSubState()) {
					actors[currentActor].isDone();
				}
			} catch (Exception ex) {
				debugTag = ex.toString();

			}
		}

		// 关卡结算
		else if (15 == screenState) {
			// This block runs on two frames in a row, stepCounter 0 and 1, before the dialog
			// starts. Every step here repeats on the second frame, and the unlock checks leave the
			// same values the second time.
			actors[currentActor].reset();
			animLoader.release();
			loadStageAssets();
			dialogCharIndex = 0;
			dialogWaiting = false;
			dialogShown = false;
			// On a pass, the reward frame is stage*3 plus 0, 1 or 2 for levels 1, 3 and 5; scene
			// 2, level 3 shows frame 7. The last scene has no level 5 reward frame.
			if (gameWorld.getPassed()) {
				if (1 == levelNum) {
					prizeAnim.setFrame(stageIndex * 3);
				}
				if (3 == levelNum) {
					prizeAnim.setFrame((stageIndex * 3) + 1);
				}
				if (5 == levelNum
						&& 4 != stageIndex) {
					prizeAnim.setFrame((stageIndex * 3) + 2);
				}
			}
			// 结算文本
			if (5 == levelNum && gameWorld.getPassed()) {
				dialogBox.setText(dialogTexts[4][stageIndex][rng
						.randomInt(0, dialogTexts[4][stageIndex].length - 1)]);
			} else if (gameWorld.getPassed()) {
				dialogBox.setText(dialogTexts[2][stageIndex][rng
						.randomInt(0, dialogTexts[2][stageIndex].length - 1)]);
			} else {
				dialogBox.setText(dialogTexts[3][stageIndex][rng
						.randomInt(0, dialogTexts[3][stageIndex].length - 1)]);
			}
			// 更新解锁进度
			if (gameWorld.getPassed()) {
				// Progress moves only when the level was played in the highest unlocked scene. A
				// level 5 pass opens the next scene; passing scene 4 clamps the counter back to 4
				// and marks a full clear.
				if (unlockedStage == stageIndex) {
					unlockedLevel = levelNum;
				}
				if (5 == levelNum
						&& unlockedStage == stageIndex) {
					unlockedStage++;
					unlockedLevel = 0;
					if (5 == unlockedStage) {
						unlockedStage--;
						allCleared = true;
					}
					if (!allCleared) {
						pendingUnlock = true;
					}
				}
			}
			// Saves on each of the two frames; a full clear is written as the byte 25.
			saveProgress();
			stepCounter++;
			// Music starts on the second frame; the finale track plays only for a pass of the last
			// scene's last level.
			if (2 == stepCounter) {
				if (5 == levelNum
						&& 4 == stageIndex
						&& gameWorld.getPassed()) {
					SoundManager.playMusic("all_level_up",
							254);
				} else {
					SoundManager.playMusic("cha_dialog",
							254);
				}
				screenState = 6;
			}
		} else if (5 == screenState) {
			// 场景全部通过后重新加载选关画面
			loadAnims();
			stepCounter++;
			if (29 == stepCounter) {
				SoundManager.playMusic("main_menu_music",
						254);
				screenState = 1;
			}
		} else
		// 关卡后对话
		if (6 == screenState) {
			// The full-clear screen runs its own two animations every frame; other results animate
			// the scene character every fifth frame.
			if (4 == stageIndex
					&& 5 == levelNum && gameWorld.getPassed()) {
				dressAnim.advance();
				prizeAnim.advance();
			} else {
				if (0 == frameCount % 5) {
					switch (stageIndex) {
					case 0:
						boothAnims[1]
								.advance();
						break;
					case 1:
						shopSprites[1].advance();
						break;
					case 2:
						cakeAnims[1]
								.advance();
						break;
					case 3:
						stageSprites[1].advance();
						break;
					case 4:
						featureAnims[1].advance();
						break;
					}
				}
			}
			if (dialogBox.isFinished() && !dialogWaiting) {
				dialogWaiting = true;
			}
			// When all pages are read: a level 5 pass returns to the menu loader; a finished intro
			// starts loading the next level, or the same one after a fail; otherwise the intro for
			// that level is prepared first.
			if (dialogCharIndex >= dialogBox.getPageCount()) {
				if (5 == levelNum && gameWorld.getPassed()) {

					stepCounter = 0;

					gameWorld = null;

					animLoader.release();

					SoundManager.stopMusic(-1);

					screenState = 5;
				} else if (dialogShown) {
					stepCounter = 0;
					SoundManager.stopMusic(-1);
					// 通过则进入下一关
					if (gameWorld.getPassed()) {
						levelNum++;
					}
					screenState = 3;
				} else {
					dialogCharIndex = 0;
					dialogWaiting = false;
					dialogShown = true;
					String promptText[] = { dialogTexts[1][stageIndex][rng
							.randomInt(
									0,
									dialogTexts[1][stageIndex].length - 1)] };
					String keys[] = { "%d", "%d" };
					String values[] = { null, null };
					// After a pass, the intro names the next level; levelQuotas is zero-based, so
					// [levelNum] is that level's quota. Passing scene 0, level 2 gives "3" and 10.
					if (gameWorld.getPassed()) {
						values[0] = String.valueOf(levelNum + 1);
						values[1] = String.valueOf(levelQuotas[stageIndex][levelNum]);
					} else {
						values[0] = String.valueOf(levelNum);
						values[1] = String.valueOf(levelQuotas[stageIndex][levelNum - 1]);
					}
					StringUtil.replaceAll(promptText, keys,
							values);

					dialogBox.setText(promptText[0]);
				}
			}
		}
	}

	public void paint(Graphics g) {
		// 首次绘制时初始化字体相关对象
		if (null == font) {
			font = g.getFont();
			textBox.setFont(font);
			dialogBox = new TextPager(textBox, "",
					(5 * screenWidth) / 6, (2 * font.getHeight())
							+ (3 * font.getHeight()) / 4);
			directGraphics = DirectUtils
					.getDirectGraphics(g);
		}
		// All three menu loaders count to 28, so the bar fills exactly at their last step.
		if (14 == screenState) {
			drawLoading(g, 28);
		} else
		if (5 == screenState) {
			drawLoading(g, 28);
		}
		else if (13 == screenState) {
			drawLoading(g, 28);
		} else
		// 是否开启声音
		if (8 == screenState) {
			// mainMenuIndex is 0 or 1 here, highlighting yes or no.
			drawConfirm(g, "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f",
					mainMenuIndex);
		} else
		// 是否退出游戏
		if (20 == screenState) {
			drawConfirm(g, "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", exitChoice);
			// The same position expression for helpAnim is repeated on every panel screen below,
			// so any change must be made to all copies.
			helpAnim.draw(g, (screenWidth - helpAnim.getFrameX(0) - 5)
					- (screenWidth - panelAnim.getFrameX(0)) / 2,
					(screenHeight - helpAnim.getFrameY(0) - 5)
							- (screenHeight - panelAnim.getFrameY(0)) / 2);
		} else
		// 主菜单
		if (0 == screenState) {
			// Stars are drawn from unlockedStage up to index 3. With unlockedStage 2, stars 2 and
			// 3 show; with no save, the loop starts at -1, which the check skips.
			g.setColor(0, 0, 0);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.fillRect(0, 0, screenWidth, screenHeight);
			stageAnim.draw(g, screenWidth / 2, screenHeight / 2);
			menuAnim.draw(g, screenWidth / 2, screenHeight / 2);
			if (unlockedStage - 1 >= 0 && pendingUnlock) {
				starAnims[unlockedStage - 1].draw(g, screenWidth / 2,
						screenHeight / 2);
			}

			for (int i = unlockedStage; i < (starAnims.length - 1); i++) {
				if (i >= 0) {
					starAnims[i].draw(g, screenWidth / 2, screenHeight / 2);
				}
			}
			if (allCleared) {
				starAnims[starAnims.length - 1].draw(g, screenWidth / 2,
						screenHeight / 2);
			}
		} else
		// 帮助与关于
		if (9 == screenState) {
			panelAnim.draw(g, screenWidth / 2, screenHeight / 2);
			// The clip keeps whole text lines only: 5*320/6 = 266, which with a 16-pixel font
			// gives 16 lines and 256 pixels.
			g.setClip((2 * screenWidth) / 20, screenHeight / 10 + 1,
					(16 * screenWidth) / 20, (5 * screenHeight) / 6
							/ font.getHeight() * font.getHeight());
			// 帮助左对齐，关于居中
			if (2 == menuAnim.getCurrentFrame()) {
				g.setColor(240, 210, 80);
				textBox.drawLines(g, (2 * screenWidth) / 20, screenHeight / 10
						+ scrollOffset * g.getFont().getHeight(),
						(16 * screenWidth) / 20, (5 * screenHeight) / 6
								/ font.getHeight() * font.getHeight(),
						0);
			} else {
				g.setColor(240, 210, 80);
				textBox.drawLines(g, (2 * screenWidth) / 20, screenHeight / 10
						+ scrollOffset * g.getFont().getHeight(),
						(16 * screenWidth) / 20, (5 * screenHeight) / 6
								/ font.getHeight() * font.getHeight(),
						2);
			}
			// 滚动提示箭头
			if (scrollOffset < 0) {
				drawBottomArrow(g);
			}
			if (scrollOffset > scrollLimit) {
				drawMiddleArrow(g);
			}
			helpAnim.draw(g, (screenWidth - helpAnim.getFrameX(0) - 5)
					- (screenWidth - panelAnim.getFrameX(0)) / 2,
					(screenHeight - helpAnim.getFrameY(0) - 5)
							- (screenHeight - panelAnim.getFrameY(0)) / 2);
		} else
		// 选择场景
		if (1 == screenState) {
			bgDecorAnim.draw(g, screenWidth / 2, screenHeight / 2);
			iconAnims[stageIndex].draw(g, screenWidth / 2, screenHeight / 2);

			for (int levelIndex = 0; levelIndex < choiceAnims.length; levelIndex++) {
				choiceAnims[levelIndex].draw(g, screenWidth / 2,
						screenHeight / 2);
			}
			tickerAnim.draw(g, screenWidth / 2, screenHeight / 2);

			spinnerAnim.draw(g, playerX, playerY);
			// The overlay frame follows the highest unlocked scene.
			overlayAnim
					.setFrame(unlockedStage);
			overlayAnim.draw(g, screenWidth / 2, screenHeight / 2);
			helpAnim.draw(g, (screenWidth - helpAnim.getFrameX(0) - 5)
					- (screenWidth - panelAnim.getFrameX(0)) / 2,
					(screenHeight - helpAnim.getFrameY(0) - 5)
							- (screenHeight - panelAnim.getFrameY(0)) / 2);

		} else
		// 关卡前对话
		if (2 == screenState) {
			drawBackground(g);
			switch (stageIndex) {
			case 0:
				boothAnims[0].draw(g, screenWidth / 2, screenHeight / 2);
				break;

			case 1:
				shopSprites[0].draw(g, screenWidth / 2, screenHeight / 2);
				break;

			case 2:
				cakeAnims[0].draw(g, screenWidth / 2, screenHeight / 2);
				break;

			case 3:
				stageSprites[0].draw(g, screenWidth / 2, screenHeight / 2);
				break;

			case 4:
				featureAnims[0].draw(g, screenWidth / 2, screenHeight / 2);
				break;
			}
			drawDialogBar(g);
			drawTopArrow(g);
		} else
		// 加载游戏
		if (3 == screenState) {
			drawLoading(g, 35);
		} else
		// 游戏中
		if (4 == screenState) {
			// A rendering failure is written to debugTag instead of ending the frame loop.
			try {
				gameWorld.render(g);
			} catch (Exception ex) {
				debugTag = ex.toString();
			}
		} else
		if (15 == screenState) {

			drawLoading(g, 1);
		} else
		// 关卡后对话
		if (6 == screenState) {
			drawBackground(g);
			// 全部通关画面
			if (4 == stageIndex
					&& 5 == levelNum && gameWorld.getPassed()) {
				dressAnim.draw(g, screenWidth / 2, screenHeight / 2);
				prizeAnim.draw(g, screenWidth / 2, screenHeight / 2);
				bonusAnim.draw(g, screenWidth / 2, screenHeight / 2);
			} else {
				switch (stageIndex) {
				case 0:
					boothAnims[1]
							.draw(g, screenWidth / 2, screenHeight / 2);
					break;
				case 1:
					shopSprites[1].draw(g, screenWidth / 2, screenHeight / 2);
					break;
				case 2:
					cakeAnims[1]
							.draw(g, screenWidth / 2, screenHeight / 2);
					break;
				case 3:
					stageSprites[1].draw(g, screenWidth / 2, screenHeight / 2);
					break;
				case 4:
					featureAnims[1].draw(g, screenWidth / 2, screenHeight / 2);
					break;
				}
				// 第1、3、5关通过时显示奖励
				if (gameWorld.getPassed()) {
					if (1 == levelNum
							|| 3 == levelNum
							|| 5 == levelNum) {
						prizeAnim.draw(g, screenWidth / 2, screenHeight / 2);
					}
				}
			}
			drawDialogBar(g);
			drawTopArrow(g);
		} else
		// 暂停菜单
		if (7 == screenState) {
			panelAnim.draw(g, screenWidth / 2, screenHeight / 2);
			// 按钮宽度取边框图块宽度的整数倍
			int buttonWidth = (screenWidth * 2) / 3;
			buttonWidth = (buttonWidth / gridAnim.getFrameX(1)) * gridAnim.getFrameX(1);
			int menuHeight = screenHeight / 8;
			// Each button is 40 pixels high, and the three buttons share the 256-pixel middle with
			// four equal 34-pixel gaps. Their tops are at 66, 140 and 214.
			for (int i = 0; i < 3; i++) {
				if (menuIndex == i) {
					g.setColor(95, 115, 150);
				} else {
					g.setColor(208, 228, 228);
				}
				g.setClip((screenWidth - buttonWidth) / 2, (10 * screenHeight)
						/ 100 + ((i + 1) * (((80 * screenHeight) / 100) - (menuHeight * 3)))
						/ 4 + i * menuHeight, buttonWidth, menuHeight);
				g.fillRect((screenWidth - buttonWidth) / 2, (10 * screenHeight)
						/ 100 + ((i + 1) * (((80 * screenHeight) / 100) - (menuHeight * 3)))
						/ 4 + i * menuHeight, buttonWidth, menuHeight);

				String menuText = null;

				if (0 == i) {
					menuText = "\u8fd4\u56de\u6e38\u620f";
				} else if (1 == i) {
					if (SoundManager.isSoundEnabled()) {
						menuText = "\u97f3\u4e50\u5f00\u542f";
					} else {
						menuText = "\u97f3\u4e50\u5173\u95ed";
					}
				} else if (2 == i) {
					menuText = "\u56de\u4e3b\u83dc\u5355";
				}
				// 文字描边
				g.setColor(240,210,80);

				{
					g.setClip((screenWidth - buttonWidth) / 2, (10 * screenHeight)
							/ 100 + ((i + 1) * (((80 * screenHeight) / 100) - (menuHeight * 3)))
							/ 4 + i * menuHeight, buttonWidth, menuHeight);
					// Four copies at diagonal one-pixel offsets form the outline under the centered
					// text.
					g.drawString(menuText,
							(screenWidth - buttonWidth) / 2
							+ (buttonWidth - g.getFont().stringWidth(menuText))
							/ 2 - 1,
							(10 * screenHeight)
									/ 100
									+ ((i + 1) * (((80 * screenHeight) / 100) - (menuHeight * 3)))
									/ 4
									+ i
									* menuHeight
									+ (menuHeight - g.getFont().getHeight()) / 2 - 1,
							Graphics.TOP | Graphics.LEFT);
					g.drawString(menuText,
							(screenWidth - buttonWidth) / 2
							+ (buttonWidth - g.getFont().stringWidth(menuText))
							/ 2 + 1,
							(10 * screenHeight)
									/ 100
									+ ((i + 1) * (((80 * screenHeight) / 100) - (menuHeight * 3)))
									/ 4
									+ i
									* menuHeight
									+ (menuHeight - g.getFont().getHeight()) / 2 - 1,
							Graphics.TOP | Graphics.LEFT);
					g.drawString(menuText,
							(screenWidth - buttonWidth) / 2
							+ (buttonWidth - g.getFont().stringWidth(menuText))
							/ 2 - 1,
							(10 * screenHeight)
									/ 100
									+ ((i + 1) * (((80 * screenHeight) / 100) - (menuHeight * 3)))
									/ 4
									+ i
									* menuHeight
									+ (menuHeight - g.getFont().getHeight()) / 2 + 1,
							Graphics.TOP | Graphics.LEFT);
					g.drawString(menuText,
							(screenWidth - buttonWidth) / 2
							+ (buttonWidth - g.getFont().stringWidth(menuText))
							/ 2 + 1,
							(10 * screenHeight)
									/ 100
									+ ((i + 1) * (((80 * screenHeight) / 100) - (menuHeight * 3)))
									/ 4
									+ i
									* menuHeight
									+ (menuHeight - g.getFont().getHeight()) / 2 + 1,
							Graphics.TOP | Graphics.LEFT);
				}
				// The dark fill on top of the outline is the visible text.
				g.setColor(100, 20, 10);
				g.drawString(menuText,
						(screenWidth - buttonWidth) / 2
						+ (buttonWidth - g.getFont().stringWidth(menuText))
						/ 2,
						(10 * screenHeight)
								/ 100
								+ ((i + 1) * (((80 * screenHeight) / 100) - (menuHeight * 3)))
								/ 4
								+ i
								* menuHeight
								+ (menuHeight - g.getFont().getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
				// The same button rectangle is handed to the border painter, which draws the tile
				// frame around the button.
				clipRect[0] = (screenWidth - buttonWidth) / 2;
				clipRect[1] = (10 * screenHeight)
						/ 100
						+ ((i + 1) * (((80 * screenHeight) / 100) - (menuHeight * 3)))
						/ 4 + i * menuHeight;
				clipRect[2] = buttonWidth;
				clipRect[3] = menuHeight;
				HudPainter.drawBorder(g, gridAnim, clipRect,
						null);
			}
			helpAnim.draw(g, (screenWidth - helpAnim.getFrameX(0) - 5)
					- (screenWidth - panelAnim.getFrameX(0)) / 2,
					(screenHeight - helpAnim.getFrameY(0) - 5)
							- (screenHeight - panelAnim.getFrameY(0)) / 2);
		} else
		// 确认清除存档
		if (11 == screenState) {
			// The row index passed in decides which answer gets the red bar: 0 highlights yes and
			// 1 highlights no.
			if (confirmYes) {
				drawConfirm(g, "\u5f53\u524d\u6e38\u620f\u8fdb\u5ea6\u5c06\u8981\u88ab\u6e05\u9664\uff0c\u662f\u5426\u7ee7\u7eed\uff1f", 0);
			} else {
				drawConfirm(g, "\u5f53\u524d\u6e38\u620f\u8fdb\u5ea6\u5c06\u8981\u88ab\u6e05\u9664\uff0c\u662f\u5426\u7ee7\u7eed\uff1f", 1);
			}
			helpAnim.draw(g, (screenWidth - helpAnim.getFrameX(0) - 5)
					- (screenWidth - panelAnim.getFrameX(0)) / 2,
					(screenHeight - helpAnim.getFrameY(0) - 5)
							- (screenHeight - panelAnim.getFrameY(0)) / 2);
		} else
		// 启动画面一
		if (16 == screenState) {
			// Splash screens use the real canvas size and center the image in it.
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(logoImage, (getWidth() / 2) - (logoImage.getWidth() / 2),
					(getHeight() / 2) - (logoImage.getHeight() / 2), 0);
		} else
		// 启动画面二
		if (50 == screenState) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g
					.drawImage(splashImage, (getWidth() / 2)
							- (splashImage.getWidth() / 2),
							(getHeight() / 2)
									- (splashImage.getHeight() / 2), 0);
		} else if (51 == screenState) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(enorbusImage, (getWidth() / 2)
					- (enorbusImage.getWidth() / 2),
					(getHeight() / 2) - (enorbusImage.getHeight() / 2), 0);
		}

		// Drawn last, so the debug text sits on top of every screen.
		drawDebugTag(g);
	}

	/**
	 * 绘制调试标签
	 * @param g
	 */
	public static void drawDebugTag(Graphics g) {
		// Only texts longer than 20 characters are shown. The same string is redrawn 120 pixels
		// further left and 14 pixels lower each time, so later parts appear on new rows; 40
		// characters give 3 rows.
		if (debugTag.length() > 20) {
			g.setColor(0, 0, 255); // 设置颜色
			g.setClip(0, 0, 240, 320); // 设置裁剪区域
			for (int i = 0; i <= (debugTag.length() / 16); i++) {
				g.drawString(debugTag, i * -120, 46 + i * 14,
						0);
			}
		}
	}

	// 绘制加载画面
	private void drawLoading(Graphics g, int stageTotal) {
		// Music is stopped on every loading frame. The bar width is stepCounter * 238 /
		// stageTotal; step 14 of 28 gives 119 pixels.
		SoundManager.stopMusic(-1);
		// 绘制背景
		g.setColor(0, 0, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// 绘制进度条
		g.setColor(255, 255, 255);
		g.fillRect(1, ((screenHeight - 5) - 8), ((stepCounter * (screenWidth - 2)) / stageTotal),
				5);
		g.drawString("\u8f7d\u5165\u4e2d...",
				((screenWidth - g.getFont().stringWidth("\u8f7d\u5165\u4e2d..."))
						/ 2),
				((screenHeight - g.getFont().getHeight()) / 2),
				0);
	}

	// 分步加载菜单动画
	private void loadAnims() {
		// One sprite per call, chosen by stepCounter; loading is spread this way so each frame
		// stays short. The choice and icon slots are filled out of order, matching what each slot
		// shows.
		if (0 == stepCounter) {
			panelAnim = animLoader
					.buildSprite(178);
			helpAnim = animLoader.buildSprite(195);
		} else if (1 == stepCounter) {
			overlayAnim = animLoader.buildSprite(94);
		} else if (2 == stepCounter) {
			spinnerAnim = animLoader.buildSprite(100);
			spinnerAnim.setLooping(false);
		} else if (3 == stepCounter) {
			bgDecorAnim = animLoader.buildSprite(93);
		} else if (4 == stepCounter) {
			choiceAnims[5] = animLoader.buildSprite(101);
		} else if (5 == stepCounter) {
			choiceAnims[0] = animLoader.buildSprite(103);
		} else if (6 == stepCounter) {
			choiceAnims[1] = animLoader.buildSprite(102);
		} else if (7 == stepCounter) {
			choiceAnims[2] = animLoader.buildSprite(105);
		} else if (8 == stepCounter) {
			choiceAnims[3] = animLoader.buildSprite(104);
		} else if (9 == stepCounter) {
			choiceAnims[4] = animLoader.buildSprite(106);
		} else if (10 == stepCounter) {
			tickerAnim = animLoader.buildSprite(174);
		} else if (11 == stepCounter) {
			iconAnims[1] = animLoader.buildSprite(95);
		} else if (12 == stepCounter) {
			iconAnims[0] = animLoader.buildSprite(96);
		} else if (13 == stepCounter) {
			iconAnims[2] = animLoader.buildSprite(97);
		} else if (14 == stepCounter) {

			iconAnims[3] = animLoader.buildSprite(98);
		} else if (15 == stepCounter) {

			iconAnims[4] = animLoader.buildSprite(99);
		} else if (16 == stepCounter) {
			stageAnim = animLoader.buildSprite(148);
		} else if (17 == stepCounter) {
			menuAnim = animLoader.buildSprite(164);
		} else if (18 == stepCounter) {
			shopSprites[0] = animLoader.buildSprite(153);
		} else if (19 == stepCounter) {
			stageSprites[0] = animLoader.buildSprite(149);
		} else if (20 == stepCounter) {
			featureAnims[0] = animLoader.buildSprite(155);
		} else if (21 == stepCounter) {
			boothAnims[0] = animLoader.buildSprite(151);
		} else if (22 == stepCounter) {
			cakeAnims[0] = animLoader.buildSprite(91);
		} else if (23 == stepCounter) {
			// 星星动画
			starAnims[0] = animLoader.buildSprite(159);
			// The stars are one-shot animations, so isFinished can end the unlock effect on the
			// main menu.
			starAnims[0].setLooping(false);
		} else if (24 == stepCounter) {
			starAnims[1] = animLoader.buildSprite(160);
			starAnims[1].setLooping(false);
		} else if (25 == stepCounter) {
			starAnims[2] = animLoader.buildSprite(161);
			starAnims[2].setLooping(false);
		} else if (26 == stepCounter) {
			starAnims[3] = animLoader.buildSprite(162);
			starAnims[3].setLooping(false);
		} else if (27 == stepCounter) {
			starAnims[4] = animLoader.buildSprite(163);
			starAnims[4].setLooping(false);
		}
	}

	// 准备第一个小游戏
	private void prepareNextAction() {
		// Same selection as the next-minigame switch in updateState, including the reshuffles and
		// the sound-off skip. It then clears the attempt and remaining counters, sets the level
		// and scene, and calls showResult instead of startGame.
		currentActor = (short) actionSequence[actionIndex++];
		if (actionIndex >= actionSequence.length) {
			shuffleActions();
		}
		// 音效关闭时跳过声音小游戏
		if (5 == currentActor && !SoundManager.isSoundEnabled()) {
			currentActor = (short) actionSequence[actionIndex++];
			if (5 == currentActor) {
				currentActor = (short) actionSequence[actionIndex++];
			}
		}
		if (actionIndex >= actionSequence.length) {
			shuffleActions();
		}
		if (1 == currentActor) {
			gameWorld.setDirectDraw(true);
		} else {
			gameWorld.setDirectDraw(false);
		}
		if (2 == currentActor) {
			actors[currentActor].onEventFrom(
					stageIndex * 5 + levelNum, gameWorld,
					actors[3]);
		} else {
			actors[currentActor].onEvent(
					stageIndex * 5 + levelNum, gameWorld);
		}
		gameWorld.setAttemptCount(0);
		gameWorld.setRemaining(0);

		gameWorld.setStage(levelNum);
		gameWorld.setWorldIndex(stageIndex);

		if (3 == currentActor) {
			gameWorld.showResult(true);
		} else {
			gameWorld.showResult(false);
		}
		if (5 == currentActor) {
			gameWorld.setSoundEnabled(false);
		} else {
			gameWorld.setSoundEnabled(true);
		}
		// Called once, at load step 34, after every handler is set up and the world has been
		// loaded.
		gameWorld.resetAnims();
	}

	// 加载结算画面动画
	private void loadStageAssets() {
		// A full clear loads the finale sprites, and a pass of level 1, 3 or 5 loads the scene's
		// reward sprite and the prize. Every other result loads the same character sprites the
		// pre-level dialog uses.
		if (gameWorld.getPassed()) {
			// 全部通关
			if (4 == stageIndex
					&& 5 == levelNum) {
				dressAnim = animLoader.buildSprite(156);
				bonusAnim = animLoader.buildSprite(157);
				prizeAnim = animLoader.buildSprite(158);
				prizeAnim.setLooping(false);
			} else {
				unloadStage();
				// 第1、3、5关有奖励
				if (1 == levelNum
						|| 3 == levelNum
						|| 5 == levelNum) {
					switch (stageIndex) {
					case 0:
						boothAnims[1] = animLoader.buildSprite(152);
						break;
					case 1:
						shopSprites[1] = animLoader.buildSprite(154);
						break;
					case 2:
						cakeAnims[1] = animLoader
								.buildSprite(92);
						break;
					case 3:
						stageSprites[1] = animLoader.buildSprite(150);
						break;
					case 4:
						featureAnims[1] = animLoader.buildSprite(187);
						break;
					}
					prizeAnim = animLoader.buildSprite(186);
				} else {
					loadDefaultSprite();
				}
			}
		} else {
			loadDefaultSprite();
		}
	}

	private void unloadStage() {

	}

	// 加载场景的默认角色动画
	private void loadDefaultSprite() {

		switch (stageIndex) {
		case 0:

			boothAnims[1] = animLoader
					.buildSprite(151);
			break;
		case 1:

			shopSprites[1] = animLoader
					.buildSprite(153);
			break;
		case 2:

			cakeAnims[1] = animLoader.buildSprite(
					91);
			break;
		case 3:

			stageSprites[1] = animLoader
					.buildSprite(149);
			break;
		case 4:

			featureAnims[1] = animLoader
					.buildSprite(155);
			break;
		}
	}

	// 初始化暂停菜单
	private void initMenuScreen() {
		// The pause panel and border tiles are built while the game loads, because the menu
		// sprites were released at load step 0.
		menuIndex = 0;
		panelAnim = animLoader.buildSprite(178);
		gridAnim = animLoader.buildSprite(185);
	}

	// 设置滚动文本
	private void setDialogText(String content) {
		// Wraps to 192 pixels, matching the text clip. With a 16-pixel font, 16 lines fit; 20
		// wrapped lines give scrollLimit -4.
		textBox.wrapLines(content, (16 * screenWidth) / 20);
		// 可见行数减去总行数
		int delta = (screenHeight * 5) / 6 / font.getHeight()
				- textBox.lines.length;
		if (delta > 0) {
			scrollLimit = 0;
		} else {
			scrollLimit = (short) delta;
		}
	}

	// 在当前场景附近随机放置角色
	private void placePlayer() {
		// Each scene has its own base spot, shifted randomly by up to a twentieth of the screen.
		// Scene 0 puts x near 48 and y near 192, within about 12 and 16 pixels.
		switch (stageIndex) {
		case 0:
			playerX = (short) (screenWidth / 5 + rng.randomInt(
					-screenWidth / 20, screenWidth / 20));
			playerY = (short) (3 * screenHeight / 5 + rng.randomInt(
					-screenHeight / 20, screenHeight / 20));
			break;
		case 1:
			playerX = (short) (3 * screenWidth / 4 + rng.randomInt(
					-screenWidth / 20, screenWidth / 20));
			playerY = (short) (2 * screenHeight / 3 + rng.randomInt(
					-screenHeight / 20, screenHeight / 20));
			break;
		case 2:
			playerX = (short) (2 * screenWidth / 3 + rng.randomInt(
					-screenWidth / 20, screenWidth / 20));
			playerY = (short) (screenHeight / 5 + rng.randomInt(
					-screenHeight / 20, screenHeight / 20));
			break;
		case 3:
			playerX = (short) (screenWidth / 4 + rng.randomInt(
					-screenWidth / 20, screenWidth / 20));
			playerY = (short) (screenHeight / 5 + rng.randomInt(
					-screenHeight / 20, screenHeight / 20));
			break;
		case 4:
			playerX = (short) (3 * screenWidth / 4 + rng.randomInt(
					-screenWidth / 20, screenWidth / 20));
			playerY = (short) (screenHeight / 4 + rng.randomInt(
					-screenHeight / 20, screenHeight / 20));
			break;
		}
	}

	// 保存进度
	private void saveProgress() {
		// Example: scene 3 with 2 levels passed stores 17. With no progress (-1, -1) the value is
		// -6, which is negative, so nothing is written.
		Integer levelValue = new Integer(unlockedStage * 5
				+ unlockedLevel);
		saveData[0] = levelValue.byteValue();
		if (saveData[0] < 0) {
			return;
		} else
		if (allCleared) {
			saveData[0] = 25;
		}
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("record", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The first save adds the record to an empty store; later saves overwrite record 1,
			// the one the constructor reads.
			if (0 == store.getNumRecords()) {
				store.addRecord(saveData, 0, saveData.length);
			} else {
				store.setRecord(1, saveData, 0, saveData.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 绘制“是/否”确认框
	private void drawConfirm(Graphics g, String message, int selectedIndex) {
		// The red bar sits at 3/5 of the height plus one font line per row index, so 0 marks the
		// yes line and 1 the no line below it. Both lines are centered.
		panelAnim.draw(g, screenWidth / 2, screenHeight / 2);
		// 选中项背景
		g.setColor(255, 0, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g
				.fillRect((screenWidth - (screenWidth / 2)) / 2,
						((3 * screenHeight) / 5) + selectedIndex
								* g.getFont().getHeight() - 1,
						(screenWidth / 2), g.getFont().getHeight() + 2);
		g.setColor(240,210,80);
		textBox.drawWrapped(g, message, screenWidth / 20,
				screenHeight / 4, (18 * screenWidth) / 20,
				(3 * screenHeight) / 4, 2);
		g.setClip(0, 0, screenWidth, screenHeight);
		String confirmText = "\u662f";
		g.setColor(240,210,80);
		g
				.drawString(confirmText,
						(screenWidth - g.getFont().stringWidth(confirmText)) / 2,
						(3 * screenHeight) / 5, Graphics.TOP | Graphics.LEFT);
		g.setColor(240,210,80);
		String cancelText = "\u5426";
		g.drawString(cancelText,
				(screenWidth - g.getFont().stringWidth(cancelText)) / 2,
				((3 * screenHeight) / 5) + g.getFont().getHeight(),
				Graphics.TOP | Graphics.LEFT);
	}

	// 按场景填充背景色
	private void drawBackground(Graphics g) {

		g.setClip(0, 0, screenWidth, screenHeight);
		// Scenes 0 and 3 share one fill color, and scenes 1 and 2 share another.
		switch (stageIndex) {
		case 0:
			g.setColor(20, 50, 30);
			break;
		case 1:
			g.setColor(40, 20, 50);
			break;
		case 2:
			g.setColor(40, 20, 50);
			break;
		case 3:
			g.setColor(20, 50, 30);
			break;

		case 4:
			g.setColor(55, 20, 0);
			break;
		}
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	// 绘制上下黑边和对话文本
	private void drawDialogBar(Graphics g) {
		// With a 320-pixel height, barY is (320 - 152) / 2 = 84, leaving black bands of 84 pixels
		// at top and bottom. The dialog text starts at y 236, inside the lower band.
		int barY = (screenHeight - ((screenHeight * 19) / 40)) / 2;
		g.setColor(0, 0, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, barY);
		g.fillRect(0, screenHeight - barY, screenWidth, barY);
		g.setColor(255, 255, 255);
		// A page is drawn complete once the key has been pressed or typing has ended; until then
		// it types itself out.
		if (dialogWaiting) {
			// 整页显示
			dialogBox.drawPage(g, dialogCharIndex, (screenWidth - dialogBox
					.getWidth()) / 2, screenHeight - barY,
					0);
		} else {
			// 逐字显示
			dialogBox.drawTyping(g, dialogCharIndex, (screenWidth - dialogBox
					.getWidth()) / 2, screenHeight - barY,
					0);
		}
	}

	// 重新随机排列小游戏序列
	private void shuffleActions() {
		// Called whenever the order is used up, and once per level during loading; the read
		// position restarts at 0.
		actionIndex = 0;
		actionSequence = rng.shuffledRange(0, 6);
	}

	// 对话框底部的闪烁箭头
	private void drawTopArrow(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		// The arrow's tip is at y 319 and its base is 20 pixels wide; it shows during 3 of every 8
		// frames.
		int arrowDistance = screenHeight / 30;
		int stringX = screenWidth / 2;
		int stringY = (screenHeight - arrowDistance - 1);
		int stringColor = -339456;
		if (frameCount % 8 < 3) {
			directGraphics.fillTriangle(stringX - arrowDistance, stringY, stringX
					+ arrowDistance, stringY, stringX, stringY + arrowDistance,
					stringColor);
		}
	}

	// 文本区下方的向下箭头
	private void drawMiddleArrow(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		int arrowDistance = screenHeight / 30;
		int stringX = screenWidth / 2;
		// The downward arrow sits 2 pixels below the last whole text line: 32 + 256 + 2 = 290 for
		// a 16-pixel font. It blinks every other frame.
		int stringY = (((screenHeight / 10) + ((5 * screenHeight) / 6 / font
				.getHeight())
				* font.getHeight()) + 2);
		int stringColor = -339456;
		if (frameCount % 2 < 1) {
			directGraphics.fillTriangle(stringX - arrowDistance, stringY, stringX
					+ arrowDistance, stringY, stringX, stringY + arrowDistance,
					stringColor);
		}
	}

	// 文本区上方的向上箭头
	private void drawBottomArrow(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		int arrowDistance = screenHeight / 30;
		int stringX = screenWidth / 2;
		// The upward arrow's tip is 10 pixels above the text area, which starts at y 32.
		int stringY = (screenHeight / 10 - arrowDistance);
		int stringColor = -339456;
		if (frameCount % 2 < 1) {
			directGraphics.fillTriangle(stringX, stringY, stringX - arrowDistance,
					stringY + arrowDistance, stringX + arrowDistance, stringY
							+ arrowDistance, stringColor);
		}
	}
}
