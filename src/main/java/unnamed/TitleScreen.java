package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Intro/title scene. Responsible for:
 * - loading title assets
 * - showing splash/title
 * - navigating menus (file/help/credits/exit)
 * - transitioning into gameplay
 */
public final class TitleScreen extends BaseScreen {

    private MenuNavigator menu;
    private Vector mainMenuItems = new Vector();
    private Vector saveSlotItems = new Vector();
    private Vector soundMenuItems = new Vector();

    public boolean ready;
    public int phase;
    public int frameCounter;
    public int blinkTimer;
    public int pendingAction;

    public boolean triggerPending;

    public int scrollOffset;
    public Image promptImage;
    public Image tileImage;
    public Image menuImage;
    public Image backgroundImage;
    public Image effectImage;
    public Image introImage;

    /**
     * Create the title menus.
     */
    public TitleScreen(GameContext context) {
        super(context);
        // ready stays true until switchChild(true) finishes loading, so forwardKey ignores input
        // meanwhile.
        this.ready = true;
        // Starting at phase 1 shows the title menu without the intro page, unless phase is set to
        // 0.
        this.phase = 1;

        this.frameCounter = 0;
        this.blinkTimer = 0;
        this.pendingAction = 0;
        this.triggerPending = false;

        // List indices used below: 1 is the main menu, 2 the save slots and 3 the sound menu.
        // Slots 0 and 4 hold no list.
        this.menu = new MenuNavigator(new Vector[]{null, this.mainMenuItems, this.saveSlotItems, this.soundMenuItems, null});

        // The main items are New Game, Continue, Help, More, Sound and Exit. Only the sound entry
        // gets a nonzero value.
        GameUtil.addMenuItems(this.mainMenuItems,
                new String[]{"新的故事", "继续游戏", "帮助", "更多精彩", "声音设置", "退出游戏"},
                null, new int[]{0, 0, 0, 0, 3, 0});

        GameUtil.addMenuItems(this.saveSlotItems,
                new String[]{"记录一", "记录二", "记录三", "返回"},
                null,
                null);

        GameUtil.addMenuItems(this.soundMenuItems,
                new String[]{"打开", "关闭", "取消"},
                null,
                null);
    }

    /**
     * Render the cursor graphic for menu pages that use the selector sprite.
     */
    public final boolean drawOverlay(Graphics g) {
        // Reset clip bounds to the whole screen.
        g.setClip(0, 0, 176, 204);

        int cursor = this.menu.cursor;

        switch (this.menu.currentList) {
            // Main menu
            case 1:

                // Sound submenu
            case 3:
                // Case 1 falls through to here. On the sound list the arrow starts one row lower.
                if (this.menu.currentList == 3) {
                    cursor += 1;
                }

                // Every fourth frame the arrow shifts 2 px right. Main-menu cursor 2 lands at y =
                // 2 × 17 + 84 = 118.
                int animOffset = this.frameCounter % 4 == 0 ? 2 : 0;
                g.drawImage(effectImage, 50 + animOffset, cursor * 17 + 84, Graphics.TOP | Graphics.LEFT);

                // Returns false only for the sound list. The main list and every other list return
                // true.
                if (this.menu.currentList == 3) {
                    return false;
                }
            default:
                return true;
        }
    }

    /**
     * Leaves the intro page on input; ignored while the title is loading.
     */
    public final void forwardKey(int key, int state) {
        // Input is ignored while switchChild(true) is loading the title images.
        if (ready) {
            return;
        }
        if (this.phase == 0) {
            // Any key leaves the intro, and the intro images are dropped.
            KeyState.reset();
            this.introImage = null;
            this.promptImage = null;
            this.phase = 1;
        }
    }

    /**
     * Read cursor inputs and dispatch actions for the menu item that was confirmed.
     */
    private void handleMenuSelection() {
        int action;
        // A result of 2 from handleInput means the selection was confirmed. Other results need no
        // action here.
        if (this.context.messageBox.isIdle() && (action = this.menu.handleInput()) == 2) { //返回2表示确定输入
            //p标题页
            if (this.menu.currentList == 1) {
                switch (this.menu.cursor) {
                    //"New Game": 新游戏
                    case 0:
                        // New Game is deferred to update(), which opens the save menu and runs
                        // trigger 0.
                        this.pendingAction = 1;
                        break;
                    //"Load Game": 继续游戏
                    case 1:
                        if (!this.context.hasSave(1)) { //检查文件存档
                            this.context.showMessage(-1, "无效存档", null, true);
                        }
                        break;

                    // "Help": 帮助
                    case 2:
                        GameUtil.showHelp(this.context.canvas, true);
                        break;

                    // "More": 更多精彩
                    case 3:
                        this.context.canvas.midlet.showMainScreen();
                        break;

                    // exitGame falls through to default, which only breaks.
                    case 5://退出游戏
                        this.context.exitGame();
                    default:
                        break;
                }
            }
            //p声音设置

            if (this.menu.currentList == 3) {
                // "On": 打开
                if (this.menu.cursor == 0) {
                    this.context.canvas.soundPlayer.setPaused(false);
                    this.context.canvas.soundPlayer.play(0, -1);

                    // Return from the sound submenu to the main menu.
                    this.menu.requestBack();
                }

                // "Off": 关闭
                if (this.menu.cursor == 1) {
                    this.context.canvas.soundPlayer.stopSound(true);
                    this.context.canvas.soundPlayer.setPaused(true);
                    this.menu.requestBack();
                }

                // "Cancel": 取消
                if (this.menu.cursor == 2) {
                    this.menu.requestBack();
                }
            }
        }
    }

    /**
     * Draw either the logo intro or the title screen, keyed by the current phase.
     * <p>
     * phase == 0: 进场页
     * phase == 1: 标题页
     */
    public final void render(Graphics g) {
        g.setClip(0, 0, 176, 204);
        ++this.frameCounter;
        switch (this.phase) {
            //进场页
            case 0:
                // 绘制开场动画
                g.drawImage(this.introImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                //按键闪烁ICON
                if (this.blinkTimer <= 10) {
                    //居中
                    g.drawImage(this.promptImage,
                            (176 - this.promptImage.getWidth()) / 2,
                            204 - this.promptImage.getHeight() - 10,
                            Graphics.TOP | Graphics.LEFT);

                    // The prompt shows while blinkTimer is 0–10 (11 frames) and hides for 11–19 (9
                    // frames). Reaching 20 restarts the cycle.
                    ++this.blinkTimer;
                    return;
                }

                //闪烁循环
                if (this.blinkTimer > 10) {
                    ++this.blinkTimer;
                    if (this.blinkTimer >= 20) {
                        this.blinkTimer = 0;
                    }
                }
                return;

            case 1:
                //标题页面: 背景图向左循环滚动
                this.scrollOffset -= 2;

                GameUtil.drawImageAt(g, this.backgroundImage, 0, 0, -scrollOffset, 0, 176, 204);

                GameUtil.drawImageAt(g, this.backgroundImage, this.backgroundImage.getWidth() + scrollOffset, 0, 0, 0, 176, 204);

                // Two copies drawn side by side scroll 2 px left per frame. Once the offset
                // reaches the image width, the second copy sits where the first began, so
                // resetting to 0 shows no jump.
                if (Math.abs(scrollOffset) >= this.backgroundImage.getWidth()) {
                    scrollOffset = 0;
                }

                //标题文字
                g.drawImage(this.tileImage, (176 - this.tileImage.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);

                g.setClip(0, 0, 176, 204);
                g.drawImage(this.menuImage, 48, 77, Graphics.TOP | Graphics.LEFT);

                //声音设置页面
                if (this.menu.currentList == 3) {
                    // The sound list is painted 5 rows down, offset by Layout.rowHeight.
                    this.menu.paint(this, g, 3, 5 * Layout.rowHeight);
                } else {
                    this.menu.paint(this, g, 0, 0);
                }
        }
    }

    /**
     * Enter or leave the title scene, loading/unloading temporary title-only graphics as needed.
     */
    public final void switchChild(boolean enable) {
        try {
            if (enable) {
                System.out.println("memory6=" + Runtime.getRuntime().freeMemory());
                //onto "title page"
                this.ready = true;

                this.pendingAction = 0;
                this.backgroundImage = GameUtil.loadImage("/logoback.png");

                System.out.println("memory7=" + Runtime.getRuntime().freeMemory());
                this.menuImage = GameUtil.loadImage("/menu.png");
                this.tileImage = GameUtil.loadImage("/tile.png");

                System.out.println("memory8=" + Runtime.getRuntime().freeMemory());

                System.out.println("memory9=" + Runtime.getRuntime().freeMemory());

                this.effectImage = GameUtil.loadImage("/effect/9.png");

                this.context.setLoading(true, 80);
                this.context.canvas.soundPlayer.play(0, -1);

                // ready becomes false only here. An exception during loading leaves it true, so
                // keys stay ignored.
                this.ready = false;
                System.out.println("memory10=" + Runtime.getRuntime().freeMemory());
            } else {
                this.backgroundImage = null;
                this.promptImage = null;
                this.introImage = null;
                this.menuImage = null;
                this.tileImage = null;
                this.effectImage = null;
                this.context.canvas.soundPlayer.stopSound(true);
            }
        } catch (Exception e) {
            System.out.println("setEnable:" + e);
            e.printStackTrace();
        }
    }


    /**
     * Run per-screen logic for whichever menu/list is currently active.
     */
    public final void advance() {
        switch (this.phase) {
            case 1:
                // initial screen menu sequence
                this.handleMenuSelection();
        }

        // This is handled after menu input, so a New Game confirmed this frame opens the save menu
        // in the same update.
        if (this.pendingAction == 1) {
            this.pendingAction = 0;
            this.context.canvas.midlet.loadAvatarImage();
            this.triggerPending = true;
        }

        // triggerPending is set just above, so trigger 0 runs in the same update that opens the
        // save menu.
        if (this.triggerPending) {
            // 直接执行命令，相当于运行某个场景脚本。
            this.triggerPending = false;
            this.context.runCommand(new String[]{"trigger", "0"}, false);
        }
    }
}
