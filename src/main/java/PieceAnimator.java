/*
 * Sets up a round on a GameScreen. It loads a nested FrameTable, takes a shuffled set of piece ids
 * for a level, builds the matching sprite through MainCanvas.animLoader, and adds one target tile
 * and several candidate tiles. canEnter loads the table and allocates images. onTick and onEvent
 * both read level data from its child -48. Piece ids pick table children through fixed switches:
 * ids 0 to 17 have offset tables and slot masks, while ids up to 35 have cell tables and sprite
 * ids. The chosen sprite, slot, kind and count are fields, and each SpriteTile receives this
 * object.
 */
import javax.microedition.lcdui.Image;

public class PieceAnimator extends SceneHandler {
   public int[] pieceIds;
   /**
    * selectSprite builds a sprite only when its slot argument differs from ACTIVE_SLOT; every call
    * in this class passes DEFAULT_SLOT.
    */
   public static int ACTIVE_SLOT = 1;
   public static int DEFAULT_SLOT = 0;
   public int count;
   private FrameTable resources;
   public int level;
   public AnimationPlayer effectSprites;
   public AnimationPlayer sprites;
   public int kind;
   public int[] layout;
   public int slot;
   public boolean isSingle;
   private RandomUtil shuffler = new RandomUtil();
   public int currentIndex;
   public Image[] images;
   public int[] cells;
   public int[][] frameRects;
   public boolean loaded;
   /**
    * Limits how many shuffled ids onTick builds sprites for when loaded is true. canEnter sets it
    * to 2, and onTick lowers it to the id count when there are fewer ids.
    */
   public int maxPerFrame;

   public boolean canEnter(GameScreen screen) {
      // If loading throws, the stack trace is printed and resources keeps its previous value; the
      // method returns true either way.
      try {
         this.resources = (new AnimationResource("/missing_piece.eld")).getAnimation();
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.images = new Image[4];
      this.loaded = false;
      this.maxPerFrame = 2;
      return true;
   }

   /**
    * The number of entries comes from this.count, not from the array lengths, so slots, offsetsX
    * and offsetsY must each hold at least count elements. Each slot s reads child s + 1 of the
    * piece's table, putting value 2 into offsetsX and value 3 into offsetsY; slot 0, for example,
    * reads child 1. Ids outside 0 to 17 use the same table as id 0.
    */
   public void fillFrames(int pieceId, int[] slots, int[] offsetsX, int[] offsetsY) {
      int total = this.count;
      int tableId = -63;
      switch(pieceId) {
      case 0:
         tableId = -63;
         break;
      case 1:
         tableId = -2;
         break;
      case 2:
         tableId = -25;
         break;
      case 3:
         tableId = -7;
         break;
      case 4:
         tableId = -4;
         break;
      case 5:
         tableId = -12;
         break;
      case 6:
         tableId = -62;
         break;
      case 7:
         tableId = -11;
         break;
      case 8:
         tableId = -32;
         break;
      case 9:
         tableId = -73;
         break;
      case 10:
         tableId = -40;
         break;
      case 11:
         tableId = -64;
         break;
      case 12:
         tableId = -53;
         break;
      case 13:
         tableId = -1;
         break;
      case 14:
         tableId = -77;
         break;
      case 15:
         tableId = -3;
         break;
      case 16:
         tableId = -45;
         break;
      case 17:
         tableId = -35;
         break;
      default:
         tableId = -63;
         break;
      }

      FrameTable table = this.resources.getChild(tableId);

      for(int i = 0; i < total; ++i) {
         offsetsX[i] = table.getChild(slots[i] + 1).getValue(2);
         offsetsY[i] = table.getChild(slots[i] + 1).getValue(3);
      }

   }

   /**
    * Returns values 1, 2 and 3 of the piece's table as a new three-element array. Ids 18 to 35
    * reuse the tables of ids 0 to 17 in a different order: 18 shares id 7's table and 34 shares id
    * 0's. Any other id reads child 0.
    */
   public int[] getSpriteCells(int pieceId) {
      int[] result = new int[3];
      int tableId;
      switch(pieceId) {
      case 0:
         tableId = -13;
         break;
      case 1:
         tableId = -16;
         break;
      case 2:
         tableId = -52;
         break;
      case 3:
         tableId = -41;
         break;
      case 4:
         tableId = -30;
         break;
      case 5:
         tableId = -55;
         break;
      case 6:
         tableId = -6;
         break;
      case 7:
         tableId = -42;
         break;
      case 8:
         tableId = -76;
         break;
      case 9:
         tableId = -9;
         break;
      case 10:
         tableId = -47;
         break;
      case 11:
         tableId = -28;
         break;
      case 12:
         tableId = -61;
         break;
      case 13:
         tableId = -22;
         break;
      case 14:
         tableId = -68;
         break;
      case 15:
         tableId = -19;
         break;
      case 16:
         tableId = -56;
         break;
      case 17:
         tableId = -43;
         break;
      case 18:
         tableId = -42;
         break;
      case 19:
         tableId = -6;
         break;
      case 20:
         tableId = -43;
         break;
      case 21:
         tableId = -28;
         break;
      case 22:
         tableId = -30;
         break;
      case 23:
         tableId = -76;
         break;
      case 24:
         tableId = -22;
         break;
      case 25:
         tableId = -47;
         break;
      case 26:
         tableId = -55;
         break;
      case 27:
         tableId = -16;
         break;
      case 28:
         tableId = -41;
         break;
      case 29:
         tableId = -52;
         break;
      case 30:
         tableId = -68;
         break;
      case 31:
         tableId = -9;
         break;
      case 32:
         tableId = -19;
         break;
      case 33:
         tableId = -61;
         break;
      case 34:
         tableId = -13;
         break;
      case 35:
         tableId = -56;
         break;
      default:
         tableId = 0;
         break;
      }

      FrameTable table = this.resources.getChild(tableId);
      result[0] = table.getValue(1);
      result[1] = table.getValue(2);
      result[2] = table.getValue(3);
      return result;
   }

   public int[] getOffset(int slot, int count) {
      // Maps slots 0 to 3 onto a 2 by 2 position, x first; slot 2 gives {0, 1}. Any slot outside 0
      // to 3 throws ArrayIndexOutOfBoundsException.
      int[][] offsets = new int[][]{{0, 0}, {1, 0}, {0, 1}, {1, 1}};
      int[] result = new int[2];
      result[0] = offsets[slot][0];
      result[1] = offsets[slot][1];
      return result;
   }

   /**
    * Reloads the level's ids, count and level value, shuffles the ids, and builds a sprite per id.
    * Each selectSprite call replaces this.sprites, so only the sprite of the last id handled is
    * kept. The player returned by the final buildSprite(180) is not stored.
    */
   public void onTick(int levelIndex) {
      RandomUtil random = this.shuffler;
      FrameTable levels = this.resources.getChild(-48);
      this.pieceIds = levels.getChild(levelIndex).getChild(-50).getIds();
      this.count = levels.getChild(levelIndex).getValue(-49);
      this.level = levels.getChild(levelIndex).getChild(-51).getValue(1);
      this.pieceIds = random.shuffle(this.pieceIds);
      int i;
      if(this.loaded) {
         // Clamping maxPerFrame to the id count keeps the loop below within the shuffled array.
         if(this.maxPerFrame > this.pieceIds.length) {
            this.maxPerFrame = this.pieceIds.length;
         }

         for(i = 0; i < this.maxPerFrame; ++i) {
            this.selectSprite(this.pieceIds[i], DEFAULT_SLOT);
         }
      } else {
         for(i = 0; i < this.pieceIds.length; ++i) {
            this.selectSprite(this.pieceIds[i], DEFAULT_SLOT);
         }
      }

      MainCanvas.animLoader.buildSprite(180);
   }

   /**
    * Builds the round on the screen. It uses the first shuffled id, picks which of count shuffled
    * slots is the answer, adds one tile at the target rectangle, and adds one tile per grid cell,
    * each on its own layer. The ids are reloaded and reshuffled only when loaded is false; when
    * loaded is true it uses pieceIds left by an earlier call.
    */
   public void onEvent(int levelIndex, GameScreen screen) {
      RandomUtil random = this.shuffler;
      FrameTable levels = this.resources.getChild(-48);
      boolean smallPiece;
      if(false == this.loaded) {
         this.pieceIds = levels.getChild(levelIndex).getChild(-50).getIds();
         this.pieceIds = random.shuffle(this.pieceIds);
      }

      this.count = levels.getChild(levelIndex).getValue(-49);
      this.level = levels.getChild(levelIndex).getChild(-51).getValue(1);
      this.selectSprite(this.pieceIds[0], DEFAULT_SLOT);
      int row = 0;
      // Only ids 0 to 17 have entries in getSlotMask's size table, so only they count as small and
      // get a mask.
      if(this.pieceIds[0] > 17) {
         smallPiece = false;
      } else {
         smallPiece = true;
      }

      if(this.level == 0) {
         this.isSingle = true;
      } else {
         this.isSingle = false;
      }

      // For any count other than 2 or 4, kind keeps its previous value, and so does slot unless
      // kind is 4 or 5. The slot is later used as an index into slots, so it must stay below
      // count.
      if(this.count == 2) {
         this.kind = 4;
      }

      if(this.count == 4) {
         this.kind = 5;
      }

      if(4 == this.kind) {
         this.slot = random.randomInt(0, 1);
      }

      if(5 == this.kind) {
         this.slot = random.randomInt(0, 3);
      }

      int[] offset = this.getOffset(this.slot, this.count);
      // The screen is prepared in this order: saved position from the slot, effect overlay,
      // cleared layers, then level id set to kind. Only after that are tiles added.
      screen.setSavedPos(offset[0], offset[1]);
      this.effectSprites = MainCanvas.animLoader.buildSprite(180);
      screen.setOverlay(this.effectSprites, 0);
      screen.clearLayers();
      screen.setLevelId(this.kind);
      // Shuffling eight slot numbers and taking the first count of them gives count distinct
      // slots. With count 2 and order starting {5, 2}, slots is {5, 2}. A count above 8 would run
      // past order.
      int[] order = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
      order = random.shuffle(order);
      int[] slots = new int[this.count];
      int[] offsetsX = new int[this.count];
      int[] offsetsY = new int[this.count];

      for(int i = 0; i < this.count; ++i) {
         slots[i] = order[i];
      }

      this.fillFrames(this.pieceIds[0], slots, offsetsX, offsetsY);
      this.layout = this.getSpriteCells(this.pieceIds[0]);
      int[] mask = null;
      if(smallPiece) {
         // The mask is built for the answer's slot, slots[this.slot], and the same array goes to
         // every tile.
         mask = this.getSlotMask(this.pieceIds[0], slots[this.slot]);
      }

      int[] centersX = new int[this.count];
      int[] centersY = new int[this.count];
      int cellIndex = 0;
      // Cells are numbered row by row through cellIndex, so the grid for kind must have exactly
      // count cells. Kind 4 has a 1 by 2 grid and kind 5 a 2 by 2 grid, which matches counts 2 and
      // 4.
      int[][][] grid = TileLayout.getGrid(this.kind);
      this.frameRects = new int[this.count][4];

      for(row = 0; row < grid.length; ++row) {
         for(int col = 0; col < grid[row].length; ++col) {
            int length = grid[row][col].length;
            int[] rect = new int[]{grid[row][col][0], grid[row][col][1], grid[row][col][2], grid[row][col][3]};
            // Each center is the left edge plus half the width; x 10 with width 108 gives 10 + 54
            // = 64.
            centersX[cellIndex] = rect[0] + rect[2] / 2;
            centersY[cellIndex] = rect[1] + rect[3] / 2;
            this.frameRects[cellIndex][0] = rect[0];
            this.frameRects[cellIndex][1] = rect[1];
            this.frameRects[cellIndex][2] = rect[2];
            this.frameRects[cellIndex][3] = rect[3];
            ++cellIndex;
         }
      }

      int[] target = TileLayout.getRect(this.kind);
      // The answer tile is centered on the kind's single target rectangle and built with false and
      // 0. Each candidate tile below gets true and its own index.
      this.cells = target;
      int targetX = target[0] + target[2] / 2;
      int targetY = target[1] + target[3] / 2;
      screen.addSprite(new SpriteTile(this, this.sprites, slots[this.slot], smallPiece, targetX, targetY, offsetsX, offsetsY, false, 0, mask));

      for(int i = 0; i < this.count; ++i) {
         // Tile i goes on layer i with slot slots[i], so the answer's slot also appears among the
         // candidates, at position this.slot.
         SpriteTile tile = new SpriteTile(this, this.sprites, slots[i], smallPiece, centersX[i], centersY[i], offsetsX, offsetsY, true, i, mask);
         screen.addSpriteToLayer(tile, i);
      }

   }

   /**
    * Clears the four image references allocated by canEnter. Before canEnter has run, images is
    * null and this throws NullPointerException.
    */
   public void reset() {
      this.images[0] = null;
      this.images[1] = null;
      this.images[2] = null;
      this.images[3] = null;
   }

   /**
    * Returns the other slots of the group that contains the chosen slot, in ascending order.
    * Pieces with group size 4 use slots 0 to 3 or 4 to 7, depending on the chosen slot; size 8
    * uses all eight. The array has groupSize entries, one more than the slots listed, and its last
    * entry is preset to 16. For example, size 4 with slot 5 gives {4, 6, 7, 16}.
    */
   public int[] getSlotMask(int pieceId, int slot) {
      int[] groupSizes = new int[]{4, 4, 8, 4, 8, 4, 4, 8, 4, 4, 8, 8, 8, 4, 4, 4, 4, 4};
      int groupSize = groupSizes[pieceId];
      int chosen = slot;
      int[] used = new int[8];

      for(int i = 0; i < used.length; ++i) {
         used[i] = 0;
      }

      int first = 0;
      int last = 0;
      // groups of four use either the lower or the upper half of the eight slots
      if(4 == groupSize) {
         if(chosen < 4) {
            first = 0;
            last = 3;
         } else {
            first = 4;
            last = 7;
         }
      }

      if(8 == groupSize) {
         first = 0;
         last = 7;
      }

      for(int i = first; i <= last; ++i) {
         used[i] = 1;
      }

      // Clearing the chosen slot after marking the range leaves groupSize - 1 entries, so the fill
      // loop never reaches the preset last entry.
      used[chosen] = 0;
      int[] mask = new int[groupSizes[pieceId]];
      mask[mask.length - 1] = 16;
      int next = 0;

      for(int i = first; i <= last; ++i) {
         if(used[i] > 0) {
            mask[next] = i;
            ++next;
         }
      }

      return mask;
   }

   /**
    * Piece ids 0 to 35 map to sprite ids 107 to 142, that is 107 + pieceId; any other id leaves
    * spriteId at 0. The sprite and currentIndex are replaced only when slot is not ACTIVE_SLOT.
    */
   public void selectSprite(int pieceId, int slot) {
      int spriteId = 0;
      switch(pieceId) {
      case 0:
         spriteId = 107;
         break;
      case 1:
         spriteId = 108;
         break;
      case 2:
         spriteId = 109;
         break;
      case 3:
         spriteId = 110;
         break;
      case 4:
         spriteId = 111;
         break;
      case 5:
         spriteId = 112;
         break;
      case 6:
         spriteId = 113;
         break;
      case 7:
         spriteId = 114;
         break;
      case 8:
         spriteId = 115;
         break;
      case 9:
         spriteId = 116;
         break;
      case 10:
         spriteId = 117;
         break;
      case 11:
         spriteId = 118;
         break;
      case 12:
         spriteId = 119;
         break;
      case 13:
         spriteId = 120;
         break;
      case 14:
         spriteId = 121;
         break;
      case 15:
         spriteId = 122;
         break;
      case 16:
         spriteId = 123;
         break;
      case 17:
         spriteId = 124;
         break;
      case 18:
         spriteId = 125;
         break;
      case 19:
         spriteId = 126;
         break;
      case 20:
         spriteId = 127;
         break;
      case 21:
         spriteId = 128;
         break;
      case 22:
         spriteId = 129;
         break;
      case 23:
         spriteId = 130;
         break;
      case 24:
         spriteId = 131;
         break;
      case 25:
         spriteId = 132;
         break;
      case 26:
         spriteId = 133;
         break;
      case 27:
         spriteId = 134;
         break;
      case 28:
         spriteId = 135;
         break;
      case 29:
         spriteId = 136;
         break;
      case 30:
         spriteId = 137;
         break;
      case 31:
         spriteId = 138;
         break;
      case 32:
         spriteId = 139;
         break;
      case 33:
         spriteId = 140;
         break;
      case 34:
         spriteId = 141;
         break;
      case 35:
         spriteId = 142;
      }

      if(ACTIVE_SLOT != slot) {
         this.sprites = MainCanvas.animLoader.buildSprite(spriteId);
         this.currentIndex = spriteId;
      }

   }
}
