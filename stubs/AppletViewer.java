/*
 * Stand-in for the applet viewer that hosted the applet; the JDK no longer ships one.
 * It reads the page's first <applet> tag (code, width, height) and its <param> tags, makes the
 * applet, hands it a stub that answers those params, shows it in a Frame and calls init() and
 * start(); closing the window calls stop() and destroy() and exits. Nothing else.
 *
 * Run: java -cp target/classes stubs/AppletViewer.java PAGE.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer {
  private static final Pattern ATTR =
    Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

  private static Map<String, String> attributes(String tag) {
    Map<String, String> m = new HashMap<>();
    Matcher a = ATTR.matcher(tag);
    while (a.find()) {
      String v = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
      m.put(a.group(1).toLowerCase(), v);
    }
    return m;
  }

  public static void main(String[] args) throws Exception {
    File page = new File(args[0]);
    String html = Files.readString(page.toPath());
    Matcher tag = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet\\s*>").matcher(html);
    if (!tag.find()) {
      throw new IllegalArgumentException("no <applet> tag in " + page);
    }
    Map<String, String> attrs = attributes(tag.group(1));
    Map<String, String> params = new HashMap<>();
    Matcher param = Pattern.compile("(?is)<param\\b([^>]*)>").matcher(tag.group(2));
    while (param.find()) {
      Map<String, String> p = attributes(param.group(1));
      if (p.containsKey("name")) {
        params.put(p.get("name").toLowerCase(), p.get("value"));
      }
    }

    String code = attrs.get("code").replaceAll("\\.class$", "").replace('/', '.');
    Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
    URL document = page.getAbsoluteFile().toURI().toURL();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return document; }
      public URL getCodeBase() { return document; }
      public String getParameter(String name) { return params.get(name.toLowerCase()); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });

    Dimension size = new Dimension(Integer.parseInt(attrs.get("width")),
                                   Integer.parseInt(attrs.get("height")));
    applet.setSize(size);
    applet.setPreferredSize(size);
    Frame frame = new Frame("Applet Viewer: " + code);
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    applet.init();
    frame.pack();
    frame.setVisible(true);
    applet.start();
  }
}
