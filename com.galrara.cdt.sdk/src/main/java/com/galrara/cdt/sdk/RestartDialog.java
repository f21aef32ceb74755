/*
 * A Yes/No question dialog that either restarts the workbench or applies the pending install
 * changes at once, then hands the pressed button index back to the caller.
 */
package com.galrara.cdt.sdk;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.operations.OperationsManager;

public class RestartDialog extends MessageDialog {
	/**
	 * MessageDialog.open returns the index of the pressed label, so Yes must stay at 0 and No at 1
	 * to match RESTART_YES and RESTART_NO.
	 */
	private static final String[] yesNo = new String[] { IDialogConstants.YES_LABEL,
		IDialogConstants.NO_LABEL };
	public static final int RESTART_YES = 0;
	public static final int RESTART_NO = 1;

	public RestartDialog(Shell parent, String title, String message) {
		super(parent, title, null, message, QUESTION, yesNo, 0);
	}

	public static int show(Shell parent, String msg) {
		RestartDialog dialog = new RestartDialog(parent, "Restart", msg);
		int button = dialog.open();
		// Any other return value triggers no action but is still returned.
		switch (button) {
		case RESTART_YES:
			PlatformUI.getWorkbench().restart();
			break;
		case RESTART_NO:
			OperationsManager.applyChangesNow();
			break;
		}
		return button;
	}
}
