-- Grammar of the MMP parser (com.galrara.cdt.project.mmp.core.grammar, MMPP*).
-- Rule numbers = order of appearance (jikespg numbers rules 1..83 in
-- file order); every rule that has a case in MMPPHeader.consumeRule sits at that case number.
-- Running `jikespg MMPP.g` (Debian jikespg 1.3, banner "Version 1.2") with the options below
-- reproduces every constant of MMPPdef.java (NUM_STATES 104, START_STATE 84, ACCEPT 282,
-- ERROR/LA_STATE_OFFSET 283, 58 terminals, 23 non-terminals incl. the accept symbol, 83 rules,
-- MAX_NAME_LENGTH 33, EOF 51, ERROR 58) and all 58 terminal numbers of MMPPsym.java.
-- The order of %Terminals below is the order of MMPPsym.java (jikespg emits sym in declaration
-- order); do not reorder it, it breaks ties in jikespg's frequency-based terminal numbering.
-- Options that matter: tab=space, nogoto-default, error-maps, names=max, read-reduce (default).
%Options gp=java,act,an=MMPPActionsGen.java,hn=MMPPHeaderGen.java,tab=space,fp=MMPP,prefix=TK_
%Options nogoto-default,output-size=125,names=max,error-maps
%Define
%put_case /.case %rule_number: // %rule_text
                if(DEBUG) System.out.println("%rule_text");./
%Terminals
    EOF ERROR NEWLINE STRING_VALUE HEX_VALUE DECIMAL_VALUE COLOR_DEPTH LANG_VALUE MINUS
    PRI_VALUE CAP_VALUE OP_VALUE TRG_VALUE PLT_VALUE
    AIF ALWAYS_BUILD_AS_ARM ASSPABI ASSPLIBRARY ASSPEXPORTS BASEADDRESS CAPABILITY
    COMPRESSTARGET DEBUGLIBRARY DEFFILE DOCUMENT EPOCHEAPSIZE EPOCPROCESSPRIORITY
    EPOCSTACKSIZE EXPORTLIBRARY EXPORTUNFROZEN LANG LIBRARY LINKAS MACRO
    NOCOMPRESSTARGET NOEXPORTLIBRARY NOSTRICTDEF OPTION RESOURCE SOURCE SOURCEPATH
    SRCDBG STATICLIBRARY STRICTDEPEND SYSTEMINCLUDE SYSTEMRESOURCE TARGET TARGETTYPE
    TARGETPATH UID USERINCLUDE VENDORID WIN32_LIBRARY START BITMAP HEADER END
    COPY_FOR_STATIC_LINKAGE
%Alias
    %EOF ::= EOF
    %ERROR ::= ERROR
%Rules
CompilationBlock ::= StatementList
 /.%put_case consumeCompilationBlock(); break;./
StatementList ::= StatementList Statement
 /.%put_case consumeStatementList(); break;./
StatementList ::= Statement
Statement ::= Expression NewLineList
NewLineList ::= NEWLINE
NewLineList ::= NewLineList NEWLINE
Expression ::= AIF STRING_VALUE STRING_VALUE STRING_VALUE ColorDepthOpt StringValueList
 /.%put_case consumeAIFExpression(); break;./
ColorDepthOpt ::= %empty
ColorDepthOpt ::= COLOR_DEPTH
StringValueList ::= STRING_VALUE
StringValueList ::= StringValueList STRING_VALUE
 /.%put_case consumeStringValueList(); break;./
Expression ::= ALWAYS_BUILD_AS_ARM
 /.%put_case consumeAlwaysBuildAsARMExpression(); break;./
Expression ::= ASSPABI
 /.%put_case consumeASSPABIExpression(); break;./
Expression ::= ASSPLIBRARY StringValueList
 /.%put_case consumeASSPLIBRARYExpression(); break;./
Expression ::= ASSPEXPORTS
 /.%put_case consumeASSPEXPORTSExpression(); break;./
Expression ::= BASEADDRESS HEX_VALUE
 /.%put_case consumeBaseAddressExpression(); break;./
Expression ::= CAPABILITY CapabilityValueList
 /.%put_case consumeCapabilityExpression(); break;./
CapabilityValueList ::= CapabilityValue
CapabilityValueList ::= CapabilityValueList CapabilityValue
 /.%put_case consumeCapabilityValueList(); break;./
CapabilityValue ::= CAP_VALUE
CapabilityValue ::= MINUS CAP_VALUE
 /.%put_case consumeCapabilityValueSubtraction(); break;./
Expression ::= COMPRESSTARGET
 /.%put_case consumeCompressTargetExpression(); break;./
Expression ::= DEBUGLIBRARY StringValueList
 /.%put_case consumeDebugLibraryExpression(); break;./
Expression ::= DEFFILE STRING_VALUE
 /.%put_case consumeDefFileExpression(); break;./
Expression ::= DOCUMENT StringValueList
 /.%put_case consumeDocumentExpression(); break;./
Expression ::= EPOCHEAPSIZE HexOrDecValue HexOrDecValue
 /.%put_case consumeEPOCHeapSizeExpression(); break;./
HexOrDecValue ::= HEX_VALUE
HexOrDecValue ::= DECIMAL_VALUE
Expression ::= EPOCPROCESSPRIORITY PRI_VALUE
 /.%put_case consumeEPOCProcessPriorityExpression(); break;./
Expression ::= EPOCSTACKSIZE HexOrDecValue
 /.%put_case consumeEPOCStackSizeExpression(); break;./
Expression ::= EXPORTLIBRARY STRING_VALUE
 /.%put_case consumeExportLibraryExpression(); break;./
Expression ::= EXPORTUNFROZEN
 /.%put_case consumeExportUnfrozenExpression(); break;./
Expression ::= LangExpression
LangExpression ::= LANG LangList
 /.%put_case consumeLangExpression(); break;./
LangList ::= LANG_VALUE
LangList ::= LangList LANG_VALUE
 /.%put_case consumeLangList(); break;./
Expression ::= LIBRARY StringValueList
 /.%put_case consumeLibraryExpression(); break;./
Expression ::= LINKAS STRING_VALUE
 /.%put_case consumeLinkAsExpression(); break;./
Expression ::= MACRO StringValueList
 /.%put_case consumeMacroExpression(); break;./
Expression ::= NOCOMPRESSTARGET
 /.%put_case consumeNoCompressTargetExpression(); break;./
Expression ::= NOEXPORTLIBRARY
 /.%put_case consumeNoExportLibraryExpression(); break;./
Expression ::= NOSTRICTDEF
 /.%put_case consumeNoStrictDefExpression(); break;./
Expression ::= OPTION OP_VALUE StringValueList
 /.%put_case consumeOptionExpression(); break;./
Expression ::= RESOURCE StringValueList
 /.%put_case consumeResourceExpression(); break;./
Expression ::= SOURCE StringValueList
 /.%put_case consumeSourceExpression(); break;./
Expression ::= SourcePathExpression
SourcePathExpression ::= SOURCEPATH STRING_VALUE
 /.%put_case consumeSourcePathExpression(); break;./
Expression ::= SRCDBG
 /.%put_case consumeSrcDbgExpression(); break;./
Expression ::= STATICLIBRARY StringValueList
 /.%put_case consumeStaticLibraryExpression(); break;./
Expression ::= STRICTDEPEND
 /.%put_case consumeStrictDependExpression(); break;./
Expression ::= SYSTEMINCLUDE StringValueList
 /.%put_case consumeSystemIncludeExpression(); break;./
Expression ::= SYSTEMRESOURCE StringValueList
 /.%put_case consumeSystemResourceExpression(); break;./
Expression ::= TargetExpression
TargetExpression ::= TARGET STRING_VALUE
 /.%put_case consumeTargetExpression(); break;./
Expression ::= TARGETTYPE TRG_VALUE
 /.%put_case consumeTargetTypeExpression(); break;./
Expression ::= TargetPathExpression
TargetPathExpression ::= TARGETPATH STRING_VALUE
 /.%put_case consumeTargetPathExpression(); break;./
Expression ::= UIDExpression
UIDExpression ::= UID HexOrDecValue
 /.%put_case consumeUIDExpression1(); break;./
UIDExpression ::= UID HexOrDecValue HexOrDecValue
 /.%put_case consumeUIDExpression2(); break;./
Expression ::= USERINCLUDE StringValueList
 /.%put_case consumeUserIncludeExpression(); break;./
Expression ::= VENDORID HexOrDecValue
 /.%put_case consumeVendorIdExpression(); break;./
Expression ::= WIN32_LIBRARY StringValueList
 /.%put_case consumeWin32LibraryExpression(); break;./
Statement ::= START BITMAP STRING_VALUE NewLineList StatementListInsideBitmapBlock StatementListInsideBitmapBlockOpt END NewLineList
 /.%put_case consumeBitmapStatement(); break;./
StatementListInsideBitmapBlock ::= StatementListInsideBitmapBlockOpt SourceStatement
 /.%put_case consumeStatementListInsideBitmapBlock1(); break;./
StatementListInsideBitmapBlock ::= StatementListInsideBitmapBlock StatementListInsideBitmapBlockOpt SourceStatement
 /.%put_case consumeStatementListInsideBitmapBlock2(); break;./
StatementListInsideBitmapBlockOpt ::= %empty
 /.%put_case consumeStatementListInsideBitmapBlockOptEmpty(); break;./
StatementListInsideBitmapBlockOpt ::= StatementListInsideBitmapBlockOpt StatementInsideBitmapBlock
 /.%put_case consumeStatementListInsideBitmapBlockOpt(); break;./
SourceStatement ::= SOURCE COLOR_DEPTH StringValueList NewLineList
 /.%put_case consumeSourceStatement(); break;./
StatementInsideBitmapBlock ::= TargetPathExpression NewLineList
StatementInsideBitmapBlock ::= HEADER NewLineList
 /.%put_case consumeHeaderExpression(); break;./
StatementInsideBitmapBlock ::= SourcePathExpression NewLineList
Statement ::= START RESOURCE STRING_VALUE NewLineList StatementListInsideResourceBlock END NewLineList
 /.%put_case consumeResourceStatement(); break;./
StatementListInsideResourceBlock ::= StatementListInsideResourceBlock StatementInsideResourceBlock
 /.%put_case consumeStatementListInsideResourceBlock(); break;./
StatementListInsideResourceBlock ::= %empty
 /.%put_case consumeStatementListInsideResourceBlockEmpty(); break;./
StatementInsideResourceBlock ::= TargetExpression NewLineList
StatementInsideResourceBlock ::= TargetPathExpression NewLineList
StatementInsideResourceBlock ::= HEADER NewLineList
 /.%put_case consumeHeaderExpression(); break;./
StatementInsideResourceBlock ::= LangExpression NewLineList
StatementInsideResourceBlock ::= UIDExpression NewLineList
StatementInsideResourceBlock ::= SourcePathExpression NewLineList
Statement ::= START PLT_VALUE NewLineList StatementList COPY_FOR_STATIC_LINKAGE NewLineList END NewLineList
 /.%put_case consumePlatformStatement1(); break;./
Statement ::= START PLT_VALUE NewLineList StatementList END NewLineList
 /.%put_case consumePlatformStatement2(); break;./
%End
