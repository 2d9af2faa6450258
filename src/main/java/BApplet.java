import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Label;
import java.awt.Panel;

/**
 * Applet with the helper for placing components at absolute positions, as BPanel has for panels.
 */
public class BApplet extends Applet
{
	private static final long serialVersionUID = 2738502261843392517L;

	//  ===============================
	// | FUNCTION: addPosition()       |
	// ===============================
	//  DESCRIPTION: 
	//		Properly adds a GUI component to this Applet and makes it visible
	//  PARAMETERS:
	//		Component object: the component to be added to this Applet
	//		int x, y, len, hei; 
	// ------------------------------------------------------------------
	public void addPosition(Component object, int x, int y, int len, int hei)
	{
		if(object != null)
		{
			add(object);//add object to the applet
			object.setBounds(x, y, len, hei);//reposition object in applet
			//buttons, labels, checkboxes and panels take the applet's background, the rest white
			if((object instanceof Button) || (object instanceof Label) || (object instanceof Checkbox) || (object instanceof Panel))
				object.setBackground(this.getBackground());
			else
				object.setBackground(Color.white);
			//make sure the object is visible
			object.setVisible(true);
		}//if
	}//addPosition
}//BApplet
