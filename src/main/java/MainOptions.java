import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Event;
import java.awt.Panel;

/**
 * The options strip of the search screen, between the menu and the criteria list. Its one option,
 * Show codes, is character 30 of the parent's report_defaults: 'Y' shows lookup values as
 * "code - value".
 */
class MainOptions extends Panel
{
	private static final long serialVersionUID = -5278413640906632135L;

	Query outerparent;

	Checkbox Show_Codes = new Checkbox("Show codes");

	MainOptions(Query qparent, String pos) {
		outerparent = qparent;
		setLayout(null);
		setBackground(outerparent.getBackground());
	}

	/**
	 * Places the options once the report server is known; the defaults are set after this, with
	 * codes not shown.
	 */
	public void build() {
		Show_Codes.setState(false);
		addPosition(Show_Codes, 0, 8, 120, 18);
	}

	/**
	 * Copies the options into the report defaults and the parameter info into the header lines,
	 * just before a save.
	 */
	public void update_main_options() {
		set_show_codes();
		outerparent.jsi.set_params();
	}

	private void set_show_codes() {
		String flag = Show_Codes.getState() ? "Y" : "N";
		outerparent.report_defaults = outerparent.report_defaults.substring(0, 30) + flag +
				outerparent.report_defaults.substring(31);
	}

	public boolean action(Event event, Object args) {
		if(event.target == Show_Codes)
			set_show_codes();
		return(true);
	}

	private void addPosition(Component obj, int x, int y, int length, int height)
	{
		obj.setVisible(false);
		add(obj);
		obj.setBounds(x,y,length,height);
		obj.setVisible(true);
	}
}
