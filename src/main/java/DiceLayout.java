/**
 * Generates randomized tile puzzles and places AnimatedTile sprites on a GameScreen. canUse stores
 * the level table and resets state; onTick then reads one level's settings and preloads
 * animations, and onEvent reads them again, rebuilds the screen and adds tiles. The mode field
 * picks the generator: 0 uses buildCodes, 1 buildPattern and 2 buildGroups, and each returns a
 * flat array of groupCount equal blocks that the tiles index by group. onData and onSprites form a
 * second path that preloads given ids and fills a caller's sprite array in mode 0 from a shuffled
 * id.
 */
public class DiceLayout extends SceneHandler {
	/**
	 * Level table stored by canUse; onTick and onEvent read each level's settings from its child
	 * -81, so canUse must run before either of them.
	 */
	private FrameTable lookup;
	public AnimationPlayer backdrop;
	/**
	 * The level's candidate codes; buildCodes, filterByKind and the partial preload all draw from
	 * it, and onTick stores it shuffled.
	 */
	public int[] candidateCodes;
	public int firstCode;
	/**
	 * Level value from child -83 minus one; onEvent may replace it with 8 or 9 before passing it
	 * to setLevelId, computeGrid and computeRect.
	 */
	public int size;
	/**
	 * Generator choice read from child -86: 0 for buildCodes, 1 for buildPattern, 2 for
	 * buildGroups. onSprites forces 0.
	 */
	public int mode;
	/**
	 * Tiles per group, read from child -85; each block of the code arrays is this long, and
	 * buildPattern fills only the cases 2, 3 and 4.
	 */
	public int perGroup;
	/**
	 * Read from child -84; buildGroups gives perGroup minus this many slots a fresh code in every
	 * group, while the remaining slots share one code across groups.
	 */
	public int extra;
	/**
	 * Read from child -88; when it is 0, buildPattern may swap the two picks of one kind between
	 * groups, and any other value keeps them in order.
	 */
	public int flip;
	public int variant;
	/**
	 * Number of groups that get their own block of codes. onEvent sets it to 4 for size 1 and to 2
	 * for size 7 and otherwise keeps the previous value; onSprites sets it to the sprite count.
	 */
	public int groupCount;

	public AnimationPlayer codeSprite;
	public int spriteId;
	/**
	 * True from onSprites until the next onEvent; while it is set, buildCodes keeps firstCode.
	 */
	public boolean started;
	private RandomUtil random = new RandomUtil();

	/**
	 * Kind-1 and kind-2 candidates that buildPattern cycles through with indexA and indexB when
	 * perGroup is 2.
	 */
	public int[] pathA;
	public int[] pathB;
	/**
	 * Cursors advanced once per buildPattern call before wrapping by the list length, so the first
	 * call after canUse uses entry 1, not entry 0.
	 */
	public int indexA;
	public int indexB;

	public int[] sequence;
	/**
	 * Set false by canUse; when true, onTick preloads and buildCodes picks only from the first
	 * limit shuffled candidates, and onEvent keeps onTick's shuffled list.
	 */
	public boolean partial;
	/**
	 * Candidate count used in partial mode; canUse sets 2 and onTick lowers it to the list length
	 * when that is shorter.
	 */
	public int limit;

	/**
	 * Stores the level table and resets the cycling cursors and partial-mode settings; it accepts
	 * every screen and table.
	 */
	public boolean canUse(GameScreen screen, FrameTable table) {
		lookup = table;
		indexA = 0;
		indexB = 0;
		partial = false;
		limit = 2;
		return true;
	}

	/**
	 * Keeps the id list in sequence and asks the loader to build the animation that mapCode gives
	 * for each id.
	 */
	public void onData(int[] data) {
		this.sequence = data;
		int i = 0;
		while (i < data.length) {
			int id = data[i];
			int code = mapCode(id);
			MainCanvas.animLoader.buildSprite(code);
			i++;
		}
	}

	/**
	 * Fills the given array with one mode-0 tile per entry; ids must not be empty. Each tile gets
	 * the whole code array and a start offset idx * step, where step is the block length. Example:
	 * code 40 with three sprites gives a 3 * 3 + 1 = 10 entry array, step 9 / 3 = 3, starts 0, 3
	 * and 6, and the final entry, the code itself, as each tile's own code.
	 */
	public void onSprites(Sprite[] sprites, int[] ids) {
		started = true;
		mode = 0;
		groupCount = sprites.length;
		// Setting started makes buildCodes keep this code instead of picking one from the
		// candidates.
		firstCode = random.shuffle(ids)[0];
		spriteId = mapCode(firstCode);
		codeSprite = MainCanvas.animLoader.buildSprite(spriteId);

		int[] codes = buildCodes();
		int step = (codes.length - 1) / groupCount;
		int idx = 0;
		while (idx < groupCount) {
			sprites[idx] = new AnimatedTile(this, codes[codes.length - 1], 0, 0, 0, 0, codes, idx * step, step);
			idx++;
		}
	}

	/**
	 * Maps a group index from 0 to 3 to a cell of a 2 by 2 layout, for example 3 to (1, 1); the
	 * second argument is not read, and an index of 4 or more overruns the table.
	 */
	public int[] cellCoords(int index, int other) {
		int[][] offsets = new int[][] { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 } };
		int[] coords = new int[2];
		coords[0] = offsets[index][0];
		coords[1] = offsets[index][1];
		return coords;
	}

	/**
	 * Turns a puzzle code into the animation id that is preloaded and shown for it; the listed
	 * codes have their own ids and every other code falls back to 28.
	 */
	public int mapCode(int code) {
		switch (code) {
		case 42:
			return 38;
		case 43:
			return 37;
		case 44:
			return 31;
		case 45:
			return 29;
		case 46:
			return 30;
		case 47:
			return 39;
		case 48:
			return 40;
		case 49:
			return 41;
		case 50:
			return 89;
		case 51:
			return 32;
		case 52:
			return 87;
		case 53:
			return 88;
		case 38:
			return 33;
		case 39:
			return 34;
		case 40:
			return 35;
		case 41:
			return 36;
		default:
			return 28;
		}
	}

	/**
	 * Reads level i's settings, shuffles the candidates and preloads their animations plus id 182,
	 * which onEvent later shows as the backdrop. It writes the same fields onEvent writes, so in
	 * partial mode the order stored here is the one that onEvent and buildCodes use.
	 */
	public void onTick(int i) {
		FrameTable table = lookup.getChild(-81);
		candidateCodes = table.getChild(i).getChild(-82).getIds();
		size = table.getChild(i).getValue(-83) - 1;
		mode = table.getChild(i).getChild(-86).getValue(1);
		perGroup = table.getChild(i).getValue(-85);
		extra = table.getChild(i).getValue(-84);
		flip = table.getChild(i).getChild(-88).getValue(1);
		variant = table.getChild(i).getChild(-87).getValue(1);
		candidateCodes = random.shuffle(candidateCodes);
		// Modes 1 and 2 use only animation 28, which is also mapCode's default. Mode 0 preloads
		// the mapped animation of every candidate code, or of only the first limit in partial
		// mode.
		if (2 == mode || 1 == mode) {
			MainCanvas.animLoader.buildSprite(28);
		} else {
			if (partial) {
				// partial mode: only load candidate codes up to the limit
				if (limit > candidateCodes.length) {
					// Example: a level with one candidate lowers limit from 2 to 1, and the
					// lowered value stays for later levels until canUse sets 2 again.
					limit = candidateCodes.length;
				}
				int j = 0;
				while (j < limit) {
					int code = mapCode(candidateCodes[j]);
					MainCanvas.animLoader.buildSprite(code);
					j = j + 1;
				}
			} else {
				int j = 0;
				while (j < candidateCodes.length) {
					int code = mapCode(candidateCodes[j]);
					MainCanvas.animLoader.buildSprite(code);
					j = j + 1;
				}
			}
		}
		MainCanvas.animLoader.buildSprite(182);
	}

	/**
	 * Rebuilds the board for level i. It reads the settings again, sets the backdrop, clears the
	 * layers and builds codes for the mode. It then adds perGroup tiles for one random group to
	 * the main rect and perGroup tiles to every grid cell, each cell taking the next group block
	 * in row-major order.
	 */
	public void onEvent(int i, GameScreen screen) {
		started = false;
		FrameTable table = lookup.getChild(-81);
		// In partial mode the candidates shuffled in onTick are kept. This way the first limit
		// entries that buildCodes picks from are the ones onTick preloaded.
		if (false == partial) {
			candidateCodes = table.getChild(i).getChild(-82).getIds();
		}
		size = table.getChild(i).getValue(-83) - 1;
		mode = table.getChild(i).getChild(-86).getValue(1);
		perGroup = table.getChild(i).getValue(-85);
		extra = table.getChild(i).getValue(-84);
		flip = table.getChild(i).getChild(-88).getValue(1);
		variant = table.getChild(i).getChild(-87).getValue(1);
		// Example: a -83 value of 2 gives size 1, which sets four groups, and the group count then
		// turns size into 8; two groups always give layout 9. Any other size keeps the earlier
		// groupCount and its size.
		if (1 == size)
			groupCount = 4;
		if (7 == size)
			groupCount = 2;
		if (2 == groupCount)
			size = 9;
		if (4 == groupCount)
			size = 8;
		backdrop = MainCanvas.animLoader.buildSprite(182);
		screen.setOverlay(backdrop, 0);
		screen.clearLayers();
		screen.setLevelId(size);
		// Each grid entry holds the x, y, width and height of one cell; the loop at the end uses
		// one cell per group.
		int[][][] grid = TileLayout.computeGrid(size, false);
		int[] codes = null;
		int[] order = null;
		if (2 == mode) {
			codes = buildGroups();
		} else if (1 == mode) {
			int[][] pair = buildPattern();
			codes = pair[0];
			order = pair[1];
		} else if (0 == mode) {
			codes = buildCodes();
		}
		// Modes 1 and 2 always show animation 28; mode 0 shows the animation for the code that
		// buildCodes chose.
		if (2 == mode || 1 == mode) {
			spriteId = 28;
			codeSprite = MainCanvas.animLoader.buildSprite(spriteId);
		} else {
			spriteId = mapCode(firstCode);
			codeSprite = MainCanvas.animLoader.buildSprite(spriteId);
		}
		// Start of the tail in buildGroups' result, since head and tail each hold groupCount *
		// perGroup entries.
		int groupOffset = perGroup * groupCount;
		int[] rect = TileLayout.computeRect(size, false);
		// One group is drawn with the same randomInt(0, n - 1) pattern that pickOne uses for
		// indexes; its 2 by 2 cell goes to setSavedPos.
		int group = random.randomInt(0, groupCount - 1);
		int[] origin = cellCoords(group, groupCount);
		screen.setSavedPos(origin[0], origin[1]);
		int spare = 0;
		// Mode 2 places each head code at the position its tail entry names, so the same slot in
		// different groups can sit at different spots.
		if (2 == mode) {
			int slot = 0;
			while (slot < perGroup) {
				int[] coords = new int[2];
				int index = group * perGroup + slot;
				int code = codes[index + groupOffset];
				computeCoords(code, coords, rect);
				AnimatedTile tile = new AnimatedTile(this, codes[index], coords[0], coords[1], 0, 0, null, 0, 0);
				screen.addSprite(tile);
				slot = slot + 1;
			}
		}
		// Mode 0 stacks perGroup tiles at the rect's center, each carrying the whole array and the
		// block start group * step.
		if (0 == mode) {
			int slot = 0;
			while (slot < perGroup) {
				int[] coords = new int[2];
				coords[0] = rect[0] + rect[2] / 2;
				coords[1] = rect[1] + rect[3] / 2;
				int step = (codes.length - 1) / groupCount;
				int[] group2 = codes;
				AnimatedTile tile = new AnimatedTile(this, group2[group2.length - 1], coords[0], coords[1], 0, 0, codes, group * step, step);
				screen.addSprite(tile);
				slot = slot + 1;
			}
		}
		// In mode 1 the order entry picks both the code in the block and its position, so the
		// order changes only the sequence in which tiles are added, not which code lands where.
		if (1 == mode) {
			int slot = 0;
			while (slot < perGroup) {
				int[] coords = new int[2];
				int base = group * perGroup + slot;
				int rowIndex = order[base];
				computeCoords(rowIndex, coords, rect);
				AnimatedTile tile = new AnimatedTile(this, codes[group * perGroup + rowIndex], coords[0], coords[1], 0, 0, null, 0, 0);
				screen.addSprite(tile);
				slot = slot + 1;
			}
		}
		// cell counts grid cells across rows and columns and is also the group index; in modes 1
		// and 2 it indexes blocks through cell * perGroup, so the grid may hold at most groupCount
		// cells.
		int cell = 0;
		int r = 0;
		while (r < grid.length) {
			int col = 0;
			while (col < grid[r].length) {
				int length = grid[r][col].length;
				int[] cellRect = new int[4];
				cellRect[0] = grid[r][col][0];
				cellRect[1] = grid[r][col][1];
				cellRect[2] = grid[r][col][2];
				cellRect[3] = grid[r][col][3];
				int slot = 0;
				while (slot < perGroup) {
					int[] pos = new int[2];
					if (1 == mode) {
						int rowIndex = order[cell * perGroup + slot];
						computeCoords(rowIndex, pos, cellRect);
						AnimatedTile tile = new AnimatedTile(this, codes[cell * perGroup + rowIndex], pos[0], pos[1], 0, 0, null, 0, 0);
						screen.addSpriteToLayer(tile, cell);
					} else if (2 == mode) {
						int index = cell * perGroup + slot;
						int code2 = codes[index + groupOffset];
						computeCoords(code2, pos, cellRect);
						AnimatedTile tile = new AnimatedTile(this, codes[index], pos[0], pos[1], 0, 0, null, 0, 0);
						screen.addSpriteToLayer(tile, cell);
					} else if (0 == mode) {
						pos[0] = cellRect[0] + cellRect[2] / 2;
						pos[1] = cellRect[1] + cellRect[3] / 2;
						int step = (codes.length - 1) / groupCount;
						int[] cellCodes = codes;
						AnimatedTile tile = new AnimatedTile(this, cellCodes[cellCodes.length - 1], pos[0], pos[1], 0, 0, codes, cell * step, step);
						screen.addSpriteToLayer(tile, cell);
					}
					slot = slot + 1;
				}
				cell = cell + 1;
				col = col + 1;
			}
			r = r + 1;
		}
	}

	/**
	 * Returns a random candidate of the given kind; a code listed twice in candidateCodes is twice
	 * as likely. The kind needs at least one candidate.
	 */
	public int pickOne(int group) {
		int[] filtered = filterByKind(group);
		int[] source = filtered;
		return source[random.randomInt(0, source.length - 1)];
	}

	/**
	 * Returns count rows, each a random ordering of 0 to size - 1, whose first entries all differ
	 * because they come from one shuffle; count can be at most size. Example: size 3, count 2 and
	 * a shuffle of [2, 0, 1] give row 0 as 2 followed by 0 and 1 in random order, and row 1 as 0
	 * followed by 1 and 2.
	 */
	public int[][] permutations(int size, int count) {
		int[][] result = new int[count][size];
		int[] identity = new int[size];
		int idx = 0;
		while (idx < size) {
			identity[idx] = idx;
			idx = idx + 1;
		}
		int[] indices = random.shuffle(identity);
		int r = 0;
		while (r < count) {
			int[] rest = new int[size - 1];
			int w = 0;
			int t = 0;
			while (t < size) {
				if (t != indices[r]) {
					rest[w] = t;
					w = w + 1;
				}
				t = t + 1;
			}
			int[] restShuffled = random.shuffle(rest);
			result[r][0] = indices[r];
			t = 0;
			while (t < restShuffled.length) {
				result[r][t + 1] = restShuffled[t];
				t = t + 1;
			}
			r = r + 1;
		}
		return result;
	}

	/**
	 * Returns groupCount blocks of equal length plus one final entry holding the chosen code;
	 * tiles read their block through a start and a step. Codes 45, 46, 50, 52 and 53 have their
	 * own generators, and every other code goes through the bounds from tableFor.
	 */
	public int[] buildCodes() {
		if (false == started) {
			if (partial) {
				// partial mode: random code among the first `limit` candidates
				int pick = random.randomInt(0, limit - 1);
				firstCode = candidateCodes[pick];
			} else {
				// default mode: pick any code from the full list
				int pick = random.randomInt(0, candidateCodes.length - 1);
				firstCode = candidateCodes[pick];
			}
		}
		int code = firstCode;
		// Code 46: block 0 is four random 1s and 2s, and block i repeats it with entry i - 1
		// flipped. Example: row [1, 2, 2, 1] with four groups gives [1,2,2,1], [2,2,2,1],
		// [1,1,2,1] and [1,2,1,1]. Since the row has four entries, at most five groups fit.
		if (46 == code) {
			int[] row = new int[4];
			int i = 0;
			while (i < 4) {
				row[i] = random.randomInt(1, 2);
				i = i + 1;
			}
			int[] codes = new int[1 + groupCount * 4];
			codes[codes.length - 1] = code;
			i = 0;
			while (i < 4) {
				codes[i] = row[i];
				i = i + 1;
			}
			i = 1;
			while (i < groupCount) {
				int j = 0;
				while (j < 4) {
					codes[i * 4 + j] = row[j];
					j = j + 1;
				}
				int value;
				if (row[i - 1] == 1) {
					value = 2;
				} else {
					value = 1;
				}
				codes[i * 4 + i - 1] = value;
				i = i + 1;
			}
			return codes;
		}
		// Codes 45 and 52 give one-entry blocks holding distinct values from 0 to 7, so there can
		// be at most eight groups.
		if (45 == code) {
			int[] source = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
			int[] shuffled = random.shuffle(source);
			int[] codes = new int[groupCount + 1];
			codes[codes.length - 1] = code;
			int i = 0;
			while (i < groupCount) {
				codes[i] = shuffled[i];
				i = i + 1;
			}
			return codes;
		}
		if (52 == code) {
			int[] source = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
			int[] shuffled = random.shuffle(source);
			int[] codes = new int[groupCount + 1];
			codes[codes.length - 1] = code;
			int i = 0;
			while (i < groupCount) {
				codes[i] = shuffled[i];
				i = i + 1;
			}
			return codes;
		}
		// Code 50: each block is 0 followed by nine values from 1 to 6, made from a permutation of
		// 0 to 8 by value % 6 + 1, so 7 becomes 2. The first values differ per group, and there
		// can be at most nine groups.
		if (50 == code) {
			int[][] perms = permutations(9, groupCount);
			int[] codes = new int[groupCount * 10 + 1];
			codes[codes.length - 1] = code;
			int i = 0;
			while (i < groupCount) {
				codes[i * 10] = 0;
				int j = 0;
				while (j < 9) {
					codes[i * 10 + 1 + j] = perms[i][j] % 6 + 1;
					j = j + 1;
				}
				i = i + 1;
			}
			return codes;
		}
		// Code 53: 2 to 6 slots, at least one marked 1 and one marked 2, shuffled once so all
		// groups share the pattern. Each block is a shared start from 0 to 3, then per slot 4 plus
		// a permutation value (4 to 10) or 11 plus it (11 to 17). Example: bag [2, 1, 1] and row
		// [5, 0, 3] give start, 16, 4, 7.
		if (53 == code) {
			int spareA = 0;
			int spareB = 0;
			int spareC = 0;
			int total = random.randomInt(2, 6);
			int countTwo = random.randomInt(1, total - 1);
			int countOne = total - countTwo;
			int spareD = 0;
			int one = 1;
			int two = 2;
			int[][] perms = permutations(7, groupCount);
			int[] bag = new int[total];
			int fill = 0;
			int i = 0;
			while (i < countOne) {
				bag[fill] = one;
				fill = fill + 1;
				i = i + 1;
			}
			i = 0;
			while (i < countTwo) {
				bag[fill] = two;
				fill = fill + 1;
				i = i + 1;
			}
			int[] shuffled = random.shuffle(bag);
			int[] codes = new int[groupCount * (total + 1) + 1];
			codes[codes.length - 1] = code;
			int start = random.randomInt(0, 3);
			i = 0;
			while (i < groupCount) {
				codes[i * (total + 1) + 0] = start;
				int j = 0;
				while (j < total) {
					int spareE = 0;
					int value;
					if (one == shuffled[j]) {
						value = 4 + perms[i][j];
					} else {
						value = 11 + perms[i][j];
					}
					codes[i * (total + 1) + 1 + j] = value;
					j = j + 1;
				}
				i = i + 1;
			}
			return codes;
		}
		// The bounds split a pool of bounds[last] values into segments, and each block holds one
		// entry per segment.
		int[] bounds = tableFor(code);
		int[] codes = new int[(bounds.length - 1) * groupCount + 1];
		codes[codes.length - 1] = code;
		// Segments are appended in turn, so segment g occupies pool[bounds[g]] to pool[bounds[g +
		// 1] - 1] in shuffled order.
		int[] pool = new int[bounds[bounds.length - 1]];
		int poolPos = 0;
		int g = 0;
		while (g < bounds.length - 1) {
			int lo = bounds[g];
			int hi = bounds[g + 1];
			int[] range = new int[hi - lo];
			// Code 41 fills a segment from one random row of its preset, repeated to the segment's
			// length, in place of the numbers lo to hi - 1; the preset's four entries match the
			// four segments of tableFor(41).
			if (41 == code) {
				int[][][] dicepreset = new int[][][] {
					{ { 0 } },
					{ { 1, 3 }, { 2, 4, 5 } },
					{ { 7, 9 }, { 6, 8, 10 } },
					{ { 11, 16 }, { 12, 13, 14, 15 }, { 17, 18 } }
				};
				int[][] preset = dicepreset[g];
				fillFromRow(preset, range);
			} else {
				int t = lo;
				while (t < hi) {
					range[t - lo] = t;
					t = t + 1;
				}
			}
			int[] shuffledRange = random.shuffle(range);
			int t = 0;
			while (t < shuffledRange.length) {
				pool[poolPos] = shuffledRange[t];
				poolPos = poolPos + 1;
				t = t + 1;
			}
			g = g + 1;
		}
		// Group rep takes entry rep % width of each shuffled segment, so groups differ while the
		// width is at least groupCount and repeat after that, and a one-wide segment is shared.
		// Example: bounds {0, 4, 8, 12} with two groups give group 0 pool[0], pool[4], pool[8] and
		// group 1 pool[1], pool[5], pool[9].
		int rep = 0;
		while (rep < groupCount) {
			g = 0;
			while (g < bounds.length - 1) {
				if (1 == bounds[g + 1] - bounds[g]) {
					codes[rep * (bounds.length - 1) + g] = pool[bounds[g]];
				} else {
					codes[rep * (bounds.length - 1) + g] = pool[bounds[g] + rep % (bounds[g + 1] - bounds[g])];
				}
				g = g + 1;
			}
			rep = rep + 1;
		}
		return codes;
	}

	/**
	 * Fills out by cycling through the shuffle of one random row; a row {1, 3} and five slots can
	 * give [3, 1, 3, 1, 3].
	 */
	public void fillFromRow(int[][] options, int[] out) {
		int[] row = options[random.randomInt(0, options.length - 1)];
		int[] chosen = random.shuffle(row);
		int i = 0;
		while (i < out.length) {
			out[i] = chosen[i % chosen.length];
			i = i + 1;
		}
	}

	/**
	 * Returns the codes and an order array, each groupCount * perGroup long with one block per
	 * group; onEvent reads the order entry to pick both the code in the block and its position.
	 * Every block holds the same picked codes, at most with pairs swapped.
	 */
	public int[][] buildPattern() {
		int[] first = new int[groupCount * this.perGroup];
		int[] second = new int[groupCount * this.perGroup];
		int[][] result = new int[2][];
		result[0] = first;
		result[1] = second;
		// Writes exactly four entries, so this case fills two groups with the same kind-1 and
		// kind-2 codes, and their order blocks are reverses of each other.
		if (2 == this.perGroup) {
			pathA = filterByKind(1);
			pathB = filterByKind(2);
			indexA = indexA + 1;
			indexB = indexB + 1;
			indexA = indexA % pathA.length;
			indexB = indexB % pathB.length;
			first[0] = pathA[indexA];
			first[1] = pathB[indexB];
			first[2] = first[0];
			first[3] = first[1];
			if (0 == random.randomInt(0, 1)) {
				second[0] = 0;
				second[1] = 1;
				second[2] = 1;
				second[3] = 0;
			} else {
				second[0] = 1;
				second[1] = 0;
				second[2] = 0;
				second[3] = 1;
			}
		}
		if (3 == this.perGroup) {
			int[][] orders = new int[][] { { 0, 1, 2 }, { 1, 0, 2 }, { 1, 2, 0 }, { 2, 0, 1 } };
			// pickB and pickC must differ, so this loop ends only if there are at least two
			// distinct kind-1 candidates.
			int pickA = pickOne(2);
			int pickB = pickOne(1);
			int pickC;
			for (pickC = pickOne(1); pickB == pickC; pickC = pickOne(1)) {
			}
			int i = 0;
			while (i < groupCount) {
				first[i * perGroup + 0] = pickA;
				// With flip 0, a coin toss before each group may swap B and C, and the swap
				// carries over to the groups after it.
				if (0 == flip && 1 == random.randomInt(0, 1)) {
					int tmp = pickB;
					pickB = pickC;
					pickC = tmp;
				}
				first[i * perGroup + 1] = pickB;
				first[i * perGroup + 2] = pickC;
				i = i + 1;
			}
			// Each group takes a different row of orders through the shuffled perm, so there can
			// be at most four groups; the same holds for perGroup 4.
			int[] perm = random.shuffle(new int[] { 0, 1, 2, 3 });
			i = 0;
			while (i < groupCount) {
				second[i * perGroup + 0] = orders[perm[i]][0];
				second[i * perGroup + 1] = orders[perm[i]][1];
				second[i * perGroup + 2] = orders[perm[i]][2];
				i = i + 1;
			}
		}
		if (4 == this.perGroup) {
			int[][] orders = new int[][] { { 0, 1, 2, 3 }, { 3, 0, 2, 1 }, { 1, 3, 2, 0 }, { 2, 0, 3, 1 } };
			int pickA = pickOne(1);
			int pickB = pickOne(1);
			int pickC = pickOne(2);
			int pickD = pickOne(2);
			// The retries keep the two kind-1 codes and the two kind-2 codes distinct, which needs
			// two distinct candidates of each kind.
			while (pickA == pickB) {
				pickB = pickOne(1);
			}
			while (pickC == pickD) {
				pickD = pickOne(2);
			}
			int i = 0;
			while (i < groupCount) {
				if (0 == flip && 1 == random.randomInt(0, 1)) {
					int tmp = pickA;
					pickA = pickB;
					pickB = tmp;
				}
				if (0 == flip && 1 == random.randomInt(0, 1)) {
					int tmp = pickC;
					pickC = pickD;
					pickD = tmp;
				}
				first[i * perGroup + 0] = pickA;
				first[i * perGroup + 1] = pickB;
				first[i * perGroup + 2] = pickC;
				first[i * perGroup + 3] = pickD;
				i = i + 1;
			}
			int[] perm = random.shuffle(new int[] { 0, 1, 2, 3 });
			i = 0;
			while (i < groupCount) {
				second[i * perGroup + 0] = orders[perm[i]][0];
				second[i * perGroup + 1] = orders[perm[i]][1];
				second[i * perGroup + 2] = orders[perm[i]][2];
				second[i * perGroup + 3] = orders[perm[i]][3];
				i = i + 1;
			}
		}
		return result;
	}

	/**
	 * Returns count distinct values from lo to hi inclusive in random order; count may not exceed
	 * hi - lo + 1. Example: (0, 3, 2) can give [2, 0].
	 */
	public int[] pickRange(int lo, int hi, int count) {
		int[] range = new int[hi - lo + 1];
		int i = 0;
		while (i < range.length) {
			range[i] = lo + i;
			i = i + 1;
		}
		int[] shuffled = random.shuffle(range);
		int[] picked = new int[count];
		i = 0;
		while (i < picked.length) {
			picked[i] = shuffled[i];
			i = i + 1;
		}
		return picked;
	}

	/**
	 * Draws codes of the kind until one is not among the first count entries of used, then records
	 * it at used[count] and returns it; the caller advances count. It retries without end unless
	 * such a code exists.
	 */
	public int pickUnique(int kind, int[] used, int count) {
		int pick = pickOne(kind);
		int dup = 0;
		int i = 0;
		while (i < count) {
			if (pick == used[i]) {
				dup = 1;
			}
			i = i + 1;
		}
		while (dup != 0) {
			dup = 0;
			pick = pickOne(kind);
			i = 0;
			while (i < count) {
				if (pick == used[i]) {
					dup = 1;
				}
				i = i + 1;
			}
		}
		used[count] = pick;
		return pick;
	}

	/**
	 * Returns head then tail, each groupCount * perGroup long: head holds each tile's code and
	 * tail its position index from 1 to 13, which computeCoords turns into a spot in mode 2.
	 */
	public int[] buildGroups() {
		int hasA = 0;
		int hasB = 0;
		int hasC = 0;
		int[] kindA = filterByKind(0);
		int[] kindB = filterByKind(2);
		int[] kindC = filterByKind(1);
		if (null != kindA && 0 != kindA.length) {
			hasA = 1;
		}
		if (null != kindB && 0 != kindB.length) {
			hasB = 1;
		}
		if (null != kindC && 0 != kindC.length) {
			hasC = 1;
		}
		int spareA = 0;
		int spareB = 0;
		int nonFirstKinds;
		// Number of leading slots that take kind-1 or kind-2 codes, the rest taking kind 0: all
		// slots when no kind-0 candidate exists, none when only kind 0 exists, otherwise 0, 1 or 2
		// at random.
		if (0 == hasA) {
			nonFirstKinds = perGroup;
		} else if (0 == hasB && 0 == hasC) {
			nonFirstKinds = 0;
		} else {
			nonFirstKinds = random.randomInt(0, 2);
		}
		int[] fixedKinds = new int[nonFirstKinds];
		int i = 0;
		while (i < nonFirstKinds) {
			fixedKinds[i] = random.randomInt(1, 2);
			i = i + 1;
		}
		int freeCount = perGroup - nonFirstKinds;
		// perGroup - extra slots, chosen at random, get a fresh code in every group, and the other
		// slots share one code across all groups. Example: perGroup 3 and extra 2 leave one slot
		// that differs between groups.
		int missing = perGroup - extra;
		int[] spots = null;
		if (missing > 0) {
			spots = pickRange(0, perGroup - 1, missing);
		}
		int[] kinds = new int[perGroup];
		int[] mark = new int[perGroup];
		i = 0;
		while (i < nonFirstKinds) {
			kinds[i] = fixedKinds[i];
			i = i + 1;
		}
		i = 0;
		while (i < freeCount) {
			kinds[nonFirstKinds + i] = 0;
			i = i + 1;
		}
		i = 0;
		while (i < perGroup) {
			mark[i] = 0;
			i = i + 1;
		}
		i = 0;
		while (i < missing) {
			mark[spots[i]] = 1;
			i = i + 1;
		}
		// pool collects every code handed out, so pickUnique never repeats a code anywhere in
		// head.
		int[] pool = new int[groupCount * perGroup];
		int poolPos = 0;
		int[] firstPick = new int[perGroup];
		i = 0;
		while (i < perGroup) {
			if (0 == mark[i]) {
				firstPick[i] = pickUnique(kinds[i], pool, poolPos);
				poolPos = poolPos + 1;
			}
			i = i + 1;
		}
		int[] head = new int[groupCount * perGroup];
		i = 0;
		while (i < groupCount) {
			int j = 0;
			while (j < perGroup) {
				if (0 == mark[j]) {
					head[i * perGroup + j] = firstPick[j];
				} else {
					head[i * perGroup + j] = pickUnique(kinds[j], pool, poolPos);
					poolPos = poolPos + 1;
				}
				j = j + 1;
			}
			i = i + 1;
		}
		int[] tail = new int[groupCount * perGroup];
		// Without fixed-kind slots, positions come from cells 8 to 13 through permutations(6, 4),
		// so perGroup can be at most six and groupCount at most four; each group's first position
		// differs.
		if (0 == nonFirstKinds) {
			int[][] perms = permutations(6, 4);
			i = 0;
			while (i < groupCount) {
				int j = 0;
				while (j < perGroup) {
					tail[i * perGroup + j] = 8 + perms[i][j];
					j = j + 1;
				}
				i = i + 1;
			}
		}
		// With one fixed slot, a kind-1 code goes to 1, 4 or 7 and a kind-2 code to 2, 3, 5 or 6,
		// each group taking the next choice until the list wraps. The other slots take shuffled
		// cells that freeSlots leaves free around it.
		if (1 == nonFirstKinds) {
			if (1 == fixedKinds[0]) {
				int[] choices = new int[] { 1, 4, 7 };
				choices = random.shuffle(choices);
				i = 0;
				while (i < groupCount) {
					int[] picked = new int[nonFirstKinds];
					picked[0] = choices[i % choices.length];
					int[] extras = random.shuffle(freeSlots(picked));
					tail[i * perGroup + 0] = picked[0];
					int j = 0;
					while (j < freeCount) {
						tail[i * perGroup + nonFirstKinds + j] = extras[j];
						j = j + 1;
					}
					i = i + 1;
				}
			}
			if (2 == fixedKinds[0]) {
				int[] choices = new int[] { 2, 3, 5, 6 };
				choices = random.shuffle(choices);
				i = 0;
				while (i < groupCount) {
					int[] picked = new int[nonFirstKinds];
					picked[0] = choices[i % choices.length];
					int[] extras = random.shuffle(freeSlots(picked));
					tail[i * perGroup + 0] = picked[0];
					int j = 0;
					while (j < freeCount) {
						tail[i * perGroup + nonFirstKinds + j] = extras[j];
						j = j + 1;
					}
					i = i + 1;
				}
			}
		}
		// Two fixed slots take a position pair from the pattern for their kinds; for example, patA
		// offers (1, 3), (1, 5), (4, 2) and (4, 6). starts gives each group a different pair, so
		// groupCount may not exceed the pair count.
		if (2 == nonFirstKinds) {
			int[] patA = new int[] { 1, 3, 1, 5, 4, 2, 4, 6 };
			int[] patB = new int[] { 3, 1, 5, 1, 2, 4, 6, 4 };
			int[] patC = new int[] { 1, 4, 1, 7, 4, 7, 4, 1, 7, 1, 7, 4 };
			int[] patD = new int[] { 2, 5, 2, 6, 3, 5, 3, 6, 5, 2, 6, 2, 5, 3, 6, 3 };
			int[] chosen = null;
			if (1 == fixedKinds[0] && 2 == fixedKinds[1]) {
				chosen = patA;
			}
			if (2 == fixedKinds[0] && 1 == fixedKinds[1]) {
				chosen = patB;
			}
			if (1 == fixedKinds[0] && 1 == fixedKinds[1]) {
				chosen = patC;
			}
			if (2 == fixedKinds[0] && 2 == fixedKinds[1]) {
				chosen = patD;
			}
			int[] starts = pickRange(0, chosen.length / 2 - 1, chosen.length / 2);
			i = 0;
			while (i < groupCount) {
				int[] pick2 = new int[nonFirstKinds];
				pick2[0] = chosen[starts[i] * 2];
				pick2[1] = chosen[starts[i] * 2 + 1];
				int[] extras2 = random.shuffle(freeSlots(pick2));
				tail[i * perGroup + 0] = pick2[0];
				tail[i * perGroup + 1] = pick2[1];
				int j = 0;
				while (j < freeCount) {
					tail[i * perGroup + nonFirstKinds + j] = extras2[j];
					j = j + 1;
				}
				i = i + 1;
			}
		}
		int[] combined = new int[groupCount * perGroup * 2];
		i = 0;
		while (i < groupCount * perGroup) {
			combined[i] = head[i];
			i = i + 1;
		}
		i = 0;
		while (i < groupCount * perGroup) {
			combined[i + groupCount * perGroup] = tail[i];
			i = i + 1;
		}
		return combined;
	}

	/**
	 * Writes the tile position into coords from a position index and a rect of x, y, width and
	 * height; in mode 0 coords stays untouched.
	 */
	public void computeCoords(int index, int[] coords, int[] rect) {
		int x0 = rect[0];
		int y0 = rect[1];
		int w = rect[2];
		int h = rect[3];
		// Mode 2 uses quarter widths and sixth heights. Indexes 1 to 7 are the table's first seven
		// points, and 8 to 13 are the cells at quarters 1 and 3 and sixths 1, 3 and 5. Example: w
		// 400 and h 600 place index 7 at (200, 300), the center, and index 13 at (300, 500).
		if (2 == mode) {
			int cw = w / 4;
			int ch = h / 6;
			int[] offsets = new int[] {
				cw * 2, ch,
				cw * 3, ch * 2,
				cw * 3, ch * 4,
				cw * 2, ch * 5,
				cw, ch * 4,
				cw * 1, ch * 2,
				cw * 2, ch * 3,
				cw * 1, ch * 1,
				cw * 3, ch * 1,
				cw * 1, ch * 3,
				cw * 3, ch * 3,
				cw * 1, ch * 5,
				cw * 3, ch * 5
			};
			coords[0] = x0 + offsets[2 * (index - 1)];
			coords[1] = y0 + offsets[2 * (index - 1) + 1];
		} else if (1 == mode) {
			// In mode 1, two tiles both go to the center, three are stacked at thirds of the
			// height with index 0 in the middle, and four sit at the top, bottom, left and right
			// thirds.
			if (2 == perGroup) {
				coords[0] = x0 + w / 2;
				coords[1] = y0 + h / 2;
			}
			if (3 == perGroup) {
				if (0 == index) {
					coords[0] = x0 + w / 2;
					coords[1] = y0 + h / 2;
				}
				if (1 == index) {
					coords[0] = x0 + w / 2;
					coords[1] = y0 + h / 3;
				}
				if (2 == index) {
					coords[0] = x0 + w / 2;
					coords[1] = y0 + h * 2 / 3;
				}
			}
			if (4 == perGroup) {
				if (0 == index) {
					coords[0] = x0 + w / 2;
					coords[1] = y0 + h / 3;
				}
				if (1 == index) {
					coords[0] = x0 + w / 2;
					coords[1] = y0 + h * 2 / 3;
				}
				if (2 == index) {
					coords[0] = x0 + w / 3;
					coords[1] = y0 + h / 2;
				}
				if (3 == index) {
					coords[0] = x0 + w * 2 / 3;
					coords[1] = y0 + h / 2;
				}
			}
		}
	}

	/**
	 * Returns, in ascending order, the cells 8 to 13 not blocked by the given position indexes 1
	 * to 7. Each index blocks the two cells one quarter width or one sixth height from its point;
	 * for example, 1 at the top center blocks 8 and 9, so picked [1] leaves [10, 11, 12, 13].
	 */
	public int[] freeSlots(int[] picked) {
		int[] taken = new int[6];
		int i = 0;
		while (i < picked.length) {
			if (1 == picked[i]) {
				taken[0] = 1;
				taken[1] = 1;
			} else if (2 == picked[i]) {
				taken[1] = 1;
				taken[3] = 1;
			} else if (3 == picked[i]) {
				taken[3] = 1;
				taken[5] = 1;
			} else if (4 == picked[i]) {
				taken[4] = 1;
				taken[5] = 1;
			} else if (5 == picked[i]) {
				taken[2] = 1;
				taken[4] = 1;
			} else if (6 == picked[i]) {
				taken[0] = 1;
				taken[2] = 1;
			} else if (7 == picked[i]) {
				taken[2] = 1;
				taken[3] = 1;
			}
			i = i + 1;
		}
		int free = 0;
		i = 0;
		while (i < taken.length) {
			if (0 == taken[i]) {
				free = free + 1;
			}
			i = i + 1;
		}
		int[] slots = new int[free];
		int pos = 0;
		i = 0;
		while (i < taken.length) {
			if (0 == taken[i]) {
				slots[pos] = 8 + i;
				pos = pos + 1;
			}
			i = i + 1;
		}
		return slots;
	}

	/**
	 * Works in two passes, counting first and then copying in candidate order. The result is empty
	 * when nothing matches.
	 */
	public int[] filterByKind(int kind) {
		int count = 0;
		int i = 0;
		while (i < candidateCodes.length) {
			// kindOf decides membership, so a code it does not list counts as kind 0.
			if (kindOf(candidateCodes[i]) == kind) {
				count = count + 1;
			}
			i = i + 1;
		}
		int[] result = new int[count];
		int pos = 0;
		i = 0;
		while (i < candidateCodes.length) {
			if (kindOf(candidateCodes[i]) == kind) {
				result[pos] = candidateCodes[i];
				pos = pos + 1;
			}
			i = i + 1;
		}
		return result;
	}

	/**
	 * Sorts codes into three kinds: 0 to 22 and every unlisted code are kind 0; 23, 28, 29, 34 and
	 * 37 are kind 1; the rest of 24 to 36 are kind 2.
	 */
	public int kindOf(int code) {
		switch (code) {
		case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
		case 8: case 9: case 10: case 11: case 12: case 13: case 14: case 15:
		case 16: case 17: case 18: case 19: case 20: case 21: case 22:
			return 0;
		case 23: case 28: case 29: case 34: case 37:
			return 1;
		case 24: case 25: case 26: case 27: case 30:
		case 31: case 32: case 33: case 35: case 36:
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * Returns a new copy of the segment bounds for a code on each call; the bounds start at 0 and
	 * end at the pool size. Example: code 43 gives seven segments, the first one wide and the
	 * others four wide.
	 */
	public int[] tableFor(int code) {
		int[] boundsA = new int[] { 0, 1, 8, 15, 22 };
		int[] boundsB = new int[] { 0, 7, 13, 21 };
		int[] boundsC = new int[] { 0, 4, 8, 12 };
		int[] boundsD = new int[] { 0, 1, 6, 11, 19 };
		int[] boundsE = new int[] { 0, 1, 5, 9, 13, 17, 21, 25 };
		int[] boundsF = new int[] { 0, 4, 8, 12 };
		int[] boundsG = new int[] { 0, 4, 8, 12, 16 };
		int[] boundsH = new int[] { 0, 4, 8, 12, 16 };
		int[] boundsI = new int[] { 0, 1, 7, 11, 15 };
		int[] boundsJ = new int[] { 0, 4, 8, 12, 16 };
		int[] boundsK = new int[] { 0, 4, 8, 12, 16, 20 };
		int[] chosen = null;
		switch (code) {
		case 43: chosen = boundsE; break;
		case 44: chosen = boundsK; break;
		case 40: chosen = boundsC; break;
		case 41: chosen = boundsD; break;
		case 46: chosen = boundsA; break;
		case 47: chosen = boundsG; break;
		case 48: chosen = boundsH; break;
		case 49: chosen = boundsI; break;
		case 51: chosen = boundsJ; break;
		case 42: chosen = boundsF; break;
		case 39: chosen = boundsB; break;
		case 38: chosen = boundsA; break;
		case 45: chosen = boundsA; break;
		}
		int[] copy = new int[chosen.length];
		int i = 0;
		while (i < copy.length) {
			copy[i] = chosen[i];
			i = i + 1;
		}
		return copy;
	}

	/**
	 * Rotates 0 to 37 by three: 3 to 37 drop to 0 to 34, and 0, 1 and 2 wrap to 35, 36 and 37, so
	 * 10 gives 7. Any other value gives 0.
	 */
	public int toIndex(int value) {
		switch (value) {
		case 0: return 35;
		case 1: return 36;
		case 2: return 37;
		case 3: return 0;
		case 4: return 1;
		case 5: return 2;
		case 6: return 3;
		case 7: return 4;
		case 8: return 5;
		case 9: return 6;
		case 10: return 7;
		case 11: return 8;
		case 12: return 9;
		case 13: return 10;
		case 14: return 11;
		case 15: return 12;
		case 16: return 13;
		case 17: return 14;
		case 18: return 15;
		case 19: return 16;
		case 20: return 17;
		case 21: return 18;
		case 22: return 19;
		case 23: return 20;
		case 24: return 21;
		case 25: return 22;
		case 26: return 23;
		case 27: return 24;
		case 28: return 25;
		case 29: return 26;
		case 30: return 27;
		case 31: return 28;
		case 32: return 29;
		case 33: return 30;
		case 34: return 31;
		case 35: return 32;
		case 36: return 33;
		case 37: return 34;
		}
		return 0;
	}
}
