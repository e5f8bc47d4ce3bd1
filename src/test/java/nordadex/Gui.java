/*
 * Runs the real program against a temporary copy of its settings and instrument files and drives
 * its windows from the test thread. startProgram must come first, because prepare repoints Main's
 * file paths before main reads them. Actions that may open a modal window go through invokeLater
 * (click, menu), so the test thread stays free to answer that window with answer. edt runs code on
 * the event thread and waits for its result. Components are found by name, by button image or
 * through reflection, and waitFor polls each condition for about 30 seconds.
 */
package nordadex;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * Starts the program as Nordadex.main does, on copies of the settings and
 * instruments, and drives its windows.
 */
final class Gui {

    /**
     * The temporary folder made by prepare; null until then.
     */
    static Path work;

    private Gui() {
    }

    // starts the program on a copy of config/nordadex.ini and data/
    static void startProgram() throws Exception {
        prepare();
        start();
    }

    static void prepare() throws IOException {
        // These paths are relative, so tests must run from the project root, where target, config
        // and data are found.
        work = Files.createTempDirectory(Paths.get("target"), "work");
        Files.createDirectories(work.resolve("data"));
        Files.copy(Paths.get("config/nordadex.ini"), work.resolve("nordadex.ini"));
        Files.copy(Paths.get("data/Echo.ini"), work.resolve("data/Echo.ini"));
        // These are set before start, so the program reads and writes the copies and never the
        // project's own files.
        Main.NordadexIni = work.resolve("nordadex.ini").toString();
        Main.dataDirectory = work.resolve("data").toString();
    }

    static void start() throws Exception {
        Nordadex.main(new String[0]);
        waitFor(() -> Main.getScriptPanel() != null && Main.getScriptPanel().isShowing());
    }

    // writes an instrument definition into the test's data folder
    static void instrument(String name, String definition) throws IOException {
        Files.writeString(work.resolve("data").resolve(name + ".ini"), definition);
    }

    static String read(String path) throws IOException {
        return Files.readString(Paths.get(path));
    }

    static <T> T edt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                // Checked exceptions from the call are wrapped unchecked, and invokeAndWait
                // reports them to the caller as an InvocationTargetException. It must not be
                // called from the event thread itself.
                throw new IllegalStateException(ex);
            }
        });
        return result.get();
    }

    // clicks without waiting, as a dialog it opens may wait for an answer
    static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 300 tries 100 ms apart give a condition about 30 seconds before the test fails.
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }

    // chooses a menu item, or presses a menu that acts by itself (Config)
    static void menu(String text) throws Exception {
        JMenuBar bar = edt(() -> ((JFrame) SwingUtilities.getWindowAncestor(Main.getScriptPanel())).getJMenuBar());
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            if (menu.getText().equals(text)) {
                // A top-level menu that acts by itself has no item to click, so a synthetic press
                // is handed straight to its mouse listeners on the event thread. A menu's own
                // title is checked before its items.
                MouseEvent press = new MouseEvent(menu, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
                SwingUtilities.invokeLater(() -> {
                    for (MouseListener listener : menu.getMouseListeners()) {
                        listener.mousePressed(press);
                    }
                });
                return;
            }
            for (int j = 0; j < menu.getItemCount(); j++) {
                // getItem gives null for a separator, which is skipped.
                if (menu.getItem(j) != null && menu.getItem(j).getText().equals(text)) {
                    click(menu.getItem(j));
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no menu " + text);
    }

    // the dialog the program opened last
    static <T> T dialog(Class<T> type) throws Exception {
        // Waits until Main.dialogActive is of the asked type and showing, so the returned dialog
        // is ready to use.
        waitFor(() -> type.isInstance(Main.dialogActive) && ((Window) Main.dialogActive).isShowing());
        return type.cast(Main.dialogActive);
    }

    // waits for a showing window of a type, presses its button showing a word and returns its text
    static String answer(Class<? extends Window> type, String word) throws Exception {
        AtomicReference<Window> found = new AtomicReference<>();
        waitFor(() -> {
            // If several windows of the type are showing, the last one in getWindows order is
            // kept.
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    found.set(window);
                }
            }
            return found.get() != null;
        });
        Window window = found.get();
        // The labels are read before the button is pressed, while the window still holds them.
        String text = edt(() -> texts(window));
        click(button(window, word));
        waitFor(() -> !window.isShowing());
        return text;
    }

    // the button whose image shows a word, e.g. "Save" for button-Save-100x30-up.png
    static AbstractButton button(Container container, String word) {
        for (Component component : all(container)) {
            if (component instanceof AbstractButton && ((AbstractButton) component).getIcon() instanceof ImageIcon
                    && ((ImageIcon) ((AbstractButton) component).getIcon()).getDescription().contains("/button-" + word + "-")) {
                return (AbstractButton) component;
            }
        }
        throw new IllegalArgumentException("no button " + word);
    }

    static <T extends Component> T named(Container container, String name) {
        for (Component component : all(container)) {
            if (name.equals(component.getName())) {
                // Because the cast is unchecked, a wrong type fails only at the caller's
                // assignment. An address row gives all four fields the same name, so its first
                // octet is the one returned.
                return (T) component;
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // A Class as owner reads a static field; otherwise an instance field is read. The search
        // starts at the owner's class and moves up each superclass until one declares the name.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException ex) {
                type = type.getSuperclass();
                if (type == null) {
                    throw ex;
                }
            }
        }
    }

    private static String texts(Container container) {
        StringBuilder text = new StringBuilder();
        for (Component component : all(container)) {
            // Only label text is gathered, one label per line; a label with no text is skipped.
            if (component instanceof JLabel && ((JLabel) component).getText() != null) {
                text.append(((JLabel) component).getText()).append('\n');
            }
        }
        return text.toString();
    }

    static java.util.List<Component> all(Container container) {
        java.util.List<Component> components = new java.util.ArrayList<>();
        // The walk is depth-first, each parent before its children. Every Swing component is a
        // Container, so the walk reaches all nested fields.
        for (Component component : container.getComponents()) {
            components.add(component);
            if (component instanceof Container) {
                components.addAll(all((Container) component));
            }
        }
        return components;
    }
}
