package mellera.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.Control;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Toggle;
import javafx.scene.paint.Color;

/**
 * Reads the values of the UI elements of a given Scene graph into a Map.
 * In addition this provides a method {@link #syncUI(Map, Node)} to synchronize the UI from an existing map.
 * 
 */
public class FXBinder {
	/**
	 * Implement this and register it with {@link #registerControl(Class, ControlAdapter)} to
	 * add  self-defined UI-controls to the bindings map
	 * 
	 * @param <T> Type of UI element
	 * @param <O> Type of the value that is exchanged with the map
	 */
	public interface ControlAdapter<T,O> {
		/**
		 * Gets the current value from the {@link Control}.
		 * The given {@link Control} is guaranteed to have an ID.
		 * @param control The UI-Control
		 * @return The current value of the control
		 */
		O getValue(T control);
		
		/**
		 * Sets the value to the {@link Control} given. If the value has the wrong type or value
		 * an appropriate exception should be thrown.
		 * Just ignoring might be an option as well when it makes sense.
		 * 
		 * @param control The control to update/write to
		 * @param value The value taken from the map
		 */
		void setValue(T control, O value);
	}
	
	@FunctionalInterface
	private interface ControlVisitor {
		void visit(Control control, Map<String, Object> map);
	}
	
	
	// REGISTER DEFAULT ADAPTERS
	
	private static Map<Class<?>, ControlAdapter>	adapters = new HashMap<>();

	/**
	 * Up to three decimals with no trailing zeros, e.g. 0.5 gives "0.5" and 0.12345 gives "0.123".
	 * The separator is always a dot, whatever the default locale, so that Color.web reads it back.
	 */
	private static DecimalFormat threeDec = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
	
	static {
		// CheckBox is not a Toggle, so it needs its own adapter. Only a value whose text is
		// exactly "true" selects it.
		registerControl(CheckBox.class, new ControlAdapter<CheckBox,Object>() {
			@Override
			public Boolean getValue(CheckBox control) { return control.isSelected(); }
			@Override
			public void setValue(CheckBox control, Object value) { 
				control.setSelected("true".equals(value.toString())); 
			}
		});
		
		registerControl(Toggle.class, new ControlAdapter<Toggle,Boolean>() {
			@Override
			public Boolean getValue(Toggle control) { return control.isSelected(); }
			@Override
			public void setValue(Toggle control, Boolean value) { control.setSelected(value); }
		});
		
		registerControl(TextInputControl.class, new ControlAdapter<TextInputControl,Object>() {
			@Override
			public Object getValue(TextInputControl control) { return control.getText(); }
			@Override
			public void setValue(TextInputControl control, Object value) { control.setText(value.toString()); }
		});

		registerControl(Slider.class, new ControlAdapter<Slider,Object>() {
			@Override
			public Double getValue(Slider control) { return control.getValue(); }
			@Override
			public void setValue(Slider control, Object value) { 
				if (value instanceof Number) {
					control.setValue(((Number) value).doubleValue()); 
				} else {
					control.setValue(Double.parseDouble(value.toString())); 
				}
			}
		});

		registerControl(ComboBoxBase.class, new ControlAdapter<ComboBoxBase,Object>() {

			@Override
			public Object getValue(ComboBoxBase control) { 
				Object val = control.getValue();
				// Enums are stored by name, but setValue writes the value back unchanged.
				if (val instanceof Enum<?>) {
					val = ((Enum<?>) val).name();
				}
				return val;  
			}
			@Override
			public void setValue(ComboBoxBase control, Object value) { control.setValue(value); }
		});
		
		// Selects the matching item; enum items also match by their name
		registerControl(ComboBox.class, new ControlAdapter<ComboBox,Object>() {
			@Override
			public Object getValue(ComboBox control) { 
				Object val = control.getValue();
				if (val instanceof Enum<?>) {
					val = ((Enum<?>) val).name();
				}
				return val; 
			}
			@Override
			public void setValue(ComboBox control, Object value) {
				// There is no break, so the last matching item wins; no match leaves the selection
				// as it was. Enum items match by name only when the value is not itself an enum.
				for (Object item : control.getItems()) {
					Object name = item;
					if (item instanceof Enum<?>&& ! (value instanceof Enum<?>)) {
						name = ((Enum<?>) item).name();
					}
					if (name.equals(value)) {
						control.setValue(item);
					}
				}
			}
		});
	
		registerControl(Spinner.class, new ControlAdapter<Spinner,Object>() {
			@Override
			public Object getValue(Spinner control) {
				return control.getValue();
			}
			@Override
			public void setValue(Spinner control, Object value) {
				// Empty text leaves the spinner unchanged. Otherwise the value goes to the factory
				// unconverted, so it must already have the factory's type.
				if (value.toString().length()>0) {
					control.getValueFactory().setValue(value);
				}
			}
		});
	
		// Channels are truncated, not rounded, e.g. 0.5 * 255 = 127.5 gives 127 ("7f"). Fully
		// opaque colours give "#rrggbb", others "rgba(r,g,b,a)".
		registerControl(ColorPicker.class, new ControlAdapter<ColorPicker, String>() {
			@Override
			public String getValue(ColorPicker control) {
				Color c = control.getValue();
				int r = (int) (c.getRed() * 255.0);
				int g = (int) (c.getGreen() * 255.0);
				int b = (int) (c.getBlue() * 255.0);
				if (c.getOpacity() == 1.0)
					return String.format("#%02x%02x%02x", r, g, b);
				else
					return "rgba(" + r + "," + g + "," + b + "," + threeDec.format(c.getOpacity()) + ")";
			}

			@Override
			public void setValue(ColorPicker control, String value) {
				control.setValue(Color.web(value));
			}
		});
	}


	// IMPLEMENTATION

	/**
	 * Collects the values of the identified controls of the given scene graph into a new map,
	 * keyed by the control IDs.
	 * 
	 * @see #getMap(Node, Map)
	 * @param sceneGraph The scene graph to examine (Root node)
	 * @return A map of control IDs to values
	 */
	public static Map<String, Object> getMap(Node sceneGraph) {
		return getMap(sceneGraph, new HashMap<String, Object>());
	}


	/**
	 * Collects the values of the identified controls of the given scene graph into the given map,
	 * keyed by the control IDs.
	 * 
	 * @see #getMap(Node)
	 * @param sceneGraph The scene graph to examine (Root node)
	 * @param existing  A map to put the values into
	 * @return The given map
	 */
	public static Map<String, Object> getMap(Node sceneGraph, Map<String, Object> existing) {
		forEach(sceneGraph, existing, new ControlVisitor() {
			@Override
			public void visit(Control control, Map<String, Object> map) {
				// Controls without an ID and null values are skipped. A later control with a
				// repeated ID overwrites the earlier one.
				String id = control.getId();
				if (id != null) {
					ControlAdapter adapter = getAdapterForClass(control.getClass());
					if (adapter != null) {
						Object val = adapter.getValue(control);
						if(val != null) 
							map.put(id, val);
					} else {
						Logger.getLogger(FXBinder.class.getName()).log(Level.FINE,
								"Cannot bind {0}. Type {1} not registered.", new Object[] { id, control.getClass().getName() });
					}
				}
			}
		});

		return existing;
	}

	/**
	 * Lookup order at each class level is the exact registration, then the interfaces that level
	 * declares directly, then the superclass. So ComboBox beats ComboBoxBase, and RadioButton
	 * finds Toggle through ToggleButton. The walk stops once the superclass is no longer a
	 * Control; null means no match.
	 */
	private static ControlAdapter getAdapterForClass(Class cls) {
		do {
			ControlAdapter adapter = adapters.get(cls);
			if (adapter !=null)
				return adapter;
			
			// Interfaces?
			Class[] interfaces = cls.getInterfaces();
			for (Class interfaceType : interfaces) {
				adapter = adapters.get(interfaceType);
				if (adapter != null)
					return adapter;
			}
			
			cls = cls.getSuperclass();
		} while (cls!=null && Control.class.isAssignableFrom(cls));
		return null;
	}

	/**
	 * Writes the values of the map into the identified controls of the scene graph.
	 * Runs on the FX application thread and waits until it is done.
	 * @param map
	 * @param sceneGraph
	 */
	public static void syncUI(Map<String, Object> map, Node sceneGraph) {
		// On the FX thread the update runs directly, since waiting on the latch there would block
		// the thread runLater needs.
		if (Platform.isFxApplicationThread()) {
			doSyncUI(map, sceneGraph);
		} else {
			final CountDownLatch latch = new CountDownLatch(1);
			Platform.runLater(new Runnable() {
				
				@Override
				public void run() {
					// Any failure is printed, not rethrown, and the finally releases the latch so
					// the caller is freed even on failure.
					try {
						doSyncUI(map, sceneGraph);
					}catch (Throwable t) {
						t.printStackTrace(System.err);
					} finally {
						latch.countDown();
					}
				}
			});
			// An interrupt ends the wait early and stays set on the thread; the update may still run afterwards.
			try {
				latch.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	private static void doSyncUI(Map<String, Object> map, Node sceneGraph) {
		forEach(sceneGraph, map, new ControlVisitor() {
			@Override
			public void visit(Control control, Map<String, Object> map) {
				String id = control.getId();
				if (id != null) {
					ControlAdapter adapter = getAdapterForClass(control.getClass());
					// Only IDs present as keys are written, null values included. Controls without
					// an adapter are skipped silently.
					if (adapter != null && map.containsKey(id)) {
						adapter.setValue(control, map.get(id));
					}
				}
			}
		});
	}
	
	public static void dump(Node sceneGraph) {
		forEach(sceneGraph, null, new ControlVisitor() {			
			@Override
			public void visit(Control control, Map<String, Object> map) {
				System.out.println(control.getId() + " : " + control.getClass());
			}
		});		
	}
	
	public <L> List<L> bar(Class<L> entry) {
		return new ArrayList<>();
	}
	
	/**
	 * Returns the adapter previously registered for exactly this class, or null. A null adapter
	 * removes the registration.
	 */
	public static <T, O> ControlAdapter<T, O> registerControl(Class<T> controlClass, ControlAdapter<T, O> adapter)
	{
		if (adapter != null)
			return (ControlAdapter<T, O>) adapters.put(controlClass, adapter);
		else
			return (ControlAdapter<T,O>) adapters.remove(controlClass);
	}
	
	// TRAVERSE
	private static void forEach(Node node, Map<String, Object> map, ControlVisitor visitor) {
		// Controls from com.sun packages are not visited, but their children still are. Each node
		// is visited before its children, including children a skin adds.
		if(node instanceof Control && ! node.getClass().getPackage().getName().startsWith("com.sun")){
			visitor.visit((Control)node, map);
		}
		if(node instanceof Parent) {
			for(Iterator<Node> children = ((Parent) node).getChildrenUnmodifiable().iterator();children.hasNext();)
				forEach(children.next(), map, visitor);
		}
	}


}
