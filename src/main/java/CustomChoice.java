/*
 * Extends an AWT Choice with a key listener that jumps to items by the typed letter, ignoring
 * case. The press handler picks the item and remembers its text, and the release handler selects
 * that text again and then clears it.
 */
import java.awt.Choice;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class CustomChoice extends Choice
{
	
	public CustomChoice()
	{
		super();
		this.addKeyListener(new CustomChoiceEventController());
	}
	// selects items by their first letter, cycling through matches on repeated key presses
	class CustomChoiceEventController implements KeyListener
	{
		String selectedItem="";
		String buffer = "";
		int positionLastFound=0;

		private void selectFromTop(String s)
		{
				for (int i = 0; i < getItemCount(); i++) 
				{
					if (itemFound(i, s)) 
					{
						select(i);
						selectedItem = getItem(i);
						positionLastFound = i;
						return;
					}
				}
		}


		private boolean itemFound(int position, String s)
		{
			 boolean found = false;
			 if(position < getItemCount())
			 {
				 if(getItem(position).toLowerCase().startsWith(s.toLowerCase()))
				 {   found = true;
				 }
			 }
			 return found;
		}	

		@Override
		public void keyPressed(KeyEvent e) 
		{
			String key = Character.toString(e.getKeyChar());
			// Only the item right after the last match is tried before searching again from the
			// top. With Apple, Avocado, Banana and Apple last found, 'a' picks Avocado; another
			// 'a' then tests Banana, fails, and returns to Apple.
			positionLastFound++;
			if(itemFound(positionLastFound, key))
			{
				select(positionLastFound);
				selectedItem = getItem(positionLastFound);
			}
			else
			{
				selectFromTop(key);
			}
		}

		@Override
		public void keyReleased(KeyEvent e) 
		{
			if(selectedItem.length()>0)
			{
				select(selectedItem);
				selectedItem="";
			}

		}


		@Override
		public void keyTyped(KeyEvent e) {

		}
		

	}
	private static final long serialVersionUID = 2489773901122818845L;

}
