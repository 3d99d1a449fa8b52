/*
 * Draws one row of a SoundPatternGame board: it divides the row rectangle's height evenly among
 * the game's normal and special tiles and draws each non-empty tile's frame centred in its slot.
 * Each draw also advances the shared static animTime by 1000.
 */
import javax.microedition.lcdui.Graphics;

public class TileRenderer extends Sprite {
    public TileRenderer(SoundPatternGame game, AnimationPlayer tileset, int[][] tileTypes, int[][] positions, AnimationPlayer effects, int[] tileIds, int row){
        this.game = game;
        this.tileset = tileset;
        this.tileTypes = tileTypes;
        this.positions = positions;
        this.effects = effects;
        this.tileIds = tileIds;
        this.row = row;
    }
    public TileRenderer(){
       
    }
    public static int animTime = 0;
    public SoundPatternGame game;
    public AnimationPlayer tileset;
    public AnimationPlayer effects;
    public int[][] tileTypes;
    public int[][] positions;
    public int[] tileIds;            
    public int row;

    public void draw(Graphics g){
        g.setColor(0xff0000);
        g.setClip(0, 0, 240, 320);
        animTime += 1000;
        int i = row;
        // positions[row] is {x, y, width, height}; height 200 with five tiles gives step 40 and
        // tile centres at y + 20, y + 60 and so on.
        int step = positions[i][3]/(game.normalCount + game.special_count );
        for (int j = 0; j < game.normalCount + game.special_count ; ++j){
            // tile type 3 is left empty
            if (3 != tileTypes[i][j]){
                tileset.setFrame(tileIds[tileTypes[i][j]]);
                tileset.draw(g, positions[i][0] + positions[i][2]/2, positions[i][1] + (j)*step + step / 2);
            }
        }
    }
}
