/*
 * Tests MediaSlider's own rules on the FX thread. The constructor's argument order is covered,
 * along with how setters keep low, value and high in order within min and max, and how bound
 * properties ignore setters. Clamping and tick snapping in the adjust methods, block increments,
 * the empty-range case, the duration tooltip text and the CSS-styleable properties are also
 * checked. The tests need no skin; the CSS test is the only one that puts the slider in a scene.
 */
package net.milenix.control.mediaslider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import fxtest.Fx;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;

class MediaSliderTest {

	private static void assertValues(MediaSlider slider, double min, double max, double low, double high, double value) {
		assertEquals(min, slider.getMin());
		assertEquals(max, slider.getMax());
		assertEquals(low, slider.getLowValue());
		assertEquals(high, slider.getHighValue());
		assertEquals(value, slider.getValue());
	}

	@Test
	void constructorKeepsItsArguments() throws Throwable {
		Fx.run(() -> {
			// The order is min, max, low, high and value; non-round and all-negative values are
			// kept unchanged.
			assertValues(new MediaSlider(0, 200000, 10000, 100500, 50000), 0, 200000, 10000, 100500, 50000);
			assertValues(new MediaSlider(-100, -10, -80, -20, -50), -100, -10, -80, -20, -50);
		});
	}

	@Test
	void settersKeepTheValuesInOrder() throws Throwable {
		Fx.run(() -> {
			MediaSlider slider = new MediaSlider(0, 100, 20, 40, 30);
			slider.setLowValue(60);
			// Low set above high stops at high (40), and value is pulled up to stay between them.
			assertValues(slider, 0, 100, 40, 40, 40);

			slider = new MediaSlider(0, 100, 20, 40, 30);
			slider.setValue(90);
			// The value is held within [low, high]: 90 becomes 40 and -5 becomes 20.
			assertEquals(40, slider.getValue());
			slider.setValue(-5);
			assertEquals(20, slider.getValue());

			slider = new MediaSlider(50, 100, 60, 80, 70);
			slider.setMax(20);
			// A max below min pulls min, and every value with it, down to 20.
			assertValues(slider, 20, 20, 20, 20, 20);
		});
	}

	@Test
	void boundPropertyIgnoresItsSetter() throws Throwable {
		Fx.run(() -> {
			MediaSlider slider = new MediaSlider(0, 100, 20, 80, 50);
			slider.valueProperty().bind(new SimpleDoubleProperty(30));
			slider.setValue(60);
			// A bound property keeps its bound value, and calling the setter throws nothing.
			assertEquals(30, slider.getValue());
			slider.lowValueProperty().bind(new SimpleDoubleProperty(10));
			slider.setLowValue(25);
			assertEquals(10, slider.getLowValue());
		});
	}

	@Test
	void adjustmentsClampAndSnap() throws Throwable {
		Fx.run(() -> {
			MediaSlider slider = new MediaSlider(0, 100, 20, 80, 50);
			slider.adjustLowValue(-30);
			assertEquals(0, slider.getLowValue());
			slider.adjustHighValue(130);
			assertEquals(100, slider.getHighValue());

			slider.setSnapToTicks(true);
			slider.adjustLowValue(20);
			// The expected values lie on multiples of 6.25: 20 goes to 18.75 (1.25 away, against 5
			// to 25), 61 goes to 62.5, and 44 goes to 43.75.
			assertEquals(18.75, slider.getLowValue());
			slider.adjustHighValue(61);
			assertEquals(62.5, slider.getHighValue());
			slider.adjustValue(44);
			assertEquals(43.75, slider.getValue());
		});
	}

	@Test
	void incrementsMoveByBlockIncrement() throws Throwable {
		Fx.run(() -> {
			MediaSlider slider = new MediaSlider(0, 100, 20, 80, 50);
			slider.incrementLowValue();
			slider.decrementHighValue();
			// The default step is 10: low moves from 20 to 30 and high from 80 to 70.
			assertValues(slider, 0, 100, 30, 70, 50);
			slider.setBlockIncrement(5);
			slider.decrementLowValue();
			slider.incrementHighValue();
			assertValues(slider, 0, 100, 25, 75, 50);
		});
	}

	@Test
	void adjustValueDoesNothingOnAnEmptyRange() throws Throwable {
		Fx.run(() -> {
			MediaSlider slider = new MediaSlider(0, 100, 60, 60, 60);
			slider.setSnapToTicks(true);
			AtomicInteger changes = new AtomicInteger();
			// The invalidation listener counts every notification, so zero means the value was not
			// touched at all.
			slider.valueProperty().addListener(o -> changes.incrementAndGet());
			slider.adjustValue(90);
			assertEquals(0, changes.get());
			// A major tick unit of 0 is rejected with an IllegalArgumentException.
			assertThrows(IllegalArgumentException.class, () -> slider.setMajorTickUnit(0));
		});
	}

	@Test
	void durationTooltipShowsTheRange() throws Throwable {
		Fx.run(() -> {
			// 100500 - 10000 = 90500 ms shows as "1:30", with the half second dropped. 3723000 ms
			// is 1 h 2 min 3 s, which shows as "1:2:03", leaving the minutes unpadded.
			assertEquals("Duration: 1:30", new MediaSlider(0, 200000, 10000, 100500, 0).getDurationTooltipSupplier().get());
			assertEquals("Duration: 1:2:03", new MediaSlider(0, 4000000, 0, 3723000, 0).getDurationTooltipSupplier().get());
		});
		// TimeCode needs no FX thread, so this check runs outside Fx.run.
		assertThrows(IllegalArgumentException.class, () -> new TimeCode("02:03"));
	}

	@Test
	void stylesheetSetsTheStyleableProperties() throws Throwable {
		Fx.run(() -> {
			MediaSlider slider = new MediaSlider();
			Scene scene = new Scene(new StackPane(slider));
			// The stylesheet is passed as a base64 data URL, so the test needs no CSS file.
			String css = ".media-slider { -fx-snap-to-ticks: true; -fx-major-tick-unit: 10; "
					+ "-fx-minor-tick-count: 1.7; -fx-block-increment: 5; }";
			scene.getStylesheets().add("data:text/css;base64," + Base64.getEncoder().encodeToString(css.getBytes()));
			scene.getRoot().applyCss();
			assertTrue(slider.isSnapToTicks());
			assertEquals(10, slider.getMajorTickUnit());
			// A fractional count of 1.7 is cut to 1.
			assertEquals(1, slider.getMinorTickCount());
			assertEquals(5, slider.getBlockIncrement());
		});
	}
}
