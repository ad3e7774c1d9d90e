/*
 * Drives one boss: it slides down into view, is pushed back up by ball hits, periodically spits
 * garlic or seed blocks into the field, and, for boss id 6 only, curls into a timed protective
 * pose. update runs a state machine over mBossState, hitBall changes the vertical offset and state
 * from outside it, and paint draws the MultiAnimation and advances its frames. Health level is
 * derived from the offset and only rises. Animation actions are indexed as healthLevel*3 plus 0
 * (normal), 1 (attack) or 2 (attacked), protection uses healthLevel*2+10 and +11, and death uses
 * 9. setAnimation must run before hitBall, hitBlock, paint or update, since each of them
 * dereferences mBossAnimation.
 */
package com.syvibex;

import com.dallezo.jessy.Util;
import com.dallezo.jessy.Vector2D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.MultiAnimation;

class BossEnemy {

    // CONSTANTS //
    static final float BOSS_DEAD_OFFSET_Y = -192.0f;
    /**
     * The boss starts this far above its base position. At BOSS_APPEAR_SPEED of 64 per second it
     * takes about 4.6 s to reach offset 0.
     */
    static final float BOSS_APPEAR_OFFSET_Y = -292.0f;
    static final float BOSS_APPEAR_SPEED = 64.0f;
    /**
     * Applied once per update call and not scaled by dt. From -192 back up to -292 this takes 13
     * calls.
     */
    static final float BOSS_DISAPPEAR_SPEED = -8.0f;

    static final float ATTACK_RANDOM_RANGE = 2.5f;
    /**
     * Protection triggers only for mBossId 6, every 4 s of accumulated mProtectTimer. The hold
     * time is counted only after the curl-up animation has finished.
     */
    static final float PROTECT_ORANGE_INTERVAL = 4.0f;
    static final float PROTECT_ORANGE_HOLD_TIME = 1.5f;

    /**
     * kBossStateAttacked (2) doubles as the action offset of the attacked face, and kBossStateDie
     * (9) doubles as the death action index.
     */
    static final int kBossStateNormal = 0;
    static final int kBossStateAttack = 1;
    static final int kBossStateAttacked = 2;
    static final int kBossStateProtected = 3;
    static final int kBossStateDie = 9;
    static final int kBossStateAppear = 10;

    // INTERNAL VARIABLES //
    // boss id
    public int mBossId;

    /**
     * Units per second added to the vertical offset while moving. Positive values bring the boss
     * down toward the player, and ball hits push it the other way.
     */
    public float mSpeed;

    /**
     * the position of boss
     */
    private Vector2D mPosition = new Vector2D();

    /**
     * set once the boss has spat its blocks during the current attack
     */
    private boolean mSpited = false;
    /**
     * this timer is used to calc when the boss protects itself and how long the protection is held
     */
    private float mProtectTimer;
    /**
     * this timer is used to calc how long since the boss last attacked
     */
    private float mAttackTimer = 0.0f;

    /**
     * time between two attacks of the boss
     */
    private float mAttackInterval = 3.0f;

    private int mBossState = kBossStateAppear;

    /**
     * current health level, it rises as the boss is pushed back
     */
    private int mBossHealthLevel = 0;

    /**
     * the boss animation
     */
    private MultiAnimation mBossAnimation;

    /**
     * how long the current attack or attacked face has been shown
     */
    private float mFaceTimer;

    /**
     * vertical offset from the base position of the boss
     */
    private float mPositionOffsetY = BOSS_APPEAR_OFFSET_Y;

    /**
     * Set once the dying boss has risen back to BOSS_APPEAR_OFFSET_Y. The clear bonus is added
     * only on the first update that sets it.
     */
    public boolean mCleared;

    public BossEnemy() {
        mCleared = false;
        // The x of 160 is half of SCREEN_WIDTH, which matches the centring done in update.
        mPosition.set(160.f, 210.0f);
        mBossAnimation = null;
        mSpeed = 4.0f;
        mFaceTimer = 0.0f;
    }

    /**
     * At offset 0 this gives 0 + 210 + 70 = 280. hitBall uses it to place a ball just below the
     * boss.
     */
    public float getBottomY() {
        return mPositionOffsetY + mPosition.y + 70.0f;
    }

    /**
     * Fills the caller's vector rather than allocating. At offset 0 the result is (160, 250).
     */
    public void getMousePosition(Vector2D p) {
        assert (p != null);
        p.x = mPosition.x;
        p.y = mPositionOffsetY + mPosition.y + 40.0f;
    }

    /// BOSS BASIC ACTIONS ///
    public boolean hitBall(Ball b) {
        boolean hit = true;
        // Both tables are indexed by ball level, so only levels 0 to 2 are valid. A level-2 hit
        // pushes the boss up 32 units and scores 150.
        float[] OFS_VALUES_FOR_EACH_LEVEL = new float[]{-8.0f, -16.0f, -32.0f};
        float[] BONUS_SCORE_VALUES = new float[]{50.0f, 100.0f, 150.0f};

        /// check boss collision range
        int[] rb = new int[4];
        b.computeCollisionRect(rb);
        int[] rr = new int[4];
        // Only collision box 0 of the current animation frame is tested.
        mBossAnimation.computeCollisionRect(rr, (byte) 0);

        if (Util.sCollisionCheck(rb, rr)) {
            // Moves the ball below the boss by its full diameter, so it no longer overlaps on the
            // next check. This happens in every state, including appearing and dying, where
            // nothing else changes but true is still returned.
            b.mCenterPosition.y = getBottomY() + b.getCollisionRadius() * 2;
            if (mBossState == kBossStateNormal || mBossState == kBossStateAttacked) {
                mPositionOffsetY += OFS_VALUES_FOR_EACH_LEVEL[b.getLevel()];
                mBossAnimation.setAction((byte) (mBossHealthLevel * 3 + 2));
                mBossState = kBossStateAttacked;
                mFaceTimer = 0.0f;
                ShootBallGame.GAME.mScore += BONUS_SCORE_VALUES[b.getLevel()];
            } else if (mBossState == kBossStateAttack) {
                // During an attack a hit pushes back only half as far and gives no score. While
                // protected, a hit pushes back a single unit.
                mPositionOffsetY += OFS_VALUES_FOR_EACH_LEVEL[b.getLevel()] * 0.5f;
            } else if (mBossState == kBossStateProtected) {
                mPositionOffsetY += -1;
            }
        } else {
            hit = false;
        }
        return hit;
    }

    /**
     * Checks the block's refreshed collision rectangle against the same boss box 0 used by
     * hitBall.
     */
    public boolean hitBlock(LB_Block block) {
        block.updateCollisionRect();
        int vt_rect[] = block.mCollisionRect;
        int rr[] = new int[4];
        mBossAnimation.computeCollisionRect(rr, (byte) 0);
        return Util.sCollisionCheck(vt_rect, rr);
    }

    public boolean isDefeated() {
        return mBossState == BossEnemy.kBossStateDie;
    }

    public void paint(Graphics g, float dt) {
        assert (mBossAnimation != null);
        mBossAnimation.paint(g);
        // Draws on every call but advances the frame only on every 12th game frame. In the normal
        // state a finished animation is restarted so the idle face keeps cycling.
        if (ShootBallGame.GAME.mFrameCounter % 12 == 0) {
            mBossAnimation.updateFrame();
        }
        if (mBossAnimation.mOver && mBossState == BossEnemy.kBossStateNormal) {
            mBossAnimation.reset();
        }
    }

    public void setAnimation(MultiAnimation anim) {
        assert (anim != null);
        mBossAnimation = anim;
        mBossAnimation.setAction((byte) 0);
        // Actions 0, 3 and 6 are the normal faces for health levels 0, 1 and 2, so only these
        // repeat on their own.
        mBossAnimation.setActionLooped(0, true);
        mBossAnimation.setActionLooped(3, true);
        mBossAnimation.setActionLooped(6, true);
    }

    public void update(float dt) {
        switch (mBossState) {
            case kBossStateNormal: {
                // Both the move and the death check happen here only. The attacked and protected
                // states keep moving but never switch to dying themselves.
                if (mPositionOffsetY > BOSS_DEAD_OFFSET_Y) {
                    int oldHealthLevel = mBossHealthLevel;
                    updateBossPosition(dt, mSpeed);
                    if (oldHealthLevel != mBossHealthLevel) {
                        mBossAnimation.setAction((byte) (mBossHealthLevel * 3));
                    }
                    mAttackTimer += dt;
                    // The test call passes false and only decides whether an attack can start. If
                    // it returns false, mAttackTimer keeps growing and the attack is retried on
                    // the next update.
                    if (mAttackTimer > mAttackInterval &&
                            ShootBallGame.GAME.generateABlockInField(ShootBallGame.kBlockGarlic, false)) {
                        mBossAnimation.setAction((byte) (mBossHealthLevel * 3 + 1));
                        mFaceTimer = 0.0f;
                        mAttackTimer = 0.0f;
                        mBossState = kBossStateAttack;
                        mSpited = false;
                    }

                    // This check runs after the attack check in the same update. If both fire, the
                    // state ends as protected and the attack just set up is dropped.
                    mProtectTimer += dt;
                    if (mProtectTimer > PROTECT_ORANGE_INTERVAL && mBossId == 6) {
                        mProtectTimer = 0.0f;
                        mBossState = kBossStateProtected;
                        int action = (mBossHealthLevel * 2 + 10);
                        mBossAnimation.setAction((byte) action);
                    }
                } else {
                    assert (mBossAnimation != null);
                    mBossAnimation.setAction((byte) (kBossStateDie));
                    mBossState = kBossStateDie;
                }
            }
            break;
            case kBossStateAttack: {
                // The attack face is held for 1 s, and the boss does not move during that time.
                mFaceTimer += dt;
                if (mFaceTimer > 1.0f) {
                    mBossState = kBossStateNormal;
                    mBossAnimation.setAction((byte) (mBossHealthLevel * 3));
                }
                mProtectTimer += dt;
                // mSpited limits spitting to the first update of each attack. Other bosses spit
                // one garlic block, and boss 6 spits two blocks, each chosen separately between
                // garlic and seed.
                if (!mSpited) {
                    int blockType = ShootBallGame.kBlockGarlic;
                    if (mBossId == 6) {
                        // For non-negative sRand results this gives values 0..99 scaled to 0..1.
                        // Values 0..39 pass, so garlic comes out about 40% of the time and seeds
                        // the rest.
                        if (Util.sRand() % 100 / 99.0f <= 0.4) {
                            blockType = ShootBallGame.kBlockGarlic;
                        } else {
                            blockType = ShootBallGame.kBlockSeed;
                        }
                    }
                    ShootBallGame.GAME.generateABlockInField(blockType, true);
                    if (mBossId == 6) {
                        if (Util.sRand() % 100 / 99.0f <= 0.4) {
                            blockType = ShootBallGame.kBlockGarlic;
                        } else {
                            blockType = ShootBallGame.kBlockSeed;
                        }
                        ShootBallGame.GAME.generateABlockInField(blockType, true);
                    }
                    mSpited = true;
                }
            }
            break;
            case kBossStateAttacked: {
                int oldHealthLevel = mBossHealthLevel;
                // The boss keeps drifting while hit. If the drift raises the health level, the
                // attacked face for the new level is shown. After 0.1 s the normal face returns.
                updateBossPosition(dt, mSpeed);
                if (oldHealthLevel != mBossHealthLevel) {
                    mBossAnimation.setAction((byte) (mBossHealthLevel * 3 + mBossState));
                }
                mFaceTimer += dt;
                if (mFaceTimer > 0.1f) {
                    mBossState = kBossStateNormal;
                    mBossAnimation.setAction((byte) (mBossHealthLevel * 3));
                }
                mAttackTimer += dt;
                mProtectTimer += dt;
            }
            break;
            case kBossStateProtected: {
                // Moves at double speed and steps the animation on every update, on top of the
                // slower stepping in paint.
                updateBossPosition(dt, mSpeed * 2.0f);
                mAttackTimer += dt;
                mBossAnimation.updateFrame();
                int action1 = mBossHealthLevel * 2 + 10;
                int action2 = action1 + 1;
                // The pose has two phases: hold action1 until its animation is over plus 1.5 s,
                // then play action2 to its end and return to normal. The current action must be
                // one of the pair for the current health level, otherwise a RuntimeException is
                // thrown.
                if (mBossAnimation.getAction() == action1) {
                    if (mBossAnimation.mOver) {
                        mProtectTimer += dt;
                    }
                    if (mProtectTimer > PROTECT_ORANGE_HOLD_TIME) {
                        mProtectTimer = 0.0f;
                        mBossAnimation.setAction((byte) action2);
                    }
                } else if (mBossAnimation.getAction() == action2) {
                    if (mBossAnimation.mOver) {
                        mProtectTimer = 0.0f;
                        mBossState = kBossStateNormal;
                        mBossAnimation.setAction((byte) (mBossHealthLevel * 3));
                    }
                } else {
                    throw (new RuntimeException("hmmmm... what's this!!!"));
                }
            }
            break;
            case kBossStateAppear: {
                // Scaled by dt. At dt 0.05 the offset rises 3.2 per update, about 92 updates from
                // -292 to above 0.
                mPositionOffsetY += BOSS_APPEAR_SPEED * dt;
                if (mPositionOffsetY > 0) {
                    mBossState = kBossStateNormal;
                }
            }
            break;
            case kBossStateDie: {
                if (mPositionOffsetY > BOSS_APPEAR_OFFSET_Y) {
                    mPositionOffsetY += BOSS_DISAPPEAR_SPEED;
                } else {
                    if (!mCleared) {
                        // Boss id 3 gets 1000, and every other id gets 2000.
                        int bonusScore = 2000;
                        if (mBossId == 3) {
                            bonusScore = 1000;
                        }
                        ShootBallGame.GAME.mScore += bonusScore;
                    }
                    mCleared = true;
                }
            }
            break;
            default:
                break;
        }

        // Runs after every state, so the drawn position follows the offset. The sum is truncated
        // to short.
        mBossAnimation.mPositionX = Constants.SCREEN_WIDTH / 2;
        mBossAnimation.mPositionY = (short) (mPositionOffsetY + mPosition.y);
    }

    /**
     * moves the boss by speed * dt and raises the health level by the new position.
     */
    public void updateBossPosition(float dt, float speed) {
        mPositionOffsetY += speed * dt;
        // The thresholds are half and 0.8 of BOSS_DEAD_OFFSET_Y. For example, an offset of -100
        // maps to level 1 and -160 maps to level 2. Because the level is only ever raised,
        // drifting back down does not restore the earlier face.
        float bossPosYToLevel[] = new float[]{-96.0f, -153.6f};
        int level;
        if (mPositionOffsetY > bossPosYToLevel[0])
            level = 0;
        else if (mPositionOffsetY > bossPosYToLevel[1])
            level = 1;
        else
            level = 2;

        if (level > mBossHealthLevel) {
            mBossHealthLevel = level;
        }
    }
}
