/*
 * Drives the start sequence, main menu, help and about pages, sound toggle, exit prompt, stage
 * select and pre-level dialog with keys through GameDriver. The tests check MainCanvas fields, the
 * saved byte and a few pixels of the driver's own 240×320 screen. Each test sets the store with
 * GameDriver.save before making a driver, since the canvas takes progress from it when built.
 * toMenu then runs from the splash states to the menu with sound on or off.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Start, menus, dialogs, through MainCanvas with keys in. */
public class MenuTest {
    private static final int UP = GameDriver.UP, DOWN = GameDriver.DOWN, LEFT = GameDriver.LEFT,
            RIGHT = GameDriver.RIGHT, FIRE = GameDriver.FIRE;

    @Test
    public void startRunsSplashesLoadingAndSoundPrompt() throws Exception {
        // startStates was filled by GameDriver.midlet() while the emulator's own canvas ran; it
        // keeps each state once, in order of change, and ends with the sound prompt 8.
        assertTrue(GameDriver.shownCanvas() instanceof MainCanvas);
        assertEquals("[16, 50, 51, 13, 8]", GameDriver.startStates.toString());
        GameDriver.save(-1);
        GameDriver d = new GameDriver();
        // hidden on a splash screen; the splash thread goes on to loading before it is shown again
        d.set(d.canvas, "screenState", new Short((short) 50));
        d.canvas.hideNotify();
        d.set(d.canvas, "screenState", new Short((short) 13));
        d.canvas.showNotify();
        assertEquals(13, d.state());
        d.until(8, 40);
        // At the sound prompt DOWN turns sound off and moves mainMenuIndex to 1, and UP turns it
        // back on.
        d.press(DOWN);
        assertFalse(SoundManager.isSoundEnabled());
        assertEquals(1, d.shortField("mainMenuIndex"));
        d.press(UP);
        assertTrue(SoundManager.isSoundEnabled());
        // LEFT_SOFT confirms, and the menu (state 0) follows within three frames.
        d.press(GameDriver.LEFT_SOFT);
        d.until(0, 3);
        assertTrue(MainCanvas.debugTag.length() <= 20);
    }

    @Test
    public void menuCyclesSixEntriesSkippingContinueWithoutSave() throws Exception {
        GameDriver.save(-1);
        GameDriver d = new GameDriver();
        d.toMenu(true);
        AnimationPlayer menu = (AnimationPlayer) d.field("menuAnim");
        // With no save, RIGHT from 0 gives 2, 3, 4, 5 and then 0, skipping index 1 (continue).
        int[] right = { 2, 3, 4, 5, 0 };
        for (int i = 0; i < right.length; i++) {
            d.press(RIGHT);
            assertEquals(right[i], d.shortField("mainMenuIndex"));
        }
        // LEFT from 0 wraps to 5, two more reach 3, where menuAnim shows frame 3, and two more
        // land on 0, again passing over 1.
        d.press(LEFT);
        assertEquals(5, d.shortField("mainMenuIndex"));
        d.press(LEFT);
        d.press(LEFT);
        assertEquals(3, menu.getCurrentFrame());
        d.press(LEFT);
        d.press(LEFT);
        assertEquals(0, d.shortField("mainMenuIndex"));

        // With a save the menu opens on continue (1), and LEFT then RIGHT comes back to it.
        GameDriver.save(10);
        d = new GameDriver();
        d.toMenu(true);
        assertEquals(1, d.shortField("mainMenuIndex"));
        d.press(LEFT);
        d.press(RIGHT);
        assertEquals(1, d.shortField("mainMenuIndex"));
        // stage 2 is open: the stars of stages 0 and 1 are gone, those from 2 on are drawn
        d.frame();
        // Stars sit 40 pixels apart from x 34, so the pixel 4 across and 24 down shows star colour
        // only for stages whose star is still drawn.
        assertTrue(0xFFE600 != (pixel(d, 34 + 0 * 40 + 4, 24) & 0xFFFFFF));
        assertEquals(0xFFE600, pixel(d, 34 + 2 * 40 + 4, 24) & 0xFFFFFF);
    }

    private static int pixel(GameDriver d, int x, int y) {
        // Reads one ARGB pixel of the driver's screen image; callers mask off alpha.
        int[] rgb = new int[1];
        d.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void newGameAsksBeforeClearingASave() throws Exception {
        GameDriver.save(13);
        GameDriver d = new GameDriver();
        d.toMenu(true);
        // LEFT from continue reaches new game; with a save FIRE asks first (state 11), and DOWN
        // then FIRE declines, back to the menu with 13 still saved.
        d.press(LEFT);
        d.press(FIRE);
        assertEquals(11, d.state());
        d.press(DOWN);
        d.press(FIRE);
        assertEquals(0, d.state());
        assertEquals(13, GameDriver.saved());
        // FIRE, UP, FIRE accepts: stage select opens, the byte becomes 0 and unlockedStage 0.
        d.press(FIRE);
        d.press(UP);
        d.press(FIRE);
        assertEquals(1, d.state());
        assertEquals(0, GameDriver.saved());
        assertEquals(0, d.shortField("unlockedStage"));
        // with all cleared, the wipe is saved too
        GameDriver.save(25);
        d = new GameDriver();
        d.toMenu(true);
        d.press(LEFT);
        d.press(FIRE);
        d.press(UP);
        d.press(FIRE);
        assertEquals(1, d.state());
        assertEquals(0, GameDriver.saved());

        // Without a save FIRE on new game skips the question and opens stage select.
        GameDriver.save(-1);
        d = new GameDriver();
        d.toMenu(true);
        d.press(FIRE);
        assertEquals(1, d.state());
    }

    @Test
    public void continueOpensTheSavedStage() throws Exception {
        GameDriver.save(13);
        GameDriver d = new GameDriver();
        d.toMenu(true);
        d.press(FIRE);
        assertEquals(1, d.state());
        // Continue with byte 13 opens stage 2.
        assertEquals(2, d.shortField("stageIndex"));

        GameDriver.save(25);
        d = new GameDriver();
        d.toMenu(true);
        d.press(FIRE);
        // With byte 25 continue opens stage 0, while unlockedStage stays 4 and allCleared is set.
        assertEquals(0, d.shortField("stageIndex"));
        assertEquals(4, d.shortField("unlockedStage"));
        assertEquals(Boolean.TRUE, d.field("allCleared"));
    }

    @Test
    public void helpWrapsScrollsAndGoesBack() throws Exception {
        GameDriver.save(-1);
        GameDriver d = new GameDriver();
        d.toMenu(true);
        // Without a save RIGHT from 0 lands on 2, and FIRE opens text screen 9 with textBox
        // filled.
        d.press(RIGHT);
        d.press(FIRE);
        assertEquals(9, d.state());
        TextLayout text = (TextLayout) d.field("textBox");
        javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getDefaultFont();
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < text.lines.length; i++) {
            // Each wrapped line may run past 192 pixels by at most two widths of that one
            // character.
            assertTrue(font.stringWidth(text.lines[i]) <= 192 + 2 * font.charWidth('\u3002'));
            all.append(text.lines[i]);
        }
        // The joined lines begin and end with fixed texts, so wrapping loses nothing at either
        // end.
        assertTrue(all.toString().startsWith("\u6b22\u8fce\u6765\u5230"));
        assertTrue(all.toString().endsWith("\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de"));
        // A width of 1 forces a break between the two characters, giving two lines.
        assertEquals(2, text.wrapText("\u6b22\u8fce", 1).length);
        // scrollLimit is the lowest offset. Forty DOWNs pin scrollOffset there, and one UP raises
        // it by one but not past 0: with a limit of -5 it becomes -4, and with 0 it stays 0.
        int limit = d.shortField("scrollLimit");
        for (int i = 0; i < 40; i++) {
            d.press(DOWN);
        }
        assertEquals(limit, d.shortField("scrollOffset"));
        d.press(UP);
        assertEquals(Math.min(0, limit + 1), d.shortField("scrollOffset"));
        d.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, d.state());
    }

    @Test
    public void aboutIsCentredAndGoesBack() throws Exception {
        GameDriver.save(-1);
        GameDriver d = new GameDriver();
        d.toMenu(true);
        // Two LEFTs from 0 wrap to 5 and then 4; FIRE opens the same text state 9, and menuAnim
        // shows frame 4.
        d.press(LEFT);
        d.press(LEFT);
        d.press(FIRE);
        assertEquals(9, d.state());
        assertEquals("\u5999\u5999\u7c73\u5947\u5e74", ((TextLayout) d.field("textBox")).lines[0]);
        assertEquals(4, ((AnimationPlayer) d.field("menuAnim")).getCurrentFrame());
        d.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, d.state());
    }

    @Test
    public void soundEntryTogglesSoundAndItsPicture() throws Exception {
        GameDriver.save(-1);
        GameDriver d = new GameDriver();
        d.toMenu(false);
        AnimationPlayer menu = (AnimationPlayer) d.field("menuAnim");
        // With sound off, two RIGHTs reach entry 3, shown with menuAnim's last frame; FIRE turns
        // sound on, shows frame 3 and leaves a player.
        d.press(RIGHT);
        d.press(RIGHT);
        assertEquals(menu.getFrameCount() - 1, menu.getCurrentFrame());
        d.press(FIRE);
        assertTrue(SoundManager.isSoundEnabled());
        assertEquals(3, menu.getCurrentFrame());
        assertNotNull(GameDriver.get(new SoundManager(), "player"));
        // Turning sound off again clears player.
        d.press(FIRE);
        assertFalse(SoundManager.isSoundEnabled());
        assertEquals(menu.getFrameCount() - 1, menu.getCurrentFrame());
        assertNull(GameDriver.get(new SoundManager(), "player"));
        // With sound off, effect and music requests leave player null.
        SoundManager.playEffect(2);
        SoundManager.playMusic("cha_dialog", 254);
        assertNull(GameDriver.get(new SoundManager(), "player"));
        assertTrue(MainCanvas.debugTag.length() <= 20);
    }

    /**
     * Overrides quit to set a flag only, so the test can see the exit and keep running.
     */
    static class QuitMidlet extends GameMidlet {
        boolean quit;

        public void quit() {
            quit = true;
        }
    }

    @Test
    public void exitAsksThenSavesAndQuitsOnTheFirstRow() throws Exception {
        GameDriver.save(-1);
        // Starts the emulator before the QuitMidlet is made.
        GameDriver.midlet();
        QuitMidlet midlet = new QuitMidlet();
        GameDriver d = new GameDriver(midlet);
        d.toMenu(true);
        d.press(FIRE);
        d.until(1, 3);
        // unlockedLevel is set to 3 at stage select; after the return to the menu, LEFT wraps from
        // 0 to the exit entry, where FIRE opens prompt 20.
        d.set(d.canvas, "unlockedLevel", new Short((short) 3));
        d.press(GameDriver.RIGHT_SOFT);
        d.until(0, 3);
        d.press(LEFT);
        d.press(FIRE);
        assertEquals(20, d.state());
        // FIRE on the prompt's starting row goes back to the menu.
        d.press(FIRE);
        assertEquals(0, d.state());
        // Reopening the prompt, UP to the first row and FIRE quits, saving the byte 3 from
        // unlockedLevel.
        d.press(FIRE);
        d.press(UP);
        assertFalse(midlet.quit);
        d.press(FIRE);
        assertTrue(midlet.quit);
        assertEquals(3, GameDriver.saved());
    }

    @Test
    public void stageSelectStopsAtTheFurthestStage() throws Exception {
        GameDriver.save(5);
        GameDriver d = new GameDriver();
        d.toMenu(true);
        // Byte 5 makes stage 1 the furthest: RIGHT stops there, LEFT stops at 0, and UP moves
        // right like RIGHT.
        d.press(FIRE);
        assertEquals(1, d.shortField("stageIndex"));
        d.press(RIGHT);
        assertEquals(1, d.shortField("stageIndex"));
        d.press(LEFT);
        assertEquals(0, d.shortField("stageIndex"));
        d.press(LEFT);
        assertEquals(0, d.shortField("stageIndex"));
        d.press(UP);
        assertEquals(1, d.shortField("stageIndex"));
        d.press(GameDriver.RIGHT_SOFT);
        d.until(0, 3);
    }

    @Test
    public void preLevelDialogTypesPagesThenShowsLevelAndQuota() throws Exception {
        GameDriver.save(7);
        GameDriver d = new GameDriver();
        d.toMenu(true);
        // Byte 7 continues to stage select; FIRE opens dialog state 2 for level 3.
        d.press(FIRE);
        d.press(FIRE);
        assertEquals(2, d.state());
        assertEquals(3, d.shortField("levelNum"));
        TextPager pager = (TextPager) d.field("dialogBox");
        String[] lines = (String[]) GameDriver.get(pager, "lines");
        // visibleEnd stays 0 while the text types in, and three frames leave three characters
        // shown.
        assertEquals(0, GameDriver.get(pager, "visibleEnd"));
        d.frames(3);
        assertEquals(0, GameDriver.get(pager, "visibleEnd"));
        assertEquals(3, GameDriver.get(pager, "charsShown"));
        // FIRE during typing sets dialogWaiting with dialogCharIndex still 0; FIRE again goes to
        // page 1 or, when there is none, to the level text.
        d.press(FIRE);
        assertEquals(Boolean.TRUE, d.field("dialogWaiting"));
        assertEquals(0, d.shortField("dialogCharIndex"));
        d.press(FIRE);
        // the next page, or past the last one the level text from its first page
        assertTrue(1 == d.shortField("dialogCharIndex") || Boolean.TRUE.equals(d.field("dialogShown")));
        // Presses FIRE until dialogShown, at most 20 times.
        for (int i = 0; i < 20 && Boolean.FALSE.equals(d.field("dialogShown")); i++) {
            d.press(FIRE);
        }
        lines = (String[]) GameDriver.get(pager, "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        // The joined level text holds both fixed marker strings after its start, with no %d left
        // over.
        assertTrue(text.toString(), text.toString().indexOf("\u7b2c3") > 0);
        assertTrue(text.toString(), text.toString().indexOf("\u7b54\u5bf916\u4e2a") > 0);
        assertTrue(text.toString().indexOf("%d") < 0);
        String[] two = { "a%d", "%d b %d", "none" };
        // Each string takes the replacements in order, starting again with each string: "a%d"
        // becomes "a1", "%d b %d" becomes "1 b 2", and "none" has no match.
        StringUtil.replaceAll(two, new String[] { "%d", "%d" }, new String[] { "1", "2" });
        assertEquals("a1 1 b 2 none", two[0] + " " + two[1] + " " + two[2]);
        // readDialog pages until the state leaves 2, and loading (3) follows.
        d.readDialog();
        assertEquals(3, d.state());
    }
}
