/*
 * Holds one touch as an int type code plus coordinates truncated to shorts, reusable through set;
 * toString treats 0 as press, 1 as release and 2 as drag.
 */
package com.syvibex;

public class TouchEvent {
	public int type;
	public short x, y;

	public TouchEvent() {
		initialize();
	}
	
	public TouchEvent(int type, int x, int y) {
		this.type = type;
		// The short cast keeps only the low 16 bits, so 40000 becomes -25536.
		this.x = (short)x;
		this.y = (short)y;
	}
	
	private void initialize()
	{
		this.x = 0;
		this.y = 0;
		this.type = 0;
	}
	
	public void set(int type, float x, float y) {
		this.type = type;
		// A float first drops its fraction toward zero, so 12.9f is stored as 12.
		this.x = (short)x;
		this.y = (short)y;
	}
	
	public String toString()
	{
		String actionString;
		switch (this.type)
    	{
    	case 2:
    		actionString = "dragged at:[" + this.x +", "+ this.y+"]";
    		break;
    	case 0:
    		actionString = "pressed at:[" + this.x +", "+ this.y+"]";
    		break;
    	case 1:
    		actionString = "released at:[" + this.x +", "+ this.y+"]";
    		break;
    	default:
    		actionString = "unkonwn motion event";
    	}
		return actionString;		
	}
}
