/*
 * Checks FXBinder's round trip between controls and a map, running every UI step on the FX thread
 * through Fx.run. graph() builds one control of each kind with default values plus an unidentified
 * field, and changedGraph() alters each identified control, so the two give different maps. The
 * tests cover reading, writing back from either thread, registering and removing a custom adapter,
 * and the dump output. The class runs under a decimal-comma locale, so expected strings such as
 * "rgba(255,0,0,0.5)" show that formatting keeps a decimal point.
 */
package mellera.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fxtest.Fx;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

class FXBinderTest {

	enum Mode { FIRST, SECOND }

	/**
	 * The default locale is captured when the class loads, before the BeforeAll hook replaces it,
	 * so the AfterAll hook can restore it.
	 */
	private static final Locale LOCALE = Locale.getDefault();

	// A locale with a decimal comma, in force before FXBinder is first used
	@BeforeAll
	static void commaLocale() {
		Locale.setDefault(Locale.GERMANY);
	}

	@AfterAll
	static void restoreLocale() {
		Locale.setDefault(LOCALE);
	}

	/**
	 * A control with no built-in FXBinder handling whose state lives in a plain field, so only a
	 * registered adapter can read or write it.
	 */
	static class Knob extends Control {
		double turn;
	}

	private static <T extends Control> T id(String id, T control) {
		control.setId(id);
		return control;
	}

	private static VBox graph() {
		ComboBox<Mode> combo = id("combo", new ComboBox<>());
		combo.getItems().setAll(Mode.values());
		combo.setValue(Mode.FIRST);
		// The last TextField has no id, and the expected maps leave it out.
		return new VBox(id("check", new CheckBox()), id("radio", new RadioButton()), id("text", new TextField("a")),
				id("slider", new Slider(0, 100, 10)), combo, id("spinner", new Spinner<Integer>(0, 10, 1)),
				id("colour", new ColorPicker(Color.web("#336699"))), new TextField("no id"));
	}

	private static VBox changedGraph() {
		VBox root = graph();
		((CheckBox) root.lookup("#check")).setSelected(true);
		((RadioButton) root.lookup("#radio")).setSelected(true);
		((TextField) root.lookup("#text")).setText("b");
		((Slider) root.lookup("#slider")).setValue(42);
		((ComboBox<Mode>) root.lookup("#combo")).setValue(Mode.SECOND);
		((Spinner<Integer>) root.lookup("#spinner")).getValueFactory().setValue(7);
		((ColorPicker) root.lookup("#colour")).setValue(Color.web("#ff8000"));
		return root;
	}

	@Test
	void getMapReadsIdentifiedControls() throws Throwable {
		Fx.run(() -> {
			Map<String, Object> map = FXBinder.getMap(changedGraph());
			// These show the stored forms: the combo value as the enum constant's name, the colour
			// as "#rrggbb", the slider as a double and the spinner as an Integer.
			assertEquals(Map.of("check", true, "radio", true, "text", "b", "slider", 42.0, "combo", "SECOND",
					"spinner", 7, "colour", "#ff8000"), map);

			VBox root = new VBox(id("clear", new ColorPicker(Color.rgb(255, 0, 0, 0.5))));
			// A colour with alpha below 1 is stored in rgba form instead of hex.
			assertEquals("rgba(255,0,0,0.5)", FXBinder.getMap(root).get("clear"));
		});
	}

	@Test
	void syncUIWritesTheMapBack() throws Throwable {
		Fx.run(() -> {
			Map<String, Object> map = FXBinder.getMap(changedGraph());
			VBox second = graph();
			// This proves the two maps differ first, so the final equality can only come from
			// syncUI.
			assertNotEquals(map, FXBinder.getMap(second));
			FXBinder.syncUI(map, second);
			assertEquals(map, FXBinder.getMap(second));
		});
	}

	@Test
	void syncUIFromAnotherThreadReturnsWhenDone() throws Throwable {
		AtomicReference<Map<String, Object>> map = new AtomicReference<>();
		AtomicReference<VBox> second = new AtomicReference<>();
		Fx.run(() -> {
			map.set(FXBinder.getMap(changedGraph()));
			second.set(graph());
		});
		// This runs on the test thread and reads the controls straight afterwards, so it expects
		// syncUI to return only once the writes are done.
		FXBinder.syncUI(map.get(), second.get());
		assertEquals(map.get(), FXBinder.getMap(second.get()));
	}

	@Test
	void registeredAdapterIsUsedUntilRemoved() throws Throwable {
		Fx.run(() -> {
			FXBinder.ControlAdapter<Knob, Double> adapter = new FXBinder.ControlAdapter<Knob, Double>() {
				@Override
				public Double getValue(Knob control) { return control.turn; }
				@Override
				public void setValue(Knob control, Double value) { control.turn = value; }
			};
			Knob knob = id("knob", new Knob());
			VBox root = new VBox(knob);
			FXBinder.registerControl(Knob.class, adapter);
			try {
				FXBinder.syncUI(Map.of("knob", 7.0), root);
				assertEquals(7.0, knob.turn);
				assertEquals(Map.of("knob", 7.0), FXBinder.getMap(root));
			} finally {
				// Passing null removes the registration and returns the adapter it replaced; doing
				// this in finally keeps the Knob registration from reaching other tests.
				assertSame(adapter, FXBinder.registerControl(Knob.class, null));
			}
			// Without the adapter, the Knob is skipped even though it has an id.
			assertTrue(FXBinder.getMap(root).isEmpty());
		});
	}

	@Test
	void dumpPrintsEachControl() throws Throwable {
		Fx.run(() -> {
			PrintStream out = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// Output is captured with autoflush on, and System.out is restored in finally even if
			// dump throws.
			System.setOut(new PrintStream(printed, true));
			try {
				FXBinder.dump(new VBox(id("text", new TextField()), new CheckBox()));
			} finally {
				System.setOut(out);
			}
			String text = printed.toString();
			assertTrue(text.contains("text : class javafx.scene.control.TextField"));
			// A control without an id prints as "null", and the container itself is not printed.
			assertTrue(text.contains("null : class javafx.scene.control.CheckBox"));
			assertFalse(text.contains("VBox"));
		});
	}
}
