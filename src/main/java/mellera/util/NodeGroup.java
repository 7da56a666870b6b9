/*
 * Keeps a list of nodes and copies each change of one shared disable property onto every member,
 * through a listener set up in the no-argument constructor, which the varargs constructor calls
 * first. The listener fires only when the value changes, so a node added later keeps its own
 * disable state until the property next flips.
 */
package mellera.util;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Label;

/**
 * A convenience for nodes that must always be disabled together
 * 
 *
 */
public class NodeGroup {
	
	private final List<Node> members = new ArrayList<>();
	
	private final BooleanProperty disableProperty = new SimpleBooleanProperty(false) {
		public void bind(ObservableValue<? extends Boolean> rawObservable) {
			super.bind(rawObservable);
		}
	};
	
	public NodeGroup() {
		disableProperty.addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) {
				for(Node node:members)
					node.setDisable(newValue);
			}
		});
	}
	
	
	public NodeGroup(Node...nodes) {
		this();
		for(Node node:nodes)
			add(node);
	}

	public BooleanProperty disableProperty() {
		return disableProperty;
	}

	public void add(Node...nodes) {
		for(Node n:nodes)
			add(n);
	}

	public void addAll(List<Node> otherList) {
		members.addAll(otherList);
	}
	
	public List<Node> getLMembers() {
		return members;
	}

	public <T extends Node> T add(T node) {
		members.add(node);
		// Tags the node with its group under this key; addAll adds its nodes without this tag.
		node.getProperties().put("Belongs to", this);
		return node;
	}


	public Label add(String text) {
		return add(new Label(text));
	}

	
	
	
}
