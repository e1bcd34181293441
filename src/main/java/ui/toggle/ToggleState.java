/*
 * Immutable state holding whether a toggle is enabled, fixed at construction.
 */
package ui.toggle;

import state.State;

public final class ToggleState implements State
{
	private final boolean enabled;

	public ToggleState(boolean enabled)
	{
		this.enabled = enabled;
	}
}
