/*
 * Builds one puzzle stage of number parts from the /BigNumber.eld table and hands it to a
 * GameScreen. canEnter creates the Random and loads the table, onTick loads the sprite sheets the
 * stage needs, and onEvent splits each grid cell into areas, fills them with parts, sums each
 * cell's scaled values and records a highest-sum cell as the saved position. The helpers share the
 * Random, the table and the sheets kept in fields.
 */
import java.io.IOException;
import java.util.Random;

public class StageScene extends SceneHandler {
    public boolean canEnter(GameScreen screen) {
        // The Random is created here, so canEnter has to run before onEvent and the helpers that
        // draw from it.
        random = new Random();
        try {
            data = new AnimationResource("/BigNumber.eld").getAnimation();
        } catch (IOException e) {
        }
        
        return true;
    }
    
    /**
     * level picks a stage under child -6; its -7 list holds the part ids present, and only their
     * sheets load. Must run before onEvent for the same stage, since pickPart and makeParts build
     * parts from these sheets.
     */
    public void onTick(int level) {
        int[] partIds = data.getChild(-6).getChild(level).getChild(-7).getIds();
        // The frame sheet loads for every stage because onEvent always installs it as the screen
        // overlay.
        frameSheet = MainCanvas.animLoader.buildSprite(86);
        
        // Each listed id is matched against the part ids stored at fixed negative keys of data;
        // the first match loads the sheet or sheets that part type draws with, and an id matching
        // nothing loads nothing.
        for (int i = 0; i < partIds.length; i++) {
        if (data.getValue(-2) == partIds[i]) {
                headSheet = MainCanvas.animLoader.buildSprite(0);
            } else if (data.getValue(-3) == partIds[i]) {
                bodySheet = MainCanvas.animLoader.buildSprite(1);
            } else if (data.getValue(-1) == partIds[i]) {
                armSheet = MainCanvas.animLoader.buildSprite(2);
            } else if (data.getValue(-13) == partIds[i]) {
                armSheet = MainCanvas.animLoader.buildSprite(2);
            } else if (data.getValue(-5) == partIds[i]) {
                weaponSheet = MainCanvas.animLoader.buildSprite(46);
                accessorySheet = MainCanvas.animLoader.buildSprite(8);
            } else if (data.getValue(0) == partIds[i]) {
                faceSheet = MainCanvas.animLoader.buildSprite(7);
            } else if (data.getValue(-4) == partIds[i]) {
                hairSheet = MainCanvas.animLoader.buildSprite(6);
            } else if (data.getValue(-12) == partIds[i]) {
                weaponSheet = MainCanvas.animLoader.buildSprite(46);
                accessorySheet = MainCanvas.animLoader.buildSprite(8);
            } else if (data.getValue(-11) == partIds[i]) {
                legSheetA = MainCanvas.animLoader.buildSprite(4);
                legSheetB = MainCanvas.animLoader.buildSprite(3);
            }
        }
    }
    
    public void onEvent(int level, GameScreen screen) {
        screen.setOverlay(frameSheet, 0);
        // In a stage entry, -8 holds the one-based level number, -9 values 1 and 2 the value
        // range, and -10 values 1 and 2 the inclusive range of parts per cell.
        FrameTable stageData = data.getChild(-6).getChild(level);
        int[] valueRange = new int[2];
        int[] positions = stageData.getChild(-7).getIds();
        int levelNumber = stageData.getValue(-8);
        int levelId = levelNumber - 1;
        int unitMin = stageData.getChild(-10).getValue(1);
        int unitMax = stageData.getChild(-10).getValue(2);
        valueRange[0] = stageData.getChild(-9).getValue(1);
        valueRange[1] = stageData.getChild(-9).getValue(2);
        
        // Each grid cell list[j][k] is a rectangle {x, y, width, height}, the layout splitRects
        // and placeParts index.
        int[][][] list = TileLayout.getGrid(levelId);
        screen.clearLayers();
        screen.setLevelId(levelId);
        
        int[][] valueSums = new int[list.length][];
        NumberRange[][][] numbers = new NumberRange[list.length][][];
        
        for (int j = 0; j < list.length; j++) {
            valueSums[j] = new int[list[j].length];
            numbers[j] = new NumberRange[list[j].length][];
            
            for (int k = 0; k < list[j].length; k++) {
                // Example: unitMin 1 and unitMax 3 give 0..2 plus 1, so one to three parts;
                // splitRects only splits for counts 1 to 3 and returns null otherwise.
                int unitCount = Math.abs(random.nextInt()) % (unitMax - unitMin + 1) + unitMin;  
                numbers[j][k] = new NumberRange[unitCount];
                
                // splitType 0 cuts the cell's height into full-width bands, 1 cuts its width into
                // full-height columns; makeParts reads the same choice.
                int splitType = Math.abs(random.nextInt()) % 2;  
                int[][] splits = splitRects(list[j][k], unitCount, splitType);  
                
                // makeParts may supply the leading parts, the composite kinds keyed -12 and -13,
                // or return null; pickPart fills the remaining slots.
                NumberRange[] composites = makeParts(unitCount, splitType, positions);
                
                int compositeCount = 0;
                if (composites != null) {
                    compositeCount = composites.length;
                }
                
                for (int n = 0; n < compositeCount; ++n) {
                    numbers[j][k][n] = composites[n];
                }
                
                for (int n = compositeCount; n < unitCount; n++) {
                    numbers[j][k][n] = pickPart(positions);
                }                
                
                for (int n = 0; n < unitCount; n++) {
                    // This sum is what pickBest compares; a RepeatedSprite contributes its value
                    // times its copy count.
                    numbers[j][k][n].setRange(random, valueRange);
                    valueSums[j][k] += numbers[j][k][n].scaledValue();
                }
                
                // splits[n] is the area for part n, so composites land in the first area, which
                // for three parts is the undivided half.
                placeParts(splits, numbers[j][k]);                
                screen.addSprites(numbers[j][k]);
                // The layer index flattens the cell position row by row: rows of two cells put
                // cell (1, 0) on layer 2.
                screen.addSpritesToLayer(numbers[j][k], j * list[j].length + k);
            }
        }
        pickBest(valueSums, numbers, screen);
    }
    
    private NumberRange pickPart(int[] positions) {
        // Ids -12 and -13 are dropped because only makeParts builds those composite parts;
        // validPositions is used only up to validCount.
        int validCount = 0;
        int[] validPositions = new int[positions.length];
        
        for (int i = 0; i < positions.length; i++) {
            if (data.getValue(-12) != positions[i] && 
                data.getValue(-13) != positions[i]) {
                validPositions[validCount++] = positions[i];
            }
        }
        
        // Each remaining id is equally likely; the chain below maps it to a part type, with ids 0
        // and -4 both giving a ValueTile on different sheets.
        int choice = Math.abs(random.nextInt()) % validCount;
        
        if (data.getValue(-2) == validPositions[choice]) {  
            FrameSprite s1 = new FrameSprite(headSheet);
            return s1;
        } else if (data.getValue(-3) == validPositions[choice]) { 
            SteppedNumber s1 = new SteppedNumber(bodySheet);
            return s1;
        } else if (data.getValue(-1) == validPositions[choice]) { 
            CoinItem s1 = new CoinItem(armSheet);
            return s1;           
        } else if (data.getValue(-5) == validPositions[choice]) {
            CharacterSprite s1 = new CharacterSprite(weaponSheet, accessorySheet);
            return s1;           
        } else if (data.getValue(0) == validPositions[choice]) { 
            ValueTile s1 = new ValueTile(faceSheet);
            return s1;
        } else if (data.getValue(-4) == validPositions[choice]) { 
            ValueTile s1 = new ValueTile(hairSheet);
            return s1;  
        } else if (data.getValue(-11) == validPositions[choice]) {
            if (0 == Math.abs(random.nextInt())%2) {
                CoinItem s1 = new CoinItem(legSheetA);
                return s1; 
            } else {
                CoinItem s2 = new CoinItem(legSheetB);
                return s2;
            }
        } else {
            return null;
        }
    }
    
    private NumberRange[] makeParts(int unitCount, int splitType, int[] positions) {
        boolean matched_A = false;
        boolean matched_B = false;
        NumberRange[] tmp = null;
        
        // Composites are only offered when the stage lists the -12 or -13 id; otherwise null is
        // returned.
        matched_A = containsValue(positions, data.getValue(-12));
        matched_B = containsValue(positions, data.getValue(-13));
        
        if (false == matched_A && false == matched_B) {
            return null;
        }
        
        if (1 == unitCount) {
            tmp = new NumberRange[1]; 
            // With one part and both ids present, a coin flip picks a RepeatedSprite or a
            // StackedSprite.
            if (true == matched_A && true == matched_B) {
                if (0 == Math.abs(random.nextInt())%2) {
                    tmp[0] = new RepeatedSprite(weaponSheet, accessorySheet, random);
                } else {
                    tmp[0] = new StackedSprite(armSheet, random);
                }
                return tmp;
            } else if (true == matched_A) {
                tmp[0] = new RepeatedSprite(weaponSheet, accessorySheet, random);
                return tmp;
            } else if (true == matched_B) {
                tmp[0] = new StackedSprite(armSheet, random);
                return tmp;
            }
        } else if (2 == unitCount) {
            // For two parts, RepeatedSprites need splitType 0 and StackedSprites splitType 1, and
            // one or two are made, filling one or both halves; when neither pairing holds, control
            // falls through to null.
            if (true == matched_A && 0 == splitType) {
                tmp = new NumberRange[Math.abs(random.nextInt())%2 + 1];
                for (int i = 0; i < tmp.length; ++i) {
                    tmp[i] = new RepeatedSprite(weaponSheet, accessorySheet, random);
                }
                return tmp;
            } else if (true == matched_B && 1 == splitType) {
                tmp = new NumberRange[Math.abs(random.nextInt())%2 + 1];
                for (int i = 0; i < tmp.length; ++i) {
                    tmp[i] = new StackedSprite(armSheet, random);
                }
                return tmp;
            }                       
        } else if (3 == unitCount) {
            // For three parts the same pairings apply, but only one composite is made, and
            // splitRects' ordering puts it in the undivided half.
            if (true == matched_A && 0 == splitType) {
                tmp = new NumberRange[1];
                tmp[0] = new RepeatedSprite(weaponSheet, accessorySheet, random);                
                return tmp;
            } else if (true == matched_B && 1 == splitType) {
                tmp = new NumberRange[1];
                tmp[0] = new StackedSprite(armSheet, random);
                return tmp;
            }          
        }
        
        // Reached when no pairing matches or unitCount is above 3.
        return null;
    }
    
    private boolean containsValue(int[] values, int key) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == key) {
                return true;
            }
        }
        
        return false;
    }
    
    private void pickBest(int[][] preResults, NumberRange[][][] numbers, GameScreen screen) {
        // Example: sums {{5, 7}, {7, 3}} give max 7 and tied cells (0, 1) and (1, 0), so x ends at
        // 2.
        int max = preResults[0][0];
        
        for (int i = 0; i < preResults.length; i++) {
            for (int j = 0; j < preResults[i].length; j++) {
                if (preResults[i][j] > max) {
                    max = preResults[i][j];
                }
            }
        }
        
        int x = 0;
        // Holds the coordinates of up to four tied cells, gathered in row-major order.
        int[][] bestCells = new int[4][];
        
        for (int i = 0; i < preResults.length; i++) {
            for (int j = 0; j < preResults[i].length; j++) {
                if (max == preResults[i][j]) {
                    bestCells[x] = new int[2];
                    bestCells[x][0] = i;
                    bestCells[x][1] = j;
                    x++;
                }
            }
        }
        
        // With ties, the tied cells are tried in order, and within each its parts in order; the
        // first part whose increment() reports true makes its cell the saved position.
        if (1 < x) {
            boolean matched = false;
            
            for (int i = 0; i < x; i++) {
                for (int j = 0; j < numbers[bestCells[i][0]][bestCells[i][1]].length; j++) {
                    if (true == numbers[bestCells[i][0]][bestCells[i][1]][j].increment()) {
                        matched = true;
                        screen.setSavedPosArray(bestCells[i]);
                        break;
                    }
                }
                
                if (matched) {
                    break;
                }
            }
            
            // If no part reports true, the first part of every tied cell but the last is
            // decremented and the last tied cell is saved.
            if (!matched) {
                for (int i = 0; i < x - 1; i++) {
                    numbers[bestCells[i][0]][bestCells[i][1]][0].decrement();
                }
                
                screen.setSavedPosArray(bestCells[x - 1]);
            }
        } else {
            screen.setSavedPosArray(bestCells[0]);
        }
    }
    
    private void placeParts(int[][] areas, NumberRange[] numbers) {
        for (int i = 0; i < areas.length; i++) {
            // rx and ry are the free room left once the part sits inside its area; the offset
            // 1..rx-1 keeps at least a one-pixel gap on both sides. Example: area width 60 and
            // part width 20 give rx 40, so the left edge lands 1 to 39 pixels in. Each area must
            // exceed its part by at least 2 pixels in each direction, since the modulus is rx - 1.
            int rx = areas[i][2] - numbers[i].width;
            int ry = areas[i][3] - numbers[i].height;
            numbers[i].posX = (short) (areas[i][0] + Math.abs(random.nextInt()) % (rx - 1) + 1);
            numbers[i].posY = (short) (areas[i][1] + Math.abs(random.nextInt()) % (ry - 1) + 1);
        }
    }
    
    private int[][] splitRects(int[] area, int unitCount, int splitType) {
        if (1 == unitCount) {
            return new int[][] { area };
        } else if (2 == unitCount) {
            // Type 0 gives top and bottom halves of full width, type 1 left and right halves of
            // full height.
            if (0 == splitType) {
                return new int[][] { { area[0], area[1], area[2], area[3] / 2 }, 
                                     { area[0], area[1] + area[3] / 2, area[2], area[3] / 2 } };
            } else {
                return new int[][] { { area[0], area[1], area[2] / 2, area[3] }, 
                                     { area[0] + area[2] / 2, area[1], area[2] / 2, area[3] } };
            }
        } else if (3 == unitCount) {
            // For three parts one half stays whole and the other splits into two quarters; group
            // picks which half is whole, and the whole half always comes first in the result.
            int group = Math.abs(random.nextInt()) % 2;
            
            if (0 == splitType) {
                if (0 == group) {
                    // Example: area {0, 0, 100, 80} with type 0 and group 0 gives {0, 0, 100, 40},
                    // {0, 40, 50, 40} and {50, 40, 50, 40}.
                    return new int[][] { { area[0], area[1], area[2], area[3] / 2 }, 
                                         { area[0], area[1] + area[3] / 2, area[2] / 2, area[3] / 2 }, 
                                         { area[0] + area[2] / 2, area[1] + area[3] / 2, area[2] / 2, area[3] / 2 } };
                } else {
                    return new int[][] { { area[0], area[1] + area[3] / 2, area[2], area[3] / 2 }, 
                                         { area[0], area[1], area[2] / 2, area[3] / 2 }, 
                                         { area[0] + area[2] / 2, area[1], area[2] / 2, area[3] / 2 } };
                }
            } else {
                if (0 == group) {
                    return new int[][] { { area[0], area[1], area[2] / 2, area[3] }, 
                                         { area[0] + area[2] / 2, area[1], area[2] / 2, area[3] / 2 }, 
                                         { area[0] + area[2] / 2, area[1] + area[3] / 2, area[2] / 2, area[3] / 2 } };
                } else {
                    return new int[][] { { area[0] + area[2] / 2, area[1], area[2] / 2, area[3] }, 
                                         { area[0], area[1], area[2] / 2, area[3] / 2 }, 
                                         { area[0], area[1] + area[3] / 2, area[2] / 2, area[3] / 2 } };
                }
            }
        } else {
            return null;
        }
    }
    
    private Random random;
    /**
     * Table loaded by canEnter; stages sit under child -6 and part ids at fixed negative keys.
     */
    private FrameTable data;
    private AnimationPlayer bodySheet;
    private AnimationPlayer armSheet;
    private AnimationPlayer headSheet;
    private AnimationPlayer legSheetA;
    private AnimationPlayer legSheetB;
    private AnimationPlayer weaponSheet;
    private AnimationPlayer faceSheet;
    private AnimationPlayer hairSheet;
    private AnimationPlayer accessorySheet;    
    private AnimationPlayer frameSheet;
}
