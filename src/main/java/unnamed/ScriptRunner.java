/*
 * Drives an Actor from its script. Each time onSettle runs, it executes commands in order until
 * one starts a timed activity (wait, or a move along x or y) or until "over" marks the actor
 * finished. Commands are string arrays holding a name and one argument. onBlocked always reports
 * true.
 */
package unnamed;

public final class ScriptRunner extends Walker {
  public ScriptRunner(GameContext game) {
    super(game);
  }
  
  public final boolean onBlocked(Actor actor, int value) { return true; }

  public final void onSettle(Actor actor) {
    String[] command = null;
    while (actor.script != null && !actor.finished)
      {
        command = (String[]) actor.script.next();
        // wait sets direction 4, stops a walking actor, and keeps the tick count in stepsLeft.
        if (command[0].equals("wait")) {
          int ticks = Integer.parseInt(command[1]);
          actor.direction = (byte) 4;
          if (actor.walking) actor.setState((byte) 0);
          actor.stepsLeft = (byte) ticks;
          break;
        }
        if (command[0].equals("xmove") || command[0].equals("xmoveto"))
          {
            int x = Integer.parseInt(command[1]);
            // The "to" forms are absolute: xmoveto 10 from curX 4 moves 6 steps in direction 1. A
            // zero or negative distance gives direction 3, and distances above 127 wrap when
            // narrowed to a byte.
            if (command[0].equals("xmoveto")) x -= actor.curX;
            actor.direction = x > 0 ? (byte) 1 : (byte) 3;
            actor.setState((byte) 1);
            if (actor.walking) actor.face(actor.direction);
            actor.stepsLeft = (byte) Math.abs(x);
             break;
          }
        if (command[0].equals("ymove") || command[0].equals("ymoveto"))
          {
            int y = Integer.parseInt(command[1]);
            if (command[0].equals("ymoveto")) y -= actor.curY;
            actor.direction = y > 0 ? (byte) 2 : (byte) 0;
            actor.setState((byte) 1);
            if (actor.walking) actor.face(actor.direction);
            actor.stepsLeft = (byte) Math.abs(y);
            break;
          }
        // Other commands take effect at once and the loop moves on to the next one. An
        // unrecognised name is skipped.
        if (command[0].equals("trigger"))
          this.game.runScript(Assets.getTrigger(Integer.parseInt(command[1])), false);
        else if (command[0].equals("cspeed")) {
          int index = Integer.parseInt(command[1]);
          actor.speed = Speeds.moveSpeeds[index];
        } else if (command[0].equals("aspeed")) {
          int index = Integer.parseInt(command[1]);
          actor.frameRate = Speeds.turnSpeeds[index];
        } else if (command[0].equals("turn")) {
          byte turn = (byte) Integer.parseInt(command[1]);
          actor.face(turn);
        } else if (command[0].equals("state")) {
          byte state = (byte) Integer.parseInt(command[1]);
          actor.setState(state);
        } else if (command[0].equals("auto"))
          actor.walking = (byte) Integer.parseInt(command[1]) == 1;
        else if (command[0].equals("free"))
          actor.noClip = !command[1].equals("0");
        else if (command[0].equals("pause"))
          this.game.busyCount += 1;
        else if (command[0].equals("continue"))
          this.game.busyCount -= 1;
        else if (command[0].equals("action"))
          actor.doAction((int) actor.direction);
        else if (command[0].equals("over"))
          {
            // Restores the direction saved in returnState and ends the loop.
            actor.direction = actor.returnState;
            actor.finished = true;
          }
      }
  }
}
