import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;

/**
 * Panel with helpers for colour strings and for placing components at absolute positions.
 */
public class BPanel extends Panel
{
	private static final long serialVersionUID = -1646655511469836274L;
	//  ==========================
	// | FUNCTION: setBackcolor() |
	// ==========================
	//  DESCRIPTION:
	//		This function sets the back color of the this Panel to the given backcolor. It will
	//	accept the color as a valid string (in the RRGGBB format). If it is an invalid string
	//	or empty, the color will be set to be white.
	//  PARAMETERS:
	//		String backcolor: a string representation of color (in the RRGGBB format)
	// --------------------------------------------------
	public void setBackcolor(String backcolor)
	{
		// A null argument throws here; initBackground is the null-tolerant entry point.
		if(backcolor.compareTo("") != 0)
			setBackground(stringToColor(backcolor));
		else
			setBackground(Color.white);
	}//end setBackcolor()
	//  ============================
	// | FUNCTION: initBackground() |
	// ============================
	//  DESCRIPTION:
	//		This function is an init function of this class. It determines the background
	//	color of this Panel. If the input is null or empty, then it will simply set the Panel to be
	//	white. Otherwise, it will convert the given string to the appropiate color and use it
	//	as the background.
	//  PARAMETERS:
	//		String backcolor: a string representation of color (in the RRGGBB format)
	// --------------------------------------------------
	public void initBackground(String backcolor)
	{
		if(backcolor != null)
			setBackcolor(backcolor);
		else
			setBackcolor("FFFFFF");
	}//end initBackground()
	//  ============================
	// | FUNCTION: stringToColor() |
	// ============================
	//  DESCRIPTION:
	//		This function transforms a String into its appropiate Color format. The format is:
	//		"RRGGBB"
	//		where RR = the hex value for Red, GG = Green, and BB = Blue
	//  PARAMETERS:
	//		String inColor: the String to be transformed
	//  RETURN:
	//		Color: the color equivalent of the String
	// --------------------------------------------------
	public Color stringToColor(String inColor)
	{
		int red;
		int green;
		int blue;
		
		try
		{
			// Each pair of characters is read as base 16, e.g. "FF8000" gives red 255, green 128,
			// blue 0.
			red = Integer.parseInt(inColor.substring(0,2), 16);
			green = Integer.parseInt(inColor.substring(2,4), 16);
			blue = Integer.parseInt(inColor.substring(4,6), 16);
		}//end try
		catch(NumberFormatException nfe)
		{//in case of errors, return white by default
			return Color.white;
		}//end catch

		return new Color(red, green, blue);
	}//end stringToColor
	// ======================
	// | PROCEDURE: update  |
	// ======================
	//
	// DESCRIPTION: This procedure overrides the update function that is 
	//              automatically invoked by repaint, so that the Panel
	//              is painted without clearing the background first.
	public void update(Graphics g)
	{
		paint(g);
	}//update
	//  =============================
	// | FUNCTION: addObject()       |
	// =============================
	//  DESCRIPTION: 
	//		Properly adds a GUI component to this Panel
	//		This procedure handles this repetitive task so you don't have to
	//  PARAMETERS:
	//		int x, y, len, hei; 
	//  RESULT:
	//		Adds a component at position x,y
	//		with boundaries of length and height
	// ------------------------------------------------------------------
	public void addObject(Component object, int x, int y, int len, int hei)
	{
		// A component's background is copied from the panel when it is added, so set the panel's
		// background before adding components. A null component is ignored.
		if(object != null)
		{
			add(object);//add object to the panel
			object.setBounds(x, y, len, hei);//reposition object in panel
			//if the object is not of these types, set its background to be white
			//otherwise, set its background color to be the background color of this Panel
			if((object instanceof Button) || (object instanceof Label) || (object instanceof Checkbox))
				object.setBackground(this.getBackground());
			else
				object.setBackground(Color.white);
		}//if
	}//addObject
	
	//  ===============================
	// | FUNCTION: addPosition()       |
	// ===============================
	//  DESCRIPTION: 
	//		Properly adds a GUI component to this Panel and makes it visible
	//		This procedure handles this repetitive task so you don't have to
	//  PARAMETERS:
	//		Component object: the component to be added to this Panel
	//		int x, y, len, hei; 
	//  RESULT:
	//		Adds a object at position x,y
	//		with boundaries of length and height
	// ------------------------------------------------------------------
	public void addPosition(Component object, int x, int y, int len, int hei)
	{
		if(object != null)
		{
			add(object);//add object to the panel
			object.setBounds(x, y, len, hei);//reposition object in panel
			//if the object is not of these types, set its background to be white
			//otherwise, set its background color to be the background color of this Panel
			if((object instanceof Button) || (object instanceof Label) || (object instanceof Checkbox) || (object instanceof Panel))
				object.setBackground(this.getBackground());
			else
				object.setBackground(Color.white);
			//make sure the object is visible
			object.setVisible(true);
		}//if
	}//addPosition
}//BPanel
