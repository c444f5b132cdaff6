package unnamed;

public final class WanderAction extends Walker {
    public WanderAction(GameContext arg) {
        super(arg);
    }

    public final void onSettle(Actor ch) {
        // The actor alternates between idling (direction 4) and walking in a random direction
        // 0..3.
        ch.direction = (byte) (ch.direction == 4 ? GameUtil.randomInt(4) : 4);

        ch.walking = true;
        // Walks take 1..4 stepsLeft. An idle period doubles this to 2..8.
        ch.stepsLeft = (byte) (GameUtil.randomInt(4) + 1);
        if (ch.direction == 4) {
            ch.stepsLeft *= 2;
            ch.setState((byte) 0);
        } else {
            ch.face(ch.direction);

            // keep the walk within range of the target position
            if (ch.direction == 1 || ch.direction == 3) {
                int j1 = ch.direction != 1 ? -1 : 1;
                int k1;
                // Steps are cut by the overshoot. For example, range 3, posX 5, targetX 4 and 4
                // stepsLeft in direction 1 gives k1 = -2, so the actor ends at 7.
                if ((k1 = ch.range - Math.abs(ch.curX + j1 * ch.stepsLeft - ch.tileX)) < 0)
                    ch.stepsLeft += k1;
            } else {
                int k = ch.direction != 0 ? 1 : -1;
                int l;
                if ((l = ch.range - Math.abs(ch.curY + k * ch.stepsLeft - ch.tileY)) < 0)
                    ch.stepsLeft += l;
            }
            ch.setState((byte) 1);
        }
    }
}
