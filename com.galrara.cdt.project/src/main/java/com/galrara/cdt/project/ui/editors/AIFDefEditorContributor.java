/*
 * Action bar contributor that adds nothing beyond the inherited EditorActionBarContributor
 * behavior.
 */
package com.galrara.cdt.project.ui.editors;

import org.eclipse.ui.part.EditorActionBarContributor;

public class AIFDefEditorContributor extends EditorActionBarContributor {

}
