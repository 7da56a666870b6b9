/*
 * Implements a slider control with a min..max range, a low and a high thumb inside it, and a value
 * kept between the thumbs. Min, max, lowValue, highValue and value each rerun adjustValues when
 * they change, which clamps the thumbs into the range, stops low from passing high, and then
 * clamps value into [low, high]; min and max drag each other along when they cross. The adjust,
 * increment and decrement methods clamp a requested position and snap it to the tick grid before
 * setting it. Tick, snapping, increment and label settings are CSS-styleable properties built from
 * one shared factory.
 */
package net.milenix.control.mediaslider;

import java.util.List;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.DoublePropertyBase;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.css.StyleableProperty;
import javafx.css.StyleablePropertyFactory;
import javafx.scene.AccessibleAttribute;
import javafx.scene.AccessibleRole;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.StringConverter;

public class MediaSlider extends ControlsFXControl {

	private static final StyleablePropertyFactory<MediaSlider> FACTORY = new StyleablePropertyFactory<MediaSlider>(
			Control.getClassCssMetaData());
	private static final String DEFAULT_STYLE_CLASS = "media-slider";
	
	/**
	 * Default tooltip text is the span between the thumbs, read as milliseconds and truncated to a
	 * long, e.g. low 1000 and high 4500 give TimeCode.fromMillis(3500).
	 */
	Supplier<String> durationTooltipSupplier = () -> "Duration: "+TimeCode.fromMillis((long) (getHighValue()-getLowValue())).toShortString(); 
	
	public MediaSlider() {
		this(0, 100, 0, 100, 0);
	}

	public MediaSlider(double min, double max, double value) {
		// Starts the thumbs at the ends of the range, so only value lies inside it.
		this(min, max, min, max, value);
	}	
	
	/**
	 * The range is set before the thumbs and the value last, so each is corrected against bounds
	 * already in place. Max and min adjust each other, so either may be set first. Low is set again
	 * once high is in place, as the first set may have been pulled down to the old high value;
	 * adjustValues makes one final pass.
	 */
	public MediaSlider(double min, double max, double lowValue, double highValue, double value) {
		// setAll drops every other style class, leaving only this one for the stylesheet's
		// selectors.
		getStyleClass().setAll(DEFAULT_STYLE_CLASS);

		setAccessibleRole(AccessibleRole.SLIDER);

		setMax(max);
		setMin(min);
		setLowValue(lowValue);
		setHighValue(highValue);
		// E.g. for MediaSlider(0, 200, 150, 180, 160), high is still its initial 100 at the first
		// call, so low lands at 100; this second call, made after high became 180, restores 150.
		setLowValue(lowValue);
		setValue(value);
		adjustValues();
	}
	
	
	public Supplier<String> getDurationTooltipSupplier() {
		return durationTooltipSupplier;
	}
	
	public void setDurationTooltipSupplier(Supplier<String> durationTooltipSupplier) {
		this.durationTooltipSupplier = durationTooltipSupplier;
	}
	
	@Override
	public String getUserAgentStylesheet() {
		return getUserAgentStylesheet(MediaSlider.class, "mediaslider.css");
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new MediaSliderSkin(this);
	}

	/**
	 * Ignored without error while the property is bound, as are setLowValue and setHighValue;
	 * setMin and setMax have no such guard.
	 */
	public final void setValue(double value) { 
		if (!valueProperty().isBound()) {
			valueProperty().set(value); 
		}
	}

	public final double getValue() { 
		// Returns 0 until valueProperty has first been called and created the property.
		return value == null ? 0 : value.get(); 
	}
	
	private DoubleProperty value;

	public final DoubleProperty valueProperty() {
		if (value == null) {
			value = new DoublePropertyBase(0) { 

				// Setting value outside the thumbs sets it again from here through adjustValues,
				// e.g. low 20, high 60 and setValue(75) end with value 60; it also tells
				// accessibility clients the value changed.
				@Override protected void invalidated() {
					adjustValues();
					notifyAccessibleAttributeChanged(AccessibleAttribute.VALUE);
				}

				@Override public Object getBean() { return MediaSlider.this; }
				@Override public String getName() { return "value"; }
			};
		}
		return value;
	}

	private BooleanProperty valueChanging;

	public final BooleanProperty valueChangingProperty() {
		if (valueChanging == null) {
			valueChanging = new SimpleBooleanProperty(this, "valueChanging", false);
		}
		return valueChanging;
	}

	void setValueChanging(boolean value) {
		valueChangingProperty().set(value);
	}

	public boolean isValueChanging() {
		return valueChanging == null ? false : valueChanging.get();
	}


	
	/**
	 * The new low value of the controls range.
	 */
	public final DoubleProperty lowValueProperty() { 
		return lowValue; 
	}
	
	private DoubleProperty lowValue = new SimpleDoubleProperty(this, "lowValue", 0) {
		// Each change reruns adjustValues, which may overwrite it at once, e.g. low 80 with high
		// 60 becomes 60.
		@Override protected void invalidated() {
			adjustValues();
		}
	};
	
	public final void setLowValue(double value) { 
		if (!lowValueProperty().isBound()) {
			lowValueProperty().set(value); 
		}
	}
	
	/**
	 * The current low value of the control's range.
	 */
	public final double getLowValue() { 
		return lowValue != null ? lowValue.get() : 0; 
	}
	
	private BooleanProperty lowValueChanging;

	public final BooleanProperty lowValueChangingProperty() {
		if (lowValueChanging == null) {
			lowValueChanging = new SimpleBooleanProperty(this, "lowValueChanging", false);
		}
		return lowValueChanging;
	}

	public final void setLowValueChanging(boolean value) {
		lowValueChangingProperty().set(value);
	}

	public final boolean isLowValueChanging() {
		return lowValueChanging == null ? false : lowValueChanging.get();
	}
	
	
	/**
	 * The new high value of the controls range.
	 */
	public final DoubleProperty highValueProperty() { 
		return highValue; 
	}
	
	private DoubleProperty highValue = new SimpleDoubleProperty(this, "highValue", 100) {
		@Override protected void invalidated() {
			adjustValues();
		}

		@Override public Object getBean() { return MediaSlider.this; }
		@Override public String getName() { return "highValue"; }
	};
	
	public final void setHighValue(double value) { 
		if (!highValueProperty().isBound()) {
			highValueProperty().set(value); 
		}
	}
	
	/**
	 * The current high value of the control's range.
	 */
	public final double getHighValue() { 
		return highValue != null ? highValue.get() : 100; 
	}
	
	private BooleanProperty highValueChanging;

	public final BooleanProperty highValueChangingProperty() {
		if (highValueChanging == null) {
			highValueChanging=new SimpleBooleanProperty(this, "highValueChanging", false);
		}
		return highValueChanging;
	}

	public final void setHighValueChanging(boolean value) {
		highValueChangingProperty().set(value);
	}

	public final boolean isHighValueChanging() {
		return highValueChanging == null ? false : highValueChanging.get();
	}

	/**
	 * A plain property, not styleable from CSS, exposed under the name labelFormatter.
	 */
	private final ObjectProperty<StringConverter<Number>> tickLabelFormatter= new SimpleObjectProperty<StringConverter<Number>>();

	public final StringConverter<Number> getLabelFormatter() {
		return tickLabelFormatter.get();
	}

	public final void setLabelFormatter(final StringConverter<Number> value) {
		tickLabelFormatter.set(value);
	}

	public final ObjectProperty<StringConverter<Number>> labelFormatterProperty() {
		return tickLabelFormatter;
	}
	
	/**
	 * Moves the low thumb by one block increment (10 by default), e.g. 30 to 40, clamped and
	 * snapped by adjustLowValue.
	 */
	public void incrementLowValue() {
		adjustLowValue(getLowValue() + getBlockIncrement());
	}

	public void decrementLowValue() {
		adjustLowValue(getLowValue() - getBlockIncrement());
	}

	public void incrementHighValue() {
		adjustHighValue(getHighValue() + getBlockIncrement());
	}

	public void decrementHighValue() {
		adjustHighValue(getHighValue() - getBlockIncrement());
	}
	
	public void adjustValue(double newValue) {
		final double low = getLowValue();
		final double high = getHighValue();
		// If the thumb span is empty or inverted, nothing moves. Snapping comes after the clamp
		// and may land outside [low, high], but the value property's invalidation then pulls it
		// back inside.
		if (high <= low) return;
		newValue = newValue < low ? low : newValue;
		newValue = newValue > high ? high : newValue;
		setValue(snapValueToTicks(newValue)); 
	}


	public void adjustLowValue(double newValue) {
		final double minValue = getMin();
		final double maxValue = getMax();
		// Returns without change if the range is empty or inverted. E.g. on 0..100 a request of
		// 130 becomes 100 and is snapped; if that passes high, adjustValues then pulls low down to
		// high.
		if (maxValue <= minValue) return;
		// Ajustement de la valeur pour respecter les limites de la plage.
		newValue = newValue >= minValue ? newValue : minValue;
		newValue = newValue <= maxValue ? newValue : maxValue;
		// Changement de la valeur approximative du curseur, ajustée en fonction 
		// des éventuelles graduations définies. 
		setLowValue(snapValueToTicks(newValue)); 
	}

	public void adjustHighValue(double newValue) {
		final double minValue = getMin();
		final double maxValue = getMax();
		// Same clamping as adjustLowValue; a result below low drags low down to it through
		// adjustValues.
		if (maxValue <= minValue) return;
		// Ajustement de la valeur pour respecter les limites de la plage.
		newValue = newValue >= minValue ? newValue : minValue;
		newValue = newValue <= maxValue ? newValue : maxValue;
		// Changement de la valeur approximative du curseur, ajustée en fonction 
		// des éventuelles graduations définies. 
		setHighValue(snapValueToTicks(newValue)); 
	}
	
	public final void setMax(double value) { 
		maxProperty().set(value);
	}
	
	public final double getMax() { 
		return max == null ? 100 : max.get(); 
	}
	
	private DoubleProperty max;
	
	public final DoubleProperty maxProperty() {
		if (max == null) {
			max = new DoublePropertyBase(100) { 

				@Override protected void invalidated() {
					// If max falls below min, min follows it, e.g. min 50 with setMax(20) gives
					// min 20; min's own check then finds min equal to max and sets nothing back.
					if (get() < getMin()) {
						setMin(get());
					}
					adjustValues();
				}

				@Override public Object getBean() { 
					return MediaSlider.this;
				}

				@Override public String getName() { 
					return "max";
				}
			};
		}
		return max;
	}
	
	public final void setMin(double value) { 
		minProperty().set(value); 
	}
	
	public final double getMin() { 
		return min == null ? 0 : min.get(); 
	}
	
	private DoubleProperty min;
	
	public final DoubleProperty minProperty() {
		if (min == null) {
			min = new DoublePropertyBase(0) { 
				@Override protected void invalidated() {
					// Mirror of the max rule: a min above max raises max to it.
					if (get() > getMax()) {
						setMax(get());
					}
					adjustValues();
				}
				@Override public Object getBean() { return MediaSlider.this; }
				@Override public String getName() { return "min"; }
			};
		}
		return min;
	}
	
	/**
	 * The lambda lets the factory's CSS metadata reach this field on any instance, so
	 * -fx-snap-to-ticks in a stylesheet drives it; the default is false.
	 */
	private StyleableProperty<Boolean> snapToTicks = FACTORY.createStyleableBooleanProperty(this,
			"snapToTicks", "-fx-snap-to-ticks", ms -> ms.snapToTicks);

	public final void setSnapToTicks(boolean value) {
		snapToTicks.setValue(value);
	}

	public final boolean isSnapToTicks() {
		return snapToTicks == null ? false : snapToTicks.getValue();
	}

	public final BooleanProperty snapToTicksProperty() {
		return (BooleanProperty)snapToTicks;
	}

	private StyleableProperty<Number> majorTickUnit = FACTORY.createStyleableNumberProperty(this,
			"majorTickUnit", "-fx-major-tick-unit", ms -> ms.majorTickUnit, 25.0);

	/**
	 * The check guards the division in snapValueToTicks; it lives only in this setter.
	 */
	public final void setMajorTickUnit(double value) {
		if (value <= 0) {
			throw new IllegalArgumentException("MajorTickUnit cannot be less than or equal to 0.");
		}
		majorTickUnit.setValue(value);
	}

	public final double getMajorTickUnit() {
		return (double)(majorTickUnit == null ? 25.0 : majorTickUnit.getValue());
	}

	public final ObservableValue<Double> majorTickUnitProperty() {
		return (ObservableValue<Double>)majorTickUnit;
	}

	/**
	 * Ticks between major ticks; snapValueToTicks splits each major unit into count + 1 steps.
	 */
	private StyleableProperty<Number> minorTickCount = FACTORY.createStyleableNumberProperty(this,
			"minorTickCount", "-fx-minor-tick-count", ms -> ms.minorTickCount, 3);

	public final void setMinorTickCount(int value) {
		minorTickCount.setValue(value);
	}

	public final int getMinorTickCount() {
		return minorTickCount == null ? 3 : minorTickCount.getValue().intValue();
	}

	public final ObservableValue<Double> minorTickCountProperty() {
		return (ObservableValue<Double>)minorTickCount;
	}
	
	private final StyleableProperty<Number> blockIncrement = FACTORY.createStyleableNumberProperty(this,
			"blockIncrement", "-fx-block-increment", ms -> ms.blockIncrement, 10.0);

	public final void setBlockIncrement(double value) {
		blockIncrement.setValue(value);
	}

	public final double getBlockIncrement() {
		return (double)(blockIncrement == null ? 10.0 : blockIncrement.getValue());
	}

	public final ObservableValue<Double> blockIncrementProperty() {
		return (ObservableValue<Double>) blockIncrement;
	}

	@Override
	public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
		// The list comes from FACTORY, whose parent list is Control's metadata, so both the
		// inherited properties and these CSS properties are exposed.
		return FACTORY.getCssMetaData();
	}



	private final StyleableProperty<Boolean> showTickLabels = FACTORY.createStyleableBooleanProperty(this,
			"showTickLabels", "-fx-show-tick-labels", ms -> ms.showTickLabels);

	public final void setShowTickLabels(boolean value) {
		showTickLabels.setValue(value);
	}

	public final boolean isShowTickLabels() {
		return showTickLabels == null ? false : showTickLabels.getValue();
	}

	public final ObservableValue<Boolean> showTickLabelsProperty() {
		return (ObservableValue<Boolean>)showTickLabels;
	}

	/***************************************************************************
	 *                                                                         *
	 * CSSable Properties                                                      *
	 *                                                                         *
	 **************************************************************************/

	private final StyleableProperty<Boolean> showTickMarks = FACTORY.createStyleableBooleanProperty(this,
			"showTickMarks", "-fx-show-tick-marks", ms -> ms.showTickMarks);

	public final void setShowTickMarks(boolean value) {
		showTickMarks.setValue(value);
	}

	public final boolean isShowTickMarks() {
		return showTickMarks == null ? false : showTickMarks.getValue();
	}

	public final ObservableValue<Boolean> showTickMarksProperty() {
		return (ObservableValue<Boolean>)showTickMarks;
	}
	
	
	
	//	--------------- Gestion des valeurs 
	
	private void adjustValues() {
		// Each set below reenters adjustValues through the property's invalidation, so nested
		// corrections finish before this call continues; the getters are read afresh after every
		// step.
		adjustLowValue();
		adjustHighValue();
		
		// Value is handled last, so it is clamped against thumbs already corrected.
		if (getValue() < getLowValue() || getValue() > getHighValue()) {
			setValue(Utils.clamp(getLowValue(), getValue(), getHighValue()));
		}
	}
	
	/**
	 * The second check is skipped while high itself lies outside [min, max]; adjustHighValue then
	 * clamps high, and that set reruns this method.
	 */
	private void adjustLowValue() {
		// La low value doit rester entre min et max.
		if (getLowValue() < getMin()||getLowValue()>getMax()) {
			setLowValue(Utils.clamp(getMin(), getLowValue(), getMax()));
		}
		// La low value ne doit pas dépasser la high value. Ainsi, on ramène la low value.
		else if (getLowValue() >= getHighValue() && getHighValue() >= getMin() && getHighValue() <= getMax()) {
			// With high 60 on 0..100, setLowValue(80) lands here and low is set back to 60, so the
			// low thumb cannot push the high one; lowering high instead drags low down, e.g. low
			// 70 and setHighValue(50) give low 50.
			setLowValue(Utils.clamp(getMin(), getLowValue(), getHighValue()));
		}
	}

	private void adjustHighValue() {
		// La high value doit rester entre min et max.
		if (getHighValue() < getMin()||getHighValue()>getMax()) {
			setHighValue(Utils.clamp(getMin(), getHighValue(), getMax()));
		}
		// La high value ne doit pas être < low value. Ainsi, on remonte la high value.
		else if (getHighValue() < getLowValue() && getLowValue() >= getMin() && getLowValue() <= getMax()) {
			setHighValue(Utils.clamp(getLowValue(), getHighValue(), getMax()));
		}
	}
	
	private double snapValueToTicks(double value) {
		double result = value;
		
		if (isSnapToTicks()) {
			double tickSpacing = 0;
			if (getMinorTickCount() != 0) {
				// E.g. major unit 25 and 3 minor ticks give a spacing of 25 / 4 = 6.25; a negative
				// count is treated as 0, giving the major unit.
				tickSpacing = getMajorTickUnit() / (Math.max(getMinorTickCount(), 0) + 1);
			} else {
				tickSpacing = getMajorTickUnit();
			}
				
			// The cast truncates toward zero: with min 0 and spacing 6.25, 14 gives prevTick 2 and
			// candidates 12.5 and 18.75, between which Utils.nearest picks.
			int prevTick = (int) ((result - getMin()) / tickSpacing);
			double prevTickValue = prevTick * tickSpacing + getMin();
			double nextTickValue = (prevTick + 1) * tickSpacing + getMin();
			result = Utils.nearest(prevTickValue, result, nextTickValue);
		}
		
		// Runs even with snapping off, so every adjust request is kept within [min, max].
		return Utils.clamp(getMin(), result, getMax());
	}
	
	/**
	 * Static form of the same list, for code that needs the metadata without an instance.
	 */
	public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
		return FACTORY.getCssMetaData();
	}

}
