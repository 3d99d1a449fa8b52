/*
 * Draws a composite tile using one AnimationPlayer taken from a DiceLayout, and picks frames from
 * the slice indices[offset .. offset+count). When the layout's mode is zero, the layout's
 * firstCode selects one of several drawing recipes that lay frames over base frame 0. Any other
 * mode draws only the single frame resolved in the constructor. draw and drawAt share drawFrames
 * and differ only in using the stored position or the given one. getNext builds a new tile from
 * the same layout, position, size and index slice.
 */
import javax.microedition.lcdui.Graphics;

public class AnimatedTile extends Sprite {
   public DiceLayout state;
   public int[] indices;
   public int offset;
   public int count;
   public int originX;
   public int currentFrame;
   public AnimationPlayer frames;

   /**
    * Passes originX as the frame id, so in non-zero mode the new tile gets its frame from
    * layout.toIndex(originX) and does not copy currentFrame.
    */
   public Sprite getNext() {
      return new AnimatedTile(this.state, this.originX, this.posX, this.posY, this.width, this.height, this.indices, this.offset, this.count);
   }

   public AnimatedTile() {
   }

   /**
    * Position and size are stored only while layout.started is false; after that they are left
    * untouched. The index array is kept by reference, so later changes to it show up in drawing.
    */
   public AnimatedTile(DiceLayout layout, int frameId, int x, int y, int width, int height, int[] indices, int offset, int count) {
      if(false == layout.started) {
         this.posX = (short)x;
         this.posY = (short)y;
         this.width = (short)width;
         this.height = (short)height;
      }

      this.frames = layout.codeSprite;
      this.indices = indices;
      this.offset = offset;
      this.count = count;
      this.state = layout;
      // currentFrame is resolved only in non-zero mode; in mode zero it stays 0 and drawFrames
      // never reads it.
      if(0 != this.state.mode) {
         this.currentFrame = layout.toIndex(frameId);
      }

   }

   /**
    * Returns the player's part-x value for a frame and part; the three-column grid below uses
    * frame 1, part 0 as its column step.
    */
   public int frameWidth(int frame, int part) {
      return this.frames.getPartX(frame, part);
   }

   public int frameHeight(int frame, int part) {
      return this.frames.getPartY(frame, part);
   }

   public void drawAt(Graphics graphics, int x, int y) {
      this.drawFrames(graphics, x, y);
   }

   public void draw(Graphics graphics) {
      this.drawFrames(graphics, this.posX, this.posY);
   }

   /**
    * state.mode and state.firstCode are read on every call, so changing them on the shared layout
    * changes how every existing tile draws.
    */
   private void drawFrames(Graphics graphics, int x, int y) {
      if(0 == this.state.mode) {
         int i;
         int rowHeight;
         // For firstCode 45 only the first slice entry is used and count is ignored: frame 1 +
         // indices[offset] is drawn whole, then drawFrame is called with 1, 2 and 3.
         if(45 == this.state.firstCode) {
            this.frames.setFrame(0);
            this.frames.draw(graphics, x, y);
            i = 1 + this.indices[this.offset];
            this.frames.setFrame(i);
            this.frames.draw(graphics, x, y);
            this.frames.drawFrame(graphics, x, y, 1);
            this.frames.drawFrame(graphics, x, y, 2);
            this.frames.drawFrame(graphics, x, y, 3);
         } else {
            int drawX;
            // For firstCode 46 each slice entry becomes the current frame, and the loop index i is
            // passed as drawFrame's last argument.
            if(46 == this.state.firstCode) {
               this.frames.setFrame(0);
               this.frames.draw(graphics, x, y);

               for(i = 0; i < this.count; ++i) {
                  this.frames.setFrame(this.indices[this.offset + i]);
                  this.frames.drawFrame(graphics, x, y, i);
               }
            } else {
               // For firstCode 52 each index selects a run of three frames: index 2 gives frames
               // 7, 8 and 9, because 1 + 2*3 = 7. Each of the three frames is drawn whole and then
               // followed by its own set of drawFrame calls.
               if(52 == this.state.firstCode) {
                  this.frames.setFrame(0);
                  this.frames.draw(graphics, x, y);
                  i = 1 + this.indices[this.offset] * 3;
                  this.frames.setFrame(i);
                  this.frames.draw(graphics, x, y);
                  this.frames.drawFrame(graphics, x, y, 2);
                  this.frames.setFrame(i + 1);
                  this.frames.draw(graphics, x, y);
                  this.frames.drawFrame(graphics, x, y, 1);
                  this.frames.drawFrame(graphics, x, y, 2);
                  this.frames.drawFrame(graphics, x, y, 3);
                  this.frames.setFrame(i + 2);
                  this.frames.draw(graphics, x, y);
                  this.frames.drawFrame(graphics, x, y, 1);
               } else {
                  // Any other firstCode draws each slice entry as a frame at the given position,
                  // except firstCode 50, which places the frames on a grid.
                  for(i = 0; i < this.count; ++i) {
                     this.frames.setFrame(this.indices[i + this.offset]);
                     drawX = x;
                     int drawY = y;
                     if(50 == this.state.firstCode) {
                        // the first frame sits at the origin, the rest in a grid of three columns
                        rowHeight = this.frameHeight(1, 0);
                        // Both steps come from frame 1, part 0, so they do not depend on the frame
                        // that was just set.
                        int colWidth = this.frameWidth(1, 0);
                        if(i > 0) {
                           // Example with colWidth 20 and rowHeight 30: i = 4 gives (4-1)%3 = 0
                           // and (4-1)/3 = 1, so the frame is drawn at x, y + 30.
                           drawX = x + (i - 1) % 3 * colWidth;
                           drawY = y + (i - 1) / 3 * rowHeight;
                        }
                     }

                     this.frames.draw(graphics, drawX, drawY);
                  }
               }
            }
         }
      } else {
         // This mode ignores indices and count and draws only the frame fixed at construction.
         this.frames.setFrame(this.currentFrame);
         this.frames.draw(graphics, x, y);
      }

   }
}
