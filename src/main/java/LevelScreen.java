/*
 * Builds one round in which two grid cells are filled with randomly counted pieces, and the index
 * of the cell with the larger total is passed to the controller through setSavedPos. canEnter
 * loads the level table. onTick builds only the sprites for kinds that the given level lists.
 * onEvent then picks one kind, draws counts for both sides, and places optional layout blocks and
 * loose pieces into the controller's two layers. onEvent reads sprites that onTick built, so
 * onTick must run for that level first. The ball kind is handled by layoutPair, which builds two
 * part groups instead.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class LevelScreen extends SceneHandler {
    private RandomUtil rng;
    /**
     * Loaded in canEnter; negative keys give each kind's id and, under -11, the per-level
     * settings.
     */
    private FrameTable levelData;

    private AnimationPlayer wallSprite;
    /**
     * The three part sprites used by layoutPair for the ball kind.
     */
    private AnimationPlayer[] frameSprites;
    private AnimationPlayer pairSprite;
    private AnimationPlayer bonusSprite;
    private AnimationPlayer pegSprite;
    private AnimationPlayer ringSprite;
    private AnimationPlayer markerSprite;
    private AnimationPlayer stoneSprite;
    private AnimationPlayer shadowSprite;
    private AnimationPlayer backSprite;
    private AnimationPlayer capSprite;
    private AnimationPlayer ghostSprite;

    /**
     * Two off-screen images sized from the first grid cell; onEvent creates them and reset clears
     * them. Being static, they are shared by all instances.
     */
    public static Image[] buffers = new Image[2];

    public LevelScreen() {
    }

    /**
     * Always returns true. If the resource fails to load, the stack trace is printed and levelData
     * stays null.
     */
    public boolean canEnter(GameScreen controller) {
        frameSprites = new AnimationPlayer[3];
        rng = new RandomUtil();

        try {
            levelData = new AnimationResource("/more_or_less.eld").getAnimation();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return true;
    }

    /**
     * Compares each kind id listed for this level with the kind ids stored in levelData and builds
     * only the matching sprites. Sprites of unlisted kinds keep whatever they held before. Both
     * stone and ring also need shadowSprite.
     */
    public void onTick(int canvasState) {
        int[] activeTypes = levelData.getChild(-11).getChild(canvasState).getChild(-12).getIds();
        backSprite = MainCanvas.animLoader.buildSprite(68);
        for (int i = 0; i < activeTypes.length; i++) {
            if (levelData.getValue(-3) == activeTypes[i]) {
                stoneSprite = MainCanvas.animLoader.buildSprite(17);
                shadowSprite = MainCanvas.animLoader.buildSprite(85);
            } else if (levelData.getValue(-8) == activeTypes[i]) {
                wallSprite = MainCanvas.animLoader.buildSprite(20);
            } else if (levelData.getValue(-18) == activeTypes[i]) {
                ringSprite = MainCanvas.animLoader.buildSprite(18);
                shadowSprite = MainCanvas.animLoader.buildSprite(85);
            } else if (levelData.getValue(0) == activeTypes[i]) {
                frameSprites[0] = MainCanvas.animLoader.buildSprite(21);
                frameSprites[1] = MainCanvas.animLoader.buildSprite(22);
                frameSprites[2] = MainCanvas.animLoader.buildSprite(23);
            } else if (levelData.getValue(-2) == activeTypes[i]) {
                pairSprite = MainCanvas.animLoader.buildSprite(25);
            } else if (levelData.getValue(-10) == activeTypes[i]) {
                pegSprite = MainCanvas.animLoader.buildSprite(26);
            } else if (levelData.getValue(-20) == activeTypes[i]) {
                bonusSprite = MainCanvas.animLoader.buildSprite(19);
            } else if (levelData.getValue(-6) == activeTypes[i]) {
                markerSprite = MainCanvas.animLoader.buildSprite(27);
            } else if (levelData.getValue(-7) == activeTypes[i]) {
                capSprite = MainCanvas.animLoader.buildSprite(175);
            } else if (levelData.getValue(-5) == activeTypes[i]) {
                ghostSprite = MainCanvas.animLoader.buildSprite(176);
            }
        }
    }

    public void reset() {
        buffers[0] = null;
        buffers[1] = null;
    }

    /**
     * Sets the controller's level id to 0 before reading the grid for that id; each cell
     * confs[i][j] is read as {x, y, width, height}.
     */
    public void onEvent(int activeLevel, GameScreen controller) {
        controller.setLevelId(0);

        int[][][] confs = TileLayout.getGrid(controller.getLevelId());
        buffers[0] = Image.createImage(confs[0][0][2], confs[0][0][3]);
        buffers[1] = Image.createImage(confs[0][0][2], confs[0][0][3]);

        controller.setOverlay(backSprite, 0);

        FrameTable active = levelData.getChild(-11).getChild(activeLevel);

        // Number of kind ids listed for this level; one of them is drawn at random below.
        int typeCount = active.getChild(-12).size();
        // range of the random piece counts
        int stepX = active.getValue(-15);
        int stepY = active.getValue(-17);
        // number of extra kinds mixed in
        int extraKinds = active.getValue(-14);
        // These two tags are compared with levelData keys -19, -1 and -4 to turn on cell padding,
        // shared frames and position jitter for this level.
        int levelTag = active.getChild(-16).getValue(1);
        int secondTag = active.getChild(-16).getValue(2);
        int mirror = active.getValue(-13);
        AnimationPlayer choiceSprite = null;
        int sType = active.getChild(-12).getValue(rng.randomInt(1, typeCount));

        if (levelData.getValue(-3) == sType) { // stone
            choiceSprite = stoneSprite;
        } else if (levelData.getValue(-8) == sType) { // wall
            choiceSprite = wallSprite;
        } else if (levelData.getValue(-18) == sType) { // ring
            choiceSprite = ringSprite;
        } else if (levelData.getValue(0) == sType) { // ball
            layoutPair(controller);
            return;
        } else if (levelData.getValue(-2) == sType) { // pair
            choiceSprite = pairSprite;
        } else if (levelData.getValue(-10) == sType) { // peg
            choiceSprite = pegSprite;
        } else if (levelData.getValue(-20) == sType) { // bonus
            choiceSprite = bonusSprite;
        } else if (levelData.getValue(-6) == sType) { // marker
            choiceSprite = markerSprite;
        } else if (levelData.getValue(-7) == sType) { // cap
            choiceSprite = capSprite;
        } else if (levelData.getValue(-5) == sType) {
            choiceSprite = ghostSprite;
        }

        // Layout blocks are built only for ring and stone, so mirror is cleared for every other
        // kind.
        if (choiceSprite != ringSprite && choiceSprite != stoneSprite) {
            mirror = 0;
        }

        int[] pickFrames = null;
        int maxCount;
        int fcount;

        // Pair sprites use one frame per kind, and the last frame is kept for the center piece; 11
        // frames give (11 - 1) / 1 / 2 = 5 kinds. Other kinds use blocks of three frames, so 12
        // frames give 4 kinds, with kind k owning frames 3k to 3k + 2.
        if (pairSprite == choiceSprite) {
            maxCount = 1;
            fcount = (choiceSprite.getFrameCount() - 1) / maxCount / 2;
        } else {
            maxCount = 3;
            fcount = choiceSprite.getFrameCount() / maxCount;
        }

        int baseFrame;
        if (extraKinds != 0) {
            // The first entry is the base kind and the next extraKinds entries are the extra kinds,
            // so fcount must be at least extraKinds + 1.
            int[] pieceFirst = rng.shuffledRange(0, fcount);
            baseFrame = pieceFirst[0];
            pickFrames = new int[extraKinds];
            for (int n = 0; n < pickFrames.length; n++) {
                pickFrames[n] = pieceFirst[n + 1];
            }
        } else {
            // With no extras, only a base kind index from 0 to fcount - 1 is drawn.
            baseFrame = rng.randomInt(0, fcount - 1);
        }

        // tallies holds the base-kind count for side 0 and side 1; inSlots holds each side's
        // extra-kind counts.
        int[] tallies = {0, 0};
        int[][] inSlots = new int[2][];
        randomizeCounts(tallies, inSlots, stepX, stepY, pickFrames);

        int totalFront = totalCount(tallies, inSlots, 0);
        int totalBack = totalCount(tallies, inSlots, 1);

        // both sides must not hold the same total
        if (totalFront == totalBack) {
            int which = rng.randomInt(0, 1);
            int oldTotal = totalCount(tallies, inSlots, 0);
            // This moves one side's base count by 1, which always makes the totals differ. At the
            // lowest possible total (for example extraKinds 1 and stepX 2 gives 4) it can only
            // increase, and at the highest it can only decrease, so the total stays within range.
            if ((extraKinds + 1) * stepX == oldTotal) {
                tallies[which]++;
            } else if ((extraKinds + 1) * stepY == oldTotal) {
                tallies[which]--;
            } else {
                int coin = rng.randomInt(0, 1);
                if (0 == coin) {
                    tallies[which]++;
                } else {
                    tallies[which]--;
                }
            }
        }
        controller.clearLayers();
        int savedLayer;
        int totalA = totalCount(tallies, inSlots, 0);
        int totalB = totalCount(tallies, inSlots, 1);
        // The totals differ at this point, so savedLayer is the side with the larger total.
        if (totalA < totalB) {
            savedLayer = 1;
        } else {
            savedLayer = 0;
        }

        controller.setSavedPos(0, savedLayer);

        // picked indexes tallies and inSlots, which have two entries, so the grid may hold at most
        // two cells in all, such as one row of two or two rows of one.
        for (int i = 0; i < confs.length; i++) {
            for (int j = 0; j < confs[i].length; j++) {
                // When the tag matches, each cell grows by a twentieth of its width on every side.
                // The width is used for both axes, so a 120-wide cell moves up and left by 6 and
                // gains 12 in both width and height.
                if (levelData.getValue(-19) == levelTag
                        || levelData.getValue(-19) == secondTag) {
                    int[] padUnit = confs[i][j];
                    padUnit[0] = padUnit[0] - confs[i][j][2] / 20;
                    padUnit[1] = padUnit[1] - confs[i][j][2] / 20;
                    padUnit[2] = padUnit[2] + confs[i][j][2] / 10;
                    padUnit[3] = padUnit[3] + confs[i][j][2] / 10;
                    confs[i][j] = padUnit;
                }

                int picked = i * confs[i].length + j;
                // occupancy of the 6 x 4 cell grid
                int[][] regions = new int[4][6];
                // ratX is below 6, so gridX is 0 and cellW is the width divided by 6, rounded
                // down; a 125-wide cell gives cellW 20. The height is split into 4 rows the same
                // way.
                int ratX = confs[i][j][2] % 6;
                int gridX = ratX / 6;
                int ratY = confs[i][j][3] % 4;
                int gridY = ratY / 4;
                int cellW = confs[i][j][2] / 6 + gridX;
                int cellH = confs[i][j][3] / 4 + gridY;
                // Layout blocks are placed first and their cells marked, so loose pieces placed
                // later avoid them.
                if (1 == mirror) {
                    int allowGaps = 0;
                    int allowSpan = 0;
                    int allowCells = 0;
                    // produce a random value to choose the direction of the pattern
                    int roll = rng.randomInt(0, 2);
                    SlotAssigner[] parts;
                    int dcount;
                    // Roll 2 gives one block of random shape placed anywhere. Roll 0 gives one
                    // block of shape 0 in the top half. Roll 1 gives two blocks of shape 1, one in
                    // each half of the columns. dcount indexes the unit limits and is passed to
                    // the block's constructor.
                    if (2 == roll) {
                        parts = new SlotAssigner[1];
                        dcount = rng.randomInt(0, 2);
                    } else {
                        dcount = roll;
                        if (0 == roll) {
                            parts = new SlotAssigner[1];
                        } else {
                            parts = new SlotAssigner[2];
                        }
                    }

                    short minUnits;
                    short maxUnits;
                    if (stoneSprite == choiceSprite) {
                        minUnits = PanelLayout.MIN_UNITS[dcount];
                        maxUnits = PanelLayout.MAX_UNITS[dcount];
                    } else {
                        minUnits = SpriteRow.MIN_UNITS[dcount];
                        maxUnits = SpriteRow.MAX_UNITS[dcount];
                    }
                    for (int inUse = 0; inUse < parts.length; inUse++) {
                        int totalUnits;
                        if (stoneSprite == choiceSprite) {
                            totalUnits = totalCount(tallies, inSlots, picked) / 2;
                        } else {
                            totalUnits = totalCount(tallies, inSlots, picked);
                        }
                        // A second block is skipped when no more than minUnits remain; its slot
                        // stays null and is passed over when placing.
                        if (totalUnits <= minUnits && inUse != 0) {
                            break;
                        }
                        // The layout size lies between minUnits and the lower of maxUnits and the
                        // remaining count minus one. Stone counts are halved first.
                        int rem = rng.randomInt(minUnits, totalUnits - 1);
                        if (rem > maxUnits) {
                            rem = maxUnits;
                        }
                        int mins = rng.randomInt(minUnits, rem);
                        switch (dcount) {
                            // clump is (3 - nr) * mins: 2 * mins for most kinds and mins for
                            // stone. When the remaining count exceeds 24 (the 6 by 4 cells) minus
                            // clump, the shape is redrawn as 0 or 1. For example, mins 4 for a
                            // non-stone kind gives clump 8, so more than 16 remaining forces the
                            // redraw.
                            case 2:
                                int nr = 1;
                                if (stoneSprite == choiceSprite) {
                                    nr = 2;
                                }
                                int clump = 3 * mins - nr * mins;
                                if (totalCount(tallies, inSlots, picked) > 24 - clump) {
                                    dcount = rng.randomInt(0, 1);
                                }
                                break;
                            case 1:
                                break;
                            case 0:
                                break;
                        }
                        if (stoneSprite == choiceSprite) {
                            parts[inUse] = new PanelLayout(choiceSprite, shadowSprite, dcount, baseFrame, pickFrames, tallies[picked], inSlots[picked], mins, rng, cellW, cellH);
                        } else {
                            parts[inUse] = new SpriteRow(choiceSprite, shadowSprite, dcount, baseFrame, pickFrames, tallies[picked], inSlots[picked], mins, rng, cellW, cellH);
                        }
                        // The counts this block consumed are taken off this side, so the loose
                        // pieces made below are only the remainder.
                        subtractPiece(tallies, inSlots, picked, parts[inUse]);
                    }
                    for (int inUse = 0; inUse < parts.length; inUse++) {
                        if (null != parts[inUse]) {
                            // determine the area for drawing
                            int valueX = 0;
                            int valueY = 0;
                            // The maxima are clamped to 0, so a block wider or taller than the
                            // grid starts at column or row 0.
                            if (2 == roll) {
                                int xMax = 6 - parts[inUse].getRank();
                                if (xMax < 0) {
                                    xMax = 0;
                                }
                                int yMax = 4 - parts[inUse].getLevel();
                                if (yMax < 0) {
                                    yMax = 0;
                                }
                                valueX = rng.randomInt(0, xMax);
                                valueY = rng.randomInt(0, yMax);
                            } else if (0 == roll) {
                                // Only part 0 exists here; it may start in rows 0 to 2 minus its
                                // height, which keeps it in the top half.
                                int absY = inUse * 4 / 2;
                                int yMax = (inUse + 1) * 4 / 2 - parts[inUse].getLevel();
                                valueX = rng.randomInt(0, 6 - parts[inUse].getRank());
                                valueY = rng.randomInt(absY, yMax);
                            } else if (1 == roll) {
                                // Part n starts in columns 3n to 3n + 3 minus its width, keeping
                                // the two blocks in separate halves.
                                int xMin = inUse * 6 / 2;
                                int xMax = (inUse + 1) * 6 / 2 - parts[inUse].getRank();
                                valueX = rng.randomInt(xMin, xMax);
                                int yMax = 4 - parts[inUse].getLevel();
                                if (yMax < 0) {
                                    yMax = 0;
                                }
                                valueY = rng.randomInt(0, yMax);
                            }
                            ((Sprite) parts[inUse]).posX = (short) (confs[i][j][0] + valueX * cellW);
                            ((Sprite) parts[inUse]).posY = (short) (confs[i][j][1] + valueY * cellH);
                            parts[inUse].update(rng);

                            // update the availability map
                            int lowY = valueY + parts[inUse].getLevel();
                            // The ends are clamped to the 4 by 6 grid, so an oversized block marks
                            // only cells that exist.
                            if (lowY > 4) {
                                lowY = 4;
                            }
                            int rightX = valueX + parts[inUse].getRank();
                            if (rightX > 6) {
                                rightX = 6;
                            }
                            for (int n = valueY; n < lowY; n++) {
                                for (int m = valueX; m < rightX; m++) {
                                    regions[n][m] = 1;
                                }
                            }
                            controller.addSpriteToLayer(parts[inUse], picked);
                        }
                    }
                }
                // Only pair pieces are built with skipScale false.
                boolean skipScale = true;
                if (pairSprite == choiceSprite) {
                    skipScale = false;
                }

                // Sized to what remains after the blocks. Base-kind pieces fill the first
                // tallies[picked] slots and extra kinds follow in kind order; the loops below rely
                // on this order.
                WanderingSprite[] pieces = new WanderingSprite[totalCount(tallies, inSlots, picked)];
                // Unless the -1 tag matches, each piece gets a random frame from its kind's block.
                // The pair kind always takes this branch, and with maxCount 1 that frame is the
                // kind's single frame.
                if (levelData.getValue(-1) != levelTag
                        && levelData.getValue(-1) != secondTag || choiceSprite == pairSprite) {
                    for (int n = 0; n < tallies[picked]; n++) {
                        pieces[n] = new WanderingSprite(choiceSprite, rng.randomInt(maxCount * baseFrame, maxCount * baseFrame + maxCount - 1), skipScale, rng, cellW, cellH);
                    }
                    if (pickFrames != null) {
                        int trial = tallies[picked];
                        for (int lineY = 0; lineY < inSlots[picked].length; lineY++) {
                            for (int inUse = 0; inUse < inSlots[picked][lineY]; inUse++) {
                                pieces[trial++] = new WanderingSprite(choiceSprite, rng.randomInt(maxCount * pickFrames[lineY], maxCount * pickFrames[lineY] + maxCount - 1), skipScale, rng, cellW, cellH);
                            }
                        }
                    }
                } else {
                    // In this branch, all pieces in the cell share one frame offset delta within
                    // their kind's block and one setFrame value. The roll maps 0, 1, 2 and 3 to 2,
                    // 1, 3 and 0.
                    int delta = rng.randomInt(0, maxCount - 1);
                    int bias = rng.randomInt(0, 3);
                    if (0 == bias) {
                        bias = 2;
                    } else if (1 == bias) {
                        bias = 1;
                    } else if (2 == bias) {
                        bias = 3;
                    } else {
                        bias = 0;
                    }

                    for (int n = 0; n < tallies[picked]; n++) {
                        pieces[n] = new WanderingSprite(choiceSprite, maxCount * baseFrame + delta, false, rng, cellW, cellH);
                        pieces[n].setFrame(bias);
                    }
                    if (pickFrames != null) {
                        int trial = tallies[picked];
                        for (int lineY = 0; lineY < inSlots[picked].length; lineY++) {
                            for (int inUse = 0; inUse < inSlots[picked][lineY]; inUse++) {
                                pieces[trial] = new WanderingSprite(choiceSprite, maxCount * pickFrames[lineY] + delta, false, rng, cellW, cellH);
                                pieces[trial++].setFrame(bias);
                            }
                        }
                    }
                }

                // Ghost pieces get a fixed size from their frame index, as set by setPieceSize.
                if (ghostSprite == choiceSprite) {
                    for (int lineX = 0; lineX < tallies[picked]; lineX++) {
                        setPieceSize(pieces[lineX]);
                    }
                    if (pickFrames != null) {
                        int trial = tallies[picked];
                        for (int lineY = 0; lineY < inSlots[picked].length; lineY++) {
                            for (int inUse = 0; inUse < inSlots[picked][lineY]; inUse++) {
                                setPieceSize(pieces[trial]);
                                trial++;
                            }
                        }
                    }
                }
                if (pairSprite == choiceSprite) {
                    // The last frame, which is kept out of the kinds, is drawn once at the cell
                    // center.
                    Sprite centerPiece = new WanderingSprite(choiceSprite, choiceSprite.getFrameCount() - 1, skipScale, rng, cellW, cellH);
                    centerPiece.posX = (short) (confs[i][j][0] + confs[i][j][2] / 2);
                    centerPiece.posY = (short) (confs[i][j][1] + confs[i][j][3] / 2);
                    controller.addSpriteToLayer(centerPiece, picked);
                    // per column: piece count and stacked height
                    int[][] stacks = new int[6][2];
                    for (int n = 0; n < pieces.length; n++) {
                        // Columns are tried in a fresh random order for each piece, and a column
                        // already holding 7 pieces is skipped. The cell therefore holds at most 42
                        // placed pieces; a piece that finds every column full keeps the position
                        // its constructor gave it.
                        int[] trial = rng.shuffledRange(0, stacks.length);
                        int lineX = 0;
                        while (lineX < trial.length) {
                            if (stacks[trial[lineX]][0] >= 7) {
                                lineX++;
                                continue;
                            }
                            // Pieces stack upward from the cell center, 16 pixels apart per
                            // column. Half a piece's height is added before placing and half
                            // after, so pieces of height 10 sit at center - 5, - 15 and - 25.
                            // After the fifth piece the height jumps to 54.
                            stacks[trial[lineX]][1] += pieces[n].height / 2;
                            pieces[n].posX = (short) (confs[i][j][0] + confs[i][j][2] / 2 + trial[lineX] * 16);
                            pieces[n].posY = (short) (confs[i][j][1] + confs[i][j][3] / 2 - stacks[trial[lineX]][1]);
                            stacks[trial[lineX]][0]++;
                            if (5 == stacks[trial[lineX]][0]) {
                                stacks[trial[lineX]][1] = 54;
                            } else {
                                stacks[trial[lineX]][1] += pieces[n].height / 2;
                            }
                            break;
                        }
                    }
                } else {
                    // Pieces are moved to a random spot in their cell unless the -1 tag matches or
                    // the kind is marker.
                    boolean nullify = true;
                    if (this.levelData.getValue(-1) == levelTag
                            || levelData.getValue(-1) == secondTag || this.markerSprite == choiceSprite) {
                        nullify = false;
                    }
                    for (int lineY = 0; lineY < pieces.length; lineY++) {
                        // Each piece takes one whole free cell, so the grid needs at least as many
                        // free cells as pieces; pickEmptyCell returns null when none is left.
                        int[] pixel = pickEmptyCell(regions);
                        pieces[lineY].posX = (short) (confs[i][j][0] + pixel[0] * cellW + cellW / 2);
                        pieces[lineY].posY = (short) (confs[i][j][1] + pixel[1] * cellH + cellH / 2);
                        if (nullify) {
                            pieces[lineY].centerRandomly();
                        }
                        // When the -4 tag matches, a piece may shift a quarter cell up, down, left
                        // or right, and a roll of 2 leaves that axis unchanged. Edge cells never
                        // shift outward.
                        if (levelData.getValue(-4) == secondTag
                                || levelData.getValue(-4) == levelTag) {
                            int inUse = rng.randomInt(0, 2);
                            int valueX = rng.randomInt(0, 2);
                            if (0 == inUse && pixel[1] > 0) {
                                pieces[lineY].posY -= cellH / 4;
                            }
                            if (1 == inUse && pixel[1] < 3) {
                                pieces[lineY].posY += cellH / 4;
                            }
                            if (0 == valueX && pixel[0] > 0) {
                                pieces[lineY].posX -= cellW / 4;
                            }
                            if (1 == valueX && pixel[0] < 5) {
                                pieces[lineY].posX += cellW / 4;
                            }
                        }
                        // Marked 2, distinct from block cells marked 1; pickEmptyCell takes only
                        // cells at 0.
                        regions[pixel[1]][pixel[0]] = 2;
                    }
                }
                controller.addSpritesToLayer(pieces, picked);
            }
        }
    }


    /**
     * Frames 0, 1 and 2 set increasing fixed sizes; any other frame leaves the size unchanged.
     */
    private void setPieceSize(WanderingSprite target) {
        if (0 == target.getFrame()) {
            target.width = 7;
            target.height = 17;
        } else if (1 == target.getFrame()) {
            target.width = 11;
            target.height = 26;
        } else if (2 == target.getFrame()) {
            target.width = 17;
            target.height = 42;
        }
    }

    /**
     * Fills the two layers with part groups built from the three ball-part sprites. Each group is
     * centered on the first cell of grid row i.
     */
    private void layoutPair(GameScreen controller) {
        PartGroup[] bgroup = new PartGroup[2];

        int[][][] confs = TileLayout.getGrid(controller.getLevelId());

        // pick 4 random parts; the second group differs in 1 - 4 of them
        int[][] pick = new int[2][4];
        for (int i = 0; i < pick[0].length; i++) {
            pick[0][i] = rng.randomInt(0, frameSprites.length - 1);
            pick[1][i] = pick[0][i];
        }
        // move lists positions in random order, so the first mover entries are distinct positions,
        // each changed once. randomExcept gives an index different from the current one.
        int[] move = rng.shuffledRange(0, pick[1].length);
        int mover = rng.randomInt(1, pick[1].length);
        for (int i = 0; i < mover; i++) {
            pick[1][move[i]] = rng.randomExcept(0, frameSprites.length - 1, pick[1][move[i]]);
        }
        for (int i = 0; i < bgroup.length; i++) {
            bgroup[i] = new PartGroup(frameSprites, pick[i], rng);
            bgroup[i].posX = (short) (confs[i][0][0] + confs[i][0][2] / 2);
            bgroup[i].posY = (short) (confs[i][0][1] + confs[i][0][3] / 2);
        }

        // Records the group with the larger getSize; a tie records 1.
        int part = 0;
        if (bgroup[0].getSize() > bgroup[1].getSize()) {
            part = 0;
        } else {
            part = 1;
        }
        controller.setSavedPos(0, part);
        controller.clearLayers();
        controller.addSpriteToLayer(bgroup[0], 0);
        controller.addSpriteToLayer(bgroup[1], 1);
    }

    /**
     * Each count lies from min to max. extras is filled only when picked is non-null, otherwise
     * it stays null and totalCount skips it.
     */
    private void randomizeCounts(int[] base, int[][] extras, int min, int max, int[] picked) {
        base[0] = rng.randomInt(min, max);
        base[1] = rng.randomInt(min, max);
        if (picked != null) {
            // Each side gets one count per extra kind, in the same order as pickFrames.
            for (int i = 0; i < extras.length; i++) {
                extras[i] = new int[picked.length];
                for (int j = 0; j < extras[i].length; j++) {
                    extras[i][j] = rng.randomInt(min, max);
                }
            }
        }
    }

    /**
     * getUsage must hold one entry per extra kind, matching extras[id].
     */
    private void subtractPiece(int[] base, int[][] extras, int id, SlotAssigner piece) {
        // The base-kind units the piece used come off this side's base count.
        base[id] -= piece.getFilled();

        if (extras[id] != null) {
            for (int i = 0; i < extras[id].length; i++) {

                extras[id][i] -= piece.getUsage()[i];
            }
        }
    }

    /**
     * Adds a side's base count to its extra counts; base 3 with extras {2, 4} gives 9.
     */
    private int totalCount(int[] base, int[][] extras, int id) {
        int total = base[id];
        if (extras[id] != null) {
            for (int i = 0; i < extras[id].length; i++) {
                total += extras[id][i];
            }
        }
        return total;
    }


    /**
     * Makes two passes over the grid. The first counts the cells at 0 to size the buffer, and the
     * second stores each one as {column, row} in row-major order. One entry is then chosen at
     * random.
     */
    private int[] pickEmptyCell(int[][] regions) {
        int i, j, step = 0;
        for (i = 0; i < regions.length; i++) {
            for (j = 0; j < regions[i].length; j++) {
                if (0 == regions[i][j]) {
                    step++;
                }
            }
        }

        int counter = 0;
        int[][] buffer = new int[step][2];
        for (i = 0; i < regions.length; i++) {
            for (j = 0; j < regions[i].length; j++) {
                if (0 == regions[i][j]) {
                    buffer[counter][0] = j;
                    buffer[counter][1] = i;
                    counter++;
                }
            }
        }
        if (counter < 1) {
            System.out.println("Error! counter < 1!");
            return null;
        }
        int select = rng.randomInt(0, counter - 1);
        return buffer[select];
    }

}// end of class LevelScreen
