/*
 * Builds an AWT panel that edits one TotalVals record. myshow copies the record's fields into
 * checkboxes and radio groups placed at fixed coordinates, and action writes them back. The record
 * object is shared with the Query parent, so each checkbox click updates it at once, while OK
 * encodes the three radio groups as digit strings and passes the record to finished_total.
 * set_vals must be called before myshow, and either button removes every component and calls the
 * parent's action(this).
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

class Edit_Total extends Panel {

	private static final long serialVersionUID = 6296816492116965713L;
	Query outerparent;

	/**
	 * Holds the caller's object by reference, not a copy, so checkbox changes stored here stay in
	 * it even when Cancel is pressed.
	 */
	TotalVals tvals;

	Button OK = new Button("OK");
	Button Cancel = new Button("Cancel");
	Label Tnum = new Label("");
	Label Calc_Opts = new Label("Calculation Amount");
	Label Calc_Types = new Label("Calculation Type");
	Label Credit_Prompt = new Label("If 'c' type transactions are specified in the total criteria then:");
	TextField Descript = new TextField(60);
	Checkbox Match_Due = new Checkbox("Include Match Due");
	Checkbox Match_Paid = new Checkbox("Include Match Paid");
	Checkbox Match_Credit = new Checkbox("Include Match Credt");
	Checkbox Include_Spouse = new Checkbox("Include Spouse");
	Checkbox Include_Joint = new Checkbox("Include Joint");

	CheckboxGroup AmountType = new CheckboxGroup();
	Checkbox Amount_Field = new Checkbox("Use Amount", AmountType, true);
	Checkbox Assets_Field = new Checkbox("Use Asset Amount", AmountType, false);
	Checkbox Pledge_Field = new Checkbox("Use Pledge Amount", AmountType, false);
	Checkbox NPV_Field = new Checkbox("Use Net Present Value", AmountType, false);
	Checkbox Deduct_Field = new Checkbox("Use Deductible Amount", AmountType, false);
	Checkbox Money1_Field = new Checkbox("Use Custom Money 1", AmountType, false);
	Checkbox Money2_Field = new Checkbox("Use Custom Money 2", AmountType, false);

	CheckboxGroup Advanced = new CheckboxGroup();
	Checkbox Sum = new Checkbox("Sum Transactions", Advanced, true);
	Checkbox Count = new Checkbox("Count Transactions", Advanced, false);
	Checkbox Largest = new Checkbox("Largest Transaction", Advanced, false);

	CheckboxGroup Credits = new CheckboxGroup();
	Checkbox All_Credits = new Checkbox("Include all credits", Credits, true);
	Checkbox Unlinked_Credits = new Checkbox("Include all unlinked credits", Credits, false);
	Checkbox Ignore_Spouse =
		new Checkbox("Include all credits not linked to spouse records", Credits, false);

	/**
	 * These flags remember the calculation type that set_buttons last applied. action compares
	 * them with the radio states to detect a new type, and reruns set_buttons only then.
	 */
	boolean is_sum = false;
	boolean is_count = false;
	boolean is_largest = false;

	Edit_Total(Query o) {
		outerparent = o;
		setLayout(null);
		setBackground(outerparent.getBackground());
	}

	public void set_vals(TotalVals val) {
		tvals = val;
	}

	public void myshow() {
		// The flags are reset here so that the total_type branch below sets exactly one of them.
		is_sum = false;
		is_count = false;
		is_largest = false;
		Tnum.setText(tvals.tnum);
		addPosition(Tnum, 30, 13, 60, 15);

		Descript.setText(tvals.descript);
		addPosition(Descript, 110, 10, 200, 20);

		addPosition(Match_Due, 10, 53, 140, 15);
		Match_Due.setState(tvals.match_due);

		addPosition(Match_Paid, 180, 53, 140, 15);
		Match_Paid.setState(tvals.match_paid);

		addPosition(Match_Credit, 340, 53, 150, 15);

		// if both match_paid and match_due are false
		// the user is not allowed to click match_credit
		if ((!tvals.match_paid) && (!tvals.match_due)) {
			tvals.match_credit = false;
			Match_Credit.setEnabled(false);
		}

		Match_Credit.setState(tvals.match_credit);

		addPosition(Include_Spouse, 10, 73, 140, 15);

		// Match Credit and Include Spouse are kept mutually exclusive, and Match Credit wins. For
		// example, a record with both true is shown with only Match Credit checked, and
		// include_spouse is stored as false.
		if (tvals.match_credit) {
			tvals.include_spouse = false;
		}
		Include_Spouse.setState(tvals.include_spouse);

		addPosition(Include_Joint, 180, 73, 140, 15);
		Include_Joint.setState(tvals.include_joint);

		addPosition(Calc_Opts, 0, 103, 140, 20);

		addPosition(Amount_Field, 10, 123, 140, 20);
		addPosition(Assets_Field, 180, 123, 140, 20);
		addPosition(Pledge_Field, 340, 123, 150, 20);
		addPosition(NPV_Field, 10, 143, 165, 20);
		addPosition(Deduct_Field, 180, 143, 155, 20);
		addPosition(Money1_Field, 340, 143, 165, 20);
		addPosition(Money2_Field, 10, 163, 165, 20);

		// Codes: "1" Pledge, "2" Assets, "3" NPV, "4" Deductible, "5" Money 1, "6" Money 2. Any
		// other value, including "0", selects Use Amount. The OK branch of action must encode with
		// the same mapping.
		if (tvals.amount_field.equals("1")) {
			Pledge_Field.setState(true);
		} else if (tvals.amount_field.equals("2")) {
			Assets_Field.setState(true);
		} else if (tvals.amount_field.equals("3")) {
			NPV_Field.setState(true);
		} else if (tvals.amount_field.equals("4")) {
			Deduct_Field.setState(true);
		} else if (tvals.amount_field.equals("5")) {
			Money1_Field.setState(true);
		} else if (tvals.amount_field.equals("6")) {
			Money2_Field.setState(true);
		} else {
			Amount_Field.setState(true);
		}

		addPosition(Calc_Types, 0, 193, 140, 15);

		addPosition(Sum, 10, 213, 140, 15);
		addPosition(Count, 180, 213, 140, 15);
		addPosition(Largest, 340, 213, 150, 15);

		// "1" selects Count and "2" selects Largest. Anything else selects Sum, and the matching
		// is_ flag is set for set_buttons.
		if (tvals.total_type.equals("1")) {
			Count.setState(true);
			is_count = true;
		} else if (tvals.total_type.equals("2")) {
			Largest.setState(true);
			is_largest = true;
		} else {
			Sum.setState(true);
			is_sum = true;
		}

		addPosition(Credit_Prompt, 0, 243, 400, 15);

		addPosition(All_Credits, 10, 263, 140, 15);
		addPosition(Unlinked_Credits, 10, 283, 250, 15);
		addPosition(Ignore_Spouse, 10, 303, 250, 15);

		// "0" selects all credits and "1" selects unlinked credits. Any other value selects the
		// spouse option.
		if (tvals.credit_handling.equals("0")) {
			All_Credits.setState(true);
		} else if (tvals.credit_handling.equals("1")) {
			Unlinked_Credits.setState(true);
		} else {
			Ignore_Spouse.setState(true);
		}

		addPosition(OK, 365, 10, 60, 21);
		addPosition(Cancel, 430, 10, 60, 21);

		// This runs after all states are set, so a Count or Largest type clears the match and
		// include boxes just loaded from tvals.
		set_buttons();
	}

	/**
	 * A Sum total enables the five match and include checkboxes, Match Credit only while Match Due
	 * or Match Paid is on. Count and Largest clear and disable them, with the stored tvals flags.
	 */
	private void set_buttons() {
		if (is_sum) {
			Match_Due.setEnabled(true);
			Match_Paid.setEnabled(true);
			// For example, Match Due off and Match Paid on leaves Match Credit enabled. With both
			// off it stays disabled.
			Match_Credit.setEnabled(tvals.match_due || tvals.match_paid);
			Include_Spouse.setEnabled(true);
			Include_Joint.setEnabled(true);
		} else {
			Match_Due.setState(false);
			Match_Due.setEnabled(false);
			Match_Paid.setState(false);
			Match_Paid.setEnabled(false);

			Match_Credit.setState(false);
			Match_Credit.setEnabled(false);
			Include_Spouse.setState(false);
			Include_Spouse.setEnabled(false);

			// Clear the stored values along with the checkboxes
			Include_Joint.setState(false);
			Include_Joint.setEnabled(false);
			tvals.match_paid = false;
			tvals.match_due = false;
			tvals.match_credit = false;
			tvals.include_spouse = false;
			tvals.include_joint = false;
		}
	}

	@Override
	public void paint(Graphics g) {
		// Nothing is drawn until the parent's loaded flag is set. The two double lines frame the
		// top row, y 0 to 42, which holds the number, description and buttons.
		if (!outerparent.m_fAllLoaded) {
			return;
		}
		g.drawLine(0, 0, 504, 0);
		g.drawLine(0, 2, 504, 2);
		g.drawLine(0, 40, 504, 40);
		g.drawLine(0, 42, 504, 42);
	}

	private void addPosition(Component o, int x, int y, int w, int h) {
		// With a null layout, setBounds is the only placement. The component is hidden while it is
		// added and sized, then shown.
		o.setVisible(false);
		add(o);
		o.setBounds(x, y, w, h);
		o.setVisible(true);
	}

	@Override
	public boolean action(Event evt, Object arg) {
		// Either button removes every component so that the next myshow can add them again. Only
		// the "OK" label writes values back. arg is cast as the button's label string.
		if (evt.target instanceof Button) {
			String buttonLabel = (String) arg;
			remove(Tnum);
			remove(Descript);
			remove(Match_Due);
			remove(Match_Paid);
			remove(Match_Credit);
			remove(Include_Spouse);
			remove(Include_Joint);
			remove(Calc_Opts);
			remove(Amount_Field);
			remove(Assets_Field);
			remove(Pledge_Field);
			remove(NPV_Field);
			remove(Deduct_Field);
			remove(Money1_Field);
			remove(Money2_Field);
			remove(Calc_Types);
			remove(Sum);
			remove(Count);
			remove(Largest);
			remove(OK);
			remove(Cancel);
			remove(Credit_Prompt);
			remove(All_Credits);
			remove(Unlinked_Credits);
			remove(Ignore_Spouse);
			if (buttonLabel.equals("OK")) {
				tvals.descript = Descript.getText().trim();
				// The encoding mirrors the decoding in myshow, so a record survives a round trip
				// unchanged.
				if (Sum.getState()) {
					tvals.total_type = "0";
				} else if (Count.getState()) {
					tvals.total_type = "1";
				} else {
					tvals.total_type = "2";
				}
				if (Amount_Field.getState()) {
					tvals.amount_field = "0";
				} else if (Pledge_Field.getState()) {
					tvals.amount_field = "1";
				} else if (Assets_Field.getState()) {
					tvals.amount_field = "2";
				} else if (NPV_Field.getState()) {
					tvals.amount_field = "3";
				} else if (Deduct_Field.getState()) {
					tvals.amount_field = "4";
				} else if (Money1_Field.getState()) {
					tvals.amount_field = "5";
				} else {
					tvals.amount_field = "6";
				}
				if (All_Credits.getState()) {
					tvals.credit_handling = "0";
				} else if (Unlinked_Credits.getState()) {
					tvals.credit_handling = "1";
				} else {
					tvals.credit_handling = "2";
				}
				// The updated record goes to finished_total before action(this), which is called
				// for both buttons.
				outerparent.finished_total(tvals);
			}
			outerparent.action(this);
		} else if (evt.target instanceof Checkbox) {
			// The changed box is found by comparing each stored flag with its checkbox in a fixed
			// order, and only the first mismatch is handled. Radio clicks leave every flag
			// matching and fall through to the last branch.
			if (tvals.match_due != Match_Due.getState()) {
				tvals.match_due = Match_Due.getState();
				if (tvals.match_due) {
					// Turning Match Due on enables Match Credit, and sets it when it was disabled.
					if (!Match_Credit.isEnabled()) {
						Match_Credit.setEnabled(true);
						tvals.match_credit = true;
						Match_Credit.setState(true);
						// Include Spouse manually set to false
						tvals.include_spouse = false;
						Include_Spouse.setState(false);
					}
				} else {
					// match_credit is left alone unless match_paid is false
					if (!tvals.match_paid) {
						tvals.match_credit = false;
						Match_Credit.setState(false);
						Match_Credit.setEnabled(false);
					}
				}
			} else if (tvals.match_paid != Match_Paid.getState()) {
				tvals.match_paid = Match_Paid.getState();
				if (tvals.match_paid) {
					// This mirrors the Match Due case: Match Credit switches on only if it was
					// disabled, and Include Spouse is cleared with it.
					if (!Match_Credit.isEnabled()) {
						Match_Credit.setEnabled(true);
						tvals.match_credit = true;
						Match_Credit.setState(true);
						// Include Spouse manually set to false
						tvals.include_spouse = false;
						Include_Spouse.setState(false);
					}
				} else {
					// match_credit is left alone unless match_due is false
					if (!tvals.match_due) {
						tvals.match_credit = false;
						Match_Credit.setState(false);
						Match_Credit.setEnabled(false);
					}
				}
			} else if (tvals.include_spouse != Include_Spouse.getState()) {
				tvals.include_spouse = Include_Spouse.getState();
				// Checking Include Spouse clears Match Credit but leaves it enabled, which keeps
				// the two options exclusive.
				if (tvals.include_spouse) {
					tvals.match_credit = false;
					Match_Credit.setState(false);
				}
			} else if (tvals.match_credit != Match_Credit.getState()) {
				tvals.match_credit = Match_Credit.getState();
				// Checking Match Credit clears Include Spouse, the reverse of the branch above.
				if (tvals.match_credit) {
					tvals.include_spouse = false;
					Include_Spouse.setState(false);
				}
			} else {
				// Include Joint is copied unconditionally because this branch also receives clicks
				// on Include Joint itself and on any radio button.
				tvals.include_joint = Include_Joint.getState();
				// This is true only for a newly chosen calculation type. For example, with is_sum
				// true, clicking Count gives Count true and is_count false, so the flags update
				// and set_buttons clears the match boxes. Clicks on amount or credit radios change
				// nothing here.
				if ((!is_sum && Sum.getState())
					|| (!is_count && Count.getState())
					|| (!is_largest && Largest.getState())) {
					is_sum = Sum.getState();
					is_count = Count.getState();
					is_largest = Largest.getState();
					set_buttons();
				}
			}
		}
		// Every action is reported as handled, whatever its target.
		return true;
	}
}
