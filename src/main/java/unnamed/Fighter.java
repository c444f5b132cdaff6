/*
 * Models one combatant in a turn-based battle: the constructor builds its stat tables, status
 * counters and skills from frame data, and save and load stream that state in a fixed order. An
 * action begins with startAction, which picks targets and queues a step forward, the action and a
 * step back. update, called once per tick, advances frame, plays the current event and pulls the
 * next one through nextEvent. Attack, magic and item steps resolve each target through
 * attackFighter, tryHitWith or useItem, which push shake, dodge and floating-number events onto
 * the front of that target's own queue, and draw renders whatever that event state shows.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Fighter {
    public int id;

    public boolean dead;

    public int effectFrames;

    /**
     * Indexed by status id: 0–9 on an attacker give chances to inflict 10–19, and 20–29 switch
     * melee damage to stat table 9, scaled by the target's 30–39. A negative value is a timer that
     * tickStatuses counts up to 0, while positive values come from data or equipment and stay.
     */
    public short[] statuses;

    public short[] skills;

    /**
     * One short[5] per stat, built as {base, 0, 100, base, 0}; equip adds to a slot and recomputes
     * slot 3 as (slot 0 + slot 1) * slot 2 / 100, and combat reads slot 3 as the effective value.
     * Table 3 slot 0 is current HP capped by table 2, and table 5 slot 0 is a second pool capped
     * by table 4.
     */
    public Object[] statTables;

    public boolean active;

    public int x;
    public int y;
    public boolean enemy;
    public int frame;

    public int animState;

    /**
     * power and team hold the current event's second and third ints: the item id for magic and
     * item events, the step direction for event 5, and the number and its colour for event 4.
     */
    public int power;

    public int speed;

    public int team;

    public String spriteName;
    public String effectName;
    /**
     * Both start at 40 in eventStack, so queueEvent has room for ten events at the back and
     * pushEvent for ten at the front.
     */
    public int readIndex;
    public int writeIndex;
    public Vector targets = new Vector();

    public String title;

    public int groupId;

    public int action;

    public int hitCount;

    /**
     * Five slots indexed by item.kind - 10, each holding the equipped item's id or 0.
     */
    public short[] equipment = new short[5];
    public int effectDuration;
    public boolean hitFlash;
    /**
     * Signed HP change from the last resolve, negative for damage; pendingSideEffect is the change
     * to table 5. Each resolve resets both before computing them.
     */
    private int pendingDamage;
    private int pendingSideEffect;
    public boolean showHit;
    public int combo;

    /**
     * Percent multipliers. attackFighter indexes it by the target's status + 3, so -3 gives -100,
     * -2 gives 200, -1 gives 50, 0 gives 100 and 1 or more gives 0; tryHitWith indexes it by the
     * status value itself.
     */
    private short[] scaleTable = { -100, 200, 50, 100, 0 };
    /**
     * Per-frame x offsets for the shake event; they sum to 0, so the fighter ends where it
     * started.
     */
    private byte[] shakeOffsets = { 0, 4, -7, 5, -3, 1 };
    /**
     * statusKeys[i] is the status id whose marker statusLetters[i] is drawn; blank entries belong
     * to ids with no marker.
     */
    private byte[] statusKeys = { 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49 };
    private char[] statusLetters = { '慢', '麻', '默', '盲', '眠', ' ', ' ', ' ', ' ', ' ', '速', '物', '魔', ' ', ' ', ' ', ' ', ' ', ' ', ' ' };

    public boolean finished;

    /**
     * Events are four ints each: action, power, team, extra.
     */
    public int[] eventStack = new int[80];
    public Fighter(int id, boolean enemy) {
        combo = 0;
        effectDuration = 0;
        effectFrames = 0;
        this.readIndex = 40;
        this.writeIndex = this.readIndex;
        this.currentEffect = "";
        this.visible = true;
        this.idle = true;
        FrameData fd = Assets.getFrameData(id);
        this.spriteName = "fighter_" + fd.stats[0];
        this.enemy = enemy;
        this.speed = fd.stats[1];
        this.id = id;
        this.title = fd.name;
        // stats[0] names the sprite and stats[1] is speed, so a data row of n values seeds n - 2
        // stat tables, each from one later value.
        this.statTables = new Object[fd.stats.length - 2];
        for (int i = 2; i < fd.stats.length; i++)
            this.statTables[i - 2] = new short[] { fd.stats[i], 0, 100, fd.stats[i], 0 };
        this.statuses = new short[70];
        if (fd.statuses != null) {
            // statuses holds (slot, value) pairs.
            for (int i = 0; i < fd.statuses.length; i += 2)
                this.statuses[fd.statuses[i]] = fd.statuses[i + 1];
        }
        if (fd.skills != null) {
            // An enemy gets a skills array exactly as long as the data, so load must
            // use a fighter built the same way.
            this.skills = enemy ? new short[fd.skills.length] : new short[64];
            for (int i = 0; i < fd.skills.length; i++)
                this.skills[i] = fd.skills[i];
        } else {
            this.skills = new short[64];
        }
        this.drops = fd.drops;
        this.currentEffect = "";
    }
    /**
     * Plays the melee animation by frame: wind-up at 2, strike at 4 where every target is
     * resolved, recoil at 5 and 7, done at 9. On a hit the shake runs before the HP number,
     * because each pushEvent goes in front of the one before it.
     */
    private boolean runAttack(Vector targets) {
        if (this.frame == 2)
            this.animState = 1;
        if (this.frame == 4) {
            this.animState = 2;
            for (int i = 0; i < targets.size(); i++) {
                Fighter f = (Fighter) targets.elementAt(i);
                if (f.attackFighter(this)) {
                    f.pushPendingEffects();
                    f.pushEvent(6, 0, 0, 0);
                } else {
                    f.pushEvent(7, 0, 0, 0);
                }
            }
        }
        if (this.frame == 5)
            this.animState = 3;
        if (this.frame == 7)
            this.animState = 1;
        if (this.frame == 9)
            return true;
        return false;
    }
    /**
     * Plays an item's effect on each target; once the frame passes the end, every target gets
     * useItem in the same tick and one of the item is removed from stock.
     */
    private boolean runItem(Vector targets, MenuItem item) {
        boolean targetsProcessed = false;
        this.animState = 1;
        for (int i = 0; i < targets.size(); i++) {
            Fighter f = (Fighter) targets.elementAt(i);
            if (this.frame == 1)
                this.animState = 1;
            if (this.frame == 2) {
                f.labelShown = true;
                f.effectName = "effect_" + item.costs[1];
                // Effects numbered 27 and up have five frames, the rest four.
                this.effectFrames = (item.costs[1] >= 27) ? 5 : 4;
                // Each target keeps one loaded effect sprite: the old one is unloaded before the
                // new one loads, and nothing loads when the sprite is already present.
                if (Assets.getSprite(f.effectName) == null) {
                    Assets.unload(f.currentEffect);
                    Assets.loadSprite("/effect.bin", f.effectName, this.effectFrames);
                    f.currentEffect = f.effectName;
                }
                f.labelFrame = 0;
            }
            // The effect frame steps every 2 ticks and holds on its last frame. It hides at
            // effectFrames*2 (8 or 10) and the action ends at effectFrames*2+8 (16 or 18).
            if (this.frame % 2 == 0) {
                f.labelFrame++;
                if (f.labelFrame >= this.effectFrames - 1)
                    f.labelFrame = this.effectFrames - 1;
            }
            f.labelX = f.x + 1;
            f.labelY = f.y - 2;
            if (this.frame == this.effectFrames * 2)
                f.labelShown = false;
            if (this.frame >= this.effectFrames * 2 + 8) {
                targetsProcessed = true;
                this.animState = 0;
            }
            if (targetsProcessed) {
                f.useItem(item);
                f.pushPendingEffects();
            }
        }
        if (targetsProcessed)
            Assets.addItem(item.id, -1);
        return targetsProcessed;
    }
    /**
     * Same timeline as runItem, but the effect frame steps every 4 ticks: with 4 frames it hides
     * at 16 and resolves at 24, with 5 frames at 20 and 28. costs[2] is taken once from the
     * caster's table 5, and a negative costs[3] marks an offensive spell that puts targets in hit
     * pose and shakes them.
     */
    private boolean runMagic(Vector targets, MenuItem item) {
        boolean targetsProcessed = false;
        for (int i = 0; i < targets.size(); i++) {
            Fighter f = (Fighter) targets.elementAt(i);
            if (this.frame == 1)
                this.animState = 1;
            if (this.frame == 2) {
                if (item.costs[3] < 0)
                    f.animState = 4;
                f.labelShown = true;
                f.effectName = "effect_" + item.costs[1];
                this.effectDuration = (item.costs[1] >= 27) ? 5 : 4;
                if (Assets.getSprite(f.effectName) == null) {
                    Assets.unload(f.currentEffect);
                    Assets.loadSprite("/effect.bin", f.effectName, this.effectDuration);
                    f.currentEffect = f.effectName;
                }
                f.labelFrame = 0;
            }
            if (this.frame % 4 == 0) {
                f.labelFrame++;
                if (f.labelFrame >= this.effectDuration - 1)
                    f.labelFrame = this.effectDuration - 1;
            }
            f.labelX = f.x;
            f.labelY = f.y;
            if (this.frame == this.effectDuration * 4)
                f.labelShown = false;
            if (this.frame >= this.effectDuration * 4 + 8) {
                targetsProcessed = true;
                this.animState = 0;
            }
            if (targetsProcessed) {
                if (f.tryHitWith(this, item)) {
                    f.pushPendingEffects();
                    if (item.costs[3] < 0)
                        f.pushEvent(6, 0, 0, 0);
                } else {
                    f.pushEvent(7, 0, 0, 0);
                }
            }
        }
        if (targetsProcessed)
            setStat(5, 0, -item.costs[2], false);
        return targetsProcessed;
    }
    private boolean isQueueEmpty() {
        if (this.readIndex >= this.writeIndex)
            return true;
        return false;
    }
    // Shows the HP and side-stat changes of the last hit as floating numbers.
    private void pushPendingEffects() {
        // The HP number is pushed with team 0, which draw shows in red, and the side number with
        // team 1 in green; a zero change makes no event.
        if (this.pendingDamage != 0)
            pushEvent(4, this.pendingDamage, 0, 0);
        if (this.pendingSideEffect != 0)
            pushEvent(4, this.pendingSideEffect, 1, 0);
    }

    /**
     * Replaces the targets and queues three events at the back: a step forward (event 5, power 1),
     * the action with itemId as its power, and a step back (power -1). Events already waiting run
     * before these.
     */
    public final void startAction(int action, RingBuffer buffer, int side, boolean dead, int itemId) {
        this.targets.removeAllElements();
        for (int i = 0; i < buffer.size; i++) {
            Fighter f = (Fighter) buffer.get(i);
            // Side -1 picks the party, -2 picks the enemies, and any other value matches
            // groupId. A fighter is kept only when its dead flag equals dead.
            if (((side == -1 && !f.enemy) || (side == -2 && f.enemy) || side == f.groupId) &&
                    f.dead == dead)
                this.targets.addElement(f);
        }
        queueEvent(5, 1, 0, 0);
        queueEvent(action, itemId, 0, 0);
        queueEvent(5, -1, 0, 0);
        nextEvent();
    }
    /**
     * Resolves a melee hit. The roll, plus 50 when the attacker has a negative status 13, must
     * stay below 100 minus this fighter's effective stat 10, and a negative status 14 forces the
     * hit and is then cleared. Example: attacker stat 6 = 30 and stat 0 base 40, target stat 7 =
     * 9, gives 30*20/10 = 60, then 60*100/100 = 60, so -60 HP before multipliers.
     */
    private boolean attackFighter(Fighter attacker) {
        this.pendingSideEffect = this.pendingDamage = 0;
        int dodgeBonus = ((attacker.statuses[13] < 0) ? 50 : 0);
        if (GameUtil.randomInt(100) + dodgeBonus < 100 - getStat(10, 3) || this.statuses[14] < 0) {
            int damageMult = 100;
            this.pendingDamage = -(attacker.getStat(6, 3) * 20 / (getStat(7, 3) + 1) * (60 + attacker.getStat(0, 0)) / 100);
            for (int i = 0; i < 10; i++) {
                // Each positive status 0–9 on the attacker has a 30% chance to set the matching
                // 10–19 timer to minus its value, unless that status is already positive here.
                if (attacker.statuses[i] > 0 && this.statuses[i + 10] < 1 && GameUtil.randomInt(100) < 30)
                    this.statuses[i + 10] = (short) -attacker.statuses[i];
            }
            // With several positive 20–29 statuses on the attacker, the last one sets both damage
            // and multiplier.
            for (int j = 20; j < 30; j++) {
                if (attacker.statuses[j] > 0) {
                    int sw = this.statuses[j + 10] + 3;
                    damageMult = (sw > 4) ? this.scaleTable[4] : this.scaleTable[sw];
                    this.pendingDamage = -(attacker.getStat(6, 3) * 20 / (getStat(9, 3) + 1) * (60 + attacker.getStat(0, 0)) / 100);
                }
            }
            // 10% chance to double the multiplier; status 41 then halves the result.
            if (GameUtil.randomInt(100) < 10)
                damageMult *= 2;
            this.pendingDamage = this.pendingDamage * damageMult / 100;
            if (this.statuses[41] != 0)
                this.pendingDamage /= 2;
            if (this.statuses[14] < 0)
                this.statuses[14] = 0;
            // HP is clamped to 0..max (table 2 effective), and reaching 0 marks the fighter dead.
            int finalHp = getStat(3, 0) + this.pendingDamage;
            finalHp = clampInt(finalHp, getStat(2, 3));
            if (finalHp == 0)
                this.dead = true;
            setStat(3, 0, finalHp, true);
            return true;
        }
        return false;
    }
    /**
     * Status pairs in item.stats start timers for ids 10–19 and 40–49 not already positive.
     * costs[2] restores table 3 and costs[3] table 5, each capped by table 2 or 4. A kind with
     * kind % 4 of 2 or 3 revives first; a dead fighter is otherwise left unchanged, and HP still
     * at 0 sets dead again.
     */
    public final void useItem(MenuItem item) {
        this.pendingSideEffect = this.pendingDamage = 0;
        for (int i = 0; item.stats != null && i < item.stats.length; i += 2) {
            short type = item.stats[i];
            short value = item.stats[i + 1];
            if ((type >= 10 && type <= 19) || (type >= 40 && type <= 49)) {
                if (this.statuses[type] < 1)
                    this.statuses[type] = (short) -value;
            }
        }
        for (int j = 2; j < 4; j++) {
            int idx = (j == 2) ? 3 : 5;
            if (item.costs[j] != 0) {
                int limitIdx = (idx == 3) ? 2 : 4;
                short delta = item.costs[j];
                int target = getStat(idx, 0) + delta;
                if (target > getStat(limitIdx, 3))
                    target = getStat(limitIdx, 3);
                if ((item.kind % 4) > 1)
                    this.dead = false;
                if (!this.dead)
                    setStat(idx, 0, target, true);
                if (getStat(3, 0) == 0)
                    this.dead = true;
                if (idx == 3) {
                    this.pendingDamage = delta;
                } else {
                    this.pendingSideEffect = delta;
                }
            }
        }
    }
    /**
     * Uses the melee evasion test without the status 13 bonus and returns false only on a miss. A
     * positive costs[3] heals that many points; a negative one scales with the caster's stat 8 and
     * this fighter's stat 9, e.g. stat 8 = 50, costs[3] = -20, stat 0 base 40, stat 9 = 9:
     * 50*-20*28*100 / 10000 = -280.
     */
    private boolean tryHitWith(Fighter attacker, MenuItem item) {
        this.pendingSideEffect = this.pendingDamage = 0;
        if (GameUtil.randomInt(100) >= 100 - getStat(10, 3) && this.statuses[14] >= 0)
            return false;
        short resAdjust = 100;
        if (item.costs[3] > 0)
            this.pendingDamage = item.costs[3];
        else
            this.pendingDamage = attacker.getStat(8, 3) * item.costs[3] * 28 * (60 + attacker.getStat(0, 0)) / ((getStat(9, 3) + 1) * 1000);
        for (int i = 0; item.stats != null && i < item.stats.length; i += 2) {
            short type = item.stats[i];
            short value = item.stats[i + 1];
            if ((type >= 10 && type <= 19) || (type >= 40 && type <= 49)) {
                if (this.statuses[type] < 1)
                    this.statuses[type] = (short) -value;
            }
            // The status value indexes scaleTable directly: 1 doubles, 2 halves, 3 keeps and 4
            // cancels the amount, and the last such pair wins.
            if (type >= 30 && type <= 39 && this.statuses[type] > 0)
                resAdjust = this.scaleTable[this.statuses[type]];
        }
        this.pendingDamage = this.pendingDamage * resAdjust / 100;
        // Status 42 halves damage only; heals pass unchanged.
        if (this.pendingDamage < 0 && this.statuses[42] != 0)
            this.pendingDamage /= 2;
        if (this.pendingDamage < 0 && this.statuses[14] < 0)
            this.statuses[14] = 0;
        int finalHp = this.pendingDamage + getStat(3, 0);
        finalHp = clampInt(finalHp, getStat(2, 3));
        // Java's remainder keeps the sign, so this revives only when (kind - 20) % 4 is 3, as for
        // kinds 23, 27 and so on.
        if ((item.kind - 20) % 4 > 2)
            this.dead = false;
        if (!this.dead)
            setStat(3, 0, finalHp, true);
        if (getStat(3, 0) == 0)
            this.dead = true;
        return true;
    }

    public final short getStat(int table, int index) {
        return ((short[]) this.statTables[table])[index];
    }
    /**
     * With set false the value is added to the entry; both paths truncate to short.
     */
    public final void setStat(int table, int index, int value, boolean set) {
        short[] arr = (short[]) this.statTables[table];
        if (set) {
            arr[index] = (short) value;
        } else {
            arr[index] += (short) value;
        }
    }

    // Appends an event at the back of the queue.
    public final void queueEvent(int action, int power, int team, int extra) {
        this.eventStack[this.writeIndex++] = action;
        this.eventStack[this.writeIndex++] = power;
        this.eventStack[this.writeIndex++] = team;
        this.eventStack[this.writeIndex++] = extra;
    }

    // Inserts an event at the front of the queue so it runs next.
    private void pushEvent(int action, int power, int team, int extra) {
        // Writing in reverse leaves the four ints in the order popEvent reads them.
        this.eventStack[--this.readIndex] = extra;
        this.eventStack[--this.readIndex] = team;
        this.eventStack[--this.readIndex] = power;
        this.eventStack[--this.readIndex] = action;
    }
    // Reads the next event; its fourth slot is skipped.
    private void popEvent() {
        this.action = this.eventStack[this.readIndex++];
        this.power = this.eventStack[this.readIndex++];
        this.team = this.eventStack[this.readIndex++];
        this.readIndex++;
    }

    /**
     * Pops the front event and restarts its frame count at 0. On an empty queue both indices
     * return to 40, so each end regains its full room, and the fighter goes inactive.
     */
    public final boolean nextEvent() {

        if (this.isQueueEmpty()) {
            this.readIndex = 40;
            this.writeIndex = 40;
            this.active = false;
            return false;
        }
        popEvent();
        this.labelY = 0;
        this.labelX = 0;
        this.frame = 0;
        this.active = true;
        this.statusIndex = 0;
        return true;
    }

    /**
     * frame is bumped first, so an event started by an earlier nextEvent runs its first tick at
     * frame 1, while one started here on an idle fighter runs at frame 0. Each case calls
     * nextEvent when its time is up.
     */
    public final void update() {
        this.frame++;
        if (!this.active && !nextEvent())
            this.animState = this.idle ? 0 : 6;
        if (this.active)
            switch (this.action) {
                case 1:
                    if (runAttack(this.targets))
                        nextEvent();
                    break;
                case 2:
                    if (runMagic(this.targets, Assets.getItem(this.power)))
                        nextEvent();
                    break;
                case 3:
                    if (runItem(this.targets, Assets.getItem(this.power)))
                        nextEvent();
                    break;
                case 4:
                    // The number shows for 17 ticks; draw lifts it one pixel per frame.
                    if (this.frame < 6 * 2 + 5) {
                        this.animState = 0;
                        this.showHit = true;
                    } else {
                        this.showHit = false;
                        nextEvent();
                    }
                    break;
                case 5:
                    if (this.frame < 5) {
                        // Party members move left for power 1 and right for -1, and enemies mirror
                        // that.
                        this.x -= 4 * (this.enemy ? -1 : 1) * this.power;
                        this.animState = 0;
                    } else {
                        nextEvent();
                    }
                    break;
                case 6:
                    if (this.frame < 6) {
                        this.x += this.shakeOffsets[this.frame] * (this.enemy ? -1 : 1);
                        this.animState = 4;
                    } else {
                        nextEvent();
                    }
                    break;
                case 7:
                    if (this.frame < 6) {
                        if (this.frame == 1) {
                            // Jumps 20 pixels (right for party, left for enemies) on frame 1 and
                            // steps 4 back on each other frame below 6.
                            this.x += 20 * (this.enemy ? -1 : 1);
                            this.animState = 0;
                        } else {
                            this.x -= 4 * (this.enemy ? -1 : 1);
                        }
                    } else {
                        nextEvent();
                    }
                    break;
                case 8:
                    if (this.frame < 8) {
                        // Moves 12 pixels a tick for 8 ticks, then sets finished.
                        this.x += 12 * (this.enemy ? -1 : 1);
                        this.animState = 0;
                        break;
                    }
                    this.finished = true;
                    nextEvent();
                    break;
            }
    }

    /**
     * Moves every negative timer one step toward 0, or zeroes them all when clear is true;
     * positive values are untouched.
     */
    public final void tickStatuses(boolean clear) {
        for (int i = 0; i < this.statuses.length; i++) {
            if (this.statuses[i] < 0) {
                int n = (clear) ? 0 : (this.statuses[i] + 1);
                this.statuses[i] = (short) n;
            }
        }
    }
    /**
     * Adds or removes an item's effects. Removing subtracts the id back to 0, and equipping into a
     * taken slot first removes the old item. costs from index 2 are triples (table, amount, slot):
     * amount times ±1 goes into that slot and slot 3 is recomputed, e.g. base 30, bonus 10,
     * percent 100 gives 40.
     */
    public final void equip(MenuItem item, boolean add) {
        if (item == null)
            return;
        int sz = -1;
        if (add) {
            sz = 1;
            if (this.equipment[item.kind - 10] > 0)
                equip(Assets.getItem(this.equipment[item.kind - 10]), false);
        }
        item.equipped += sz;
        this.equipment[item.kind - 10] = (short) (this.equipment[item.kind - 10] + sz * item.id);
        short[] costs = item.costs;
        for (int i = 2; costs != null && i < costs.length; i += 3) {
            setStat(costs[i], costs[i + 2], costs[i + 1] * sz, false);
            setStat(costs[i], 3, (getStat(costs[i], 0) + getStat(costs[i], 1)) * getStat(costs[i], 2) / 100, true);
        }
        // Status pairs are added or subtracted directly, without the -value timer form that
        // useItem uses.
        for (int j = 0; item.stats != null && j < item.stats.length; j += 2)
            this.statuses[item.stats[j]] = (short) (this.statuses[item.stats[j]] + item.stats[j + 1] * sz);
    }

    public short[] drops;
    public int labelFrame, labelX, labelY;
    public boolean labelShown;
    public String currentEffect;
    public boolean showEffect;
    public boolean visible;
    public boolean idle;
    public int queued;
    public int statusIndex;
    /**
     * The sprite is anchored at its bottom centre on (x, y); enemies draw whole, party members
     * draw animState's frame. Effect and number sprites are looked up by name on each call.
     */
    public final void draw(Graphics g) {
        if (!this.visible)
            return;
        int fx = 0, fy = 0;
        if (this.showEffect) {
            g.setClip(0, 0, 176, 204);
            // x jitters by 0, 2 or 4 pixels with frame % 3.
            fx = this.x - 20 + this.frame % 3 * 2;
            Assets.getSprite("effect_9").draw(g, fx, this.y - 20);
        }
        Sprite sprite = Assets.getSprite(this.spriteName);

        fx = this.x - sprite.getWidth() / 2;
        fy = this.y - sprite.getHeight();
        if (this.enemy)
            sprite.draw(g, fx, fy);
        else
            sprite.drawFrame(g, this.animState, fx, fy);

        if (this.showHit) {
            fx = this.x;
            fy = this.y - this.frame - 12;
            if (this.team == 0) {
                g.setColor(255, 0, 0);
                GameUtil.drawNumber(g, "effect_6", fx, fy, this.power, true);
            } else {
                g.setColor(0, 255, 0);
                GameUtil.drawNumber(g, "effect_7", fx, fy, this.power, true);
            }
        }
        if (this.hitFlash) {
            g.setClip(0, 0, 176, 204);
            fx = this.enemy ? (this.x - 4) : (this.x + 4);
            fy = this.y - sprite.getHeight() + this.frame % 4;
            Assets.getSprite("effect_8").draw(g, fx, fy);
        }
        if (this.labelShown) {
            Sprite effect = Assets.getSprite(this.effectName);
            // Centres the effect on labelX, shifted 4 pixels for party members, and vertically on
            // the fighter's sprite above labelY.
            int drawX = this.enemy ? (this.labelX - effect.getWidth() / 2) : (this.labelX - effect.getWidth() / 2 + 4);
            int drawY = this.labelY - effect.getHeight() - (sprite.getHeight() - effect.getHeight()) / 2;
            Assets.getSprite(this.effectName).drawFrame(g, this.labelFrame, drawX, drawY);
        }
        if (isQueueEmpty()) {
            // Cycle through the active negative statuses and show one letter at a time.
            if (this.frame % 15 == 14)
                this.statusIndex = (this.statusIndex + 1) % this.statusKeys.length;
            if (this.statuses[this.statusKeys[this.statusIndex]] >= 0)
                for (int i = 0; i < this.statusKeys.length && this.statuses[this.statusKeys[this.statusIndex]] >= 0; i++)
                    this.statusIndex = (this.statusIndex + 1) % this.statusKeys.length;
            if (this.statuses[this.statusKeys[this.statusIndex]] < 0) {
                g.setColor(13684944);
                int rx = this.enemy ? this.x - Layout.glyphOffset : this.x + 3;
                g.drawChar(this.statusLetters[this.statusIndex], rx, this.y - Layout.glyphOffset, 0);
            }
        }
    }
    private static int clampInt(int value, int max) {
        if (value < 0)
            return 0;
        if (value > max)
            return max;
        return value;
    }
    /**
     * On a read error the remaining entries keep their old values and the error is dropped.
     */
    private static void readShorts(DataInputStream dis, short[] arr) {
        try {
            for (int i = 0; i < arr.length; i++)
                arr[i] = dis.readShort();
        } catch (Exception e) {
        }
    }
    /**
     * Errors are dropped, so the stream can end short.
     */
    private static void writeShorts(DataOutputStream dos, short[] arr) {
        try {
            for (int i = 0; i < arr.length; i++)
                dos.writeShort(arr[i]);
        } catch (Exception e) {
        }
    }

    /**
     * The read order must match save: stat tables, statuses, skills, equipment, then dead. The array
     * lengths come from the constructor.
     */
    public final void load(DataInputStream dis) {
        try {
            for (int i = 0; i < this.statTables.length; i++)
                readShorts(dis, (short[]) this.statTables[i]);
            readShorts(dis, this.statuses);
            readShorts(dis, this.skills);
            readShorts(dis, this.equipment);
            this.dead = dis.readBoolean();
        } catch (Exception e) {
        }
    }
    /**
     * Writes every table's five shorts as stored, so slot 3 returns unchanged. The byte count
     * depends on the table count and skills length set at construction.
     */
    public final void save(DataOutputStream dos) {
        try {
            for (int i = 0; i < this.statTables.length; i++)
                writeShorts(dos, (short[]) this.statTables[i]);
            writeShorts(dos, this.statuses);
            writeShorts(dos, this.skills);
            writeShorts(dos, this.equipment);
            dos.writeBoolean(this.dead);
        } catch (Exception e) {
        }
    }
}
