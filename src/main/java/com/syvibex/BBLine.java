/*
 * Models a line between two end points that a ball can press into. isEnteringLine tests the sign
 * of a cross product's z to see on which side of the left-to-right direction the ball centre lies,
 * and the other methods branch on it. On the positive side, paint draws the line bent around the
 * ball and the speed methods derive the ball's speed from the vectors between it and the two ends.
 * Otherwise the line is drawn straight, snapBall moves the ball onto it and computeShootSpeed
 * zeroes its speed. rotate places both ends by turning their initial positions about a fixed
 * centre, and isEnteringLine writes three fields as scratch space.
 */
package com.syvibex;

import android.graphics.Paint;

import com.dallezo.jessy.Vector2D;
import com.dallezo.jessy.Vector3D;

public class BBLine {
	/**
	 * Instance used for the geometry helpers diandaoyuanqiedian and projectPointToLine.
	 */
	Global mGlobal = new Global();
	private Paint mShadowPaint = new Paint();
	private Paint mBodyPaint = new Paint();

	Vector2D left2right = new Vector2D();
	Vector2D left2ball = new Vector2D();
	Vector3D cross = new Vector3D();
	
	/**
	 * Initial ends, 210 pixels either side of the pivot's x at y 400, and the pivot that rotate
	 * turns them about.
	 */
	final Vector3D mLeftInit    = new Vector3D(-50.0f, 400.0f);
	final Vector3D mRightInit   = new Vector3D(370.0f, 400.0f);
	final Vector3D center       = new Vector3D(160.0f, 240.0f);
	Vector3D mLeft3D   = new Vector3D();
	Vector3D mRight3D   = new Vector3D();
	public Vector2D mLeft   = new Vector2D();
	public Vector2D mRight   = new Vector2D();

	/**
	 * The ends keep the passed vectors themselves, so changes made in place through mLeft and
	 * mRight are shared with the caller. Both paints are round-capped, anti-aliased strokes: 4 px
	 * for the body and 6 px, darker, for the shadow.
	 */
	public BBLine(Vector2D oldVelocity, Vector2D startPos, Vector2D endPos) {
		mLeft = startPos;
		mRight = endPos;
		
		mBodyPaint.setStrokeCap(Paint.Cap.ROUND);
		mBodyPaint.setColor(0xFFF9F195);
		mBodyPaint.setStrokeWidth(4.f);
		mBodyPaint.setAntiAlias(true);
		mBodyPaint.setStyle(Paint.Style.STROKE);
		
		mShadowPaint.setStrokeCap(Paint.Cap.ROUND);
		mShadowPaint.setColor(0xFF7C784A);
		mShadowPaint.setStrokeWidth(6.f);
		mShadowPaint.setAntiAlias(true);
		mShadowPaint.setStyle(Paint.Style.STROKE);
	}
	private void drawSisi(Vector2D a, Vector2D b) {
		// Adds the Graphics origin by hand because this draws straight on its Canvas, which puts
		// the segment in game coordinates.
		int x = Global.gGraphics.originX;
		int y = Global.gGraphics.originY;
		Global.gGraphics.mCanvas.drawLine(a.x + x, a.y + y, b.x + x, b.y + y, mBodyPaint);
	}
	private void drawSisi(Vector2D ao, Vector2D left, Vector2D arcPos, Vector2D right, Vector2D bo) {
		// Four joined segments: ao to left, left to arcPos, arcPos to right, right to bo.
		drawSisi(ao, left);
		drawSisi(left, arcPos);
		drawSisi(arcPos, right);
		drawSisi(right, bo);
	}
	/*
	 * 计算与ball相交的边产生的速度
	 * */
	public void computeShootSpeed(Ball ball) {
		// Sums the unit vectors between the ball centre and each end and scales them by the two
		// distances times 4.8 over 370; with both ends 200 away the factor is 400 * 4.8 / 370,
		// about 5.19. Off that side, the speed is set to zero.
		if (isEnteringLine(ball)) {
			// Local vectors shadow the scratch fields that isEnteringLine has just filled.
			Vector2D left2ball = new Vector2D();
			mLeft.sub(mLeft, ball.getCenterPosition(), left2ball);
			Vector2D right2ball = new Vector2D();			
			mRight.sub(mRight, ball.getCenterPosition(), right2ball);
			
			float length1 = left2ball.norm();
			float length2 = right2ball.norm();
			left2ball.normalize();
			right2ball.normalize();
			Vector2D speed = new Vector2D();			
			mLeft.add(left2ball, right2ball, speed);
			// The scale divides by the right end's initial x, so turning the line leaves it alone.
			speed.scale((length1+length2) * 4.8f / mRightInit.x);			
			ball.setSpeed(speed);
		}
		else {
			ball.setSpeed(new Vector2D());
		}
	}
	public void computeShootSpeedFrame(Ball ball, float dt) {
		if (isEnteringLine(ball)) {
			Vector2D left2ball = new Vector2D();
			mLeft.sub(mLeft, ball.getCenterPosition(), left2ball);
			Vector2D right2ball = new Vector2D();			
			mRight.sub(mRight, ball.getCenterPosition(), right2ball);
			
			float length1 = left2ball.norm();
			float length2 = right2ball.norm();

			
			Vector2D left2right = new Vector2D();
			mRight.sub(mRight, mLeft, left2right);
			float length3 = left2right.norm();
			
			// dis is 4.8 times how much the path through the ball exceeds the straight length,
			// which is zero with the ball on the line; ends 420 apart with 220 + 220 through the
			// ball give dis = 96.
			float dis = 4.8f * (length1 + length2 - length3);
			left2ball.normalize();
			right2ball.normalize();
			left2ball.scale(dis);
			right2ball.scale(dis);
			
			Vector2D accel = new Vector2D();	
			mLeft.add(left2ball, right2ball, accel);
			// A downward 0.38 is added to the two scaled unit vectors, and the total is scaled by
			// 10 before being applied over dt.
			Vector2D gravity = new Vector2D(0, 1);
			gravity.scale(3.8f * 0.1f);
			accel.add(accel, gravity, accel);
			accel.scale(1.0f * (1.0f / 0.1f));
			
			// Speed gains accel * dt and is then damped by 0.95 on each call, so the damping
			// depends on the call rate, not on dt; off that side, nothing changes.
			Vector2D speed = ball.getSpeed();
			Vector2D accel_tmp = new Vector2D(accel);
			accel_tmp.scale(dt);
			speed.add(speed, accel_tmp, speed);
			speed.scale(0.95f);
			ball.setSpeed(speed);
		}
	}
	public boolean isEnteringLine(Ball ball) {
		Vector2D pos = ball.getCenterPosition();
		mRight.sub(mRight, mLeft, left2right);
		pos.sub(pos,mLeft, left2ball);
		cross.cross(left2right, left2ball, cross);
		return cross.z > 0;
	}
	public void paint(Ball ball) {
		if (isEnteringLine(ball)) {
			Vector2D leftMos = new Vector2D();
			Vector2D leftQieDian[] = {new Vector2D(), new Vector2D()};
			Vector2D leftEndPos = null;
			// The helper fills up to two entries of leftQieDian and returns how many. With two,
			// the one with larger y, lower on screen, is kept; with none, the ball centre is used.
			int count = mGlobal.diandaoyuanqiedian(new Vector2D(mLeft), ball.getTrueCenterPosition()
					, ball.getCollisionRadius(), leftQieDian);

			if (count > 1) {
				if (leftQieDian[0].y > leftQieDian[1].y) {
					leftEndPos = leftQieDian[0];
				}
				else {
					leftEndPos = leftQieDian[1] ;
				}
			}
			else if (count > 0) {
				leftEndPos = leftQieDian[0]	;
			}	
			else {
				leftEndPos = new Vector2D(ball.getCenterPosition());
			}


			Vector2D rightMos = new Vector2D();
			Vector2D rightQieDian[] = {new Vector2D(), new Vector2D()};		
			Vector2D rightEndPos  = null;
			// Same choice for the right end.
			count = mGlobal.diandaoyuanqiedian(new Vector2D(mRight), ball.getTrueCenterPosition()
					, ball.getCollisionRadius(), rightQieDian);

			if (count > 1) {
				if (rightQieDian[0].y > rightQieDian[1].y) {
					rightEndPos = rightQieDian[0] ;
				}
				else {
					rightEndPos = rightQieDian[1] ;
				}
			}	
			else if (count > 0) {
				rightEndPos = rightQieDian[0]	;
			}
			else {
				rightEndPos = new Vector2D(ball.getCenterPosition());
			}	

			// arcPos sits one collision radius from the centre raised by that radius, in the
			// direction from that raised point toward the midpoint of the two chosen points.
			Vector2D arcPos = new Vector2D();
			Vector2D ab = new Vector2D();
			leftEndPos.add(leftEndPos, rightEndPos, ab);
			ab.scale(0.5f);

			Vector2D pos = new Vector2D(ball.getCenterPosition());
			pos.y -= ball.getCollisionRadius();

			Vector2D vab = new Vector2D(); 
			ab.sub(ab, pos, vab);
			vab.normalize();			
			vab.scale(ball.getCollisionRadius());
			arcPos.x = pos.x + vab.x;
			arcPos.y = pos.y + vab.y;

			drawSisi(mLeft, leftEndPos, arcPos, rightEndPos, mRight);
		}
		else {
			drawSisi(mLeft, mRight);
		}
	}
	public void rotate(Vector3D dir, float angle) {
		mLeft3D.set(mLeft.x, mLeft.y);
		mLeftInit.sub(mLeftInit, center, mLeft3D);	
		mRight3D.set(mLeft.x, mLeft.y);
		mRightInit.sub(mRightInit, center, mRight3D);	
		// The angle is in degrees, turned into radians with 6.28 / 360, so 90 gives 1.57.
		float point_angle = (float) (angle * 6.28 / 360.0);
		
		// Both results come from the initial ends, so each call sets an absolute turn about center
		// rather than adding to the last one; the ends are then written in place into mLeft and
		// mRight.
		mLeft3D = mLeft3D.rotate(point_angle, dir);
		mRight3D = mRight3D.rotate(point_angle, dir);		
		
		mLeft3D.add(mLeft3D, center, mLeft3D);
		mRight3D.add(mRight3D, center, mRight3D);
		mLeft.set(mLeft3D.x, mLeft3D.y);
		mRight.set(mRight3D.x, mRight3D.y);
	}
	public void snapBall(Ball ball) {
		// Off the entering side, the ball centre is projected onto the line through the ends and
		// written into the vector getCenterPosition returns.
		if (!isEnteringLine(ball)) {
			Vector2D pos = ball.getCenterPosition();
			mGlobal.projectPointToLine(pos, mLeft, mRight, pos);
		}
	}

}
