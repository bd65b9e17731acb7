package com.brarario.jdt.j2ee.ui.wizards;

/**
 * A page that re-checks its state when a field of a panel it hosts changes.
 */
public interface IStatusUpdater {

	/**
	 * fieldName names the changed field, e.g. ServerPanel.SERVERS.
	 */
	public void handleFieldChanged(String fieldName);
}
