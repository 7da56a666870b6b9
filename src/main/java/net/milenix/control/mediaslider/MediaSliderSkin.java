/*
 * Draws the slider and turns mouse input into value changes. The constructor builds the child
 * nodes, installs the mouse handlers and registers the listeners. layoutChildren records
 * trackStart and trackLength. valueAt uses them to map a pointer position to a value, and
 * positionOf uses them to map a value to a position. Because only layout sets them, both mappings
 * read zero until the first layout has run. Changes to the range, ticks or formatter rebuild the
 * axis through updateTicks, while changes to the three values only request a new layout.
 */
package net.milenix.control.mediaslider;

import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Side;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.SkinBase;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

/**
 * The horizontal skin of MediaSlider: a track, the range bar between the low and the high thumb,
 * the low, high and value thumbs, and, while they are turned on, tick marks and labels under the
 * track. The thumbs are centred on their values, so the track's usable length is its width less
 * one thumb.
 */
public class MediaSliderSkin extends SkinBase<MediaSlider> {

	private final StackPane track = new StackPane();
	private final StackPane rangeBar = new StackPane();
	private final StackPane lowThumb = new StackPane();
	private final StackPane highThumb = new StackPane();
	private final StackPane valueThumb = new StackPane();
	/**
	 * Used only as a row of ticks and labels; its bounds are copied from the control's min and max
	 * because auto-ranging is off.
	 */
	private final NumberAxis tickLine = new NumberAxis();

	/**
	 * Both are in the control's local coordinates: trackStart is where min lies, and trackLength
	 * is the pixel span from min to max.
	 */
	private double trackStart;
	private double trackLength;
	// Distance in value units between the pointer and the dragged thumb's value at the press.
	private double dragOffset;

	public MediaSliderSkin(MediaSlider control) {
		super(control);
		track.getStyleClass().setAll("track");
		rangeBar.getStyleClass().setAll("range-bar");
		lowThumb.getStyleClass().setAll("thumb", "low-thumb");
		highThumb.getStyleClass().setAll("thumb", "high-thumb");
		valueThumb.getStyleClass().setAll("value-thumb");
		tickLine.setAutoRanging(false);
		tickLine.setAnimated(false);
		tickLine.setSide(Side.BOTTOM);
		// This order is the painting order, so the axis lies behind everything and the value thumb
		// is drawn above the low and high thumbs and receives the press where they overlap.
		getChildren().addAll(tickLine, track, rangeBar, lowThumb, highThumb, valueThumb);

		// The text is asked for each time the tooltip shows, so it follows the range and a supplier
		// set later is used.
		Tooltip durationTooltip = new Tooltip();
		durationTooltip.setOnShowing(e -> durationTooltip.setText(control.getDurationTooltipSupplier().get()));
		Tooltip.install(rangeBar, durationTooltip);

		// A press on the track or the range bar sends the value straight to the pointer, passing
		// through adjustValue.
		EventHandler<MouseEvent> press = e -> control.adjustValue(valueAt(e));
		track.setOnMousePressed(press);
		rangeBar.setOnMousePressed(press);
		// All three thumbs share the one dragOffset field, which works because a single pointer
		// drags one thumb at a time.
		dragWith(lowThumb, control.lowValueChangingProperty(), control::getLowValue, control::adjustLowValue);
		dragWith(highThumb, control.highValueChangingProperty(), control::getHighValue, control::adjustHighValue);
		dragWith(valueThumb, control.valueChangingProperty(), control::getValue, control::adjustValue);

		// These changes alter what the axis shows, so it is rebuilt; the value properties below
		// only move nodes and therefore need just a layout.
		Consumer<ObservableValue<?>> ticks = o -> updateTicks();
		registerChangeListener(control.minProperty(), ticks);
		registerChangeListener(control.maxProperty(), ticks);
		registerChangeListener(control.majorTickUnitProperty(), ticks);
		registerChangeListener(control.minorTickCountProperty(), ticks);
		registerChangeListener(control.showTickMarksProperty(), ticks);
		registerChangeListener(control.showTickLabelsProperty(), ticks);
		registerChangeListener(control.labelFormatterProperty(), ticks);
		Consumer<ObservableValue<?>> layout = o -> control.requestLayout();
		registerChangeListener(control.lowValueProperty(), layout);
		registerChangeListener(control.highValueProperty(), layout);
		registerChangeListener(control.valueProperty(), layout);
		// Run once here so the axis matches the initial settings before any property changes.
		updateTicks();
	}

	/**
	 * The changing property is true from the press to the release; each drag moves the value
	 * through the control's adjust method, so snapping and clamping apply.
	 */
	private void dragWith(StackPane thumb, BooleanProperty changing, DoubleSupplier current, DoubleConsumer adjust) {
		thumb.setOnMousePressed(e -> {
			changing.set(true);
			// The offset stops the thumb jumping to the pointer: if the value is 20 and the press
			// maps to 23, the offset is 3, and a drag that maps to 50 adjusts the value to 47.
			dragOffset = valueAt(e) - current.getAsDouble();
		});
		thumb.setOnMouseDragged(e -> adjust.accept(valueAt(e) - dragOffset));
		thumb.setOnMouseReleased(e -> changing.set(false));
	}

	private void updateTicks() {
		MediaSlider slider = getSkinnable();
		// A hidden axis also makes tickHeight zero, so the layout reserves no room under the
		// track.
		tickLine.setVisible(slider.isShowTickMarks() || slider.isShowTickLabels());
		tickLine.setLowerBound(slider.getMin());
		tickLine.setUpperBound(slider.getMax());
		tickLine.setTickUnit(slider.getMajorTickUnit());
		// The axis counts the divisions between two major ticks, the slider the ticks.
		tickLine.setMinorTickCount(Math.max(slider.getMinorTickCount(), 0) + 1);
		tickLine.setTickMarkVisible(slider.isShowTickMarks());
		tickLine.setMinorTickVisible(slider.isShowTickMarks());
		tickLine.setTickLabelsVisible(slider.isShowTickLabels());
		tickLine.setTickLabelFormatter(slider.getLabelFormatter());
		// Turning the axis on or off changes the preferred height, so the control is laid out
		// again.
		slider.requestLayout();
	}

	private double valueAt(MouseEvent e) {
		MediaSlider slider = getSkinnable();
		double x = slider.sceneToLocal(e.getSceneX(), e.getSceneY()).getX();
		// This is the inverse of positionOf: with trackStart 10, trackLength 200, min 0 and max
		// 100, a pointer at x 110 gives (100 / 200) * 100 = 50.
		return slider.getMin() + (x - trackStart) / trackLength * (slider.getMax() - slider.getMin());
	}

	private double positionOf(double value) {
		MediaSlider slider = getSkinnable();
		double span = slider.getMax() - slider.getMin();
		// When the span is empty or inverted, every value sits at trackStart instead of dividing
		// by zero.
		return trackStart + (span > 0 ? (value - slider.getMin()) / span * trackLength : 0);
	}

	private double thumbWidth() {
		// Only the low and high thumbs count here; the value thumb's width does not affect the
		// track margins.
		return snapSizeX(Math.max(lowThumb.prefWidth(-1), highThumb.prefWidth(-1)));
	}

	private double rowHeight() {
		return snapSizeY(Math.max(Math.max(lowThumb.prefHeight(-1), highThumb.prefHeight(-1)), valueThumb.prefHeight(-1)));
	}

	private double tickHeight() {
		return tickLine.isVisible() ? snapSizeY(tickLine.prefHeight(-1)) : 0;
	}

	@Override
	protected void layoutChildren(double x, double y, double w, double h) {
		double rowHeight = rowHeight();
		// The thumb row and the axis are centred together vertically; the max with 0 stops the row
		// rising above y when the content is taller than h.
		double top = y + Math.max(0, (h - rowHeight - tickHeight()) / 2);
		double centre = top + rowHeight / 2;
		double thumbWidth = thumbWidth();
		// For example, with w 300 and thumbs 20 wide, min is centred at x + 10 and max at x + 290,
		// so trackLength is 280.
		trackStart = x + thumbWidth / 2;
		trackLength = Math.max(0, w - thumbWidth);

		double trackHeight = snapSizeY(track.prefHeight(-1));
		// The track fills the whole width, including the half-thumb margins at each end.
		track.resizeRelocate(x, centre - trackHeight / 2, w, trackHeight);
		double low = positionOf(getSkinnable().getLowValue());
		double high = positionOf(getSkinnable().getHighValue());
		rangeBar.resizeRelocate(low, centre - trackHeight / 2, high - low, trackHeight);
		centreOn(lowThumb, low, centre);
		centreOn(highThumb, high, centre);
		centreOn(valueThumb, positionOf(getSkinnable().getValue()), centre);
		if (tickLine.isVisible()) {
			// The axis covers only the usable length, so its ticks line up under the thumb
			// centres.
			tickLine.resizeRelocate(trackStart, top + rowHeight, trackLength, tickHeight());
		}
	}

	private void centreOn(StackPane thumb, double x, double y) {
		double w = snapSizeX(thumb.prefWidth(-1));
		double h = snapSizeY(thumb.prefHeight(-1));
		thumb.resizeRelocate(x - w / 2, y - h / 2, w, h);
	}

	@Override
	protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
		// The minimum width leaves room for two thumbs side by side.
		return leftInset + 2 * thumbWidth() + rightInset;
	}

	@Override
	protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
		// The preferred width is a fixed 140 pixels plus the insets.
		return leftInset + 140 + rightInset;
	}

	@Override
	protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
		// The minimum and maximum heights both equal the preferred height, so the control never
		// stretches or shrinks vertically.
		return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
	}

	@Override
	protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
		return topInset + rowHeight() + tickHeight() + bottomInset;
	}

	@Override
	protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
		return getSkinnable().prefHeight(width);
	}
}
