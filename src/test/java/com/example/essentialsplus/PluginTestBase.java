package com.example.essentialsplus;

import com.example.essentialsplus.wiki.WikiWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.runelite.client.plugins.StandInLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Starts the plugin as the stand-in launcher does, on a settings file of the test's own, and keeps
 * what it prints.
 */
public abstract class PluginTestBase {
    /**
     * JUnit gives each test a new folder and deletes it afterwards, so settings never leak between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    StandInLauncher launcher;
    EssentialsPlusPlugin plugin;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startPlugin() throws Exception {
        // Set before the launcher is built. restart keeps the property, so the new launcher reads
        // the same file.
        System.setProperty("standin.settings", folder.getRoot() + "/settings.properties");
        stdout = System.out;
        // Autoflush is on. The buffer keeps every line of the test, including output from before a
        // restart.
        System.setOut(new PrintStream(printed, true));
        launcher = new StandInLauncher();
        plugin = launcher.plugin;
    }

    @After
    public void stopPlugin() throws Exception {
        // The launcher stops before stdout is restored, so shutdown output still goes to the
        // buffer.
        launcher.stop();
        System.setOut(stdout);
    }

    void restart() throws Exception {
        // Only the old launcher is stopped; a test that kept a reference to it can still send it
        // commands.
        launcher.stop();
        launcher = new StandInLauncher();
        plugin = launcher.plugin;
    }

    void run(String... commands) throws Exception {
        for (String command : commands) {
            launcher.command(command);
        }
    }

    int printedCount(String text) {
        // The text is matched literally. Limit -1 keeps the trailing empty pieces, so "ab ab"
        // searched for "ab" splits into 3 pieces and counts 2.
        return printed.toString().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    static void onEdt(Runnable task) throws Exception {
        // Blocks until the task has run. Calling it from the Swing thread itself throws an Error.
        SwingUtilities.invokeAndWait(task);
    }

    /**
     * Depth-first, checking the root before its children. Returns the first match, or null.
     */
    static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<WikiWindow> windows(String title) {
        List<WikiWindow> found = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            // Window.getWindows also lists hidden and disposed windows; isShowing filters those
            // out.
            if (window instanceof WikiWindow && window.isShowing() && title.equals(((WikiWindow) window).getTitle())) {
                found.add((WikiWindow) window);
            }
        }
        return found;
    }

    static WikiWindow window(String title) {
        List<WikiWindow> found = windows(title);
        // Fails unless exactly one showing window has the title.
        assertEquals(1, found.size());
        return found.get(0);
    }

    static JEditorPane editor(WikiWindow window) {
        JEditorPane editor = find(window, JEditorPane.class, pane -> true);
        assertNotNull(editor);
        return editor;
    }

    /** Activates a link in the window as a click on it would. */
    static void click(WikiWindow window, String href) throws Exception {
        JEditorPane editor = editor(window);
        // The URL is null and the href is the description, which is what WikiWindow's listener
        // reads.
        onEdt(() -> editor.fireHyperlinkUpdate(
                new HyperlinkEvent(editor, HyperlinkEvent.EventType.ACTIVATED, null, href)));
    }

    /** Lets the client thread, then the Swing thread, finish what was handed to them. */
    void settle() throws Exception {
        run("tick 0");
        onEdt(() -> { });
    }

    JCheckBox checkbox(String label) {
        return find(launcher.clientToolbar.getSidebar(), JCheckBox.class, box -> label.equals(box.getText()));
    }

    /** The window's text as shown, without markup. */
    static String text(WikiWindow window) throws Exception {
        // A one-element array carries the result out of the Swing-thread lambda.
        String[] text = new String[1];
        onEdt(() -> {
            try {
                Document document = editor(window).getDocument();
                text[0] = document.getText(0, document.getLength());
            } catch (BadLocationException e) {
                // Cannot occur for the whole-document range; it is rethrown unchecked if it does.
                throw new IllegalStateException(e);
            }
        });
        return text[0];
    }
}
