/*
 * Moves an actor under player control one step at a time. start ends the game's current action.
 * Each settle reads the direction keys to pick the next step, or key 5 to open scene 1. onArrive
 * finishes a move unless the reached cell is occupied, and the handled flag makes it act only once
 * per step.
 */
package unnamed;

public final class AttackAction extends Walker {
    public AttackAction(GameContext game) {
        super(game);
    }

    public final boolean start(Actor ch) {
        ch.reversing = false;
        ch.handled = true;
        game.endAction();
        return super.start(ch);
    }

    public final boolean onBlocked(Actor ch, int occupant) {
        ch.handled = true;
        ch.setState((byte) 0);
        // The hit uses the opposite direction; for example, facing 1 gives (1 + 2) % 4 = 3. A
        // negative occupant means nothing is hit.
        if (occupant >= 0)
            game.hit(occupant, (ch.direction + 2) % 4);
        return false;
    }

    public final void onSettle(Actor ch) {
        if (ch.reversing) {
            ch.stepsLeft = 1;
            ch.direction = (byte) ((ch.direction + 2) % 4);
            ch.reversing = false;
        } else {
            ch.stepsLeft = 1;
            // Key 5 takes priority over the direction keys and only acts at zero cooldown.
            if (KeyState.wasPressed(5, false) && ch.cooldown == 0) {
                game.openScene(1, 0);
                ch.stepsLeft = 0;
            } else if (KeyState.wasPressed(0, false))
                ch.direction = 0;
            else if (KeyState.wasPressed(1, false))
                ch.direction = 1;
            else if (KeyState.wasPressed(2, false))
                ch.direction = 2;
            else if (KeyState.wasPressed(3, false))
                ch.direction = 3;
            else
                ch.stepsLeft = 0;
        }
        if (ch.stepsLeft == 0) {
            ch.setState((byte) 0);
            return;
        } else {
            ch.setState((byte) 1);
            ch.face(ch.direction);
            ch.handled = false;
            return;
        }
    }

    public final void onArrive(Actor ch) {
        if (ch.handled)
            return;

        ch.handled = true;
        if (game.isOccupied(ch.curX, ch.curY))
            KeyState.reset();
        else
            game.finishMove();
    }
}
