package com.galrara.cdt.project.mmp.core.ast;

import com.galrara.cdt.project.mmp.core.grammar.MMPPsym;

/**
 * Building block of Abstract Syntax Tree of MMP file, representing one terminal
 * symbol or non-terminal symbol
 * 
 * <p>
 * A proper implementation of this interface must provide the kind number
 * matching the symbol it represents.
 */
public interface IMMPElement extends MMPPsym {

	/**
	 * Obtain kind number of this element
	 * 
	 * @return kind number of this element
	 */
	int getKind();

}
