/*
 * Shows a message in a small modeless dialog, word-wrapped over at most five fixed 300-pixel
 * labels, with an OK button. The owner sets the text with setlabel, which only changes label text,
 * and then calls myshow, which adds the labels and button at absolute positions and makes the
 * dialog visible. The OK button and the window close both call outerparent.removeError, so closing
 * the box is left to the owning SPayments.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Label;

	class SErrorMsg extends Dialog 
	{
		
		private static final long serialVersionUID = -3802575300974952415L;
		Button Close = new Button("OK");
		/**
		 * Owner whose removeError is called when the user dismisses the box.
		 */
		SPayments outerparent;
		/**
		 * Five stacked message lines. Text that does not fit in them after wrapping is not shown.
		 */
		Label l1 = new Label(),l2 = new Label(),l3 = new Label(),l4 = new Label(),l5 = new Label();
		SErrorMsg(Frame fr, SPayments sp)
		{
			// The false argument makes the dialog modeless, so the owner keeps running while it is
			// up.
			super(fr, "Hello",false);
			outerparent = sp;
		}

		public void init()
		{
			setLayout(null);
			setFont(new Font("Dialog", Font.PLAIN, 10));
		}

		public void myshow()
		{
			// Labels sit 15 pixels apart, one label height each, from y 30 down to y 90, with the
			// button below at y 125.
			addPosition(l1,10,30,300,15);
			addPosition(l2,10,45,300,15);
			addPosition(l3,10,60,300,15);
			addPosition(l4,10,75,300,15);
			addPosition(l5,10,90,300,15);
			addPosition(Close,145,125,60,25);
			super.setVisible(true);
		}

		// Word-wraps the message over the five labels, each line kept under 295 pixels
		public void setlabel(String instring)
		{
			// Widths are measured against the 10-point plain Dialog font that init gives the box,
			// and so its labels.
			FontMetrics fm = getFontMetrics(new Font ("Dialog", Font.PLAIN, 10));
			// Clearing all five first stops lines of an earlier, longer message from showing under
			// a shorter one.
			l1.setText("");
			l2.setText("");
			l3.setText("");
			l4.setText("");
			l5.setText("");
			int point = instring.indexOf(' ');
			// A message with no space goes whole onto the first line, with no width check.
			if(point == -1)
			{
				l1.setText(instring);
				return;
			}
			// The first word starts the line whatever its width. A later word is appended only
			// while the line, with its separating space, stays under 295 pixels, so a word that
			// would take the line from 280 to 300 pixels starts the next line instead.
			String mystring = instring.substring(0, point);
			instring = instring.substring(point + 1);
			while(!instring.equals(""))
			{
				point = instring.indexOf(' ');
				if(point == -1)
				{
					// The final word is added if it fits. Either way the loop ends, leaving
					// instring empty or holding that word.
					if(fm.stringWidth(mystring + " " + instring) < 295)
					{
						mystring = mystring + " " + instring;
						instring = "";
					}
					break;
				}
				else if(fm.stringWidth(mystring + " " + instring.substring(0,point)) < 295)
				{
					mystring = mystring + " " + instring.substring(0,point);
					instring = instring.substring(point + 1);
				}
				else
					break;
			}
			l1.setText(mystring);
			if(instring.equals(""))
				return;
			
			// A remainder that is a single word is packed one character at a time until the next
			// character would reach 295 pixels. A word too long for the line is therefore split
			// mid-word and continues on l3.
			point = instring.indexOf(' ');
			if(point == -1)
			{
				mystring = "";
				while(!instring.equals(""))
				{
					if(fm.stringWidth(mystring + instring.substring(0,1)) < 295)
					{
						mystring = mystring + instring.substring(0,1);
						if(instring.length() > 1)
							instring = instring.substring(1);
						else
							instring = "";
					}
					else
						break;
				}
			}
			else
			{
				// Otherwise the line is built word by word, as for l1.
				mystring = instring.substring(0, point);
				instring = instring.substring(point + 1);
				if(!instring.equals(""))
				{
					while(!instring.equals(""))
					{
						point = instring.indexOf(' ');
						if(point == -1)
						{
							if(fm.stringWidth(mystring + " " + instring) < 295)
							{
								mystring = mystring + " " + instring;
								instring = "";
								break;
							}
							break;
						}
						else if(fm.stringWidth(mystring + " " + instring.substring(0,point)) < 295)
						{
							mystring = mystring + " " + instring.substring(0,point);
							instring = instring.substring(point + 1);
						}
						else
							break;
					}
				}
			}
			l2.setText(mystring);
			if(instring.equals(""))
				return;
			
			// Same steps as for l2.
			point = instring.indexOf(' ');
			if(point == -1)
			{
				mystring = "";
				while(!instring.equals(""))
				{
					if(fm.stringWidth(mystring + instring.substring(0,1)) < 295)
					{
						mystring = mystring + instring.substring(0,1);
						if(instring.length() > 1)
							instring = instring.substring(1);
						else
							instring = "";
					}
					else
						break;
				}
			}
			else
			{
				mystring = instring.substring(0, point);
				instring = instring.substring(point + 1);
				if(!instring.equals(""))
				{
					while(!instring.equals(""))
					{
						point = instring.indexOf(' ');
						if(point == -1)
						{
							if(fm.stringWidth(mystring + " " + instring) < 295)
							{
								mystring = mystring + " " + instring;
								instring = "";
								break;
							}
							break;
						}
						else if(fm.stringWidth(mystring + " " + instring.substring(0,point)) < 295)
						{
							mystring = mystring + " " + instring.substring(0,point);
							instring = instring.substring(point + 1);
						}
						else
							break;
					}
				}
			}
			l3.setText(mystring);
			if(instring.equals(""))
				return;

			// From l4 on, a single remaining word is placed whole, with no width check.
			point = instring.indexOf(' ');
			if(point == -1)
			{
				mystring = instring;
				instring = "";
			}
			else
			{
				mystring = instring.substring(0, point);
				instring = instring.substring(point + 1);
				if(!instring.equals(""))
				{
					while(!instring.equals(""))
					{
						point = instring.indexOf(' ');
						if(point == -1)
						{
							if(fm.stringWidth(mystring + " " + instring) < 295)
							{
								mystring = mystring + " " + instring;
								instring = "";
								break;
							}
							break;
						}
						else if(fm.stringWidth(mystring + " " + instring.substring(0,point)) < 295)
						{
							mystring = mystring + " " + instring.substring(0,point);
							instring = instring.substring(point + 1);
						}
						else
							break;
					}
				}
			}
			l4.setText(mystring);
			if(instring.equals(""))
				return;
			
			// Last line: whatever this pass does not take is dropped.
			point = instring.indexOf(' ');
			if(point == -1)
			{
				mystring = instring;
				instring = "";
			}
			else
			{
				mystring = instring.substring(0, point);
				instring = instring.substring(point + 1);
				if(!instring.equals(""))
				{
					while(!instring.equals(""))
					{
						point = instring.indexOf(' ');
						if(point == -1)
						{
							if(fm.stringWidth(mystring + " " + instring) < 295)
							{
								mystring = mystring + " " + instring;
								instring = "";
								break;
							}
							break;
						}
						else if(fm.stringWidth(mystring + " " + instring.substring(0,point)) < 295)
						{
							mystring = mystring + " " + instring.substring(0,point);
							instring = instring.substring(point + 1);
						}
						else
							break;
					}
				}
			}
			l5.setText(mystring);
		}
		
		/**
		 * The component is hidden while it is added and sized, then shown at the given absolute
		 * bounds.
		 */
		private void addPosition(Component ct, int left, int top, int width, int height)
		{
			ct.setVisible(false);
			add(ct);
			ct.setBounds(left,top,width,height);
			ct.setVisible(true);
		}
		
		/**
		 * Returning true for every action, not only OK, marks it handled in the AWT 1.0 event
		 * model, so it does not pass on to the parent.
		 */
		public boolean action(Event evt, Object ob)
		{
			if(evt.target instanceof Button && ob.equals("OK"))
			{
				outerparent.removeError();
			}
			return true;
		}
		
		public boolean handleEvent(Event evt)
		{
			// On the window close, the dialog asks its owner to remove it rather than disposing
			// itself.
			if(evt.id == Event.WINDOW_DESTROY)
			{
				outerparent.removeError();
				return true;
			}
			// Other events take the default route, which passes action events to action.
			return super.handleEvent(evt);
		}
	}
