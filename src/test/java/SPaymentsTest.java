/*
 * Each test starts a new server in start and stops it in close, so one test's writes never reach
 * the next. Host.open builds the page around a pledge time id plus extra params, and clicks and
 * keys run on the AWT event thread. Changes reach the server only when Finished is clicked, so
 * host.read after Finished checks what was actually sent, while rows() checks what the list shows.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Label;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// One test for each thing a user does with the applet, through SPayments as the viewer stand-in
// hosts it.
class SPaymentsTest
{
    /**
     * Two pledges in the seed data. BILLABLE has four payments and the last is flagged N. UNBILLED
     * has two payments, 9701151415001 due 03/01 and 9701151415002 due 09/01, and its Mark button
     * opens as Activate.
     */
    static final String BILLABLE = "9612011030000", UNBILLED = "9701151415000";
    /**
     * An access value that leaves every button enabled on a billable pledge, unlike 1010 in
     * buttons_follow_access_and_billing.
     */
    static final String ACCESS = "<param name=access value=1111>";
    Host host;
    SPayments ap;

    @BeforeEach
    void start() throws Exception
    {
        host = new Host();
    }

    @AfterEach
    void close()
    {
        host.close();
    }

    /**
     * Reads the items fresh on each call, so every check sees the list as the last action left it.
     */
    String[] rows()
    {
        return ap.payList.getItems();
    }

    @Test
    void opening_lists_the_payments_and_an_unknown_pledge_disables_the_list() throws Exception
    {
        ap = host.open(BILLABLE, ACCESS);
        // Rows are expected in due-date order, with the date shown as MM/DD/.. and the amount
        // passed through format_money. The first row starts out selected.
        assertEquals(4, rows().length);
        assertTrue(rows()[2].startsWith("07/15/..") && rows()[2].contains("$1,234.50"));
        assertTrue(rows()[3].trim().endsWith("N"));
        assertEquals(0, ap.payList.getSelectedIndex());

        // The server does not know this time id: its error text goes to the viewer's status line
        // and the list is disabled.
        ap = host.open("1111111111111", ACCESS);
        assertTrue(host.viewer.status.startsWith("Error: the pledge 1111111111111"));
        assertFalse(ap.payList.isEnabled());
    }

    @Test
    void buttons_follow_access_and_billing() throws Exception
    {
        // Even on a billable pledge, access 1010 removes Edit, Mark and New and keeps only Delete.
        ap = host.open(BILLABLE, "<param name=access value=1010>");
        assertFalse(ap.Edit.isEnabled() || ap.Mark.isEnabled() || ap.New.isEnabled());
        assertTrue(ap.Delete.isEnabled());

        // On an unbilled pledge, Mark turns into Activate and Edit, Delete and New are all off, so
        // nothing can change until the pledge is activated.
        ap = host.open(UNBILLED, ACCESS);
        assertEquals("Activate", ap.Mark.getLabel());
        assertFalse(ap.Edit.isEnabled() || ap.Delete.isEnabled() || ap.New.isEnabled());

        // Deleting both payments on the server before opening gives an empty unbilled pledge. With
        // no rows, New is the only button left on.
        host.server.answer("DELETE", "9701151415001", "");
        host.server.answer("DELETE", "9701151415002", "");
        ap = host.open(UNBILLED, ACCESS);
        assertFalse(ap.Edit.isEnabled() || ap.Delete.isEnabled() || ap.Mark.isEnabled());
        assertTrue(ap.New.isEnabled());
    }

    @Test
    void new_payment_is_listed_in_date_order_and_inserted() throws Exception
    {
        // A new payment's dialog opens at 0.00 and billable. 80 due on 20 May sorts in at index 2,
        // ahead of the 07/15 row that held that place when the page opened.
        ap = host.open(BILLABLE, ACCESS);
        Host.click(ap.New);
        assertTrue(ap.md.isVisible());
        assertEquals("New Payment", ap.md.getTitle());
        assertEquals("0.00", ap.md.txtDue.getText());
        assertTrue(ap.md.billable.getState());
        ap.md.txtDue.setText("80");
        ap.md.Chk_Month[4].setState(true);
        ap.md.txtDueDate.setText("20");
        Host.click(ap.md.OK);
        assertFalse(ap.md.isVisible());
        assertTrue(rows()[2].startsWith("05/20/..") && rows()[2].contains("$80.00"));
        // A second new payment of 12345678 gives eight whole digits, which with .00 still passes
        // the 11-digit limit that the checks test enforces.
        Host.click(ap.New);
        ap.md.txtDue.setText("12345678");
        ap.md.txtDueDate.setText("10");
        Host.click(ap.md.OK);
        // Nothing is written until Finished. The server line then shows the amount as 80.00 in its
        // 30-wide column, directly followed by MMDD 0520 and flag Y.
        Host.click(ap.Finished);
        assertTrue(host.read(BILLABLE).contains(" 80.000520Y\n"));
        assertTrue(host.read(BILLABLE).contains(" 12345678.00"));
    }

    @Test
    void edit_replaces_the_row_in_date_order_and_updates_that_payment() throws Exception
    {
        ap = host.open(BILLABLE, ACCESS);
        // Edit then OK with nothing changed must still close the dialog, and the first row's mark
        // in change is expected to be 'O'.
        Host.click(ap.Edit);
        Host.click(ap.md.OK);
        assertFalse(ap.md.isVisible());
        assertEquals('O', ap.change[0]);

        // Row 1 is payment 9612011030002, 250.00 due 04/15. Its dialog loads the amount, the April
        // checkbox (index 3), day 15 and the billable state.
        ap.payList.select(1);
        Host.click(ap.Edit);
        assertEquals("Edit Payment", ap.md.getTitle());
        assertEquals("250.00", ap.md.txtDue.getText());
        assertSame(ap.md.Chk_Month[3], ap.md.Months.getSelectedCheckbox());
        assertEquals("15", ap.md.txtDueDate.getText());
        assertTrue(ap.md.billable.getState());
        ap.md.txtDue.setText("300");
        ap.md.Chk_Month[11].setState(true);
        // Moving the payment to December re-sorts it to the last row. After Finished the server
        // keeps the same payment id with 300.00, 1215 and Y.
        Host.click(ap.md.OK);
        assertTrue(rows()[3].startsWith("12/15/..") && rows()[3].contains("$300.00"));
        Host.click(ap.Finished);
        assertTrue(host.read(BILLABLE).contains("9612011030002                        300.001215Y"));
    }

    @Test
    void delete_removes_the_row_and_the_payment_and_a_new_row_deleted_sends_nothing() throws Exception
    {
        ap = host.open(BILLABLE, ACCESS);
        // The first Delete removes the seeded payment 9612011030001. A new 5 due on day 01 is then
        // added, listed first, and deleted again before Finished. The new payment never reached
        // the server, so Finished must send nothing for it and must not open the error box, while
        // the earlier delete goes through and leaves three lines.
        Host.click(ap.Delete);
        Host.click(ap.New);
        ap.md.txtDue.setText("5");
        ap.md.txtDueDate.setText("01");
        Host.click(ap.md.OK);
        ap.payList.select(0);
        Host.click(ap.Delete);
        assertEquals(3, rows().length);
        assertTrue(rows()[0].startsWith("04/15/.."));
        Host.click(ap.Finished);
        assertFalse(ap.em.isVisible());
        String held = host.read(BILLABLE);
        assertFalse(held.contains("9612011030001") || held.contains(" 5.00"));
        assertEquals(3, held.split("\n").length);

        // Reopening with three payments, the four Deletes go one past the last row, and a fifth
        // Delete and an Edit on the empty list must do nothing: no dialog opens, and Finished
        // leaves the pledge with no lines at all.
        ap = host.open(BILLABLE, ACCESS);
        for (int i = 0; i < 4; i++)
            Host.click(ap.Delete);
        Host.click(ap.Delete);
        Host.click(ap.Edit);
        assertFalse(ap.md.isVisible());
        Host.click(ap.Finished);
        assertEquals("", host.read(BILLABLE));
    }

    @Test
    void deactivate_marks_every_payment_unbillable() throws Exception
    {
        ap = host.open(BILLABLE, ACCESS);
        // Deactivate flags every row N without removing any, and it disables all four buttons,
        // Mark included. After Finished no server line keeps flag Y.
        Host.click(ap.Mark);
        for (String row : rows())
            assertTrue(row.trim().endsWith("N"));
        assertEquals(4, rows().length);
        assertFalse(ap.New.isEnabled() || ap.Edit.isEnabled() || ap.Delete.isEnabled() || ap.Mark.isEnabled());
        Host.click(ap.Finished);
        assertFalse(host.read(BILLABLE).contains("Y\n"));
    }

    @Test
    void activate_marks_every_payment_billable_and_edit_agrees() throws Exception
    {
        ap = host.open(UNBILLED, ACCESS);
        // Activate flags both rows Y, so Edit then shows billable checked, and saving 120 keeps Y.
        // The final read shows 001 at 120.00 and 002 unchanged at 100.00, with both months kept
        // and both flagged Y.
        Host.click(ap.Mark);
        assertEquals(2, rows().length);
        assertTrue(rows()[0].trim().endsWith("Y") && rows()[1].trim().endsWith("Y"));
        Host.click(ap.Edit);
        assertTrue(ap.md.billable.getState());
        ap.md.txtDue.setText("120");
        Host.click(ap.md.OK);
        assertTrue(rows()[0].trim().endsWith("Y"));
        Host.click(ap.Finished);
        assertEquals("9701151415001                        120.000301Y\n" +
            "9701151415002                        100.000901Y\n", host.read(UNBILLED));
    }

    @Test
    void payment_dialog_checks_the_amount_and_the_day() throws Exception
    {
        // Each bad amount must keep the dialog open and put its message in e_mess, and the text
        // has to fit in 280 pixels to be read whole. 123456789.12 has 12 digits, one over the
        // limit, and 0 passes every character check but is refused as not above 0.
        ap = host.open(BILLABLE, ACCESS);
        Host.click(ap.New);
        String[][] bad = { { "", "A payment amount must be entered." },
            { "-5", "The payment amount must be positive." },
            { "1.2.3", "The payment amount contains an invalid character." },
            { "+", "The payment amount contains an invalid character." },
            { "123456789.12", "The payment amount is larger than 11 digits" },
            { "0", "The due amount must be greater than 0." } };
        for (String[] amount : bad)
        {
            ap.md.txtDue.setText(amount[0]);
            Host.click(ap.md.OK);
            assertEquals(amount[1], ap.md.e_mess.getText());
            assertTrue(ap.md.getFontMetrics(ap.md.e_mess.getFont()).stringWidth(amount[1]) < 280);
            assertTrue(ap.md.isVisible());
        }
        // With a valid amount the checks move on to the day: a letter is refused, and a blank day
        // is filled in with 01 and reported.
        ap.md.txtDue.setText("12.50");
        ap.md.txtDueDate.setText("1x");
        Host.click(ap.md.OK);
        assertEquals("The due date contains an invalid character.", ap.md.e_mess.getText());
        ap.md.txtDueDate.setText("");
        Host.click(ap.md.OK);
        assertEquals("The due date is blank, will default to 01.", ap.md.e_mess.getText());
        assertEquals("01", ap.md.txtDueDate.getText());
        // Day 35 in April is not refused but clamped to the month's last day, so the row reads
        // 04/30.
        ap.md.Chk_Month[3].setState(true);
        ap.md.txtDueDate.setText("35");
        Host.click(ap.md.OK);
        assertFalse(ap.md.isVisible());
        assertTrue(rows()[2].startsWith("04/30/.."));

        // Each triple is the month, the typed day and the day expected to be stored: 12 with 32
        // gives 31, and 5 with 5 stays 5. The stored date is read from duedate at count_items - 1,
        // where the test expects the payment just added.
        int[][] clamp = { { 2, 29, 29 }, { 2, 30, 28 }, { 12, 32, 31 }, { 5, 5, 5 } };
        for (int[] day : clamp)
        {
            Host.click(ap.New);
            ap.md.txtDue.setText("1");
            ap.md.Chk_Month[day[0] - 1].setState(true);
            ap.md.txtDueDate.setText("" + day[1]);
            Host.click(ap.md.OK);
            assertEquals(String.format("%02d/%02d/..", day[0], day[2]), ap.duedate[ap.count_items - 1]);
        }
    }

    @Test
    void payment_dialog_cancel_or_window_close_leaves_the_list() throws Exception
    {
        // Cancel must throw away the typed 999 and give back Finished, Edit and the list, with the
        // rows unchanged.
        ap = host.open(BILLABLE, ACCESS);
        String[] before = rows();
        Host.click(ap.Edit);
        ap.md.txtDue.setText("999");
        Host.click(ap.md.Cancel);
        assertFalse(ap.md.isVisible());
        assertTrue(ap.Finished.isEnabled() && ap.Edit.isEnabled() && ap.payList.isEnabled());
        assertArrayEquals(before, rows());

        // Here the window is closed while the amount field has the focus, as after a user's click
        // into it with its input method running. The close must act exactly like Cancel.
        Host.click(ap.Edit);
        Host.click_into(ap.md.txtDue);
        ap.md.txtDue.setText("999");
        Host.close_window(ap.md);
        assertFalse(ap.md.isVisible());
        assertTrue(ap.Finished.isEnabled() && ap.payList.isEnabled());
        assertArrayEquals(before, rows());
    }

    @Test
    void finished_shows_the_finish_page_in_its_target() throws Exception
    {
        // With no FinishTarget param, the finish page is resolved against the document base
        // (file:/pages/), not the http code base, and opens in the frame main.
        ap = host.open(BILLABLE, ACCESS);
        Host.click(ap.Finished);
        assertEquals("file:/pages/finish.html", host.viewer.document.toString());
        assertEquals("main", host.viewer.target);

        // A FinishTarget param replaces main.
        ap = host.open(BILLABLE, ACCESS + "<param name=FinishTarget value=_top>");
        Host.click(ap.Finished);
        assertEquals("_top", host.viewer.target);
    }

    @Test
    void cancel_sends_nothing_and_shows_the_cancel_page() throws Exception
    {
        // Cancel after a Delete and a Deactivate must send neither: the server holds what it held
        // at open, and the cancel page opens in the frame named by CancelTarget.
        ap = host.open(BILLABLE, ACCESS + "<param name=CancelTarget value=pledges>");
        String held = host.read(BILLABLE);
        Host.click(ap.Delete);
        Host.click(ap.Mark);
        Host.click(ap.Cancel);
        assertEquals(held, host.read(BILLABLE));
        assertEquals("file:/pages/cancel.html", host.viewer.document.toString());
        assertEquals("pledges", host.viewer.target);
    }

    @Test
    void save_error_opens_the_error_box_and_ok_or_close_brings_back_the_list() throws Exception
    {
        // Deleting 9612011030001 on the server first makes the applet's own delete of it fail at
        // Finished. The server's error text then fills the error box, wrapped into rows narrower
        // than 295 pixels that, joined, give the message back.
        ap = host.open(BILLABLE, ACCESS);
        Host.click(ap.Delete);
        host.server.answer("DELETE", "9612011030001", "");
        // The first pass dismisses the box with its Close button and the second with the window
        // close. Both must hide it, re-enable the list and leave Finished and New as children of
        // the applet.
        for (int close = 0; close < 2; close++)
        {
            Host.click(ap.Finished);
            assertTrue(ap.em.isVisible());
            assertEquals("Error", ap.em.getTitle());
            assertEquals(60, ap.em.Close.getWidth());
            String shown = "";
            FontMetrics fm = ap.em.getFontMetrics(ap.em.l1.getFont());
            for (Label row : new Label[] { ap.em.l1, ap.em.l2, ap.em.l3, ap.em.l4, ap.em.l5 })
            {
                assertTrue(fm.stringWidth(row.getText()) < 295);
                shown += row.getText().isEmpty() ? "" : " " + row.getText();
            }
            assertEquals(" Error: the payment 9612011030001 could not be found because another" +
                " user has changed or deleted it. Open the pledge again.", shown);
            if (close == 0)
                Host.click(ap.em.Close);
            else
                Host.close_window(ap.em);
            assertFalse(ap.em.isVisible());
            assertTrue(ap.payList.isEnabled());
            assertSame(ap, ap.Finished.getParent());
            assertSame(ap, ap.New.getParent());
        }

        // a save refused once, after an earlier insert went through: Finished again sends only the rest
        host.server.server.stop(0);
        // Only Info holding 20.00 matches, so the insert of 10 succeeds and the insert of 20 fails
        // once. Six lines at the end means the four seeded payments plus 10 and 20 once each, so
        // the retry did not send the 10 a second time.
        host.server = new PaymentsServer(0, "stubs/payments.txt")
        {
            boolean refused = false;
            synchronized String answer(String mode, String time_id, String info)
            {
                if (!info.contains("20.00") || refused)
                    return super.answer(mode, time_id, info);
                refused = true;
                return "Error: the server is busy\n";
            }
        };
        ap = host.open(BILLABLE, ACCESS);
        for (String amount : new String[] { "10", "20" })
        {
            Host.click(ap.New);
            ap.md.txtDue.setText(amount);
            ap.md.txtDueDate.setText("10");
            Host.click(ap.md.OK);
        }
        Host.click(ap.Finished);
        assertTrue(ap.em.isVisible());
        Host.click(ap.em.Close);
        Host.click(ap.Finished);
        assertFalse(ap.em.isVisible());
        assertEquals(6, host.read(BILLABLE).split("\n").length);
    }

    @Test
    void keyboard_tab_moves_the_focus_and_enter_clicks() throws Exception
    {
        // TAB from the list reaches Finished. New is disabled so that the next stop after Finished
        // is Edit. ENTER on Mark works as a click and deactivates the pledge.
        ap = host.open(BILLABLE, ACCESS);
        Host.key(ap.payList, Event.TAB);
        assertSame(ap.Finished, Host.focus_after(ap.Finished));
        ap.New.setEnabled(false);
        Host.key(ap.Finished, Event.TAB);
        assertSame(ap.Edit, Host.focus_after(ap.Edit));
        Host.key(ap.Mark, Event.ENTER);
        assertTrue(rows()[0].trim().endsWith("N"));

        // On the unbilled pledge, ENTER on Mark activates it so that Edit becomes usable. In the
        // dialog, TAB from Cancel wraps round to txtDue, and ENTER on OK saves 7 into the first
        // row.
        ap = host.open(UNBILLED, ACCESS);
        Host.key(ap.Mark, Event.ENTER);
        Host.key(ap.Edit, Event.ENTER);
        assertTrue(ap.md.isVisible());
        Host.key(ap.md.Cancel, Event.TAB);
        assertSame(ap.md.txtDue, Host.focus_after(ap.md.txtDue));
        ap.md.txtDue.setText("7");
        Host.key(ap.md.OK, Event.ENTER);
        assertFalse(ap.md.isVisible());
        assertTrue(rows()[0].contains("$7.00"));
    }

    @Test
    void destroy_hides_both_dialogs() throws Exception
    {
        // destroy must hide both the open payment dialog and the error box opened next to it.
        // getAppletInfo must still answer afterwards.
        ap = host.open(BILLABLE, ACCESS);
        Host.click(ap.New);
        ap.show_error("Error: test", "Error");
        ap.destroy();
        assertFalse(ap.md.isVisible() || ap.em.isVisible());
        assertTrue(ap.getAppletInfo().startsWith("Name: Payments"));
    }
}
