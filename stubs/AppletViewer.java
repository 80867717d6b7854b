// Stand-in for the host: the browser's Java plug-in, which can't be had here. Given an HTML page
// (a file), it reads the page's applet tag and params, creates the applet class from the
// classpath, runs it in a Frame of the tag's size, and prints what the applet asks the browser to
// show (status line, documents):
//     java -cp target/classes:target/test-classes AppletViewer stubs/pledge.html
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as both the applet's AppletStub and its AppletContext. It reads the tag and the params
 * with the ATTRIBUTE pattern, and it keeps the last status, document and target in fields that the
 * tests read.
 */
public class AppletViewer extends Frame implements AppletStub, AppletContext
{
    private static final long serialVersionUID = 1L;
    static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    Applet applet;
    URL document_base, code_base;
    Hashtable<String,String> params = new Hashtable<String,String>();
    String status;
    URL document;
    String target;

    public AppletViewer(URL page, String html) throws Exception
    {
        super(page.toString());
        document_base = page;
        Hashtable<String,String> tag = attributes(find(html, "applet", 0));
        code_base = new URL(page, tag.getOrDefault("codebase", "."));
        for (int at = 0; (at = html.toLowerCase().indexOf("<param", at)) != -1; at++)
        {
            Hashtable<String,String> param = attributes(find(html, "param", at));
            params.put(param.get("name").toLowerCase(), param.getOrDefault("value", ""));
        }
        applet = (Applet) Class.forName(tag.get("code").replaceAll("\\.class$", ""))
            .getDeclaredConstructor().newInstance();
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(Integer.parseInt(tag.get("width")),
            Integer.parseInt(tag.get("height"))));
        add(applet);
        pack();
        applet.init();
        applet.start();
        setVisible(true);
    }


    public static void main(String[] args) throws Exception
    {
        File page = new File(args[0]);
        new AppletViewer(page.toURI().toURL(), new String(Files.readAllBytes(page.toPath()), "ISO-8859-1"));
    }


    static String find(String html, String name, int from)
    {
        int start = html.toLowerCase().indexOf("<" + name, from);
        return html.substring(start, html.indexOf('>', start));
    }


    static Hashtable<String,String> attributes(String tag)
    {
        Hashtable<String,String> found = new Hashtable<String,String>();
        Matcher m = ATTRIBUTE.matcher(tag);
        while (m.find())
            found.put(m.group(1).toLowerCase(), m.group(3) != null ? m.group(3) :
                m.group(4) != null ? m.group(4) : m.group(5));
        return found;
    }


    public boolean handleEvent(Event evt)
    {
        if (evt.id == Event.WINDOW_DESTROY)
        {
            applet.stop();
            applet.destroy();
            System.exit(0);
        }
        return super.handleEvent(evt);
    }


    // AppletStub
    public boolean isActive()
    {
        // Always true here, whereas a browser marks an applet inactive before start and after
        // stop.
        return true;
    }

    public URL getDocumentBase()
    {
        return document_base;
    }

    public URL getCodeBase()
    {
        return code_base;
    }

    public String getParameter(String name)
    {
        return params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void appletResize(int width, int height)
    {
    }


    // AppletContext: the status line and the documents are printed; the rest is not offered
    public void showStatus(String status)
    {
        this.status = status;
        System.out.println("status: " + status);
    }

    public void showDocument(URL url, String target)
    {
        document = url;
        this.target = target;
        System.out.println("show document: " + url + " in " + target);
    }

    public void showDocument(URL url)
    {
        showDocument(url, "_self");
    }

    public AudioClip getAudioClip(URL url)
    {
        return null;
    }

    public Image getImage(URL url)
    {
        // Null here, unlike a browser, which returns an Image object for the URL.
        return null;
    }

    public Applet getApplet(String name)
    {
        return null;
    }

    public Enumeration<Applet> getApplets()
    {
        // Null here, where a browser's context returns an enumeration that holds at least this
        // applet.
        return null;
    }

    public void setStream(String key, InputStream stream)
    {
    }

    public InputStream getStream(String key)
    {
        return null;
    }

    public Iterator<String> getStreamKeys()
    {
        return null;
    }
}
