package com.fenrarex.canceled.frame;

/**
 * The event an AbstractActionHandler receives when a control's action runs.
 */
public class ActionEvent {
}
