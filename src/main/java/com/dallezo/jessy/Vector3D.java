/*
 * Mutable 3D float vector. It uses the same split as Vector2D: dot, angle, cross, add and sub take
 * their inputs as arguments and write to a result, and negate, scale, normalise and translate
 * change this vector. rotate is the exception because it builds and returns a new vector. Lengths
 * use the approximate kamake_sqr square root; lengthSquared avoids it.
 */
package com.dallezo.jessy;

public class Vector3D {
    private static final long serialVersionUID = 1L;
    // Variable:
    public float x;
    public float y;
    public float z;

    // Constructor:
    public Vector3D() {
    }

    /**
     * z is set to 0, as it is when converting from a Vector2D.
     */
    public Vector3D(float x0, float y0) {
        set(x0, y0, 0);
    }

    public Vector3D(float x0, float y0, float z0) {
        set(x0, y0, z0);
    }

    public Vector3D(Vector2D v) {
        set(v.x, v.y, 0);
    }

    public Vector3D(Vector3D v) {
        set(v);
    }

    public void add(Vector3D v0, Vector3D v1, Vector3D result) {
        result.set(v0.x + v1.x, v0.y + v1.y, v0.z + v1.z);
    }

    public float angle(Vector3D v0, Vector3D v1) {
        // Clamping keeps acos defined when rounding or the approximate length puts the cosine just
        // beyond ±1; zero-length inputs still give NaN.
        float n = (dot(v0, v1) / (v0.length() * v1.length()));

        if (n < -1.0f)
            n = -1.0f;
        else if (n > 1.0f)
            n = 1.0f;

        return (float) (Math.acos(n));
    }

    /**
     * The cross product of two planar vectors points along z, so only z is nonzero. Example: (1,0)
     * and (0,1) give (0,0,1).
     */
    public void cross(Vector2D v0, Vector2D v1, Vector3D result) {
        result.x = 0.0f;
        result.y = 0.0f;
        result.z = v0.x * v1.y - v0.y * v1.x;
    }

    /**
     * result must not be v0 or v1, because result.x is written before y and z read the inputs' x
     * components. Example: (1,0,0) and (0,1,0) give (0,0,1).
     */
    public void cross(Vector3D v0, Vector3D v1, Vector3D result) {
        result.x = v0.y * v1.z - v0.z * v1.y;
        result.y = v1.x * v0.z - v1.z * v0.x;
        result.z = v0.x * v1.y - v0.y * v1.x;
    }

    public float dot(Vector3D v0, Vector3D v1) {
        return (v0.x * v1.x + v0.y * v1.y + v0.z * v1.z);
    }

    public final float getX() {
        return (x);
    }

    public final float getY() {
        return (y);
    }

    public float getZ() {
        return (z);
    }

    // square root via the inverse square root approximation
    float kamake_sqr(float n){
   	 int Root;
   	  float  HalfN ,X;

   	  HalfN = n * 0.5f;
   	  // The shift gives a first estimate of 1/sqrt(n), two Newton steps refine it, and the final
   	  // multiply by n yields sqrt(n); n = 0 yields 0.
   	  Root = 0x5f3759df - ( Float.floatToIntBits( n )>> 1 );
   	  X = Float.intBitsToFloat(Root);
   	  X = X * ( 1.5f - HalfN * X * X );
   	  X = X * ( 1.5f - HalfN * X * X );
   	  return ( X * n );
   }
    public final float length() {
        return kamake_sqr((x * x + y * y + z * z));
    }

    /**
     * Exact, with no square root, so it is the one to use for comparing distances.
     */
    public float lengthSquared() {
        return (x * x + y * y + z * z);
    }

    public void negate() {
        x = -x;
        y = -y;
        z = -z;
    }

    public void normalise() {
        float n = length();

        if (n != 0) {
            x /= n;
            y /= n;
            z /= n;
        }
    }

    // rotation about an axis by the given angle
    public Vector3D rotate(float angle, Vector3D axis) {
        // Returns a new vector and leaves this unchanged. axis must be unit length for a pure
        // rotation.
        Vector3D s = new Vector3D();
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);

        // Each component is one row of the standard axis-angle (Rodrigues) rotation matrix applied
        // to (x,y,z). Example: (1,0,0) rotated by π/2 about (0,0,1) gives cos = 0 and sin = 1, so
        // s = (0,1,0).
        s.x = x * (axis.x * axis.x * (1 - cos) + cos) + y
                * (axis.x * axis.y * (1 - cos) - axis.z * sin) + z
                * (axis.x * axis.z * (1 - cos) + axis.y * sin);

        s.y = x * (axis.y * axis.x * (1 - cos) + axis.z * sin) + y
                * (axis.y * axis.y * (1 - cos) + cos) + z
                * (axis.y * axis.z * (1 - cos) - axis.x * sin);

        s.z = x * (axis.x * axis.z * (1 - cos) - axis.y * sin) + y
                * (axis.y * axis.z * (1 - cos) + axis.x * sin) + z
                * (axis.z * axis.z * (1 - cos) + cos);

        return s;
    }

    public Vector3D scale(float s) {
        x *= s;
        y *= s;
        z *= s;

        return (this);
    }

    public Vector3D set(Vector3D v) {
        x = v.getX();
        y = v.getY();
        z = v.getZ();

        return (this);
    }

    /**
     * Leaves z unchanged, unlike the constructor taking two floats, which zeroes it.
     */
    public void set(float x0, float y0) {
        x = x0;
        y = y0;
    }

    public void set(float x0, float y0, float z0) {
        x = x0;
        y = y0;
        z = z0;
    }

    public final void setX(float x0) {
        x = x0;
    }

    public final void setY(float y0) {
        y = y0;
    }

    public void setZ(float z0) {
        z = z0;
    }

    /**
     * Both result and the inputs may be the same object, because set receives all three
     * differences before it writes any field.
     */
    public void sub(Vector3D v0, Vector3D v1, Vector3D result) {
        result.set(v0.x - v1.x, v0.y - v1.y, v0.z - v1.z);
    }

    public String toString() {
        return (new StringBuffer(64).append("Vector3D[").append(x).append(
                ", ").append(y).append(", ").append(z).append(']').toString());
    }

    public Vector3D translate(float xInc, float yInc, float zInc) {
        x += xInc;
        y += yInc;
        z += zInc;

        return (this);
    }

}
