/*
 * Adds no fields to UiControl; clone creates an empty instance, fills it with copyFrom(this) and
 * returns the copy.
 */
package com.fenrarex.canceled.frame;

/**
 * Built for type code 3 in UiAddin.createControl.
 */
public class CoordinateArgs extends UiControl
{
	public CoordinateArgs()
	{
		
	}
	
	public CoordinateArgs(int x,int y,int width,int height)
	{
		super(x,y,width,height);
	}
	
    @Override
    public Object clone()
    {
    	CoordinateArgs c = new CoordinateArgs();
        c.copyFrom(this);
        return c;
    }
}
