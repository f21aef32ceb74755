package com.galrara.cdt.project.mmp.core.grammar;

/**
 * This interface defines the symbolic constants that are used in the
 * implementation of the parser.  These symbols refer to elements
 * in the parse tables.  As such their values are tightly bound to the
 * information in the parse tables and their values should *not* be
 * modified by the user.
 */

interface MMPPdef
{
    final static int ERROR_SYMBOL = 58;
    final static int MAX_NAME_LENGTH = 33;

    final static int NUM_STATES = 104;
    final static int NT_OFFSET = 58;
    final static int SCOPE_UBOUND = -1,
          SCOPE_SIZE = 0;
    final static int LA_STATE_OFFSET = 283;
    final static int MAX_LA = 1;
    final static int NUM_RULES = 83;
    final static int NUM_TERMINALS = 58;
    final static int NUM_NON_TERMINALS = 23;
    /**
     * 58 terminals plus 23 non-terminals gives 81 symbols.
     */
    final static int NUM_SYMBOLS = NUM_TERMINALS + NUM_NON_TERMINALS;
    final static int START_STATE = 84;
    /**
     * End of file and end of line share symbol 51, the same value as TK_EOF in MMPPsym.
     */
    final static int EOFT_SYMBOL = 51;
    final static int EOLT_SYMBOL = 51;
    /**
     * ERROR_ACTION is 283, equal to LA_STATE_OFFSET and one above ACCEPT_ACTION.
     */
    final static int ACCEPT_ACTION = 282;
    final static int ERROR_ACTION = 283;

}
