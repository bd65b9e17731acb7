/*
 * Lets EarView notify its hosting editor when the view becomes dirty.
 */
package com.brarario.jdt.j2ee.ui.ear;

public interface IEarEditor {

	void firePropertyChange(
		int property);
}
