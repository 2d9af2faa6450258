/**
 * Holds copied criteria lines, fixed-width records, for pasting back into the query's criteria
 * list.
 */
class Copy_Buffer
{
	/**
	 * Capacity is 1000 lines; line_count marks how many entries are in use.
	 */
	String		copied_lines[] = new String[1000];
	int			line_count = 0;

	Query		outerparent;

	Copy_Buffer(Query qparent)
	{
		outerparent = qparent;
	}

	public void reset()
	{
		line_count = 0;
	}

	public void addline(String text)
	{
		// Nothing is recorded while edit_type is 2.
		if(outerparent.edit_type != 2)
			copied_lines[line_count++] = text;
	}

	public boolean has_lines()
	{
		if(line_count > 0)
			return(true);
		return(false);
	}

	/**
	 * Column 358 is the in-total flag: true writes "T"; false blanks it unless it holds I, C or O.
	 * Every line must be at least 359 characters.
	 */
	private void set_in_total(boolean in_total)
	{
		for(int i = 0; i < line_count; i++)
		{
			if(in_total)
				copied_lines[i] = copied_lines[i].substring(0,358) + "T" + copied_lines[i].substring(359);
			else if(!copied_lines[i].substring(358,359).equals("I") &&	!copied_lines[i].substring(358,359).equals("C") && !copied_lines[i].substring(358,359).equals("O"))
				copied_lines[i] = copied_lines[i].substring(0,358) + " " + copied_lines[i].substring(359);
		}
	}

	/**
	 * Expects at least one copied line, because copied_lines[0] decides the kind of paste. Columns
	 * 0-4 hold the record kind, 149-178 a field compared between lines, 213-214 a two-digit type
	 * code, 351-352 an include code and 357 a marker.
	 */
	public void paste_lines()
	{
		int				insertion_point = 0;
		String			temp_type=null;
		String			last_bio=null;
		String			cur_line;

		// if the copied lines are a mandatory, add a mandatory line
		if(copied_lines[0].substring(0,5).equals("MANDA"))
		{
			outerparent.jsi.add_mandatory();
			return;
		}
		// if the copied lines are a group, add a group line
		if(copied_lines[0].substring(0,5).equals("GROUP"))
		{
			outerparent.jsi.add_group();
			return;
		}
		// if the copied lines are a total, append them as a new total
		if(copied_lines[0].substring(0,5).equals("TOTAL"))
		{
			// At most 15 totals. A copied total is appended at position 1000 and the totals are
			// then renumbered.
			if(outerparent.count_totals() >= 15)
			{
				outerparent.show_message("A maximum of 15 totals is allowed");
				return;
			}
			for(int i = 0; i < line_count; i++)
				outerparent.jsi.add_line(copied_lines[i], 1000);
			outerparent.jsi.renum_totals();
			outerparent.jsi.show();
			outerparent.show_message("Pasting complete");
			return;
		}
		// see where the current selection is
		if(outerparent.CritList.getSelectedIndex() != -1)
		{
			insertion_point = outerparent.CritList.getSelectedIndex();
			// if we are in a total, set the in total flag
			if(outerparent.jsi.in_total(insertion_point))
			{
				String temp = outerparent.jsi.get_line(insertion_point);
				if(temp.substring(0,5).equals("TOTAL"))
				{
					// If the selection is the TOTAL header, pasting starts at the line just after
					// it.
					insertion_point++;
					temp = outerparent.jsi.get_line(insertion_point);
				}
				if(copied_lines[0].substring(0,11).equals("    include"))
				{
					int	do_mr_md = 0, cs = 0, mc = 0;

					// walk back to the start of the total, then scan its include lines
					while(!temp.substring(0,5).equals("TOTAL"))
						temp = outerparent.jsi.get_line(--insertion_point);
					insertion_point++;
					temp = outerparent.jsi.get_line(insertion_point);
					String test = copied_lines[0].substring(351,353);

					while(!temp.substring(0,5).equals("TOTAL"))
					{
						// cannot have the same include element twice
						if(temp.substring(351,353).equals(test))
						{
							outerparent.show_message("The include line cannot be duplicated");
							return;
						}
						// see if mr or md exist
						if(temp.substring(351,353).equals("MR") || temp.substring(351,353).equals("MD"))
							do_mr_md = 1;
						if(temp.substring(351,353).equals("CS"))
							cs = 1;
						if(temp.substring(351,353).equals("MC"))
							mc = 1;
						if(++insertion_point >= outerparent.CritList.getItemCount())
							break;
						temp = outerparent.jsi.get_line(insertion_point);
					}
					// see if we can add a match credit line
					if(test.equals("MC"))
					{
						if(do_mr_md == 0)
						{
							outerparent.show_message("Can't paste match credit into a total w/out a match paid or due.");
							return;
						}
						if(cs != 0)
						{
							outerparent.show_message("Can't paste match credit when the total contains include spouse.");
							return;
						}
					}
					if(test.equals("CS"))
					{
						if(mc != 0)
						{
							outerparent.show_message("Can't paste include spouse when the total contains include match credit.");
							return;
						}
					}
					// add the line and return
					outerparent.jsi.add_line(copied_lines[0], insertion_point);
					outerparent.jsi.show();
					outerparent.show_message("Pasting complete");
					return;
				}
				// Lines whose 149-178 field differs from the selected total's are pasted before
				// the first total, not into it.
				if(!temp.substring( 149,179).trim().equals(copied_lines[0].substring(149,179).trim()))
				{
					insertion_point = outerparent.before_first_total();
					set_in_total(false);
				}
				else
				{
					if(copied_lines[0].substring(213,215).equals("13") || copied_lines[0].substring(213,215).equals("14"))
					{
						outerparent.show_message("Cannot paste a never equal or never in list into a total.");
						return;
					}
					//mark the lines as belonging to the selected total
					set_in_total(true);
				}
			}
			else	// if we are not in within a total
			{
				if(copied_lines[0].substring(0,11).equals("    include"))
				{
					outerparent.show_message("Include options must be pasted into a total");
					return;
				}
				set_in_total(false);
			}
		}
		else	// if we had not even made a selection in the criteria list
		{
			insertion_point = outerparent.before_first_total();
			set_in_total(false);
		}
		// in the before total zone
		if(copied_lines[0].substring(0,11).equals("    include"))
		{
			outerparent.show_message("Can't paste the include option outside a total");
			return;
		}
		if(insertion_point < outerparent.CritList.getItemCount())
		{
			cur_line = outerparent.jsi.get_line(insertion_point);
			temp_type = cur_line.substring(213,215);
			last_bio = cur_line.substring(149,179).trim();
			// For type 07, 08 or 14 without the "*" marker, the insertion point moves past the run
			// of lines sharing that type and field.
			if((temp_type.equals("07") || temp_type.equals("08") || temp_type.equals("14")) && !cur_line.substring(357,358).equals("*"))
			{
				while(cur_line.substring(213,215).equals(temp_type) && cur_line.substring(149,179).trim().equals(last_bio))
				{
					insertion_point++;
					if(insertion_point == outerparent.CritList.getItemCount())
						break;
					cur_line = outerparent.jsi.get_line(insertion_point);
				}
			}
		}
		for(int i = 0; i < line_count; i++)
			outerparent.jsi.add_line(copied_lines[i], insertion_point++);

		temp_type = copied_lines[0].substring(213,215);
		// Pasting type 07, 08 or 14 lines calls smash_lists afterwards.
		if(temp_type.equals("07") || temp_type.equals("08") || temp_type.equals("14"))
			outerparent.jsi.smash_lists();
		outerparent.jsi.show();
	}
}
