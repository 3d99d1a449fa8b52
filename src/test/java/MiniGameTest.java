/*
 * Builds each mini game's boards directly, without MainCanvas, by repeating the canvas's load
 * order for a level id and the start of a round. load makes a fresh GameScreen and six
 * SceneHandler objects, attaches and ticks them, and runs loadStage; board resets one handler,
 * builds its board, sets phase 1 and renders a frame. Tests then read the layers: layer 0 as
 * header or hint and layer c + 1 as cell c, which savedCell maps savedPos onto. They check that
 * the saved cell is the right answer. Other tests call helpers of the scenes and parts with chosen
 * inputs.
 */
import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Every level's boards, built the way MainCanvas loads and plays the six mini games
 * (load steps 2 to 13, then onEvent again and again with reset between), and the rules they rest on.
 */
public class MiniGameTest {
    /**
     * Boards built per level in each board test: 12 over 25 levels makes 300 boards per test.
     */
    private static final int BOARDS = 12;
    /**
     * Replaced by every load, so each level starts from a fresh GameScreen.
     */
    private GameScreen world;
    private SceneHandler[] actors;
    /**
     * Only drawn on by board; nothing reads it back.
     */
    private final Graphics screen;

    public MiniGameTest() throws Exception {
        // Starts the emulator's MIDlet, once, before any lcdui image is made here.
        new GameDriver();
        screen = Image.createImage(240, 320).getGraphics();
    }

    /** MainCanvas's load steps 1 to 13 and 16 to 33 for one level id. */
    private void load(int level) {
        world = new GameScreen();
        // The index of each handler here is the n that board takes.
        actors = new SceneHandler[] { new StageScene(), new LevelScreen(), new ShapePuzzleScreen(), new DiceLayout(),
                new PieceAnimator(), new SoundPatternGame() };
        // DiceLayout gets canUse with ShapePuzzleScreen's shape data, so actors[2] has to be
        // entered first.
        actors[0].canEnter(world);
        actors[1].canEnter(world);
        actors[2].canEnter(world);
        actors[3].canUse(world, ((ShapePuzzleScreen) actors[2]).getShapeData());
        actors[4].canEnter(world);
        actors[5].canEnter(world);
        actors[0].onTick(level);
        actors[1].onTick(level);
        // ShapePuzzleScreen ticks with DiceLayout as its child rather than alone.
        actors[2].onChild(actors[3], level);
        actors[3].onTick(level);
        actors[4].onTick(level);
        actors[5].onTick(level);
        // Layer 0 and the frame overlay are set before the loadStage steps.
        world.setLayer0(MainCanvas.animLoader.buildSprite(167));
        world.setFrameOverlay(MainCanvas.animLoader.buildSprite(147));
        for (int step = 16; step < 34; step++) {
            world.loadStage(step, 16);
        }
    }

    /** As state 4 starts mini game n: its board, then a frame drawn. */
    private void board(int n, int level) throws Exception {
        // reset clears the previous board, so one handler can build board after board.
        actors[n].reset();
        world.setDirectDraw(1 == n);
        // ShapePuzzleScreen builds from DiceLayout, so it is called with actors[3].
        if (2 == n) {
            actors[2].onEventFrom(level, world, actors[3]);
        } else {
            actors[n].onEvent(level, world);
        }
        // startGame is passed true only for DiceLayout, n = 3.
        world.startGame(3 == n);
        // phase 1 is forced, the choice phase that answer waits for, so the render skips any
        // preview.
        GameDriver.set(world, "phase", new Short((short) 1));
        world.render(screen);
    }

    private Sprite[] layer(int row) throws Exception {
        // Rows of layerSprites have spare room, and layerCounts gives how many entries of the row
        // are in use, so only those are copied.
        Sprite[] all = ((Sprite[][]) GameDriver.get(world, "layerSprites"))[row];
        int count = ((short[]) GameDriver.get(world, "layerCounts"))[row];
        Sprite[] out = new Sprite[count];
        System.arraycopy(all, 0, out, 0, count);
        return out;
    }

    /** The saved cell, counted row by row. */
    private int savedCell() throws Exception {
        // Row 1, column 2 in a layout with 3 columns is cell 5.
        short[] saved = (short[]) GameDriver.get(world, "savedPos");
        return saved[0] * TileLayout.getCols(world.getLevelId()) + saved[1];
    }

    private static boolean inside(int[] cell, Sprite s) {
        // True when the sprite's rectangle lies wholly in the cell rectangle (x, y, width,
        // height); touching an edge still counts as inside.
        return s.posX >= cell[0] && s.posY >= cell[1] && s.posX + s.width <= cell[0] + cell[2]
                && s.posY + s.height <= cell[1] + cell[3];
    }

    @Test
    public void biggestTotalSavesTheCellWithTheLargestSum() throws Exception {
        for (int level = 1; level <= 25; level++) {
            load(level);
            for (int b = 0; b < BOARDS; b++) {
                board(0, level);
                // With cols columns, cell c has the rectangle grid[c / cols][c % cols].
                int[][][] grid = TileLayout.getGrid(world.getLevelId());
                int cols = grid[0].length;
                int[] sums = new int[grid.length * cols];
                int[] parts = new int[sums.length];
                Vector seen = new Vector();
                // A sprite already met in an earlier row is skipped, so each part counts once. It
                // goes to the last cell whose rectangle holds it, and the assert then requires
                // some cell.
                for (int row = 1; row <= sums.length; row++) {
                    Sprite[] sprites = layer(row);
                    for (int i = 0; i < sprites.length; i++) {
                        if (seen.contains(sprites[i])) {
                            continue;
                        }
                        seen.addElement(sprites[i]);
                        int cell = -1;
                        for (int c = 0; c < sums.length; c++) {
                            if (inside(grid[c / cols][c % cols], sprites[i])) {
                                cell = c;
                            }
                        }
                        assertTrue("level " + level + ": a part outside its cell", cell >= 0);
                        // scaledValue is summed, not value.
                        sums[cell] += ((NumberRange) sprites[i]).scaledValue();
                        parts[cell]++;
                    }
                }
                for (int c = 0; c < sums.length; c++) {
                    // Each cell holds one to three parts, and no cell's sum beats the saved
                    // cell's; ties pass.
                    assertTrue(parts[c] >= 1 && parts[c] <= 3);
                    assertTrue("level " + level, sums[savedCell()] >= sums[c]);
                }
            }
        }
    }

    @Test
    public void pickBestBreaksTiesSplitRectsAndSetRangeClamp() throws Exception {
        load(25);
        StageScene scene = (StageScene) actors[0];
        // Seed 1 makes setRange's random picks repeat from run to run.
        Random random = new Random(1);
        // two cells tie at 10: the first whose part can still grow becomes the larger one
        NumberRange full = new NumberRange();
        // full is pinned to 10..10 inside its allowed 1..10, while grows may reach 20 but starts
        // at 10.
        full.ranged = true;
        full.allowed = new short[] { 1, 10 };
        full.setRange(random, new int[] { 10, 10 });
        NumberRange grows = new NumberRange();
        grows.ranged = true;
        grows.allowed = new short[] { 1, 20 };
        grows.setRange(random, new int[] { 5, 20 });
        grows.value = 10;
        NumberRange low = new NumberRange();
        low.value = 3;
        // Level id 1 gives savedCell two columns.
        world.setLevelId(1);
        // Sums tie at 10 in cells [0][0] and [1][0]. full cannot grow past 10, so grows becomes
        // 11, and its cell [1][0], cell 2 with two columns, is saved.
        GameDriver.call(scene, "pickBest", new Class[] { int[][].class, NumberRange[][][].class, GameScreen.class },
                new Object[] { new int[][] { { 10, 3 }, { 10, 5 } },
                        new NumberRange[][][] { { { full }, { low } }, { { grows }, { low } } }, world });
        assertEquals(2, savedCell());
        assertEquals(11, grows.value);
        // no part can grow: the others shrink and the last tied cell is saved
        NumberRange other = new NumberRange();
        other.value = 10;
        other.maxValue = 10;
        // other is at its max like full, so neither grows: other drops to 9, and the later tied
        // cell, 1, is saved.
        GameDriver.call(scene, "pickBest", new Class[] { int[][].class, NumberRange[][][].class, GameScreen.class },
                new Object[] { new int[][] { { 10, 10 } }, new NumberRange[][][] { { { other }, { full } } }, world });
        assertEquals(1, savedCell());
        assertEquals(9, other.value);
        // clamps: a ranged part keeps to its allowed bounds, a stepped one to the steps inside the range
        assertEquals(10, full.minValue);
        assertEquals(10, full.maxValue);
        // A range outside the allowed 1..10 leaves full at 10.
        full.setRange(random, new int[] { 30, 40 });
        assertEquals(10, full.value);
        // Over 30 random rounds a stepped part takes only 1, 2 or 5 as these asserts allow. Within
        // 2..4 only 2 fits, and within 2..5 either end. When 3..4 holds no step, any of the three
        // may come.
        SteppedNumber stepped = new SteppedNumber(MainCanvas.animLoader.buildSprite(1));
        for (int i = 0; i < 30; i++) {
            stepped.setRange(random, new int[] { 2, 4 });
            assertEquals(2, stepped.value);
            stepped.setRange(random, new int[] { 2, 5 });
            assertTrue(2 == stepped.value || 5 == stepped.value);
            // scaledValue is the value itself or ten times it.
            assertTrue(stepped.scaledValue() == stepped.value || stepped.scaledValue() == 10 * stepped.value);
            // no step inside 3..4: any step may come
            stepped.setRange(random, new int[] { 3, 4 });
            assertTrue(1 == stepped.value || 2 == stepped.value || 5 == stepped.value);
        }
        // three parts: area 0 keeps a whole half, the other two share the rest
        for (int split = 0; split < 2; split++) {
            // A 100×60 rectangle in three areas, for split 0 and 1: area 0 gets 3000, half of
            // 6000, and all three areas add up to the whole 6000.
            int[][] areas = (int[][]) GameDriver.call(scene, "splitRects", new Class[] { int[].class, int.class, int.class },
                    new Object[] { new int[] { 0, 0, 100, 60 }, new Integer(3), new Integer(split) });
            assertEquals(100 * 60 / 2, areas[0][2] * areas[0][3]);
            assertEquals(100 * 60, areas[0][2] * areas[0][3] + areas[1][2] * areas[1][3] + areas[2][2] * areas[2][3]);
        }
    }

    /** Pieces a panel shows: loose pieces (not the pair's centre), grouped layouts and the ball. */
    private int pieces(Sprite[] sprites) throws Exception {
        // A WanderingSprite counts once unless it shows the last frame of LevelScreen's
        // pairSprite. A SlotAssigner counts each of its values and a PartGroup its size, while
        // other sprites add nothing.
        int total = 0;
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] instanceof WanderingSprite) {
                AnimationPlayer sheet = (AnimationPlayer) GameDriver.get(sprites[i], "sheet");
                short index = ((Short) GameDriver.get(sprites[i], "index")).shortValue();
                if (!(sheet == GameDriver.get(actors[1], "pairSprite") && index == sheet.getFrameCount() - 1)) {
                    total++;
                }
            } else if (sprites[i] instanceof SlotAssigner) {
                total += ((SlotAssigner) sprites[i]).values.length;
            } else if (sprites[i] instanceof PartGroup) {
                total += ((PartGroup) sprites[i]).getSize();
            }
        }
        return total;
    }

    @Test
    public void moreOrLessSavesThePanelWithMorePieces() throws Exception {
        boolean grouped = false;
        for (int level = 1; level <= 25; level++) {
            load(level);
            for (int b = 0; b < BOARDS; b++) {
                board(1, level);
                // Layers 1 and 2 are the two panels; cell 0 is saved when the top has more pieces,
                // otherwise cell 1.
                Sprite[] top = layer(1), bottom = layer(2);
                int a = pieces(top), c = pieces(bottom);
                // two balls may weigh the same (group 1 is saved then); piece counts never tie
                assertTrue("level " + level, a != c || top[0] instanceof PartGroup);
                assertEquals(a > c ? 0 : 1, savedCell());
                // grouped records whether any board put a SlotAssigner in the top panel, and the
                // test needs at least one over all levels.
                for (int i = 0; i < top.length; i++) {
                    grouped |= top[i] instanceof SlotAssigner;
                }
            }
        }
        assertTrue(grouped);
    }

    @Test
    public void pickEmptyCellAndSlotAssignerCaps() throws Exception {
        load(1);
        // Fills 23 of the 24 entries of a 4×6 grid with 1, leaving [3][5] at 0. The cell returned
        // is {5, 3}: column first, then row.
        int[][] regions = new int[4][6];
        for (int i = 0; i < 23; i++) {
            regions[i / 6][i % 6] = 1;
        }
        int[] cell = (int[]) GameDriver.call(actors[1], "pickEmptyCell", new Class[] { int[][].class }, new Object[] { regions });
        assertEquals(5, cell[0]);
        assertEquals(3, cell[1]);
        // With [3][5] set to 2 no entry is 0, and null comes back.
        regions[3][5] = 2;
        assertNull(GameDriver.call(actors[1], "pickEmptyCell", new Class[] { int[][].class }, new Object[] { regions }));
        AnimationPlayer stone = MainCanvas.animLoader.buildSprite(17);
        for (int i = 0; i < 20; i++) {
            // Built 20 times with fresh random sources: filled is 2 each time and the usage array
            // repeats {1, 3}.
            SlotAssigner s = new SlotAssigner(stone, stone, 0, 1, new int[] { 2, 3 }, 2, new int[] { 1, 3 }, 6,
                    new RandomUtil(), 30, 20);
            assertEquals(2, s.getFilled());
            assertEquals(1, s.getUsage()[0]);
            assertEquals(3, s.getUsage()[1]);
        }
    }

    @Test
    public void turnedShapeSavesTheTileThatTheHintShows() throws Exception {
        boolean dice = false;
        for (int level = 1; level <= 25; level++) {
            load(level);
            for (int b = 0; b < BOARDS; b++) {
                board(2, level);
                // The hint is layer 0's first sprite; each cell's first sprite holds its shown
                // tile in anchor.
                Sprite hint = layer(0)[0];
                int count = TileLayout.getRows(world.getLevelId()) * TileLayout.getCols(world.getLevelId());
                for (int cell = 0; cell < count; cell++) {
                    Sprite tile = (Sprite) GameDriver.get(layer(cell + 1)[0], "anchor");
                    boolean same;
                    // Dice hints compare by offset, other tiles by which and by the identical src
                    // object.
                    if (hint instanceof AnimatedTile) {
                        dice = true;
                        same = ((AnimatedTile) hint).offset == ((AnimatedTile) tile).offset;
                    } else {
                        same = GameDriver.get(hint, "which").equals(GameDriver.get(tile, "which"))
                                && GameDriver.get(hint, "src") == GameDriver.get(tile, "src");
                    }
                    // The saved cell, and only that cell, matches the hint.
                    assertEquals("level " + level + " cell " + cell, cell == savedCell(), same);
                }
            }
        }
        // At least one dice hint must come up over all levels.
        assertTrue(dice);
    }

    /** What a dice tile shows, and where in its rectangle. */
    private static String look(Sprite s, int[] rect) {
        // Mode 0 reports the slice offset; other modes report frame and position relative to rect,
        // so the same picture in another rectangle reads the same.
        AnimatedTile t = (AnimatedTile) s;
        if (0 == t.state.mode) {
            return "slice " + t.offset;
        }
        return t.currentFrame + "@" + (t.posX - rect[0]) + "," + (t.posY - rect[1]);
    }

    private String looks(Sprite[] tiles, int[] rect) {
        String[] all = new String[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            all[i] = look(tiles[i], rect);
        }
        // Sorting makes the order of tiles in a layer irrelevant.
        java.util.Arrays.sort(all);
        return java.util.Arrays.asList(all).toString();
    }

    @Test
    public void rememberThePictureSavesTheGroupThatMatchesTheHeader() throws Exception {
        boolean[] modes = new boolean[3];
        for (int level = 1; level <= 25; level++) {
            load(level);
            for (int b = 0; b < BOARDS; b++) {
                board(3, level);
                DiceLayout dice = (DiceLayout) actors[3];
                // Records which of the three DiceLayout modes came up; all must appear.
                modes[dice.mode] = true;
                int size = world.getLevelId();
                // The level id serves as the size for computeRect and computeGrid, and the header
                // is read against the rectangle from computeRect.
                String header = looks(layer(0), TileLayout.computeRect(size, false));
                int[][][] grid = TileLayout.computeGrid(size, false);
                // groupCount equals the grid's cell count, and the saved group's picture equals
                // the header's.
                assertEquals(dice.groupCount, grid.length * grid[0].length);
                int cell = savedCell();
                assertEquals("level " + level, header, looks(layer(cell + 1), grid[cell / grid[0].length][cell % grid[0].length]));
            }
        }
        assertTrue(modes[0] && modes[1] && modes[2]);
        // the preview: timed, the header alone for three seconds
        GameDriver.set(world, "phase", new Short((short) 0));
        world.update();
        assertEquals(0, world.getPhase());
        GameDriver.set(world, "lastCheckTime", new Long(System.currentTimeMillis() - 3001));
        world.update();
        assertEquals(1, world.getPhase());
    }

    @Test
    public void diceCodeFamiliesPatternsAndGroupsDiffer() throws Exception {
        load(1);
        DiceLayout dice = (DiceLayout) actors[3];
        // Each code from 38 to 53 is used as firstCode, with 2 and then 4 groups.
        int[] families = { 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53 };
        for (int f = 0; f < families.length; f++) {
            for (int groups = 2; groups <= 4; groups += 2) {
                dice.groupCount = groups;
                dice.started = true;
                dice.firstCode = families[f];
                int[] codes = dice.buildCodes();
                // buildCodes ends with firstCode, and the codes before it split into equal slices
                // of step = (length - 1) / groups; 13 codes and 4 groups give step 3.
                assertEquals(families[f], codes[codes.length - 1]);
                int step = (codes.length - 1) / groups;
                for (int g = 1; g < groups; g++) {
                    boolean differs = false;
                    for (int i = 0; i < step; i++) {
                        // differs turns true once any position of group g differs from group 0.
                        differs |= codes[i] != codes[g * step + i];
                        if (41 == families[f]) {
                            // each range repeats one row of its preset, so groups may be equal
                            assertTrue(row41(i, codes[i]) >= 0);
                            assertEquals(row41(i, codes[i]), row41(i, codes[g * step + i]));
                        }
                    }
                    // Codes 50 and 41 may give groups equal to group 0.
                    assertTrue("code " + families[f], differs || 50 == families[f] || 41 == families[f]);
                }
            }
        }
        // permutations(6, 4) gives four rows whose first entries all differ.
        int[][] perms = dice.permutations(6, 4);
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                assertTrue(perms[i][0] != perms[j][0]);
            }
        }
        // freeSlots for {1, 3} gives {10, 12}.
        assertEquals("[10, 12]", java.util.Arrays.toString(dice.freeSlots(new int[] { 1, 3 })));
        // With flip 0 and two groups, for 2 to 4 per group, row 1 of the pattern holds only
        // indices 0 to per - 1.
        dice.candidateCodes = new int[] { 23, 28, 29, 34, 37, 24, 25, 26, 27, 30, 31, 1, 2, 3, 4 };
        dice.flip = 0;
        for (int per = 2; per <= 4; per++) {
            dice.perGroup = per;
            dice.groupCount = 2;
            int[][] pattern = dice.buildPattern();
            for (int i = 0; i < per; i++) {
                assertTrue(pattern[1][i] >= 0 && pattern[1][i] < per);
            }
        }
        // Mode 2, three per group, four groups, 20 tries. Slots 12 to 23 hold 1 to 13. No group
        // repeats group 0 in both its first triple and its triple from slot 12 on.
        dice.candidateCodes = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 23, 28, 29, 34, 37, 24, 25, 26, 27, 30, 31 };
        dice.mode = 2;
        dice.perGroup = 3;
        dice.extra = 2;
        dice.groupCount = 4;
        for (int i = 0; i < 20; i++) {
            int[] groups = dice.buildGroups();
            for (int slot = 12; slot < 24; slot++) {
                assertTrue(groups[slot] >= 1 && groups[slot] <= 13);
            }
            for (int g = 1; g < 4; g++) {
                assertFalse(groups[0] == groups[g * 3] && groups[1] == groups[g * 3 + 1] && groups[2] == groups[g * 3 + 2]
                        && groups[12] == groups[12 + g * 3] && groups[13] == groups[13 + g * 3] && groups[14] == groups[14 + g * 3]);
            }
        }
    }

    /** The row of code 41's preset for range i that holds value v, or -1. */
    private static int row41(int i, int v) {
        // Rows of code 41's preset for each range; the test requires each code to fall in a row,
        // and the same row for group g as for group 0.
        int[][][] preset = { { { 0 } }, { { 1, 3 }, { 2, 4, 5 } }, { { 7, 9 }, { 6, 8, 10 } },
                { { 11, 16 }, { 12, 13, 14, 15 }, { 17, 18 } } };
        for (int row = 0; row < preset[i].length; row++) {
            for (int k = 0; k < preset[i][row].length; k++) {
                if (v == preset[i][row][k]) {
                    return row;
                }
            }
        }
        return -1;
    }

    @Test
    public void missingPieceSavesTheCandidateThatTheTargetLacks() throws Exception {
        boolean small = false, large = false, single = false, four = false;
        for (int level = 1; level <= 25; level++) {
            load(level);
            for (int b = 0; b < BOARDS; b++) {
                board(4, level);
                PieceAnimator scene = (PieceAnimator) actors[4];
                // The target is layer 0's first sprite. Only the saved cell's tile has its index,
                // and each tile's span, centred on x, stays within its grid cell.
                SpriteTile target = (SpriteTile) layer(0)[0];
                int[][][] grid = TileLayout.getGrid(world.getLevelId());
                for (int cell = 0; cell < scene.count; cell++) {
                    SpriteTile tile = (SpriteTile) layer(cell + 1)[0];
                    assertEquals(cell == savedCell(), tile.index == target.index);
                    int[] rect = grid[cell / grid[0].length][cell % grid[0].length];
                    assertTrue(tile.x - tile.width / 2 >= rect[0] && tile.x + tile.width / 2 <= rect[0] + rect[2]);
                }
                // A rotatable target's frames never include its own index.
                if (target.rotatable) {
                    for (int i = 0; i < target.frames.length; i++) {
                        assertTrue(target.frames[i] != target.index);
                    }
                }
                // The flags show that rotatable and fixed targets, a single rotatable one and a
                // four-cell board all came up over the levels.
                small |= target.rotatable;
                large |= !target.rotatable;
                single |= scene.isSingle && target.rotatable;
                four |= 4 == scene.count;
            }
        }
        assertTrue(small && large && single && four);
    }

    @Test
    public void slotMaskOffsetsAndTurnedTilesDrawInTheirCells() throws Exception {
        load(17);
        PieceAnimator scene = (PieceAnimator) actors[4];
        // Level 17's mask for (0, 5) is {4, 6, 7, 16}, the one for (2, 3) has 8 entries, and
        // getOffset(3, 4) is {1, 1}.
        assertEquals("[4, 6, 7, 16]", java.util.Arrays.toString(scene.getSlotMask(0, 5)));
        assertEquals(8, scene.getSlotMask(2, 3).length);
        assertEquals("[1, 1]", java.util.Arrays.toString(scene.getOffset(3, 4)));
        // every relative turn and flip draws the tile inside its own cell, nowhere else
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        for (int turn = 0; turn < 4; turn++) {
            for (int flip = 0; flip < 2; flip++) {
                // Builds boards until one is single, with four cells and a first piece id of at
                // most 17.
                do {
                    board(4, 17);
                } while (!scene.isSingle || 4 != scene.count || scene.pieceIds[0] > 17);
                // The slot after the answer's gets its angle turned by turn and its flip toggled
                // by flip, covering all eight combinations.
                int other = (scene.slot + 1) % 4;
                SpriteTile tile = (SpriteTile) layer(other + 1)[0];
                tile.angles[other] = (tile.angles[scene.slot] + turn) % 4;
                tile.rotations[other] = (tile.rotations[scene.slot] + flip) % 2;
                // Clears to black, so every nonzero pixel comes from the tile.
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                tile.drawRotated(g, tile.index + 8, tile.x, tile.y, other);
                int[] rgb = new int[240 * 320];
                image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
                int[] cell = scene.frameRects[other];
                int lit = 0;
                // Pixel i sits at x = i % 240, y = i / 240. Every lit pixel must fall inside
                // frameRects[other], and at least width × height of them must be lit.
                for (int i = 0; i < rgb.length; i++) {
                    if ((rgb[i] & 0xFFFFFF) != 0) {
                        int x = i % 240, y = i / 240;
                        assertTrue("turn " + turn + " flip " + flip, x >= cell[0] && x < cell[0] + cell[2] && y >= cell[1] && y < cell[1] + cell[3]);
                        lit++;
                    }
                }
                assertTrue(lit >= tile.width * tile.height);
            }
        }
    }

    @Test
    public void soundPatternPlaysTheSavedColumnAndColumnsDifferByOneSound() throws Exception {
        for (int level = 1; level <= 25; level++) {
            load(level);
            for (int b = 0; b < BOARDS; b++) {
                board(5, level);
                SoundPatternGame game = (SoundPatternGame) actors[5];
                // The column played is the saved cell.
                assertEquals(game.playColumn, savedCell());
                for (int col = 0; col < game.column; col++) {
                    int pauses = 0, differ = 0;
                    int[] cells = game.cellIds[col];
                    // 3 marks a pause, which is never first or last, and each column has
                    // special_count of them. With pauses removed, each column differs from column
                    // 0 in exactly one place.
                    assertTrue(3 != cells[0] && 3 != cells[cells.length - 1]);
                    int[] first = without(game.cellIds[0]), mine = without(cells);
                    for (int j = 0; j < cells.length; j++) {
                        pauses += 3 == cells[j] ? 1 : 0;
                    }
                    for (int j = 0; j < mine.length; j++) {
                        differ += mine[j] != first[j] ? 1 : 0;
                    }
                    assertEquals(game.special_count, pauses);
                    // every column is column 0 but for one sound, each at its own position
                    assertEquals(0 == col ? 0 : 1, differ);
                }
            }
        }
        // polled each frame, the played column sounds once per cell, pauses silent, then done
        SoundManager.enableSound();
        SoundPatternGame game = (SoundPatternGame) actors[5];
        Vector heard = new Vector();
        TileRenderer.animTime = -1;
        for (int i = 0; i < 400 && !game.isDone(); i++) {
            if (TileRenderer.animTime != -1) {
                heard.addElement(new Integer(TileRenderer.animTime));
                TileRenderer.animTime = -1;
            }
            Thread.sleep(20);
        }
        assertTrue(game.isDone());
        Vector expected = new Vector();
        int[] played = without(game.cellIds[game.playColumn]);
        for (int j = 0; j < played.length; j++) {
            // Cell value v of the played column is heard as 5 + soundGroup × 3 + v, in order:
            // group 1 and value 2 give 10.
            expected.addElement(new Integer(5 + game.soundGroup * 3 + played[j]));
        }
        assertEquals(expected, heard);
    }

    private static int[] without(int[] cells) {
        // Drops every 3 and keeps the order; the first pass sizes the result.
        int n = 0;
        for (int i = 0; i < cells.length; i++) {
            n += 3 == cells[i] ? 0 : 1;
        }
        int[] out = new int[n];
        for (int i = 0, j = 0; i < cells.length; i++) {
            if (3 != cells[i]) {
                out[j++] = cells[i];
            }
        }
        return out;
    }

    @Test
    public void generateTablePickDifferentAndAllEqual() throws Exception {
        SoundPatternGame game = new SoundPatternGame();
        for (int i = 0; i < 20; i++) {
            // Three rows of two distinct values, the first at least 0 and the second below 5.
            int[][] table = game.generateTable(5, 3, 2);
            for (int r = 0; r < 3; r++) {
                assertTrue(table[r][0] != table[r][1] && table[r][0] >= 0 && table[r][1] < 5);
            }
            // From {1, 1, 2}, 2 is the only value other than 1; {1, 1} has none, and 1 comes back.
            assertEquals(2, game.pickDifferent(new int[] { 1, 1, 2 }, 1));
        }
        assertEquals(1, game.pickDifferent(new int[] { 1, 1 }, 1));
        assertTrue(game.allEqual(new int[] { 2, 2, 2 }));
        assertFalse(game.allEqual(new int[] { 2, 0, 2 }));
    }
}
