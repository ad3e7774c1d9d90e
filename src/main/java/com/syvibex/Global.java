/*
 * Shared static references (the view, a Graphics object, a sprite-configure pool, the activity)
 * plus geometry helpers. The collision checks delegate to Util. diandaoyuanqiedian solves a
 * quadratic in slope through jieercifangcheng and projects points onto lines through the centre
 * with projectPointToLine. kamake_sqr supplies approximate square roots. removeFromLinkedList2
 * unlinks a block and may rewrite ShootBallGame.GAME.mMap.
 */
package com.syvibex;

import com.dallezo.jessy.Util;
import com.dallezo.jessy.Vector2D;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Global 
{
	public static GameView gGameView;
	public static Graphics gGraphics = new Graphics();
	public static Vector<CL_SpriteConfigure> gSpriteConfigurePool = new Vector<CL_SpriteConfigure>();
	public static MainActivity gGameActivity = null;
	
	public boolean collisionCheck(int mX1, int mY1, int width1, int height1, int mX2, int mY2, int width2, int height2)	
	{		
		return Util.sCollisionCheck(mX1, mY1, width1, height1, mX2, mY2, width2, height2);
	}
	
	public boolean collisionCheck(int[] rect1, int[] rect2)	
	{
		return Util.sCollisionCheck(rect1, rect2);
	}
		
	/**
	 * Solves k²(x²−r²) + 2xyk + y² − r² = 0, where x and y are the external point's offset from
	 * the centre with y negated, for up to two slopes k. Each root gives a line through pt_center
	 * with slope k, and pt_ext is projected onto that line into out[i]. For example, centre (0,0),
	 * external point (2,0) and r=1 give a=3, b=0, c=−1 and slopes ±0.577. The method returns the
	 * root count, or −1.
	 */
	public int diandaoyuanqiedian(Vector2D pt_center, Vector2D pt_ext, float r, Vector2D[] out)
	{
		float ret0[] = {0.0f, 0.0f};
		float a,b,c,x,y;
		int ret=-1;
		
		x = pt_ext.x - pt_center.x;
		y = -pt_ext.y + pt_center.y;
		a = x*x - r*r;
		b = 2.0f*x*y; 
		c = y*y - r*r;
		ret = jieercifangcheng(a,b,c,ret0);
		if(ret > 1)
		{
			for (int i=0; i<ret; i++)
			{
				projectPointToLine(pt_ext, -ret0[i], 1, ret0[i]*pt_center.x - pt_center.y, out[i]);
			}
		}
		else if (ret == 1)
		{
			if (a != 0)
			{
				// Stores the pt_center object itself in the array, so later writes through out[0]
				// change the centre.
				out[0] = pt_center;
			}
			else 
			{
				if ((pt_ext.y - pt_center.y) >= 0)
				{
					out[0].x = pt_center.x;
					out[0].y = pt_ext.y;
				}
				else 
				{
					out[0] = pt_center;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns 2, 1 or −1 for two roots, one root or no root. When a≠0 and there are two roots,
	 * ret[0] is the smaller only if a>0. For a=1, b=−3, c=2: delta=1, so ret[0]=1, ret[1]=2.
	 */
	public int jieercifangcheng(
    		float	a, 
    		float	b, 
    		float	c,
    		float[]	ret)
    {
		int ret_num = -1;
		
		if(a != 0)
		{
			float delta = b*b - 4*a*c;
			
			if(delta > 0)
			{
				float tmp_delta = kamake_sqr(delta);
				float tmp = 1.0f / (a + a);
			
				ret[0] = (-b - tmp_delta) * tmp;
				ret[1] = (-b + tmp_delta) * tmp;
				ret_num = 2;
			}
			else if (delta == 0)
			{
				ret[0] = -b / (a + a);
				ret_num = 1;
			}
			else 
			{
				ret_num = -1;
			}
		}
		else
		{
			// With a==0 the equation is linear. When b is also 0 it reports no root, even if c is
			// 0.
			if(b!=0)
			{
				ret[0] = -c / b;
				ret_num = 1;
			}
			else 
			{
				ret_num = -1;
			}
		}
		
		return ret_num;
    }
	
	/**
	 * Approximates sqrt(x) with the well-known fast inverse-square-root bit trick, refines it with
	 * two Newton steps, then multiplies by x. x=4 gives about 2, and x=0 gives 0. x must not be
	 * negative.
	 */
	float kamake_sqr(float	x)
	{
	    int     i;
	    float   x_half;
	    float   y;
	   
	    x_half = 0.5f * x;
	    y		= x;
	    i		= Float.floatToIntBits(y);
	    i		= 0x5f3759df - (i>>1);
	    y		= Float.intBitsToFloat(i);
	    y		= y * (1.5f - ( x_half * y * y ));
	    y		= y * (1.5f - ( x_half * y * y ));
	    y     = x * y;
	   
	    return y;
	}
	
	/**
	 * Finds the distance from pt to the infinite line through lineS and lineM by Pythagoras: the
	 * hypotenuse is |pt−lineS| and the leg is its projection on the line. For pt (0,1) on the
	 * x-axis line, the result is about 1.
	 */
	public float point2LineDistance(Vector2D pt, Vector2D lineS, Vector2D lineM)
	{
		float distance;
		float cos;
		float hypotenuseDistance;
		Vector2D v1;
		Vector2D v2;
		
		v1 = new Vector2D();
		v2 = new Vector2D();
		
		pt.sub(pt, lineS, v1);
		distance = v1.norm();
		v1.normalize();
		lineM.sub(lineM, lineS, v2);
		v2.normalize();
		cos = v1.dot(v1, v2);
		hypotenuseDistance = distance * cos;
		
		if (hypotenuseDistance < 0)
		{
			hypotenuseDistance = -hypotenuseDistance;
		}
		
		return kamake_sqr(distance*distance - hypotenuseDistance*hypotenuseDistance);
	}
	
	// ax+by+c = 0
	public void projectPointToLine(Vector2D pt_ext, float a, float b, float c, Vector2D out)
	{
		Vector2D pt_other, pt_other2;
		pt_other = new Vector2D();
		pt_other2 = new Vector2D();
		if (b != 0 && a != 0)
		{
			pt_other.x = 0;
			pt_other.y = -c/b;
			
			pt_other2.x = 1;
			pt_other2.y = (-a-c) / b;
		}
		else 
		{
			if (a == 0 && b != 0)
			{
				pt_other.x = 0;
				pt_other.y = -c/b;
				
				pt_other2.x = 1;
				pt_other2.y = pt_other.y;
			}
			else 
			{
				if (b == 0 && a != 0)
				{
					pt_other.x = -c/a;
					pt_other.y = 0;
					
					pt_other2.x = pt_other.x;
					pt_other2.y = 1;	
				}
				else 
				{
					Util.sAssert(true, "should not go here!");
				}
				
			}
			
		}
		
		projectPointToLine(pt_ext, pt_other, pt_other2, out);
	}
	
	/**
	 * Gives out = pt1 + d·v, where v = pt2−pt1 and d = v·(pt_ext−pt1)/|v|². For pt_ext (1,1), pt1
	 * (0,0), pt2 (2,0): d=0.5 and out=(1,0). pt1 and pt2 must differ, or B is 0.
	 */
	public void projectPointToLine(Vector2D pt_ext, Vector2D pt1, Vector2D pt2, Vector2D out)
	{
		Vector2D v;
		Vector2D p;
		float A, B, d;
		
		v = new Vector2D();
		p = new Vector2D();
		A = B = d = 0;
		
		pt2.sub(pt2, pt1, v);
		pt1.sub(pt1, pt_ext, p);
		
		A = -1 * v.dot(v, p);
		B = v.dot(v,v);
		d = A/B;
		
		v.scale(d);
		
		pt1.add(pt1, v, out);
	}

	/**
	 * Unlinks the first node equal to mBlock and leaves the list unchanged if it is absent. When
	 * mBlock is the head, the new head goes to ShootBallGame.GAME.mMap, not to any local
	 * reference. The removed block's mNext is not cleared.
	 */
	public void removeFromLinkedList2(LB_Block mMap, LB_Block mBlock)
	{
		LB_Block b = mMap;
		if (mBlock != mMap)
		{
		while (b.mNext != null)
		{
			if (b.mNext == mBlock)
			{
				b.mNext = b.mNext.mNext;
				break;
			}
			b = b.mNext;	
		}
		}
		else 
		{
			ShootBallGame.GAME.mMap = mBlock.mNext;	
		}
	}
}
