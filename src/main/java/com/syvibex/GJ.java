/*
 * A toolbox that the game uses as one instance. It offers overlap tests for rectangles, circles
 * and segments, plus integer and floating math helpers: power, integer square root, a series
 * arctangent, polar conversion, greatest common divisor and sorts. It also blends colors, draws
 * text, lines, scroll bars, clipped images and a wave effect, loads images, byte blocks and CRLF
 * text from resources, and keeps a high-score table. Pol and Rec report through the static fields
 * M_r, M_x and M_y. The wave effect advances a private frame counter on each call. DX_save and
 * DX_pd reload the RecordManager themselves, but DX_p reads it as it stands, so DX_Load must run
 * first.
 */
package com.syvibex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dallezo.jessy.RecordManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GJ {
	/** 回车换行符 */
	private static final byte enter_1 = 13;
	private static final byte enter_2 = 10;

	/** 极坐标与直角坐标转换的结果 */
	public static double M_r = 0.0;
	public static double M_x = 0.0;
	public static double M_y = 0.0;

	/** 快速画图 **/
	public Canvas mCanvas;

	public GJ() {

	}

	/** 数组从小到大排序 */
	public int[] PX_mp(int[] a) {
		// The array must hold at least one element, because a[0] is read before the loops. It is
		// sorted in place and the same array is returned. After pass i, slot i holds the smallest
		// remaining value, so {3,1,2} becomes {1,3,2} and then {1,2,3}.
		int temp = a[0];
		for (int i = 0; i < a.length; i++) {
			for (int j = i + 1; j < a.length; j++) {
				if (a[j] < a[i]) {
					temp = a[j];
					a[j] = a[i];
					a[i] = temp;
				}
			}
		}
		return a;
	}

	/** 判断两个矩形是否相交 */
	public boolean PZ_jx(int r1X, int r1Y, int r1Width, int r1Height,
			int r2X, int r2Y, int r2Width, int r2Height) {
		// Uses <= and >=, so rectangles that only share an edge count as intersecting: (0,0,10,10)
		// and (10,0,5,5) both reach x=10 and return true.
		return r1X <= r2X + r2Width && r1X + r1Width >= r2X
				&& r1Y <= r2Y + r2Height && r1Y + r1Height >= r2Y;
	}

	/**
	 * 判断圆形与矩形是否相交 x,y为圆心 R为半径 rx,ry为矩形坐标 rw,rh为矩形的宽和高
	 */
	public boolean PZ_jxy(int x, int y, int R, int rx, int ry,
			int rw, int rh) {
		boolean ret = false;
		// The loop body runs once, and break only ends it early. If any corner of the rectangle
		// lies within R of the centre, the else branch returns true. Otherwise the circle can
		// still cut an edge, which the two span checks below test.
		do {
			// 如果矩形的四个顶点都在圆外
			if (((x - rx) * (x - rx) + (y - ry) * (y - ry)) > (R * R)
					&& ((x - (rx + rw)) * (x - (rx + rw)) + (y - ry)
							* (y - ry)) > (R * R)
					&& ((x - rx) * (x - rx) + (y - (ry + rh)) * (y - (ry + rh)) > (R * R))
					&& ((x - (rx + rw)) * (x - (rx + rw)) + (y - (ry + rh))
							* (y - (ry + rh)) > (R * R))) {
				// 圆心的纵坐标在矩形上下边之间
				if (y >= ry && y <= (ry + rh)) {
					// The centre is level with the rectangle. A centre left of it hits when the
					// gap rx-x is at most R, a centre between the sides is inside, and a centre to
					// the right compares x-rx-rw with R.
					if (x < rx) {
						if ((rx - x) <= R) {
							ret = true;
							break;
						}
					} else if (x <= (rx + rw)) {
						ret = true;
						break;
					} else if ((x - rx - rw) <= R) {
						ret = true;
						break;
					}
				}
				// 圆心的横坐标在矩形左右边之间
				if (x >= rx && x <= (rx + rw)) {
					// The same test turned vertically, used when the centre sits between the left
					// and right sides.
					if (y < ry) {
						if ((ry - y) <= R) {
							ret = true;
						}
					} else if (y <= (ry + rh)) {
						ret = true;
						break;
					} else if ((y - ry - rh) <= R) {
						ret = true;
						break;
					}
				}
			} else
				ret = true;
			break;
		} while (true);
		return ret;
	}

	/**
	 * 判断sx到sx+sxz是否完全在ss到ss+sn之间(横向)
	 */
	public boolean PZ_x(int sx, int sxz, int ss, int sn) {
		// The comparisons are strict, so a span that starts at ss or ends at ss+sn counts as not
		// inside.
		return (sx > ss) && (sx + sxz < ss + sn);
	}

	/**
	 * 判断sy到sy+syz是否完全在sk到sk+s2之间(纵向)
	 */
	public boolean PZ_y(int sy, int syz, int sk, int s2) {
		return (sy > sk) && (sy + syz < sk + s2);
	}

	/**
	 * 判断两圆是否相交 sx,sy,sr为第一个圆的圆心和半径 kx,ky,kr为第二个圆的圆心和半径
	 */
	public boolean PZ_y(int sx, int sy, int sr, int kx, int ky, int kr) {
		// Compares squared values to avoid a root. Circles that only touch, with distance exactly
		// sr+kr, return false because of the strict <.
		return ((sx - kx) * (sx - kx) + (sy - ky) * (sy - ky)) < ((sr + kr) * (sr + kr));
	}

	/**
	 * a 底数 b 幂
	 */
	public int SF_cf(int a, int b) {
		// Multiplies a together b times. For example, 2 and 3 give 2, 4, then 8. b of 0 gives 1, a
		// negative b returns a unchanged, and results past the int range wrap.
		int ab = 0;
		if (b == 0) {
			ab = 1;
		} else {
			ab = a;
			for (int i = 1; i < b; i++) {
				ab = ab * a;
			}
		}
		return ab;
	}

	/**
	 * a 要取整的数 b 整数化间距
	 */
	public int SF_dbsx(int a, int b) {
		// Integer division truncates toward zero, so -7 and 2 give -3. A b of 0 throws
		// ArithmeticException.
		return a / b;
	}

	/** 直角坐标转极坐标 返回角度 半径保存在M_r */
	public static double Pol(double x, double y) {
		double t;
		double theta;
		// t is only used in the final else, where x is nonzero. The axis and origin cases above
		// never need it.
		t = Math.abs(y / x);
		M_r = (Math.sqrt(x * x + y * y));
		if (((x == 0) & (y == 0) | (y == 0) & (x > 0))) { // x、y都为0或在x正半轴上
			theta = 0;
		} else if ((y > 0) & (x == 0)) { // 如果y>0而x等于0的情况下
			theta = Math.PI / 2;
		} else if ((y < 0) & (x == 0)) { // 如果y小于0而x等于0
			theta = -Math.PI / 2;
		} else if ((y == 0) & (x < 0)) {
			theta = Math.PI;
		} else { // 如果x,y的值除0以外的大小情况下
			// atan returns the reference angle in [0, π/2], which is then moved into its quadrant
			// so the result lies in (-π, π]. For x=-1, y=1, t=1 gives π/4, and the x<0 branch
			// turns it into 3π/4.
			theta = atan(t);
			if ((y < 0) & (x < 0)) { // x,y都小于0
				// Third quadrant: x=-1, y=-1 gives -π+π/4, which is -3π/4.
				theta = -Math.PI + theta;
			} else if (y < 0) { // y小于0
				theta = -theta;
			} else if (x < 0) { // x小于0
				theta = Math.PI - theta;
			}
		}
		return theta;
	}

	/** 求倒数 d为0时返回0 */
	public static double Ql(double d) {
		double theta;
		// A zero input returns 0 instead of an infinite value.
		if (d != 0) {
			theta = 1.0 / d;
		} else
			theta = 0.0;
		return theta;
	}

	/** 极坐标转直角坐标 结果保存在M_x,M_y */
	public static double Rec(double r, double theta) {
		// Only M_x is returned. M_y can be read only from the static field.
		M_x = r * Math.cos(theta);
		M_y = r * Math.sin(theta);
		return M_x;
	}

	/** 用级数求反正切 */
	public static double atan(double d) {
		double q, z;
		double g = 0.0;
		double term = 1.0;
		double sum = 0.0;
		int f = 1;
		// Sums 65 terms of the series arctan(d) = d/(1+d²)·Σ term_i, where each term is the
		// previous one times 2i·d²/((2i+1)(1+d²)). For d>1 it uses arctan(d) = π/2 - arctan(1/d):
		// d=2 becomes π/2 minus the series for 0.5. The terms depend only on d², so a negative d
		// gives a negative result.
		if (d != 0.0) {
			if (d > 1) {
				d = 1.0 / d;
				f = -1;
				g = (Math.PI / 2);
			}
			for (int i = 0; i < 65; i++) {
				if (i > 0) {
					q = 2.0 * term * i * d * d;
					z = (i * 2 + 1) * (1.0 + d * d);
					term = q / z;
				}
				sum += term;
			}
			return f * sum * d / (1.0 + d * d) + g;
		} else
			return 0.0;
	}

	/** 求d的x次方 */
	public static double pow(double d, int x) {
		double i = 1.0;
		if (x != 0) {
			// Multiplies |x| times and takes the reciprocal for a negative exponent. pow(2,-3)
			// gives 8, then 0.125.
			for (int j = 0; j < Math.abs(x); j++) {
				i = d * i;
			}
			if (x < 0) {
				i = 1 / i;
			}
		} else
			return 1.0;
		return i;
	}

	public long HQ_xtsj() {
		return System.currentTimeMillis();
	}

	/** 绘制滚动条 maxIndex为最大序号 value为当前序号 */
	public void HZ_gz(Graphics g, int x, int y, int w, int h,
			int lineW, int maxIndex, int value) {
		// Paints a black track and a white thumb inside a border lineW wide. The inner height is
		// split into maxIndex+1 slots, and the thumb fills slot number value. With h=104, lineW=2,
		// maxIndex=4 and value=2, the thumb is 20 high at y+42.
		g.setColor(0);
		g.setClip(x, y, w + 1, h + 1);
		g.fillRect(x, y, w, h);
		g.setColor(0xffffff);
		g.fillRect(x + lineW, y + lineW + (h - lineW * 2) * value
				/ (maxIndex + 1), w - lineW * 2, (h - lineW * 2)
				/ (maxIndex + 1));

	}

	/** 颜色填充矩形 */
	public void HZ_jx(Graphics g, int color, boolean tou, int x, int y,
			int w, int h) {
		// Fills through the shared Global.gGraphics under whatever clip an earlier call left set.
		Global.gGraphics.setColor(color);
		Global.gGraphics.fillRect(x, y, w, h);
	}

	/** 画文字 */
	public void HZ_wz(String str, int color, int x, int y) {
		Global.gGraphics.setColor(color);
		// Resets the clip to the full _Game.PMW by _Game.PMH screen, so text is not cut off by a
		// narrower clip left over from another draw.
		Global.gGraphics.setClip(0, 0, _Game.PMW, _Game.PMH);
		Global.gGraphics.drawString(str, x, y);
	}

	/** 快速画线包含裁剪 */
	public void HZ_xd(int color, int x0, int y0, int x1, int y1) {
		Global.gGraphics.setColor(color);
		// Clips to the segment's bounding box plus one pixel, so both endpoints are drawn. For
		// (5,8) to (2,3) the clip is (2,3,4,6).
		int saveclipx = x0 > x1 ? x1 : x0;
		int saveclipy = y0 > y1 ? y1 : y0;
		int saveclipw = SF_jdz(x0 - x1) + 1;
		int saveclipH = SF_jdz(y0 - y1) + 1;
		Global.gGraphics.setClip(saveclipx, saveclipy, saveclipw, saveclipH);
		Global.gGraphics.drawLine(x0, y0, x1, y1);
	}

	/**
	 * 根据两个点画线 x1,y1表示起点 ,x2,y2表示终点
	 */
	public void HZ_zx_dda(Graphics g, int x1, int y1, int x2, int y2) {
		float x, y;
		float k;
		// ，k表示斜率
		k = SF_jdz((float) (y2 - y1) / (x2 - x1));
		int T;
		float Dx, Dy;
		if (k <= 1) {
			Dx = 1;
			T = SF_jdz(x2 - x1);
			Dy = (k);
		} else {
			Dy = 1;
			T = SF_jdz(y2 - y1);
			Dx = (1 / k);
		}
		if (x2 < x1)
			Dx = -Dx;
		if (y2 < y1)
			Dy = -Dy;
		x = x1;
		y = y1;
		for (int i = 0; i <= T; i++) {
			g.fillRect((int) (x + 0.5), (int) (y + 0.5), 1, 1);
			x += (Dx);
			y += (Dy);
		}
	}

	/**
	 * String比较判断 str1,str2代表要比较的两个String,相等时为真,不相等时为假
	 */
	public boolean PD_String(String str1, String str2) {
		return str1.equals(str2);
	}

	/** 数值设置随机 */
	Random rand = new Random();

	/** 返回MinNumber到MaxNumber之间的随机数 */
	public int HQ_suiji(int MinNumber, int MaxNumber) {
		// The remainder lies within ±(range-1), and its absolute value plus MinNumber gives an
		// inclusive range. For 3 to 7 the range is 5, the remainders run from -4 to 4, and the
		// results run from 3 to 7.
		return SF_jdz(rand.nextInt() % (MaxNumber + 1 - MinNumber)) + MinNumber;
	}

	/**
	 * 计算两点之间距离 x1,y1为第一个点坐标,x2,y2为第二个点坐标
	 */
	public int HQ_jl(int x1, int y1, int x2, int y2) {

		int xc = 0;
		int yc = 0;
		xc = (x1 - x2) * (x1 - x2);
		yc = (y1 - y2) * (y1 - y2);
		// The square root comes from SF_kpf, so the result is floored: (0,0) to (3,4) gives 25 and
		// then 5.
		return SF_kpf(xc + yc);
	}

	/**
	 * 判断两点之间的距离是否小于等于某个的数 x1,y1为第一个点坐标,x2,y2为第二个点坐标 Number为要比较的数
	 */
	public boolean PD_jl(int x1, int y1, int x2, int y2, int Number) {
		int xy = 0;
		// The distance is floored, so a true distance of 5.9 becomes 5 and passes a Number of 5.
		xy = SF_kpf((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		return xy <= Number;
	}

	/**
	 * 从起始时间st开始经过的时间小于bj时返回真,否则返回false 用法: long st;
	 * st=System.currentTimeMillis();//需要设置的起始时间
	 * if(PD_t(st,5*100)){ }
	 */
	public boolean PD_t(long st, long bj) {
		long timer = System.currentTimeMillis();
		// Compares elapsed wall-clock milliseconds. The interval is exclusive of bj.
		return timer - st < bj;
	}

	/**
	 * 打印内存 temp temp=输出当前内存
	 */
	public void HQ_neicun() {
		long temp = Runtime.getRuntime().freeMemory();
		System.out.println(temp);
	}

	/**
	 * 两种颜色之间的渐变色 maxIndex为总级数 intex为当前级数
	 */
	public int HQ_RPG_jb16(int startColor, int endColor, int maxIndex,
			int intex) {
		// Returns 0 (black) when maxIndex is 0 or less or intex passes it. Each channel moves in a
		// straight line: from 0x000000 to 0xff0000 with maxIndex 4, intex 2 gives red (int)127.5 =
		// 127, which is 0x7f0000.
		if (maxIndex <= 0 || intex > maxIndex)
			return 0;

		int[] scr;
		int[] end;

		scr = HQ_R_G_B(startColor);
		end = HQ_R_G_B(endColor);
		double f, g, b;
		f = (double) (end[0] - scr[0]) / maxIndex;
		g = (double) (end[1] - scr[1]) / maxIndex;
		b = (double) (end[2] - scr[2]) / maxIndex;

		return HQ_RGB(scr[0] + (int) (intex * f), scr[1] + (int) (intex * g),
				scr[2] + (int) (intex * b));
	}

	/**
	 * 将16进制颜色拆分成数组 例:0xe6b7ff 中 0xe6,0xb7,0xff分开为三个数组数据.
	 * 从这里得到的结果为:{230,183,255}
	 */
	public int[] HQ_R_G_B(int color) {
		// Masks off the top byte first, so any alpha value is ignored.
		color &= 0xffffff;
		return new int[] { (0xff0000 & color) >> 16, (0xff00 & color) >> 8,
				(0xff & color) };
	}

	/**
	 * 将RGB值合成一个颜色值 sr,sg,sb为0-255的int值
	 */
	public int HQ_RGB(int sr, int sg, int sb) {
		// A channel outside 0 to 255 turns the whole result white instead of being clamped.
		if (sr < 0 || sr > 255 || sg < 0 || sg > 255 || sb < 0 || sb > 255)
			// 如果不在要求的颜色范围内它是白色的
			return 0xffffff;
		return (sr << 16) | (sg << 8) | sb;
	}

	/**
	 * 将RGB数组合成一个颜色值 sC为{sr,sg,sb}的数组 sr,sg,sb为0-255之间的int值
	 */
	public int HQ_RGB(int[] sC) {
		// A null array or one of the wrong length also gives white.
		if (sC == null || sC.length != 3 || sC[0] < 0 || sC[0] > 255
				|| sC[1] < 0 || sC[1] > 255 || sC[2] < 0 || sC[2] > 255)
			return 0xffffff;
		return (sC[0] << 16) | (sC[1] << 8) | sC[2];
	}

	/** 计算字符串数组按每行len个字符显示时所需的行数 */
	public int HQ_STR_l(String[] str, int len) {
		int lines = 0;
		for (int i = 0; i < str.length; i++) {
			// Ceiling division for each string: length 25 with len 10 adds 2, plus 1 for the
			// remainder, making 3. len must not be 0.
			lines += str[i].length() / len;
			if (str[i].length() % len != 0) {
				lines++;
			}
		}
		return lines;
	}

	/** 获取文字第一个字符的宽(isWidth为真)或高 */
	public int HQ_wzkg(boolean isWidth, String str) {
		// Measures with a new default Paint, so the size reflects that Paint's default settings.
		// Only the first character is measured.
		Paint paint = new Paint();
		Rect rect = new Rect();
		paint.getTextBounds(str, 0, 1, rect);
		return isWidth ? rect.width() : rect.height();
	}

	/** 两点之间逐点画线所需的步数 */
	public int HQ_xdxs(int x1, int y1, int x2, int y2) {
		// Matches the step count T in HZ_zx_dda, so HQ_xdzbd accepts num from 0 to this value.
		return SF_jdz((float) (y2 - y1) / (x2 - x1)) <= 1.0F ? SF_jdz(x2 - x1)
				: SF_jdz(y2 - y1);
	}

	/**
	 * 求两点连线上第num步的坐标 sign为x或y x1,y1为起点 x2,y2为终点
	 */
	public int HQ_xdzbd(String sign, int x1, int y1, int x2, int y2, int num) {
		// Jumps straight to DDA step num instead of looping. It returns 0 when num is negative,
		// exceeds the floored distance or exceeds T. For (0,0) to (4,2) with num 3, "x" gives 3
		// and "y" gives 1.5+0.5, truncated to 2.
		if (HQ_jl(x1, y1, x2, y2) < num || num < 0) {
			return 0;
		}
		float k = SF_jdz((float) (y2 - y1) / (x2 - x1));
		float Dx, Dy;
		float T;
		if (k <= 1) {
			Dx = 1;
			Dy = k;
			T = SF_jdz(x2 - x1);
		} else {
			Dx = 1 / k;
			Dy = 1;
			T = SF_jdz(y2 - y1);
		}
		if (num > T) {
			System.out.println("个数超过了两点的最大个数");
			return 0;
		}
		float x = x1 + num * (x2 < x1 ? -Dx : Dx);
		float y = y1 + num * (y2 < y1 ? -Dy : Dy);
		if (sign == "x" || sign == "X") {
			return (int) (x + 0.5);
		} else if (sign == "y" || sign == "Y") {
			return (int) (y + 0.5);
		} else {
			System.out.println("String输入错误只能输入x或y");
			return 0;
		}
	}

	/**
	 * 判断两条线段是否相交 (x,y)-(xz,yz)为第一条线段 (x2,y2)-(xz2,yz2)为第二条线段
	 */
	public boolean PZ_xd(int x, int y, int xz, int yz, int x2,
			int y2, int xz2, int yz2) {
		long delta;

		// Bounding-box rejection first: if the boxes of the two segments do not overlap, the
		// segments cannot meet.
		if (max(x, xz) < min(x2, xz2))
			return false;

		if (max(x2, xz2) < min(x, xz))
			return false;

		if (max(y, yz) < min(y2, yz2))
			return false;

		if (max(y2, yz2) < min(y, yz))
			return false;

		// Once the boxes overlap, two products of cross products must each be zero or more. A zero
		// factor passes, so a point lying on a line counts.
		delta = multiply(x2, y2, xz, yz, x, y);

		if ((delta * multiply(xz, yz, xz2, yz2, x, y)) >= 0) {
			delta = multiply(x, y, xz2, yz2, x2, y2);
			if ((delta * multiply(xz2, yz2, xz, yz, x2, y2)) >= 0)
				return true;
		}

		return false;
	}

	/** 求绝对值浮点值 */
	public float SF_jdz(float o) {
		if (o < 0) {
			o = -o;
		}
		return o;
	}

	/** 求绝对值整数值 */
	public int SF_jdz(int o) {
		if (o < 0) {
			o = -o;
		}
		return o;
	}

	/**
	 * 输出数字字符类型 m:表示分钟.h：表示小时，s：表示秒.输出0:12:48
	 */
	public String SF_sj(long second) {
		int hour, minute, last;
		String sz;
		// Splits seconds into h:mm:ss with minutes and seconds zero-padded and hours not padded.
		// 3768 gives 1, 2 and 48, so "1:02:48".
		hour = SF_dbsx((int) (second), 3600);
		minute = SF_dbsx((int) (second % 3600), 60);
		last = (int) (second % 3600);
		last = last % 60;
		sz = hour + "";
		if (minute < 10) {
			sz += ":0" + minute;
		} else
			sz += (":" + minute);
		if (last < 10) {
			sz += ":0" + last;
		} else
			sz += (":" + last);
		return sz;
	}

	/** 取整数a从右数第n位上的数字 */
	public int SF_szfj(int a, int n) {
		// Takes a modulo 10^n, then divides by 10^(n-1). For a=4725 and n=2, 4725 % 100 = 25, and
		// 25/10 = 2. n must be 1 or more.
		return a % (SF_cf(10, n - 1) * 10) / SF_cf(10, n - 1);
	}

	/** 求整数的位数 */
	public int SF_ws(int a) {
		int n = 1;
		// Counts divisions by ten: 120 goes to 12, then 1, giving 3. Every value below 10,
		// negatives included, gives 1.
		for (; a >= 10; a /= 10) {
			n++;
		}
		return n;
	}

	/** 两点之间的斜率 返回的值为double */
	public double SF_xl(int x0, int y0, int x1, int y1) {
		// Equal x values give a positive or negative infinity, or NaN when the points coincide.
		return (double) (y1 - y0) / (x1 - x0);
	}

	/** 以p1为起点的向量p1p2与p1p0的叉积 */
	public long multiply(int p1x, int p1y, int p2x, int p2y, int p0x, int p0y) {
		// The sign tells which side of the line p1→p2 the point p0 lies on, and zero means the
		// three points are collinear. The product is computed in int and then widened.
		return ((p2x - p1x) * (p0y - p1y) - (p0x - p1x) * (p2y - p1y));
	}

	/** 两个值谁大 */
	public int max(int a, int b) {
		return (a > b ? a : b);
	}

	/** 两个值谁小 */
	public int min(int a, int b) {
		return (a < b ? a : b);
	}

	/** 将字符串转换成整型 */
	public int STR_INT(String s) {
		return Integer.parseInt(s);
	}

	private long time;

	/**
	 * 波浪效果绘制图片 img:图片 isNormal:选择两种绘制方式 level:波动幅度(0-1.0之间)
	 * src_x,src_y:图片中区域的起点 vw,vh:区域的宽高 x,y:绘制坐标 anchor:锚点
	 */
	public void TX_bdtp(Graphics gl, Image img, boolean isNormal,
			double level, int src_x, int src_y, int vw, int vh, int x, int y,
			int anchor) throws IllegalArgumentException {
		int dy = 0;
		int dx = 0;

		// 只接受合法的锚点组合
		switch (anchor) {
		// Any other value throws.
		case Graphics.VCENTER | Graphics.HCENTER:
		case Graphics.VCENTER | Graphics.LEFT:
		case Graphics.VCENTER | Graphics.RIGHT:
		case Graphics.TOP | Graphics.HCENTER:
		case Graphics.TOP | Graphics.LEFT:
		case Graphics.TOP | Graphics.RIGHT:
		case Graphics.BOTTOM | Graphics.HCENTER:
		case Graphics.BOTTOM | Graphics.LEFT:
		case Graphics.BOTTOM | Graphics.RIGHT:
			break;

		default:
			throw new IllegalArgumentException();
		}

		if (level < 0.0 || level > 1.0) {
			throw new IllegalArgumentException();
		}

		if ((src_x < 0) || (src_y < 0) || (vw < 0) || (vh < 0)
				|| (src_x + vw > img.getWidth())
				|| (src_y + vh > img.getHeight())) {
			throw new IllegalArgumentException();
		}

		int step = vh >> 3;
		// Turns the anchor into a top-left offset: RIGHT subtracts the whole width and HCENTER
		// half of it, with BOTTOM and VCENTER doing the same vertically. vw=40 with HCENTER gives
		// dx=-20.
		dx = -((anchor & Graphics.RIGHT) != 0 ? vw : (anchor & Graphics.HCENTER) != 0 ? vw >> 1 : 0);
		dy = -((anchor & Graphics.BOTTOM) != 0 ? vh : (anchor & Graphics.VCENTER) != 0 ? vh >> 1 : 0);
		// Advances the sine phase by one on every call, so drawing each frame moves the wave.
		time++;
		for (int i = 0; i < vh; i++)
			// 循环绘制
		{
			// The sway grows with the row index and is scaled by level, with step set to vh/8. The
			// clamp below keeps the source row inside the region.
			int offset = (int) ((i + 20)
					* step
					* Math.sin((double) step * (vh - i) / (i + 1) + time) / vh * level);

			if (i + offset < 0) {
				offset = -i;
			} else if (i + offset >= vh) {
				offset = vh - i - 1;
			}

			// A one-pixel-high clip shows exactly one image row for each pass.
			gl.setClip(x + dx, y + dy + i, vw, 1);

			if (isNormal) {
				// 画布 图片 图片x y取决于gl写入的x y
				gl.drawImage(img, x + dx - src_x, y + dy - src_y - vh + 1
						+ (i << 1) + offset, Graphics.TOP | Graphics.LEFT);
			} else {
				gl.drawImage(img, x + dx - src_x, y + dy - src_y - offset,
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * 求圆上一点的坐标 sign为x或y centreX1,centreY1为圆心 r1为半径 angle1为角度
	 */
	public int TX_yxz(String sign, int centreX1, int centreY1,
			int r1, int angle1) {
		int x0 = 0, y0 = 0;
		double a1 = 0;
		// Converts degrees to radians. Because sine is added to y, positive angles turn clockwise
		// on a y-down screen, and the coordinates are truncated toward zero.
		a1 = angle1 * (Math.PI / 180);
		if (sign == "x" || sign == "X") {
			x0 = (int) (r1 * Math.cos(a1) + centreX1);
			return x0;
		} else if (sign == "y" || sign == "Y") {
			y0 = (int) (r1 * Math.sin(a1) + centreY1);
			return y0;
		} else {
			System.out.println("String输入错误只能输入x或y");
			return 0;
		}
	}

	/**
	 * 两点所形成的角度,第二个点相对第一个点的角度 x1,y1代表第一个点,x0,y0代表第二个点
	 */
	public int SF_ds_2d(int x1, int y1, int x0, int y0) {
		int jd0 = 0;
		// Returns degrees from 0 to 359, measured counter-clockwise on a y-down screen, with a
		// one-degree nudge in each quadrant. A point at (10,-5) from (0,0) gives atan 0.5 ≈ 26.6°,
		// truncated to 26, plus 1 for 27. The same point twice gives 0.
		if (y0 < y1 && x0 > x1)
			jd0 = (int) (atan((double) (y1 - y0) / (x0 - x1))
					/ Math.PI * 180) + 1;
		else if (y0 < y1 && x0 < x1)
			jd0 = 90 - (int) (atan((double) (y1 - y0) / (x1 - x0))
					/ Math.PI * 180) + 90 - 1;
		else if (y0 > y1 && x0 < x1)
			jd0 = (int) (atan((double) (y0 - y1) / (x1 - x0))
					/ Math.PI * 180) + 180 + 1;
		else if (y0 > y1 && x0 > x1)
			jd0 = 90 - (int) (atan((double) (y0 - y1) / (x0 - x1))
					/ Math.PI * 180) + 270 - 1;
		else if (y0 == y1 && x0 > x1)
			jd0 = 0;
		else if (y0 < y1 && x0 == x1)
			jd0 = 90;
		else if (y0 == y1 && x0 < x1)
			jd0 = 180;
		else if (y0 > y1 && x0 == x1)
			jd0 = 270;
		return jd0;
	}

	/** 加载图片 */
	public Image img(String s) {
		Image hui = null;
		// A null name or a failed load both return null; the failure is only printed.
		if (s == null) {
			return null;
		}
		try {
			hui = Image.createImage(s);
		} catch (IOException e) {
			System.out.println(s + "图片加载错误");
		}
		return hui;
	}

	/**
	 * s文件名 d读取文件开始的地方
	 */
	public byte[] img_bin_File(String s, int d) {
		byte[] b = null;
		try {
			// Reads from offset d: three bytes go into imgW, one byte gives a length from 0 to
			// 255, and that many bytes follow. Any exception, including a resource that is not
			// found, returns null.
			InputStream i = getClass().getResourceAsStream(s);
			// d指开始读取的地方
			i.skip(d);
			// 读取三个字节(未使用)
			int imgW = (i.read() & 0xff) << 24;
			imgW |= (i.read() & 0xff) << 16;
			imgW |= (i.read() & 0xff) << 8;

			// 第四个字节为数据长度,读取数值加载到数组b里面
			b = new byte[i.read() & 0xff];
			i.read(b, 0, b.length);
			i.close();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			return null;
		}
		return b;
	}

	/**
	 * Image img,int x,int y x,y代表了绘制图片的起点
	 */
	public void img_xs(Graphics g, Image img, int x, int y) {
		// Clips to the image's own size at x,y before drawing.
		Global.gGraphics.setClip(x, y, img.getWidth(), img.getHeight());
		Global.gGraphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Image img,int x,int y x,y代表了绘制的起点 w,h裁剪区域的宽和高 offsetX,offsetY图片相对起点的偏移
	 */
	public void img_xs(Graphics g, Image img, int x, int y, int w, int h, int offsetX,
			int offsetY) {
		// Shows a w by h window at x,y with the image shifted inside it. An offsetX of -32 shows
		// the image from column 32, as when picking a frame from a strip.
		Global.gGraphics.setClip(x, y, w, h);
		Global.gGraphics.drawImage(img, offsetX + x, offsetY + y, Graphics.TOP
				| Graphics.LEFT);
	}

	// 将字符转换成int值
	public int ZH_string_int(String k) {
		return Integer.parseInt(k);
	}

	/** 数据储存 */
	public void DX_save(String name, int score) {

		// Reloads the records before saving so the save works on the stored table.
		cundang.load();

		cundang.record.saveScore(name, score, 0);
	}

	RecordManager cundang = new RecordManager();

	/** 加载数据 */
	public void DX_Load() {
		cundang.load();
	}

	/** 判断分数是否能进入排行榜 */
	public boolean DX_pd(int score) {
		cundang.load();
		// -1 means the score does not place in the table.
		return cundang.record.getTopXPosition(score, 0) != -1;
	}

	/** 绘制排行榜 color为颜色 x,y为起点 gap为行间距 */
	public void DX_p(int color, int x, int y, int gap) {
		// Draws ten rows, so names and score must each hold at least ten entries. Records must
		// already be loaded. Row pitch is the first character's height plus gap, and scores sit
		// 150 pixels right of x.
		for (int i = 0; i < 10; i++) {
			String line = String.valueOf(i + 1) + ".  " + cundang.record.names[i];
			HZ_wz(line, color, x, (HQ_wzkg(false, line) + gap) * i + y);
			HZ_wz(String.valueOf(cundang.record.score[i]), color, x + 150,
					(HQ_wzkg(false, line) + gap) * i + y);
		}
	}

	/**
	 * 读取文本文件,跳过开头3个字节,按回车换行分割成字符串数组
	 */
	public String[] DX_Load_TXT(String s) {
		// Skips 3 bytes, then takes a single read of at most 2048 bytes. Only text ending in CRLF
		// becomes a line, so "a\r\nb\r\nc" gives {"a","b"} and the trailing text is dropped.
		int lineCount = 0;
		int total = 0;
		int start = 0;
		InputStream is = getClass().getResourceAsStream(s);
		DataInputStream dis = new DataInputStream(is);
		try {
			dis.skip(3L);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] b = new byte[2048];
		try {
			total = dis.read(b);
		} catch (IOException e) {
			System.out.println("total = dis.read(b);");
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
			}
		}
		// The first pass counts terminators so the array is sized exactly before decoding.
		for (int i = 0; i + 1 < total; i++) {
			if (b[i] == enter_1 && b[i + 1] == enter_2) {
				lineCount++;
			}
		}
		String[] lines = new String[lineCount];
		int z = 0;
		for (int i = 0; i + 1 < total; i++) {
			if (b[i] == enter_1 && b[i + 1] == enter_2) {
				try {
					lines[z] = new String(b, start, i - start, "UTF-8");
				} catch (Exception e) {
					System.out.println("(s[z] = new String");
				}
				// The next line starts after the two-byte terminator.
				start = i + 2;
				if (z < lines.length) {
					z++;
				}
			}
		}
		return lines;
	}

	public void CD_shuru() {

		// Asks the game activity to show its text edit box for input.
		Global.gGameActivity.showEditBox(true);
	}

	public void DX_Save_TXT() {

	}

	public void mulu(){
		huoqu = true;
		tupian = true;
		huizhi = true;
		pengzhuang = true;
		suanfa = true;
		panduan = true;
		shujujiegou = true;
		duxiecaozuo = true;
		texiao = true;
	}
	boolean huoqu;
	boolean tupian;
	boolean huizhi;
	boolean pengzhuang;
	boolean suanfa;
	boolean panduan;
	boolean shujujiegou;
	boolean duxiecaozuo;
	boolean texiao;

	/**
	 * 求最大公约数或最小公倍数 str为"最大公约数"或"最小公倍数"
	 */
	public int SF_gygb(String str, int a, int b) {
		// Euclid's remainder loop. 12 and 18 give remainders 6, then 0, which leaves big=6. The
		// least common multiple is then 12·18/6 = 36. An input of 0 makes big % 0 throw.
		int r = 1;
		int big, small;
		if (a < b) {
			big = b;
			small = a;
		} else {
			big = a;
			small = b;
		}
		while (r != 0) {
			r = big % small;
			big = small;
			small = r;
		}
		if (str != "最大公约数") {
			if (str == "最小公倍数") {
				big = a * b / big;
			} else {
				System.out.println("str输入有误");
				big = 0;
			}
		}
		return big;
	}

	/**
	 * 自定义整数开平方(迭代求根) l<=0时返回0
	 */
	public int SF_kpf(int l) {
		int b, j;
		int f = 0;
		if (l > 0) {
			b = 2;
			j = 0;
			// Newton iteration b=(b+l/b)/2, stopping once b no longer shrinks and returning the
			// value before that, the floor of the root. For l=50, b runs 13, 8, 7, 7 and returns 7;
			// for l=3 it runs 1, 2 and returns 1. The loop is capped at 25 rounds.
			for (int i = 0; i < 25; i++) {
				b = b + (l / b);
				b = (b / 2);
				if ((j <= b) && (i != 0)) {// 不再减小时结束
					b = j;
					break;
				}
				j = b;

			}
			return b;
		}
		return f;

	}

	/** 数组快速排序,从s到e */
	public int[] PX_ks(final int[] a, final int s, final int e) {
		// Quicksorts a[s..e] inclusive in place with a[e] as the pivot. i stops at the first value
		// not below p and is bounded by a[e] itself. j stops at a value not above p or at s. When
		// they cross, the pivot is swapped to i and each side is sorted recursively.
		if (e > s) {
			int i = s - 1;
			int j = e;
			int p = a[e];
			int temp;
			do {
				while (a[++i] < p) {
				}
				while (a[--j] > p && j != s) {
				}
				if (i < j) {
					temp = a[i];
					a[i] = a[j];
					a[j] = temp;
				} else {
					temp = a[i];
					a[i] = a[e];
					a[e] = temp;
					PX_ks(a, s, i - 1);
					PX_ks(a, i + 1, e);
					break;
				}
			} while (true);

		}

		return a;
	}

}
