/*
 * Moves an actor across a tile grid one tile at a time and writes the actor's id + 10 into the
 * tile it occupies. start snaps the actor to its 16-pixel tile and claims that tile. Each update
 * then counts down the step in progress, asks onSettle for more work when stepsLeft runs out,
 * tries the next tile in the facing direction and shifts the pixel position by dx and dy.
 * Subclasses hook into arrival, settling and blocked steps, and finish ends the walk and runs the
 * actor's talk script.
 */
package unnamed;

public class Walker {
    /**
     * Id of the occupant found by the last failed isPassable call, or -1 if none was found during
     * this step.
     */
    private int blockedBy;
    public GameContext game;

    public Walker(GameContext game) {
        this.game = game;
    }

    /**
     * Subclass hook for a blocked step; returning true keeps stepsLeft, so the step is retried.
     * occupant is the occupant's id, or -1 when the map edge blocked.
     */
    public boolean onBlocked(Actor actor, int occupant) {
        return false;
    }

    public final boolean isPassable(Actor actor, int targetX, int targetY) {
        int cell;

        // The map edge is checked before noClip, so even a no-clip actor stays on the map.
        if (targetX < 0 || targetX >= actor.mapWidth || targetY < 0 || targetY >= actor.mapHeight)
            return false;
        if (actor.noClip)
            return true;

        cell = actor.tiles[targetY * actor.mapWidth + targetX];
        // occupied tiles hold the occupant's id + 10
        if (cell >= 7) {
            this.blockedBy = cell - 10;
            return false;
        }

        return true;
    }

    public void onSettle(Actor actor) {
    }

    /**
     * pendingDirection is set to the current facing, so the next update applies it again through
     * face after the state change.
     */
    public final void finish(Actor actor) {
        actor.pendingDirection = actor.direction;
        actor.setState(actor.returnState);
        this.game.runScript(actor.talkScript, false);
    }

    public boolean start(Actor actor) {
        actor.tileX = (short) (actor.pixelX / 16);
        actor.tileY = (short) (actor.pixelY / 16);
        actor.curX = actor.tileX;
        actor.curY = actor.tileY;
        actor.lastX = actor.tileX;
        actor.lastY = actor.tileY;
        actor.moving = false;
        actor.pendingDirection = -1;

        // The tile's earlier value is kept so it can be written back when the actor leaves.
        actor.savedTile = (short) actor.tiles[actor.curY * actor.mapWidth + actor.curX];
        actor.tiles[actor.curY * actor.mapWidth + actor.curX] = (byte) (actor.id + 10);

        return false;
    }

    public void onArrive(Actor actor) {
    }

    public final boolean update(Actor actor) {
        // Example: speed 4 sets stepTicks to 3, which gives four updates of 4 pixels each, 16 in
        // all; on the fifth update the count drops below 0 and the actor arrives. speed is
        // expected to divide 16.
        if (actor.moving && --actor.stepTicks < 0) {
            actor.moving = false;
            onArrive(actor);
        }
        if (!actor.moving) {
            if (actor.finishRequested) {
                finish(actor);
                actor.finishRequested = false;
                return false;
            }
            if (actor.pendingDirection != -1) {
                actor.face(actor.pendingDirection);
                actor.pendingDirection = -1;
            }
            actor.dx = (short) (actor.dy = 0);
            this.blockedBy = -1;
            // onSettle may add steps, and the check below lets those steps start in this same
            // update.
            if (actor.stepsLeft <= 0) {
                onSettle(actor);
            }
            if (actor.stepsLeft > 0) {
                actor.moving = true;
                // The actor counts as moving even when the step is blocked, so a blocked attempt
                // still waits a full step time.
                actor.stepTicks = (short) (16 / actor.speed - 1);
                switch (actor.direction) {
                    case 0: {
                        if (isPassable(actor, actor.curX, actor.curY - 1)) {
                            --actor.curY;
                            actor.dy = (short) (-actor.speed);
                        }
                        break;
                    }
                    case 1: {
                        if (isPassable(actor, actor.curX + 1, actor.curY)) {
                            ++actor.curX;
                            actor.dx = (short) actor.speed;
                        }
                        break;
                    }
                    case 2: {
                        if (isPassable(actor, actor.curX, actor.curY + 1)) {
                            ++actor.curY;
                            actor.dy = (short) actor.speed;
                        }
                        break;
                    }
                    case 3: {
                        if (isPassable(actor, actor.curX - 1, actor.curY)) {
                            --actor.curX;
                            actor.dx = (short) (-actor.speed);
                        }
                        break;
                    }
                }
                // A completed move restores the old tile, saves the new tile's value and claims
                // the new tile.
                if (actor.dx != 0 || actor.dy != 0) {
                    actor.tiles[actor.lastY * actor.mapWidth + actor.lastX] = (byte) actor.savedTile;
                    actor.savedTile = (short) actor.tiles[actor.curY * actor.mapWidth + actor.curX];
                    actor.tiles[actor.curY * actor.mapWidth + actor.curX] = (byte) (actor.id + 10);
                    actor.lastX = actor.curX;
                    actor.lastY = actor.curY;
                    actor.stepsLeft--;
                } else {
                    // A facing of 4 or more matches no direction and simply uses up a step.
                    if (actor.direction >= 4 || !onBlocked(actor, this.blockedBy)) {
                        actor.stepsLeft--;
                    }
                }
            }
        }

        // Returns true only on updates that shift the pixel position.
        if (actor.dx == 0 && actor.dy == 0) {
            return false;
        } else {
            actor.pixelX += actor.dx;
            actor.pixelY += actor.dy;
            return true;
        }
    }
}
