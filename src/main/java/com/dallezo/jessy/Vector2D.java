/*
 * Mutable 2D float vector. add, sub, dot and angle read only their arguments and write any output
 * to a caller-supplied result, while negate, scale, normalize and translate change this vector in
 * place. Lengths come from kamake_sqr, an approximate square root, instead of Math.sqrt.
 */
package com.dallezo.jessy;

public class Vector2D {
	private static final long serialVersionUID = 1L;
	// Variable:
    public float x;
    public float y;

    // Constructor:
    public Vector2D() {
    }

    public Vector2D(float x0, float y0) {
        set(x0, y0);
    }

    public Vector2D(Vector2D v) {
        set(v);
    }

    public void add(Vector2D v0, Vector2D v1, Vector2D result) {
        result.set(v0.x + v1.x, v0.y + v1.y);
    }

    public float angle(Vector2D v0, Vector2D v1) {
        // The cosine is clamped to [-1,1] because rounding and the approximate norm can push it
        // slightly outside, where acos returns NaN. A zero-length argument still gives NaN.
        float n = (dot(v0, v1) / (v0.norm() * v1.norm()));

        if (n < -1.0f)
            n = -1.0f;
        else if (n > 1.0f)
            n = 1.0f;

        return (float) (Math.acos(n));
    }

    public float dot(Vector2D v0, Vector2D v1) {
        return (v0.x * v1.x + v0.y * v1.y);
    }

    public final float getX() {
        return (x);
    }

    public final float getY() {
        return (y);
    }
    // square root via the inverse square root approximation
    float kamake_sqr(float n){
    	 int Root;
    	  float  HalfN ,X;

    	  HalfN = n * 0.5f;
    	  // The bit shift gives a first estimate of 1/sqrt(n), two Newton steps refine it, and
    	  // multiplying by n turns it into sqrt(n). Example: n = 4 returns about 2. n = 0 returns
    	  // 0.
    	  Root = 0x5f3759df - ( Float.floatToIntBits( n )>> 1 );
    	  X = Float.intBitsToFloat(Root);
    	  X = X * ( 1.5f - HalfN * X * X );
    	  X = X * ( 1.5f - HalfN * X * X );
    	  return ( X * n );
    }
    /**
     * Returns this so calls can be chained; set(Vector2D) and translate do the same, while scale
     * and set(float,float) return nothing.
     */
    public Vector2D negate() {
        x = -x;
        y = -y;
        return (this);
    }

    public final float norm() {
        return kamake_sqr(x * x + y * y);
    }

    public void normalize() {
        float n = norm();

        // A zero vector is left unchanged instead of being divided by zero.
        if (n != 0) {
            x /= n;
            y /= n;
        }
    }

    public void scale(float s) {
        x *= s;
        y *= s;
    }

    public Vector2D set(Vector2D v) {
        x = v.x;
        y = v.y;

        return (this);
    }

    public void set(float x0, float y0) {
        x = x0;
        y = y0;
    }

    public final void setX(float x0) {
        x = x0;
    }

    public final void setY(float y0) {
        y = y0;
    }

    public void sub(Vector2D v0, Vector2D v1, Vector2D result) {
        result.set(v0.x - v1.x, v0.y - v1.y);
    }

    public String toString() {
        return (new StringBuffer(64).append("CL_Vector[").append(x)
                .append(", ").append(y).append(']').toString());
    }

    public Vector2D translate(float xInc, float yInc) {
        x += xInc;
        y += yInc;

        return (this);
    }

}
