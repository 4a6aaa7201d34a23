/*
 * Runs each test method of a JUnit 4 class inside a headless MicroEmulator setup on fresh class
 * loaders, so the game's static state starts over for every method. The static block configures
 * the emulator once; run builds a new Loader and runner for each child description, filtered to
 * that one method.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.log.Logger;

/**
 * Runs a test class the way MicroEmulator runs the game: on its Large device, with the game's
 * classes loaded (and rewritten) by a MIDletClassLoader. The test class itself is defined as it
 * is, by a loader that hands the game's classes to that one. Each test method gets new loaders,
 * so it starts from the game's first state.
 */
public class MidletRunner extends Runner {

	static {
		Logger.removeAllAppenders();
		// A context with no window: a NoUiDisplayComponent, no resources served from here, and
		// platform requests refused.
		EmulatorContext context = new EmulatorContext() {
			DisplayComponent display = new NoUiDisplayComponent();

			InputMethod input = new J2SEInputMethod();

			DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

			FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return display;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return null;
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		// --rms memory keeps record stores in memory.
		new Common(context).initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory" })),
				new DeviceEntry("Large", null, "org/microemu/device/large/device.xml", true, false), J2SEDevice.class);
	}

	private final String name;

	private final Description description;

	public MidletRunner(Class test) throws Exception {
		name = test.getName();
		// Only the description is kept; JUnit matches descriptions by name, so run can filter
		// classes loaded by other loaders.
		description = new BlockJUnit4ClassRunner(new Loader().loadClass(name)).getDescription();
	}

	public Description getDescription() {
		return description;
	}

	public void run(RunNotifier notifier) {
		for (int i = 0; i < description.getChildren().size(); i++) {
			Description method = (Description) description.getChildren().get(i);
			try {
				// A new Loader for each method loads the game classes again, with fresh statics.
				BlockJUnit4ClassRunner runner = new BlockJUnit4ClassRunner(new Loader().loadClass(name));
				runner.filter(Filter.matchMethodDescription(method));
				runner.run(notifier);
			} catch (Exception e) {
				// A load error fails only that method, and the loop goes on.
				notifier.fireTestFailure(new Failure(method, e));
			}
		}
	}

	/** Defines the test classes as they are, the game's through MIDletClassLoader's rewriting. */
	static class Loader extends MIDletClassLoader {

		Loader() throws Exception {
			super(MidletRunner.class.getClassLoader());
			addURL(new File("target/classes").toURI().toURL());
			// The newest Loader replaces the one MIDletResourceLoader holds.
			MIDletResourceLoader.classLoader = this;
		}

		/**
		 * Classes already defined here are reused; test classes are defined from their bytes
		 * unchanged, game classes go through findClass and its rewriting, and the rest go to the
		 * parent.
		 */
		protected synchronized Class loadClass(String n, boolean resolve) throws ClassNotFoundException {
			Class c = findLoadedClass(n);
			if (c != null) {
				return c;
			}
			String path = n.replace('.', '/') + ".class";
			// Names starting with MidletRunner, this runner and its Loader included, come from the
			// parent, so the runner and its static setup exist only once.
			if (new File("target/test-classes/" + path).exists() && !n.startsWith("MidletRunner")) {
				byte[] b = read(new File("target/test-classes/" + path));
				// Defining it here makes this loader resolve the test's references, so they reach
				// the rewritten game classes.
				return defineClass(n, b, 0, b.length);
			}
			if (new File("target/classes/" + path).exists()) {
				return findClass(n);
			}
			return getParent().loadClass(n);
		}

		/**
		 * Reads the file in 4096-byte chunks; any error becomes a ClassNotFoundException for the
		 * caller of loadClass.
		 */
		private static byte[] read(File f) throws ClassNotFoundException {
			try {
				InputStream in = new FileInputStream(f);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				return out.toByteArray();
			} catch (Exception e) {
				throw new ClassNotFoundException(f.getName(), e);
			}
		}
	}
}
