/*
 * Expects SPayments.format_money to give a dollar sign, thousands commas and exactly two decimals
 * for any numeric text, including text with padding, an exponent or a missing leading zero.
 * Expects the SErrorMsg box, which no page hosts here, to share a message among its five labels so
 * that no row reaches 295 pixels.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.time.Duration;
import org.junit.jupiter.api.Test;

// The rules the applet rests on: money and field formats, and the error box's word-wrap. The payment
// dialog's checks and day clamping are in SPaymentsTest, with the dialog.
class RulesTest
{
    @Test
    void money_and_field_formats()
    {
        SPayments ap = new SPayments();
        assertEquals("$1,234.50", ap.format_money("1234.5"));
        assertEquals("$1,234,567.89", ap.format_money(" 1234567.891 "));
        assertEquals("$12,345,678.00", ap.format_money("1.2345678E7"));
        assertEquals("$-5.00", ap.format_money("-5"));
        assertEquals("$0.50", ap.format_money(".5"));
        // The timeout guards this case, which must end within five seconds: 12.345678 has to come
        // out as $12.34, so the digits past the cents are dropped rather than rounded up to .35.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertEquals("$12.34", ap.format_money("12.345678")));
        // format_field gives the bare two-decimal form that the dialog's fields hold, reading
        // exponent notation: 1.5e+03 becomes 1500.00 and -2.5E2 becomes -250.00.
        assertEquals("1500.00", ap.format_field("1.5e+03"));
        assertEquals("-250.00", ap.format_field("-2.5E2"));
        assertEquals("", ap.format_field(""));
    }

    String[] wrap(SErrorMsg em, String message)
    {
        em.setlabel(message);
        return new String[] { em.l1.getText(), em.l2.getText(), em.l3.getText(), em.l4.getText(), em.l5.getText() };
    }

    @Test
    void error_box_wraps_the_message_over_its_rows()
    {
        SErrorMsg em = new SErrorMsg(new Frame(), null);
        em.init();
        FontMetrics fm = em.getFontMetrics(em.getFont());

        String words = "Error: the payment could not be saved because the pledge server refused the" +
            " connection while another user was changing the same pledge, so nothing was written";
        String[] rows = wrap(em, words);
        assertFalse(rows[2].isEmpty());
        // Joining the rows with single spaces must give the message back, so the wrap may drop
        // only the spaces it breaks on.
        assertEquals(words, String.join(" ", rows).trim());
        for (String row : rows)
            assertTrue(fm.stringWidth(row) < 295);

        String word = "x".repeat(80);
        assertArrayEquals(new String[] { word, "", "", "", "" }, wrap(em, word));

        // A 120-letter word is too wide for one row. It goes below "Error:" and is cut by width
        // over rows two to four, and row two holds as many letters as fit under 295 pixels.
        word = "y".repeat(120);
        rows = wrap(em, "Error: " + word);
        assertEquals("Error:", rows[0]);
        assertEquals(word, rows[1] + rows[2] + rows[3]);
        assertTrue(fm.stringWidth(rows[1]) < 295 && fm.stringWidth(rows[1] + "y") >= 295);
    }
}
