/*
 * Edits one payment entry, made up of the amount due, a due month and day, and a billable flag,
 * then returns the values to the owning SPayments. The owner stores the values through set_values
 * and shows the box with myshow, which fills the controls and places each one at fixed
 * coordinates. Finished validates the amount and day, showing the first error on a line at the
 * bottom. On success it strips the components and passes the result to outerparent.finished_edit.
 * Cancel and the window close call outerparent.killme instead.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;

	class SPayBox extends Dialog
	{
		
		private static final long serialVersionUID = 1029378803828048820L;
		/**
		 * Owner that receives the edited values or the close request. It also supplies
		 * format_field and the bounds that do_error uses.
		 */
		SPayments outerparent;
		/**
		 * myshow reads the month and day from this, and Finished rebuilds it from the controls.
		 */
		String due_date;
		/**
		 * Both are overwritten from the amount field on Finished.
		 */
		double due_amount,due_balance;
		/**
		 * myshow treats any value other than 'Y' as not billable. Finished stores 'Y' or 'N'.
		 */
		char isbillable;
		MyCalendar mycal = new MyCalendar();
		TextField txtDue = new TextField(20);
		TextField txtDueDate = new TextField(25);
		TextField thebal = new TextField(20);
		Label b_amount = new Label("Amount Due:");
		Label month = new Label("Month:");
		Label Day = new Label("Day:");
		/**
		 * Error line at y 243, filled by do_error.
		 */
		Label e_mess = new Label("");
		Button Add = new Button("Add >>");
		Button OK = new Button("Finished");
		Button Cancel = new Button("Cancel");
		Checkbox billable = new Checkbox("Billable",null,true);
		String warningString;
		/**
		 * In a CheckboxGroup the month boxes act as radio buttons. January starts selected, so a
		 * month is always selected from the start.
		 */
		CheckboxGroup Months = new CheckboxGroup();
		Checkbox Chk_Month1 = new Checkbox("January",Months,true);
		Checkbox Chk_Month2 = new Checkbox("February",Months,false);
		Checkbox Chk_Month3 = new Checkbox("March",Months,false);
		Checkbox Chk_Month4 = new Checkbox("April",Months,false);
		Checkbox Chk_Month5 = new Checkbox("May",Months,false);
		Checkbox Chk_Month6 = new Checkbox("June",Months,false);
		Checkbox Chk_Month7 = new Checkbox("July",Months,false);
		Checkbox Chk_Month8 = new Checkbox("August",Months,false);
		Checkbox Chk_Month9 = new Checkbox("September",Months,false);
		Checkbox Chk_Month10 = new Checkbox("October",Months,false);
		Checkbox Chk_Month11 = new Checkbox("November",Months,false);
		Checkbox Chk_Month12 = new Checkbox("December",Months,false);
		/**
		 * Index 0 is January, so month m maps to Chk_Month[m - 1] in both myshow and action.
		 */
		Checkbox[] Chk_Month = { Chk_Month1, Chk_Month2,
                Chk_Month3, Chk_Month4, Chk_Month5,
                Chk_Month6, Chk_Month7, Chk_Month8,
				Chk_Month9, Chk_Month10, Chk_Month11,
				Chk_Month12};

		SPayBox(Frame fr, SPayments sp)
		{
			super(fr, "Edit Payment",false);
			outerparent = sp;
			setLayout(null);
		}
		
		
		public void init()
		{
			// The month boxes and the billable box get white backgrounds to match the dialog.
			this.setBackground(Color.white);
			this.setFont(new Font("Dialog",Font.PLAIN,10));
			// An input method on a text field gives the dialog a window listener, and then AWT no
			// longer hands the window close (WINDOW_DESTROY) to handleEvent.
			txtDue.enableInputMethods(false);
			txtDueDate.enableInputMethods(false);
			Chk_Month1.setBackground(Color.white);
			Chk_Month2.setBackground(Color.white);
			Chk_Month3.setBackground(Color.white);
			Chk_Month4.setBackground(Color.white);
			Chk_Month5.setBackground(Color.white);
			Chk_Month6.setBackground(Color.white);
			Chk_Month7.setBackground(Color.white);
			Chk_Month8.setBackground(Color.white);
			Chk_Month9.setBackground(Color.white);
			Chk_Month10.setBackground(Color.white);
			Chk_Month11.setBackground(Color.white);
			Chk_Month12.setBackground(Color.white);
			billable.setBackground(Color.white);
		}
 
 		public void myshow()
		{
			// The amount is shown through the owner's format_field rather than as raw double text.
			txtDue.setText(outerparent.format_field(String.valueOf(due_amount)));
			addPosition(month, 10,53,75,20);
			addPosition(txtDue,90,33,140,20);
			addPosition(b_amount,10,33,85,20);
			addPosition(e_mess,10,243,280,20);
			addPosition(Chk_Month[0],90,55,85,20);
			addPosition(Chk_Month[1],90,70,85,20);
			addPosition(Chk_Month[2],90,85,85,20);
			addPosition(Chk_Month[3],90,100,85,20);
			addPosition(Chk_Month[4],90,115,85,20);
			addPosition(Chk_Month[5],90, 130,85,20);
			addPosition(Chk_Month[6],90,145,85,20);
			addPosition(Chk_Month[7],90,160,85,20);
			addPosition(Chk_Month[8],90,175,85,20);
			addPosition(Chk_Month[9],90,190,85,20);
			addPosition(Chk_Month[10],90,205,85,20);
			addPosition(Chk_Month[11],90,220,85,20);
			// The first two characters give the month, so for "04/15/.." case 4 selects April and
			// clears the rest of the group. A number outside 1 to 12 leaves the current selection,
			// and non-digits make Integer.valueOf throw.
			if(! due_date.equals(""))
				switch(Integer.valueOf(due_date.substring(0,2)).intValue())
				{
					case 1: Chk_Month[0].setState(true);break;
					case 2: Chk_Month[1].setState(true);break;					
					case 3: Chk_Month[2].setState(true);break;		
					case 4: Chk_Month[3].setState(true);break;	
					case 5: Chk_Month[4].setState(true);break;	
					case 6: Chk_Month[5].setState(true);break;	
					case 7: Chk_Month[6].setState(true);break;
					case 8: Chk_Month[7].setState(true);break;
					case 9: Chk_Month[8].setState(true);break;
					case 10: Chk_Month[9].setState(true);break;
					case 11: Chk_Month[10].setState(true);break;
					case 12: Chk_Month[11].setState(true);break;
				}	
			addPosition(Day, 250,75,30,20);
			// Clearing first keeps an empty due_date from leaving an earlier day in the field.
			txtDueDate.setText("");
			addPosition(txtDueDate,280,75,30,20);
			// Characters 3 and 4 are the day, for example "15" in "04/15/..".
			if(! due_date.equals(""))
				txtDueDate.setText(due_date.substring(3,5));
			if(isbillable == 'Y')
				billable.setState(true);
			else
				billable.setState(false);
			addPosition(billable, 250,115,100,20);
			addPosition(OK,250,200,60,20);
			addPosition(Cancel,310,200,60,20);
			txtDue.requestFocus();
			super.setVisible(true);
		}

		public void update(Graphics g)
		{
			super.update(g);
			paint(g);
		}

		public void paint(Graphics g)
		{
			super.paint(g);
		}

		public boolean handleEvent(Event evt)
		{
			// Closing the window behaves as Cancel.
			if(evt.id == Event.WINDOW_DESTROY)
			{
				remove_components();
				outerparent.killme();
				return true;
			}
			// On a key press, Tab moves focus around a fixed cycle, and Enter on a button acts as a
			// click on it.
			if(evt.id == Event.KEY_PRESS)
			{
				// Tab runs txtDue, thebal, Add, txtDueDate, OK, Cancel and back to txtDue. A Tab
				// from any other component, OK included, moves to Cancel.
				if(evt.key == Event.TAB)
				{
					if(evt.target == thebal)
						Add.requestFocus();
					else
						if(evt.target == Add)
							txtDueDate.requestFocus();
						else
							if(evt.target == txtDueDate)
								OK.requestFocus();
							else
								if(evt.target == Cancel)
									txtDue.requestFocus();
								else
									if(evt.target == txtDue)
										thebal.requestFocus();
									else
										Cancel.requestFocus();
				}
				else
					if(evt.key == Event.ENTER)
					{
						// Only buttons are handled. Each is routed to action with its label, and
						// an unlisted button counts as Finished.
						if(evt.target instanceof Button)
						{
							if(evt.target == OK)
								action(evt,"Finished");
							else
								if(evt.target == Cancel)
									action(evt,"Cancel");
								else
									if(evt.target == Add)
										action(evt,"Add >>");
									else
									   action(evt,"Finished");
						}
					}
			}
			// Key events still go on to the default handling after the cases above.
			return(super.handleEvent(evt));
		}

		public boolean action(Event evt, Object ob)
		{
			String event;
			// For a button, the AWT 1.0 action argument is its label, so the cast and the label
			// comparisons pick the command.
			if(evt.target instanceof Button)
			{
				event = (String) ob;
				if(event.equals("Cancel"))
				{
					remove_components();
					outerparent.killme();
				
				}
				else
					if(event.equals("Add >>"))
					{
						// Add >> only fills the day field from mycal. Nothing is saved until
						// Finished.
						txtDueDate.setText(mycal.return_verbose_date());
					}
					else
						if(event.equals("Finished"))
						{
							// The checks run in order and stop at the first failure, which shows
							// its message and keeps the box open with focus on the faulty field.
							String tmpstr = txtDue.getText().trim();
							if(tmpstr.equals(""))
							{
								do_error("A payment amount must be entered.");
								txtDue.requestFocus();
								return true;
							}
							else
								if(tmpstr.charAt(0) == '-')
								{
									// A leading minus is caught here so it gets its own message,
									// though IsNumeric would accept it.
									do_error("The payment amount must be positive.");
									txtDue.requestFocus();
									return true;
								}
								else
									if(!IsNumeric(tmpstr))
									{
										do_error("The payment amount contains an invalid character.");
										txtDue.requestFocus();
										return true;
									}
									else
										if(tmpstr.length() > 11)
										{
											// The limit counts characters, point and sign
											// included: "12345678.90" passes at 11, while
											// "123456789.00" fails at 12.
											do_error("The payment amount is larger than 11 digits");
											txtDue.requestFocus();
											return true;
										}
								
							due_balance = Double.valueOf(tmpstr).doubleValue();
							due_amount = Double.valueOf(tmpstr).doubleValue();
							// Zero, such as "0.00", passes the earlier checks and is stopped here.
							if(due_amount <= 0)
							{
								do_error("The due amount must be greater than 0.");
								txtDue.requestFocus();
								return true;
							}
							if(due_amount < due_balance )
							{
								do_error("The due amount cannot be less than the amount paid.");
								txtDue.requestFocus();
								return true;
							}
							// The day must be digits, and one digit gets a leading zero, so the date
							// keeps its "MM/DD/.." layout.
							String daystr = txtDueDate.getText().trim();
							// An empty string matches, so a blank day passes this check and is
							// caught below.
							if(!daystr.matches("[0-9]*"))
							{
								do_error("The due date contains an invalid character.");
								txtDueDate.requestFocus();
								return true;
							}
							// "7" becomes "07".
							if(daystr.length() == 1)
								daystr = "0" + daystr;
							// A blank day puts "01" in the field and stops, and the user must
							// press Finished again. Otherwise exactly one month branch runs, and a
							// day within the month's length is kept as typed.
							if(daystr.equals(""))
							{
								txtDueDate.setText("01");
								do_error("The due date is blank, will default to 01.");
								txtDueDate.requestFocus();
								return true;
							}
							else
								if(Chk_Month[0].getState() == true)
								{
									// Days past the month's limit are clamped, so 35 in April
									// becomes 30. The stored date keeps "/.." in the year
									// position.
									if(Integer.valueOf(daystr).intValue() >31)
										daystr = "31";
									due_date = "01/" + daystr + "/..";
								}
								else										
									if(Chk_Month[1].getState() == true)
									{
										// February: 29 is kept as typed, while 30 or more becomes
										// 28.
										if(Integer.valueOf(daystr).intValue() >29)
											daystr = "28";							
										due_date = "02/" + daystr + "/..";
									}
									else									
										if(Chk_Month[2].getState() == true)
										{
											if(Integer.valueOf(daystr).intValue() >31)
												daystr = "31";
											due_date = "03/" + daystr + "/..";
										}
										else										
											if(Chk_Month[3].getState() == true)
											{
												// April, June, September and November cap at 30. The
												// other months, apart from February, cap at 31.
												if(Integer.valueOf(daystr).intValue() >30)
													daystr = "30";											
												due_date = "04/" + daystr + "/..";
											}
											else										
												if(Chk_Month[4].getState() == true)
												{
													if(Integer.valueOf(daystr).intValue() >31)
														daystr = "31";									
													due_date = "05/" + daystr + "/..";
												}
												else										
													if(Chk_Month[5].getState() == true)
													{
														if(Integer.valueOf(daystr).intValue() >30)
															daystr = "30";
														
														due_date = "06/" + daystr + "/..";
													}
													else										
														if(Chk_Month[6].getState() == true)
														{
															if(Integer.valueOf(daystr).intValue() >31)
																daystr = "31";								
															due_date = "07/" + daystr + "/..";
														}
														else										
															if(Chk_Month[7].getState() == true)
															{
																if(Integer.valueOf(daystr).intValue() >31)
																	daystr = "31";
																due_date = "08/" + daystr + "/..";
															}
															else										
																if(Chk_Month[8].getState() == true)
																{
																	if(Integer.valueOf(daystr).intValue() >30)
																		daystr = "30";								
																	due_date = "09/" + daystr + "/..";
																}
																else										
																	if(Chk_Month[9].getState() == true)
																	{
																		if(Integer.valueOf(daystr).intValue() >31)
																			daystr = "31";							
																		due_date = "10/" + daystr + "/..";
																	}
																	else										
																		if(Chk_Month[10].getState() == true)
																		{
																			if(Integer.valueOf(daystr).intValue() >30)
																				daystr = "30";							
																			due_date = "11/" + daystr + "/..";
																		}
																		else										
																			if(Chk_Month[11].getState() == true)
																			{
																				if(Integer.valueOf(daystr).intValue() >31)
																					daystr = "31";											
																				due_date = "12/" + daystr + "/..";
																			}
																			// These steps follow the whole month chain, so they
																			// run for every month once the amount and day checks
																			// pass.
																			if(billable.getState())
																				isbillable = 'Y';
																			else
																				isbillable = 'N';
																			// Components are removed before the owner takes the
																			// values, as on Cancel.
																			remove_components();
																			outerparent.finished_edit(due_date,due_amount,isbillable,(due_amount-due_balance));					
																		}
		}
		return true;
	}
	
	private void do_error(String mystring)
	{
		e_mess.setText(mystring);
		// Resets the dialog to the owner's dleft, dtop and dwidth, with 30 pixels added to
		// dheight, and repaints so the new message shows.
		this.setBounds(outerparent.dleft,outerparent.dtop,outerparent.dwidth,outerparent.dheight + 30);
		this.repaint();
	}
	
	private void remove_components()
	{
		remove(txtDue);
		mycal.remove_calendar();
		remove(thebal);
		remove(mycal);
		remove(Add);
		remove(txtDueDate);
		remove(OK);
		remove(Cancel);
		remove(billable);
		remove(b_amount);
		remove(month);
		remove(Day);
	}

	/**
	 * Call this before myshow. date must use the "MM/DD/.." layout that myshow slices.
	 */
	public void set_values(String date, double amount, char bill)
	{
		due_date = date;
		due_amount = amount;
		isbillable = bill;
	}
	
	/**
	 * The component is hidden while it is added and given absolute bounds, then shown.
	 */
	private void addPosition(Component ct, int left, int top, int width, int height)
	{
		ct.setVisible(false);
		add(ct);
		ct.setBounds(left,top,width,height);
		ct.setVisible(true);
	}
	
	/**
	 * Accepts an optional leading sign, then digits, at most one '.', then digits only. "12.50"
	 * passes, while "1.2.3", a lone "+" and a lone "." fail. charAt(0) throws on an empty string,
	 * so the caller rejects a blank amount first.
	 */
	private boolean IsNumeric(String newval)
	{
		int i = 0, j;
		// i marks where the digits begin, after any sign.
		if((newval.charAt(0) == '-') || (newval.charAt(0) == '+'))
		{
			if(newval.length() == 1)
				return(false);
			i = 1;
		}
		// Both "." and "-." are rejected here.
		if(newval.substring(i).equals("."))
			return(false);
	
		// This loop stops on the first '.', leaving j there, or runs to the end when there is
		// none.
		for(j = i; j < newval.length(); j++)
		{
			if((newval.charAt(j) < '0') || (newval.charAt(j) > '9'))
			{
				if(newval.charAt(j) == '.')
				 break;
				else
					return (false);
			}
		}
		// Steps past that '.'. For "+3.75", j goes from 2 to 3 and the second loop checks "75".
		if(j < newval.length())
			j++;
		for(i = j; i < newval.length(); i++)
		{
			if((newval.charAt(i) < '0') || (newval.charAt(i) > '9'))
				return (false);
		}
		return(true);
	}
}
