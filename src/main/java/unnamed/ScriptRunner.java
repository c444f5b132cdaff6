package unnamed;

public final class ScriptRunner extends Mover {
  public ScriptRunner(Game game) {
    super(game);
  }
  
  public final boolean onBlocked(Level level, int value) { return true; }

  /**
   * Runs commands one after another until a wait or move command sets a counter and breaks out, or
   * "over" sets finished. All other commands take effect in the same call.
   */
  public final void onStart(Level level) {
    String[] command = null;
    while (level.script != null && !level.finished)
      {
        command = (String[]) level.script.nextCommand();
        if (command[0].equals("wait")) {
          int min = Integer.parseInt(command[1]);
          level.state = (byte) 4;
          if (level.autoMove) level.setState((byte) 0);
          level.counter = (byte) min;
          break;
        }
        if (command[0].equals("xmove") || command[0].equals("xmoveto"))
          {
            int x = Integer.parseInt(command[1]);
            // The "to" form turns an absolute target into a delta from the current position.
            if (command[0].equals("xmoveto")) x -= level.x;
            // A positive delta selects state 1; zero or a negative delta selects 3. The y branch
            // uses 2 and 0 the same way.
            level.state = x > 0 ? (byte) 1 : (byte) 3;
            level.setState((byte) 1);
            if (level.autoMove) level.turn(level.state);
            // The counter is a byte, so a distance must be at most 127 to survive the cast.
            level.counter = (byte) Math.abs(x);
             break;
          }
        if (command[0].equals("ymove") || command[0].equals("ymoveto"))
          {
            int y = Integer.parseInt(command[1]);
            if (command[0].equals("ymoveto")) y -= level.y;
            level.state = y > 0 ? (byte) 2 : (byte) 0;
            level.setState((byte) 1);
            if (level.autoMove) level.turn(level.state);
            level.counter = (byte) Math.abs(y);
            break;
          }
        if (command[0].equals("trigger"))
          this.game.fire(Assets.getTrigger(Integer.parseInt(command[1])), false);
        else if (command[0].equals("cspeed")) {
          int min = Integer.parseInt(command[1]);
          // The argument indexes Speeds tables directly, and an out-of-range value throws.
          level.speed = Speeds.moveSpeeds[min];
        } else if (command[0].equals("aspeed")) {
          int min = Integer.parseInt(command[1]);
          level.frameRate = Speeds.turnSpeeds[min];
        } else if (command[0].equals("turn")) {
          byte turn = (byte) Integer.parseInt(command[1]);
          level.turn(turn);
        } else if (command[0].equals("state")) {
          byte state = (byte) Integer.parseInt(command[1]);
          level.setState(state);
        } else if (command[0].equals("auto"))
          level.autoMove = (byte) Integer.parseInt(command[1]) == 1;
        else if (command[0].equals("free"))
          level.free = !command[1].equals("0");
        else if (command[0].equals("pause"))
          this.game.pauseDepth += 1;
        else if (command[0].equals("continue"))
          this.game.pauseDepth -= 1;
        else if (command[0].equals("action"))
          level.doAction((int) level.state);
        else if (command[0].equals("over"))
          {
            // Restores the resting state and ends the loop for good.
            level.state = level.restState;
            level.finished = true;
          }
      }
  }
}
