/*
 * Builds a window in which FXBinder's save and restore cover a custom control. The adapter
 * registered at start, together with the id "position", puts the slider's current value into the
 * saved map beside the plain controls. Save stores one snapshot of everything under root, and
 * Restore applies the latest snapshot. The Lock box and the buttons have no ids, so they are
 * neither saved nor restored.
 */
package example;

import java.util.Map;

import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.StringConverter;
import mellera.util.FXBinder;
import mellera.util.NodeGroup;
import net.milenix.control.mediaslider.MediaSlider;

/**
 * The library's example: a MediaSlider over three minutes in milliseconds, and a few identified
 * controls that "Save" reads into a map with FXBinder and "Restore" writes back. "Lock" disables
 * them together through a NodeGroup.
 */
public class MediaSliderExample extends Application {

	enum Speed { SLOW, NORMAL, FAST }

	private Map<String, Object> saved;

	@Override
	public void start(Stage stage) {
		// MediaSlider is not one of FXBinder's built-in types: its value is bound through an adapter.
		FXBinder.registerControl(MediaSlider.class, new FXBinder.ControlAdapter<MediaSlider, Object>() {
			@Override
			public Object getValue(MediaSlider control) { return control.getValue(); }
			@Override
			public void setValue(MediaSlider control, Object value) { control.setValue(((Number) value).doubleValue()); }
		});

		// The arguments are min, max, low, high and value: a range of 0 to 180000 ms, a selection
		// from 30000 to 150000, and a position of 60000.
		MediaSlider slider = new MediaSlider(0, 180000, 30000, 150000, 60000);
		slider.setId("position");
		slider.setMajorTickUnit(30000);
		// With a major unit of 30000, two minor ticks give three divisions, which places a tick
		// every 10000 ms.
		slider.setMinorTickCount(2);
		slider.setShowTickMarks(true);
		slider.setShowTickLabels(true);
		slider.setLabelFormatter(new StringConverter<Number>() {
			@Override
			public String toString(Number millis) {
				// For example, 95000 ms becomes 95 s, which prints as "1:35".
				long secs = millis.longValue() / 1000;
				return String.format("%d:%02d", secs / 60, secs % 60);
			}
			@Override
			public Number fromString(String text) { return null; }
		});

		TextField title = new TextField("Untitled");
		title.setPrefColumnCount(10);
		title.setId("title");
		CheckBox loop = new CheckBox("Loop");
		loop.setId("loop");
		ComboBox<Speed> speed = new ComboBox<>();
		speed.getItems().setAll(Speed.values());
		speed.setValue(Speed.NORMAL);
		speed.setId("speed");
		Spinner<Integer> volume = new Spinner<>(0, 100, 80);
		volume.setId("volume");
		ColorPicker colour = new ColorPicker();
		colour.setId("colour");

		CheckBox lock = new CheckBox("Lock");
		// Lock stays outside the group, so it remains enabled and can undo the lock.
		NodeGroup group = new NodeGroup(title, loop, speed, volume, colour);
		group.disableProperty().bind(lock.selectedProperty());

		VBox root = new VBox(12);
		Button save = new Button("Save");
		save.setOnAction(e -> {
			// Unidentified nodes, such as the lock box and the HBoxes, do not appear in the map.
			saved = FXBinder.getMap(root);
			System.out.println(saved);
		});
		Button restore = new Button("Restore");
		restore.setOnAction(e -> {
			// Pressing Restore before any Save does nothing.
			if (saved != null) {
				FXBinder.syncUI(saved, root);
			}
		});

		root.setPadding(new Insets(12));
		root.getChildren().addAll(slider, new HBox(8, title, loop, speed, volume, colour), new HBox(8, lock, save, restore));
		stage.setTitle("MediaSlider example");
		stage.setScene(new Scene(root, 760, 160));
		stage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
