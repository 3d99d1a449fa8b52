/*
 * Runs one shape-matching round from the level table loaded out of "/shape_turn.eld". canEnter
 * loads the table and allocates the player groups, and onChild then builds the groups that child's
 * allowed image ids can need. For each round, onEventFrom picks one allowed image id at random and
 * fills a Sprite array from the matching group. It places a hint piece and a grid of pieces, then
 * wraps each piece in a RotatedSprite. onChild must run before onEventFrom, because onEventFrom
 * reads the groups without building them, and reset drops the shared default image that
 * onEventFrom creates.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 =====================================
 @ 形状益智
 =====================================
*/
public class ShapePuzzleScreen extends SceneHandler
{
	/**
	 * Loaded level table. onChild and onEventFrom read image ids from it by key, and it stays
	 * unchanged if loading fails in canEnter.
	 */
	private FrameTable data;
	private RandomUtil rnd;
	
	/**
	 * Player groups indexed by variant. canEnter sizes them at 4, 4, 6, 6, 8 and 8, and onChild
	 * fills them; a fill helper picks one element at random, so every slot it can pick must be
	 * built.
	 */
	private AnimationPlayer[] fullLevel1;
	private AnimationPlayer[] halfLevel1;
	private AnimationPlayer[] centeredLevel1;
	private AnimationPlayer[] halfLevel2;
	private AnimationPlayer[] centeredLevel2;
	private AnimationPlayer[] halfLevel3;
	/**
	 * Backdrop set as overlay layer 0 on each round, rebuilt from sprite 166 by onChild and by the
	 * four hand-off branches of onEventFrom.
	 */
	private AnimationPlayer backdrop;
	/**
	 * Set to next only when a round's image id is one of the four hand-off ids, and cleared at the
	 * start of every other round.
	 */
	private SceneHandler nextScreen;
	
	/**
	 * Only allocates empty groups here, so any group left unfilled by onChild holds nulls; always
	 * returns true.
	 */
	public boolean canEnter(GameScreen screen)
	{
	    fullLevel1 = new AnimationPlayer[4];
		halfLevel1 = new AnimationPlayer[4];
		centeredLevel1 = new AnimationPlayer[6];
		halfLevel2 = new AnimationPlayer[6];
		centeredLevel2 = new AnimationPlayer[8];
		halfLevel3 = new AnimationPlayer[8];
		
	    try
		{
			// On IOException the trace is printed and data keeps its previous value.
			AnimationResource anmRes = new AnimationResource("/shape_turn.eld");
			data = anmRes.getAnimation();
		}
		catch(IOException e)
	    {
	        e.printStackTrace();
	    }
	    rnd = new RandomUtil();
		return true;
	}
	
	public FrameTable getShapeData()
	{
		return data;
	}
	
	public void onChild(SceneHandler next, int childIdx)
	{
		// Loads, for each image id allowed in child childIdx, the player group that onEventFrom
		// may draw from. The last four ids pass next their id lists.
		int[] pattern = data.getChild(-74).getChild(childIdx).getChild(-76).getIds();
		
		backdrop = MainCanvas.animLoader.buildSprite(166);
		// Each id is tested against the keys in a fixed order and only the first match acts. Keys
		// -51/-44, -12/-13, -71/-47 and -21/0 each share one group, so either id of a pair builds
		// the same players.
		for (int i = 0; i < pattern.length; i++)
		{
			if(data.getValue(-11) == pattern[i]) // 完整
			{
				fullLevel1[0] = MainCanvas.animLoader.buildSprite(47);
				fullLevel1[1] = MainCanvas.animLoader.buildSprite(48);
				fullLevel1[2] = MainCanvas.animLoader.buildSprite(49);
				fullLevel1[3] = MainCanvas.animLoader.buildSprite(50);
			}
			else if(data.getValue(-39) == pattern[i]) // 完整
			{
				halfLevel1[0] = MainCanvas.animLoader.buildSprite(51);
				halfLevel1[1] = MainCanvas.animLoader.buildSprite(52);
				halfLevel1[2] = MainCanvas.animLoader.buildSprite(53);
				halfLevel1[3] = MainCanvas.animLoader.buildSprite(54);
			}
			else if(data.getValue(-51) == pattern[i]) // 半+半
			{
				centeredLevel1[0] = MainCanvas.animLoader.buildSprite(61);
				centeredLevel1[1] = MainCanvas.animLoader.buildSprite(62);
				centeredLevel1[2] = MainCanvas.animLoader.buildSprite(63);
				centeredLevel1[3] = MainCanvas.animLoader.buildSprite(64);
				centeredLevel1[4] = MainCanvas.animLoader.buildSprite(65);
				centeredLevel1[5] = MainCanvas.animLoader.buildSprite(66);
			}
			else if(data.getValue(-44) == pattern[i]) // 半+半
			{
				centeredLevel1[0] = MainCanvas.animLoader.buildSprite(61);
				centeredLevel1[1] = MainCanvas.animLoader.buildSprite(62);
				centeredLevel1[2] = MainCanvas.animLoader.buildSprite(63);
				centeredLevel1[3] = MainCanvas.animLoader.buildSprite(64);
				centeredLevel1[4] = MainCanvas.animLoader.buildSprite(65);
				centeredLevel1[5] = MainCanvas.animLoader.buildSprite(66);
			}
			else if(data.getValue(-12) == pattern[i]) // 半+半
			{
				halfLevel2[0] = MainCanvas.animLoader.buildSprite(55);
				halfLevel2[1] = MainCanvas.animLoader.buildSprite(56);
				halfLevel2[2] = MainCanvas.animLoader.buildSprite(57);
				halfLevel2[3] = MainCanvas.animLoader.buildSprite(58);
				halfLevel2[4] = MainCanvas.animLoader.buildSprite(59);
				halfLevel2[5] = MainCanvas.animLoader.buildSprite(60);
			}
			else if(data.getValue(-13) == pattern[i]) // 半+半
			{
				halfLevel2[0] = MainCanvas.animLoader.buildSprite(55);
				halfLevel2[1] = MainCanvas.animLoader.buildSprite(56);
				halfLevel2[2] = MainCanvas.animLoader.buildSprite(57);
				halfLevel2[3] = MainCanvas.animLoader.buildSprite(58);
				halfLevel2[4] = MainCanvas.animLoader.buildSprite(59);
				halfLevel2[5] = MainCanvas.animLoader.buildSprite(60);
			}
			else if (data.getValue(-71) == pattern[i])
			{
				centeredLevel2[0] = MainCanvas.animLoader.buildSprite(77);
				centeredLevel2[1] = MainCanvas.animLoader.buildSprite(78);
				centeredLevel2[2] = MainCanvas.animLoader.buildSprite(79);
				centeredLevel2[3] = MainCanvas.animLoader.buildSprite(80);
				centeredLevel2[4] = MainCanvas.animLoader.buildSprite(81);
				centeredLevel2[5] = MainCanvas.animLoader.buildSprite(82);
				centeredLevel2[6] = MainCanvas.animLoader.buildSprite(83);
				centeredLevel2[7] = MainCanvas.animLoader.buildSprite(84);
			}
			else if (data.getValue(-47) == pattern[i])
			{
				centeredLevel2[0] = MainCanvas.animLoader.buildSprite(77);
				centeredLevel2[1] = MainCanvas.animLoader.buildSprite(78);
				centeredLevel2[2] = MainCanvas.animLoader.buildSprite(79);
				centeredLevel2[3] = MainCanvas.animLoader.buildSprite(80);
				centeredLevel2[4] = MainCanvas.animLoader.buildSprite(81);
				centeredLevel2[5] = MainCanvas.animLoader.buildSprite(82);
				centeredLevel2[6] = MainCanvas.animLoader.buildSprite(83);
				centeredLevel2[7] = MainCanvas.animLoader.buildSprite(84);
			}
			else if(data.getValue(-21) == pattern[i])
			{
				halfLevel3[0] = MainCanvas.animLoader.buildSprite(69);
				halfLevel3[1] = MainCanvas.animLoader.buildSprite(70);
				halfLevel3[2] = MainCanvas.animLoader.buildSprite(71);
				halfLevel3[3] = MainCanvas.animLoader.buildSprite(72);
				halfLevel3[4] = MainCanvas.animLoader.buildSprite(73);
				halfLevel3[5] = MainCanvas.animLoader.buildSprite(74);
				halfLevel3[6] = MainCanvas.animLoader.buildSprite(75);
				halfLevel3[7] = MainCanvas.animLoader.buildSprite(76);
			}
			else if(data.getValue(0) == pattern[i])
			{
				halfLevel3[0] = MainCanvas.animLoader.buildSprite(69);
				halfLevel3[1] = MainCanvas.animLoader.buildSprite(70);
				halfLevel3[2] = MainCanvas.animLoader.buildSprite(71);
				halfLevel3[3] = MainCanvas.animLoader.buildSprite(72);
				halfLevel3[4] = MainCanvas.animLoader.buildSprite(73);
				halfLevel3[5] = MainCanvas.animLoader.buildSprite(74);
				halfLevel3[6] = MainCanvas.animLoader.buildSprite(75);
				halfLevel3[7] = MainCanvas.animLoader.buildSprite(76);
			}
			else if(data.getValue(-23) == pattern[i])
			{
				// These four branches hand next a list of ids and build no players for this
				// screen.
				next.onData(data.getChild(-73).getIds());
			}
			else if(data.getValue(-38) == pattern[i])
			{
				next.onData(data.getChild(-18).getIds());
			}
			else if(data.getValue(-54) == pattern[i])
			{
				next.onData(data.getChild(-32).getIds());
			}
			else if(data.getValue(-46) == pattern[i])
			{
				next.onData(data.getChild(-49).getIds());
			}
		}
	}

	/**
	 * Drops the image that onEventFrom stores in RotatedSprite.defaultImage for each round.
	 */
	public void reset()
	{
		RotatedSprite.defaultImage = null;
	}

	/**
	 * Builds one round for the given level: it picks an image, fills the pieces, places the hint
	 * and grid, then adds rotation wrappers to layers 0 to count-1.
	 */
	public void onEventFrom(int level, GameScreen view, SceneHandler next)
	{
		FrameTable levelData = data.getChild(-74).getChild(level);
		int levelTileCount = levelData.getValue(-75);
		// A level with exactly two tiles gets layout id 4, and any other count gets 5. Both
		// computeRect and computeGrid read this id back through getLevelId.
		if(2 == levelTileCount) // 难度级别
		{
			view.setLevelId(4);
		}
		else
		{
			view.setLevelId(5);
		}
		Sprite[] sprites = new Sprite[levelTileCount];
		int[] pattern;
		int imageId;
		
		int allowedCount = levelData.getChild(-76).size();
		// The pick starts at 1, so the value read is a position in child -76 counted from 1,
		// unlike the zero-based ids array that onChild walks.
		int randomIdx = rnd.randomInt(1, allowedCount);
		imageId = levelData.getChild(-76).getValue(randomIdx);
		
		// 填充图形
		nextScreen = null;
		// For each pair of shared groups, the first id fills from the helper passed (0, frames/2)
		// and the second from the one passed (frames/2, frames/2). Keys -11 and -39 pass the full
		// frame count.
		if(data.getValue(-11) == imageId) // 完整
		{
			fillFullSet(sprites, fullLevel1);
		}
		else if(data.getValue(-39) == imageId) // 完整
		{
			fillFullSet(sprites, halfLevel1);
		}
		else if(data.getValue(-51) == imageId) // 半+半
		{
			fillHalfSet(sprites, centeredLevel1);
		}
		else if(data.getValue(-44) == imageId) // 半+半
		{
			fillCenteredSet(sprites, centeredLevel1);
		}
		else if(data.getValue(-12) == imageId) // 半+半
		{
			fillHalfSet(sprites, halfLevel2);
		}
		else if(data.getValue(-13) == imageId) // 半+半
		{
			fillCenteredSet(sprites, halfLevel2);
		}
		else if(data.getValue(-71) == imageId) // 半+半
		{
			fillHalfSet(sprites, centeredLevel2);
		}
		else if(data.getValue(-47) == imageId) // 半+半
		{
			fillCenteredSet(sprites, centeredLevel2);
		}
		else if(data.getValue(-21) == imageId)
		{
			fillHalfSet(sprites, halfLevel3);
		}
		else if(data.getValue(0) == imageId)
		{
			fillCenteredSet(sprites, halfLevel3);
		}
		else if(data.getValue(-23) == imageId)
		{
			// The pieces array goes to next as created, since no fill helper runs in these four
			// branches; the backdrop is rebuilt and nextScreen records next.
			next.onSprites(sprites, data.getChild(-73).getIds());
			backdrop = MainCanvas.animLoader.buildSprite(166);
			nextScreen = next;
		}
		else if(data.getValue(-38) == imageId)
		{
			next.onSprites(sprites, data.getChild(-18).getIds());
			backdrop = MainCanvas.animLoader.buildSprite(166);
			nextScreen = next;
		}
		else if(data.getValue(-54) == imageId)
		{
			next.onSprites(sprites, data.getChild(-32).getIds());
			backdrop = MainCanvas.animLoader.buildSprite(166);
			nextScreen = next;
		}
		else if(data.getValue(-46) == imageId)
		{
			next.onSprites(sprites, data.getChild(-49).getIds());
			backdrop = MainCanvas.animLoader.buildSprite(166);
			nextScreen = next;
		}

		// Clearing layers before setting the overlay and adding sprites keeps the previous round's
		// pieces off screen.
		view.clearLayers(); // 清除图片层
		view.setOverlay(backdrop, 0); // 设置背景图层

		// 改变关卡提示图形的位置
		pattern = TileLayout.computeRect(view.getLevelId(), true);
		// The hint tile is chosen among all piece indices, and the grid loop below saves the
		// position of this same index.
		int randomTileIdx = rnd.randomInt(0, (sprites.length-1));
		Sprite changeSprite = sprites[randomTileIdx].getNext();
		// The hint is centred in the rect: x + w/2 and y + h/2, e.g. rect {10, 20, 100, 60} gives
		// (60, 50).
		changeSprite.posX = (short)(pattern[0] + pattern[2] / 2);
		changeSprite.posY = (short)(pattern[1] + pattern[3] / 2);
		view.addSprite(changeSprite);

        // 初始化右边的图形
		int[][][] levelLayout = TileLayout.computeGrid(view.getLevelId(), true); // 取得布局
		// Every RotatedSprite shares one image, sized from the first grid cell's width and height.
		RotatedSprite.defaultImage = Image.createImage(levelLayout[0][0][2], levelLayout[0][0][3]);
		for (int i = 0; i < levelLayout.length; i++)
		{
			for (int j = 0; j < levelLayout[i].length; j++)
			{
				// Tiles are numbered row by row, e.g. with rows of 2, i = 1 and j = 0 give index
				// 2. The grid must hold exactly as many cells as there are pieces, and setSavedPos
				// gets column first, then row.
				if(i * levelLayout[i].length + j == randomTileIdx)
	            {
	            	view.setSavedPos(j, i);
	            }
				((Sprite)sprites[i * levelLayout[i].length + j]).posX = (short)(levelLayout[i][j][0] + levelLayout[i][j][2] / 2);
                ((Sprite)sprites[i * levelLayout[i].length + j]).posY = (short)(levelLayout[i][j][1] + levelLayout[i][j][3] / 2);
			}
		}
		
		// 初始化旋转信息	
		FrameTable stateData = levelData.getChild(-77).getChild(-78);
		FrameTable angleData = levelData.getChild(-77).getChild(-79);
		// The state list under -78 takes priority over the angle list under -79. If both are
		// absent, pattern is read from a null table.
		if (null != stateData)
		{
			pattern = stateData.getIds();
			randomIdx = rnd.randomInt(0, 1);
			if (1 == randomIdx && (pattern[0] != 180)) 
			{
				// On a coin flip of 1, the first entry changes sign, e.g. 90 becomes -90; 180 is
				// left alone.
				pattern[0] = -pattern[0];
			}
		}
		else
			pattern = angleData.getIds();	
		
		RotatedSprite[] rotateSprites = new RotatedSprite[sprites.length];
		for(int i = 0; i < rotateSprites.length; i++)
		{
			// Every wrapper gets the same pattern array, the view background and the shared random
			// source.
			rotateSprites[i] = new RotatedSprite(sprites[i], pattern, view.getBackground(), rnd);
			view.addSpriteToLayer(rotateSprites[i], i);
		}
	}
	
	/**
	 * Fills every piece from one randomly chosen player, passing (0, full frame count) to
	 * shuffledRange. sprites.length must not exceed the length of the returned array.
	 */
	private void fillFullSet(Sprite[] sprites, AnimationPlayer[] pieces)
	{
		int setIdx = rnd.randomInt(0, pieces.length-1);
        int[] randomPic = rnd.shuffledRange(0, pieces[setIdx].getFrameCount());
		for(int i = 0; i < sprites.length; i++)
		{
			sprites[i] = new ImageFrame(pieces[setIdx], randomPic[i]);
		}
	}
	
	/**
	 * Same as fillFullSet, but passes (0, frames/2); e.g. a 12-frame player gives (0, 6).
	 */
	private void fillHalfSet(Sprite[] sprites, AnimationPlayer[] sprites2)
	{
		int k = rnd.randomInt(0, sprites2.length-1);
		int[] randomPic = rnd.shuffledRange(0, sprites2[k].getFrameCount()/2);
		for(int i = 0; i < sprites.length; i++)
		{
			sprites[i] = new ImageFrame(sprites2[k], randomPic[i]);
		}
	}
	
	/**
	 * Same as fillHalfSet, but passes (frames/2, frames/2); e.g. a 12-frame player gives (6, 6).
	 */
	private void fillCenteredSet(Sprite[] sprites, AnimationPlayer[] sprites3)
	{
		int k = rnd.randomInt(0, sprites3.length-1);
		int[] randomPic = rnd.shuffledRange(sprites3[k].getFrameCount()/2, sprites3[k].getFrameCount()/2);
		for(int i = 0; i < sprites.length; i++)
		{
			sprites[i] = new ImageFrame(sprites3[k], randomPic[i]);
		}
	}
}
