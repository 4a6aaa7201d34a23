/*
 * Runs the per-frame behaviour of non-player world objects. updateState skips suspended or flagged
 * sprites and removes those in state 100. It then dispatches on GameWorld.typeTable[typeIndex] to
 * one routine per behaviour: pickups, traps, collapsing floors, shooters, walking enemies, a
 * teleporting boss and its helpers. Most routines first test flag 1074266112; when it is set they
 * load their settings with getParam into params or attributes, clear the flag and return, so setup
 * takes one whole update before any behaviour runs. Positions are pixels shifted left by 8, and
 * the boss, type 29 enemies and helpers coordinate only through the static fields choice,
 * triggered and released.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy
        extends Sprite {
    /**
     * updateHealthPickup gives health only while in attackState, then moves to recoverState and
     * waits there for its animation to end. updateManaPickup only enters attackState at setup and
     * acts on overlap whatever its state.
     */
    public static int attackState = 0;
    public static int recoverState = 1;
    /**
     * Ten floating-text slots, each {tag, x, y}. A tag of 0 marks the slot empty, and drawTexts
     * draws only tags 65280 and 0xFF0000. clearTexts and ageTexts empty a slot by zeroing its tag
     * alone.
     */
    public int[][] floatingTexts = new int[10][3];
    /**
     * Age count for each text slot, raised once per ageTexts call while the slot's tag is
     * non-zero. drawTexts lifts 0xFF0000 texts by 10 pixels per count.
     */
    public int[] textAges = new int[10];
    /**
     * choice, triggered and released are static, so one value is shared by every Enemy.
     * updateBoss writes them, updateSwordsman sets triggered, and updateHelper reads choice and
     * clears released.
     */
    public static int choice;
    public static boolean triggered;
    public static boolean released = false;
    /**
     * Tile coordinates of the five boss positions, turned into pixel centres with tile * 16 + 8.
     * For example {2, 17} gives (40, 280) and slot 4's {9, 18} gives (152, 296). Slots 0 and 2 (x
     * 40 and 88) lie left of slot 4 and slots 1 and 3 (x 296 and 232) lie right of it;
     * pickSlot and updateBoss's facing rule depend on that layout.
     */
    private static final int[][] spawnPoints = new int[][]{{2, 17}, {18, 17}, {5, 13}, {14, 13}, {9, 18}};
    /**
     * Index into spawnPoints of the boss's current position. It starts at 4 and boss setup sets it
     * back to 4; updateBoss assigns it only from pickSlot's results.
     */
    private int slot = 4;

    /**
     * A sprite with property 2 is first placed on the ground and given display flag 16777216; in
     * both cases the enemy then resets to state 0.
     */
    public final void onActivate() {
        super.onActivate();

        if (this.hasProperty(2)) {
            this.snapToGround();
            this.displayFlags |= 16777216;
        }

        this.setState(0);
    }

    public final void updateState() {
        // A suspended sprite skips its update, except while GameWorld.mode is 13 or 14, when
        // suspended enemies keep running.
        if (GameWorld.mode != 13 && GameWorld.mode != 14 && this.isSuspended()) {
            return;
        }

        // While flag -2147483616 is set, none of the routines below runs for this sprite.
        if (this.hasFlag(-2147483616)) {
            return;
        }

        // State 100 is checked before the type lookup, so setting that state removes a sprite of
        // any type; updateSwitch retires itself with the same remove(false) call.
        if (this.state == 100) {
            this.remove(false);
            return;
        }

        // Behaviour comes from the type table, not from the class. A type with no case below runs
        // no update at all. Types 13, 25 and 46 all run the lancer routine, and 14 and 26 the
        // bandit routine.
        short type = GameWorld.typeTable[this.typeIndex];
        switch (type) {
            case 2: {
                this.updateDefault();
                return;
            }
            case 3: {
                this.updateBlock();
                return;
            }
            case 4: {
                this.updateGrabZone();
                return;
            }
            case 8: {
                this.updateSwitch();
                return;
            }
            case 9: {
                this.updateTrap();
                return;
            }
            case 11: {
                this.updateHealthPickup();
                return;
            }
            case 13:
            case 25:
            case 46: {
                this.updateLancer();
                return;
            }
            case 14:
            case 26: {
                this.updateBandit();
                return;
            }
            case 16: {
                this.updateToggle();
                return;
            }
            case 17: {
                this.updateShooter();
                return;
            }
            case 18: {
                this.updateCollapsingFloor();
                return;
            }
            case 19: {
                this.updateFallingRock();
                return;
            }
            case 29: {
                this.updateSwordsman();
                return;
            }
            case 31: {
                this.updateBoss();
                return;
            }
            case 45: {
                this.updateManaPickup();
                return;
            }
            case 50: {
                this.updateHelper();
                return;
            }
        }
    }

    /**
     * Floor tile that gives way under the player. State 0 waits for the player's box to meet the
     * region box. State 1 waits params[0] ticks, then makes the tile box non-solid. State 2 sinks
     * by speedY and, once timer reaches params[0] * 4, jumps back to the start. State 3 waits for
     * flag 1140850688, then restores solidity. The animation steps +1 three times and -3 once, so
     * a full cycle ends on the animation it started with.
     */
    private void updateCollapsingFloor() {
        // Setup also makes the tile box solid, so the floor starts standable whatever happened
        // before.
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.getBox(1, Sprite.boxA);
            Mover.setSolid(Sprite.boxA, true);
            this.setState(0);
            this.params[0] = this.getParam(16399);
            return;
        }
        Player player = GameWorld.player;
        switch (this.state) {
            case 0: {
                player.getBox(1, Sprite.boxA);
                Sprite.getRegionBox(this.regionId, Sprite.boxB);
                if (!MathUtil.intersects(Sprite.boxA, Sprite.boxB)) break;
                this.setAnimation(this.animation + 1);
                this.setState(1);
                break;
            }
            case 1: {
                this.setFlag(-2147483392);
                if (this.timer > this.params[0]) {
                    this.getBox(1, Sprite.boxA);
                    Mover.setSolid(Sprite.boxA, false);
                    this.setAnimation(this.animation + 1);
                    this.setState(2);
                    player.getBox(1, Sprite.boxA);
                    Sprite.getRegionBox(this.regionId, Sprite.boxB);
                    // The player is switched to state 6 only if still inside the region and Mover
                    // reports tile -1 at the player's position.
                    if (MathUtil.intersects(Sprite.boxA, Sprite.boxB) && Mover.getTileAt(player.posX, player.posY) == -1) {
                        player.setState(6);
                    }
                }
                break;
            }
            case 2: {
                // In this state timer gains both the ++ below and the getTimeStep added after the
                // switch. With params[0] = 20, the two flags are cleared once timer reaches 40,
                // and the floor resets when the ++ brings it to 80.
                this.posY += this.speedY;
                if (this.timer >= this.params[0] * 2) {
                    this.clearFlag(-2147483640);
                    this.clearFlag(-2147483392);
                }
                if (++this.timer < this.params[0] * 4) break;
                this.timer = 0;
                this.setAnimation(this.animation + 1);
                // Position returns to startX and startY while the tile is still non-solid;
                // solidity comes back only in state 3.
                this.posX = this.startX;
                this.posY = this.startY;
                this.setFlag(-2147483640);
                this.setState(3);
                break;
            }
            case 3: {
                if (!this.hasFlag(1140850688)) break;
                this.setAnimation(this.animation - 3);
                this.getBox(1, Sprite.boxA);
                Mover.setSolid(Sprite.boxA, true);
                this.setState(0);
            }
        }
        // Runs after every state, including on the update in which the state changed.
        this.timer += this.getTimeStep();
    }

    /**
     * Rock that waits params[0] ticks in animation 0, then falls and strikes the player in
     * animation 1. It plays animation 2 on landing or on entering a hazard, and afterwards returns
     * to the start saved in params[1] and params[3] for the next drop. While falling it also
     * resets early if the player has flag 1074790400 set.
     */
    private void updateFallingRock() {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.params[0] = this.getParam(16399);
            this.params[2] = 15;
            this.params[1] = this.startX;
            this.params[3] = this.startY;
            return;
        }
        // claimNearest runs every update, so the rock competes to be the player's nearestLeft or
        // nearestRight sprite like any enemy.
        this.claimNearest();
        this.updatePhysics();
        Player player = GameWorld.player;
        if (this.animation == 0) {
            if (this.timer > this.params[0]) {
                this.setAnimation(1);
                this.timer = 0;
            }
        } else if (this.animation == 1) {
            this.attackTarget(player);
            // Sprite.onGround and Sprite.inHazard are static fields, read straight after this
            // sprite's updatePhysics call.
            if (!Sprite.onGround && !Sprite.inHazard) {
                if (player.hasFlag(1074790400)) {
                    this.setAnimation(0);
                    this.timer = 0;
                    this.posX = this.params[1];
                    this.posY = this.params[3];
                }
            } else {
                this.setAnimation(2);
            }
        } else if (this.animation == 2 && this.hasFlag(1140850688)) {
            this.setAnimation(0);
            this.timer = 0;
            this.posX = this.params[1];
            this.posY = this.params[3];
        }
        this.timer += this.getTimeStep();
    }

    /**
     * One routine covers both a firing sprite and moving strikers, chosen by animation number.
     * Animations 0 to 1 and 4 to 5 are two firing loops: wait params[0] ticks, then, when flag
     * 1140850688 shows, spawn with arguments 17 and 6 at this position, mirrored when
     * getDirection() is -1. Animations 2 and 6 move by speedX and strike the player. Animations 3
     * and 7 play out, then destroy the sprite.
     */
    private void updateShooter() {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.params[0] = this.getParam(16399);
            // A zero value for param 16400 is replaced by 20, so params[2] is never 0 after setup.
            this.params[2] = this.getParam(16400);
            if (this.getParam(16400) == 0) {
                this.params[2] = 20;
            }
            return;
        }
        this.claimNearest();
        this.updatePhysics();
        Player player = GameWorld.player;
        if (this.animation == 0) {
            if (this.timer > this.params[0]) {
                this.setAnimation(1);
                this.timer = 0;
            }
        } else if (this.animation == 1) {
            this.getBox(2, Sprite.boxA);
            if (this.hasFlag(1140850688)) {
                this.setAnimation(0);
                this.timer = 0;
                this.spawn(17, 6, this.getDirection() == -1, this.posX >> 8, this.posY >> 8);
            }
        } else if (this.animation == 2) {
            this.attackTarget(player);
            this.posX += this.speedX;
            // A player flag moves the sprite to animation 3, but an overlap with any sprite of
            // typeIndex 3 not in state 3 sets 7. The overlap test runs later, so it wins when both
            // happen on one update.
            if (player.hasFlag(1074790400)) {
                this.setAnimation(3);
            }
            Sprite sprite = null;
            // Walks the live sprite list from GameWorld.firstSprite through nextSprite until an
            // index below 0. The loop does not stop at the first overlap.
            int index = GameWorld.firstSprite;
            while (index >= 0) {
                sprite = GameWorld.sprites[index];
                if (sprite.typeIndex == 3 && sprite.state != 3 && this.overlaps(sprite)) {
                    this.setAnimation(7);
                }
                index = GameWorld.nextSprite[index];
            }
        } else if (this.animation == 3) {
            if (this.hasFlag(1140850688)) {
                this.destroy();
                this.setFlag(-2147483520);
            }
        } else if (this.animation == 4) {
            if (this.timer > this.params[0]) {
                this.setAnimation(5);
                this.timer = 0;
            }
        } else if (this.animation == 5) {
            this.getBox(2, Sprite.boxA);
            if (this.hasFlag(1140850688)) {
                this.setAnimation(4);
                this.timer = 0;
                this.spawn(17, 6, this.getDirection() == -1, this.posX >> 8, this.posY >> 8);
            }
        } else if (this.animation == 6) {
            this.attackTarget(player);
            this.posX += this.speedX;
            if (player.hasFlag(1074790400)) {
                this.setAnimation(7);
            }
            Sprite sprite = null;
            int index = GameWorld.firstSprite;
            while (index >= 0) {
                sprite = GameWorld.sprites[index];
                if (sprite.typeIndex == 3 && sprite.state != 3 && this.overlaps(sprite)) {
                    this.setAnimation(7);
                }
                index = GameWorld.nextSprite[index];
            }

            // Unlike animation 2, this movement also ends once the sprite leaves the view bounds
            // widened by 10 pixels.
            if (!this.isNearBounds(10)) {
                this.destroy();
                this.setFlag(-2147483520);
            }
        } else if (this.animation == 7) {
            if (this.hasFlag(1140850688)) {
                this.destroy();
                this.setFlag(-2147483520);
            }
        }
        this.timer += this.getTimeStep();
    }

    /**
     * Periodic hazard. Animation 0 waits params[0] ticks, then animation 1 strikes the player
     * through attackTarget until flag 1140850688 shows, after which timer restarts from 0.
     */
    private void updateToggle() {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.params[0] = this.getParam(16399);
            this.attributes[1] = this.getParam(16400);
            return;
        }
        Player player = GameWorld.player;
        if (this.animation == 0 && this.timer > this.params[0]) {
            this.setAnimation(this.animation + 1);
            this.timer = 0;
        }
        if (this.animation == 1) {
            this.attackTarget(player);
            if (this.hasFlag(1140850688)) {
                this.setAnimation(this.animation - 1);
                this.timer = 0;
            }
        }
        this.timer += this.getTimeStep();
    }

    /**
     * Block that falls when it loses ground. In state 0 it offers itself to the player as a
     * platform: mode 1 when the player is within 16 of its world box, mode 2 otherwise. It also
     * drives linked sprite params[0], which shows animation 8 while the block is off it and 9 once
     * they overlap. In state 2 the block falls, zeroing attributes[4] and setting flag 1074790400
     * on linked sprite params[1] while they overlap, until ground returns it to state 0 with
     * animation 1.
     */
    private void updateBlock() {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.params[0] = this.getParam(16399);
            this.params[1] = this.getParam(16400);
            this.settle();
            this.setState(0);
            return;
        }
        if (this.hasProperty(2)) {
            this.updatePhysics();
        }
        switch (this.state) {
            case 0: {
                this.getWorldBox(1, Sprite.boxB);
                if (!Sprite.onGround) {
                    this.setState(2);
                    this.setAnimation(2);
                    GameWorld.player.setPlatform(2, this);
                } else if (GameWorld.player.isWithin(this.posX, this.posY, Sprite.boxB, 16)) {
                    GameWorld.player.setPlatform(1, this);
                } else {
                    GameWorld.player.setPlatform(2, this);
                }
                // A params[0] of 0 or less means there is no linked sprite to drive.
                if (this.params[0] <= 0) break;
                Sprite sprite = this.findLinked(this.params[0], true);
                this.getBox(1, Sprite.boxA);
                sprite.getBox(1, Sprite.boxB);
                if (MathUtil.intersects(Sprite.boxA, Sprite.boxB)) {
                    // Animation 9 is set only when the linked sprite still shows 8, so it is not
                    // restarted on every update of overlap.
                    if (sprite.animation != 8) break;
                    sprite.setAnimation(9);
                    break;
                }
                sprite.setAnimation(8);
                break;
            }
            case 2: {
                if (this.params[1] > 0) {
                    Sprite sprite = this.findLinked(this.params[1], true);
                    this.getBox(1, Sprite.boxA);
                    sprite.getBox(1, Sprite.boxB);
                    if (MathUtil.intersects(Sprite.boxA, Sprite.boxB)) {
                        sprite.attributes[4] = 0;
                        sprite.setFlag(1074790400);
                    }
                }
                if (!Sprite.onGround) break;
                this.setState(0);
                this.setAnimation(1);
                break;
            }
            case 3: {
                if (!this.hasFlag(1140850688)) break;
                this.destroy();
            }
        }
    }

    /**
     * Any overlap copies the player's attributes[7] into attributes[6] and destroys the pickup at
     * once, without the animation wait that updateHealthPickup uses.
     */
    private void updateManaPickup() {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.setState(attackState);
            return;
        }
        Sprite sprite = GameWorld.player;
        if (this.overlaps(sprite)) {
            sprite.attributes[6] = sprite.attributes[7];
            this.destroy();
        }
    }

    /**
     * The starting animation sets the amount: 0 gives 500, 2 gives 100 and 4 gives 1000, each
     * capped at the player's attributes[5]. The animation then advances by one and the state
     * becomes recoverState, where the pickup waits for flag 1140850688 before destroying itself.
     */
    private void updateHealthPickup() {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.setState(attackState);
            return;
        }
        Sprite sprite = GameWorld.player;
        if (this.state == attackState && this.overlaps(sprite)) {
            if (this.animation == 0) {
                // Example: with attributes[4] = 800 and attributes[5] = 1000, the sum 1300 is
                // capped to 1000.
                sprite.attributes[4] += 500;
                sprite.attributes[4] = (sprite.attributes[4] >= sprite.attributes[5] ? sprite.attributes[5] : sprite.attributes[4]);
                // ++this.animation changes the field before setAnimation runs. The later tests
                // then see 1, 3 or 5, so at most one amount is paid per overlap.
                this.setAnimation(++this.animation);
                this.setState(recoverState);
            }
            if (this.animation == 2) {
                sprite.attributes[4] += 100;
                sprite.attributes[4] = (sprite.attributes[4] >= sprite.attributes[5] ? sprite.attributes[5] : sprite.attributes[4]);
                this.setAnimation(++this.animation);
                this.setState(recoverState);
            }
            if (this.animation == 4) {
                sprite.attributes[4] += 1000;
                sprite.attributes[4] = (sprite.attributes[4] >= sprite.attributes[5] ? sprite.attributes[5] : sprite.attributes[4]);
                this.setAnimation(++this.animation);
                this.setState(recoverState);
            }
        }
        if (this.state == recoverState && this.hasFlag(1140850688)) {
            this.destroy();
        }
    }

    /**
     * Animation 9 reaches the goal and disappears when the player touches it. Animation 10 calls
     * GameWorld.changeState(7) and disappears on its first update, touched or not. Any other
     * animation only tracks contact: flag -2147483640 mirrors touches(player) each update, and
     * timer grows by one step each time flag 1140850688 is found set together with it. Clearing
     * 1140850688 makes each such event count once.
     */
    private void updateTrap() {
        boolean touching = this.touches(GameWorld.player);
        if (this.animation == 9) {
            if (touching) {
                GameWorld.reachGoal();
                this.destroy();
            }
            return;
        }
        if (this.animation == 10) {
            GameWorld.changeState(7);
            this.destroy();
            return;
        }
        if (this.hasFlag(1140850688) && this.hasFlag(-2147483640)) {
            this.timer += this.getTimeStep();
            this.clearFlag(1140850688);
        }
        if (touching) {
            this.setFlag(-2147483640);
        } else {
            this.clearFlag(-2147483640);
        }
    }

    /**
     * Lets the player take hold of this zone. While the player's box meets the region box, the
     * zone copies its animation, direction and position, and the region's left, top and right
     * edges shifted into position units, into the player's grab fields. An animation 4 zone
     * catches only a player in state 20; any other zone catches only a player not already grabbed.
     */
    private void updateGrabZone() {
        if (this.hasFlag(1074266112)) {
            if (this.animation == 3) {
                Sprite.getRegionBox(this.regionId, Sprite.boxA);
                // The shift applies after the subtraction, so a region top of 100 gives posY = 99
                // << 8 = 25344, one pixel above the region.
                this.posY = (Sprite.boxA[1] - 1 << 8);
            }
            this.clearFlag(1074266112);
        }
        Player player = GameWorld.player;
        Sprite.getRegionBox(this.regionId, Sprite.boxA);
        if (this.animation == 3) {
            // For an animation 3 zone, the catch box is raised by 2 pixels on every update, after
            // the region box is fetched again.
            Sprite.boxA[1] = Sprite.boxA[1] - 2;
        }
        player.getBox(1, Sprite.boxB);
        if ((!player.grabbed && this.animation != 4 || this.animation == 4 && player.state == 20) && MathUtil.intersects(Sprite.boxA, Sprite.boxB)) {
            // An animation 3 zone ignores a player in state 5 or 6 whose box top is more than 20
            // pixels from the raised region top.
            if (this.animation == 3 && (player.state == 5 || player.state == 6) && Math.abs(Sprite.boxA[1] - Sprite.boxB[1]) > 20) {
                return;
            }
            player.grabbed = true;
            player.grabAnimation = this.animation;
            player.grabDirection = this.getDirection();
            player.grabX = this.posX;
            player.grabY = this.posY;
            player.grabLeft = Sprite.boxA[0] << 8;
            player.grabTop = Sprite.boxA[1] << 8;
            player.grabRight = Sprite.boxA[2] << 8;
        }
    }

    /**
     * Walking enemy that throws. Setup reads health into attributes[4] and ranges and timings into
     * params. A sprite starting on animation 14 becomes a moving object in state 11; any other
     * starts walking in state 1 with animation 5. Later updates handle hits first, then the state:
     * 1 walks params[1] and attacks when the player is within params[9], 2 throws at timer 10, 6
     * rests, 3 reacts to a hit, 7 falls, and 4 dies, paying attributes[14] score and bonus 5.
     */
    private void updateBandit() {
        if (this.hasFlag(1074266112)) {
            this.clearTexts();
            this.clearFlag(1074266112);
            this.attributes[4] = this.getParam(16401);
            this.attributes[1] = this.getParam(16399);
            this.params[1] = this.getParam(16402);
            this.params[9] = this.getParam(16403);
            this.params[0] = this.getParam(16400);
            this.params[5] = this.getParam(16404);
            this.attributes[10] = this.getParam(16405);
            this.attributes[14] = this.getParam(16406);
            this.attributes[2] = this.getParam(16407);
            if (this.animation != 14) {
                this.setState(1);
                this.setAnimation(5);
                this.settle();
            } else {
                this.setState(11);
                this.setAnimation(14);
                this.params[2] = 5;
            }
            return;
        }
        this.updateStatus();
        // Flag 1073742848 triggers onHit; updateSwitch sets this same flag on the sprites linked
        // to it.
        if (this.hasFlag(1073742848)) {
            this.onHit();
        }
        this.claimNearest();
        this.ageTexts();
        // Flag 1074790400 reports damage. The flag is cleared first so each hit is handled once;
        // health at or below 0 leads to state 4 with animation 12, otherwise to state 3.
        if (this.hasFlag(1074790400)) {
            this.clearFlag(1074790400);
            if (this.attributes[4] <= 0) {
                this.setState(4);
                this.setAnimation(12);
            } else {
                this.setState(3);
            }
        }
        if (this.hasProperty(2)) {
            this.updatePhysics();
        }
        // A hazard kills outright, but state 4 is excluded so the death animation is not restarted
        // on every update.
        if (Sprite.inHazard && this.state != 4) {
            this.setState(4);
            this.setAnimation(12);
        }
        Player player = GameWorld.player;
        switch (this.state) {
            case 1: {
                // When walk returns false, the bandit turns round and plays animation 5 without
                // checking for the player.
                if (this.walk(this.params[1])) {
                    if (this.canHitTarget(this.params[9])) {
                        if (!this.isFacing(player)) {
                            this.faceTowards(player);
                        }
                        this.setState(2);
                        if (MathUtil.random(0, 100) < 50) {
                            this.setAnimation(7);
                        } else {
                            this.setAnimation(8);
                        }
                    }
                    // Hitting a wall turns the bandit around, but losing the floor makes it fall
                    // (state 7) instead of turning.
                    if (Sprite.hitWall) {
                        this.setAnimation(5);
                        this.turnAround();
                    }
                    if (!Sprite.hasFloor) {
                        this.setState(7);
                        this.setAnimation(9);
                    }
                    break;
                }
                this.turnAround();
                this.setAnimation(5);
                break;
            }
            case 2: {
                this.attackTarget(player);
                this.getBox(2, Sprite.boxA);
                Sprite sprite = null;
                // The throw fires only on the update where timer equals 10, counted by the ++ at
                // the end of this method. The spawned sprite is mirrored like the shooter's, and
                // launch is called on it at once.
                if (Sprite.boxA != null && this.timer == 10) {
                    sprite = this.spawn(14, 14, this.getDirection() == -1, this.posX >> 8, this.posY >> 8);
                    sprite.launch();
                }
                if (this.hasFlag(1140850688)) {
                    this.setState(6);
                    this.setAnimation(6);
                    break;
                }
                break;
            }
            case 3: {
                if (!this.hasFlag(1140850688)) break;
                if (this.animation == 2) {
                    this.setState(10);
                    this.setAnimation(10);
                    break;
                }
                this.setState(1);
                this.setAnimation(5);
                break;
            }
            case 4: {
                if (!this.hasFlag(1140850688)) break;
                this.destroy();
                this.setFlag(-2147483520);
                GameWorld.player.addScore(this.attributes[14]);
                Player.addBonus(5);
                break;
            }
            case 6: {
                // Rest ends after 24 updates, or sooner when Sprite.stopped is set. The floor
                // check runs last, so losing the floor overrides both and starts a fall.
                if (this.timer > 24) {
                    this.setState(1);
                    this.setAnimation(5);
                }
                if (Sprite.stopped) {
                    this.setState(1);
                    this.setAnimation(5);
                }
                if (!Sprite.hasFloor) {
                    this.setState(7);
                    this.setAnimation(9);
                }
                break;
            }
            // A bandit that falls dies on landing, unlike swordsmen and lancers, which land into
            // state 10.
            case 7: {
                if (!Sprite.onGround) break;
                this.setState(4);
                this.setAnimation(12);
                break;
            }
            case 9: {
                if (!this.hasFlag(1140850688)) break;
                this.setState(1);
                this.setAnimation(5);
                break;
            }
            case 10: {
                if (this.hasFlag(1140850688)) {
                    this.setState(9);
                    this.setAnimation(11);
                }
                if (!Sprite.hasFloor) {
                    this.setState(7);
                    this.setAnimation(9);
                }
                break;
            }
            case 11: {
                this.attackTarget(player);
                this.posX += this.speedX;
                // The moving object lasts only while the player lacks flag 1074790400 and the
                // object stays within 10 pixels of the view.
                if (!player.hasFlag(1074790400) && this.isNearBounds(10)) break;
                this.destroy();
                this.setFlag(-2147483520);
            }
        }
        // Here timer counts updates, not getTimeStep units as in the floor, rock, shooter and
        // toggle routines.
        ++this.timer;
    }

    /**
     * Melee enemy whose mode is read into params[0]. Modes 0, 1, 2 and 4 start in state 12 and
     * wait until the player is within params[4]. They then walk (state 1), attack with a near
     * range params[3] or a far range params[9] (state 2), rest for params[5] updates (state 6),
     * and recover from hits through states 3, 10 and 9. Mode 3 starts in state 0 on animation 4
     * without settle, and a lethal hit sends it to state 7 instead of 4.
     */
    private void updateSwordsman() {
        if (this.hasFlag(1074266112)) {
            this.clearTexts();
            this.clearFlag(1074266112);
            this.attributes[4] = this.getParam(16401);
            this.attributes[1] = this.getParam(16399);
            this.params[1] = this.getParam(16402);
            this.params[4] = this.getParam(16409);
            this.params[9] = this.getParam(16403);
            this.params[3] = this.getParam(16404);
            this.params[0] = this.getParam(16400);
            this.params[5] = this.getParam(16405);
            this.attributes[10] = this.getParam(16406);
            this.attributes[14] = this.getParam(16407);
            this.attributes[2] = this.getParam(16408);
            if (this.params[0] == 2) {
                this.setState(12);
            } else if (this.params[0] == 0 || this.params[0] == 1 || this.params[0] == 4) {
                this.setState(12);
            } else if (this.params[0] == 3) {
                this.setState(0);
                this.setAnimation(4);
            }
            if (this.params[0] != 3) {
                this.settle();
            }
            return;
        }
        if (this.hasFlag(1073742848)) {
            this.onHit();
        }
        this.claimNearest();
        this.ageTexts();
        this.updateStatus();
        // Hits are ignored once the sprite is dying. A hit it survives switches to state 3 only
        // from states other than 4, 7, 10 and 3, so those states finish their own sequence.
        if (this.hasFlag(1074790400) && this.state != 4) {
            this.clearFlag(1074790400);
            if (this.attributes[4] <= 0) {
                if (this.params[0] != 3) {
                    this.setState(4);
                    this.setAnimation(13);
                } else {
                    this.setState(7);
                    this.setAnimation(11);
                }
            } else if (this.state != 4 && this.state != 7 && this.state != 10 && this.state != 3) {
                this.setState(3);
            }
        }
        if (Sprite.inHazard && this.state != 4) {
            this.setState(4);
            this.setAnimation(13);
        }
        // Physics runs after the hit and hazard checks and before the state switch reads
        // Sprite.onGround and the other static results.
        this.updatePhysics();
        Player player = GameWorld.player;
        // Only modes 0, 1, 2 and 4 run the state machine and advance timer; in mode 3 the update
        // ends after physics.
        if (this.params[0] == 0 || this.params[0] == 1 || this.params[0] == 2 || this.params[0] == 4) {
            switch (this.state) {
                case 0: {
                    // The near range params[3] is tried first and wins when both ranges reach the
                    // player. Example: params[3] = 40 and params[9] = 120, with the player 90
                    // pixels away on the checked side: the near test fails and the far test picks
                    // animation 8.
                    if (this.canHitTarget(this.params[3])) {
                        if (!this.isFacing(player)) {
                            this.faceTowards(player);
                        }
                        this.setState(2);
                        if (MathUtil.random(0, 100) < 50) {
                            this.setAnimation(7);
                            break;
                        }
                        this.setAnimation(9);
                        GameWorld.startEffect(3, 1000);
                        break;
                    }
                    if (!this.canHitTarget(this.params[9])) break;
                    if (!this.isFacing(player)) {
                        this.faceTowards(player);
                    }
                    this.setState(2);
                    this.setAnimation(8);
                    break;
                }
                case 1: {
                    if (this.walk(this.params[1])) {
                        if (this.canHitTarget(this.params[3])) {
                            if (!this.isFacing(player)) {
                                this.faceTowards(player);
                            }
                            this.setState(2);
                            if (MathUtil.random(0, 100) < 50) {
                                this.setAnimation(7);
                            } else {
                                this.setAnimation(9);
                                GameWorld.startEffect(3, 1000);
                            }
                        } else if (this.canHitTarget(this.params[9])) {
                            if (!this.isFacing(player)) {
                                this.faceTowards(player);
                            }
                            this.setState(2);
                            this.setAnimation(8);
                        }
                        // Unlike the bandit, a wall or no floor ahead both just turn the swordsman
                        // round.
                        if (!Sprite.hitWall && Sprite.floorAhead) break;
                        this.setAnimation(5);
                        this.turnAround();
                        break;
                    }
                    this.turnAround();
                    this.setAnimation(5);
                    break;
                }
                case 2: {
                    this.attackTarget(player);
                    // Once flag 1140850688 shows, a roll below 20 keeps the sprite in state 2 for
                    // this update; otherwise it goes to state 6 to rest.
                    if (!this.hasFlag(1140850688) || MathUtil.random(0, 100) < 20) break;
                    this.setState(6);
                    this.setAnimation(6);
                    break;
                }
                case 3: {
                    if (!this.hasFlag(1140850688)) break;
                    this.clearFlag(1074790400);
                    if (this.animation == 2) {
                        this.setState(10);
                        this.setAnimation(10);
                    } else {
                        this.setState(1);
                        this.setAnimation(5);
                    }
                    // The onGround test comes after the choice, so a swordsman in the air ends in
                    // state 7 whichever animation the hit used.
                    if (Sprite.onGround) break;
                    this.setState(7);
                    this.setAnimation(11);
                    break;
                }
                case 4: {
                    if (!this.hasFlag(1140850688)) break;
                    this.destroy();
                    this.setFlag(-2147483520);
                    // Dying sets Enemy.triggered, which releases a boss waiting in updateBoss's
                    // state 6.
                    Enemy.triggered = true;
                    GameWorld.player.addScore(this.attributes[14]);
                    Player.addBonus(5);
                    break;
                }
                case 6: {
                    // Resting ends once timer passes params[5], but leaving the ground cuts it
                    // short into state 7.
                    if (this.timer > this.params[5]) {
                        this.setState(1);
                        this.setAnimation(5);
                    }
                    if (Sprite.onGround) break;
                    this.setState(7);
                    this.setAnimation(11);
                    break;
                }
                case 7: {
                    if (!Sprite.onGround) break;
                    this.setState(10);
                    this.setAnimation(10);
                    break;
                }
                case 9: {
                    if (!this.hasFlag(1140850688)) break;
                    this.setState(1);
                    this.setAnimation(5);
                    break;
                }
                case 10: {
                    if (!this.hasFlag(1140850688)) break;
                    this.setState(9);
                    this.setAnimation(12);
                    break;
                }
                case 12: {
                    // State 12 is the idle start. canHitTarget with params[4] also requires the
                    // player on the side given by flag -2147483647 and a line of sight, so a
                    // sprite turned away is not woken by this check.
                    if (!this.canHitTarget(this.params[4])) break;
                    this.setState(1);
                    this.setAnimation(5);
                }
            }
            ++this.timer;
        }
    }

    /**
     * Setup reads the same param ids into the same slots as updateSwordsman, so types 13, 25 and
     * 46 take the same level data layout as type 29. The near attack always plays animation 7 with
     * no screen effect. Hit recovery uses animations 9, 10 and 11, and death uses 12.
     */
    private void updateLancer() {
        if (this.hasFlag(1074266112)) {
            this.clearTexts();
            this.clearFlag(1074266112);
            this.attributes[4] = this.getParam(16401);
            this.attributes[1] = this.getParam(16399);
            this.params[1] = this.getParam(16402);
            this.params[4] = this.getParam(16409);
            this.params[9] = this.getParam(16403);
            this.params[3] = this.getParam(16404);
            this.params[0] = this.getParam(16400);
            this.params[5] = this.getParam(16405);
            this.attributes[10] = this.getParam(16406);
            this.attributes[14] = this.getParam(16407);
            this.attributes[2] = this.getParam(16408);
            if (this.params[0] == 2) {
                this.setState(12);
            } else if (this.params[0] == 0 || this.params[0] == 1 || this.params[0] == 4) {
                this.setState(12);
            } else if (this.params[0] == 3) {
                this.setState(0);
                this.setAnimation(4);
            }
            if (this.params[0] != 3) {
                this.settle();
            }
            return;
        }
        if (this.hasFlag(1073742848)) {
            this.onHit();
        }
        this.claimNearest();
        this.ageTexts();
        this.updateStatus();
        if (this.hasFlag(1074790400) && this.state != 4) {
            this.clearFlag(1074790400);
            if (this.attributes[4] <= 0) {
                if (this.params[0] != 3) {
                    this.setState(4);
                    this.setAnimation(12);
                } else {
                    this.setState(7);
                    this.setAnimation(10);
                }
            } else if (this.state != 4 && this.state != 7 && this.state != 10 && this.state != 3) {
                this.setState(3);
            }
        }
        if (Sprite.inHazard && this.state != 4) {
            this.setState(4);
            this.setAnimation(12);
        }
        this.updatePhysics();
        Player player = GameWorld.player;
        // The lancer follows the same mode rules as updateSwordsman, with shifted animation numbers
        // and no Enemy.triggered on death.
        if (this.params[0] == 0 || this.params[0] == 1 || this.params[0] == 2 || this.params[0] == 4) {
            switch (this.state) {
                case 0: {
                    if (this.canHitTarget(this.params[3])) {
                        if (!this.isFacing(player)) {
                            this.faceTowards(player);
                        }
                        this.setState(2);
                        this.setAnimation(7);
                        break;
                    }
                    if (!this.canHitTarget(this.params[9])) break;
                    if (!this.isFacing(player)) {
                        this.faceTowards(player);
                    }
                    this.setState(2);
                    this.setAnimation(8);
                    break;
                }
                case 1: {
                    if (this.walk(this.params[1])) {
                        if (this.canHitTarget(this.params[3])) {
                            if (!this.isFacing(player)) {
                                this.faceTowards(player);
                            }
                            this.setState(2);
                            this.setAnimation(7);
                        } else if (this.canHitTarget(this.params[9])) {
                            if (!this.isFacing(player)) {
                                this.faceTowards(player);
                            }
                            this.setState(2);
                            this.setAnimation(8);
                        }
                        if (Sprite.hitWall || !Sprite.floorAhead) {
                            this.setAnimation(5);
                            this.turnAround();
                        }
                        break;
                    }
                    this.turnAround();
                    this.setAnimation(5);
                    break;
                }
                case 2: {
                    this.attackTarget(player);
                    if (!this.hasFlag(1140850688) || MathUtil.random(0, 100) < 20) break;
                    this.setState(6);
                    this.setAnimation(6);
                    break;
                }
                case 3: {
                    if (!this.hasFlag(1140850688)) break;
                    this.clearFlag(1074790400);
                    if (this.animation == 2) {
                        this.setState(10);
                        this.setAnimation(9);
                    } else {
                        this.setState(1);
                        this.setAnimation(5);
                    }
                    if (Sprite.onGround) break;
                    this.setState(7);
                    this.setAnimation(10);
                    break;
                }
                case 4: {
                    if (!this.hasFlag(1140850688)) break;
                    this.destroy();
                    this.setFlag(-2147483520);
                    GameWorld.player.addScore(this.attributes[14]);
                    Player.addBonus(5);
                    break;
                }
                case 6: {
                    if (this.timer > this.params[5]) {
                        this.setState(1);
                        this.setAnimation(5);
                    }
                    if (Sprite.onGround) break;
                    this.setState(7);
                    this.setAnimation(10);
                    break;
                }
                case 7: {
                    if (!Sprite.onGround) break;
                    this.setState(10);
                    this.setAnimation(9);
                    break;
                }
                case 9: {
                    if (!this.hasFlag(1140850688)) break;
                    this.setState(1);
                    this.setAnimation(5);
                    break;
                }
                case 10: {
                    if (!this.hasFlag(1140850688)) break;
                    this.setState(9);
                    this.setAnimation(11);
                    break;
                }
                case 12: {
                    if (!this.canHitTarget(this.params[4])) break;
                    this.setState(1);
                    this.setAnimation(5);
                    break;
                }
            }
            ++this.timer;
        }
    }

    // Activates once the player enters the area, then updates the player's zone flags while inside it.
    private void updateSwitch() {
        // Until the player's box first meets the area, nothing runs, not even setup, so the params
        // stay unread and the camera untouched.
        GameWorld.getArea(this.regionId, Sprite.boxA);
        GameWorld.player.getBox(1, Sprite.boxB);
        if (!this.active && !MathUtil.intersects(Sprite.boxA, Sprite.boxB)) {
            return;
        }
        if (!this.active) {
            this.active = !this.active;
        }
        if (this.hasFlag(1074266112)) {
            this.params[0] = this.getParam(16399);
            this.params[1] = this.getParam(16400);
            this.params[2] = this.getParam(16401);
            this.params[3] = this.getParam(16402);
            this.params[5] = this.getParam(16403);
            // params[5] = 1 sets the static Player.cameraLocked and any other value clears it. Any
            // non-zero params[5] also makes the area wait on its linked sprites below.
            if (this.params[5] == 1) {
                Player.cameraLocked = true;
            } else {
                Player.cameraLocked = false;
            }
            this.params[6] = this.getParam(16404);
            this.params[7] = this.getParam(16405);
            this.params[8] = this.getParam(16406);
            this.params[9] = this.getParam(16407);
            // params[6] to params[9] hold up to four sprite ids, where a negative id means none.
            // Each linked sprite loses flag -2147483646 and gains 1073742848, the flag the enemy
            // routines answer with onHit.
            for (int i = 0; i < 4; ++i) {
                if (this.params[6 + i] < 0) continue;
                Sprite sprite = this.findById(this.params[6 + i]);
                sprite.clearFlag(-2147483646);
                sprite.setFlag(1073742848);
            }
            this.clearFlag(1074266112);
        } else if (this.params[5] != 0) {
            // The area is released once none of its linked sprites is alive.
            boolean flag = true;
            for (int i = 0; i < 4; ++i) {
                Sprite sprite;
                // An id counts as alive only if it is non-negative, has a slot in spriteSlots,
                // that slot holds a sprite, and the sprite's attributes[4] is above 0.
                if (this.params[6 + i] < 0 || GameWorld.spriteSlots[this.params[6 + i]] < 0 || (sprite = GameWorld.sprites[GameWorld.spriteSlots[this.params[6 + i]]]) == null || sprite.attributes[4] <= 0) continue;
                flag = false;
                break;
            }
            if (flag) {
                // After removal, both lock params are zeroed and cameraFlags is cleared, so the
                // camera fields this area set are reset.
                this.remove(false);
                GameWorld.player.cameraFlags = 0;
                this.params[0] = 0;
                this.params[1] = 0;
                return;
            }
        }
        GameWorld.getArea(this.regionId, Sprite.boxA);
        GameWorld.player.getBox(1, Sprite.boxB);
        if (!MathUtil.intersects(Sprite.boxA, Sprite.boxB)) {
            // Leaving the area deactivates only a params[5] = 0 area that locks an axis. A waiting
            // area stays active while the player is outside, and areas without a lock leave
            // cameraFlags as they are.
            if (this.params[5] == 0 && (this.params[0] != 0 || this.params[1] != 0)) {
                this.active = false;
                GameWorld.player.cameraFlags = 0;
            }
            return;
        }
        GameWorld.getArea(this.regionId, Sprite.boxA);
        // With no axis lock, params[2] and params[3] are packed into cameraFlags: the low 4 bits
        // of params[2] go to bits 8 to 11 and those of params[3] to bits 0 to 3. Example:
        // params[2] = 3 and params[3] = 5 add 0x305.
        if (this.params[0] == 0 && this.params[1] == 0) {
            Player player = GameWorld.player;
            player.cameraFlags |= (this.params[2] & 0xF) << 8;
            player.cameraFlags |= this.params[3] & 0xF;
        } else if (this.params[0] != 0 && this.params[1] != 0) {
            // With both axes set, the camera locks to this sprite's pixel position, and the X
            // range is limited to the area's left and right edges.
            Sprite.cameraLockX = this.posX >> 8;
            Sprite.cameraMinX = Sprite.boxA[0];
            Sprite.cameraMaxX = Sprite.boxA[2];
            Sprite.cameraLockY = this.posY >> 8;
            GameWorld.player.cameraFlags |= 33554432;
        } else if (this.params[0] != 0) {
            GameWorld.player.cameraFlags |= 16777216;
            Sprite.cameraLockX = this.posX >> 8;
        } else if (this.params[1] != 0) {
            GameWorld.player.cameraFlags |= 134217728;
            Sprite.cameraLockY = this.posY >> 8;
        }
        // The area's animation number is ORed in from bit 24 up on every update while the player
        // is inside.
        GameWorld.player.cameraFlags |= this.animation << 24;
    }

    /**
     * Shared strike for traps, projectiles and enemies: nothing happens unless this is an attack
     * frame and hitTest finds the player. A landed hit sets flag 1082130432 on the player before
     * dealDamage, then calls onAttackLanded.
     */
    private void attackTarget(Player player) {
        if (!this.isAttackFrame() || !this.hitTest(player)) {
            return;
        }
        player.setFlag(1082130432);
        this.dealDamage(player);
        this.onAttackLanded();
    }

    // Registers this sprite as the player's nearest one on its side, unless a closer one is already set.
    private void claimNearest() {
        Player player = GameWorld.player;
        // Compares centres: (bounds[0] + bounds[2]) << 7 is the midpoint in position units. For
        // example, bounds 0 and 16 give 2048, that is 8 pixels.
        boolean isLeft = this.posX + (this.bounds[2] + this.bounds[0] << 7) < player.posX + (player.bounds[2] + player.bounds[0] << 7);
        Sprite sprite = isLeft ? player.nearestLeft : player.nearestRight;
        if (sprite != null) {
            // Distances are measured between position points, not centres, and a sprite already
            // held at an equal distance keeps its place.
            if (MathUtil.distance(player.posX - sprite.posX, player.posY - sprite.posY) <= MathUtil.distance(player.posX - this.posX, player.posY - this.posY)) {
                return;
            }
        }
        if (isLeft) {
            player.nearestLeft = this;
        } else {
            player.nearestRight = this;
        }
    }

    /**
     * Empties every slot by zeroing its tag only; ages and coordinates keep their values.
     */
    private void clearTexts() {
        for (int i = 0; i < this.floatingTexts.length; ++i) {
            this.floatingTexts[i][0] = 0;
        }
    }

    /**
     * A non-empty slot expires once its age count reaches 8.
     */
    private void ageTexts() {
        for (int i = 0; i < this.floatingTexts.length; ++i) {
            if (this.floatingTexts[i][0] == 0) continue;
            ++this.textAges[i];
            if (this.textAges[i] < 8) continue;
            this.floatingTexts[i][0] = 0;
        }
    }

    /**
     * Resets the clip to 240 by 320 before drawing. Tag 65280 draws hitValues[0] in the large font
     * 70 pixels above the stored y. Tag 0xFF0000 draws it in the small font, starting 50 pixels
     * above and rising 10 per age count, so age 3 sits 80 above.
     */
    private void drawTexts(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        for (int i = 0; i < this.floatingTexts.length; ++i) {
            if (this.floatingTexts[i][0] == 0) continue;
            if (this.floatingTexts[i][0] == 65280) {
                GameWorld.drawText(graphics, "" + this.hitValues[0], GameWorld.largeFont, this.floatingTexts[i][1], this.floatingTexts[i][2] - 70, 10, 15);
                continue;
            }
            if (this.floatingTexts[i][0] != 0xFF0000) continue;
            GameWorld.drawText(graphics, "" + this.hitValues[0], GameWorld.smallFont, this.floatingTexts[i][1], this.floatingTexts[i][2] - this.textAges[i] * 10 - 50, 8, 12);
        }
    }

    /**
     * Draws nothing without a sprite set. Position becomes screen pixels by dropping the 8
     * fraction bits and subtracting the camera, so posX 25600 with cameraX 40 lands at x 60. Flag
     * -2147483647, the same flag canHitTarget reads for the side check, is passed to draw, and the
     * overlay sits 10 pixels above bounds[1].
     */
    public final void render(Graphics graphics) {
        if (this.spriteSetIndex < 0) {
            return;
        }
        SpriteSet spriteSet = SpriteSet.sets[this.spriteSetIndex];
        int screenX = (this.posX >> 8) - GameWorld.cameraX;
        int screenY = (this.posY >> 8) - GameWorld.cameraY;
        spriteSet.draw(graphics, this.animation, this.frame, screenX, screenY, this.hasFlag(-2147483647));
        this.drawOverlay(graphics, screenX, screenY - this.bounds[1] - 10);
        this.drawTexts(graphics);
    }

    /**
     * Only Sprite.sharedData and an empty second block are returned, so none of the per-enemy
     * fields in this class is saved.
     */
    public final byte[][] getSaveData() {
        return new byte[][]{Sprite.sharedData, new byte[0]};
    }

    /**
     * Tests the position against GameWorld.viewBounds widened by margin pixels on every side, with
     * edges counting as inside. The shift applies after the subtraction, so with viewBounds[0] = 0
     * and margin 10 the left limit is -10 << 8 = -2560.
     */
    private boolean isNearBounds(int margin) {
        if (this.posX >= GameWorld.viewBounds[0] - margin << 8 && this.posX <= GameWorld.viewBounds[2] + margin << 8 && this.posY >= GameWorld.viewBounds[1] - margin << 8 && this.posY <= GameWorld.viewBounds[3] + margin << 8) {
            return true;
        }
        return false;
    }

    /**
     * True only when range is positive; the player stands on the side matching flag -2147483647;
     * the vertical gap from a point 30 pixels above this sprite is under 63; there is line of
     * sight to one of two points on the player, offset by its getParam(3) and getParam(1); and the
     * horizontal gap is at most range. Example: this sprite at x 100, player at x 130, range 40:
     * the gap of 30 passes.
     */
    private boolean canHitTarget(int range) {
        if (range <= 0) {
            return false;
        }
        Sprite sprite = GameWorld.player;
        int x = this.posX >> 8;
        int y = this.posY >> 8;
        int targetX = sprite.posX >> 8;
        int targetY = sprite.posY >> 8;
        y -= 30;
        if (x > targetX != this.hasFlag(-2147483647)) {
            return false;
        }
        if (Math.abs(targetY - y) >= 63) {
            return false;
        }
        if (!Sprite.hasLineOfSight(x, y, targetX, targetY + sprite.getParam(3)) && !Sprite.hasLineOfSight(x, y, targetX, targetY + sprite.getParam(1))) {
            return false;
        }
        if (Math.abs(x - targetX) <= range) {
            return true;
        }
        return false;
    }

    /**
     * Boss that teleports between the five spawnPoints. State 0 waits for flag 1140850688, asks
     * pickSlot for a slot, and either attacks from where it stands (state 4) or vanishes (state 1,
     * animation 6). State 1 moves and sets facing by slot, state 2 picks an attack, state 4 sets
     * released or summons, state 3 moves away after a hit, and state 5 calls
     * GameWorld.changeState(7).
     */
    private void updateBoss() {
        // Setup marks the boss fight active and copies one health value into attributes[4],
        // attributes[5] and both GameWorld boss fields. params[0] keeps the sprite id summoned by
        // choice 3.
        if (this.hasFlag(1074266112)) {
            GameWorld.bossActive = true;
            short[] stats = this.attributes;
            short health = this.getParam(16399);
            stats[4] = health;
            stats[5] = health;
            GameWorld.bossMaxHealth = health;
            GameWorld.bossHealth = health;
            this.params[0] = this.getParam(16400);
            this.clearFlag(1074266112);
            this.slot = 4;
            this.setState(0);
            return;
        }
        this.updateStatus();
        if (this.hasFlag(1073742848)) {
            this.onHit();
        }
        this.claimNearest();
        this.ageTexts();
        // A lethal hit clamps health to 0, so the mirrored GameWorld.bossHealth reads 0 after it,
        // and sets flag 1075838976 together with state 5.
        if (this.hasFlag(1074790400)) {
            this.clearFlag(1074790400);
            if (this.attributes[4] <= 0) {
                this.setState(5);
                this.setFlag(1075838976);
                this.setAnimation(5);
                this.attributes[4] = 0;
            } else {
                this.setState(3);
            }
        }
        if (this.hasProperty(2)) {
            this.updatePhysics();
        }
        if (Sprite.inHazard && this.state != 5) {
            this.setState(5);
            this.setAnimation(5);
        }
        // Mirrored on every update, so GameWorld.bossHealth follows both hits and the boss's own
        // heals.
        GameWorld.bossHealth = this.attributes[4];
        switch (this.state) {
            case 0: {
                if (!this.hasFlag(1140850688)) break;
                int next = Enemy.pickSlot(this.slot);
                if (next == this.slot) {
                    this.setState(4);
                    // Below-half test without division: health 499 of 1000 gives 998 < 1000, which
                    // is true; 500 gives 1000, which is false. Under half health at the centre
                    // slot always means the summon, choice 3.
                    if (this.slot == 4 && this.attributes[4] * 2 < this.attributes[5]) {
                        Enemy.choice = 3;
                    } else {
                        Enemy.choice = MathUtil.random(0, 2);
                        if (this.attributes[4] * 2 < this.attributes[5] && MathUtil.random(0, 100) < 30) {
                            // Choice 4 heals by 100. updateHealthPickup caps its own health gains
                            // at attributes[5], but this addition has no cap.
                            this.attributes[4] += 100;
                            Enemy.choice = 4;
                        }
                        // Choices 0 to 2 map to animations 8 to 10, and the heal choice 4 maps to
                        // 12.
                        this.setAnimation(8 + Enemy.choice);
                    }
                } else {
                    this.slot = next;
                    this.setState(1);
                    this.setAnimation(6);
                }
                return;
            }
            case 1: {
                if (!this.hasFlag(1140850688)) break;
                // Tile coordinates become pixel centres here; for example, slot 1's {18, 17} gives
                // (296, 280). Left-hand slots 0 and 2 face direction 1, and the rest, including
                // the centre, face -1.
                this.moveTo(Enemy.spawnPoints[this.slot][0] * 16 + 8, Enemy.spawnPoints[this.slot][1] * 16 + 8);
                if (this.slot == 0 || this.slot == 2) {
                    this.setDirection(1);
                } else {
                    this.setDirection(-1);
                }
                this.setState(2);
                this.setAnimation(7);
                return;
            }
            case 2: {
                if (!this.hasFlag(1140850688)) break;
                this.setState(4);
                if (this.slot == 4 && this.attributes[4] * 2 < this.attributes[5]) {
                    Enemy.choice = 3;
                } else {
                    Enemy.choice = MathUtil.random(0, 2);
                    if (this.attributes[4] * 2 < this.attributes[5] && MathUtil.random(0, 100) < 30) {
                        this.attributes[4] += 100;
                        Enemy.choice = 4;
                    }
                }
                // On this path choice 3 plays animation 11.
                this.setAnimation(8 + Enemy.choice);
                return;
            }
            case 3: {
                if (!this.hasFlag(1140850688)) break;
                // A hit always sends the boss through state 1, even when pickSlot returns the slot
                // it already holds.
                this.slot = Enemy.pickSlot(this.slot);
                this.setState(1);
                this.setAnimation(6);
                return;
            }
            case 4: {
                // Choice 3 summons the sprite whose id was read into params[0] at slot 4's centre.
                // The boss then waits in state 6 until Enemy.triggered is set, which happens when
                // a type 29 enemy finishes its death state in updateSwordsman.
                if (Enemy.choice == 3) {
                    if (!this.hasFlag(1140850688)) break;
                    short centerX = (short) (Enemy.spawnPoints[4][0] * 16 + 8);
                    short centerY = (short) (Enemy.spawnPoints[4][1] * 16 + 8);
                    // The summoned sprite is placed at slot 4's centre, (152, 296), shifted into
                    // position units.
                    Sprite.spawnById(this.params[0], centerX << 8, centerY << 8, true);
                    this.setState(6);
                    this.setAnimation(13);
                    return;
                }
                if (!this.hasFlag(1140850688)) break;
                // Only choices 0 to 2 set released. updateHelper turns that into animation choice +
                // 1 on the first updateHelper to see it.
                if (Enemy.choice <= 2) {
                    Enemy.released = true;
                }
                this.setState(0);
                this.setAnimation(4);
                return;
            }
            case 5: {
                // Death calls changeState(7), then pays bonus 5 and the attributes[14] score like
                // the other enemies.
                if (!this.hasFlag(1140850688)) break;
                this.destroy();
                GameWorld.changeState(7);
                Player.addBonus(5);
                GameWorld.player.addScore(this.attributes[14]);
                return;
            }
            case 6: {
                // Enemy.triggered is consumed here, so one death frees one waiting boss, which
                // then moves as it does after a hit.
                if (!Enemy.triggered) break;
                Enemy.triggered = false;
                this.slot = Enemy.pickSlot(this.slot);
                this.setState(1);
                this.setAnimation(6);
            }
        }
    }

    /**
     * Returns the boss's next slot from its current slot and which side of slot 4 the player
     * stands on. A side slot whose side the player is not on keeps its current slot, and
     * updateBoss reads that as "attack from here". Slot 4 always returns a side slot and never
     * 4.
     */
    private static int pickSlot(int current) {
        int result = current;
        // s is the centre slot's pixel x, 9 * 16 + 8 = 152, and the player's side is judged
        // against it.
        short s = (short) (Enemy.spawnPoints[4][0] * 16 + 8);
        switch (result) {
            case 0: 
            case 2: {
                // From a left slot the boss moves only when the player is left of 152. Example: a
                // player at x 90 is 62 away, more than 48, so a roll below 30 picks 1, below 60
                // picks 3, and otherwise the centre 4. At x 120, 32 away, a roll against 50 picks
                // 1 or 3.
                if (s > GameWorld.player.posX >> 8) {
                    if (s - (GameWorld.player.posX >> 8) > 48) {
                        int roll = MathUtil.random(0, 100);
                        if (roll < 30) {
                            result = 1;
                            break;
                        }
                        if (roll < 60) {
                            result = 3;
                            break;
                        }
                        result = 4;
                        break;
                    }
                    if (MathUtil.random(0, 100) < 50) {
                        result = 1;
                        break;
                    }
                    result = 3;
                }
                break;
            }
            case 1: 
            case 3: {
                // Mirror of the left case: from a right slot the boss moves only when the player
                // is right of 152, and the centre is possible only beyond x 200.
                if (s < GameWorld.player.posX >> 8) {
                    if ((GameWorld.player.posX >> 8) - s > 48) {
                        int roll = MathUtil.random(0, 100);
                        if (roll < 30) {
                            result = 0;
                            break;
                        }
                        if (roll < 60) {
                            result = 2;
                            break;
                        }
                        result = 4;
                        break;
                    }
                    if (MathUtil.random(0, 100) < 50) {
                        result = 0;
                        break;
                    }
                    result = 2;
                }
                break;
            }
            case 4: {
                // From the centre the boss goes to the side away from the player. A player right
                // of 152 sends it to slot 0 or 2; otherwise, including at exactly 152, it goes to
                // 1 or 3.
                if (s < GameWorld.player.posX >> 8) {
                    if (MathUtil.random(0, 100) < 50) {
                        result = 0;
                        break;
                    }
                    result = 2;
                    break;
                }
                if (MathUtil.random(0, 100) < 50) {
                    result = 1;
                    break;
                }
                result = 3;
            }
        }
        return result;
    }

    /**
     * Idles in state 0 with animation 0 until released is set. Then it strikes the player through
     * attackTarget on each update of state 1, and returns to state 0 and animation 0 once flag
     * 1140850688 shows.
     */
    private void updateHelper() {
        if (this.hasFlag(1074266112)) {
            this.attributes[1] = this.getParam(16400);
            this.clearFlag(1074266112);
            this.setState(0);
            this.setAnimation(0);
            return;
        }
        Player player = GameWorld.player;
        switch (this.state) {
            case 0: {
                if (!Enemy.released) break;
                Enemy.released = false;
                this.setState(1);
                this.setAnimation(Enemy.choice + 1);
                return;
            }
            case 1: {
                this.attackTarget(player);
                if (!this.hasFlag(1140850688)) break;
                this.setState(0);
                this.setAnimation(0);
            }
        }
    }
}
