/*
 * Plays levels through a GameDriver, from the menu through stage select, the dialogs and loading
 * to play and the result. Each test first writes the saved byte with GameDriver.save, because the
 * canvas reads progress when it is made. It then builds a driver and goes to the menu with toMenu.
 * After that it drives keys and frames and reads MainCanvas and GameScreen fields by reflection.
 * The states checked are the canvas's screenState values, and GameDriver.saved reads the byte back
 * after a level ends.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A level from stage select to its result, through MainCanvas. */
public class LevelTest {
    private static final int FIRE = GameDriver.FIRE;

    @Test
    public void loadingTakes36StepsThenCountsDown() throws Exception {
        // With -1 the store is deleted, so the menu opens on entry 0 and FIRE goes to stage select
        // without the wipe question that MenuTest shows.
        GameDriver.save(-1);
        GameDriver d = new GameDriver();
        d.toMenu(false);
        // The first FIRE opens stage select (state 1), the second picks stage 0 and opens the
        // pre-level dialog, and readDialog pages it through to state 3.
        d.press(FIRE);
        d.press(FIRE);
        d.readDialog();
        assertEquals(3, d.state());
        int frames = 0;
        // Counts passes until state 3 ends; the cap of 60 stops a stuck load, and the pass whose
        // updateState leaves state 3 is counted too.
        for (; frames < 60 && 3 == d.state(); frames++) {
            d.frame();
        }
        assertEquals(4, d.state());
        assertEquals(36, frames);
        GameScreen w = d.world();
        // Play opens in phase 2, which the loop below follows frame by frame.
        assertEquals(2, w.getPhase());
        AnimationPlayer blink = (AnimationPlayer) GameDriver.get(w, "blinkSprite");
        // Starts the record with the frame shown when play begins; a digit is added only when the
        // frame changes, and the char compare needs single-digit frames, as the expected "0123"
        // has.
        StringBuffer seen = new StringBuffer("" + blink.getCurrentFrame());
        for (int i = 0; i < 120 && 2 == w.getPhase(); i++) {
            d.frame();
            if (2 == w.getPhase() && seen.charAt(seen.length() - 1) != (char) ('0' + blink.getCurrentFrame())) {
                seen.append(blink.getCurrentFrame());
            }
        }
        assertEquals("0123", seen.toString());
        // After the countdown ends, phase is 0 or 1, the two values the test accepts.
        assertTrue(w.getPhase() == 0 || w.getPhase() == 1);
        assertTrue(MainCanvas.debugTag.length() <= 20);
    }

    @Test
    public void rightCellCountsAndMovesOnWrongCellFiresAndFiveMissesFireAllOff() throws Exception {
        GameDriver.save(-1);
        GameDriver d = new GameDriver();
        d.toMenu(true);
        // With no save and sound on, the cursor already rests on entry 0, so startLevel presses no
        // RIGHT.
        GameScreen w = d.startLevel(0);
        // five right answers (the quota is six): each counts, and the six mini games of the
        // shuffled order all come up, one after another
        boolean[] seen = new boolean[6];
        // answer(true) moves the cursor onto savedPos and fires, and attemptCount rises by one per
        // right pick. currentActor is read before each answer and once more after the loop, so six
        // boards are recorded.
        for (int i = 1; i <= 5; i++) {
            seen[d.shortField("currentActor")] = true;
            d.answer(true);
            assertEquals(i, d.worldField("attemptCount"));
        }
        seen[d.shortField("currentActor")] = true;
        for (int i = 0; i < 6; i++) {
            assertTrue("mini game " + i, seen[i]);
        }
        // Level id 6 has neither rows nor columns in TileLayout.
        assertEquals(0, TileLayout.getRows(6) + TileLayout.getCols(6));
        // answer(false) steps one column off the saved cell, or one row when the layout has a
        // single column. Each miss adds one to remainingCount while attemptCount stays at 5.
        for (int shots = 1; shots <= 4; shots++) {
            d.answer(false);
            assertEquals(shots, d.worldField("remainingCount"));
        }
        assertEquals(5, d.worldField("attemptCount"));
        // The fifth miss; frames then run, up to 200, until remainingCount falls back to 0.
        d.answer(false);
        for (int i = 0; i < 200 && 0 != d.worldField("remainingCount"); i++) {
            d.frame();
        }
        assertEquals(0, d.worldField("remainingCount"));
        assertEquals(5, d.worldField("attemptCount"));
        assertTrue(MainCanvas.debugTag, MainCanvas.debugTag.length() <= 20);
    }

    @Test
    public void timeUpBelowQuotaLosesAndRetriesTheLevel() throws Exception {
        GameDriver.save(-1);
        GameDriver d = new GameDriver();
        d.toMenu(false);
        GameScreen w = d.startLevel(0);
        // A single right answer keeps attemptCount far below the quota.
        d.answer(true);
        // the next mini game may open with its 3 s preview, when the clock is not looked at
        for (int i = 0; i < 100 && 1 != w.getPhase(); i++) {
            d.frame();
        }
        // passTime moves startTime 60 s back, so the next updateState finds the round's time used
        // up; two frames bring phase 3 with sub-state 4.
        d.passTime(60000);
        d.frames(2);
        assertEquals(3, w.getPhase());
        assertEquals(4, w.getSubState());
        // Two more seconds on the clock move sub-state 4 to 5, with the level not passed.
        d.passTime(2000);
        d.frames(2);
        assertEquals(5, w.getSubState());
        assertFalse(w.getPassed());
        d.until(6, 200);
        // From no save, the failed level still writes byte 0.
        assertEquals(0, GameDriver.saved());
        // Paging the result dialog goes back to loading (3) with levelNum still 1, a retry of the
        // same level.
        d.readDialog();
        assertEquals(3, d.state());
        assertEquals(1, d.shortField("levelNum"));
    }

    @Test
    public void reachingTheQuotaPassesEarlyAndOpensTheNextLevel() throws Exception {
        GameDriver.save(-1);
        GameDriver d = new GameDriver();
        d.toMenu(false);
        GameScreen w = d.startLevel(0);
        // levelQuotas[0][0] is the quota of stage 0, level 1; one right answer is played per unit
        // of it.
        for (int i = 0; i < MainCanvas.levelQuotas[0][0]; i++) {
            // with sound off the sound pattern game is skipped
            assertTrue(5 != d.shortField("currentActor"));
            d.answer(true);
        }
        // The quota is met before time runs out, so the level is passed and phase 3 starts at
        // once.
        assertTrue(w.getPassed());
        assertEquals(3, w.getPhase());
        d.until(6, 200);
        assertEquals(1, GameDriver.saved());
        // Byte 1 is saved; prizeAnim's frame divided by 3, plus 1, gives 1, so frames 0 to 2 would
        // all pass this check.
        assertEquals(1, ((AnimationPlayer) d.field("prizeAnim")).getCurrentFrame() / 3 + 1);
        d.readDialog();
        assertEquals(3, d.state());
        // The next load is for levelNum 2.
        assertEquals(2, d.shortField("levelNum"));
    }

    /** Plays the level in play to a pass: all answers but the last are counted in, the last by key. */
    private static void passLevel(GameDriver d) throws Exception {
        // Sets attemptCount one short of this stage and level's quota; with a quota of 6, for
        // example, the count starts at 5, and one right answer reaches it.
        GameScreen w = d.world();
        int quota = MainCanvas.levelQuotas[d.shortField("stageIndex")][d.shortField("levelNum") - 1];
        GameDriver.set(w, "attemptCount", new Short((short) (quota - 1)));
        d.answer(true);
        assertTrue(w.getPassed());
        d.until(6, 200);
    }

    @Test
    public void levelFiveOfTheFurthestStageOpensTheNextStageWithItsStar() throws Exception {
        // Byte 4 makes the furthest level the last one of stage 0; passing it saves 5 and leaves
        // pendingUnlock set.
        GameDriver.save(4);
        GameDriver d = new GameDriver();
        d.toMenu(false);
        d.startLevel(1);
        passLevel(d);
        assertEquals(5, GameDriver.saved());
        assertEquals(Boolean.TRUE, d.field("pendingUnlock"));
        d.readDialog();
        d.until(1, 40);
        // Stage select now lets RIGHT reach stage 1, and RIGHT_SOFT goes back to the menu.
        d.press(GameDriver.RIGHT);
        assertEquals(1, d.shortField("stageIndex"));
        d.press(GameDriver.RIGHT_SOFT);
        d.until(0, 3);
        // the star of the opened stage plays once on the menu, then is gone
        AnimationPlayer star = ((AnimationPlayer[]) d.field("starAnims"))[0];
        int[] rgb = new int[1];
        int last = 0;
        for (int i = 0; i < 40 && Boolean.TRUE.equals(d.field("pendingUnlock")); i++) {
            last = Math.max(last, star.getCurrentFrame());
            d.frame();
            if (Boolean.TRUE.equals(d.field("pendingUnlock"))) {
                d.screen.getRGB(rgb, 0, 1, 38, 24, 1, 1);
                assertEquals(0xFFE600, rgb[0] & 0xFFFFFF);
            }
        }
        // The star reached its last frame before pendingUnlock cleared, and one frame later the
        // pixel has lost that colour.
        assertEquals(star.getFrameCount() - 1, last);
        assertEquals(Boolean.FALSE, d.field("pendingUnlock"));
        d.frame();
        d.screen.getRGB(rgb, 0, 1, 38, 24, 1, 1);
        assertTrue(0xFFE600 != (rgb[0] & 0xFFFFFF));

    }

    @Test
    public void aPassOnAnEarlierStageLeavesProgressAsItIs() throws Exception {
        // Byte 12 puts continue on stage 2; two LEFTs move stage select to stage 0, which opens at
        // level 1.
        GameDriver.save(12);
        GameDriver d = new GameDriver();
        d.toMenu(false);
        d.press(FIRE);
        d.press(GameDriver.LEFT);
        d.press(GameDriver.LEFT);
        assertEquals(0, d.shortField("stageIndex"));
        d.press(FIRE);
        d.readDialog();
        d.until(4, 60);
        assertEquals(1, d.shortField("levelNum"));
        passLevel(d);
        // Passing an earlier level leaves byte 12 as it was and starts no unlock.
        assertEquals(12, GameDriver.saved());
        assertEquals(Boolean.FALSE, d.field("pendingUnlock"));
    }

    @Test
    public void lastLevelPlaysTheFinaleAndMarksAllCleared() throws Exception {
        // Byte 24 continues to the last level; the pass writes 25, sets allCleared, keeps
        // unlockedStage at 4 and gives prizeAnim as many frames as sprite 158.
        GameDriver.save(24);
        GameDriver d = new GameDriver();
        d.toMenu(false);
        d.startLevel(1);
        passLevel(d);
        assertEquals(25, GameDriver.saved());
        assertEquals(Boolean.TRUE, d.field("allCleared"));
        assertEquals(4, d.shortField("unlockedStage"));
        assertEquals(Boolean.FALSE, d.field("pendingUnlock"));
        AnimationPlayer prize = (AnimationPlayer) d.field("prizeAnim");
        assertEquals(MainCanvas.animLoader.buildSprite(158).getFrameCount(), prize.getFrameCount());
        d.readDialog();
        d.until(1, 40);
        // A fresh driver reads byte 25 back as allCleared, unlockedStage 4 and unlockedLevel 0.
        d = new GameDriver();
        assertEquals(Boolean.TRUE, d.field("allCleared"));
        assertEquals(4, d.shortField("unlockedStage"));
        assertEquals(0, d.shortField("unlockedLevel"));
    }

    @Test
    public void pauseStopsTheClockTogglesMusicAndGoesBackToTheMenu() throws Exception {
        GameDriver.save(-1);
        GameDriver d = new GameDriver();
        d.toMenu(true);
        GameScreen w = d.startLevel(0);
        d.answer(true);
        // LEFT_SOFT in play opens the pause screen, state 7.
        d.press(GameDriver.LEFT_SOFT);
        assertEquals(7, d.state());
        // startTime is read before a 400 ms wait; leaving the pause must push it forward at least
        // that much, so paused time is not counted.
        long start = ((Long) GameDriver.get(w, "startTime")).longValue();
        Thread.sleep(400);
        // DOWN then FIRE turns sound off, and a second FIRE turns it on again.
        d.press(GameDriver.DOWN);
        d.press(FIRE);
        assertFalse(SoundManager.isSoundEnabled());
        d.press(FIRE);
        assertTrue(SoundManager.isSoundEnabled());
        d.press(GameDriver.RIGHT_SOFT);
        assertEquals(4, d.state());
        assertTrue(((Long) GameDriver.get(w, "startTime")).longValue() - start >= 400);
        // hidden and shown with sound off: play goes on at once, the hidden time not counted
        SoundManager.disableSound();
        start = ((Long) GameDriver.get(w, "startTime")).longValue();
        d.canvas.hideNotify();
        d.canvas.showNotify();
        assertEquals(4, d.state());
        // startTime moves at least 1000 ms even though hide and show follow each other at once.
        assertTrue(((Long) GameDriver.get(w, "startTime")).longValue() - start >= 1000);
        SoundManager.enableSound();

        // With sound on, hiding parks the canvas in state 12 and showing opens the pause, 7.
        d.canvas.hideNotify();
        assertEquals(12, d.state());
        d.canvas.showNotify();
        assertEquals(7, d.state());
        // Two DOWNs reach the third pause row; FIRE there gives state 14, which leads back to the
        // menu within 40 frames.
        d.press(GameDriver.DOWN);
        d.press(GameDriver.DOWN);
        d.press(FIRE);
        assertEquals(14, d.state());
        d.until(0, 40);
        assertTrue(MainCanvas.debugTag, MainCanvas.debugTag.length() <= 20);
    }
}
