/*
 * Moves an object over a tile grid one 16-pixel cell at a time, keeping all position and timing
 * state in the Level passed to each call. init snaps the pixel position to a cell and stamps that
 * cell with a marker value. step is then called every frame: it finishes the current cell and,
 * while stepsLeft is positive, starts a new one in level.direction, adding the offset to the pixel
 * position. Subclasses hook in through onStart, onArrive and onBlocked.
 */
package unnamed;

public class Mover
{
    public Game game;
    /**
     * Set by canEnter when a cell is refused and passed to onBlocked; -1 when nothing was hit.
     */
    private int hitTile;

    public Mover(Game game1)
    {
        game = game1;
    }

    public boolean onBlocked(Level level, int tile)
    {
    	return false;
    }

    public final boolean canEnter(Level level, int x, int y)
    {
        // Cells off the grid are refused even when noClip is set.
        if(x < 0 || x >= level.width || y < 0 || y >= level.height)
            return false;
        if(level.noClip)
            return true;
        int i = y * level.width + x;
        if(level.tiles[i] >= 7)
        {
            // Occupied cells hold moverId + 10 (see init), so for such a cell this gives the other
            // mover's id.
            hitTile = level.tiles[i] - 10;
            return false;
        }
        return true;
    }

    public void onStart(Level level)
    {
    }

    /**
     * Reapplies the current direction through pendingDir, so it takes effect once the mover is
     * next idle, then jumps to resumeId and has the game load level.mapId.
     */
    public final void finish(Level level)
    {
        level.pendingDir = level.direction;
        level.jumpTo(level.resumeId);
        game.loadLevel(level.mapId, false);
    }

    public boolean init(Level level)
    {
        level.startX = (short)(level.pixelX / 16);
        level.startY = (short)(level.pixelY / 16);
        level.tileX = level.startX;
        level.tileY = level.startY;
        level.lastX = level.startX;
        level.lastY = level.startY;
        level.moving = false;
        level.pendingDir = -1;
        level.savedTile = (short)level.tiles[level.tileY * level.width + level.tileX];
        // Marks the cell as occupied so canEnter refuses it; the value it replaces is kept in
        // savedTile and restored when the mover leaves.
        level.tiles[level.tileY * level.width + level.tileX] = (byte)(level.moverId + 4 + 6);
        return false;
    }

    public void onArrive(Level level)
    {
    }

    public final boolean step(Level level)
    {
        // stepTimer counts down the frames of the current cell, and the mover is idle once it
        // drops below 0.
        if(level.moving && --level.stepTimer < 0)
        {
            level.moving = false;
            onArrive(level);
        }
        if(!level.moving)
        {
            if(level.wantsFinish)
            {
                finish(level);
                level.wantsFinish = false;
                return false;
            }
            if(level.pendingDir != -1)
            {
                level.jumpTo(level.pendingDir);
                level.pendingDir = -1;
            }
            level.offsetY = 0;
            level.offsetX = 0;
            hitTile = -1;
            // onStart gets the chance to supply new steps when none are left.
            if(level.stepsLeft <= 0)
                onStart(level);
            if(level.stepsLeft > 0)
            {
                level.moving = true;
                // Frames per cell minus one: with stepSize 4 the timer is 3, so the offset is
                // added on this call and the next three, 4 × 4 = 16 pixels.
                level.stepTimer = (short)(16 / level.stepSize - 1);
                // Direction 0 moves up, 1 right, 2 down and 3 left; any other value leaves both
                // offsets at zero.
                switch(level.direction)
                {
                case 0:
                    if(canEnter(level, level.tileX, level.tileY - 1))
                    {
                        level.tileY--;
                        level.offsetY = (short)(-level.stepSize);
                    }
                    break;

                case 1:
                    if(canEnter(level, level.tileX + 1, level.tileY))
                    {
                        level.tileX++;
                        level.offsetX = (short)level.stepSize;
                    }
                    break;

                case 2:
                    if(canEnter(level, level.tileX, level.tileY + 1))
                    {
                        level.tileY++;
                        level.offsetY = (short)level.stepSize;
                    }
                    break;

                case 3:
                    if(canEnter(level, level.tileX - 1, level.tileY))
                    {
                        level.tileX--;
                        level.offsetX = (short)(-level.stepSize);
                    }
                    break;
                }
                // Zero offsets mean the cell was refused or the direction was not 0 to 3. That
                // step is used up unless onBlocked returns true, in which case it is tried again
                // on the next idle frame.
                if(level.offsetX != 0 || level.offsetY != 0)
                {
                    // The marker travels with the mover: the old cell gets its saved value back,
                    // and the new cell's value is saved before being overwritten.
                    level.tiles[level.lastY * level.width + level.lastX] = (byte)level.savedTile;
                    level.savedTile = (short)level.tiles[level.tileY * level.width + level.tileX];
                    level.tiles[level.tileY * level.width + level.tileX] = (byte)(level.moverId + 4 + 6);
                    level.lastX = level.tileX;
                    level.lastY = level.tileY;
                    level.stepsLeft--;
                }
                else
                if(level.direction >= 4 || !onBlocked(level, hitTile))
                    level.stepsLeft--;
            }
        }
        // The offset stays set for the whole cell, so this returns true on every frame of a move.
        if(level.offsetX != 0 || level.offsetY != 0)
        {
            level.pixelX += level.offsetX;
            level.pixelY += level.offsetY;
            return true;
        }
        else
        {
            return false;
        }
    }
}
