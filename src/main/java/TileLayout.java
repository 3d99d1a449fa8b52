/**
 * Computes screen rectangles for numbered layouts inside the area set by setArea. Each layout
 * pairs a cell size with a rows-by-columns shape, and some indices also have a header size.
 * getRect centers the header horizontally within its share of the area height, and getGrid splits
 * the remaining height into equal rows and the width into equal columns, centering each cell in
 * its slot. Both read the static area fields, so setArea has to run first or every rectangle is
 * placed in a zero-sized area.
 */
public class TileLayout {
   private static final int[][] sizes = new int[][]{{220, 110}, {108, 120}, {70, 235}, {180, 105}, {180, 80}, {105, 70}, {108, 110}, {105, 85}, {108, 120}};
   private static final int[][] shapes = new int[][]{{2, 1}, {2, 2}, {1, 2}, {1, 3}};
   /**
    * Only indices 4 and 5 have a header size, so getRect returns null for every other index.
    */
   private static final int[][] fallbackSizes = new int[][]{null, null, null, null, sizes[3], sizes[4], null, null, null, null};
   /**
    * Layouts refer into sizes and shapes, so one size can serve several layouts; each shape is
    * {rows, columns}, and index 6 has no layout.
    */
   private static final int[][][] layouts = new int[][][]{{sizes[0], shapes[0]}, {sizes[6], shapes[1]}, {sizes[2], shapes[2]}, {sizes[2], shapes[3]}, {sizes[1], shapes[2]}, {sizes[5], shapes[1]}, null, {sizes[1], shapes[2]}, {sizes[7], shapes[1]}, {sizes[8], shapes[2]}};
   /**
    * Area origin and size used by every computation; they stay zero until setArea runs.
    */
   public static short originX = 0;
   public static short originY = 0;
   public static short areaWidth = 0;
   public static short areaHeight = 0;

   public static void setArea(int x, int y, int width, int height) {
      originX = (short)x;
      originY = (short)y;
      areaWidth = (short)width;
      areaHeight = (short)height;
   }

   /**
    * With withHeader, the vertical space is split between the header height and rows times cell
    * height. With areaHeight 300, header 80 and two rows of 120, the header share is 300*80/320 =
    * 75, so top = originY + (75 - 80)/2 = originY - 2. Without withHeader, cellHeight and rows
    * stay zero, so the layout's own cell size is centered in the full area.
    */
   public static int[] computeRect(int index, boolean withHeader) {
      if(withHeader && null == fallbackSizes[index]) {
         return null;
      } else {
         int[] rect = new int[4];
         int left = 0;
         int top = 0;
         int width;
         int height;
         if(!withHeader) {
            width = layouts[index][0][0];
            height = layouts[index][0][1];
         } else {
            width = fallbackSizes[index][0];
            height = fallbackSizes[index][1];
         }

         int cellHeight = 0;
         int rows = 0;
         if(layouts[index] != null && withHeader) {
            cellHeight = layouts[index][0][1];
            rows = layouts[index][1][0];
         }

         rect[0] = originX + (areaWidth - width) / 2;
         rect[1] = originY + (areaHeight * height / (height + cellHeight * rows) - height) / 2;
         rect[2] = width;
         rect[3] = height;
         return rect;
      }
   }

   public static int[] getRect(int index) {
      return computeRect(index, true);
   }

   /**
    * Returns null for an index without a layout. The grid starts below the header share and
    * divides the rest of the height equally among the rows. Each cell keeps its own size and is
    * centered in its slot through padX and padY.
    */
   public static int[][][] computeGrid(int index, boolean withHeader) {
      if(null == layouts[index]) {
         return (int[][][])null;
      } else {
         int[][][] grid = new int[layouts[index][1][0]][layouts[index][1][1]][4];
         int headerHeight = 0;
         if(fallbackSizes[index] != null && withHeader) {
            headerHeight = fallbackSizes[index][1];
         }

         int cellWidth = layouts[index][0][0];
         int cellHeight = layouts[index][0][1];
         int columnWidth = areaWidth / layouts[index][1][1];
         int rowY = originY + areaHeight * headerHeight / (headerHeight + cellHeight * layouts[index][1][0]);
         int rowHeight = (areaHeight - areaHeight * headerHeight / (headerHeight + cellHeight * layouts[index][1][0])) / layouts[index][1][0];
         int padX = (columnWidth - cellWidth) / 2;
         int padY = (rowHeight - cellHeight) / 2;

         for(short row = 0; row < layouts[index][1][0]; ++row) {
            // The offset is added to the running rowY, so row r starts at the base plus rowHeight
            // times 0 + 1 + ... + r; with two rows this gives base and base + rowHeight.
            rowY += row * rowHeight;

            for(short col = 0; col < layouts[index][1][1]; ++col) {
               grid[row][col][0] = originX + col * columnWidth + padX;
               grid[row][col][1] = rowY + padY;
               grid[row][col][2] = cellWidth;
               grid[row][col][3] = cellHeight;
            }
         }

         return grid;
      }
   }

   public static int[][][] getGrid(int index) {
      return computeGrid(index, true);
   }

   /**
    * Returns 0 for an index without a layout, such as 6.
    */
   public static int getRows(int index) {
      return null == layouts[index]?0:layouts[index][1][0];
   }

   public static int getCols(int index) {
      return null == layouts[index]?0:layouts[index][1][1];
   }
}
