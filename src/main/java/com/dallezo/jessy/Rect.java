/*
 * Axis-aligned rectangle stored as an origin corner plus a width and height, with a test for
 * whether a point lies inside it.
 */
package com.dallezo.jessy;

/**
 * 矩形の座標と大きさ
 */
public class Rect {
    public Vector2D origin = new Vector2D();
    public Vector2D size = new Vector2D();
    /**
     * Construct a null rectangle.
     */
    public Rect() {
        origin.x = 0;
        origin.y = 0;
        size.x = 0;
        size.y = 0;
    }
    /**
     * Constructs and initializes a rectangle from the specified values.
     */
    public Rect( float x, float y, float width, float height ) {
        origin.x = x;
        origin.y = y;
        size.x = width;
        size.y = height;
    }

    /**
     * Both edges count as inside. Example: Rect(10,10,5,5) contains (15,15) but not (15.1,15). A
     * negative size makes max smaller than min, so no point is inside.
     */
    public boolean is_inside(float x, float y){
        float min_x, max_x, min_y, max_y;
        min_x = origin.x;
        max_x = origin.x + size.x;
        min_y = origin.y;
        max_y = origin.y + size.y;
        if ( ( min_x <= x && x <= max_x ) &&
                ( min_y <= y && y <= max_y ) ){
            return true;
        }
        return false;
    }
}
