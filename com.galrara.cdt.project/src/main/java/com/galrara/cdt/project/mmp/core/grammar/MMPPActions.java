/*
 * Declares the semantic callbacks that MMPPHeader.consumeRule invokes, one call per reduction of a
 * grammar rule that has a matching case. Every method takes no arguments and returns nothing, so
 * an implementation has to obtain the values of the reduced symbols from its own state.
 */
package com.galrara.cdt.project.mmp.core.grammar;

public interface MMPPActions
{
    void consumeCompilationBlock();
    void consumeStatementList();
    void consumeAIFExpression();
    void consumeStringValueList();
    void consumeAlwaysBuildAsARMExpression();
    void consumeASSPABIExpression();
    void consumeASSPLIBRARYExpression();
    void consumeASSPEXPORTSExpression();
    void consumeBaseAddressExpression();
    void consumeCapabilityExpression();
    void consumeCapabilityValueList();
    void consumeCapabilityValueSubtraction();
    void consumeCompressTargetExpression();
    void consumeDebugLibraryExpression();
    void consumeDefFileExpression();
    void consumeDocumentExpression();
    void consumeEPOCHeapSizeExpression();
    void consumeEPOCProcessPriorityExpression();
    void consumeEPOCStackSizeExpression();
    void consumeExportLibraryExpression();
    void consumeExportUnfrozenExpression();
    void consumeLangExpression();
    void consumeLangList();
    void consumeLibraryExpression();
    void consumeLinkAsExpression();
    void consumeMacroExpression();
    void consumeNoCompressTargetExpression();
    void consumeNoExportLibraryExpression();
    void consumeNoStrictDefExpression();
    void consumeOptionExpression();
    void consumeResourceExpression();
    void consumeSourceExpression();
    void consumeSourcePathExpression();
    void consumeSrcDbgExpression();
    void consumeStaticLibraryExpression();
    void consumeStrictDependExpression();
    void consumeSystemIncludeExpression();
    void consumeSystemResourceExpression();
    void consumeTargetExpression();
    void consumeTargetTypeExpression();
    void consumeTargetPathExpression();
    /**
     * Split by operand count: UID with one HexOrDecValue (rule 59) goes to the first method, and
     * UID with two (rule 60) goes to the second.
     */
    void consumeUIDExpression1();
    void consumeUIDExpression2();
    void consumeUserIncludeExpression();
    void consumeVendorIdExpression();
    void consumeWin32LibraryExpression();
    void consumeBitmapStatement();
    void consumeStatementListInsideBitmapBlock1();
    void consumeStatementListInsideBitmapBlock2();
    /**
     * Called for the empty production of rule 67, so it fires even when a bitmap block holds no
     * statements.
     */
    void consumeStatementListInsideBitmapBlockOptEmpty();
    void consumeStatementListInsideBitmapBlockOpt();
    void consumeSourceStatement();
    /**
     * Shared by the HEADER statement inside bitmap blocks (rule 71) and inside resource blocks
     * (rule 78).
     */
    void consumeHeaderExpression();
    void consumeResourceStatement();
    void consumeStatementListInsideResourceBlock();
    void consumeStatementListInsideResourceBlockEmpty();
    /**
     * Rule 82 ends the platform block at COPY_FOR_STATIC_LINKAGE, and rule 83 ends it with END and
     * a NewLineList.
     */
    void consumePlatformStatement1();
    void consumePlatformStatement2();
}
