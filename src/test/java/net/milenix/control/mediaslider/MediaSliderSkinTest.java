/*
 * Tests the skin inside a real shown stage. shown() builds the control on the FX thread, puts it
 * in a 300 by 80 scene and lays it out, so the skin's pixel mapping exists before the check runs.
 * The stage is hidden afterwards even if the check fails. fire() sends synthetic primary-button
 * events, and centreX measures nodes in scene coordinates, which are the coordinates the skin
 * reads.
 */
package net.milenix.control.mediaslider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import fxtest.Fx;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.NumberAxis;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.StringConverter;

class MediaSliderSkinTest {

	private interface Check {
		void run(MediaSlider slider) throws Exception;
	}

	private static void shown(Supplier<MediaSlider> control, Check check) throws Throwable {
		Fx.run(() -> {
			MediaSlider slider = control.get();
			Stage stage = new Stage();
			stage.setScene(new Scene(new StackPane(slider), 300, 80));
			stage.show();
			try {
				// The skin sets its track position and length only during layout, so mouse events
				// before this would map against zeros.
				stage.getScene().getRoot().layout();
				check.run(slider);
			} finally {
				stage.hide();
			}
		});
	}

	private static void fire(Node target, EventType<MouseEvent> type, double x, double y) {
		// The same x and y serve as both scene and screen coordinates; only the scene ones reach
		// the skin's mapping.
		Event.fireEvent(target, new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, false, null));
	}

	private static double centreX(Node node) {
		Bounds bounds = node.localToScene(node.getBoundsInLocal());
		return bounds.getCenterX();
	}

	@Test
	void draggingTheLowThumbMovesLowValue() throws Throwable {
		// min 0, max 100, low 20, high 80, value 50.
		shown(() -> new MediaSlider(0, 100, 20, 80, 50), slider -> {
			Node thumb = slider.lookup(".low-thumb");
			double x = centreX(thumb);
			double y = thumb.localToScene(thumb.getBoundsInLocal()).getCenterY();

			fire(thumb, MouseEvent.MOUSE_PRESSED, x, y);
			assertTrue(slider.isLowValueChanging());
			// Because the press recorded the offset, a 60-pixel drag must move the thumb centre by
			// 60 pixels; the tolerance of 1 allows for pixel snapping.
			fire(thumb, MouseEvent.MOUSE_DRAGGED, x + 60, y);
			assertTrue(slider.isLowValueChanging());
			assertTrue(slider.getLowValue() > 20);
			// Changing a value only requests a layout, so the test lays out by hand before
			// measuring.
			slider.layout();
			assertEquals(x + 60, centreX(thumb), 1);

			fire(thumb, MouseEvent.MOUSE_RELEASED, x + 60, y);
			assertFalse(slider.isLowValueChanging());
		});
	}

	@Test
	void pressOnTheTrackMovesTheValueThere() throws Throwable {
		shown(() -> new MediaSlider(0, 100, 20, 80, 50), slider -> {
			Node track = slider.lookup(".track");
			double highX = centreX(slider.lookup(".high-thumb"));
			// Only the x coordinate matters, so y is 0; pressing under the high thumb must move
			// the value to about 80.
			fire(track, MouseEvent.MOUSE_PRESSED, highX, 0);
			assertEquals(80, slider.getValue(), 0.5);
		});
	}

	@Test
	void ticksFollowTheControl() throws Throwable {
		shown(() -> {
			MediaSlider control = new MediaSlider();
			control.setShowTickLabels(true);
			control.setLabelFormatter(new StringConverter<Number>() {
				@Override
				public String toString(Number value) { return "t" + value.intValue(); }
				@Override
				public Number fromString(String text) { return null; }
			});
			return control;
		}, slider -> {
			NumberAxis axis = (NumberAxis) slider.lookup(".axis");
			assertTrue(axis.isVisible());
			// The axis count is the slider's minor count plus one, so 4 means the default slider
			// count is 3. The labels from 0 to 100 in steps of 25 follow the default range and
			// major unit.
			assertEquals(4, axis.getMinorTickCount());
			List<String> labels = axis.getChildrenUnmodifiable().stream().filter(n -> n instanceof Text && n.isVisible())
					.map(n -> ((Text) n).getText()).collect(Collectors.toList());
			assertEquals(List.of("t0", "t25", "t50", "t75", "t100"), labels);

			slider.setShowTickLabels(false);
			// Tick marks are off by default, so turning labels off leaves nothing to show and
			// hides the axis.
			assertFalse(axis.isVisible());
		});
	}
}
