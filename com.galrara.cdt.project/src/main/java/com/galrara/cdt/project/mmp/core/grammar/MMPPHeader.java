/*
 * Turns the number of each reduced grammar rule into a call on the matching MMPPActions method.
 * consumeRule switches on the rule number, prints the production to standard output when DEBUG is
 * set, and then makes one callback; rule numbers with no case do nothing. The mapping is not
 * one-to-one: rules 71 and 78 share consumeHeaderExpression, and some numbered rules have no
 * callback at all. The callbacks take no arguments, so a subclass must track the values of reduced
 * symbols in its own or inherited state.
 */
package com.galrara.cdt.project.mmp.core.grammar;

/**
 * Abstract because it implements none of the MMPPActions methods itself; a concrete subclass
 * supplies all of them, and consumeRule calls them. The case numbers are bound to the rule
 * numbering behind the tables that MMPPdef describes, so renumbered rules would leave these cases
 * calling the wrong callbacks.
 */
public abstract class MMPPHeader extends MMPPprs implements MMPPActions
{
	/**
	 * Public and non-final static, so setting it affects every instance at once. When it is true,
	 * each handled reduction prints its production before the callback runs, so the trace shows
	 * rules in reduction order, and a rule is logged even if its callback then throws.
	 */
	public static boolean DEBUG = false;

    /**
     * Called with the number of the rule just reduced. Rules without a case, such as 3 to 6, 18 or
     * 79 to 81, fall to default and trigger no callback.
     */
    protected void consumeRule(int act)
    {
        // Rule numbers run from 1 to NUM_RULES, which MMPPdef sets to 83, the highest case here.
        // Each case logs, calls one callback and breaks, so no case falls through into the next.
        switch (act)
        {
            // Rule 1 is the top production; its StatementList is reduced before it, so every
            // statement-level callback for the input has already run when this one fires.
            case 1: // CompilationBlock ::= StatementList
                if(DEBUG) System.out.println("CompilationBlock ::= StatementList");
                consumeCompilationBlock();
                break;
            // Left-recursive: fires once for each Statement appended to an already reduced
            // StatementList, so a list grown by three such steps yields three calls, in source
            // order.
            case 2: // StatementList ::= StatementList Statement
                if(DEBUG) System.out.println("StatementList ::= StatementList Statement");
                consumeStatementList();
                break;
            // The debug text here ends in an ellipsis, as in cases 64 to 66, 68, 73 and 74, so the
            // trace shows a shortened production rather than the full right-hand side.
            case 7: // Expression ::= AIF STRING_VALUE STRING_VALUE STRING_VALUE ColorDepthOpt...
                if(DEBUG) System.out.println("Expression ::= AIF STRING_VALUE STRING_VALUE STRING_VALUE ColorDepthOpt...");
                consumeAIFExpression();
                break;
            // Appends one STRING_VALUE to a list; list-taking expressions such as ASSPLIBRARY,
            // LIBRARY or SOURCE fire only after all the appends for their operand list have run.
            case 11: // StringValueList ::= StringValueList STRING_VALUE
                if(DEBUG) System.out.println("StringValueList ::= StringValueList STRING_VALUE");
                consumeStringValueList();
                break;
            case 12: // Expression ::= ALWAYS_BUILD_AS_ARM
                if(DEBUG) System.out.println("Expression ::= ALWAYS_BUILD_AS_ARM");
                consumeAlwaysBuildAsARMExpression();
                break;
            case 13: // Expression ::= ASSPABI
                if(DEBUG) System.out.println("Expression ::= ASSPABI");
                consumeASSPABIExpression();
                break;
            case 14: // Expression ::= ASSPLIBRARY StringValueList
                if(DEBUG) System.out.println("Expression ::= ASSPLIBRARY StringValueList");
                consumeASSPLIBRARYExpression();
                break;
            case 15: // Expression ::= ASSPEXPORTS
                if(DEBUG) System.out.println("Expression ::= ASSPEXPORTS");
                consumeASSPEXPORTSExpression();
                break;
            case 16: // Expression ::= BASEADDRESS HEX_VALUE
                if(DEBUG) System.out.println("Expression ::= BASEADDRESS HEX_VALUE");
                consumeBaseAddressExpression();
                break;
            // The CapabilityValueList is reduced before this rule, so rule 19 fires for each value
            // added to the list, and rule 21 for each MINUS value, before this callback.
            case 17: // Expression ::= CAPABILITY CapabilityValueList
                if(DEBUG) System.out.println("Expression ::= CAPABILITY CapabilityValueList");
                consumeCapabilityExpression();
                break;
            case 19: // CapabilityValueList ::= CapabilityValueList CapabilityValue
                if(DEBUG) System.out.println("CapabilityValueList ::= CapabilityValueList CapabilityValue");
                consumeCapabilityValueList();
                break;
            // Only the MINUS form of CapabilityValue is listed here, so a subclass learns of
            // subtracted capabilities through their own callback.
            case 21: // CapabilityValue ::= MINUS CAP_VALUE
                if(DEBUG) System.out.println("CapabilityValue ::= MINUS CAP_VALUE");
                consumeCapabilityValueSubtraction();
                break;
            case 22: // Expression ::= COMPRESSTARGET
                if(DEBUG) System.out.println("Expression ::= COMPRESSTARGET");
                consumeCompressTargetExpression();
                break;
            case 23: // Expression ::= DEBUGLIBRARY StringValueList
                if(DEBUG) System.out.println("Expression ::= DEBUGLIBRARY StringValueList");
                consumeDebugLibraryExpression();
                break;
            case 24: // Expression ::= DEFFILE STRING_VALUE
                if(DEBUG) System.out.println("Expression ::= DEFFILE STRING_VALUE");
                consumeDefFileExpression();
                break;
            case 25: // Expression ::= DOCUMENT StringValueList
                if(DEBUG) System.out.println("Expression ::= DOCUMENT StringValueList");
                consumeDocumentExpression();
                break;
            // Takes two HexOrDecValue operands, whereas EPOCSTACKSIZE at rule 30 takes one.
            case 26: // Expression ::= EPOCHEAPSIZE HexOrDecValue HexOrDecValue
                if(DEBUG) System.out.println("Expression ::= EPOCHEAPSIZE HexOrDecValue HexOrDecValue");
                consumeEPOCHeapSizeExpression();
                break;
            case 29: // Expression ::= EPOCPROCESSPRIORITY PRI_VALUE
                if(DEBUG) System.out.println("Expression ::= EPOCPROCESSPRIORITY PRI_VALUE");
                consumeEPOCProcessPriorityExpression();
                break;
            case 30: // Expression ::= EPOCSTACKSIZE HexOrDecValue
                if(DEBUG) System.out.println("Expression ::= EPOCSTACKSIZE HexOrDecValue");
                consumeEPOCStackSizeExpression();
                break;
            case 31: // Expression ::= EXPORTLIBRARY STRING_VALUE
                if(DEBUG) System.out.println("Expression ::= EXPORTLIBRARY STRING_VALUE");
                consumeExportLibraryExpression();
                break;
            case 32: // Expression ::= EXPORTUNFROZEN
                if(DEBUG) System.out.println("Expression ::= EXPORTUNFROZEN");
                consumeExportUnfrozenExpression();
                break;
            // Reduces to LangExpression rather than Expression, as do SOURCEPATH (47), TARGET
            // (54), TARGETPATH (57) and UID (59, 60); rule 36 fires first, once for each
            // LANG_VALUE appended to the LangList.
            case 34: // LangExpression ::= LANG LangList
                if(DEBUG) System.out.println("LangExpression ::= LANG LangList");
                consumeLangExpression();
                break;
            case 36: // LangList ::= LangList LANG_VALUE
                if(DEBUG) System.out.println("LangList ::= LangList LANG_VALUE");
                consumeLangList();
                break;
            case 37: // Expression ::= LIBRARY StringValueList
                if(DEBUG) System.out.println("Expression ::= LIBRARY StringValueList");
                consumeLibraryExpression();
                break;
            case 38: // Expression ::= LINKAS STRING_VALUE
                if(DEBUG) System.out.println("Expression ::= LINKAS STRING_VALUE");
                consumeLinkAsExpression();
                break;
            case 39: // Expression ::= MACRO StringValueList
                if(DEBUG) System.out.println("Expression ::= MACRO StringValueList");
                consumeMacroExpression();
                break;
            case 40: // Expression ::= NOCOMPRESSTARGET
                if(DEBUG) System.out.println("Expression ::= NOCOMPRESSTARGET");
                consumeNoCompressTargetExpression();
                break;
            case 41: // Expression ::= NOEXPORTLIBRARY
                if(DEBUG) System.out.println("Expression ::= NOEXPORTLIBRARY");
                consumeNoExportLibraryExpression();
                break;
            case 42: // Expression ::= NOSTRICTDEF
                if(DEBUG) System.out.println("Expression ::= NOSTRICTDEF");
                consumeNoStrictDefExpression();
                break;
            // Combines a single OP_VALUE with a StringValueList, so the rule 11 appends for that
            // list run before this callback.
            case 43: // Expression ::= OPTION OP_VALUE StringValueList
                if(DEBUG) System.out.println("Expression ::= OPTION OP_VALUE StringValueList");
                consumeOptionExpression();
                break;
            case 44: // Expression ::= RESOURCE StringValueList
                if(DEBUG) System.out.println("Expression ::= RESOURCE StringValueList");
                consumeResourceExpression();
                break;
            case 45: // Expression ::= SOURCE StringValueList
                if(DEBUG) System.out.println("Expression ::= SOURCE StringValueList");
                consumeSourceExpression();
                break;
            case 47: // SourcePathExpression ::= SOURCEPATH STRING_VALUE
                if(DEBUG) System.out.println("SourcePathExpression ::= SOURCEPATH STRING_VALUE");
                consumeSourcePathExpression();
                break;
            case 48: // Expression ::= SRCDBG
                if(DEBUG) System.out.println("Expression ::= SRCDBG");
                consumeSrcDbgExpression();
                break;
            case 49: // Expression ::= STATICLIBRARY StringValueList
                if(DEBUG) System.out.println("Expression ::= STATICLIBRARY StringValueList");
                consumeStaticLibraryExpression();
                break;
            case 50: // Expression ::= STRICTDEPEND
                if(DEBUG) System.out.println("Expression ::= STRICTDEPEND");
                consumeStrictDependExpression();
                break;
            case 51: // Expression ::= SYSTEMINCLUDE StringValueList
                if(DEBUG) System.out.println("Expression ::= SYSTEMINCLUDE StringValueList");
                consumeSystemIncludeExpression();
                break;
            case 52: // Expression ::= SYSTEMRESOURCE StringValueList
                if(DEBUG) System.out.println("Expression ::= SYSTEMRESOURCE StringValueList");
                consumeSystemResourceExpression();
                break;
            case 54: // TargetExpression ::= TARGET STRING_VALUE
                if(DEBUG) System.out.println("TargetExpression ::= TARGET STRING_VALUE");
                consumeTargetExpression();
                break;
            case 55: // Expression ::= TARGETTYPE TRG_VALUE
                if(DEBUG) System.out.println("Expression ::= TARGETTYPE TRG_VALUE");
                consumeTargetTypeExpression();
                break;
            case 57: // TargetPathExpression ::= TARGETPATH STRING_VALUE
                if(DEBUG) System.out.println("TargetPathExpression ::= TARGETPATH STRING_VALUE");
                consumeTargetPathExpression();
                break;
            // Rules 59 and 60 differ only in taking one or two HexOrDecValue operands, and each
            // has its own callback, so a subclass knows how many operands to read.
            case 59: // UIDExpression ::= UID HexOrDecValue
                if(DEBUG) System.out.println("UIDExpression ::= UID HexOrDecValue");
                consumeUIDExpression1();
                break;
            case 60: // UIDExpression ::= UID HexOrDecValue HexOrDecValue
                if(DEBUG) System.out.println("UIDExpression ::= UID HexOrDecValue HexOrDecValue");
                consumeUIDExpression2();
                break;
            case 61: // Expression ::= USERINCLUDE StringValueList
                if(DEBUG) System.out.println("Expression ::= USERINCLUDE StringValueList");
                consumeUserIncludeExpression();
                break;
            case 62: // Expression ::= VENDORID HexOrDecValue
                if(DEBUG) System.out.println("Expression ::= VENDORID HexOrDecValue");
                consumeVendorIdExpression();
                break;
            case 63: // Expression ::= WIN32_LIBRARY StringValueList
                if(DEBUG) System.out.println("Expression ::= WIN32_LIBRARY StringValueList");
                consumeWin32LibraryExpression();
                break;
            // This fires only after every symbol on its right-hand side has been reduced, so
            // callbacks for the contents nested in the block run before this one.
            case 64: // Statement ::= START BITMAP STRING_VALUE NewLineList...
                if(DEBUG) System.out.println("Statement ::= START BITMAP STRING_VALUE NewLineList...");
                consumeBitmapStatement();
                break;
            case 65: // StatementListInsideBitmapBlock ::= StatementListInsideBitmapBlockOpt...
                if(DEBUG) System.out.println("StatementListInsideBitmapBlock ::= StatementListInsideBitmapBlockOpt...");
                consumeStatementListInsideBitmapBlock1();
                break;
            case 66: // StatementListInsideBitmapBlock ::= StatementListInsideBitmapBlock...
                if(DEBUG) System.out.println("StatementListInsideBitmapBlock ::= StatementListInsideBitmapBlock...");
                consumeStatementListInsideBitmapBlock2();
                break;
            // Empty production: it is reduced without consuming any token, so its callback fires
            // even for a block with no statements.
            case 67: // StatementListInsideBitmapBlockOpt ::=
                if(DEBUG) System.out.println("StatementListInsideBitmapBlockOpt ::=");
                consumeStatementListInsideBitmapBlockOptEmpty();
                break;
            case 68: // StatementListInsideBitmapBlockOpt ::= StatementListInsideBitmapBlockOpt...
                if(DEBUG) System.out.println("StatementListInsideBitmapBlockOpt ::= StatementListInsideBitmapBlockOpt...");
                consumeStatementListInsideBitmapBlockOpt();
                break;
            case 69: // SourceStatement ::= SOURCE COLOR_DEPTH StringValueList NewLineList
                if(DEBUG) System.out.println("SourceStatement ::= SOURCE COLOR_DEPTH StringValueList NewLineList");
                consumeSourceStatement();
                break;
            // Same callback as rule 78 for HEADER inside a resource block, so an implementation
            // that needs to know which kind of block it is in must track that itself.
            case 71: // StatementInsideBitmapBlock ::= HEADER NewLineList
                if(DEBUG) System.out.println("StatementInsideBitmapBlock ::= HEADER NewLineList");
                consumeHeaderExpression();
                break;
            case 73: // Statement ::= START RESOURCE STRING_VALUE NewLineList...
                if(DEBUG) System.out.println("Statement ::= START RESOURCE STRING_VALUE NewLineList...");
                consumeResourceStatement();
                break;
            case 74: // StatementListInsideResourceBlock ::= StatementListInsideResourceBlock...
                if(DEBUG) System.out.println("StatementListInsideResourceBlock ::= StatementListInsideResourceBlock...");
                consumeStatementListInsideResourceBlock();
                break;
            // Empty production like rule 67; it is reduced without consuming a token, so it fires
            // even for a resource block with no inner statements.
            case 75: // StatementListInsideResourceBlock ::=
                if(DEBUG) System.out.println("StatementListInsideResourceBlock ::=");
                consumeStatementListInsideResourceBlockEmpty();
                break;
            case 78: // StatementInsideResourceBlock ::= HEADER NewLineList
                if(DEBUG) System.out.println("StatementInsideResourceBlock ::= HEADER NewLineList");
                consumeHeaderExpression();
                break;
            // Rules 82 and 83 share the START PLT_VALUE opening and the nested StatementList but
            // end differently, at COPY_FOR_STATIC_LINKAGE or at END with a NewLineList, and each
            // has its own callback.
            case 82: // Statement ::= START PLT_VALUE NewLineList StatementList COPY_FOR_STATIC_LINKAGE
                if(DEBUG) System.out.println("Statement ::= START PLT_VALUE NewLineList StatementList COPY_FOR_STATIC_LINKAGE");
                consumePlatformStatement1();
                break;
            case 83: // Statement ::= START PLT_VALUE NewLineList StatementList END NewLineList
                if(DEBUG) System.out.println("Statement ::= START PLT_VALUE NewLineList StatementList END NewLineList");
                consumePlatformStatement2();
                break;
          // Any other number, including one outside 1 to 83, is ignored without logging or error,
          // so a rule added to the grammar needs a case here before its callback can run.
          default:
                break;
        }
    }

}
