/*
 * Runs an in-game panel of nested menus for party stats, equipment, item use, saving and sound.
 * switchChild(true) builds a MenuNavigator over lists indexed 1 main, 2 system, 3 bag items, 4
 * fighters, 5 equipment slots, 6 equipped items, 7 stats page and 8 sound; switchChild(false)
 * drops them. render, advance and the draw hooks all require that built state. When handleInput
 * returns 2, advance fills the list about to be shown, chosen by the current list and by the
 * parent list's index and cursor. Lists 3, 5 and 7 are drawn by hand in drawListItem and
 * drawOverlay.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PanelScreen extends BaseScreen {
	/**
	 * One value per fighter from its frame data. loadParty writes portraitFrames[l] for each
	 * fighter, so it assumes at most five fighters.
	 */
	private int[] portraitFrames;
    private MenuItem allItem;
    /**
     * Kinds given to fillItemList on the use-item path, and again to refresh the bag after an item
     * is used.
     */
    private static final short[] usableKinds = new short[] {
        0, 1, 2, 3
    };
    private static final String[] classNames = new String[] {
        "\u6218\u58EB", "\u6CD5\u5E08", "\u730E\u4EBA"
    };
    /**
     * One row per equipment slot, chosen by the slot cursor in list 5.
     */
    private static final short[][] equipKinds = new short[][] {
        {10}, {11}, {12}, {13}, {14}
    };
    /**
     * Every kind listed by the item-view entry of the main menu.
     */
    private static final short[] allKinds = new short[] {
        0, 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 30
    };
    private MenuNavigator menu;
    private MenuItem emptyItem;
    private MenuItem unequipItem;
    private Vector equippedItems;
    private Vector bagItems;
    private Vector mainMenu;
    private Vector equipSlots;
    private Vector fighterList;
    private Vector statsPage;
    private Vector soundMenu;
    private Vector systemMenu;

    /**
     * Only sets placeholders. switchChild(true) must run before render, advance or the draw hooks,
     * because they dereference menu.
     */
    public PanelScreen(GameContext context) {
        super(context);
        bagItems = null;
        fighterList = null;
        equipSlots = null;
        equippedItems = null;
        statsPage = null;
        soundMenu = null;
        systemMenu = mainMenu = null;
        menu = null;
        allItem = null;
        emptyItem = null;
        unequipItem = null;
        portraitFrames = new int[] {
            0, 0, 0, 0, 0
        };
        exiting = false;
    }

    /**
     * For list 7, draws the stats page of the fighter one level back over the whole 176x204 area
     * and returns true. Every other list, list 8 included, returns false.
     */
    public final boolean drawOverlay(Graphics g) {
        if (menu.currentList == 8)
            return false;
        if (menu.currentList == 7) {
            Fighter cf = (Fighter) menu.getItemAt(1);
            GameUtil.drawBox(g, 0, 0, 176, 204, GameUtil.palette);
            GameUtil.drawBox(g, 0, 0, Layout.margin * 2 + 6, Layout.rowHeight + 8, GameUtil.palette);
            g.setColor(255, 255, 255);
            GameUtil.drawShadowText(g, cf.title, 4, 3);
            Assets.getSprite("other_14").draw(g, 56, 18);
            Assets.getSprite("other_15").draw(g, 9, 73);
            // The frame is speed minus one, so speed 1 selects frame 0.
            Assets.getSprite("other_16").drawFrame(g, cf.speed - 1, 56, 20);
            GameUtil.drawNumber(g, "other_11", 148, 19, cf.getStat(0, 0), false);
            GameUtil.drawNumber(g, "other_11", 112, 35, cf.getStat(3, 0), false);
            GameUtil.drawNumber(g, "other_11", 150, 35, cf.getStat(2, 3), false);
            GameUtil.drawNumber(g, "other_11", 112, 52, cf.getStat(5, 0), false);
            GameUtil.drawNumber(g, "other_11", 150, 52, cf.getStat(4, 3), false);
            GameUtil.drawNumber(g, "other_11", 61, 72, cf.getStat(6, 3), false);
            GameUtil.drawNumber(g, "other_11", 61, 91, cf.getStat(8, 3), false);
            GameUtil.drawNumber(g, "other_11", 61, 110, cf.getStat(10, 3), false);
            GameUtil.drawNumber(g, "other_11", 150, 81, cf.getStat(7, 3), false);
            GameUtil.drawNumber(g, "other_11", 150, 100, cf.getStat(9, 3), false);
            GameUtil.drawNumber(g, "other_11", 128, 147, cf.getStat(1, 0), false);
            GameUtil.drawNumber(g, "other_11", 128, 166, context.gold, false);
            // Uses the value loadParty stored for the fighter under the depth-1 cursor.
            Assets.getSprite("other_0").drawFrame(g, portraitFrames[menu.getCursorAt(1)], 20, 40);
            return true;
        }
        return false;
    }

    /**
     * Returns true only for lists 5 and 3, where it draws the row itself.
     */
    public final boolean drawListItem(Graphics g, int index, Object obj, int x, int y) {
        // Resets the clip to the full panel before each row.
        g.setClip(0, 0, 176, 204);
        // List 5 shows each slot name with the item in the same position of equippedItems.
        if (menu.currentList == 5) {
            GameUtil.drawShadowText(g, ((MenuItem) obj).name, x, y);
            String skillName = ((MenuItem) equippedItems.elementAt(index)).name;
            GameUtil.drawShadowText(g, skillName, x + Layout.margin * 2 + 5 + (Layout.columnWidth - GameUtil.textWidth(skillName)) / 2, y);
            return true;
        }

        if (menu.currentList == 3) {
            MenuItem mi = (MenuItem) obj;
            // Vertical offset that centers an 8-pixel number in a row; for example, rowHeight 16
            // gives 4.
            int mid = Math.abs(Layout.rowHeight - 8) / 2;
            int xy[] = GameUtil.layoutMenuItem(g, x, y, mi);
            int area = xy[2];
            int value;
            // When reached from the slot list, the count leaves out copies already worn; for
            // example, 3 owned with 1 equipped shows 2. From anywhere else it is the full count.
            if (menu.getListIndex(1) == 5)
                value = mi.count - mi.equipped;
            else
                value = mi.count;
            
            // Zero or negative values are shown as 1.
            if (value <= 0)
            	value = 1;
            String name = mi.name;

            // When reached from list 5, row 0 is the unequipItem inserted by advance. It is
            // centered and drawn without a number.
            if (menu.getListIndex(1) == 5 && index == 0) {
                if (index == 0)
                    GameUtil.drawShadowText(g, name, xy[0] + (160 - 20 - GameUtil.textWidth(name)) / 2, y);
                else {
                    GameUtil.drawShadowText(g, name, xy[0] + area + (Layout.columnWidth - GameUtil.textWidth(name)) / 2, y);
                    GameUtil.drawNumber(g, "other_11", xy[0] + area + 160 - 20 - Layout.margin * 2, y + mid, value, true);
                }
            } else {
                GameUtil.drawShadowText(g, name, xy[0] + area + (Layout.columnWidth - GameUtil.textWidth(name)) / 2, y);
                GameUtil.drawNumber(g, "other_11", xy[0] + area + 160 - 20 - Layout.margin * 2, y + mid, value, true);
            }
            return true;
        }
        return false;
    }

    /**
     * One entry per equipment slot. Every empty slot uses the same emptyItem object, so its slot field
     * keeps whatever value was written last.
     */
    private void fillEquipped(Vector v, Fighter fighter, int slot) {
        v.removeAllElements();
        for (int j = 0; j < fighter.equipment.length; j++) {
            MenuItem item = emptyItem;
            if (fighter.equipment[j] > 0)
                item = Assets.getItem(fighter.equipment[j]);
            item.slot = (byte) slot;
            v.addElement(item);
        }
    }

    /**
     * Refills v with every fighter and writes slot into each fighter's queued field before adding
     * it.
     */
    private void loadParty(Vector v, int slot) {
        v.removeAllElements();
        for (int l = 0; l < context.fighters.size(); l++) {
            Fighter fighter;
            (fighter = (Fighter) context.fighters.elementAt(l)).queued = slot;
            v.addElement(fighter);
            FrameData data = Assets.getFrameData(fighter.id);
            portraitFrames[l] = data.stats[0];
        }

        // The sheet loaded here is released in switchChild(false).
        Assets.loadSprite("/other.bin", "other_0", 16, 24);
    }

    /**
     * Draws the underlying scene first, then the menu: lists 3 and 5 at (5, 140), the others at
     * the left edge, margin*5 down.
     */
    public final void render(Graphics g) {
        context.screen.render(g);
        if (menu.currentList == 3 || menu.currentList == 5) {
            if (menu.currentList == 5) {
                menu.paint(this, g, 5, 140);
                return;
            }
            menu.paint(this, g, 5, 140);
        } else {
            menu.paint(this, g, 0, Layout.margin * 5);
        }
    }

    /**
     * With true, creates fresh Vectors, the navigator and the three sentinel items, then resets
     * the navigator. With false, unloads the other_0 sheet and drops every reference.
     */
    public final void switchChild(boolean state) {
        if (state) {
            mainMenu = new Vector();
            systemMenu = new Vector();
            bagItems = new Vector();
            fighterList = new Vector();
            equipSlots = new Vector();
            equippedItems = new Vector();
            statsPage = new Vector();
            soundMenu = new Vector();
            menu = new MenuNavigator(new Vector[] {
                null, mainMenu, systemMenu, bagItems, fighterList, equipSlots, equippedItems, statsPage, soundMenu
            });
            allItem = new MenuItem(0, (byte) 0, "\u5168\u4F53\u4F7F\u7528", "", (short) 0, null, null);
            emptyItem = new MenuItem(0, (byte) 0, "\u65E0", "", (short) 0, null, null);
            unequipItem = new MenuItem(0, (byte) 0, "\u5378\u4E0B\u88C5\u5907", "", (short) 0, null, null);
            // The int arrays use the navigator's list indices; for example, 4 is fighterList, 3 is
            // bagItems and 8 is soundMenu.
            GameUtil.addMenuItems(mainMenu, new String[] {
                "\u89D2\u8272\u5C5E\u6027", "\u89D2\u8272\u88C5\u5907", "\u4F7F\u7528\u7269\u54C1", "\u9053\u5177\u67E5\u770B", "\u7CFB\u7EDF\u83DC\u5355"
            }, null, new int[] {
                4, 4, 3, 3, 2
            });
            GameUtil.addMenuItems(systemMenu, new String[] {
                "\u8BFB\u53D6\u8FDB\u5EA6", "\u4FDD\u5B58\u8FDB\u5EA6", "\u66F4\u591A\u7CBE\u5F69", "\u58F0\u97F3\u8BBE\u7F6E", "\u8FD4\u56DE\u4E3B\u83DC\u5355"
            }, null, new int[] {
            	0, 0, 0, 8, 0
            });
            GameUtil.addMenuItems(equipSlots, new String[] {
                "\u6B66\u5668", "\u5934\u76D4", "\u94E0\u7532", "\u624B\u90E8", "\u9970\u54C1"
            }, null, new int[] {
                3, 3, 3, 3, 3
            });
            GameUtil.addMenuItems(soundMenu, new String[] {
                "\u6253\u5F00", "\u5173\u95ED", "\u53D6\u6D88"
            }, null, null);
            // Two placeholder rows. List 7 itself is drawn by drawOverlay, not from these entries.
            statsPage.addElement(emptyItem);
            statsPage.addElement(emptyItem);
            menu.reset();
            return;
        } else {
            Assets.unload("other_0");
            mainMenu = null;
            systemMenu = null;
            bagItems = null;
            fighterList = null;
            equipSlots = null;
            equippedItems = null;
            statsPage = null;
            soundMenu = null;
            menu = null;
            allItem = null;
            emptyItem = null;
            unequipItem = null;
            return;
        }
    }

    public final void advance() {
        // No input is processed until the message box is idle.
        if (!context.messageBox.isIdle())
            return;
        // Every block below tests currentList after this call, so it sees the list that
        // handleInput left current.
        int i = menu.handleInput();
        if (menu.currentList == 1) {
            if (i == 2) {
                // Main-menu cursor 0 and 1 load the party with queued 6 and 5. Cursor 2 fills the
                // bag with usable kinds and cursor 3 with every kind.
                if (menu.cursor == 0)
                    loadParty(fighterList, 6);
                if (menu.cursor == 1)
                    loadParty(fighterList, 5);
                if (menu.cursor == 2)
                    Assets.fillItemList(usableKinds, bagItems, 4);
                if (menu.cursor == 3)
                    Assets.fillItemList(allKinds, bagItems, 0);
            }
            // Result 3 on the main menu leaves the panel by opening scene 4.
            if (i == 3) {
                exiting = false;
                context.openScene(4, 0);
                exiting = false;
            }
        }
        if (menu.currentList == 2 && i == 2)
            switch (menu.cursor) {
            case 3: // '\003'
            default:
                break;

            case 0: // '\0'
                if (!context.hasSave(1))
                    context.showMessage(-1, "\u65E0\u6548\u5B58\u6863", null, true);
                break;

            case 1: // '\001'
                if (context.trySave(1)) {
                    context.showMessage(-1, "\u5B58\u6863\u5B8C\u6210", null, true);
                    exiting = false;
                    context.openScene(4, 0);
                    exiting = false;
                } else {
                    context.showMessage(-1, "\u6B64\u5904\u4E0D\u884C", null, true);
                }
                break;

            case 2: // '\002'
                context.canvas.midlet.showMainScreen();
                break;

            case 4: // '\004'
                // Entry 4 stops the sound before asking the canvas to reload.
                context.canvas.soundPlayer.stopSound(true);
                context.canvas.requestReload();
                break;
            }
        if (menu.currentList == 3 && i == 2) {
            int j = menu.getListIndex(1);
            int l1 = menu.getCursorAt(1);
            // On the use-item path, an odd kind applies to the whole party, so the target list
            // holds only allItem. An even kind lists each fighter with queued 0.
            if (j == 1 && l1 == 2) {
                MenuItem m1;
                if ((m1 = (MenuItem) menu.selected).kind % 2 > 0) {
                    fighterList.removeAllElements();
                    fighterList.addElement(allItem);
                } else {
                    loadParty(fighterList, 0);
                }
            }
            if (j == 5) {
                // From the slot list, the fighter is two levels back and the slot index is the
                // parent cursor. Row 0 is unequipItem and takes off whatever the fighter wears in
                // that slot; any other row equips the chosen item.
                Fighter fighter = (Fighter) menu.getItemAt(2);
                MenuItem m2 = (MenuItem) menu.selected;

                if (menu.cursor > 0)
                    fighter.equip(m2, true);
                else
                    fighter.equip(Assets.getItem(fighter.equipment[menu.getCursorAt(1)]), false);
                // Rebuilds the equipped list from the updated fighter and sets pendingBack to 1,
                // as after using an item.
                fillEquipped(equippedItems, fighter, 0);
                menu.pendingBack = 1;
            }
        }
        if (menu.currentList == 4 && i == 2) {
            int k = menu.getListIndex(1);
            int l = menu.getCursorAt(1);
            // From the stats entry the party is reloaded with queued 7. From the equipment entry,
            // the chosen fighter's equipment fills list 6.
            if (k == 1 && l == 0)
                loadParty(fighterList, 7);
            if (k == 1 && l == 1)
                fillEquipped(equippedItems, (Fighter) menu.selected, 0);
            // On the use path the item is one level back. An odd kind is used by every fighter,
            // matching allItem. Then one copy is removed and the bag list is refilled.
            if (k == 3) {
                MenuItem mi1 = (MenuItem) menu.getItemAt(1);
                if (mi1.kind % 2 > 0) {
                    for (int i1 = 0; i1 < context.fighters.size(); i1++)
                        ((Fighter) context.fighters.elementAt(i1)).useItem(mi1);

                } else {
                    ((Fighter) menu.selected).useItem(mi1);
                }
                Assets.addItem(mi1.id, -1);
                Assets.fillItemList(usableKinds, bagItems, 4);
                menu.pendingBack = 1;
            }
        }
        if (menu.currentList == 5 && i == 2) {
            // The cursor indexes equipKinds, so the five entries of equipSlots must line up with
            // its five rows.
            Assets.fillItemList(equipKinds[menu.cursor], bagItems, 0);
            Fighter fighter = (Fighter) menu.getItemAt(1);
            for (int k1 = 0; k1 < bagItems.size(); k1++) {
                MenuItem m3;
                short jobId;
                // Items tied to another job, or with every one equipped, are dropped.
                // Decrementing k1 keeps the index on the element that shifted into place.
                if ((jobId = (m3 = (MenuItem) bagItems.elementAt(k1)).costs[1]) != 0 && (jobId != fighter.speed) || (m3.count == m3.equipped)) {
                    bagItems.removeElementAt(k1);
                    k1--;
                    continue;
                }

            }

            // Inserted after filtering, so row 0 is never dropped and lines up with the row-0
            // unequip case in list 3.
            bagItems.insertElementAt(unequipItem, 0);
        }
        if (menu.currentList == 8 && i == 2) {
            if (menu.cursor == 0) {
                // While paused, the sound saved at pause is resumed.
                if (!context.canvas.soundPlayer.muted) {
                	// When sound is on, the current track and loop count are captured first. When
                	// it is muted, the values saved at the last switch-off are kept.
                	savedTrack = context.canvas.soundPlayer.musicId;
                    savedLoopCount = context.canvas.soundPlayer.loopCount;
                }
                context.canvas.soundPlayer.setPaused(false);
                context.canvas.soundPlayer.play(savedTrack,
                	savedLoopCount);
                menu.requestBack();
            }
            if (menu.cursor == 1) {
                // Switching off captures the playing track before stopping, so a later switch-on
                // can replay it.
                if (!context.canvas.soundPlayer.muted) {
                	savedTrack = context.canvas.soundPlayer.musicId;
                    savedLoopCount = context.canvas.soundPlayer.loopCount;
                }
                context.canvas.soundPlayer.stopSound(false);
                context.canvas.soundPlayer.setPaused(true);
                menu.requestBack();
            }
            // Entry 2 only steps back.
            if (menu.cursor == 2)
                menu.requestBack();
        }
    }
}
