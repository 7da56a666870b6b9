/*
 * Checks that NodeGroup's disable property reaches each member, both when bound to a check box and
 * when set directly. It also checks that add(String) returns a Label with that text, stored under
 * the "Belongs to" key with the group.
 */
package mellera.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import fxtest.Fx;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

class NodeGroupTest {

	@Test
	void boundDisableReachesEveryMember() throws Throwable {
		Fx.run(() -> {
			CheckBox lock = new CheckBox();
			TextField field = new TextField();
			Button button = new Button();
			NodeGroup group = new NodeGroup(field, button);
			group.disableProperty().bind(lock.selectedProperty());
			lock.setSelected(true);
			// One toggle of the bound box must disable both members together.
			assertTrue(field.isDisable() && button.isDisable());
			lock.setSelected(false);
			assertFalse(field.isDisable() || button.isDisable());
		});
	}

	@Test
	void addTextAddsATaggedLabel() throws Throwable {
		Fx.run(() -> {
			NodeGroup group = new NodeGroup();
			Label label = group.add("Name");
			assertEquals("Name", label.getText());
			assertSame(group, label.getProperties().get("Belongs to"));
			group.disableProperty().set(true);
			assertTrue(label.isDisable());
		});
	}
}
