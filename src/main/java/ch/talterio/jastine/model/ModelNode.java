package ch.talterio.jastine.model;

/**
 * Knoten eines Baums.
 */
public interface ModelNode {

	ModelNode getParent();
}
