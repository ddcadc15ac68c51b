/*
 * Runs one fighter sprite's per-tick animation and motion from the shared LayoutTables data.
 * setCharacterType loads the per-type indices, speeds and timers, and must run before tick, which
 * indexes the tables with them. Each tick, resolveAction turns the requested state into an action
 * and pose. updateState then uses the priority and cancel tables to decide whether beginPose
 * restarts the pose before advanceFrame steps the frame sequence, moves the sprite and recomputes
 * its bounds. beginPose seeds frameRemaining and the velocity rows through computeVelocity, and
 * advanceFrame and applyVelocity consume them tick by tick. Each method other than the constructor
 * first compares a static guard key with an entry of Guard.keys and does nothing on mismatch.
 */
package game.sprite;

import java.util.Random;

import game.data.LayoutTables;

import unnamed.Guard;

public class Fighter2 extends SpriteBase {

    /**
     * Starts as sprite type 0 with a 10-by-5 frameRows buffer; setCharacterType later replaces the
     * type-specific fields.
     */
    public Fighter2(){
        this.spriteType = 0;
        this.frameRows = new int[10][5];
        this.active = true;
    }

    //动作攻击优先级状态表
	public byte actionPriorities[] = {
		15,10,20,20,20,50,43,42,42,50,42,55,56,20,20,17,16,19,52,21,20,15,22,22,
		22,22,20,20,17,20,18,20,18
	};

    /**
     * Indexed by action, like actionPriorities, so an action must stay within 0 to 32. A nonzero
     * entry lets updateState restart a pose while the same action is requested again mid-pose.
     * Only actions 6 to 9 start at 1, and type 0 clears index 6 on this instance.
     */
    public byte actionCancelable[] = {
		0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0
	};

    int lastActionIndex = -1;

    /**
     * Copies the entries for this type from the LayoutTables arrays. layoutIndex and charIndex are
     * shifted by Globals.firstLayer. Type 0 gets spriteType 99, a 50-tick pause, 1500 health and
     * walk/run speeds of 900/500. Other types get a 16-tick pause and a frameSet from the table.
     * Type 6 starts at stage 1, all others at stage 0.
     */
    public void setCharacterType(byte type) {
        if(guardKey18!=Guard.keys[18]) return;
        typeId = type;
        if (type == 0) {
            spriteType = 99;
        }
        moveLock = 0;
        typeParam = LayoutTables.instance.typeParams[type];
        layoutIndex = LayoutTables.instance.layoutIds[type] + Globals.firstLayer;
        charIndex = LayoutTables.instance.charIds[type] + Globals.firstLayer;
        poseId = 0;
        currentPose = 0;
        nextState = 0;
        currentState = 0;
        hitCount3 = 0;
        spriteBase = LayoutTables.instance.spriteBases[type];
        initialSprite = spriteBase;
        animGroup = LayoutTables.instance.animGroups[type];
        paletteIndex = LayoutTables.instance.palettes[type];
        hitboxes = LayoutTables.instance.hitboxTables[type];
        speedX = 0;
        speedY = 0;
        speedZ = 0;
        facing = SIDE_RIGHT;
        frameStep = 0;
        if (type == 0) {
            pauseDuration = 50;
            actionCancelable[6] = 0;
            fullHealth = 1500;
            walkSpeed = 900;
            runSpeed = 500;
            moveSpeed = walkSpeed;
        } else {
            pauseDuration = 16;
        }
        // Setting the timer equal to pauseDuration puts it outside updatePause's window
        // (pauseTimer < pauseDuration), so no blinking runs until startPause.
        pauseTimer = pauseDuration;
        if (type != 0) {
            frameSet = LayoutTables.instance.frameSets[type];
        }
        if (type == 6) {
            stage = 1;
        } else {
            stage = 0;
        }
        comboTimer = 0;
        comboStep = 0;
        visible = true;
        alive = true;
        moving = true;
        idleTimer = 0;
        stateIndex = 0;
        actionTimer = 0;
        // Matching lastStage to stage keeps updateState from treating the first tick as a stage
        // change.
        lastStage = stage;
    }

    /**
     * resolveAction must run first so that updateState compares the freshly chosen action against
     * the previous one.
     */
    public void tick() {
        if(guardKey19!=Guard.keys[19]) return;
        resolveAction();
        updatePhysics();
    }

    /**
     * Moves nextState into currentState. An unchanged state uses holdActions[state], a change uses
     * transitionActions[previous][current], and -1 from either table keeps the previous action.
     */
    private void resolveAction() {
        if(guardKey18!=Guard.keys[18]) return;
        previousState = currentState;
        currentState = nextState;
        byte nextAction;
        if (currentState == previousState) {
            nextAction = LayoutTables.instance.holdActions[currentState];
        } else {
            nextAction = LayoutTables.instance.transitionActions[previousState][currentState];
        }
        if (nextAction != -1) {
            currentPose = nextAction;
            action = nextAction;
        }
        // For action 2, comboStep is added (comboStep 1 gives action 3). chooseNextPose then
        // overwrites action with the pose it picks. For type 0 the rule depends on stage: stages
        // 0-1 use rule 0, stages 2-5 and 10 use rule 1, and other stages above 5 use rule 2. Type
        // 1 uses rule 1, and other types keep action plus comboStep.
        switch (action) {
            case 2:
                action += comboStep;
                switch (typeId) {
                    case 0: {
                        if (action == 2) {
                            if (stage < 2) {
                                chooseNextPose(0);
                            } else if (stage > 5) {
                                if (stage == 10) {
                                    chooseNextPose(1);
                                } else {
                                    chooseNextPose(2);
                                }
                            } else {
                                chooseNextPose(1);
                            }
                        } else {
                            chooseNextPose(1);
                        }
                        break;
                    }
                    case 1: {
                        chooseNextPose(1);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 6:
                action += actionOffsetA;
                break;
            case 11:
                action += airOffset;
                break;
            default:
                break;
        }
        // When the type has stage offsets and stage > 0, the pose is shifted by row stage-1. For
        // example, action 3 with an offset of 5 gives pose 8, and stage 1 reads row 0.
        if (LayoutTables.instance.stageActionOffsets[typeId].length > 0 && stage > 0) {
            currentPose = (byte) (action + LayoutTables.instance.stageActionOffsets[typeId][stage - 1][action]);
        } else {
            currentPose = action;
        }
    }

    private void updatePhysics() {
        if(guardKey19!=Guard.keys[19]) return;
        updateState();
    }

    /**
     * A finished pose (frameRemaining <= 0) always restarts. Mid-pose, it restarts only for a
     * higher-priority action, a repeat of a cancelable action, or idle going to walk. Attack
     * action 2 (priority 20) interrupts idle (15), but walk (10) cannot outrank idle, hence the
     * explicit 0-to-1 case. A stage change also forces a restart.
     */
    public void updateState() {
        if(guardKey19!=Guard.keys[19]) return;
        if (frameRemaining <= 0) {
            beginPose();
            lastStage = stage;
        } else {
            if (actionPriorities[action] > actionPriorities[prevAction]) {
                beginPose();
            } else if (action == prevAction) {
                if (actionCancelable[action] > 0) {
                    beginPose();
                }
            } else if (prevAction == 0 && action == 1) {
                beginPose();
            }
            if (stage != lastStage) {
                beginPose();
                lastStage = stage;
            }
        }
        advanceFrame();
    }

    /**
     * poseId only takes currentPose if that pose has a positive frame count in poseInfo; otherwise
     * the previous pose replays. Idle zeroes the speeds, type 8 punching moves at its facing sign,
     * and actions 11-14 take directionHit as x speed. Actions 2 to 5 count as attacks: attackCount
     * rises, attackLanded clears, and hitRange is read at index action-2.
     */
    public void beginPose() {
        if(guardKey19!=Guard.keys[19]) return;
        if (LayoutTables.instance.poseInfo[charIndex][currentPose][0] > 0) {
            poseId = currentPose;
        }
        prevAction = action;
        frameStep = 0;
        frameTick = 0;
        switch (prevAction) {
            case IDLE: {
                speedX = 0;
                speedY = 0;
                speedZ = 0;
                break;
            }
            case PUNCH: {
                if (typeId == 8) {
                    speedX = facing;
                }
                break;
            }
            case RISE:
            case BLOCK_HIT:
            case THROW:
            case GRAB: {
                speedX = directionHit;
                break;
            }
            default: {
                break;
            }
        }
        if (prevAction >= 2 && prevAction <= 5) {
            attackCount++;
            attackLanded = false;
            hitRange = LayoutTables.instance.hitRanges[typeId][stage][prevAction - 2];
        } else {
            hitRange = 0;
        }
        frameRemaining = (short) LayoutTables.instance.poseInfo[charIndex][poseId][0];
        totalFrames = frameRemaining;
        computeVelocity(poseId);
    }

    /**
     * storeLastPosition runs first so prevPosX and prevPosZ hold the position before this tick's
     * move. Work on a new entry happens only when frameTick is 0. With a duration of 3, the entry
     * loads on tick 0 and frameTick resets after reaching 3, so each entry shows for 3 ticks.
     */
    public void advanceFrame() {
        if(guardKey19!=Guard.keys[19]) return;
        storeLastPosition();
        isMoving = false;
        applyMotion = true;
        if (frameTick == 0) {
            applyVelocity();
            frameDuration = LayoutTables.instance.frameSequences[charIndex][poseId][frameStep][1];
            // An entry with duration 0 is stepped over to the next one, and isMoving marks that
            // this happened.
            if (frameDuration == 0) {
                frameStep++;
                isMoving = true;
                frameDuration = LayoutTables.instance.frameSequences[charIndex][poseId][frameStep][1];
            }
            frameIndex = LayoutTables.instance.frameSequences[charIndex][poseId][frameStep][0];
            loadFrames(0, charIndex, layoutIndex, frameIndex, facing);
            frameStep++;
            if (frameStep >= LayoutTables.instance.frameSequences[charIndex][poseId].length) {
                frameStep = 0;
            }
        }
        updateBounds();
        frameTick++;
        // While sustainFrames lasts in state 2, frameTick keeps growing without resetting and
        // frameRemaining does not fall, so the pose is held longer.
        if (sustainFrames > 0 && currentState == 2) {
            sustainFrames--;
        } else {
            sustainFrames = 0;
            if (frameTick >= frameDuration) {
                frameTick = 0;
            }
            frameRemaining--;
        }
    }

    /**
     * Row 0 keeps the requested speed, row 2 the current velocity and row 1 the per-frame
     * acceleration. poseInfo flags 1-3 set a velocity axis from poseSpeeds[i+4], and flags 4-6 set
     * an acceleration axis from poseSpeeds[i-3], both halved. For example, speedX 4 with factor 3
     * gives 4*3/2 = 6. Unflagged axes keep their earlier values.
     */
    public void computeVelocity(byte pose) {
        if(guardKey18!=Guard.keys[18]) return;
        velocities[0][0] = speedX;
        velocities[0][1] = speedY;
        velocities[0][2] = speedZ;

        for (int i = 0; i < 6; i++) {
            if (LayoutTables.instance.poseInfo[charIndex][pose][i + 1] == 1) {
                if (i < 3) {
                    velocities[2][i] = velocities[0][i] * LayoutTables.instance.poseSpeeds[charIndex][pose][i + 1 + 3] / 2;
                } else {
                    velocities[1][i - 3] = velocities[0][i - 3] * LayoutTables.instance.poseSpeeds[charIndex][pose][i - 3] / 2;
                }
            }
        }
        // Prints the speeds to standard output for type 8 in pose 11.
        if (typeId == 8 && pose == 11) {
            System.out.println("dir_x_move = " + speedX);
            System.out.println("dir_x_beattacked = " + directionHit);
            System.out.println("x_speed = " + velocities[2][0]);
        }
    }

    /**
     * Acceleration is added before the move, so the first tick of a pose already includes one step
     * of acceleration. For type 8 in pose 5, x velocity is forced to 6 toward the facing side on
     * frames 24-32 and to 0 otherwise.
     */
    protected void applyVelocity() {
        if(guardKey19!=Guard.keys[19]) return;
        if (applyMotion) {
            // 当前速度加上每帧的加速度
            velocities[2][0] += velocities[1][0];
            velocities[2][1] += velocities[1][1];
            velocities[2][2] += velocities[1][2];
            if (typeId == 8 && poseId == 5) {
                if (frameIndex >= 24 && frameIndex <= 32) {
                    velocities[2][0] = 6 * facing;
                } else {
                    velocities[2][0] = 0;
                }
            }
            dx = velocities[2][0];
            dy = velocities[2][1];
            dz = velocities[2][2];
            posX += dx;
            posY += dy;
            posZ += dz;
        }
        // frameStep here is still the step read on this tick, before advanceFrame increments it.
        if (typeId == 0 && stage == 0 && poseId == 5 && frameStep == 5) {
            attackCount++;
        }
        // A walking type-0 fighter turns toward the sign of speedX; a zero speed keeps the current
        // facing.
        if (typeId == 0 && prevAction == 1) {// 人物移动
            if (speedX > 0) {
                facing = SIDE_RIGHT;
            } else if (speedX < 0) {
                facing = SIDE_LEFT;
            }
        }
    }

    /**
     * Only X and Z are recorded. invincibleTimer counts down by one per tick and stops at 0.
     */
    protected void storeLastPosition() {
        if(guardKey18!=Guard.keys[18]) return;
        positionChanged = false;
        prevPosX = posX;
        prevPosZ = posZ;
        if (invincibleTimer > 0) {
            invincibleTimer--;
        }
    }

    /**
     * Facing left mirrors the table offsets by subtracting them swapped, so left stays at or below
     * right. Offsets -10 and 20 at posX 100 give 90..120 facing right and 80..110 facing left.
     * With any other facing value, the x bounds keep their previous values.
     */
    protected void updateBounds() {
        if(guardKey19!=Guard.keys[19]) return;
        drawEnabled = true;
        if (facing == SIDE_RIGHT) {
            spriteLeft = posX + LayoutTables.instance.spriteBounds[layoutIndex][frameIndex][0];
            spriteRight = posX + LayoutTables.instance.spriteBounds[layoutIndex][frameIndex][2];
            hitLeft = posX + LayoutTables.instance.hitBounds[layoutIndex][frameIndex][0];
            hitRight = posX + LayoutTables.instance.hitBounds[layoutIndex][frameIndex][2];
        } else if (facing == SIDE_LEFT) {
            spriteLeft = posX - LayoutTables.instance.spriteBounds[layoutIndex][frameIndex][2];
            spriteRight = posX - LayoutTables.instance.spriteBounds[layoutIndex][frameIndex][0];
            hitLeft = posX - LayoutTables.instance.hitBounds[layoutIndex][frameIndex][2];
            hitRight = posX - LayoutTables.instance.hitBounds[layoutIndex][frameIndex][0];
        }
        spriteTop = posZ - LayoutTables.instance.halfDepths[typeId];
        spriteBottom = posZ + LayoutTables.instance.halfDepths[typeId];
        hitTop = posZ - LayoutTables.instance.halfDepths[typeId];
        hitBottom = posZ + LayoutTables.instance.halfDepths[typeId];
        // A zero-width hit box has its depth range moved to -1000, and a zero-width sprite box
        // turns drawing off.
        if (hitLeft == hitRight) {
            hitTop = -1000;
            hitBottom = -1000;
        }
        if (spriteLeft == spriteRight) {
            drawEnabled = false;
        }
        boxWidth = spriteRight - spriteLeft;
        boxDepth = spriteBottom - spriteTop;
    }

    /**
     * Clears only state, action and frame counters; position, speeds and timers stay as they were.
     */
    public void reset() {
        if(guardKey19!=Guard.keys[19]) return;
        poseId = 0;
        currentPose = 0;
        previousState = 0;
        nextState = 0;
        currentState = 0;
        action = 0;
        prevAction = 0;
        frameIndex = 0;
        frameStep = 0;
    }

    /**
     * Places the sprite so an edge of its current frame box lands on x. For example, dir -2 and
     * side -2 give posX = x + the left offset. A dir other than -2 or 2 leaves posX unchanged,
     * though bounds are still recomputed.
     */
    public void placeX(int x, int dir, int side) {
        if(guardKey19!=Guard.keys[19]) return;
        if (dir == -2) {
            if (side == -2) {
                posX = x + LayoutTables.instance.spriteBounds[layoutIndex][frameIndex][0];
            } else {
                posX = x - LayoutTables.instance.spriteBounds[layoutIndex][frameIndex][2];
            }
        } else if (dir == 2) {
            if (side == -2) {
                posX = x + LayoutTables.instance.spriteBounds[layoutIndex][frameIndex][2];
            } else {
                posX = x - LayoutTables.instance.spriteBounds[layoutIndex][frameIndex][0];
            }
        }
        applyMotion = false;
        updateBounds();
    }

    /**
     * dir -2 puts the bottom depth edge (posZ + half depth) at y, and dir 2 puts the top edge
     * there.
     */
    public void placeY(int y, int dir) {
        if(guardKey18!=Guard.keys[18]) return;
        if (dir == -2) {
            posZ = y - LayoutTables.instance.halfDepths[typeId];
        } else if (dir == 2) {
            posZ = y + LayoutTables.instance.halfDepths[typeId];
        }
        positionChanged = true;
        updateBounds();
    }

    /**
     * pauseDuration - 1 brings the timer inside updatePause's window; alive stays false, as
     * nothing shown sets it back.
     */
    public void startPause() {
        if(guardKey18!=Guard.keys[18]) return;
        pauseTimer = pauseDuration - 1;
        alive = false;
    }

    // 倒计时期间按 interval 交替切换 moving
    public void updatePause(int interval) {
        // Interval 4 turns moving off while pauseTimer/4 is even, so it flips every 4 ticks. Once
        // the timer reaches -1 it leaves the window and moving stays false. Interval 0 returns
        // early, avoiding division by zero.
        if(guardKey19!=Guard.keys[19]) return;
        if (interval == 0) {
            return;
        }
        if (pauseTimer < pauseDuration && pauseTimer >= 0) {
            pauseTimer--;
            moving = true;
            if (pauseTimer / interval % 2 == 0 || pauseTimer <= 0) {
                moving = false;
            }
        }
    }

    /**
     * Rule 0 cycles attack poses 2, 3, 4, 2 based on prevAction. Rule 1 keeps action, rule 2 picks
     * 2 or 3, and rule 3 picks 2, 3 or 4. Any other rule leaves currentPose unchanged. The result
     * is always copied into action.
     */
    public void chooseNextPose(int rule) {
        if(guardKey18!=Guard.keys[18]) return;
        if (rule == 0) {
            if (prevAction >= 2 && prevAction <= 4) {
                if (prevAction < 4) {
                    currentPose = (byte) (prevAction + 1);
                } else {
                    currentPose = 2;
                }
            } else {
                currentPose = 2;
            }
        } else if (rule == 1) {
            currentPose = action;
        } else if (rule == 2) {
            if (prevAction < 2) {
                currentPose = 2;
            } else {
                currentPose = 3;
            }
        } else if (rule == 3) {
            if (prevAction < 2) {
                currentPose = 2;
            } else if (prevAction == 2) {
                currentPose = 3;
            } else {
                currentPose = 4;
            }
        }
        action = currentPose;
    }

    /**
     * In state 1 the velocity rows are rebuilt at once for the running pose; otherwise the new
     * speeds wait for the next beginPose.
     */
    public void setSpeed(int speedX, int speedY, int speedZ) {
        if(guardKey19!=Guard.keys[19]) return;
        this.speedX = speedX;
        this.speedY = speedY;
        this.speedZ = speedZ;
        if (currentState == 1) {
            computeVelocity(poseId);
        }
    }

    /**
     * Action ids that beginPose compares against prevAction; there is no value 19.
     */
    public static final byte IDLE = 0;
    public static final byte WALK_FORWARD = 1;
    public static final byte JUMP = 2;
    public static final byte CROUCH = 3;
    public static final byte GUARD = 4;
    public static final byte PUNCH = 5;
    public static final byte KICK = 6;
    public static final byte SPECIAL = 7;
    public static final byte HIT = 8;
    public static final byte FALL = 9;
    public static final byte KNOCKDOWN = 10;
    public static final byte RISE = 11;
    public static final byte BLOCK_HIT = 12;
    public static final byte THROW = 13;
    public static final byte GRAB = 14;
    public static final byte DASH = 15;
    public static final byte STUN = 16;
    public static final byte DEAD = 17;
    public static final byte VICTORY = 18;
    public static final byte TAUNT = 20;
    public static final byte ENTRANCE = 21;
    public static final byte DEFEAT = 22;
    byte stateMode;
    byte moveLock;
    int charIndex;
    int typeParam;
    int stage;
    int lastStage;
    /**
     * Rows are requested speed, acceleration and current velocity, each holding x, y and z.
     */
    int[][] velocities = new int[3][3];
    public int dx;
    public int dy;
    public int dz;
    int offset;
    int hurtBoxId;
    short frameIndex;
    short frameDuration;
    /**
     * Ticks left in the current pose; updateState restarts the pose when it reaches 0.
     */
    short frameRemaining;
    short frameStep;
    short frameTick;
    short totalFrames;
    short hitCount3;
    short comboTimer;
    short hitPause;
    int spriteBase;
    int attackSlot;
    int initialSprite;
    int hitRange;
    public int moveSpeed;
    public int fullHealth;
    public int runSpeed;
    public int walkSpeed;
    public int score2 = 0;
    int invincibleTimer = 0;
    int hitCooldown = 0;
    byte actionOffsetA;
    byte stateIndex;
    int frameSet;
    int animOffset;
    int animLength;
    int animGroup;
    byte paletteIndex;
    byte[][][] hitboxes;
    boolean onGround;
    boolean isAttacking;
    boolean isHit;
    boolean attackLanded = false;
    int pauseTimer;
    int pauseDuration;
    int actionTimer;
    int[] animationFrames;
    int attackCount;
    int chargeTime;
    int lastHitId = -1;
    int comboStep;
    byte hitStunFrames;
    byte airOffset;
    byte stunFrames;
    byte guardFrames;
    byte hitLevel;
    byte charType;
    int idleTimer;
    int hitStunTimer;
    int damageMultiplier = 0;
    public byte currentState;
    private byte previousState;
    public byte nextState;
    public int attackPower = 0;
    public byte action;
    public byte prevAction;
    public byte poseId;
    private byte pendingState;
    public byte currentPose;
    public boolean isMoving;
    public int stageLeft;
    public int stageRight;
    public int stageTop;
    public boolean applyMotion = true;
    public boolean drawEnabled = true;
    /**
     * Extra ticks that hold the current pose in state 2, counted down by advanceFrame.
     */
    public int sustainFrames = 0;
    int counter;
    public int level;
    public boolean[] flags = new boolean[4];
    public int total = 0;
    boolean positionChanged = false;
    public boolean visible = true;
    public boolean canAct = false;
    /**
     * Copied into speedX by beginPose for actions 11 to 14.
     */
    public int directionHit;
    // Скорость движения по осям, заданная setSpeed.
    int speedX;
    int speedY;
    int speedZ;
    // false while the hit blink of startPause runs.
    boolean alive = true;
    Random random = new Random();//随机函数
    // 各方法仅在与 Guard.keys 一致时执行
    public static int guardKey18 = 64602;
    public static int guardKey19 = 22700;
}
