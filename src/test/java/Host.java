import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.net.URL;

// Test helper: opens the payments page in the viewer stand-in, against a fresh server stand-in on a
// free port of 127.0.0.1, and plays clicks and keys as AWT hands them to the components.
class Host
{
    PaymentsServer server;
    AppletViewer viewer;
    SPayments applet;

    Host() throws Exception
    {
        server = new PaymentsServer(0, "stubs/payments.txt");
    }

    // opens the page, again if it is open
    SPayments open(String pledge, String params) throws Exception
    {
        if (viewer != null)
            viewer.dispose();
        String html = "<applet code=SPayments.class codebase=\"http://127.0.0.1:" + server.get_port() +
            "/pledge/applet/\" width=450 height=230>\n<param name=PledgeTime value=" + pledge +
            "><param name=KeyFile value=71><param name=UserID value=clerk><param name=ID value=000123>" +
            "<param name=CancelURL value=cancel.html><param name=FinishURL value=finish.html>" + params +
            "</applet>";
        viewer = new AppletViewer(new URL("file:/pages/pledge.html"), html);
        applet = (SPayments) viewer.applet;
        return applet;
    }

    void close()
    {
        viewer.dispose();
        server.server.stop(0);
    }

    // what the server now holds for a pledge, one line a payment
    String read(String pledge)
    {
        return server.answer("READ", pledge, "");
    }

    // a click: the ACTION_EVENT that AWT posts to the button, on the event thread
    static void click(java.awt.Button button) throws Exception
    {
        post(button, new Event(button, Event.ACTION_EVENT, button.getLabel()));
    }

    static void key(Component c, int key) throws Exception
    {
        post(c, new Event(c, 0, Event.KEY_PRESS, 0, 0, key, 0));
    }

    // the window manager's close: WINDOW_CLOSING, which AWT hands on as the 1.0 event WINDOW_DESTROY
    static void close_window(Window w) throws Exception
    {
        EventQueue.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }

    static void post(Component c, Event evt) throws Exception
    {
        EventQueue.invokeAndWait(() -> c.postEvent(evt));
    }

    // a click into a field, as a user gives it the focus; its input method then starts
    static void click_into(Component c) throws Exception
    {
        for (int i = 0; i < 60 && focus_owner() != c; i++)
        {
            c.requestFocus();
            Thread.sleep(50);
        }
    }

    static Component focus_after(Component expected) throws Exception
    {
        for (int i = 0; i < 60 && focus_owner() != expected; i++)
            Thread.sleep(50);
        return focus_owner();
    }

    static Component focus_owner()
    {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    }
}
