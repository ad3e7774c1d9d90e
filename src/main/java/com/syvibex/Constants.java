/*
 * Game-wide compile-time settings: screen size, fire type ids, key codes, pool and stage limits,
 * frame timing and display delays.
 */
package com.syvibex;

public class Constants {

    /**
     * BossEnemy centres its animation at half of this width, which is 160.
     */
    public static final int SCREEN_WIDTH = 320;

    public static final int SCREEN_HEIGHT = 480;

    public static final boolean ENABLE_ENEMY_SOUND = false;

    // FIRE TYPE CONSTANTS //
    public static final int FIRE_TYPE_PLAYER_MAIN_A = 0;

    public static final int FIRE_TYPE_PLAYER_AID_A = 1;

    public static final int FIRE_TYPE_PLAYER_MAIN_B = 2;

    public static final int FIRE_TYPE_PLAYER_AID_B = 3;

    public static final int FIRE_TYPE_PLAYER_MAIN_C = 4;

    public static final int FIRE_TYPE_PLAYER_AID_C = 5;

    public static final int FIRE_TYPE_ENEMY_A = 6;

    public static final int FIRE_TYPE_ENEMY_B = 7;

    public static final int FIRE_TYPE_ENEMY_C = 8;

    public static final int FIRE_TYPE_ENEMY_D = 9;

    public static final int FIRE_TYPE_BOSS_A = 10;

    public static final int FIRE_TYPE_BOSS_B = 11;

    public static final int FIRE_TYPE_BOSS_C = 12;

    public static final int FIRE_TYPE_BOSS_D = 13;

    public static final int FIRE_TYPE_BOSS_E = 14;

    public static final int FIRE_TYPE_BOSS_F = 15;

    public static final int FIRE_TYPE_TOTAL = 16;

    // KEY CODE TRANSACTION //

    /**
     * key event
     */

    public static final int KEY_UP_ARROW = -1;

    public static final int KEY_DOWN_ARROW = -2;

    public static final int KEY_LEFT_ARROW = -3;

    public static final int KEY_RIGHT_ARROW = -4;

    public static final int KEY_FIRE = -5;

    public static final int KEY_SOFTKEY1 = -6;

    public static final int KEY_SOFTKEY2 = -7;

    public static final int KEY_SOFTKEY3 = 999;

    public static final int KEY_END = -11;

    public static final int KEY_SEND = -10;

    /**
     * Number keys use their character codes, so KEY_NUM_1 is 49.
     */
    public static final int KEY_NUM_1 = (int) '1';

    public static final int KEY_NUM_2 = '2';

    public static final int KEY_NUM_3 = '3';

    public static final int KEY_NUM_4 = '4';

    public static final int KEY_NUM_5 = '5';

    public static final int KEY_NUM_6 = '6';

    public static final int KEY_NUM_7 = '7';

    public static final int KEY_NUM_8 = '8';

    public static final int KEY_NUM_9 = '9';

    public static final int KEY_STAR = '*';

    public static final int KEY_NUM_0 = '0';

    public static final int KEY_POUND = 999; // #

    public static final int GROUND_ENEMY_MAX = 16;

    public static final int ENEMY_IN_STATGE_MAX = 32;

    public static final int ENEMY_BULLETS_IN_STATGE_MAX = 256;

    public static final int PLAYER_BULLETS_IN_STAGE_MAX = 128;

    public static final byte INITIAL_PLAYER_LIVES = 3;

    static final int QUICK_COST = 10;

    public static final int GAME_FPS = 20;
    /**
     * Integer division gives 50 ms per frame at 20 fps.
     */
    public static final int GAME_FRAME_TIME = 1000 / GAME_FPS;
    public static final int PLAYER_UNDEAD_TIME_IN_GAME = 10;
    public static final int PLAYER_UNDEAD_TIME_ENTER = 80;

    static final short START_INTRO_SPEED = 3;

    static final int ENEMY_SHOOT_HEIGHT = 400;

    public static final int IMAGE_POOL_SIZE = 100;

    public static final int ANIMATION_POOL_SIZE = 30;

    public static final int IMAGE_FEATURE = 1;

    public static final int GAME_LOW_FPS = 7;

    /**
     * Relative to the 320x480 screen, the zone reaches 240 beyond the left and top edges and 320
     * beyond the right and bottom edges.
     */
    public static final int DEAD_ZONE_X1 = -240;
    public static final int DEAD_ZONE_X2 = 640;
    public static final int DEAD_ZONE_Y1 = -240;
    public static final int DEAD_ZONE_Y2 = 800;

    public static final int BOSS_SPRITEX_SEQUENCES_IN_ACTION_MAX = 100;
    public static final int BOSS_SPRITEX_TILES_IN_FRAME_MAX = 256;
    public static final int BOSS_SPRITEX_COLLISION_IN_FRAME_MAX = 10;

    /**
     * Integer division gives 142 ms per frame at 7 fps, rather than 142.857.
     */
    public static final int GAME_LOW_FRAME_TIME = 1000 / GAME_LOW_FPS;

    /**
     * this time will be used for player fly out animation
     */
    public static final int PLAYER_SHOW_FLY_OUT_DELAY = 40;

    public static final int PLAYER_SHOW_ENTER_DELAY = 20;

    public static final int PLAYER_SHOW_BOSS_CLEAR_PLAYING_DELAY = 60;

    public static final int PLAYER_POSITOIN_BOTTOM_ADJUST = 170;

    public static final int LOGO_SHOW_TIME = 7;

    /**
     * Twice LOGO_SHOW_TIME, which is 14.
     */
    public static final int TITLE_SHOW_TIME = LOGO_SHOW_TIME * 2;
}
