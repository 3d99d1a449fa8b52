/*
 * Shows a coin whose value comes from a fixed list of seven denominations, and maps each value to
 * one frame of the given AnimationPlayer. The constructor fills the NumberRange list with ranged
 * set to false and takes the item's size from frame 0. chooseValue always picks list position 2,
 * whatever the random source.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class CoinItem extends NumberRange {
   private AnimationPlayer frames;

   public CoinItem(AnimationPlayer frames) {
      super.ranged = false;
      this.allowed = new short[7];
      this.allowed[0] = 1;
      this.allowed[1] = 2;
      this.allowed[2] = 5;
      this.allowed[3] = 10;
      this.allowed[4] = 20;
      this.allowed[5] = 50;
      this.allowed[6] = 100;
      this.frames = frames;
      this.width = (short)this.frames.getFrameX(0);
      this.height = (short)this.frames.getFrameY(0);
   }

   public void chooseValue(Random random) {
      this.index = 2;
   }

   public void draw(Graphics graphics) {
      byte frame;
      // Frame numbers follow the order of the allowed list, from 1 on frame 0 to 100 on frame 6.
      // Any value not in the list falls back to frame 0.
      if(1 == this.value) {
         frame = 0;
      } else if(2 == this.value) {
         frame = 1;
      } else if(5 == this.value) {
         frame = 2;
      } else if(10 == this.value) {
         frame = 3;
      } else if(20 == this.value) {
         frame = 4;
      } else if(50 == this.value) {
         frame = 5;
      } else if(100 == this.value) {
         frame = 6;
      } else {
         frame = 0;
      }

      this.frames.setFrame(frame);
      this.frames.draw(graphics, this.posX, this.posY);
   }

   /**
    * Uses the same value-to-frame mapping as draw, at the given position; a change to the value
    * list has to be made in both methods.
    */
   public void drawAt(Graphics graphics, int x, int y) {
      byte frame;
      if(1 == this.value) {
         frame = 0;
      } else if(2 == this.value) {
         frame = 1;
      } else if(5 == this.value) {
         frame = 2;
      } else if(10 == this.value) {
         frame = 3;
      } else if(20 == this.value) {
         frame = 4;
      } else if(50 == this.value) {
         frame = 5;
      } else if(100 == this.value) {
         frame = 6;
      } else {
         frame = 0;
      }

      this.frames.setFrame(frame);
      this.frames.draw(graphics, x, y);
   }
}
