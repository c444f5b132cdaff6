/*
 * Runs the overworld map view on a 176x208 screen. loadScene reads one map record: its tile
 * layers, encounter weights, triggers and actors. It then unloads and loads sprite sheets to match
 * the new map. switchChild must build the two offscreen buffers before render is used. Each tick,
 * advance steps tile animations, scrolls toward a scripted target or keeps the hero centred, and
 * ticks each actor. render paints the base layer into the current buffer, reusing the other
 * buffer's pixels shifted by the scroll when it can; it then draws visible actors sorted by Y,
 * draws the overlay layer on top and swaps buffers.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The on-world map screen: loads tiles, draws sprites behind a depth
 * sort, animates frames, and processes scripted movement.
 */
public final class MapScene extends BaseScreen {
  public Graphics[] bufferGraphics;
  public Image[] bufferImages;
  public int mapId;
  public String mapName = "";
  public int mapWidth, mapHeight;
  /**
   * The two tile layers are row-major arrays of mapWidth*mapHeight bytes, and tileFlags uses the
   * same layout. Tile 0 is empty, positive ids are sheet frames and negative ids are animation
   * slots.
   */
  public byte[] baseLayer, overlayLayer, tileFlags;
  public int layerCount;
  public short[] encounterTable;
  /**
   * Slot k holds the current frame of animation sequence k-1; slot 0 is unused.
   */
  public byte[] animFrames;
  private int animTick;
  public boolean hasSpecialLayer;
  private Object[] triggers;
  public Object[] extras;
  public short[] portals;
  public int spawnCountdown;
  public Vector sprites, loadedSprites;
  public Actor hero;
  private int targetX, targetY, moveSpeed;
  private boolean moving;
  /**
   * Screen position of the map's top-left pixel, zero or negative when the map is larger than the
   * screen.
   */
  public int offsetX, offsetY;
  private int lastOffsetX, lastOffsetY;
  private int tileStartX, tileEndX, tileStartY, tileEndY;
  public boolean redrawAll;
  /**
   * Index of the buffer render paints next; the other buffer holds the last painted frame.
   */
  private int bufferIndex;
  private Vector animSequences = new Vector();
  private byte[] encounterThresholds;
  /**
   * Offset distance remaining at the previous scripted step, used to detect a move that can no
   * longer progress.
   */
  private int lastDx, lastDy;
  private Vector drawList = new Vector();

  public MapScene(GameContext g) {
    super(g);
    this.loadedSprites = new Vector();
    this.sprites = new Vector();
    this.bufferImages = null;
    this.bufferGraphics = null;
    this.redrawAll = true;
    this.bufferIndex = 0;
  }

  public final void addSprite(Actor s) {
    if (s == null) return;
    if (this.sprites.indexOf(s) >= 0) return;
    this.sprites.addElement(s);
  }

  private boolean scrollTowardTarget() {
    // Offset change that would place the target at the screen centre; 88 and 104 are half of 176
    // and 208.
    int dx = 88 - this.offsetX - this.targetX;
    int dy = 104 - this.offsetY - this.targetY;
    if (this.moveSpeed > 0) {
      // If dx and dy are unchanged since the last step, scrollBy was clamped at a map edge, so the
      // move counts as finished.
      if (this.lastDx != dx || this.lastDy != dy) {
        if (dx == 0 && dy == 0) return true;
        int sx, sy;
        // Steps the longer axis by at most moveSpeed and scales the other axis to keep the
        // direction. For example, dx=-40, dy=-10 and speed 4 give sx=-4 and sy=-4*-10/-40=-1.
        if (Math.abs(dx) >= Math.abs(dy)) {
          sx = Math.abs(dx) > this.moveSpeed ? GameUtil.sign(dx) * this.moveSpeed : dx;
          sy = sx * dy / dx;
        } else {
          sy = Math.abs(dy) > this.moveSpeed ? GameUtil.sign(dy) * this.moveSpeed : dy;
          sx = sy * dx / dy;
        }
        this.scrollBy(sx, sy);
        this.lastDx = dx;
        this.lastDy = dy;
        return false;
      }
      return true;
    } else {
      // A speed of zero or less jumps straight to the target in one call.
      this.scrollBy(dx, dy);
      return true;
    }
  }

  private void centerOnHero() {
    // The 8 and 12 are half of the 16x24 actor frame, so the hero's centre lands on the screen
    // centre.
    int dx = 88 - this.offsetX - this.hero.pixelX - 8;
    int dy = 104 - this.offsetY - this.hero.pixelY - 12;
    if (dx != 0 || dy != 0) this.scrollBy(dx, dy);
  }

  public final void tryEncounter() {
    if (this.encounterTable == null) return;
    // Post-decrement means a countdown of 0 still returns here; the encounter fires on the
    // following call, once the value has gone below zero.
    if (this.spawnCountdown-- >= 0) return;
    this.resetSpawnTimer();
    int n = GameUtil.randomInt(3) + 1;
    // Command layout is "fight", two "1" fields, encounterTable[0], the foe count, then one foe id
    // per slot from index 5.
    String[] menu = new String[n + 5];
    menu[0] = "fight";
    menu[1] = "1";
    menu[2] = "1";
    menu[3] = String.valueOf(this.encounterTable[0]);
    menu[4] = String.valueOf(n);
    for (int i = 0; i < n; ++i) {
      // The roll range shrinks as the group grows: 100 for one foe, 60 for three, so larger groups
      // only reach the lower thresholds.
      int r = GameUtil.randomInt(120 - n * 20);
      for (int j = 0; j < this.encounterThresholds.length; ++j) {
        if (r < this.encounterThresholds[j]) {
          menu[i + 5] = String.valueOf(this.encounterTable[j * 2 + 1]);
          break;
        }
      }
    }
    KeyState.reset();
    this.context.runCommand(menu, false);
  }

  public final Object[] findTrigger(int tx, int ty) {
    if (this.triggers != null) {
      for (int i = 0; i < this.triggers.length; ++i) {
        // Tables are searched in load order and the first match wins.
        Object[] r = ((LookupTable)this.triggers[i]).find(tx, ty);
        if (r != null) return r;
      }
    }
    return null;
  }

  // Draws only the animated tiles (negative ids) of the layer.
  private void drawAnimatedTiles(Graphics g, Sprite r, byte[] layer) {
    int y = 0;
    int sx = this.tileStartX * 16;
    int px = 0;
    y = this.offsetY + this.tileStartY * 16;
    for (int j = this.tileStartY; j < this.tileEndY; ++j) {
      px = this.offsetX + sx;
      int row = j * this.mapWidth;
      for (int i = this.tileStartX; i < this.tileEndX; ++i) {
        byte t = layer[row + i];
        // A tile id of -k draws animFrames[k], the frame that advance picked for sequence k-1.
        if (t < 0 && this.animFrames != null) {
          r.drawFrame(g, this.animFrames[-t], px, y);
        }
        px += 16;
      }
      y += 16;
    }
  }

  /**
   * Draws the visible window of a layer. Positive ids are drawn as fixed frames and negative ids
   * through animFrames. Pass 0 is the base layer into the buffer; pass 1 is the overlay drawn
   * straight onto the screen.
   */
  private void drawTileLayer(Graphics g, Sprite r, byte[] layer, int pass) {
    int y = 0;
    int sx = this.tileStartX * 16;
    int px = 0;
    y = this.offsetY + this.tileStartY * 16;
    for (int j = this.tileStartY; j < this.tileEndY; ++j) {
      px = this.offsetX + sx;
      int row = j * this.mapWidth;
      for (int i = this.tileStartX; i < this.tileEndX; ++i) {
        byte t = layer[row + i];
        if (t > 0) r.drawFrame(g, t, px, y);
        if (pass == 0 && t > 0) r.drawFrame(g, t, px, y);
        else if (t < 0 && this.animFrames != null) {
          r.drawFrame(g, this.animFrames[-t], px, y);
        }
        px += 16;
      }
      y += 16;
    }
  }

  /**
   * Repaints base-layer tiles a up to b of one row (horizontal) or one column, where line is that
   * row or column index. Used to fill the edges exposed by an incremental scroll.
   */
  private void drawStrip(Graphics g, Sprite r, boolean horizontal, int a, int b, int line) {
    int sx = line * 16;
    for (int i = a; i < b; ++i) {
      if (horizontal) {
        byte t = this.baseLayer[line * this.mapWidth + i];
        if (t > 0) r.drawFrame(g, t, this.offsetX + i * 16, this.offsetY + sx);
      } else {
        byte t = this.baseLayer[i * this.mapWidth + line];
        if (t > 0) r.drawFrame(g, t, this.offsetX + sx, this.offsetY + i * 16);
      }
    }
  }

  public final void setSpritesActive(boolean on) {
    for (int i = 0; i < this.sprites.size(); ++i) {
      ((Actor)this.sprites.elementAt(i)).active = on;
    }
  }

  public final Actor getSpriteById(int id) {
    if (this.sprites == null) return null;
    for (int i = 0; i < this.sprites.size(); ++i) {
      Actor s = (Actor)this.sprites.elementAt(i);
      if (s.id == id) return s;
    }
    return null;
  }

  /**
   * Stream order is width, height, layer count, base layer, then an overlay only when more than
   * two layers are declared. The flags layer follows, then a count of animation sequences.
   */
  private void loadLayers(DataInputStream in) {
    try {
      this.mapWidth = in.readInt();
      this.mapHeight = in.readInt();
      this.layerCount = in.readByte();
      this.baseLayer = new byte[this.mapWidth * this.mapHeight];
      in.readFully(this.baseLayer, 0, this.mapWidth * this.mapHeight);
      if (this.layerCount > 2) {
        this.overlayLayer = new byte[this.mapWidth * this.mapHeight];
        in.readFully(this.overlayLayer, 0, this.mapWidth * this.mapHeight);
      }
      this.tileFlags = new byte[this.mapWidth * this.mapHeight];
      in.readFully(this.tileFlags, 0, this.mapWidth * this.mapHeight);
      byte n = in.readByte();
      if (n > 0) {
        this.animSequences.removeAllElements();
        // One extra slot so tile -k can index slot k directly.
        this.animFrames = new byte[n + 1];
        for (int i = 0; i < n; ++i) {
          // The length byte counts frames; the extra first element receives the ticks-per-frame
          // byte.
          byte[] seq = new byte[in.readByte() + 1];
          for (int j = 0; j < seq.length; ++j) seq[j] = in.readByte();
          this.animSequences.addElement(seq);
        }
      }
      in.close();
      System.gc();
    } catch (Exception e) {}
  }

  public final void loadScene(DataInputStream in, int id, int x, int y, int dir) {
    try {
      if (this.sprites != null) this.sprites.removeAllElements();
      if (this.animSequences != null) this.animSequences.removeAllElements();
      if (this.triggers != null) {
        this.extras = null;
        this.triggers = null;
      }
      this.tileFlags = null;
      this.overlayLayer = null;
      this.baseLayer = null;
      System.gc();
      this.mapId = id;
      Vector spritesUsed = new Vector();
      // The first byte names the tile sheet; the second picks the /mapdata.bin record whose stream
      // loadLayers reads.
      this.mapName = "mappic_" + ((int) in.readUnsignedByte());
      spritesUsed.addElement(this.mapName);
      GameUtil.openResource("/mapdata.bin", (int) in.readUnsignedByte());
      this.loadLayers(GameUtil.dataStream);
      GameUtil.dataStream = null;
      this.encounterTable = GameUtil.readShortArray(in);
      if (this.encounterTable != null) {
        // cumulative encounter weights
        this.encounterThresholds = new byte[this.encounterTable.length / 2];
        int c = 0;
        for (int i = 0; i < this.encounterTable.length / 2; ++i) {
          // The table holds encounterTable[0] followed by (id, weight) pairs. For example, {x,
          // 7,30, 9,50} gives thresholds {30, 80}, so a roll below 30 picks 7 and a roll from 30
          // to 79 picks 9.
          this.encounterThresholds[i] = (byte) (c + this.encounterTable[i * 2 + 2]);
          c = this.encounterThresholds[i];
        }
      }
      this.hasSpecialLayer = in.readBoolean();
      this.triggers = readTriggers(in);
      this.extras = GameUtil.readFields(in);
      // Each record builds one NPC actor, and portals keeps its start x,y at indices 2i and 2i+1.
      int portalCount = in.readInt();
      this.portals = new short[portalCount * 2];
      for (int i = 0; i < portalCount; ++i) {
        byte kind = in.readByte();
        String tag = GameUtil.readString(in);
        short px = in.readShort();
        this.portals[i * 2] = px;
        short py = in.readShort();
        this.portals[i * 2 + 1] = py;
        byte startDir = in.readByte();
        byte frame = in.readByte();
        byte facing = in.readByte();
        byte speed = in.readByte();
        AnimationTable anim = Assets.loadAnimation(GameUtil.readString(in));
        String ref = "sprite_" + GameUtil.readString(in);
        spritesUsed.addElement(ref);
        Walker move = Assets.loadMover(GameUtil.readString(in));
        RingBuffer info = GameUtil.readRecord(in);
        byte flags = in.readByte();
        Object[] script = GameUtil.readFields(in);
        Actor npc = new Actor(kind, tag, px, py, startDir, frame, facing, speed, anim, ref, move, info, flags, script);
        // init takes the map size and flags layer, so the layers must be loaded before any actor
        // is built.
        npc.init(this.mapWidth, this.mapHeight, this.tileFlags);
        this.sprites.addElement(npc);
      }
      spritesUsed.addElement(this.context.playerSpriteName);
      // The hero is appended after all NPCs. It takes the first fighter's title and the "manual"
      // mover.
      Actor heroSprite = new Actor(0, ((Fighter)this.context.fighters.elementAt(0)).title, x, y,
                                   (byte) dir, (byte) 0, this.context.facing, (byte) 2,
                                   Assets.loadAnimation(GameUtil.layoutSpec), this.context.playerSpriteName,
                                   Assets.loadMover("manual"), null, (byte) 0, null);
      heroSprite.init(this.mapWidth, this.mapHeight, this.tileFlags);
      this.sprites.addElement(heroSprite);
      this.hero = heroSprite;
      // Must follow layer loading, because scrollBy clamps against mapWidth and mapHeight.
      this.centerOnHero();
      in.close();
      for (int i = 0; i < this.loadedSprites.size(); ++i) {
        // Unloads sheets the new map does not use; the i-- re-checks the element that shifts into
        // the removed slot.
        if (spritesUsed.indexOf(this.loadedSprites.elementAt(i)) == -1) {
          Assets.unload((String)this.loadedSprites.elementAt(i));
          this.loadedSprites.removeElementAt(i--);
        }
      }
      System.gc();
      for (int i = 0; i < spritesUsed.size(); ++i) {
        String name = (String)spritesUsed.elementAt(i);
        // Tile sheets are cut into 16x16 frames, actor sheets into 16x24.
        if (name.indexOf("mappic") > -1) Assets.loadSprite("/mappic.bin", name, 16, 16);
        else Assets.loadSprite("/sprite.bin", name, 16, 24);
        if (this.loadedSprites.indexOf(name) == -1) this.loadedSprites.addElement(name);
      }
      this.resetSpawnTimer();
      // Forces a full redraw, since the other buffer still shows the previous map.
      this.redrawAll = true;
      this.bufferIndex = 0;
      if (this.bufferGraphics != null) {
        this.bufferGraphics[this.bufferIndex].setColor(0);
        this.bufferGraphics[this.bufferIndex].setClip(0, 0, 176, 208);
        this.bufferGraphics[this.bufferIndex].fillRect(0, 0, 176, 208);
      }
    } catch (Exception e) {
      System.out.println("loadScene:" + e);
      e.printStackTrace();
    }
  }

  public final void startMove(int x, int y, int speed) {
    // A second call is ignored while a move runs. Clearing hero stops advance from recentring, and
    // busyCount stays raised until the scroll reports completion.
    if (this.moving) return;
    this.targetX = x;
    this.targetY = y;
    this.moveSpeed = speed;
    this.hero = null;
    this.moving = true;
    ++this.context.busyCount;
  }

  private void scrollBy(int dx, int dy) {
    // Records the old offset so render can shift the previous frame by the difference.
    this.lastOffsetX = this.offsetX;
    this.lastOffsetY = this.offsetY;
    int w = this.mapWidth * 16;
    // A map narrower than the screen is centred; 8 tiles (128 px) gives offsetX 24. Otherwise the
    // offset is clamped between 176-w and 0, so no space shows past the map edges.
    if (w <= 176) this.offsetX = (176 - w) / 2;
    else {
      this.offsetX += dx;
      if (this.offsetX > 0) this.offsetX = 0;
      if (this.offsetX + w < 176) this.offsetX = 176 - w;
    }
    int h = this.mapHeight * 16;
    if (h <= 208) this.offsetY = (208 - h) / 2;
    else {
      this.offsetY += dy;
      if (this.offsetY > 0) this.offsetY = 0;
      if (this.offsetY + h < 208) this.offsetY = 208 - h;
    }
  }

  public final void render(Graphics g) {
    try {
      Sprite r = Assets.getSprite(this.mapName);
      // With two buffers, next is the buffer painted during the last frame.
      int next = (this.bufferIndex + 1) % this.bufferGraphics.length;
      Graphics bg = this.bufferGraphics[this.bufferIndex];
      bg.setClip(0, 0, 176, 208);
      bg.setColor(0);
      bg.fillRect(0, 0, 176, 208);
      if (r != null) {
        this.tileStartX = (0 - this.offsetX) / 16;
        if (this.tileStartX < 0) this.tileStartX = 0;
        // Example: mapWidth 30 and offsetX -40 give tileStartX 2 and tileEndX 30-17+1=14. Columns
        // 2 to 13 then cover the 176 px view plus the partial edge tiles.
        this.tileEndX = this.mapWidth
            - ((this.mapWidth - this.tileStartX) * 16 - 176) / 16 + 1;
        if (this.tileEndX > this.mapWidth) this.tileEndX = this.mapWidth;
        this.tileStartY = (0 - this.offsetY) / 16;
        if (this.tileStartY < 0) this.tileStartY = 0;
        this.tileEndY = this.mapHeight
            - ((this.mapHeight - this.tileStartY) * 16 - 208) / 16 + 1;
        if (this.tileEndY > this.mapHeight) this.tileEndY = this.mapHeight;
        // Edge strips repaint only two tiles deep, so a jump over 16 px needs a full redraw.
        if (Math.abs(this.lastOffsetX - this.offsetX) > 16
            || Math.abs(this.lastOffsetY - this.offsetY) > 16) this.redrawAll = true;
        if (this.redrawAll) {
          this.drawTileLayer(bg, r, this.baseLayer, 0);
          this.redrawAll = false;
        } else {
          // reuse the previous frame shifted by the scroll and fill in the exposed edges
          int dx = this.offsetX - this.lastOffsetX;
          int dy = this.offsetY - this.lastOffsetY;
          bg.drawImage(this.bufferImages[next], dx, dy, Graphics.TOP | Graphics.LEFT);
          // Moving the map left exposes its right edge, so the last two visible columns are
          // repainted; the other three directions mirror this.
          if (dx < 0) {
            this.drawStrip(bg, r, false, this.tileStartY, this.tileEndY, this.tileEndX - 1);
            this.drawStrip(bg, r, false, this.tileStartY, this.tileEndY, this.tileEndX - 2);
          }
          if (dx > 0) {
            this.drawStrip(bg, r, false, this.tileStartY, this.tileEndY, this.tileStartX);
            this.drawStrip(bg, r, false, this.tileStartY, this.tileEndY, this.tileStartX + 1);
          }
          if (dy < 0) {
            this.drawStrip(bg, r, true, this.tileStartX, this.tileEndX, this.tileEndY - 1);
            this.drawStrip(bg, r, true, this.tileStartX, this.tileEndX, this.tileEndY - 2);
          }
          if (dy > 0) {
            this.drawStrip(bg, r, true, this.tileStartX, this.tileEndX, this.tileStartY);
            this.drawStrip(bg, r, true, this.tileStartX, this.tileEndX, this.tileStartY + 1);
          }
        }
        this.lastOffsetX = this.offsetX;
        this.lastOffsetY = this.offsetY;
      }
      // Animated tiles are repainted every frame over the reused pixels, because their frames
      // change without any scrolling.
      this.drawAnimatedTiles(bg, r, this.baseLayer);
      synchronized (this.bufferImages) {
        g.drawImage(this.bufferImages[this.bufferIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      int spriteCutoff = 0;
      this.drawList.removeAllElements();
      for (int i = 0; i < this.sprites.size(); ++i) {
        Actor s = (Actor)this.sprites.elementAt(i);
        int sx = this.offsetX + s.pixelX;
        int sy = this.offsetY + s.pixelY;
        // Skips actors whose 16x24 frame lies completely outside the screen.
        if (sx > -16 && sx < 176 && sy > -24 && sy < 208) {
          int j = 0;
          while (j < this.drawList.size() && ((Actor)this.drawList.elementAt(j)).pixelY <= s.pixelY) ++j;
          this.drawList.insertElementAt(s, j);
        }
      }
      for (int i = 0; i < this.drawList.size(); ++i) {
        ((Actor)this.drawList.elementAt(i)).draw(g, this.offsetX, this.offsetY);
      }
      // The overlay is drawn onto the screen after the actors, so it covers them.
      if (this.overlayLayer != null) this.drawTileLayer(g, r, this.overlayLayer, 1);
      g.setClip(0, 0, 176, 208);
      // This frame's buffer becomes the source for the next incremental frame.
      this.bufferIndex = next;
    } catch (Exception e) {}
  }

  /**
   * Returns null for empty text. Each row comes from parseTable with '$' and '#'. Its first cell
   * is split with '/' and ',' into (x, y) short pairs, and its second with ';' and ' ' into the
   * action list of one LookupTable.
   */
  private static Object[] readTriggers(DataInputStream in) {
    String text = GameUtil.readString(in);
    if (text == null || text.length() <= 0) return null;
    Object[] rows = GameUtil.parseTable(text, '$', '#');
    Object[] result = new Object[rows.length];
    for (int i = 0; i < rows.length; ++i) {
      Object[] cells = GameUtil.parseTable(((String[]) rows[i])[0], '/', ',');
      Object[] points = new Object[cells.length];
      for (int j = 0; j < cells.length; ++j) {
        String[] cell = (String[]) cells[j];
        short[] point = new short[2];
        point[0] = (short) Integer.parseInt(cell[0]);
        point[1] = (short) Integer.parseInt(cell[1]);
        points[j] = point;
      }
      Object[] actions = GameUtil.parseTable(((String[]) rows[i])[1], ';', ' ');
      result[i] = new LookupTable(points, actions);
    }
    return result;
  }

  public final void removeSprite(int id) {
    Actor s = this.getSpriteById(id);
    if (s == null) return;
    // Releases the actor before it leaves the list.
    s.release();
    this.sprites.removeElementAt(this.sprites.indexOf(s));
  }

  public final void resetSpawnTimer() {
    // Steps left before the next encounter: randomInt(15) plus 5.
    this.spawnCountdown = GameUtil.randomInt(15) + 5;
  }

  public final void switchChild(boolean create) {
    // Builds the two 176x208 buffers only once; a later call, or a call with create false, changes
    // nothing.
    if (!create || this.bufferImages != null) return;
    this.bufferImages = new Image[2];
    this.bufferImages[0] = Image.createImage(176, 208);
    this.bufferImages[1] = Image.createImage(176, 208);
    this.bufferGraphics = new Graphics[2];
    this.bufferGraphics[0] = this.bufferImages[0].getGraphics();
    this.bufferGraphics[1] = this.bufferImages[1].getGraphics();
  }

  /**
   * Writes into the base layer (0), the overlay (1) or the flags (any other layer) at row-major
   * index y*mapWidth+x.
   */
  public final void setTile(int layer, int x, int y, int tile) {
    byte[] target;
    switch (layer) {
      case 0:
        target = this.baseLayer;
        // Positive base tiles are also drawn into the last painted buffer, because incremental
        // frames shift its pixels and would not redraw that tile.
        if (tile > 0) {
          int bx = this.offsetX + x * 16;
          int by = this.offsetY + y * 16;
          Sprite r = Assets.getSprite(this.mapName);
          r.drawFrame(this.bufferGraphics[(this.bufferIndex + 1) % this.bufferGraphics.length], tile, bx, by);
        }
        break;
      case 1:
        target = this.overlayLayer;
        break;
      default:
        target = this.tileFlags;
        break;
    }
    target[y * this.mapWidth + x] = (byte) tile;
  }

  public final void setHeroImage(String image) {
    // Looks up id 0 as the hero. The sheet is loaded only when loadedSprites does not already list
    // it.
    Actor s = this.getSpriteById(0);
    if (s == null) return;
    s.spriteName = image;
    if (this.loadedSprites.indexOf(image) == -1) {
      Assets.loadSprite("/sprite.bin", image, 16, 24);
      this.loadedSprites.addElement(image);
    }
  }

  public final void setSpriteFlag(int id, boolean value) {
    this.getSpriteById(id).flag = value;
  }

  public final void advance() {
    if (this.animFrames != null) {
      for (int i = 0; i < this.animSequences.size(); ++i) {
        byte[] seq = (byte[])this.animSequences.elementAt(i);
        // seq[0] is ticks per frame. For {3,5,6}, ticks 0-2 pick frame 5, ticks 3-5 pick 6, and
        // tick 6 starts again at 5.
        this.animFrames[i + 1] = seq[this.animTick / (int)seq[0] % (seq.length - 1) + 1];
      }
      ++this.animTick;
    }
    if (this.moving) {
      // Completion releases the busyCount raised by startMove.
      if (this.scrollTowardTarget()) {
        this.moving = false;
        --this.context.busyCount;
      }
    } else if (this.hero != null) {
      this.centerOnHero();
    }
    if (this.sprites != null) {
      // Actors tick after the camera has moved for this step.
      for (int i = 0; i < this.sprites.size(); ++i) {
        ((Actor)this.sprites.elementAt(i)).tick();
      }
    }
  }
}
