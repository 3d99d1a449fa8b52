/*
 * Draws one puzzle piece from an AnimationPlayer, using colours, cell rects and the current slot
 * that it reads from a shared PieceAnimator. A visible piece clears its frame rect and then draws
 * one frame through drawRotated. When the piece is not rotatable, or it sits away from the
 * animator's slot on a single-state animator, drawRotated goes through an off-screen buffer, and
 * for a rotatable piece it applies a mirror or quarter-turn transform. A hidden piece clears the
 * shared cell rect and draws raw frames at its own x and y.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 =====================================
 @ 主游戏棋子
 =====================================
*/
public class SpriteTile extends Sprite
{
    public PieceAnimator state;
    public AnimationPlayer shape;
    public int index, x, y;
    public boolean rotatable, visible;
    public int width, height;
    /**
     * Per-slot tables indexed by stage index: angles holds quarter turns and rotations holds a
     * mirror flag. frames lists the frames a hidden rotatable piece stacks.
     */
    public int[] angles, frames, rotations;
    public int stageIndex;
    /**
     * Off-screen image sized at construction; it stays null unless the constructor conditions
     * below hold.
     */
    public Image buffer;

    public SpriteTile()
    {
    	
    }
    
    public SpriteTile(PieceAnimator state,AnimationPlayer picture, int index,boolean isRotate, int x, int y,int[] rotations, int[] angles, boolean visible, int stageIndex, int[] frames)
    {
    	this.state = state;
        shape=picture;
        this.index=index;
        this.rotatable=isRotate;
        this.x=x;
        this.y=y;

        // Size comes from part positions: frame 0 part 1 for a fixed piece, or frame index+8 part
        // 0 for a rotatable one. That is the same frame that draw later passes, so the buffer
        // matches it.
        if(false == isRotate)
        {
        	width = widthOf(0);
        	height = heightOf(0);
        }
        else
        {
        	width = widthAt(this.index + 8, 0);
        	height = heightAt(this.index+ 8, 0);
        }

        // A buffer is made for a visible fixed piece, or for a visible rotatable piece not at
        // state.slot; these are the cases where drawRotated writes to it.
        if(visible)
        {
            if( (false == rotatable) || 
            		( (stageIndex != this.state.slot) && this.rotatable)
            )
        	{
        		buffer = Image.createImage(width, height);
        	}
        }
        this.rotations=rotations;
        this.angles=angles;
        this.visible=visible;
        this.stageIndex=stageIndex;
        this.frames = frames;
    }
    
    public int widthOf(int frame)
    {
    	return shape.getPartX(frame, 1);
    }
    
    public int widthAt(int frame, int part)
    {
    	return shape.getPartX(frame, part);
    }
    
    public int heightOf(int frame)
    {
    	return shape.getPartY(frame, 1);
    }
    
    public int heightAt(int frame, int part)
    {
    	return shape.getPartY(frame, part);
    }
    
    /// 方向改变
    public void drawRotated(Graphics g,int frameidx,int cellX,int cellY,int indextosample)
    {
        // The frame and then frame 16 are drawn into the buffer at its origin, then blitted
        // centred on the cell under a clip of the same size.
        if(false == rotatable)// 不可旋转
        {
        	Graphics imgCanvas = buffer.getGraphics();
        	
            shape.setFrame(frameidx);
            shape.draw(imgCanvas, 0, 0);
            
            shape.setFrame(16);
            shape.draw(imgCanvas, 0, 0);
            
            g.setClip(cellX - width / 2, cellY - height / 2, width, height);
            g.drawImage(buffer, cellX - width / 2, cellY - height / 2, 0);
        }
		else if (state.isSingle)//可旋转
		{
			// The transform path runs only away from state.slot; at the slot the frame is drawn
			// directly.
			if (indextosample != state.slot)
			{
				
				// These locals shadow the fields and then overwrite them with this frame's size.
				int width = widthAt(frameidx , 0);
				int height = heightAt(frameidx, 0);

				this.width = width;
				this.height = height;

				Graphics imgCanvas = buffer.getGraphics();

				imgCanvas.setColor(state.layout[0], state.layout[1], state.layout[2]);
				imgCanvas.fillRect(0, 0, width, height);

				shape.setFrame(frameidx);
				shape.draw(imgCanvas, width / 2, height / 2);

				int srcX = 0;
				int srcY = 0;
				int srcW = width;
				int srcH = height;
				int dx = cellX - width / 2;
				int dy = cellY - height / 2;

				// The +4 and +2 keep the differences non-negative for values in 0-3 and 0-1, e.g.
				// angles 1 and 3 give (1 - 3 + 4) % 4 = 2.
				int rotRinit = (angles[indextosample] - angles[state.slot] + 4) % 4;
				int rotOinit = (rotations[indextosample] - rotations[state.slot] + 2) % 2;

				int iDirection = 0;

				// 水平翻转
				if (1 == rotOinit)
				{
					// Each combination of mirror flag and quarter-turn difference selects one
					// transform code for FrameImage; no turn and no mirror keeps 0.
					if (0 == rotRinit) iDirection = 2;
					if (1 == rotRinit) iDirection = 4;
					if (2 == rotRinit) iDirection = 1;
					if (3 == rotRinit) iDirection = 7;
				}
				else
				{
					if (1 == rotRinit) iDirection = 6;
					if (2 == rotRinit) iDirection = 3;
					if (3 == rotRinit) iDirection = 5;
				}

				// Resets the clip to a full 240×320 area, so an earlier clip does not cut off the
				// transformed image.
				g.setClip(0, 0, 240, 320);
				FrameImage.drawTransformed(g, buffer, srcX, srcY, srcW, srcH, iDirection, dx, dy);
			}
			else
			{
				shape.setFrame(frameidx );
				shape.draw(g, cellX ,cellY );
			}
		}
        else
        {
        	shape.setFrame(frameidx );
			shape.draw(g, cellX ,cellY );
        }
    }

    /**
     * A visible tile uses the frame rect of its own stage index; a hidden one uses the animator's
     * shared cells rect.
     */
    public void draw(Graphics g)
    {
        if(visible)
        {
            g.setColor(state.layout[0],state.layout[1],state.layout[2]);
			g.fillRect(state.frameRects[stageIndex][0],state.frameRects[stageIndex][1],state.frameRects[stageIndex][2],state.frameRects[stageIndex][3]);
            if(rotatable)
            {
                drawRotated(g,index+8, x,y, stageIndex);
            }
            else
            {
                // Fixed pieces draw the odd frame index*2+1 when visible and the even frame
                // index*2 when hidden.
                drawRotated(g,index*2+1,x,y, stageIndex);
            }
        }
        else
        {
        	g.setColor(state.layout[0],state.layout[1],state.layout[2]);
			g.fillRect(state.cells[0],state.cells[1],state.cells[2],state.cells[3]);
            if(rotatable)
            {
                // Every listed frame is drawn at the same point, so later frames paint over
                // earlier ones.
                for(int i = 0;i < frames.length; i++)
                {
                    shape.setFrame(frames[i]);
        			shape.draw(g,x,y);
                }
            }
            else
            {
            	shape.setFrame(index*2 );
    			shape.draw(g, x, y);
            }
        }
    }
}
