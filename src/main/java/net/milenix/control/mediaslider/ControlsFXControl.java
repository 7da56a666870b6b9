package net.milenix.control.mediaslider;

import javafx.scene.control.Control;

/**
 * Base of the controls of this package: finds the user agent stylesheet that lies beside a class.
 */
abstract class ControlsFXControl extends Control {

	/**
	 * Returns the external form of the resource fileName that lies beside clazz.
	 */
	protected final String getUserAgentStylesheet(Class<?> clazz, String fileName) {
		// fileName resolves against the package of clazz, unless it starts with a slash.
		return clazz.getResource(fileName).toExternalForm();
	}
}
