package unnamed;

public final class WanderAction extends Walker {
    public WanderAction(GameContext game) {
        super(game);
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
                int step = ch.direction != 1 ? -1 : 1;
                int overshoot;
                // Steps are cut by the overshoot. For example, range 3, curX 5, tileX 4 and 4
                // stepsLeft in direction 1 gives overshoot = -2, so the actor ends at 7.
                if ((overshoot = ch.range - Math.abs(ch.curX + step * ch.stepsLeft - ch.tileX)) < 0)
                    ch.stepsLeft += overshoot;
            } else {
                int step = ch.direction != 0 ? 1 : -1;
                int overshoot;
                if ((overshoot = ch.range - Math.abs(ch.curY + step * ch.stepsLeft - ch.tileY)) < 0)
                    ch.stepsLeft += overshoot;
            }
            ch.setState((byte) 1);
        }
    }
}
