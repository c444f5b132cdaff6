package unnamed;

public final class ScriptRunner extends Walker {
  public ScriptRunner(GameContext game) {
    super(game);
  }
  
  public final boolean onBlocked(Actor level, int value) { return true; }

  /**
   * Runs commands one after another until a wait or move command sets a counter and breaks out, or
   * "over" sets finished. All other commands take effect in the same call.
   */
  public final void onSettle(Actor level) {
    String[] command = null;
    while (level.script != null && !level.finished)
      {
        command = (String[]) level.script.next();
        if (command[0].equals("wait")) {
          int min = Integer.parseInt(command[1]);
          level.direction = (byte) 4;
          if (level.walking) level.setState((byte) 0);
          level.stepsLeft = (byte) min;
          break;
        }
        if (command[0].equals("xmove") || command[0].equals("xmoveto"))
          {
            int x = Integer.parseInt(command[1]);
            // The "to" form turns an absolute target into a delta from the current position.
            if (command[0].equals("xmoveto")) x -= level.curX;
            // A positive delta selects state 1; zero or a negative delta selects 3. The y branch
            // uses 2 and 0 the same way.
            level.direction = x > 0 ? (byte) 1 : (byte) 3;
            level.setState((byte) 1);
            if (level.walking) level.face(level.direction);
            // The counter is a byte, so a distance must be at most 127 to survive the cast.
            level.stepsLeft = (byte) Math.abs(x);
             break;
          }
        if (command[0].equals("ymove") || command[0].equals("ymoveto"))
          {
            int y = Integer.parseInt(command[1]);
            if (command[0].equals("ymoveto")) y -= level.curY;
            level.direction = y > 0 ? (byte) 2 : (byte) 0;
            level.setState((byte) 1);
            if (level.walking) level.face(level.direction);
            level.stepsLeft = (byte) Math.abs(y);
            break;
          }
        if (command[0].equals("trigger"))
          this.game.runScript(Assets.getTrigger(Integer.parseInt(command[1])), false);
        else if (command[0].equals("cspeed")) {
          int min = Integer.parseInt(command[1]);
          // The argument indexes Speeds tables directly, and an out-of-range value throws.
          level.speed = Speeds.moveSpeeds[min];
        } else if (command[0].equals("aspeed")) {
          int min = Integer.parseInt(command[1]);
          level.frameRate = Speeds.turnSpeeds[min];
        } else if (command[0].equals("turn")) {
          byte turn = (byte) Integer.parseInt(command[1]);
          level.face(turn);
        } else if (command[0].equals("state")) {
          byte state = (byte) Integer.parseInt(command[1]);
          level.setState(state);
        } else if (command[0].equals("auto"))
          level.walking = (byte) Integer.parseInt(command[1]) == 1;
        else if (command[0].equals("free"))
          level.noClip = !command[1].equals("0");
        else if (command[0].equals("pause"))
          this.game.busyCount += 1;
        else if (command[0].equals("continue"))
          this.game.busyCount -= 1;
        else if (command[0].equals("action"))
          level.doAction((int) level.direction);
        else if (command[0].equals("over"))
          {
            // Restores the resting state and ends the loop for good.
            level.direction = level.returnState;
            level.finished = true;
          }
      }
  }
}
