/**
 =====================================
 @ 声音配对
 =====================================
*/
public class SoundPatternGame extends SceneHandler
{
	private FrameTable data;
	
	public AnimationPlayer tex; 	// 精灵贴图
	public AnimationPlayer pictureSprite; // 图片
	public int soundId; // 声音
	public AnimationPlayer piece; // 背景
	public int playColumn; // 播放的列
	public int column; // 列数
	public int id; // 布局编号
	public int soundKinds; // 声音种类数
	public int normalCount; // 一列中的声音数
	public int special_count; // 特殊元素数
	
	public boolean finished;	// 是否已播放完全部声音
	public boolean playing;		// 是否已开始播放
	public boolean waitforstart;// 是否正在等待用户播放
	public boolean paused; // 是否已暂停
	public int playIndex;		// 当前播放的序号
	public boolean cellPlaying;		// 是否正在播放当前声音
	public boolean cellDone;		// 当前声音是否播放完成
	public int errcount;		// 错误次数
	public int playTotal;	// 需播放的总数
	public long cellDuration;			// 时间限制
	public boolean hinted;
	public long cellStart;		// 时间边界
	public long startTime;		// 开始等待的时间
    public boolean delayDone;

    public int[][] cellIds;
	public int soundGroup;			// 声音组
	
	private RandomUtil rnd = new RandomUtil();
	public boolean limitPictures;
	public int pictureLimit;
	public int[] pictureIds;	// 随机播放声音
	
	public boolean canEnter(GameScreen screen)
	{
		try 
		{
			AnimationResource anmRes = new AnimationResource("/sound_pattern.eld");
			data = anmRes.getAnimation();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

		limitPictures = false;
		pictureLimit = 2;
		pictureIds = new int[7];
		pictureIds[0] = 188;
		pictureIds[1] = 189;
		pictureIds[2] = 190;
		pictureIds[3] = 191;
		pictureIds[4] = 193;
		pictureIds[5] = 192;
		pictureIds[6] = 194;
		return true;
	}
	
	public void resetState()
	{
		delayDone = false;
		cellDuration = 500;
		waitforstart = false;
		playing = false;
		finished = false;
		paused = false;
		playIndex = 0;
		cellPlaying = false;
		cellDone = false;
		hinted = false;
		cellStart = 0;
		errcount = 0;
		// Equals the row length of cellIds, so it must run after onEvent sets normalCount and
		// special_count.
		playTotal = normalCount + special_count;
		delayDone = false;
		startTime = 0;
	}
	/**
	 * Polled each frame and returns true only once finished is set. Playback starts after more
	 * than 500 ms of waiting. Each cell then takes at least three polls: start, wait cellDuration
	 * ms, advance.
	 */
	public boolean isDone()
	{
		if (finished == true) return true;

		if (waitforstart == true)
		{
			if (delayDone == false)
			{
				if (startTime == 0)
				{
					startTime = System.currentTimeMillis();
				}
				else if (System.currentTimeMillis() - startTime > 500)
				{
					delayDone = true;
				}
				return false;
			}
			playing = true;
			if (paused == false)
			{
				// Cell value 3 is the special mask set in onEvent: it waits without playing.
				// Normal cell values are 0 to soundKinds-1, so a soundKinds above 3 would make value
				// 3 read as a pause.
				if( 3 == cellIds[playColumn][playIndex])//判"暂停"
				{
					long s = System.currentTimeMillis();
					if (cellDone)
					{
						cellPlaying = false;
						cellDone = false;
						playIndex++;
						if (playIndex >=playTotal)
						{
							finished =true;
						}
						return false;
					}
					if (cellPlaying == false)
					{
						cellPlaying = true;
						cellDone =false;
						cellStart = s;
						return false;
					}
					if (cellPlaying && (s -cellStart > cellDuration))
					{
						cellDone = true;
						return false;
					}
				}

				else//非"暂停"
				{
					if (cellDone)
					{
						cellPlaying = false;
						cellDone = false;
						playIndex++;
						if (playIndex >=playTotal )
						{
							finished =true;
						}
						return false;
					}
					if (cellPlaying == false)
					{
						cellPlaying = true;
						cellDone =false;
						// Sound id is 5 + soundGroup * 3 + cell value, e.g. soundGroup 2 and cell 1
						// give 12.
						TileRenderer.animTime  = 5 + soundGroup * 3 + cellIds[playColumn][playIndex];
						SoundManager.playEffect(5 + soundGroup * 3 + cellIds[playColumn][playIndex]);
						cellStart = System.currentTimeMillis();
						return false;
					}
					if (cellPlaying && System.currentTimeMillis() -cellStart > cellDuration)
					{
						cellDone = true;
						return false;
					}
				}
			}
		}
		return false;
	}

	public void pickSound()
	{
		if (limitPictures)
		{
			// With limitPictures set, only the first pictureLimit entries of pictureIds are used;
			// onTick clamps pictureLimit to 7.
			int k = rnd.randomInt(0, pictureLimit-1);
			pictureSprite = MainCanvas.animLoader.buildSprite(pictureIds[k]);
			soundId = pictureIds[k];
		}
		else
		{
			int k = rnd.randomInt( 0, 6);
			pictureSprite = MainCanvas.animLoader.buildSprite(pictureIds[k]);
			soundId = pictureIds[k];
		}
	}

	public int[] pickPair(int k, int total)
	{
		//取得下一个提示图形的位置
        int[][] levelLayout = new int[][]
		{
				{0, 0},
				{1, 0},
				{2, 0},
		};
		int[] locs=new int[2];
		// k must be 0 to 2; the result is (k, 0).
		locs[0] = levelLayout[k][0];
		locs[1] = levelLayout[k][1];
		return locs;
	}

	/**
	 * Returns a random element of values that differs from k, or k itself if every element equals
	 * k. Works on a copy so values keeps its order.
	 */
	public int pickDifferent(int[] values, int k)
	{
		 int k0 = k;
	        int[] copy;

			copy = new int[values.length];
			for(int i = 0; i < values.length; i++)
			{
				copy[i] = values[i];
	        }
	        copy = rnd.shuffle(copy);

	        boolean found = false;
	        for(int i = 0; i < copy.length; i++)
	        {
	            if(k != copy[i])
	            {
	                k = copy[i];
	                found =true;
	                break;
	            }
	        }
	        if(!found)
	        {
	            System.out.println("error:--------FoundDiffValue failed");
	            k = k0;
	        }

	        return k;
	}

	public boolean allEqual(int[] values)
	{
	        // A single element always counts as all equal.
	        if(1 == values.length)
	        {
	            //只有一个元素
	            return true;
	        }

	        boolean res = true;
	        int k0 = values[0];

	        for(int i = 1; i < values.length; i++)
	        {
	            if(k0 != values[i])
	            {
	                res = false;
	                break;
	            }
	        }
	        return res;
	}

	
	/**
	 * Row i is the shuffled 0..row-1 read cyclically from offset i, so entries in a row are
	 * distinct when category <= row. Example: shuffle [2,0,3,1], i=1, category 2 gives [0,3].
	 */
	public int[][] generateTable(int row, int column, int category)
	{
		int[] order;
		int i;
		if(1 == row)
		{
			System.out.println("GenDiffArray(int size==1)");
		}
		
		int[][] index = new int[column][category];
		// 随机
		order = new int[row];
		for(i = 0; i < row; i++)
		{
			order[i] = i;
		}
		order = rnd.shuffle(order);

		for(i = 0; i < column; i++)
		{
			int j;
			for(j = 0; j < category; j++)
			{
				int idx;
				idx = (i+j) % row;
				index[i][j] = order[idx];
			}
		}
		return index;
	}

	public void onTick(int level)
	{
		// Reorders the seven ids so pickSound's first pictureLimit entries vary, then fetches the
		// players it may pick.
		pictureIds = this.rnd.shuffle(pictureIds);
		if(limitPictures)
		{
			if (pictureLimit > 7)
				pictureLimit = 7;
			for (int i = 0; i < pictureLimit; i++)
			{
				MainCanvas.animLoader.buildSprite(pictureIds[i]);
			}
		}
		else
		{
			for (int i = 0; i < pictureIds.length; i++)
			{
				MainCanvas.animLoader.buildSprite(pictureIds[i]);
			}
		}
		MainCanvas.animLoader.buildSprite(181);
	}
	
	public void onEvent(int levelIdx, GameScreen screen)
	{
		FrameTable stageData = data.getChild(0);
		column = stageData.getChild(levelIdx).getValue(-2);
		soundKinds = stageData.getChild(levelIdx).getValue(-4);// 声音种类数
		normalCount = stageData.getChild(levelIdx).getValue(-3);// 一列中的普通声音数
		special_count = stageData.getChild(levelIdx).getValue(-1);
		
		// For any other column count, id keeps its previous value.
		if(2 == column)
			id = 2;
		if(3 == column)
			id = 3;
		piece = MainCanvas.animLoader.buildSprite(181);
		screen.setOverlay(piece, 0); // 设置背景图层
        
        screen.clearLayers(); // 清除图片层
        screen.setLevelId(id);
        
        playColumn = rnd.randomInt(0, column -1);// 随机选择播放的列
        int[] locs = pickPair(playColumn, column);

    	screen.setSavedPos(locs[0], locs[1]);

        int[] picture=new int[soundKinds];
        this.pickSound();
        int res = pictureSprite.getFrameCount();
        int[] tmp = new int[res];
        for(int i = 0; i < tmp.length; i++)
        {
            tmp[i] = i;
        }
        tmp = rnd.shuffle(tmp);
        // Takes soundKinds distinct frame indices of pictureSprite, so pictureSprite needs at least
        // soundKinds frames.
        for(int i = 0; i < picture.length; i++)
        {
            picture[i] = tmp[i];
        }
        int difLen = special_count + normalCount;
        // Special positions are t + 1 with t below len, so they fall in 1 to difLen-2 and never
        // first or last. Example: difLen 6 gives positions 1 to 4.
        int len = difLen -2;
        int[][] difficult =null;
        if(special_count > 0)
        {
    		difficult = new int[column][special_count];
    		int[][] t = generateTable(len, column, special_count);
			for(int i = 0; i < column; i++)
			{
				for(int j = 0; j < special_count; j++)
				{
					difficult[i][j] = t[i][j] + 1;
				}
			}
        }
        
        int[][] c = new int[column][normalCount];
        tmp = new int[normalCount];
        for(int i = 0; i < normalCount; i++)
        {
            tmp[i] = rnd.randomInt(0, soundKinds-1);
        }
        for(int i = 0; i < normalCount; i++)
        {
            c[0][i] = tmp[i];
        }
        tmp = new int[normalCount];
        for(int i = 0; i < tmp.length; i++)
        {
            tmp[i] = i;
        }
        tmp = rnd.shuffle(tmp);
        
        // Each later column differs from column 0 at exactly one position, tmp[i-1]. The positions
        // differ between columns, so column-1 must not exceed normalCount.
        for(int i = 1; i < column; i++)
        {
        	int k =tmp[i-1];
            for(int j = 0; j < normalCount; j++)
            {
                if(j==k)
                {
                    if(this.allEqual(c[0]))
                    {
                        // When column 0 holds a single value, the next value mod soundKinds is used,
                        // e.g. soundKinds 3 and value 2 give 0.
                        c[i][j] = (c[0][j]+1) % soundKinds;
                    }
                    else
                    {
                        c[i][j] = this.pickDifferent(c[0], c[0][j]);
                    }
                }
                else
                {
                    c[i][j] = c[0][j];
                }
            }
        }	
        //重新初始化行列对象信息
        int special_mask = 3;
        // Each row has special_count slots set to 3, with the row's normal sounds filling the rest
        // in order.
        cellIds = new int[column][difLen];
        for(int i = 0; i < column; i++)
        {
            int idx = 0;
            for(int j = 0; j < difLen; j++)
            {
                boolean got = false;
                // 如果是特殊元素所在的位置，从特殊元素列表中取值
                for(int k = 0; k < special_count; k++)
                {
                    if(j==difficult[i][k])
                    {
                        //用于表示是特殊元素
                        cellIds[i][j] = special_mask;
                        got = true;
                        break;
                    }
                }
                if(got)
                    continue;//直接开始下一圈循环
                cellIds[i][j] = c[i][idx];
                idx++;
            }
        }
        //调整布局以显示到屏幕
		int cellRect[][][] = TileLayout.getGrid(id);
		int sIdx = 0;
		int[][] rects = new int[column][4];
		// Grid cells are flattened row by row, one per column; the grid must hold exactly column
		// cells.
		for (int a = 0; a < cellRect.length; a++)
        {
			for (int b = 0; b < cellRect[a].length; b++)
	        {
				int[] rect = cellRect[a][b];
				rects[sIdx][0] = rect[0];
				rects[sIdx][1] = rect[1];
				rects[sIdx][2] = rect[2];
				rects[sIdx][3] = rect[3];
				sIdx++;
	        }
        }
        for(int i = 0; i < column; i++)
        {
        	screen.addSpriteToLayer(new TileRenderer(this,pictureSprite, cellIds, rects, tex, picture, i), i);
        }
        // 初始化状态
        this.resetState();
        
        soundGroup = rnd.randomInt(0, 2);
        
        // Set last so isDone begins polling only after the table and state are ready.
        waitforstart = true;
	}
}
