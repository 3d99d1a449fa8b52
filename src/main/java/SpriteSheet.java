/*
 * Parses a binary sprite description resource and builds AnimationPlayer objects from it. load
 * reads, in order: a header with group, sequence and rectangle-table totals; the cell records of
 * each group; the frame and duration list of each sequence; and a rectangle list per table entry,
 * which seeds an ImageCache. buildSprite turns one sequence's frames into cached FrameImage rows,
 * and release clears that cache.
 */
import java.io.DataInputStream;

public class SpriteSheet {
   private int groupCount;
   private int sequenceCount;
   private int frameTotal;
   private ImageCache cache;
   public short[][] frameImageIds;
   public short[][] cellIndices;
   public short[][] cellOffsetX;
   public short[][] cellOffsetY;
   public short[][] cellFlips;
   public short[][] sequenceFrames;
   public short[][] sequenceDurations;
   public short[][][] cellRects;

   public SpriteSheet(String name) {
      this.load(name);
   }

   /**
    * Each frame number in the sequence indexes the per-group arrays, and each image id of that
    * group is looked up in the cache. The result is a jagged array with one row per sequence
    * frame.
    */
   public AnimationPlayer buildSprite(int sequence) {
      int frameCount = this.sequenceFrames[sequence].length;
      FrameImage[][] images = new FrameImage[frameCount][];

      for(int i = 0; i < frameCount; ++i) {
         int cellCount = this.frameImageIds[this.sequenceFrames[sequence][i]].length;
         images[i] = new FrameImage[cellCount];

         for(int j = 0; j < cellCount; ++j) {
            int imageId = this.frameImageIds[this.sequenceFrames[sequence][i]][j];
            images[i][j] = this.cache.get(imageId);
         }
      }

      return new AnimationPlayer(this, sequence, images);
   }

   public void release() {
      this.cache.clear();
   }

   /**
    * Any exception ends parsing silently: arrays filled before the failure stay as they are, and
    * the cache is created only when parsing reaches the end.
    */
   private void load(String name) {
      try {
         DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/" + name));
         // The first 8 bytes are skipped. All multi-byte values that follow are big-endian, as
         // DataInputStream reads them.
         stream.skip(8L);
         this.groupCount = stream.readShort();
         this.sequenceCount = stream.readShort();
         this.frameTotal = stream.readShort();
         stream.skip(2L);
         this.frameImageIds = new short[this.groupCount][];
         this.cellIndices = new short[this.groupCount][];
         this.cellOffsetX = new short[this.groupCount][];
         this.cellOffsetY = new short[this.groupCount][];
         this.cellFlips = new short[this.groupCount][];

         int j;
         short count;
         int i;
         for(i = 0; i < this.groupCount; ++i) {
            count = stream.readShort();
            this.frameImageIds[i] = new short[count];
            this.cellIndices[i] = new short[count];
            this.cellOffsetX[i] = new short[count];
            this.cellOffsetY[i] = new short[count];
            this.cellFlips[i] = new short[count];

            // Each cell record is 8 bytes: a 2-byte image id, one unsigned byte each for cell
            // index and flip, then signed 2-byte x and y offsets.
            for(j = 0; j < count; ++j) {
               this.frameImageIds[i][j] = stream.readShort();
               this.cellIndices[i][j] = (short)stream.read();
               this.cellFlips[i][j] = (short)stream.read();
               this.cellOffsetX[i][j] = stream.readShort();
               this.cellOffsetY[i][j] = stream.readShort();
            }
         }

         this.sequenceFrames = new short[this.sequenceCount][];
         this.sequenceDurations = new short[this.sequenceCount][];

         for(i = 0; i < this.sequenceCount; ++i) {
            count = stream.readShort();
            this.sequenceFrames[i] = new short[count];
            this.sequenceDurations[i] = new short[count];

            // Each sequence entry pairs a frame number with a duration, using 4 bytes per entry.
            for(j = 0; j < count; ++j) {
               this.sequenceFrames[i][j] = stream.readShort();
               this.sequenceDurations[i][j] = stream.readShort();
            }
         }

         this.cellRects = new short[this.frameTotal][][];
         // A block of four bytes per table entry is skipped before the per-entry records begin.
         stream.skip(this.frameTotal * 4);

         for(i = 0; i < this.frameTotal; ++i) {
            // Each record has 10 skipped bytes, a 2-byte cell count and 4 more skipped bytes. An
            // entry with one cell or none keeps a null rectangle list, and no chunk is read for
            // it.
            stream.skip(10L);
            count = stream.readShort();
            stream.skip(4L);
            if(count <= 1) {
               continue;
            }

            this.cellRects[i] = new short[count][4];
            // The chunk type and 4 skipped bytes come before the rectangle data. An unrecognised
            // type reads nothing more and leaves this entry's rectangles all zero.
            int chunkType = stream.readInt();
            short step = -1;
            stream.skip(4L);
            // each chunk type describes the cell rectangles in its own way
            switch(chunkType) {
            // This type gives an axis and a fixed step. Axis 0 lays cells side by side, so step 16
            // gives x values 0, 16 and 32, with width step and height marker -2. Axis 1 stacks
            // them, with width marker -1 and height step.
            case 1146636614:
               short stripAxis = stream.readShort();
               step = stream.readShort();
               if(stripAxis == 0) {
                  for(j = 0; j < count; ++j) {
                     this.cellRects[i][j][0] = (short)(step * j);
                     this.cellRects[i][j][1] = 0;
                     this.cellRects[i][j][2] = step;
                     this.cellRects[i][j][3] = -2;
                  }
               } else if(stripAxis == 1) {
                  for(j = 0; j < count; ++j) {
                     this.cellRects[i][j][0] = 0;
                     this.cellRects[i][j][1] = (short)(step * j);
                     this.cellRects[i][j][2] = -1;
                     this.cellRects[i][j][3] = step;
                  }
               }
               break;
            // This type lists every cell's start and then one end value; each size is the next
            // start minus this start. Starts 0, 10 and 25 with end 40 give sizes 10, 15 and 15.
            case 1162758476:
               short listAxis = stream.readShort();
               if(listAxis == 0) {
                  for(j = 0; j < count; ++j) {
                     this.cellRects[i][j][0] = stream.readShort();
                     this.cellRects[i][j][1] = 0;
                     this.cellRects[i][j][3] = -2;
                  }

                  for(j = 0; j < count; ++j) {
                     if(j == count - 1) {
                        this.cellRects[i][j][2] = (short)(stream.readShort() - this.cellRects[i][j][0]);
                     } else {
                        this.cellRects[i][j][2] = (short)(this.cellRects[i][j + 1][0] - this.cellRects[i][j][0]);
                     }
                  }
               } else if(listAxis == 1) {
                  for(j = 0; j < count; ++j) {
                     this.cellRects[i][j][0] = 0;
                     this.cellRects[i][j][1] = stream.readShort();
                     this.cellRects[i][j][2] = -1;
                  }

                  for(j = 0; j < count; ++j) {
                     if(j == count - 1) {
                        this.cellRects[i][j][3] = (short)(stream.readShort() - this.cellRects[i][j][1]);
                     } else {
                        this.cellRects[i][j][3] = (short)(this.cellRects[i][j + 1][1] - this.cellRects[i][j][1]);
                     }
                  }
               }
               break;
            // This type stores all four values of every rectangle directly, 8 bytes per cell.
            case 1413694802:
               for(j = 0; j < count; ++j) {
                  for(int k = 0; k < 4; ++k) {
                     this.cellRects[i][j][k] = stream.readShort();
                  }
               }
            }
         }

         this.cache = new ImageCache(this.cellRects);
         stream.close();
      } catch (Exception e) {
      }
   }
}
