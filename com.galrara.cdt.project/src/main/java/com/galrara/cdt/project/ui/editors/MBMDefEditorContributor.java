/*
 * Editor action bar contributor that adds no actions of its own.
 */
package com.galrara.cdt.project.ui.editors;

import org.eclipse.ui.part.EditorActionBarContributor;

public class MBMDefEditorContributor extends EditorActionBarContributor {
}
