/*
 * Shows a pledge's scheduled payments in a date-sorted list and lets the user add, edit, delete or
 * bulk activate or deactivate them locally. Changes are sent to the server only when Finished is
 * pressed. init reads the rows over HTTP with get_payments and fills parallel arrays indexed by
 * item, while listindex maps each item to its current row in payList. New and Edit load values
 * into the md dialog, and finished_edit merges a result back into the arrays and the list.
 * Finished walks the per-item change codes, calls delete_entry, insert_entry, update_entry and
 * update_billing, stops at the first failure and shows the em dialog, and otherwise moves to
 * FinishURL.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class SPayments extends BApplet
{
    private static final long serialVersionUID = 4352738885799280764L;

    /**
     * Rows shown to the user, kept sorted by due date; row order differs from item order in the
     * arrays below, so code maps between the two through listindex.
     */
    public List payList = new List(10,false);
    /**
     * Last bounds given to the edit dialog md, written just before New or Edit shows it.
     */
    public int dleft,dtop,dwidth,dheight;
    public int Dialog_Height;

    Button Cancel = new Button("Cancel");
    Button Delete = new Button("Delete");
    Button Edit = new Button("Edit");
    Button New = new Button("New");
    Button Mark = new Button("Deactivate");
    Button Finished = new Button("Finished");
    /**
     * Applet parameters read in init; UserID, KeyFile, PledgeTime and Const_ID are placed into the
     * server URLs and payment records built below.
     */
    String PledgeTime,KeyFile,UserID,Const_ID;
    String Cancel_Target, Finish_Target, Finish_URL, Cancel_URL;
    /**
     * Permission string from the access parameter: characters 1, 2 and 3 govern Edit and Mark,
     * Delete, and New, where '0' disables the button; character 0 is not read here.
     */
    String Access;
    /**
     * Raw fixed-width lines returned by the server, one per payment, parsed in init and again when
     * Activate or Deactivate reloads them.
     */
    Vector<String> payments = new Vector<String>();
    /**
     * Number of items placed in the arrays, deleted ones included; a new item is appended at this
     * index, so at most 1000 items fit.
     */
    int count_items=0;
    /**
     * 1 while md edits the existing item edit_num, 0 while it creates a new item; finished_edit
     * branches on this value.
     */
    int edit_type = 0;
    int edit_num;
    /**
     * Shared by every request method and overwritten by each one.
     */
    URL url;
    /**
     * due_total is summed from billamount on load and adjusted when an item is added or edited.
     */
    double pledge_amount=0, due_total=0, amt_paid=0, current_paid=0, temp_amount;
    Label d_day = new Label("Due Date",Label.RIGHT);
    Label a_due = new Label("Amount Due",Label.RIGHT);
    Label bill = new Label("Billable",Label.RIGHT);
    /**
     * Pending action per item: 'O' matches the server, 'I' waits for insert, 'U' waits for update,
     * 'D' waits for delete, 'X' is removed with nothing left to send.
     */
    char change[] = new char[1000];
    char billable[] = new char[1000];
    /**
     * Current payList row of each item, or -1 once its row is removed; entries are shifted
     * whenever a row is removed or inserted above them.
     */
    int listindex[] = new int[1000];
    /**
     * Due dates held as "MM/DD/.." text; the first five characters are later split into month and
     * day.
     */
    String duedate[] = new String[1000];
    String timeid[] = new String[1000];
    double billamount[] = new double[1000];
    double balance[] = new double[1000];
    /**
     * Deactivate sets updatebilling and Activate sets activatebilling, and either flag makes
     * Finished send the bulk billing request; activepledge is true when any loaded row is billable
     * 'Y'.
     */
    boolean updatebilling=false,activepledge=false,activatebilling=false;
    /**
     * Screen size used to centre the md and em dialogs.
     */
    Toolkit myTk;
    Dimension screenSize;

    /**
     * md edits one payment and em shows errors; init builds both on theParent.
     */
    SPayBox md;
    Frame theParent;
    SErrorMsg em;
    public String getAppletInfo()
    {
        return "Name: Payments\r\n" +
               "Author: Example Software Co.\r\n" +
               "Created with Microsoft Visual J++ Version 1.0";
    }


    public void init()
    {
        super.init();
        double total_user;
        // Metrics for the 10 pt Dialog font set on the applet, used to pad the row text into
        // pixel-aligned columns.
        FontMetrics fm = getFontMetrics(new Font("Dialog",Font.PLAIN, 10));
        setFont(new Font("Dialog",Font.PLAIN,10));
        setLayout(null);
        myTk = Toolkit.getDefaultToolkit();
        screenSize = myTk.getScreenSize();
        theParent = getParentFrame(this);
        md = new SPayBox(theParent,this);
        md.setResizable(false);
        md.setTitle("Edit Payment");
        md.setBackground(Color.white);
        md.init();
        em = new SErrorMsg(theParent,this);
        em.setResizable(false);
        em.init();
        payList.setBackground(Color.white);

        PledgeTime = getParameter("PledgeTime");
        KeyFile = getParameter("KeyFile");
        UserID = getParameter("UserID");
        Const_ID = getParameter("ID");
        Cancel_Target = getParameter("CancelTarget");
        Finish_Target = getParameter("FinishTarget");
        Cancel_URL = getParameter("CancelURL");
        Finish_URL = getParameter("FinishURL");
        Access = getParameter("access");

        addObject(payList,20,55,335,155);

        show_message("Reading payments");
        // On a read failure the list is disabled, but lines read before the failure stay in
        // payments and are still listed below.
        if (!get_payments())
        {
            payList.setEnabled(false);
        }


        // record layout: time id (0-13), amount (13-43), month and day (43-47), billable flag (47)
        for(int i=0; i<payments.size(); i++)
        {
            // Each server line becomes one item, and item i starts on row i, so listindex is the
            // identity until edits reorder the rows.
            timeid[count_items] = payments.elementAt(i).substring(0,13).trim();
            change[count_items] = 'O';
            String temp = payments.elementAt(i).substring(43,45)+"/"+payments.elementAt(i).substring(45,47)+"/..";
            duedate[count_items] = temp;
            // Pads the date with pairs of spaces to at least the width of "  02/02/1988", which
            // gives a fixed-width date column in a proportional font.
            while (fm.stringWidth(temp) < fm.stringWidth("  02/02/1988"))
                temp +="  ";
                        
            billamount[count_items] = Double.valueOf(payments.elementAt(i).substring(13,43).trim()).doubleValue();
            due_total += billamount[count_items];
            String amt = format_money(payments.elementAt(i).substring(13,43));
            // Left-pads the money text to 120 pixels so amounts line up on the right; the flag
            // gets the same treatment at 80 pixels.
            while (fm.stringWidth(amt) < 120)
                amt = " " + amt;
            temp += amt;
                            
            billable[count_items] = payments.elementAt(i).charAt(47);
            // A single billable row is enough to treat the pledge as active.
            if (billable[count_items] == 'Y')
                activepledge = true;
            String flag = "" + billable[count_items];
            while (fm.stringWidth(flag) < 80)
                flag = " " + flag;
            temp += flag;
                        
            payList.add(temp);
            listindex[count_items] = count_items;
            count_items++;
            }

        // Rounds the running sum to cents, because adding binary doubles can leave tiny fractions.
        due_total = fix_rounding(due_total);

        if (payList.getItemCount() > 0)	
        {
            payList.select(0);
            payList.requestFocus();
        }

        addObject(Finished,360,70,75,20);
        addObject(New,360,93,75,20);
        addObject(Edit,360,116,75,20);
        addObject(Delete,360,139,75,20);
        addObject(Mark,360,162,75,20);
        addObject(Cancel,360,185,75,20);

        // With rows present but none billable, Mark is relabelled Activate and only it can stay
        // usable, subject to Access character 1; New, Edit and Delete are disabled.
        if (!activepledge && payList.getItemCount()>0)
        {
            Mark.setLabel("Activate");
            if (Access != null && Access.charAt(1)=='0')
                Mark.setEnabled(false);
            Edit.setEnabled(false);
            Delete.setEnabled(false);
            New.setEnabled(false);
        }
        else
        if (Access != null)
        {
            // When Access is null the buttons keep their default enabled state. With no rows,
            // Mark, Edit and Delete start disabled, and the Access character 3 check below still
            // decides New.
            if (payList.getItemCount()==0)
            {
				New.setEnabled(true);
				Mark.setEnabled(false);
				Edit.setEnabled(false);
				Delete.setEnabled(false);
			}
            // Access character 1 set to '0' disables Edit and Mark; any other value enables them
            // only when rows exist.
            if (Access.charAt(1)=='0')
            {
                Edit.setEnabled(false);
                Mark.setEnabled(false);
			}					
			else if (payList.getItemCount()>0)
			{
				Edit.setEnabled(true);
				Mark.setEnabled(true);
			}
            // Access character 2 governs Delete in the same way, and character 3 alone decides
            // New.
            if (Access.charAt(2)=='0')
                Delete.setEnabled(false);
            else if (payList.getItemCount()>0)
				Delete.setEnabled(true);
			
            if (Access.charAt(3)=='0')
                New.setEnabled(false);
            else
                New.setEnabled(true);
        }

    }


    /**
     * Rounds half away from zero to two decimals by adding or subtracting .005 and then truncating
     * the cents with the long cast, which cuts toward zero. For 12.344, 12.349*100 = 1234.9, cast
     * to 1234, giving 12.34. For -3.456, -3.461*100 = -346.1, cast to -346, giving -3.46.
     */
    private double fix_rounding(double total)
    {
        long round=0;
        if (total > 0)
            round = (long)((total+.005)*100);
        else
            round = (long)((total-.005)*100);
        total = (round/(double)100);
        return total;
    }


    /**
     * Draws column headings at x positions that match the padded date, amount and flag columns of
     * the rows.
     */
    public void paint(Graphics g)
    {
        super.paint(g);
        g.drawString( "Due Date", 21,55);
        g.drawString("Amount Due",175,55);
        g.drawString("Billable",275,55);
    }


    /**
     * Tab moves focus along Finished, New, Edit, Delete and Cancel, skipping disabled buttons, and
     * from Cancel or any other component back to the list; tabbing from Mark goes to New. Enter
     * runs action for the focused button.
     */
    public boolean handleEvent(Event evt)
    {
        if (evt.id == Event.KEY_PRESS)
        {
            if (evt.key == Event.TAB)
            {
                if (evt.target == payList)
                {
                    if (Finished.isEnabled())
                        Finished.requestFocus();
                    else
                    if (New.isEnabled())
						New.requestFocus();
					else
					if (Edit.isEnabled())
						Edit.requestFocus();
					else
					if (Delete.isEnabled())
                        Delete.requestFocus();
                    else
                        Cancel.requestFocus();
				}
				else
				if (evt.target == Finished)
				{
                    if (New.isEnabled())
						New.requestFocus();
					else
					if (Edit.isEnabled())
						Edit.requestFocus();
					else
					if (Delete.isEnabled())
                        Delete.requestFocus();
                    else
                        Cancel.requestFocus();
				}
				else
				if (evt.target == New)
				{
                    if (Edit.isEnabled())
						Edit.requestFocus();
					else
					if (Delete.isEnabled())
                        Delete.requestFocus();
                    else
                        Cancel.requestFocus();
				}
				else
				if (evt.target == Edit)
				{
				    if (Delete.isEnabled())
				        Delete.requestFocus();
				    else
				        Cancel.requestFocus();
				}
				else
				if (evt.target == Mark)
                {
					if (New.isEnabled())
						New.requestFocus();
					else
					if (Edit.isEnabled())
						Edit.requestFocus();
					else
					if (Delete.isEnabled())
                        Delete.requestFocus();
                    else
                        Cancel.requestFocus();
                }
                else
                if (evt.target == Delete)
                    Cancel.requestFocus();
                else
                payList.requestFocus();
                // Returning true keeps the Tab from reaching super.handleEvent.
                return(true);
            }
            else
            if (evt.key == Event.ENTER)
            {
                if (evt.target instanceof Button)
                {
                    // Passes each button's label as action's what argument, the same string a
                    // click delivers; Mark passes its current label, Activate or Deactivate.
                    if (evt.target == Cancel)
                        action(evt,"Cancel");
					else
					if (evt.target == Finished)
						action(evt,"Finished");
					else
					if (evt.target == New)
						action(evt,"New");
					else
                    if (evt.target == Edit)
                        action(evt,"Edit");
                    else
                    if (evt.target == Mark)
						action(evt,Mark.getLabel());
					else
					if (evt.target == Delete)
						action(evt,"Delete");
                }
                else
                {
                    // Enter on a component that is not a button, such as the list, counts as
                    // Finished; the target is swapped to the Finished button because action only
                    // acts on Button targets.
                    evt.target = Finished;
                    action(evt,"Finished");
                }
            }
        }

        return super.handleEvent(evt);
    }


    private void determine_buttons()
    {
        double change=0;
        change = pledge_amount - due_total;
        if (change > -.01 && change < .01)
            change = 0;
        double paid_change = amt_paid - current_paid;
        if (paid_change > -.01 && paid_change < .01)
            paid_change = 0;
        if (change == 0 && paid_change == 0)
            Finished.setEnabled(true);
        else
            Finished.setEnabled(false);
        if (due_total < pledge_amount)
            New.setEnabled(true);
        else
            New.setEnabled(false);
        if (payList.getSelectedIndex() != -1)
        {
            Edit.setEnabled(true);
            Delete.setEnabled(true);
        }
        else
        {
            Edit.setEnabled(false);
            Delete.setEnabled(false);
        }
    }


    public boolean action(Event evt, Object what)
    {
        if (evt.target instanceof Button)
        {
            String label = (String)what;
            if (label.equals("Cancel"))
            {
                // Cancel sends none of the pending changes: the applet is disabled and the applet
                // context shows CancelURL, resolved against the document base, in frame "main"
                // unless CancelTarget is set.
                setEnabled(false);
                String url_info = getCodeBase().toString() +
                    "../../scripts/mill/millinet.dll?Display?File=&ID=&User=";
                url_info += UserID;
                try
                {
                    url = new URL(getDocumentBase(),Cancel_URL);
                }
                catch(MalformedURLException e)
                {
                    System.out.println("Bad URL: " + url);
                    return true;
                }
                if (Cancel_Target==null)
                    getAppletContext().showDocument(url,"main");
                else
                    getAppletContext().showDocument(url,Cancel_Target);

            }
            else
            if (label.equals("Delete") && payList.getSelectedIndex() != -1)
                process_delete(payList.getSelectedIndex());
            else
            if (label.equals("Deactivate") || label.equals("Activate"))
            {
                FontMetrics fm = getFontMetrics(new Font("Dialog",Font.PLAIN, 10));
                setFont(new Font("Dialog",Font.PLAIN,10));
                // Activate and Deactivate reload the payments from the server and rebuild every
                // item with the billable flag forced to 'Y' or 'N'; pending local edits are
                // dropped because each rebuilt item is reset to 'O'.
                payments.removeAllElements();
                payList.removeAll();
                count_items = 0;
                due_total = 0;
                
                if (!get_payments())
                {
                    payList.setEnabled(false);
                }
                
                for(int i=0; i<payments.size(); i++)
                {
                    timeid[count_items] = payments.elementAt(i).substring(0,13).trim();
                    change[count_items] = 'O';
                    String temp = payments.elementAt(i).substring(43,45)+"/"+payments.elementAt(i).substring(45,47)+"/..";
                    duedate[count_items] = temp;
                    while (fm.stringWidth(temp) < fm.stringWidth("  02/02/1988"))
                        temp +="  ";
                                
                    billamount[count_items] = Double.valueOf(payments.elementAt(i).substring(13,43).trim()).doubleValue();
                    due_total += billamount[count_items];
                    String amt = format_money(payments.elementAt(i).substring(13,43));
                    while (fm.stringWidth(amt) < 120)
                        amt = " " + amt;
                    temp += amt;
                    // Button states and the billing flags are set inside the loop, so with no rows
                    // returned they stay as they were.
                    if (label.equals("Deactivate"))
                    {
                        billable[count_items] = 'N';
                        updatebilling = true;
                        New.setEnabled(false);
                        Edit.setEnabled(false);
                        Delete.setEnabled(false);
                        // After Deactivate, New, Edit, Delete and Mark are off, leaving Finished
                        // and Cancel as the remaining buttons.
                        Mark.setEnabled(false);
                    }
                    else
                    if (label.equals("Activate"))
                    {
                        billable[count_items] = 'Y';
                        activatebilling = true;
                        New.setEnabled(true);
                        Edit.setEnabled(true);
                        Delete.setEnabled(true);
                        // After Activate editing is allowed again, but Mark is disabled so the
                        // state cannot be toggled back before Finished.
                        Mark.setEnabled(false);
                    }

                    String flag = "" + billable[count_items];
                    while (fm.stringWidth(flag) < 80)
                        flag = " " + flag;
                    temp += flag;
                                
                    payList.add(temp);
                    listindex[count_items] = count_items;
                    count_items++;
                }
            }
            else
            if (label.equals("Edit") && payList.getItemCount() > 0)
            {
                disable_applet();
                // Finds the item whose listindex equals the selected row, since row and item
                // numbers diverge once rows are reordered or removed.
                int pos=0;
                for(int i=0;i<count_items;i++)
                    if (listindex[i] == payList.getSelectedIndex())
                    {
                        pos = i;
                        break;
                    }
                edit_type = 1;
                edit_num = pos;
                md.set_values(duedate[pos],billamount[pos],billable[pos]);
                md.setTitle("Edit Payment");
                // Centres the 430 by 260 dialog: on a 1024 by 768 screen, left = 512 - 215 = 297
                // and top = 384 - 130 = 254.
                int ctop = (screenSize.height /2) - 130;
                int cleft = (screenSize.width /2) - 215;
                md.pack();
                dleft = cleft;
                dtop = ctop;
                dwidth = 430;
                dheight = 260;
                md.setBounds(cleft,ctop,430,260);
                md.myshow();
                
                return true;
            }
            else
            if (label.equals("New"))
            {
                disable_applet();
                edit_type = 0;
                // A new payment starts with an empty date, a zero amount and billable 'Y'.
                md.set_values("",0,'Y');
                md.setTitle("New Payment");
                int ctop = (screenSize.height /2) - 130;
                int cleft = (screenSize.width /2) - 215;
                md.pack();
                dleft = cleft;
                dtop = ctop;
                dwidth = 430;
                dheight = 260;
                md.setBounds(cleft,ctop,430,260);
                md.myshow();
            }
            else
            if (label.equals("Finished"))
            {
                // Removes the buttons and disables the list so nothing can change while requests
                // are sent; after a failure, show_error and removeError restore them through
                // reset_screen.
                payList.setEnabled(false);
                remove(Edit);
                remove(Finished);
                remove(Delete);
                remove(Cancel);
                remove(Mark);
                remove(New);
                theParent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                int k=0;

                // Items are handled in item order, and each code switches to 'X' or 'O' right
                // after its request succeeds, so pressing Finished again after a later failure
                // does not resend finished items.
                for(int i=0;i<count_items;i++)
                {
                    boolean done = false;
                    // A deleted item becomes 'X' here and so skips the insert and update tests
                    // below; an item inserted and then deleted locally is already 'X' and sends
                    // nothing.
                    if (change[i] == 'D')
                    {
                        done = true;
                        if (!delete_entry(i))
                            return true;
                        change[i] = 'X';
                    }
                    if (change[i] == 'I')
                    {
                        done = true;
                        if (!insert_entry(i))
                            return true;
                        change[i] = 'O';
                    }
                    if (change[i] == 'U')
                    {
                        done = true;
                        if (!update_entry(i))
                            return true;
                        change[i] = 'O';
                    }
                    if (updatebilling)
                    {
                        done = true;
                        if (!update_billing())
                            return true;
                    }
                    if (activatebilling)
                    {
                        done = true;
                        if (!update_billing())
                            return true;
                    }
                }
                // Every request succeeded, so the applet leaves for FinishURL the same way Cancel
                // leaves for CancelURL.
                setEnabled(false);
                String url_info = getCodeBase().toString() +
                    "../../scripts/mill/millinet.dll?Display?File=&ID=&User=";
                url_info += UserID;
                theParent.setCursor(Cursor.DEFAULT_CURSOR);
                try
                {
                    url = new URL(getDocumentBase(),Finish_URL);
                }
                catch(MalformedURLException e)
                {
                    System.out.println("Bad URL: " + url);
                    return true;
                }
                if (Finish_Target==null)
                    getAppletContext().showDocument(url,"main");
                else
                    getAppletContext().showDocument(url,Finish_Target);
                
            }
        }
        return true;
    }


    /**
     * Puts the six buttons back at their init positions and re-enables the list after Finished
     * removed them.
     */
    private void reset_screen()
    {
        payList.setEnabled(true);
        addObject(Finished,360,70,75,20);
        addObject(New,360,93,75,20);
        addObject(Edit,360,116,75,20);
        addObject(Delete,360,139,75,20);
        addObject(Mark,360,162,75,20);
        addObject(Cancel,360,185,75,20);
    }


    /**
     * Locks every control while md is open, so the arrays and listindex cannot change during an
     * edit; killme reverses this.
     */
    private void disable_applet()
    {
        payList.setEnabled(false);
        Edit.setEnabled(false);
        Finished.setEnabled(false);
        Delete.setEnabled(false);
        Mark.setEnabled(false);
        Cancel.setEnabled(false);
        New.setEnabled(false);
    }


    /**
     * Applies a due date, amount and billable flag either to item edit_num or to a new item at
     * count_items, depending on edit_type, and then moves the row so the list stays sorted by
     * date.
     */
    public void finished_edit(String date, double amount, char bill, double bal)
    {
        FontMetrics fm = getFontMetrics(new Font("Dialog",Font.PLAIN, 10));
        setFont(new Font("Dialog",Font.PLAIN,10));
        if (edit_type == 1)
        {
            // Nothing changed, so the dialog is closed and the item's change code is left as it
            // was.
            if (date.equals(duedate[edit_num]) && amount == billamount[edit_num] &&
                bill == billable[edit_num] && bal == balance[edit_num])
            {
                killme();
                return;
            }
            // Takes the item's row out and moves later rows up one, keeping listindex in step with
            // payList.
            int old_loc = listindex[edit_num];
            payList.remove(old_loc);
            listindex[edit_num] = -1;
            // An item still waiting for insert stays 'I', so Finished inserts it with the new
            // values instead of updating a server row it does not have.
            if (change[edit_num] != 'I')
                change[edit_num] = 'U';
            for (int i=0; i<count_items; i++)
                if (listindex[i]>old_loc)
                    listindex[i]--;
            // Replaces the old amount with the new one in the running total.
            due_total -= billamount[edit_num];
            billamount[edit_num] = amount;
            due_total += amount;
            duedate[edit_num] = date;
            billable[edit_num] = bill;
            // The insertion point is the first row whose item's date sorts at or after the new
            // date by string comparison, so "MM/DD" text orders by month and then day. With rows
            // "01/15/.." and "03/01/.." and a new date of "02/10/..", spot is 1. The edited item's
            // -1 index keeps it out of the search.
            int spot = -1;
            for (int i=0; i<payList.getItemCount() && spot == -1; i++)
                for (int j=0;j<count_items;j++)
                    if (listindex[j] == i && date.compareTo(duedate[j])<=0)
                    {
                        spot = i;
                        break;
                    }
            if (spot == -1) // no later date found, append at the end
            {
                spot = payList.getItemCount();
            }

            // Opens a gap at spot by pushing rows at or after it down one, then gives that row to
            // the item.
            for (int i=0; i<count_items; i++)
                if (listindex[i]>=spot)
                    listindex[i]++;
            listindex[edit_num] = spot;
            String temp = duedate[edit_num];
            if (temp.equals(""))
                temp = "        ";
            while (fm.stringWidth(temp) < fm.stringWidth("  02/02/1988"))
                temp +="  ";
                        
            // The amount is formatted from the double's text, so a value such as 1.5E7 goes
            // through format_field's exponent handling.
            String amt = format_money(String.valueOf(billamount[edit_num]).trim());
            while (fm.stringWidth(amt) < 120)
                amt = " " + amt;
            temp += amt;

            String flag = "" + billable[edit_num];
            while (fm.stringWidth(flag) < 80)
                flag = " " + flag;
            temp += flag;

            payList.add(temp,spot);
            payList.select(spot);
        }
        else
        {
            // A new item is marked 'I' and appended at count_items; its row is placed by the same
            // date search used for an edit.
            change[count_items] = 'I';
            billamount[count_items] = amount;
            due_total += amount;
            duedate[count_items] = date;
            billable[count_items] = bill;
            int spot = -1;
            for (int i=0; i<payList.getItemCount() && spot == -1; i++)
                for (int j=0;j<count_items;j++)
                    if (listindex[j] == i && date.compareTo(duedate[j])<=0)
                    {
                        spot = i;
                        break;
                    }
            if (spot == -1) // no later date found, append at the end
            {
                spot = payList.getItemCount();
            }
            for (int i=0; i<count_items; i++)
                if (listindex[i]>=spot)
                    listindex[i]++;
            listindex[count_items] = spot;
            String temp = duedate[count_items];
            if (temp.equals(""))
                temp = "        ";
            while (fm.stringWidth(temp) < fm.stringWidth("  02/02/1988"))
                temp +="  ";
                        
            String amt = format_money(String.valueOf(billamount[count_items]).trim());
            while (fm.stringWidth(amt) < 120)
                amt = " " + amt;
            temp += amt;

            String flag = "" + billable[count_items];
            while (fm.stringWidth(flag) < 80)
                flag = " " + flag;
            temp += flag;

            payList.add(temp,spot);
            payList.select(spot);
            count_items++;
        }
        // Closes the dialog and re-enables the controls that disable_applet locked.
        killme();
    }


    /**
     * Removes row loc and marks its item: 'O' and 'U' items exist on the server and become 'D',
     * while any other code, such as an unsent 'I', becomes 'X' and is never sent.
     */
    private void process_delete(int loc)
    {
        int pos=0;
        for(int i=0;i<count_items;i++)
            if (listindex[i] == loc)
            {
                pos = i;
                break;
            }
                
        listindex[pos] = -1;
        if (change[pos] != 'U' && change[pos] != 'O')
            change[pos] = 'X';
        else
            change[pos] = 'D';
                
        // Rows below loc move up one, so their listindex entries are decremented.
        payList.remove(loc);
        for (int i=0; i<count_items; i++)
            if (listindex[i]>loc)
                listindex[i]--;
        // Both selects can run, and in this single-select list the second one wins, so the row
        // above the deleted one is selected when it exists; deleting row 2 of 4 leaves row 1
        // selected.
        if (payList.getItemCount() > loc)
            payList.select(loc);
        if (loc-1 >= 0)
             payList.select(loc-1);
    }


	// Formats a string in a format of $1,234.56
    public String format_money(String amount)
    {
        amount = amount.trim();
        boolean neg = false;
        // format_field returns plain digits with two decimals; the steps below pad to four places,
        // cut two again and insert thousands separators. For 1234567.5, format_field gives
        // "1234567.50", a length of 10 turns it into "1234,567.50", a length of 11 turns that into
        // "1,234,567.50", and the result is "$1,234,567.50".
        String new_amount = format_field(amount);

        if (new_amount.charAt(0) == '-')
        {
            neg = true;
            new_amount = new_amount.substring(1);
        }
        if ((new_amount.indexOf(".")) == -1)
            new_amount = new_amount + ".0000";
        while (new_amount.length() < 5)
            new_amount = new_amount + "0";
        while (new_amount.charAt(new_amount.length()-5) != '.')
            new_amount = new_amount + "0";
        String money = new_amount.substring(0,(new_amount.length()-2));
        if (money.length() == 3)
            money = "0"+money;
        if (money.length() > 6)
        {
            money = money.substring(0,(money.length()-6)) + "," + money.substring(money.length()-6);
            if (money.length() > 10)
                money = money.substring(0,(money.length()-10)) + "," + money.substring(money.length()-10);
        }
        // A negative amount keeps its sign after the dollar sign, as in "$-12.00".
        if(neg == true)
            return "$-" + money;
        else
            return "$" + money;
    }


    /**
     * Turns a number string, including the exponent form that Double.toString produces, into plain
     * digits with exactly two decimals, truncating rather than rounding: "12.345678" becomes
     * "12.34" and ".5" becomes "0.50".
     */
    public String format_field(String amount)
    {
        int exp;
        amount = amount.trim();
        boolean neg = false;
        // Empty input is returned unchanged.
        if (amount.equals(""))
            return amount;
        if (amount.charAt(0) == '-')
        {
            neg = true;
            amount = amount.substring(1);
        }
        // For a lowercase e the exponent is read from two characters past the 'e', which skips a
        // sign as in "1.5e+03".
        if(amount.indexOf("e") != -1)
        {
            int pos = amount.indexOf(".");
            exp = Integer.valueOf(amount.substring(amount.indexOf("e")+2)).intValue();
            amount = amount.substring(0,amount.indexOf("e"));
            if (pos != -1)
            {
                // Each digit after the point lowers the exponent by one, and then the point is
                // dropped.
                exp -= (amount.length()-1-pos);
                amount = amount.substring(0,pos)+amount.substring(pos+1);
            }
            if (exp > 0)
            {
                for(int z=0; z<exp; z++)
                    amount = amount + "0";
            }
            else
                amount = amount.substring(0,amount.length()+exp) + "." + amount.substring(amount.length()+exp);
        }
        else
        if(amount.indexOf("E") != -1)
        {
            int pos = amount.indexOf(".");
            exp = Integer.valueOf(amount.substring(amount.indexOf("E")+1)).intValue();
            amount = amount.substring(0,amount.indexOf("E"));
            if (pos != -1)
            {
                // For "1.23E7": pos is 1, the exponent drops from 7 to 5, and the digits become
                // "123".
                exp -= (amount.length()-1-pos);
                amount = amount.substring(0,pos)+amount.substring(pos+1);
            }
            // A positive exponent adds zeros, so "123" becomes "12300000". A negative one puts the
            // point back that many places from the end, so "12.5E-1" gives exponent -2, digits
            // "125" and the result "1.25".
            if (exp > 0)
            {
                for(int z=0; z<exp; z++)
                    amount = amount + "0";
            }
            else
                amount = amount.substring(0,amount.length()+exp) + "." + amount.substring(amount.length()+exp);
        }
        // Integers gain ".0000", more than four decimals are cut to four, and zeros are added
        // until the point sits five from the end, so every value has four decimals before the last
        // two are dropped.
        if ((amount.indexOf(".")) == -1)
            amount = amount + ".0000";
        if (amount.length() - amount.indexOf(".") > 5)
            amount = amount.substring(0,amount.indexOf(".")+5);
        while (amount.length() < 5)
            amount = amount + "0";
        while (amount.charAt(amount.length()-5) != '.')
            amount = amount + "0";
        String money = amount.substring(0,(amount.length()-2));
        // A three-character result such as ".50" gets a leading zero.
        if (money.length() == 3)
            money = "0"+money;
        if(neg == true)
            return "-" + money;
        else
            return money;
    }
    
    
    /**
     * Reads the pledge's payment rows with a READ request and appends each response line to
     * payments. It returns false with a status-line message on a URL or I/O error, or when a line
     * starts with "Error:", and lines read before that point are kept.
     */
    private boolean get_payments()
    {
        // Read the pledge's payments
        String url_info = getCodeBase().toString() +
            "../../scripts/mill/Millinet.dll?GetSustainPayments?User=" +
            UserID + "&KeyFile=" + KeyFile + "&TimeID=" + PledgeTime +
            "&Mode=READ&Info=";
            
        try
        {
            url = new URL(url_info);
        }
        catch(MalformedURLException e)
        {
            show_message("URL Error: " + e);
            return false;
        }
        URLConnection uc;
        try
        {
            uc = url.openConnection();
        }
        catch(IOException e)
        {
            show_message("Connection Error: " + e);
            return false;
        }
        uc.setUseCaches(false);
        BufferedReader in;
        try
        {
            in = new BufferedReader(new InputStreamReader(url.openStream()));
        }
        catch(IOException e)
        {
            show_message("Read Error: " + e);
            return false;
        }
        String inputLine;
        while(true)
        {
            try
            {
                inputLine = in.readLine();
            }
            catch(IOException e)
            {
                show_message("Result Error: " + e);
                return false;
            }
            if (inputLine != null)
            {
                // The length test guards substring(0,6), which needs at least six characters.
                if  (inputLine.length() > 5 && inputLine.substring(0,6).equals("Error:"))
                {
                    show_message(inputLine);
                    return false;
                }

                payments.addElement(inputLine);
            }
            // readLine returns null at the end of the stream, which ends the loop.
            if (inputLine == null)
                break;
        }
        return true;
    }


    /**
     * Sends the edited item as an UPDATE keyed by its server time id; the reply is read only to
     * catch an "Error:" line, which opens the error dialog and returns false.
     */
    private boolean update_entry(int line)
    {

            // Pads the two-decimal amount with trailing zeros to 13 characters: "1234.50" gains
            // six zeros and becomes "1234.50000000".
            String billam = format_field(String.valueOf(billamount[line]));
            if (billam.length() < 13)
                for(int p = (billam.length()+1); p <= 13;p++)
                    billam += "0";
            // The record is Const_ID, then month and day as two characters each taken from
            // "MM/DD", then the 13-character amount and the one-character billable flag.
            String new_pay = Const_ID + pad_string(duedate[line].substring(0,2),2) +
                pad_string(duedate[line].substring(3,5),2) + billam + billable[line];

            String url_info = getCodeBase().toString() +
                "../../scripts/mill/Millinet.dll?GetSustainPayments?User=" +
                UserID + "&KeyFile=71&TimeID=" + timeid[line] +
                "&Info=" + new_pay + "&Mode=UPDATE";
            try
            {
                url = new URL(url_info);
            }
            catch(MalformedURLException e)
            {
                show_error(e.toString(),"URL Error");
                return false;
            }
            URLConnection uc;
            try
            {
                uc = url.openConnection();
            }
            catch(IOException e)
            {
                show_error(e.toString(),"Connection Error");
                return false;
            }
            uc.setUseCaches(false);
            BufferedReader in;
            try
            {
                in = new BufferedReader(new InputStreamReader(url.openStream()));
            }
            catch(IOException e)
            {
                show_error(e.toString(),"Read Error");
                return false;
            }

            String inputLine;
            while(true)
            {
                try
                {
                    inputLine = in.readLine();
                }
                catch(IOException e)
                {
                    show_error(e.toString(),"Result Error");
                    return false;
                }
                if (inputLine != null)
                {
                    if  (inputLine.length() > 5 && inputLine.substring(0,6).equals("Error:"))
                    {
                        show_error(inputLine,"Error");
                        return false;
                    }
                }
                if (inputLine == null)
                    break;
            }
            return true;
    }


    /**
     * Builds the same record as update_entry and sends it as an INSERT under the pledge's KeyFile
     * and PledgeTime, since no time id is recorded for a new item.
     */
    private boolean insert_entry(int line)
    {
        String billam = format_field(String.valueOf(billamount[line]));

        if (billam.length() < 13)
            for(int p = (billam.length()+1); p <= 13;p++)
                    billam += "0";

        String new_pay = Const_ID + pad_string(duedate[line].substring(0,2),2) +
            pad_string(duedate[line].substring(3,5),2) + billam + billable[line];

        String url_info = getCodeBase().toString() +
            "../../scripts/mill/Millinet.dll?GetSustainPayments?User=" +
            UserID + "&KeyFile=" + KeyFile + "&TimeID=" + PledgeTime +
            "&Info=" + new_pay + "&Mode=INSERT";
        try
        {
            url = new URL(url_info);
        }
        catch(MalformedURLException e)
        {
            show_error(e.toString(),"URL Error");
            return false;
        }
        URLConnection uc;
        try
        {
            uc = url.openConnection();
        }
        catch(IOException e)
        {
            show_error(e.toString(),"Connection Error");
            return false;
        }
        uc.setUseCaches(false);
        BufferedReader in;
        try
        {
            in = new BufferedReader(new InputStreamReader(url.openStream()));
        }
        catch(IOException e)
        {
            show_error(e.toString(),"Read Error");
            return false;
        }

        String inputLine;
        while(true)
        {
            try
            {
                inputLine = in.readLine();
            }
            catch(IOException e)
            {
                show_error(e.toString(),"Result Error");
                return false;
            }
            if (inputLine != null)
            {
                if  (inputLine.length() > 5 && inputLine.substring(0,6).equals("Error:"))
                {
                    show_error(inputLine,"Error");
                    return false;
                }
            }
            if (inputLine == null)
                break;
        }
        return true;
    }


    /**
     * Sends a DELETE for the item's server time id with an empty Info; only an "Error:" line in
     * the reply counts as failure.
     */
    private boolean delete_entry(int line)
    {
        String url_info = getCodeBase().toString() +
            "../../scripts/mill/Millinet.dll?GetSustainPayments?User=" +
            UserID + "&KeyFile=71&TimeID=" + timeid[line] +
            "&Info=&Mode=DELETE";
        try
        {
            url = new URL(url_info);
        }
        catch(MalformedURLException e)
        {
            show_error(e.toString(),"URL Error");
            return false;
        }
        URLConnection uc;
        try
        {
            uc = url.openConnection();
        }
        catch(IOException e)
        {
            show_error(e.toString(),"Connection Error");
            return false;
        }
        uc.setUseCaches(false);
        BufferedReader in;
        try
        {
            in = new BufferedReader(new InputStreamReader(url.openStream()));
        }
        catch(IOException e)
        {
            show_error(e.toString(),"Read Error");
            return false;
        }

        String inputLine;
        while(true)
        {
            try
            {
                inputLine = in.readLine();
            }
            catch(IOException e)
            {
                show_error(e.toString(),"Result Error");
                return false;
            }
            if (inputLine != null)
            {
                if  (inputLine.length() > 5 && inputLine.substring(0,6).equals("Error:"))
                {
                    show_error(inputLine,"Error");
                    return false;
                }
            }
            if (inputLine == null)
                break;
        }
        return true;
    }
    
    
    /**
     * Sends the bulk billing change for the whole pledge: UPDATEALL after Deactivate, ACTIVATEALL
     * after Activate; when both flags are set, the ACTIVATEALL URL is built second and is the one
     * sent.
     */
    private boolean update_billing()
    {
        String url_info = "";
        if (updatebilling)
            url_info = getCodeBase().toString() +
                "../../scripts/mill/Millinet.dll?GetSustainPayments?User=" +
                UserID + "&KeyFile=" + KeyFile + "&TimeID=" + PledgeTime +
                "&Info=&Mode=UPDATEALL";
        if (activatebilling)
            url_info = getCodeBase().toString() +
                "../../scripts/mill/Millinet.dll?GetSustainPayments?User=" +
                UserID + "&KeyFile=" + KeyFile + "&TimeID=" + PledgeTime +
                "&Info=&Mode=ACTIVATEALL";
                
        try
        {
            url = new URL(url_info);
        }
        catch(MalformedURLException e)
        {
            show_error(e.toString(),"URL Error");
            return false;
        }
        URLConnection uc;
        try
        {
            uc = url.openConnection();
        }
        catch(IOException e)
        {
            show_error(e.toString(),"Connection Error");
            return false;
        }
        uc.setUseCaches(false);
        BufferedReader in;
        try
        {
            in = new BufferedReader(new InputStreamReader(url.openStream()));
        }
        catch(IOException e)
        {
            show_error(e.toString(),"Read Error");
            return false;
        }
        String inputLine;
        while(true)
        {
            try
            {
                inputLine = in.readLine();
            }
            catch(IOException e)
            {
                show_error(e.toString(),"Result Error");
                return false;
            }
            if (inputLine != null)
            {
                if  (inputLine.length() > 5 && inputLine.substring(0,6).equals("Error:"))
                {
                    show_error(inputLine,"Error");
                    return false;
                }
            }
            if (inputLine == null)
                break;
        }
        return true;
    }
    
    /**
     * Shows progress and read errors in the applet context's status line instead of a dialog.
     */
    public void show_message(String msg)
    {
        getAppletContext().showStatus(msg);
    }
    
    
    /**
     * Adds spaces past length and then cuts to exactly length characters: ("5", 2) gives "5 " and
     * ("123", 2) gives "12".
     */
    public String pad_string(String st,int length)
    {
        for(int i = 0; i<=length && st.length()<=length;i++)
            st += " ";
        return st.substring(0,length);
    }
    
    
    /**
     * Hides both dialogs when the applet is destroyed.
     */
    public void destroy()
    {
        md.setVisible(false);
        em.setVisible(false);
    }
    /**
     * Returns c itself if it is a Frame, otherwise the nearest Frame among its ancestors, or null
     * when none exists; init stores the result in theParent, which the dialogs, cursor changes and
     * focus calls depend on.
     */
    public Frame getParentFrame(Component c)
    {
        Component parent = null;
        if (c instanceof Frame)
            return (Frame)c;
        else
            parent = c;
        while((parent = parent.getParent()) != null)
        if (parent instanceof Frame)
            return (Frame) parent;
        return null;
    }


    /**
     * Hides md, re-enables the list and all six buttons, and returns focus to the parent frame.
     */
    public void killme()
    {
        md.setVisible(false);
        payList.setEnabled(true);
        Delete.setEnabled(true);
        Finished.setEnabled(true);
        Cancel.setEnabled(true);
        New.setEnabled(true);
        Mark.setEnabled(true);
        Edit.setEnabled(true);
        theParent.requestFocus();
    }
    
    
    /**
     * Hides the error dialog; a disabled list means Finished removed the buttons, so reset_screen
     * puts them back for another attempt.
     */
    public void removeError()
    {
        em.setVisible(false);
        if (!payList.isEnabled())
            reset_screen();
    }
    
    
    /**
     * Restores the normal cursor that Finished replaced with the wait cursor, then centres em at
     * 350 by 184 by subtracting the half sizes 175 and 92 from the screen centre.
     */
    public void show_error(String msg,String title)
    {
        theParent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        em.setTitle(title);
        em.setlabel(msg);
        int ctop = (screenSize.height /2) - 92;
        int cleft = (screenSize.width /2) - 175;
        em.pack();
        em.setBounds(cleft,ctop,350,184);
        em.myshow();
    }
}
