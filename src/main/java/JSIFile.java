/*========================================================================
Top-level object to hold criteria lines...
========================================================================*/
class JSIFile {

// numlines - The number of criteria lines...

private int num_lines;

// criteria -Big array of criteria lines - note this big array...

private String [] criteria = new String [1000];

// jsi_heads - header lines read from disk;

public JSIHeaders jsi_heads;

// outerparent - to talk to the outside world.

private Query outerparent;

// groups - group identifiers

private String [] groups =
	{"A","B","C","D","E","F","G","H","I","J","K","L",
	 "M","N","O","P","Q","R","S","T","U","V","X","Y","Z"};

// ========================= Constructor ===============================

public JSIFile ( Query newparent ) { 

	outerparent = newparent;
	num_lines = 0;
	jsi_heads = new JSIHeaders(outerparent);

}  // End of constructor.

// ========================= set_header ================================

public void set_header ( int index, String input ) {

	jsi_heads.set_header(index,input);

}

// ========================= set_params ==================================

// Called just before saving to disk to set parameter info into header
// info.

public void set_params ( ) {

	// Line number 3
	String temp_line = pad_string(outerparent.descripts[0],50);
	// Header lines 3 to 7 each hold four description/parameter pairs in 50-column fields, which
	// makes 400 columns per line and 20 pairs in total. init_params reads them back at the same
	// offsets, so the two methods must stay in step.
	temp_line += pad_string(outerparent.parameters[0],50);
	temp_line += pad_string(outerparent.descripts[1],50);
	temp_line += pad_string(outerparent.parameters[1],50);
	temp_line += pad_string(outerparent.descripts[2],50);
	temp_line += pad_string(outerparent.parameters[2],50);
	temp_line += pad_string(outerparent.descripts[3],50);
	temp_line += pad_string(outerparent.parameters[3],50);
	jsi_heads.set_header(3,temp_line);

	// Line #4
	temp_line = pad_string(outerparent.descripts[4],50);
	temp_line += pad_string(outerparent.parameters[4],50);
	temp_line += pad_string(outerparent.descripts[5],50);
	temp_line += pad_string(outerparent.parameters[5],50);
	temp_line += pad_string(outerparent.descripts[6],50);
	temp_line += pad_string(outerparent.parameters[6],50);
	temp_line += pad_string(outerparent.descripts[7],50);
	temp_line += pad_string(outerparent.parameters[7],50);
	jsi_heads.set_header(4,temp_line);

	// Line #5
	temp_line = pad_string(outerparent.descripts[8],50);
	temp_line += pad_string(outerparent.parameters[8],50);
	temp_line += pad_string(outerparent.descripts[9],50);
	temp_line += pad_string(outerparent.parameters[9],50);
	temp_line += pad_string(outerparent.descripts[10],50);
	temp_line += pad_string(outerparent.parameters[10],50);
	temp_line += pad_string(outerparent.descripts[11],50);
	temp_line += pad_string(outerparent.parameters[11],50);
	jsi_heads.set_header(5,temp_line);

	// Line #6
	temp_line = pad_string(outerparent.descripts[12],50);
	temp_line += pad_string(outerparent.parameters[12],50);
	temp_line += pad_string(outerparent.descripts[13],50);
	temp_line += pad_string(outerparent.parameters[13],50);
	temp_line += pad_string(outerparent.descripts[14],50);
	temp_line += pad_string(outerparent.parameters[14],50);
	temp_line += pad_string(outerparent.descripts[15],50);
	temp_line += pad_string(outerparent.parameters[15],50);
	jsi_heads.set_header(6,temp_line);

	// Line #7
	temp_line = pad_string(outerparent.descripts[16],50);
	temp_line += pad_string(outerparent.parameters[16],50);
	temp_line += pad_string(outerparent.descripts[17],50);
	temp_line += pad_string(outerparent.parameters[17],50);
	temp_line += pad_string(outerparent.descripts[18],50);
	temp_line += pad_string(outerparent.parameters[18],50);
	temp_line += pad_string(outerparent.descripts[19],50);
	temp_line += pad_string(outerparent.parameters[19],50);
	jsi_heads.set_header(7,temp_line);

} // End of set_params

// ======================== init_params ==================================

// Called when a query is loaded into memory - it sets the parameter
// info from the header.

public void init_params ( ) {

	String temp_line = jsi_heads.get_header(3);
	// Fields are sliced at fixed 50-column offsets and trimmed. Each header line must be at least
	// 400 characters long, or substring throws.
	outerparent.descripts[0] = temp_line.substring(0,50).trim();
	outerparent.parameters[0] = temp_line.substring(50,100).trim();
	outerparent.descripts[1] = temp_line.substring(100,150).trim();
	outerparent.parameters[1] = temp_line.substring(150,200).trim();
	outerparent.descripts[2] = temp_line.substring(200,250).trim();
	outerparent.parameters[2] = temp_line.substring(250,300).trim();
	outerparent.descripts[3] = temp_line.substring(300,350).trim();
	outerparent.parameters[3] = temp_line.substring(350,400).trim();

	temp_line = jsi_heads.get_header(4);
	outerparent.descripts[4] = temp_line.substring(0,50).trim();
	outerparent.parameters[4] = temp_line.substring(50,100).trim();
	outerparent.descripts[5] = temp_line.substring(100,150).trim();
	outerparent.parameters[5] = temp_line.substring(150,200).trim();
	outerparent.descripts[6] = temp_line.substring(200,250).trim();
	outerparent.parameters[6] = temp_line.substring(250,300).trim();
	outerparent.descripts[7] = temp_line.substring(300,350).trim();
	outerparent.parameters[7] = temp_line.substring(350,400).trim();

	temp_line = jsi_heads.get_header(5);
	outerparent.descripts[8] = temp_line.substring(0,50).trim();
	outerparent.parameters[8] = temp_line.substring(50,100).trim();
	outerparent.descripts[9] = temp_line.substring(100,150).trim();
	outerparent.parameters[9] = temp_line.substring(150,200).trim();
	outerparent.descripts[10] = temp_line.substring(200,250).trim();
	outerparent.parameters[10] = temp_line.substring(250,300).trim();
	outerparent.descripts[11] = temp_line.substring(300,350).trim();
	outerparent.parameters[11] = temp_line.substring(350,400).trim();

	temp_line = jsi_heads.get_header(6);
	outerparent.descripts[12] = temp_line.substring(0,50).trim();
	outerparent.parameters[12] = temp_line.substring(50,100).trim();
	outerparent.descripts[13] = temp_line.substring(100,150).trim();
	outerparent.parameters[13] = temp_line.substring(150,200).trim();
	outerparent.descripts[14] = temp_line.substring(200,250).trim();
	outerparent.parameters[14] = temp_line.substring(250,300).trim();
	outerparent.descripts[15] = temp_line.substring(300,350).trim();
	outerparent.parameters[15] = temp_line.substring(350,400).trim();

	temp_line = jsi_heads.get_header(7);
	outerparent.descripts[16] = temp_line.substring(0,50).trim();
	outerparent.parameters[16] = temp_line.substring(50,100).trim();
	outerparent.descripts[17] = temp_line.substring(100,150).trim();
	outerparent.parameters[17] = temp_line.substring(150,200).trim();
	outerparent.descripts[18] = temp_line.substring(200,250).trim();
	outerparent.parameters[18] = temp_line.substring(250,300).trim();
	outerparent.descripts[19] = temp_line.substring(300,350).trim();
	outerparent.parameters[19] = temp_line.substring(350,400).trim();

} // End of init_params

// ========================= write_file ================================

public boolean write_file ( String filename, String owner ) {

	// See if we need to reset the mandatory criteria indicator.  If
	// found, group will be set to 1 - what we want to write in the header
	// otherwise, group will be 0 - also what we want to write.

	// Reset group count if mandatory found in col 1 of first line.
	int group = 0;

	outerparent.show_message("Saving query headers.");
	outerparent.option_area.update_main_options();

	// Column 152-181 (30 positions) will be the table name.

	String temp_string = jsi_heads.get_header(0);
	// Splices the 30-character padded filename into columns 151 to 180 of header 0, keeping the
	// text on either side. The header must be at least 181 characters long or substring throws.
	String temp_line = temp_string.substring(0,151) +
			   pad_string(filename,30) +
			   temp_string.substring(181);

	// Next, we zero out line 0, column 112.

	temp_string = temp_line.substring(0,111) + "0" +
		      temp_line.substring(112);
	temp_line = temp_string;

	// Overwrite header #0.
	jsi_heads.set_header(0,temp_line);

	// Point to definitions header (#1), and define the columns.

	temp_string = jsi_heads.get_header(1);
	// Offsets 208 to 211 of header 1 hold a three-character group count and a one-character Y/N
	// mandatory flag. The default is "000N" when there are no criteria lines.
	temp_line = temp_string.substring(0,208) + "000N" +
		    temp_string.substring(212);

	if ( num_lines > 0 ) {

		// Set mandatory indicator
		if ( criteria[0].substring(0,6).equals("MANDAT") ) {

			group = 1;
			// A leading mandatory line sets the flag to Y and starts the count at 1, so the
			// mandatory group is counted along with the GROUP lines.
			temp_line = temp_line.substring(0,208) + "001Y" +
			temp_line.substring(212);

		}
	
		// Now, count the number of "GROUP" definitions...

		int j;
		for ( j = 0; j < num_lines; j++ ) {

			if ( criteria[j].substring(0,5).equals("GROUP") ) {

				group++;

			} // found group...

		}  // end of for loop.

		// Store value

		String group_string = "" + group + "   ";
		// Left-justifies the count in three columns, so 3 groups becomes "3  ". This overwrites
		// only offsets 208 to 210 and keeps the Y/N flag at offset 211.
		group_string = group_string.substring(0,3);
		temp_line = temp_line.substring(0,208) + group_string +
			temp_line.substring(211);

	}  // if adding group, else reset header line.

	jsi_heads.set_header(1,temp_line);

	// Now, loop through the header lines and write them.

	int loop;
	// Headers 0 to 7 are always written as records 0 to 7, so criteria lines start at record 8.
	for ( loop = 0; loop < 8; loop++ ) {

		temp_string = jsi_heads.get_header(loop);
		// Every record is padded to 472 characters and sent as two parameters of 250 and 222
		// characters. Any text past column 472 is dropped.
		temp_line = pad_string(temp_string,472);

		// Convert ampersands in the string to tildes for call to
		// ISAPI.

		temp_line = outerparent.go_ampersand(temp_line);
		// Ampersands are converted before the URL is built, so a literal & in the data is not read
		// as a parameter separator.
		temp_line = outerparent.go_tilde(temp_line);
		String criteria1 = temp_line.substring(0,250);
		String criteria2 = temp_line.substring(250,472);
		String url = "WriteLine?User=" + outerparent.user_id;
		url = url + "&Tablename=" + filename;
		url = url + "&Linenum=" + loop;
		url = url + "&Criteria1=" + criteria1 + "&Criteria2=" + criteria2;
		url = url + "&Owner=" + owner;

		// The save stops at the first failed call and returns false. Records already written stay
		// written, so a partial save is possible.
		if ( !(outerparent.call_isapi(url)) ) return ( false );

	}  // Loop through writing header lines.

	// Loop throught the criteria lines...

	for ( int i = 0; i < num_lines; i++ ) {

		String message = "Saving criteria, line #" + (i + 1);
		outerparent.show_message(message);
		temp_line = pad_string(criteria[i],472);
		temp_line = outerparent.go_ampersand(temp_line);
		temp_line = outerparent.go_tilde(temp_line);
		String criteria1 = temp_line.substring(0,250);
		String criteria2 = temp_line.substring(250,472);
		String url = "WriteLine?User=" + outerparent.user_id;
		url = url + "&Tablename=" + filename; 
		// The offset of 8 follows the eight header records written above.
		url = url + "&Linenum=" + (i+8);
		url = url + "&Criteria1=" + criteria1 + "&Criteria2=" + criteria2;
		url = url + "&Owner=" + owner;

		if ( !(outerparent.call_isapi(url)) ) return (false);

	} // Loop through criteria lines.

	return (true);

}   // End of write_file.

// ======================= add_mandatory ======================================

public void add_mandatory ( ) {

	// Handle the case where no lines have been defined...

	int group = 0;

	if ( num_lines == 0 ) {

		add_line("MANDATORY GROUP:",0);

	}  // Nothing here - add the line...

	else {

		// Have we got a mandatory group on line one?

		if ( !(criteria[0].substring(0,5).equals("MANDA")) ) {

			if ( criteria[0].substring(0,5).equals("GROUP") ) {

				// Change the description only.
				criteria[0] = outerparent.pad_string("MANDATORY GROUP:",472);
				regroup();

			} else {  // add it already!

				add_line("MANDATORY GROUP:",0);

			}
			
		}

	}

	show();

} // End of add_mandatory method.

// ======================= group_cut ======================================

 public boolean group_cut ( int index ) { 

	// First, see if we have an actual group - if not, just quit...

	int j, group = 0;
		
	// Columns 0 to 4 identify the line kind: "GROUP", "MANDA", or "TOTAL". Every line is assumed
	// to be at least this long, which holds because add_line pads lines to 472.
	if ( !(criteria[index].substring(0,5).equals("GROUP")) &&
	     !(criteria[index].substring(0,5).equals("MANDA")) )

		return (false);

	// Found one - must be either a MANDATORY or "GROUP".

	// Let's see if there are multiple groups.  Count them - if there
	// is more than one group if this is the first line, then complain
	// and return.

	for ( j = 0; j < num_lines; j++ ) {

		if ( criteria[j].substring(0,5).equals("GROUP") )
			group++;

	} 

	if ( criteria[index].substring(0,5).equals("MANDA") ) {

		// If there are no groups then just cut the line - if group is zero.

		if ( group == 0 ) {

			// Now, verify that the copy buffer is empty and copy the line
			// to it...
	
			outerparent.cpBuffer.reset();
			del_crit(index);

		}	

		else { // has to be first line!

			// First, check for a T on the right hand side of a
			// group beginning from line 1...
	
			if ( num_lines > 1 ) {
	
				for ( j = 1; j < num_lines; j++ ) {

					if ( criteria[j].substring(0,5).equals("GROUP") ) {

						if ( j < (num_lines - 1) ) {

							// Column 357 holds a marker: "T" marks a total comparison and "*"
							// marks the head of a list or exclusion list. If a GROUP is followed
							// by a T line, removing the mandatory group is refused.
							if ( criteria[j + 1].substring(357,358).equals("T") ) {

								outerparent.show_message("Cannot remove " +
									 "mandatory group when another group " +
									 "begins with a total comparison");
								// Returns true even when the cut is refused, so callers cannot
								// tell a refusal from a successful cut. false means only that the
								// line was not a group.
								return ( true );

							}

						}  // ...when comparing to next line...

					} // If we have a group line...

				}  // for loop

			}  // Done checking for T...

			// OK - turn the mandatory group into group A

			criteria[index] = outerparent.pad_string("GROUP A:",472);

			regroup();
				
		}  // We have groups - must be first line with groups 
		   // after it.

		return ( true );

	} // Group was a mandatory.

	// Group is not mandatory...
	// Must be a group - if it is the first and there is more than
	// one, that's a problem.

	if ( index == 0 ) {
		// The first group can be removed only when it is the only group.
		if ( group > 1 ) {
			outerparent.show_message("First group cannot be removed when " +
			                         "other groups exist.");
		return ( true );
		}
	}

	// First, verify that the copy buffer is empty and cut the lines, starting
	// at the file name/group header and cutting to the next...

	outerparent.cpBuffer.reset();
	del_crit(index);

	regroup();

	show();
	return ( true );

}  // End of group_cut method.

// ======================= group_copy ======================================

 public boolean group_copy ( int index ) { 

	// Now, let's see what line we've got.  If it's a group, just copy it
	// as is...

	if ( !(criteria[index].substring(0,5).equals("GROUP")) &&
	     !(criteria[index].substring(0,5).equals("MANDA")) )

		return (false);

	// Found one - must be either a MANDATORY or "GROUP".

	// Now, verify that the copy buffer is empty and copy the line
	// to it...

	outerparent.cpBuffer.reset();
	outerparent.cpBuffer.addline(criteria[index]);

	return (true);

} // End of group_copy method.

// ======================= add_group ======================================

 public boolean add_group ( ) { 

	// Handle the case where no lines have been defined...

	int j, group = 0;

	if ( num_lines == 0 ) {

		add_line("GROUP A:",0);

	}  // Nothing here - add the line...

	else {

		// Have we got a group or mandatory group on line one?

		if ( criteria[0].substring(0,5).equals("GROUP") ||
		     criteria[0].substring(0,5).equals("MANDA") ) {

			// Must now count the number of groups...

			for ( j = 0; j < num_lines; j++ ) {

				if ( criteria[j].substring(0,5).equals("GROUP") )
					group++;

			}

			// Make sure we don't run out of group letters!

			if ( group == 25 ) {
				// The groups table has 25 letters (there is no W), so group 25 would index past
				// its end.
				outerparent.show_message("A maximum of " +
				                    "25 groups are allowed");
				return ( false);
			}

			// See if we've got one selected - if we've got
			// focus on group teh group to start with - we
			// just start a new group regardless of the line
			// selected.

			int selected_line = outerparent.CritList.getSelectedIndex();

			if ( selected_line == -1 ) {

				if ( !(place_additional_group(group))) 
					return ( false );

			}

			else {  // find the logical place to start new group.

				if ( criteria[selected_line].substring(0,5).equals("TOTAL") ) {

					if ( !(place_additional_group(group))) 
						return ( false );
 
				}

				else {

					if ( in_total(selected_line) ) {

						// Total comparison 

						if ( !(place_additional_group(group))) return ( false );

					} // total comparison

					else {

						// Is line (index - 1) a group?
						// if so, then place group after
						// the current group...

						int add_index, subindex;

						subindex = selected_line - 1;

						if ( subindex >= 0 ) {

							if ( (criteria[subindex].substring(0,5).equals("GROUP")) ||
						     		(criteria[subindex].substring(0,5).equals("MANDA")) ) {

								if ( !(place_additional_group(group)))
									return ( false );
								regroup();
								show();
								return ( true );

							}

						}
							
						// not a group and not a total...

						add_index = selected_line;
						// Columns 179 to 208 hold the table/area name and columns 213 to 214 hold
						// the area code. Codes 07, 08 and 14 mark screen criteria that can span
						// several consecutive lines.
						String tarea = criteria[add_index].substring(179,209).trim();
						String subarea = criteria[add_index].substring(213,215);

						// If matching area and it is a screen...

						if ( subarea.equals("07") || subarea.equals("08") || subarea.equals("14") ) {

							// Check for a list or exclusion list...

							if ( !(criteria[add_index].substring(357,358).
								equals("*")) ) { 

								// Skips every following line with the same area code and name, so
								// the new group is not placed inside one multi-line criterion.
								add_index++;
	
								// Loop to catch all screens for this
								// criterion...

								while ( add_index != num_lines ) {

									if ( !(criteria[add_index].substring(213,215).equals(subarea)) )
										break;

									if ( !(criteria[add_index].substring(179,209).trim().equals(tarea)) )
										break;

									if ( add_index >= num_lines )
										break;

									add_index += 1;

								}

							}  // Not list or exclusion list

						}  // Screen areas and not list/exclusoio

						// Don't start a group right in front of another group.

						if ( add_index < num_lines &&
						     criteria[add_index].substring(0,5).equals("GROUP") )
							return ( false );

						// Now, place the line...

						add_line("GROUP B:", add_index);

					}

				}  // Not a total line...

			}  // line selected.

			regroup();

		}  // Group or mandatory at line 1

		else {

			// No group on line one - put group A at the top and
			// find the logical place for group B.

			int selected_line = outerparent.CritList.getSelectedIndex();

			add_line("GROUP A:",0);

			if ( selected_line == -1 ) {

				place_second_group();

			}

			else {

				// Allow for the group A line just added.

				selected_line++;

				if ( selected_line == 1 ) {

					place_second_group();

				}

				else if ( criteria[selected_line].substring(0,5).equals("TOTAL") ) {

					place_second_group();

				}

				else if ( in_total(selected_line) ) {

					place_second_group();

				}

				else {

					int add_index = selected_line;
					String tarea = criteria[add_index].substring(179,209).trim();
					String subarea = criteria[add_index].substring(213,215);

					// If matching area and it is a screen...

					if ( subarea.equals("07") || subarea.equals("08") || subarea.equals("14") ) {

						// Check for a list or exclusion list...

						if ( !(criteria[add_index].substring(357,358).
							equals("*")) ) { 

							add_index++;

							// Loop to catch all screens for this
							// criterion...

							while ( add_index != num_lines ) {

								if ( !(criteria[add_index].substring(213,215).equals(subarea)) )
									break;

								if ( !(criteria[add_index].substring(179,209).trim().equals(tarea)) )
									break;

								if ( add_index >= num_lines )
									break;

								add_index += 1;

							}

						}  // Not list or exclusion list

					}  // Screen areas and not list/exclusion

					// Now, place the line...

					add_line("GROUP B:", add_index);

				}

			}  // line selected.

		}  // No group at line 1

	}  

	show();
	return ( true );

}  // End of add_group method.

// ====================== place_additional_group (Private) ======================

private boolean place_additional_group ( int next_group ) {

	// Handle the case where no line is selected and the three
	// group find.

	int subindex, i;

	subindex = num_lines;
	for ( i = 0; i < num_lines; i++ ) {

		if ( criteria[i].substring(0,5).equals("TOTAL") ) {

			subindex = i;
			break;

		}  // Found a total...

	} 

	// subindex is the first TOTAL line, or the line count if there is none. If the first line is a
	// TOTAL, subindex - 1 is -1 and this throws.
	if ( (criteria[subindex - 1].
		substring(0,5).equals("GROUP")) ) {

		outerparent.show_message("A new group has already "+
		                     "been started.");
		return ( false );

	}  // already got an add at end.

	if ( (criteria[subindex - 1].
		substring(0,5).equals("MANDA")) ) {

		outerparent.show_message("A new group has already "+
		                         "been started.");
		return ( false );

	}  // already got an add at end.

	// Otherwise, add it at the subindex - which will add it at the
	// end of the criteria (service) lines unless there are total 
	// lines defined.


	// Set up the new group line.

	add_line("GROUP " + groups[next_group] + ":", subindex);	
	return ( true );

}  // End of private place_additional_group method

// ====================== place_second_group ( Private ) ======================

private void place_second_group ( ) {

	// Handle placement of second group - which should be placed at the
	// appropriate place relative to totals - that is, putting it after
	// a group will not be possible, since we have only a single group
	// prior to this add...  If we have a TOTAL prior to this add, 
	// we would want to place it before the totals.

	int subindex, i;

	subindex = num_lines;
	for ( i = 0; i < num_lines; i++ ) {

		if ( criteria[i].substring(0,5).equals("TOTAL") ) {

			subindex = i;
			break;

		}  // Found a total...

	} 

	// When subindex is 1, GROUP A is the only line before any totals, so no GROUP B is added.
	if ( subindex != 1 ) {

		// Add the line at the appropriate index.

		add_line ( "GROUP B:", subindex );

	} // current formatted critieria lines exist.

	// Otherwise, don't do anything (leave group A where it is).

}  // End of place_second_group method.

// ===================== regroup method (Private) =====================

private void regroup ( ) {

	// Update criteria line data with groups...

	int group = 0;

	for ( int i = 0; i < num_lines; i++ ) {

		if ( criteria[i].substring(0,5).equals("GROUP") )  {

			// The label is rebuilt from the groups table in order, so GROUP lines read A, B, C and
			// so on, whatever letters they had before. Mandatory lines do not use a letter.
			criteria[i]  = outerparent.pad_string("GROUP " +
							groups[group++] + ":",472);
					
		}

	}  // Done updating displays for groups.

	show();

} // end of regroup method.

// ===================================================================

public void add_line ( String newline, int index ) {

	// Add a line to the criteria...

	if( index >= num_lines )

		criteria[num_lines++] = outerparent.pad_string(newline,472);

	else {

		// Shifts lines down from the end to open the slot at index. The array has a fixed size of
		// 1000, and adding past that throws.
		for ( int j = num_lines; j > index; j-- ) {

			criteria[j] = criteria[j - 1];

		}

		criteria[index] = outerparent.pad_string(newline,472);

		num_lines++;

	}

	// Each insert reformats the sentence wording of every line, because a line's wording depends
	// on the line above it.
	make_sentences_correct();

} // End of add_line method

// ===================================================================

public void addLineSpecial ( String newline, int index ) {

	// Add a line to the criteria as is...

	if( index >= num_lines )

		criteria[num_lines++] = newline;

	else {

		for ( int j = num_lines; j > index; j-- ) {

			criteria[j] = criteria[j - 1];

		}

		criteria[index] = newline;

		num_lines++;

	}

	show();

} // End of addLineSpecial method

// ===================================================================

public void smash_lists () {

	// Scan the critieria lines, and if we find one or more lists,
	// smash them into the smallest number possible - this routine is
	// called just before save to speed up the query processing.

	// Declare some working variables - ok to declare in process this way.

	String type;	// Search type (area code)
	String tarea;
	char target, subtar; 

	for ( int i = 0; i < num_lines; i++ ) {

		// Get current array element four search

		type = criteria[i].substring(213,215 );
		// Column 212 holds a target type. For type 'D', lines are compared further on column 359.
		target = criteria[i].charAt(212);
		subtar = criteria[i].charAt(359);

		// See if we're a list or exclusion list...  Process and
		// return from method if a duplicate is found.

		if (( type.equals("07") || type.equals("08") ||
			    type.equals("14")  ) &&
			    criteria[i].substring(357,358).equals("*") ) {

			tarea = criteria[i].substring(179,209).trim();

			// Scans the run of lines that share the list head's area. The first later line that
			// also starts a list is removed, and the method returns after that one removal. A
			// single call merges at most one pair.
			for ( int j = i + 1; j < num_lines; j++ ) {

				if  (!(criteria[j].substring(179,209).trim().equals(tarea)) ||
			      	    !(criteria[j].substring(213,215).equals(type)) ) 

					break;

				// Both are lookups, and same area...

				if ( target == 'D' ) {

					if ( subtar != criteria[j].charAt(359) )
						break;

				}

				// If list or exlist...

				if ( criteria[j].substring(357,358).equals("*") ) {

					// Compact the criteria...!

					for ( int k = j; k < num_lines - 1; k++ ) {

						criteria[k] = criteria[k+1];

					}  // Left slide loop

					num_lines --;

					return;

				}  // list or exclusion list.

			}  // Look for dupes.

		}  // if current is a list or exclusion list.

	}  // for loop for searching dupes.

} // End of smash list method.

// ========================= show ======================================

public void show ( ) {

	// Clear list and add new strings...

	outerparent.clearing_listbox = true;  // do not process cleared events.
	outerparent.CritList.removeAll();
	outerparent.clearing_listbox = false;

	for ( int i = 0; i < num_lines; i++ ) {

		//show up to get only visible area...
		outerparent.CritList.add((criteria[i].substring(0,149)));

	}

	outerparent.repaint();

}

// ======================== get_line ===================================

public String get_line ( int index ) {

	// Return a criteria line to the caller.

	return ( criteria[index] );

}

// ======================= cut_total ==========================================

public void cut_total ( int index ) {

	// First, find the beginning of the total - scan up to find the description...

	int line;

	// Walks upward to the owning TOTAL line. There is no lower bound, so the index must lie at or
	// below a TOTAL line.
	for ( line = index; !(criteria[line].substring(0,5).equals("TOTAL")); line-- ) ;

	// Now, verify that the copy buffer is empty and copy the line
	// to it...

	outerparent.cpBuffer.reset();
	// del_crit appends to the copy buffer, so the buffer is reset first to hold only this cut.
	del_crit(line);

	// Scan down EXCLUDING the last totals line.

	for ( ; !(criteria[line].substring(0,5).equals("TOTAL")); ) {

		// Deleting at a fixed index pulls the next line up, so this loop removes lines until the
		// next TOTAL line arrives at this index.
		del_crit(line);

		// Safety check 

		if ( line >= num_lines ) break;

	}

}  // End of cut_total method.

// ======================= copy_total ======================================

public void copy_total ( int index ) {

	// Copy a total to the copy buffer.

	// First, find the first line...

	int line ;

	for ( line = index; !(criteria[line].substring(0,5).equals("TOTAL")); line-- ) ;

	// Now, verify that the copy buffer is empty and copy the lines
	// to it...

	outerparent.cpBuffer.reset();

	// Copy lines, checking for next group.

	do 	{

		outerparent.cpBuffer.addline(criteria[line++]);

	} while ( (line < num_lines) && 
			!(criteria[line].substring(0,5).equals("TOTAL")) );

}  // end of copy_total method.

// ======================= renum_totals ===================================

public void renum_totals () {

	// Go through all lines EXCLUDING The copybuffer and renumber total lines...

	int total = 0;

	for ( int loop = 0; loop < num_lines; loop++ ) {

		if ( criteria[loop].substring(0,5).equals("TOTAL") ) {

			// Found a total - get the number and reset...

			total++;

			// Keeps the text from the first hyphen onward as the description and renumbers the
			// prefix in order from 1. A TOTAL line without a hyphen gives -1, and substring
			// throws.
			int start = criteria[loop].indexOf("-");
			String desc = criteria[loop].substring(start,149).trim();
			String tail = criteria[loop].substring(149);

			// The first 149 display columns are rebuilt; columns 149 onward are reattached
			// unchanged.
			criteria [loop] = pad_string("TOTAL " + total + " " + desc,149);
			criteria[loop] += tail;
	
		}

	} // Loop through all lines...

}  // End of renum_totals method...

// ======================= del_crit ============================================

public void del_crit ( int index ) {

	// Called to delete a criterion (or criteria if a list or exclusion list),
	// putting the removed lines into the copy buffer.

	int line;
	String qrsd_area, temp_area;

	// The last line is taken directly, even when it belongs to a list.
	if ( index == num_lines - 1  ) {

		// Last line - add it to the copy buffer.

		outerparent.cpBuffer.addline(criteria[index]);
		
		// Take it.

		num_lines--;

	}  // End of special case for last line in list...

	else {

		qrsd_area = criteria[index].substring(213,215);
		if ( !(qrsd_area.equals("07") || qrsd_area.equals("08") 
			|| qrsd_area.equals("14")) ) {

			// Not one of those areas - just remove the line.

			remove_line(index);

		}  // get rid of criteria line.

		else {

			// A "*" line heads a list. Lines are removed from it while the area matches, stopping
			// after the next "*" line moves into this slot.
			if ( criteria[index].substring(357,358).equals("*") ) {

				// We're on the first line...

				temp_area = criteria[index].substring(179,209).trim();
				line = index;

				for ( ; ; ) {

					if ( !(criteria[line].substring(213,215).equals(qrsd_area)) ||
						!(criteria[line].substring(179,209).trim().equals(temp_area))
						|| line >= num_lines )

						break;

					remove_line(line);

					if ( criteria[line].substring(357,358).equals("*") )

						break;

				}

			}  // If we've found list.

			else {

				// go backwards to find the definition
				// and copy it to the copy buffer.

				for ( line = index - 1; !(criteria[line].substring(357,358).equals("*")); line-- ) ;
				outerparent.cpBuffer.addline(criteria[line]);

				remove_line(index);

			}

		}  // We're one of the magic qrsd areas...

	}  // All other lines.

	show();

}  // End of del_crit method.

// ========================= copy_crit ===================================

public void copy_crit ( int index ) {

	// think list manipulation...

	int line;
	String qrsd_area, temp_area;

	if ( index == num_lines - 1  ) {

		// Last line - add it to the copy buffer.

		outerparent.cpBuffer.addline(criteria[index]);

	}  // End of special case for last line in list...

	else {

		qrsd_area = criteria[index].substring(213,215);
		if ( !(qrsd_area.equals("07") || qrsd_area.equals("08") 
			|| qrsd_area.equals("14")) ) {

			// Not one of those areas - just copy the line.

			outerparent.cpBuffer.addline(criteria[index]);

		}  // copy criteria line.

		else {

			if ( criteria[index].substring(357,358).equals("*") ) {

				// We're on the first line...

				temp_area = criteria[index].substring(179,209).trim();
				line = index;

				for ( ; ; ) {

					// Stops at the end of the lines or at the head of the next list, as cut does.
					if ( line >= num_lines || !(criteria[line].substring(213,215).equals(qrsd_area)) ||
					     !(criteria[line].substring(179,209).trim().equals(temp_area))
					     || ( line > index && criteria[line].substring(357,358).equals("*") ) )

						break;

					outerparent.cpBuffer.addline(criteria[line++]);

				}

			}  // If we've found list.

			else {

				// go backwards to find the definition
				// and copy it to the copy buffer.

				for ( line = index - 1; !(criteria[line].substring(357,358).equals("*")); line-- ) ;
				outerparent.cpBuffer.addline(criteria[line]);

				// And now, copy the criterion...

				outerparent.cpBuffer.addline(criteria[index]);

			}

		}  // We're one of the magic qrsd areas...

	}  // All other lines.

}  // End of copy_crit method


// ========================= remove_line =================================

private void remove_line ( int index ) {

	// Takes the line from the criteria lines array, adds it to the copy
	// buffer, slides the following lines up and decrements the line count.

	int j;

	outerparent.cpBuffer.addline(criteria[index]);

	for ( j = index; j < num_lines - 1; j++ ) {

		criteria[j] = criteria[j + 1];

	}

	num_lines--;

} // End of remove_line method

// ========================== pad_string =================================

public String pad_string ( String padstring, int padnumber ) {

	// This little bit of code ensures padstring is exactly padnumber long....

	
	for ( int i = 0; !(i > padnumber) &&
		         !(padstring.length() >= padnumber); i++ ) {
		padstring += " ";
	}  // End of for loop.

	
	// Pads with spaces to padnumber characters, then truncates, so the result is always exactly
	// padnumber long. Example: pad_string("AB",4) gives "AB  " and pad_string("ABCDE",4) gives
	// "ABCD". A null padstring throws.
	return (padstring.substring(0,padnumber));

}

// ======================= in_total ===============================================

public boolean in_total ( int index ) {

	// See if the line comes AFTER a total line...

	if ( index == 0 ) return (false);

	for ( int i = index - 1; i >=0; i-- ) {

		if ( criteria[i].substring(0,5).equals("TOTAL") )  return true;

	}

	return (false);

}  // End of in_total method.

// ======================= num_total_lines ===============================================

public int num_total_lines ( int index ) {

	// Returns the number of criteria lines in the total holding the line.

	int j;

	j = index;

	// Walks upward to the TOTAL line that owns the index. The scan then counts the criteria after
	// it up to the next TOTAL line, counting each multi-line list once and skipping lines that
	// start with "    include".
	for ( ; !(criteria[j].substring(0,5).equals("TOTAL")); j-- ) ;

	// avoid edge condition...

	j++;

	String temp, temp_fld;	// hold file of current string
	int lines = 0;		// counter 

	for ( ; j < num_lines; j++ ) {

		// If we're at a total...

		if ( criteria[j].substring(0,5).equals("TOTAL") )

			break;  // from previous...

		temp = criteria[j].substring(213,215 );
		temp_fld = criteria[j].substring(179,209).trim();

		if ( criteria[j].substring(357,358).equals("*") ) {

			// Find whole list/exlist...

			j++;  // Advance to next line

			for ( ; ; ) {

				// If not in the list for whatever reason...
				// break.

				if (!(criteria[j].substring(213,215).equals(temp)) ||
				    !(criteria[j].substring(179,209).trim().equals(temp_fld))) 

					break;

				// If end...

				if ( criteria[j].substring(357,358).equals("*") )

					break;

				j++;

				if ( j >= num_lines ) break;

			}  // end of third diversion

			// Steps back one line because the outer loop advances again.
			j--;  // Since we'll be incremented by 1 at end of loop...

		} // end of second diversion...

		// Ok - as far as we can tell, this is a criterion,
		// skip service lines - those starting with "include".

		if ( !(criteria[j].substring(0,11).equals("    include")) )

			lines++;

	}  // end of for 

	// Several criteria means the whole total is involved. Otherwise the value lines are counted,
	// and 1 is returned unless there are more than two.
	if ( lines > 1 ) return ( lines );
		
	// Now, get lines in the values part of the criteria - if we're cutting
	// total - there can only be ever 1 or 0 criterion.  If we're a 
	// criterion within the total, there can be more lines, based
	// on the total logic...

	// Get totals line again...

	if ( criteria[index].substring(357,358).equals("*") ) return (1);

	j = index;

	for ( ; !(criteria[j].substring(0,5).equals("TOTAL")); j-- ) ;

	// avoid edge condition...

	j++;


	lines = 0;		// counter 

	for ( ; j < num_lines; j++ ) {

		// If we're at a total...

		if ( criteria[j].substring(0,5).equals("TOTAL") )

			break;  // from previous...

		// Skip service lines - those starting with "include".

		if ( !(criteria[j].substring(0,11).equals("    include")) )

			lines++;

	}  // end of for 

	if ( lines > 2 ) return (lines);

	else  	return (1);

}  // End of total lines method...

// ========================= make_sentences_correct =====================

public void make_sentences_correct ( ) {

	// Cycle through the critera lines.  We're building our
	// word types.  Possibiliteis are:

	// Select all addresses accounts where....
	// and accounts where....
	// and totals of accounts where....

	int index;	// current criteria index...

	int lines_changed = 0;	// number of lines changed...

	// If no lines, nothing to do...

	if ( num_lines == 0 ) return;

	for ( index = 0; index < num_lines; index++ ) {

		// First time in processor? - check for non-criteria lines.
	
		if ( index == 0 ) {

			// Make sure not line 1...

			if ( criteria[0].substring(0,5).equals("MANDA") 
				|| criteria[0].substring(0,5).equals("GROUP")
				|| criteria[0].substring(0,5).equals("TOTAL") );

			else {

				// Convert to "Select all..."

				lines_changed += convert_sentence(0,true);

			}

		} // Index 0

		else {  // Index <> 0

			if ( criteria[index].substring(0,5).equals("MANDA")
				|| criteria[index].substring(0,5).equals("GROUP")
				|| criteria[index].substring(0,5).equals("TOTAL"));

			else {

				// Not a special line...

				if ( criteria[index - 1].substring(0,5).equals("MANDA") ||
				     criteria[index - 1].substring(0,5).equals("GROUP") ||
				     criteria[index - 1].substring(0,5).equals("TOTAL") ) {

					// Make sure this is space filled!

					lines_changed += convert_sentence(index,true);

				}

			}  // Do not have a totals or group line before...

			// Handle - and...

			if ( !(index > 0) ) continue;

			// Any other criterion continues a sentence with "and".
			if ( criteria[index - 1].substring(0,5).equals("MANDA") ||
			     criteria[index - 1].substring(0,5).equals("GROUP") ||
			     criteria[index - 1].substring(0,5).equals("TOTAL") );
			else

				lines_changed += convert_sentence(index,false);

		}  // Index <> 0

	}  // for loop going through criteria array.

	if ( lines_changed > 0 ) {

		show();

	} // Something changed - show it...

} // End of make_sentences_correct method

// ========================= convert_sentence =====================================

private int convert_sentence ( int index, boolean line_one ) {

	int last_total;

	if ( !line_one ) {

		// Only a line that already starts a sentence gets turned
		// into the "and" descriptor.

		if ( !(criteria[index].substring(0,6).equals("Select")) &&
		     !(criteria[index].substring(0,9).equals("    Total")) ) {

			return ( 0 );

		}

	}  // line_one is false.

	else {  // line_one is true...

		if ( criteria[index].substring(0,6).equals("Select") ) {

			// "Select" already applied to line one,
			// we shouldn't format.

			return ( 0 );

		}

		if ( criteria[index].substring(0,9).equals("    Total")) {

			// Total lines don't get selects applied either
			// when line one.

			return ( 0 );
	
		}

	}  // line_one is true.


	// Get the filename...

	String temp_filename = criteria[index].substring(149,179).trim();

	// Check for "T"

	if ( criteria[index].substring(357,358).equals("T") ) {

		temp_filename = "";

	}

	// Case of still an "and" being applied...

	if ( !line_one ) {

		criteria[index] = perform_formatting(false,
			"    and ", index );

	}  // Didn't get into above...

	else {  // Test for first line.

		// Does the line directly follow a total line?

		last_total = 0;

		// A line directly after a TOTAL line gets "Total all"; otherwise it gets "Select all".
		if ( index > 0 && criteria[index - 1].substring(0,5).equals("TOTAL") ) {

			last_total = 1;

		}

		if ( last_total == 0 ) {

			criteria[index] = perform_formatting ( true,
				"Select all " + verbose_filename(temp_filename) 
				+ " ", index);

		}  // We are %100 sure we aren't a total line.

		else {

			criteria[index] = perform_formatting ( true, 
				"    Total all " + verbose_filename(temp_filename)
				+ " ", index);

		}  // "Total all" groups.


	}  // When line one is true...

	return ( 1 );

}  // End of convert_sentence method...

// ========================= verbose_filename =====================================

private String verbose_filename ( String shortname ) {

	if ( shortname.equals("") ) return ( "" );

	if ( shortname.equals("address") )

		return ( "Addresses" );

	else {

		if ( shortname.equals("gifts") )

			return ( "Gifts" );

		else {

			if ( shortname.equals("donor") )

				return ( "Tracking" );

			else {

				if ( shortname.equals("custombio") )

					return ( outerparent.CustomTableNames[0] );
					
				else {

					if ( shortname.equals("customprospect") )

					 return ( outerparent.CustomTableNames[1] );

					else

						return (shortname.substring(0,1).toUpperCase() + shortname.substring(1));

				}

			}

		}

	}

}  // End of verbose-filename method...


// ========================= perform_formatting =====================================

private String perform_formatting ( boolean create_sentence, String verb,
		int index ) {

	// Replaces everything before the first "where" with the verb. The "where" is searched in the
	// whole line but cut from the 149-column display part, so it must appear before column 149.
	String mySentence = criteria[index].substring(0,149);

	// Remove the leading "where"...

	int where_index = criteria[index].indexOf("where");

	// Add the string to the description...

	mySentence = verb + mySentence.substring(where_index);

	return ( pad_string(mySentence,149) + criteria[index].substring(149) );

}  // End of peform_formatting method.

}  // End of JSIFile class...
