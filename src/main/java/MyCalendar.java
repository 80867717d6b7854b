import java.awt.Canvas;
import java.util.Calendar;

	/**
	 * Calendar of the payment dialog, holding today's date. It gives that date's day of the month
	 * as two digits, the form the dialog's Day field takes.
	 */
	class MyCalendar extends Canvas
	{
		private static final long serialVersionUID = -4705813290247815336L;
		Calendar date = Calendar.getInstance();

		public String return_verbose_date()
		{
			int day = date.get(Calendar.DAY_OF_MONTH);
			if(day < 10)
				return "0" + day;
			return "" + day;
		}

		public void remove_calendar()
		{
			setVisible(false);
		}
	}
