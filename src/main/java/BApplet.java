import java.applet.Applet;
import java.awt.Component;

	/**
	 * Base of the applets. On a null layout, addObject places each child by absolute pixel bounds.
	 */
	public class BApplet extends Applet
	{
		private static final long serialVersionUID = 6218937466104958271L;

		public void addObject(Component ct, int left, int top, int width, int height)
		{
			ct.setVisible(false);
			add(ct);
			ct.setBounds(left,top,width,height);
			ct.setVisible(true);
		}
	}
