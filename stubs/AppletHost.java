/*
 * Stand-in for the browser's applet host (the Java plug-in), which no longer runs on Java 17. It
 * does the host's part and no more: it puts Query in a Frame, hands it an AppletStub and an
 * AppletContext, and calls init() and start(). Status messages and the pages the applet asks for
 * are printed, one line each, to standard output.
 *
 * Run from the project root, after `mvn -q compile`:
 *   java -cp target/classes stubs/AppletHost.java <codebase-url> [name=value ...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppletHost implements AppletStub, AppletContext
{
	public final Frame frame = new Frame("Query");
	public final Query query = new Query();
	/** The lines printed so far, for tests to read. */
	public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
	private final URL base;
	private final Map<String, String> params = new HashMap<String, String>();
	private boolean active = false;

	public static void main(String[] args) throws MalformedURLException
	{
		String[] params = new String[args.length - 1];
		System.arraycopy(args, 1, params, 0, params.length);
		start(args[0], params);
	}

	/** Creates the hosted Query: added to the frame, init(), the frame shown, start(). */
	public static AppletHost start(String codebase, String... params) throws MalformedURLException
	{
		AppletHost host = new AppletHost(new URL(codebase), params);
		host.query.setStub(host);
		host.frame.add(host.query);
		host.frame.setSize(530, 450);
		host.frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				host.query.stop();
				host.query.destroy();
				System.exit(0);
			}
		});
		host.query.init();
		host.frame.setVisible(true);
		host.active = true;
		host.query.start();
		return host;
	}

	private AppletHost(URL base, String[] args)
	{
		this.base = base;
		for(String arg : args)
			params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
	}

	private void print(String line)
	{
		lines.add(line);
		System.out.println(line);
	}

	// AppletStub
	public boolean isActive() { return active; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { frame.setSize(width, height); }

	// AppletContext
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public void showStatus(String status) { print("status: " + status); }
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target) { print("showDocument " + target + " " + url); }
	/**
	 * Always null here, where the browser's host returns a playable clip for the URL.
	 */
	public AudioClip getAudioClip(URL url) { return null; }
	/**
	 * Returns Query for any name, where the browser's host returns null for a name it does not
	 * hold.
	 */
	public Applet getApplet(String name) { return query; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(List.<Applet>of(query)); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.<String>emptyIterator(); }
}
