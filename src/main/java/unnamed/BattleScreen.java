/*
 * Runs one turn-based battle between a party and enemies held in the fighters ring buffer.
 * Fighters are added with addFighter, then switchChild(true) loads sprites, places each side in a
 * column, paints the status panel into the back buffer and starts music; switchChild(false)
 * restores the previous music, unloads everything and empties the roster. advance drives the
 * turns: while a fighter is animating or a party fighter is choosing a command, it only updates
 * fighters and handles menu input, and otherwise it recounts the living fighters and hands the
 * next turn to the enemy logic or the command menu. Once one side is empty, showBattleResult runs
 * a single time to pay out gold, experience and drops, and render draws the buffer, the changing
 * numbers, the fighters and the menu each frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends BaseScreen {
	static {
		// Position tables that are built but never used.
		short[] rightColumn = new short[]{
			140, 103,
			142,  81,
			142, 121,
			144,  63,
			144, 100,
			144, 137,
		};
		
		short[] leftColumn = new short[]{
			36, 103,
			34,  81,
			34, 121,
			32,  63,
			32, 100,
			32, 138,
		};
	}
	
	private Vector commandOptions;
	private Vector magicList;
	private Vector itemList;
	private Vector targets;
	/**
	 * Built over five lists: index 0 is null, then 1 commands, 2 magic, 3 items and 4 targets, and
	 * currentList names the one open.
	 */
	private MenuNavigator commandMenu;
	
	/**
	 * Capacity 10; next() supplies the turn order, and each fighter's groupId is the size the
	 * buffer had when it was added.
	 */
	private RingBuffer fighters;
	private boolean inTransition;
	/**
	 * True while any fighter reports active after update; advance then does nothing else, so a new
	 * turn waits for every animation to finish.
	 */
	private boolean busy;
	/**
	 * The party fighter whose command is being chosen; while it is non-null, advance routes input
	 * to handleCommandSelection and render paints the menu.
	 */
	private Fighter castingFighter;
	/**
	 * Top of the status panel, 204 minus the panel sprite's height, set in drawFighterBars and
	 * read by render for the numbers and command icons.
	 */
	private int panelY;
	/**
	 * Counts of standing fighters per side, changed by addFighter and advance; they bound random
	 * target picks and divide the column height in switchChild.
	 */
	private int enemyCount;
	private int partyCount;
	private boolean escaped;
	/**
	 * Keeps showBattleResult to one call per battle; cleared again by switchChild(false).
	 */
	private boolean resultShown;
	/**
	 * Portrait frame for each party fighter in roster order, copied from frame data in switchChild
	 * and drawn by drawFighterBars.
	 */
	private int[] effectOffsets = new int[]{0,0,0,0,0};
	
	/**
	 * X of the first party status column; each next party fighter's column is 43 pixels further
	 * right, so the second starts at 57.
	 */
	private int baseX = 14;
	private int frameCount;
	private Sprite tileSprite;
	private int mapWidth;
	private int mapHeight;
	private byte[] tileData = null;
	/**
	 * Passed to Assets.fillItemList when the item list is built.
	 */
	public final short[] actionSlots = new short[]{ 0, 1, 2, 3, 4, 5 };
	public String tileSpriteName;

	public BattleScreen(GameContext context) {
		super(context);
		this.fighters = new RingBuffer(10);
		commandOptions = null;
		magicList = null;
		itemList = null;
		targets = null;
		commandMenu = null;
	}
	
	/**
	 * Paints the static parts of the party panel into back buffer 0 once per battle: the panel
	 * sprite at the bottom of the 176 by 204 area, then for each party fighter two bar boxes, a
	 * portrait, an icon and the numbers getStat(2, 3) and getStat(4, 3). render redraws only
	 * getStat(3, 0) and getStat(5, 0) on the same two rows every frame.
	 */
	private void drawFighterBars() {
		final Sprite barSprite = Assets.getSprite("effect_0");
		int barHeight = barSprite.getHeight();
		this.panelY = 204 - barHeight;
		barSprite.draw(context.screen.bufferGraphics[0], 0, panelY);
		int effectIndex = 0;
		int statusX = baseX;
		for (int j = 0; j < fighters.size; j++) {
			Fighter fighter;
			if (!(fighter = (Fighter) fighters.get(j)).enemy) {
				context.screen.bufferGraphics[0].setColor(110, 50, 24);
				// The clip is reset on every pass so the bars are never cut off by a clip left
				// from earlier drawing.
				context.screen.bufferGraphics[0].setClip(0, 0, 176, 204);
				context.screen.bufferGraphics[0].fillRect(statusX, panelY + 45, 34, 7);
				context.screen.bufferGraphics[0].fillRect(statusX, panelY + 55, 34, 7);
				Assets.getSprite("effect_4").drawFrame(context.screen.bufferGraphics[0], effectOffsets[effectIndex++], statusX, panelY + 12);
				Assets.getSprite("effect_1").draw(context.screen.bufferGraphics[0], statusX - 8, panelY + 45);
				GameUtil.drawNumber(context.screen.bufferGraphics[0], "effect_5", statusX + 34, panelY + 45, fighter.getStat(2, 3), false);
				Assets.getSprite("effect_5").drawFrame(context.screen.bufferGraphics[0], 10, statusX + 16, panelY + 45 + 1);
				GameUtil.drawNumber(context.screen.bufferGraphics[0], "effect_5", statusX + 34, panelY + 56, fighter.getStat(4, 3), false);
				Assets.getSprite("effect_5").drawFrame(context.screen.bufferGraphics[0], 10, statusX + 16, panelY + 56 + 1);
				
				statusX += 43;
			}
		}
	}

	/**
	 * Must run before switchChild(true), which places fighters by these counts. idle is set again
	 * after tickStatuses(true), so the fighter starts idle and unfinished whatever that call
	 * leaves behind.
	 */
	public final void addFighter(final Fighter fighter) {
		fighter.idle = true;
		fighter.groupId = fighters.size;
		if (fighter.enemy) enemyCount++;
		else partyCount++;
		fighter.tickStatuses(true);
		fighter.idle = true;
		fighter.finished = false;
		fighters.add(fighter);
	}
	
	private void handleCommandSelection() {
		// Input is ignored while a message is still showing, so a refusal such as the magic errors
		// below is read before the menu moves on.
		if(context.messageBox.isIdle()==false)return;
		int input = commandMenu.handleInput();
		// An input of 2 on the command list acts on the highlighted command: 0 gathers the living
		// enemies as targets, 1 builds the spell list, 2 the item list, and 3 tries to flee.
		if (commandMenu.currentList == 1 && input == 2) {
			if (commandMenu.cursor == 0)
				this.collectTargets(targets, true, false);
			
			if (commandMenu.cursor == 1 || commandMenu.cursor == 2) {
				if (commandMenu.cursor == 1) {
					// A negative statuses[12] blocks casting; the enemy logic checks the same
					// slot.
					if (castingFighter.statuses[12] < 0) {
						context.showMessage(-1, "不能施法", null, true);
						commandMenu.pendingAction = 0;
					} else if (castingFighter.skills.length < 1) {
						context.showMessage(-1, "无魔法", null, true);
						commandMenu.pendingAction = 0;
					} else {
						Assets.fillSkillList(castingFighter.skills, magicList, 4);
						// Removes spells whose costs[2] is above current magic points, getStat(5,
						// 0); i-- rechecks the element that shifts into the freed slot. With costs
						// 3, 8 and 5 and 5 points, 3 and 5 stay.
						for (int i = 0; i < magicList.size(); i++)
							if (((MenuItem)magicList.elementAt(i)).costs[2] > castingFighter.getStat(5, 0))
								magicList.removeElementAt(i--);
						if (magicList.size() < 1) {
							context.showMessage(-1, "无法使用", null, true);
							commandMenu.pendingAction = 0;
						}
					}
				} else Assets.fillItemList(actionSlots, itemList, 4);
			}
			
			if (commandMenu.cursor == 3) {
				// Fleeing works only in encounterType 1. It queues event 8 for every living
				// fighter of the party.
				if (context.encounterType == 1) {
					this.castingFighter.showEffect = false;
					this.castingFighter = null;
					escaped = true;
					for (int i = 0; i < fighters.size; i++) {
						Fighter fighter;
						if (!(fighter = (Fighter) fighters.get(i)).enemy && !fighter.dead) {
							fighter.queueEvent(8, 0, 0, 0);
							fighter.nextEvent();
						}
					}
				} else
					context.showMessage(-1, "逃跑失败", null, true);
			}
		}
		
		if ((commandMenu.currentList == 2 || commandMenu.currentList == 3) && input == 2) {
			MenuItem item = (MenuItem) commandMenu.selected;
			int kind = commandMenu.currentList == 2 ? item.kind - 20 : item.kind;
			// kind encodes the target. Above 3 means the enemy side, kind % 4 of 2 or 3 means
			// dead fighters, and odd kinds hit a whole side. For example, kind 5 targets all
			// living enemy fighters.
			if (!collectTargets(targets, kind > 3, (kind % 4) > 1)) {
				context.showMessage(-1, "无法使用", null, true);
				commandMenu.pendingAction = 0;
			}
		}
		
		// On the target list, moving the cursor (input below 2) moves the flashing highlight to
		// match the fighter or whole side the chosen attack, spell or item would hit.
		if (commandMenu.currentList == 4) {
			int subIndex = commandMenu.getListIndex(1);
			if(input<2) {
			if (subIndex == 0)
				setTargetHighlight(((Fighter) commandMenu.selected).groupId, false);
			
			if(subIndex>0) {
				MenuItem item = (MenuItem) commandMenu.getItemAt(1);
				int kind = subIndex == 2 ? item.kind - 20 : item.kind;
				int idx = ((Fighter) commandMenu.selected).groupId;
				if (kind % 2 == 1)
					idx = kind > 3 ? -2 : -1;
				setTargetHighlight(idx, (kind % 4) > 1);
				}
			}
			
			if (input == 2) {
				// Clears every highlight before the action starts.
				setTargetHighlight(-3, false);
				int cursor;
				if ((cursor = commandMenu.getCursorAt(2)) == 0) {
					// A plain attack is action 1 on the chosen fighter with id 0; magic and items
					// below become actions 2 and 3, which is the cursor plus one.
					castingFighter.startAction(1, fighters, ((Fighter) commandMenu.selected).groupId, false, 0);
				}
				
				if (cursor > 0) {
					MenuItem item = (MenuItem) commandMenu.getItemAt(1);
					int kind = cursor == 1 ? item.kind - 20 : item.kind;
					int idx = ((Fighter) commandMenu.selected).groupId;
					// An odd kind replaces the single target with a side id: kinds 1 and 3 give -1,
					// and 5 or more gives -2.
					if (kind % 2 == 1)
						idx = kind > 3 ? -2 : -1;
					castingFighter.startAction(cursor + 1, fighters, idx, (kind % 4) > 1, item.id);
				}
				
				// Clearing castingFighter closes the menu phase, so the next advance only updates
				// fighters until the action's animation is over.
				castingFighter.showEffect = false;
				castingFighter = null;
			}
			
			if(input==3) {
				setTargetHighlight(-3, false);
				}
			}
	}
	
	/**
	 * At depth 1 it returns true and leaves the panel alone; deeper, it centres the list in a
	 * 140-pixel band, so 4 rows of 20 pixels give (140 - 80) / 2 = 30.
	 */
	public final boolean drawOverlay(Graphics g) {
		if (commandMenu.depth == 1) return true;
		commandMenu.panelY = (140 - commandMenu.visibleRows * Layout.rowHeight) / 2;
		return false;
	}
	
	/**
	 * Draws rows only for the magic and item lists, returning false for other lists and true,
	 * drawing nothing, for rows that are not MenuItem. The name is centred in nameWidth after the
	 * area layoutMenuItem reports; spells then show costs[2] and an icon, items show their count,
	 * at least 1.
	 */
	public final boolean drawListItem(Graphics g, int listIndex, Object item, int x, int y) {
		if (commandMenu.currentList != 2 && commandMenu.currentList != 3) return false;
		if (!(item instanceof MenuItem)) return true;
		MenuItem mi = (MenuItem)item;
		int[] location = GameUtil.layoutMenuItem(g, x, y, mi);
		// Centres 8-pixel digits and a 12-pixel icon (plus 2) in the row; with a lineHeight of 16
		// both offsets are 4.
		int textYOffset = Math.abs(Layout.lineHeight - 8) / 2;
		int iconYOffset = Math.abs(Layout.lineHeight - 12) / 2 + 1 + 1;
		int x2, indent = (x2 = location[0] + location[2]) + (Layout.nameWidth - GameUtil.textWidth(mi.name)) / 2;
		GameUtil.drawShadowText(g, mi.name, indent, y);
		if (commandMenu.currentList == 2) {
			GameUtil.drawNumber(g, "other_11", x + 124, y + textYOffset, mi.costs[2], false);
			Assets.getSprite("other_13").draw(g, x + 140 - 15, y + iconYOffset);
		}
		if (commandMenu.currentList == 3)
			GameUtil.drawNumber(g, "other_11", x2 + 140 - Layout.charWidth * 2, y + textYOffset, mi.count > 0 ? mi.count : 1, true);
		return true;
	}
	
	/**
	 * Enemy turn logic. In encounterType 1, a randomInt(100) below 7 makes the enemy queue event
	 * 8, the same event fleeing party fighters queue.
	 */
	private void performFighterAction(final Fighter fighter) {
		if (context.encounterType == 1 && GameUtil.randomInt(100) < 7) {
			fighter.queueEvent(8, 0, 0, 0);
			fighter.nextEvent();
		} else {
			// skills is this fighter's action rotation, indexed by hitCount, where 0 means a plain
			// attack. It must hold at least one entry.
			final short skill = fighter.skills[fighter.hitCount];
			// Action 1 is a plain attack and 2 a skill; the default target is a random living
			// party fighter.
			int k = skill == 0 ? 1 : 2;
			int targetGroup = pickRandomTargetId(false);
			if (k == 2) {
				MenuItem item;
				// The cost must be strictly below current magic points, so a spell costing exactly
				// what is left falls back to an attack on the default target, still passing the
				// skill id.
				if ((item = Assets.getItem(skill)) != null && item.costs[2] < fighter.getStat(5, 0)
						&& fighter.statuses[12] >= 0) {
					// Kinds above 21 aim at the party, the rest at the
					// enemies. Here odd kinds pick one random target and even kinds
					// take the whole side.
					if (item.kind > 21)
						targetGroup = item.kind % 2 == 1 ? pickRandomTargetId(false) : -1;
					else
						targetGroup = item.kind % 2 == 1 ? pickRandomTargetId(true) : -2;
				} else
					k = 1;
			}
			
			// Moves the rotation on even after a fallback, wrapping to the start: with three
			// entries, hitCount 2 becomes 0.
			fighter.hitCount = ++fighter.hitCount % fighter.skills.length;
			fighter.startAction(k, fighters, targetGroup, false, skill);
		}
		// Holds the next turn until the fighters stop reporting active.
		busy = true;
	}
	
	/**
	 * Undoes the battleDepth increment from switchChild and queues stage and info commands. A loss
	 * with returnMode 0 issues both stage commands. battleResult is 1 only for a win; fleeing and
	 * losing give 0.
	 */
	private void showBattleResult() {
		context.battleDepth--;
		if (this.escaped || partyCount > 0 || context.returnMode == 0)
			context.runCommand(new String[]{"stage", String.valueOf(4), "0"}, true);
		
		if (!this.escaped && partyCount == 0)
			context.runCommand(new String[]{"stage", String.valueOf(0), String.valueOf(2)}, true);
		
		if (this.escaped) {
			context.battleResult = 0;
			context.runCommand(new String[]{"info", "逃离战场"}, true);
		} else if (partyCount > 0) {
			context.battleResult = 1;
			int exp, gold = exp = 0, expMultiplier = 1, goldMultiplier = 1;
			IntStack drops = new IntStack(17);

			for (int k = 0; k < this.fighters.size; k++) {
				Fighter fighter;
				// Enemies marked finished add no experience (stat 1), gold (stat 11) or drops.
				if ((fighter = (Fighter) this.fighters.get(k)).enemy && !fighter.finished) {
					exp += fighter.getStat(1, 0);
					gold += fighter.getStat(11, 0);
					// drops holds pairs of item id and percent chance, and each pair rolls on
					// its own. Every dropped id must resolve through Assets.getItem.
					for (int j = 0; fighter.drops != null && j < fighter.drops.length; j += 2)
						if (GameUtil.randomInt(100) < fighter.drops[j + 1])
							drops.push(fighter.drops[j]);
				}
				
				if (!fighter.enemy && !fighter.dead) {
					// Any living party fighter with statuses[50] or [51] doubles experience or
					// gold; several such fighters still give only a factor of 2.
					if (fighter.statuses[50] > 0) expMultiplier = 2;
					if (fighter.statuses[51] > 0) goldMultiplier = 2;
				}
			}

			// Each drop is added once and announced in its own info line.
			for(int n=0;n<drops.size;n++) {
				MenuItem item = Assets.getItem(drops.get(n));
				Assets.addItem(item.id, 1);
				context.runCommand(new String[]{"info", "得到 " + item.name}, true);
			}

			gold = gold * goldMultiplier;
			context.gold = context.gold + gold;
			context.runCommand(new String[]{"info", "得到" + gold + "\\d"}, true);
			exp = (int) (exp * expMultiplier);
			for (int idx = 0; idx < this.fighters.size; idx++) {
				Fighter fighter = null;
				// Each living fighter of the party receives the full total, not a share.
				if (!(fighter = (Fighter) this.fighters.get(idx)).enemy && exp > 0 && !fighter.dead) {
					// A calcRating of zero or below takes the level-up branch; it runs once per
					// battle, so at most one level is gained here.
					fighter.setStat(1, 0, exp, false);
					int to;
					if ((to = GameUtil.calcRating(fighter)) <= 0) {
						fighter.setStat(0, 0, 1, false);
						fighter.setStat(1, 0, (int) Math.abs(to), true);
						// Stats 2 and 4 come from the baseStats row fighter.speed, and stats 6 to
						// 9 follow from them: a stat 2 of 50 gives 50 / 10 + 1 = 6 for stat 6 and
						// 50 / 8 + 1 = 7 for stat 7.
						fighter.setStat(2, 0, Layout.baseStats[fighter.speed][0], false);
						fighter.setStat(4, 0, Layout.baseStats[fighter.speed][1], false);
						fighter.setStat(6, 0, (fighter.getStat(2, 0) / 10 + 1), true);
						fighter.setStat(7, 0, (fighter.getStat(2, 0) / 8 + 1), true);
						fighter.setStat(8, 0, (fighter.getStat(4, 0) / 2 + 1), true);
						fighter.setStat(9, 0, (fighter.getStat(4, 0) * 2 / 3 + 1), true);
						for (int j = 0; j < fighter.statTables.length; j++) {
							short[] table = (short[]) fighter.statTables[j];
							// Slot 3 of each stat table is recomputed as (slot 0 + slot 1) * slot
							// 2 / 100, truncated, so 40, 10 and 120 give 60.
							table[3] = (short) ((table[0] + table[1]) * table[2] / 100);
						}
						context.runCommand(new String[]{"info", fighter.title + "升级了"}, true);
					}
				}
			}
			context.runCommand(new String[]{"info", "得到" + exp + "点经验"}, true);
		} else {
			context.battleResult = 0;
			context.runCommand(new String[]{"info", "战斗失败"}, true);
		}
	}
	
	/**
	 * Fills the vector with fighters of one side and one dead state, skipping finished ones and
	 * zeroing their queued field; the result tells callers whether anything is usable.
	 */
	private boolean collectTargets(final Vector array, final boolean enemy, final boolean dead) {
		array.removeAllElements();
		for (int targetIdx = 0; targetIdx < fighters.size; targetIdx++) {
			final Fighter fighter = (Fighter) fighters.get(targetIdx);
			if (fighter.enemy == enemy && fighter.dead == dead && !fighter.finished) {
				fighter.queued = 0;
				array.addElement(fighter);
			}
		}
		if (array.size() > 0)
			return true;
		return false;
	}
	
	private int pickRandomTargetId(final boolean enemy) {
		// Returns the groupId of the n-th living fighter on that side, counting from zero. If none
		// matches, it returns -1, which setTargetHighlight reads as a whole side.
		int pick = GameUtil.randomInt(enemy ? enemyCount : partyCount);
		for (int elementIdx = 0; elementIdx < fighters.size; elementIdx++) {
			final Fighter fighter = (Fighter) fighters.get(elementIdx);
			// pick only counts down on matching fighters: with pick 1 and party fighters A (dead),
			// B and C, B takes it to 0 and C is returned.
			if (fighter.enemy == enemy && !fighter.dead && pick-- <= 0) return fighter.groupId;
		}
		return -1;
	}
	
	/**
	 * Reads a width and height as ints, skips one byte, then width * height tile bytes row by row,
	 * and paints them as 16-pixel frames of tileSpriteName into back buffer 0, so that name must
	 * be set first.
	 */
	public final void loadTileMap(final DataInputStream dis) {
		try {
			mapWidth = dis.readInt();
			mapHeight = dis.readInt();
			dis.readByte();
			int visibleWidth = mapWidth;
			int visibleHeight = mapHeight;
			// At most 176 columns and 204 rows are painted; the rest of tileData is kept but not
			// drawn.
			if (mapWidth > 176) visibleWidth = 176;
			if (mapHeight > 204) visibleHeight = 204;
			tileData = null;
			tileData = new byte[this.mapHeight * this.mapWidth];
			dis.readFully(tileData, 0, mapWidth * mapHeight);
			tileSprite = Assets.getSprite(tileSpriteName);
			int yOffset = 0;
			for (int i = 0; i < visibleHeight; i++) {
				int xOffset = 0;
				int mapOffset = i * mapWidth;
				for (int j = 0; j < visibleWidth; j++) {
					byte tile;
					// Tiles of 0 are empty, and as Java bytes are signed, values above 127 read
					// negative and are skipped too.
					if ((tile = tileData[mapOffset + j]) > 0)
						tileSprite.drawFrame(context.screen.bufferGraphics[0], tile, xOffset, yOffset);
					xOffset += 16;
				}
				yOffset += 16;
			}
		} catch (final Exception ex) {return;}
	}
	
	public final void render(final Graphics g) {
		g.setColor(0, 0, 0);
		g.setClip(0, 0, 176, 204);
		// During switchChild the screen is only filled black, as sprites and layout are still
		// changing.
		if (inTransition) {
			g.fillRect(0, 0, 176, 204);
			return;
		}
		
		g.drawImage(context.screen.bufferImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
		int statusX = baseX;
		try {
			for (int l = 0; l < fighters.size; l++) {
				Fighter fighter;
				if (!(fighter = (Fighter) fighters.get(l)).enemy) {
					GameUtil.drawNumber(g, "effect_5", statusX + 16, panelY + 45, fighter.getStat(3, 0), false);
					GameUtil.drawNumber(g, "effect_5", statusX + 16, panelY + 56, fighter.getStat(5, 0), false);
					statusX += 43;
				}
				fighter.draw(g);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Four command icons sit 15 pixels apart from panelY + 5; the one at the command cursor
		// uses effect_3, the rest effect_2.
		int commandCursor = commandMenu.getCursorAt(commandMenu.depth - 1);
		for (int i = 0; i < 4; i++) {
			if (i == commandCursor)
				Assets.getSprite("effect_3").drawFrame(g, 0 + i, 144, panelY + (0 + 5) + i * 15);
			else Assets.getSprite("effect_2").drawFrame(g, 0 + i, 144, panelY + (0 + 5) + i * 15);
		}
		g.setClip(0, 0, 176, 204);
		
		if (castingFighter != null) {
			int kind;
			MenuItem item;
			// On the target list, kinds above 20 lose 20 first; an odd result, such as 21 giving
			// 1, hits a whole side, so every row is highlighted.
			if (commandMenu.currentList == 4 && ((kind = (item = (MenuItem) commandMenu.getItemAt(1)).kind > 20 ? item.kind - 20 : item.kind) % 2) == 1)
				commandMenu.highlightAll = true;
			if (commandMenu.currentList == 2 || commandMenu.currentList == 3)
				commandMenu.paint(this, g, 5, 140);
			else commandMenu.paint(this, g, 3, 5 * Layout.charWidth);
		}
		this.frameCount++;
	}
	
	private void setTargetHighlight(final int targetGroup, final boolean dead) {
		for (int k = 0; k < fighters.size; k++) {
			final Fighter fighter = (Fighter) fighters.get(k);
			// Target ids: -1 matches every fighter of the party, -2 every enemy
			// fighter, and any other value one groupId. -3 matches nobody, so it clears every
			// flag. A matched fighter flashes only if its dead flag equals dead; otherwise it keeps
			// its previous hitFlash.
			if (targetGroup == -1 && !fighter.enemy || targetGroup == -2 && fighter.enemy || targetGroup == fighter.groupId) {
				if (fighter.dead == dead)
					fighter.hitFlash = true;
			} else
				fighter.hitFlash = false;
		}
	}
	
	public final void switchChild(boolean isActive) {
		// Kept true until the end so render shows black while lists, sprites and positions are
		// rebuilt.
		inTransition = true;
		if (isActive) {
			commandOptions = new Vector(4);
			magicList = new Vector();
			itemList = new Vector();
			targets = new Vector(6);
			commandMenu = new MenuNavigator(new Vector[]{null, commandOptions, magicList, itemList, targets});
			// The ids 4, 2, 3 and 0 go to the four commands in order.
			GameUtil.addMenuItems(commandOptions, new String[]{"攻击", "魔法", "物品", "逃跑"}, null, new int[]{4, 2, 3, 0});
			// Music already playing is saved so switchChild(false) can resume it; both saved
			// values are set back to -1 afterwards.
			if (context.canvas.soundPlayer.isPlaying()) {
				savedTrack = context.canvas.soundPlayer.musicId;
				savedLoopCount = context.canvas.soundPlayer.loopCount;
				context.canvas.soundPlayer.stopSound(true);
			}
			context.setLoading(true, 10);
			Assets.loadSprite("/effect.bin", "effect_2", 26, 15);
			Assets.loadSprite("/effect.bin", "effect_3", 26, 15);
			Assets.loadSprite("/effect.bin", "effect_4", 30, 30);
			Assets.loadSprite("/effect.bin", "effect_0");
			Assets.loadSprite("/effect.bin", "effect_6", 12);
			Assets.loadSprite("/effect.bin", "effect_7", 12);
			context.setLoading(true, 80);
		} else {
			commandOptions = null;
			magicList = null;
			itemList = null;
			targets = null;
			commandMenu = null;
			context.screen.redrawAll = true;
			context.canvas.soundPlayer.stopSound(true);
			context.canvas.soundPlayer.play(savedTrack, savedLoopCount);
			tileData = null;
			savedLoopCount = savedTrack = -1;
			Assets.unload("effect_2");
			Assets.unload("effect_3");
			Assets.unload("effect_4");
			Assets.unload("effect_0");
			Assets.unload("effect_6");
			Assets.unload("effect_7");
		}
		
		int targetIdx = 0;
		for (int k = 0; k < fighters.size; k++) {
			final Fighter fighter3;
			if (isActive) {
				final Fighter fighter2;
				if ((fighter2 = (Fighter) fighters.get(k)).enemy)
					Assets.loadSprite("/fighter.bin", fighter2.spriteName);
				else {
					Assets.loadSprite("/fighter.bin", fighter2.spriteName,7);
					final FrameData data = Assets.getFrameData(fighter2.id);
					// effectOffsets has five entries, so at most five fighters in the
					// party. drawFighterBars reads them, which is why it runs after this
					// loop.
					effectOffsets[targetIdx++] = data.stats[0];
				}
			} else {
				Assets.unload((fighter3 = (Fighter) this.fighters.get(k)).spriteName);
				Assets.unload(fighter3.currentEffect);
			}
		}
		
		if (isActive) {
			context.battleDepth++;
			int partyIndex = 0;
			int enemyIndex = 0;
			for (int j = 0; j < fighters.size; j++) {
				Fighter fighter3;
				int offsets;
				// Each side shares a 102-pixel band from y 32. A sprite shorter than its slot is
				// centred: three enemies 30 high get slots of 34, an offset of 2, and the second
				// one y = 32 + 34 + 2 + 30 = 98. A taller sprite ends at the slot's lower edge.
				final int height = Assets.getSprite((fighter3 = (Fighter) fighters.get(j)).spriteName).getHeight();
				if (fighter3.enemy) {
					fighter3.x = 36; 
					offsets = 102 / enemyCount > height ? (102 / enemyCount - height) / 2 : 102 / enemyCount - height;
					fighter3.y = 32 + 102 / enemyCount * enemyIndex + offsets + height;
					enemyIndex++;
				} else {
					fighter3.x = 140;
					offsets = 102 / partyCount > height ? (102 / partyCount - height) / 2 : 102 / partyCount - height;
					fighter3.y = 32 + 102 / partyCount * partyIndex + offsets +height;
					partyIndex++;
				}
				
			}
		}
		else {
			// Empties the roster and counters so the next battle starts from addFighter again.
			fighters.clear();
			partyCount = 0;
			enemyCount = 0;
			escaped = false;
			resultShown = false;
		}
		
		if(isActive) {
		// The bars go into the back buffer once; render overlays only the changing values.
		drawFighterBars();
		context.canvas.soundPlayer.play(1, -1); }
		inTransition = false;
	}
	
	public final void advance() {
		if (inTransition || castingFighter != null || busy) {
			// Both menu input and fighter updates happen here; the turn logic below waits until
			// nothing is active and no command is pending.
			if (castingFighter != null) handleCommandSelection();
			busy = false;
			for (int k = 0; k < this.fighters.size; k++) {
				Fighter fighter;
				(fighter = (Fighter) fighters.get(k)).update();
				if (fighter.active)
					busy = true;
			}
			return;
		} else {
			for (int i = 0; i < this.fighters.size; i++) {
				final Fighter fighter;
				// idle marks a fighter as counted. A newly dead or finished fighter is taken out
				// once, an enemy hidden and a party fighter set to animState 6, and a fighter
				// standing again is counted back in below.
				if ((fighter = (Fighter) this.fighters.get(i)).idle && (fighter.dead || fighter.finished)) {
					fighter.idle = false;
					fighter.tickStatuses(true);
					if (fighter.enemy) {
						fighter.visible = false;
						enemyCount--;
					} else {
						fighter.animState = 6;
						partyCount--;
					}
				}
				if (!fighter.dead && !fighter.idle && !fighter.finished) {
					fighter.idle = true;
					if (fighter.enemy) {fighter.visible = true;enemyCount++;} else partyCount++;
				}
			}
			// A turn is given only while both sides have someone standing. With statuses[11] at
			// -2, the do-while skips that fighter twice, moving it to -1 and then 0.
			if (partyCount > 0 && enemyCount > 0) {
				Fighter fighter;
				// A negative (timed) statuses[11] skips the turn and counts up one, so it wears off.
				do
					fighter = (Fighter) this.fighters.next(); 
				while (fighter.dead || fighter.finished || fighter.statuses[11] < 0 && fighter.statuses[11]++ < 0);
				// Enemies act on their own. The others open the command menu, which
				// holds the loop above until a command is confirmed.
				if (fighter.enemy)
					performFighterAction(fighter); 
				else {
					commandMenu.reset();
					castingFighter = fighter;
					castingFighter.showEffect = true;
				}
				// frameCount restarts at each turn and grows once per render.
				frameCount = 0;
			} 
			else if (!resultShown) {
				// Set before the call so the result is shown once even though advance keeps
				// running afterwards.
				resultShown = true;
				showBattleResult();
			}
		}
	}
}
