package com.fenrarex.canceled.frame;

import com.fenrarex.ui.control.DisplayElement;

/**
 * Built for type code 3 in UiAddin.createControl.
 */
public class CoordinateArgs extends UiControl
{
	public CoordinateArgs()
	{
		
	}
	
	public CoordinateArgs(int id,int zIndex,int transformType,int blendType)
	{
		super(id,zIndex,transformType,blendType);
	}
	
    /**
     * The copy gets this element's DisplayElement state.
     */
    @Override
    public Object clone()
    {
    	CoordinateArgs e = new CoordinateArgs();
        e.copyFrom((DisplayElement)this);
        return e;
    }
}
