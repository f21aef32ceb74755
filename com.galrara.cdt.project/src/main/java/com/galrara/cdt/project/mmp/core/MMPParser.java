/*
 * Parses an MMP project description into an MMP object with a table-driven LR loop, whose action
 * tables and codes come from MMPPHeader and whose token kinds come from MMPPsym. parse pulls
 * tokens from a LexStream and keeps a stack of parser states alongside a parallel stack of tokens.
 * On each shift, consumeToken pushes any value the token carries onto one of several typed value
 * stacks. The public consume* methods pop the value lists that the latest symbols left, wrap them
 * in element objects and push those onto mmpElementsStack, so they depend on the values being in
 * shift order. Statement lists grow by merging adjacent list entries, and constructMMP finally
 * folds one list into an MMP or a platform override block, which parse pops as its result.
 */
package com.galrara.cdt.project.mmp.core;

import com.galrara.cdt.project.mmp.core.ast.AIFElement;
import com.galrara.cdt.project.mmp.core.ast.BitmapStatementElement;
import com.galrara.cdt.project.mmp.core.ast.BooleanElement;
import com.galrara.cdt.project.mmp.core.ast.CapabilityListValueElement;
import com.galrara.cdt.project.mmp.core.ast.IMMPElement;
import com.galrara.cdt.project.mmp.core.ast.IntListValueElement;
import com.galrara.cdt.project.mmp.core.ast.OptionElement;
import com.galrara.cdt.project.mmp.core.ast.PlatformSpecificMMPOverridesElement;
import com.galrara.cdt.project.mmp.core.ast.ResourceStatementElement;
import com.galrara.cdt.project.mmp.core.ast.SourceStatementElement;
import com.galrara.cdt.project.mmp.core.ast.StringListValueElement;
import com.galrara.cdt.project.mmp.core.grammar.MMPPHeader;
import com.galrara.cdt.project.mmp.core.grammar.MMPPsym;
import com.galrara.cdt.project.mmp.core.token.CapValueToken;
import com.galrara.cdt.project.mmp.core.token.ColorDepthToken;

import java.io.IOException;
import java.util.Iterator;

/**
 * An instance is built from an already scanned LexStream; getMMP is the one-call route from a file
 * name to a parsed MMP.
 */
public class MMPParser extends MMPPHeader implements MMPPsym {

	/**
	 * Growth step for every stack here. Value stacks start at 256 slots, and the state stacks
	 * start empty until the first push. Each stack grows by 256 when an index reaches its length,
	 * so the 257th push yields 512 slots.
	 */
	static final int STACK_INCREMENT = 256;

	/**
	 * Stream of tokens 
	 */
	private LexStream lexStream;

	/**
	 * Top of the state stack
	 */
	private int stateStackTop;
	/**
	 * LR state stack; slot k pairs with locationStack[k], and reallocateStacks grows both together
	 * so they keep equal length.
	 */
	private int[] stack;

	/**
	 * Location stack
	 */
	private Token[] locationStack;
	
	/**
	 * A stack of lists kept flat: valuesStack holds items in push order, and valuesLengthStack
	 * holds, per list, how many of the topmost remaining items belong to it. For example, pushing
	 * a, b, c and then calling concatLists once gives lengths [1, 2]: a alone, then b and c
	 * together.
	 */
	private class ValuesStack<V> {
		private V[] valuesStack = (V[]) new Object[STACK_INCREMENT];
		private int[] valuesLengthStack = new int[STACK_INCREMENT];
		/**
		 * Both pointers start at -1, meaning empty; they move independently because pushZeroLength
		 * and concatLists change the number of lists without touching items.
		 */
		private int valuesPtr = -1;
		private int valuesLengthPtr = -1;
		/**
		 * Adds one item as a new one-item list; each array is copied into one STACK_INCREMENT
		 * larger when its pointer reaches the end.
		 */
		void push(V value) {
			int stackLength = valuesStack.length;
			if (++valuesPtr >= stackLength)
				System.arraycopy(
					valuesStack, 0,
					valuesStack = (V[]) new Object[stackLength + STACK_INCREMENT], 0, 
					stackLength);
			valuesStack[valuesPtr] = value;
			stackLength = valuesLengthStack.length;
			if (++valuesLengthPtr >= stackLength)
				System.arraycopy(
						valuesLengthStack, 0,
						valuesLengthStack = new int[stackLength + STACK_INCREMENT], 0, 
						stackLength);
			valuesLengthStack[valuesLengthPtr] = 1;
		}
		/**
		 * Merges the top two lists by adding their lengths, leaving the items in place, so at
		 * least two lists must exist; lengths [2, 1] become [3].
		 */
		void concatLists() {
			valuesLengthStack[valuesLengthPtr - 1] += valuesLengthStack[valuesLengthPtr];
			valuesLengthPtr--;
		}
		/**
		 * Records an empty list so a later pop for an optional part still finds an entry;
		 * valuesPtr does not move.
		 */
		void pushZeroLength() {
			int stackLength = valuesLengthStack.length;
			if (++valuesLengthPtr >= stackLength)
				System.arraycopy(
						valuesLengthStack, 0,
						valuesLengthStack = new int[stackLength + STACK_INCREMENT], 0, 
						stackLength);
			valuesLengthStack[valuesLengthPtr] = 0;
		}
		/**
		 * Walks the array that pop copies out, so later pushes cannot change what it yields;
		 * remove is refused.
		 */
		private class ReadOnlyArrayIterator implements Iterator<V> {
			private V[] values;
			private int ptr = 0;
			public ReadOnlyArrayIterator(V[] values) {
				this.values = values;
			}
			@Override
			public boolean hasNext() {
				if (ptr < values.length) return true;else return false;
			}
			@Override
			public V next() {
				return values[ptr++];
			}
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		}
		/**
		 * Removes the top list and returns its items oldest first. An empty list gives an empty
		 * iterator, and in that case valuesPtr stays where it was.
		 */
		Iterator<V> pop() {
			// Example: items a, b, c with valuesPtr 2 and a top length of 2 leave valuesPtr at 0,
			// and b then c are copied out.
			int length = valuesLengthStack[valuesLengthPtr--];
			if (length > 0) {
				valuesPtr -= length;
				Object[] values = new Object[length];
				System.arraycopy(valuesStack, valuesPtr + 1, values, 0, length);
				return new ReadOnlyArrayIterator((V[]) values);
			}
			return new ReadOnlyArrayIterator((V[]) new Object[0]);
		}
	}
	
	/**
	 * One stack per kind of value token (strings, numbers from hex or decimal, language codes,
	 * capabilities) plus one for built elements, so a rule pops only the kind it needs even if
	 * other kinds were shifted in between.
	 */
	private ValuesStack<String> stringValuesStack = new ValuesStack<String>();
	private ValuesStack<Integer> intValuesStack = new ValuesStack<Integer>();
	private ValuesStack<String> langValuesStack = new ValuesStack<String>();
	private ValuesStack<CapValueToken> capValuesStack = new ValuesStack<CapValueToken>();
	private ValuesStack<IMMPElement> mmpElementsStack = new ValuesStack<IMMPElement>();

	MMPParser(LexStream lexStream) {
		this.lexStream = lexStream;
	}

	/**
	 * Returns the token where the i-th symbol of the rule being reduced starts, counting from 1.
	 * It holds only during a reduction, after parse has moved stateStackTop onto the rule's first
	 * symbol; for a keyword followed by its value, getToken(2) is the value token.
	 */
	final Token getToken(int i) {
		return locationStack[stateStackTop + (i - 1)];
	}

	/**
	 * Pushes the value of a shifted token onto the matching values stack.
	 * @param token
	 */
	void consumeToken(Token token) {
		// Only value-carrying kinds are pushed; keywords and other tokens leave every value stack
		// untouched.
		switch (token.getKind()) {
		case TK_STRING_VALUE:
			stringValuesStack.push(token.getName());
			break;
		// Values above 0x7FFFFFFF wrap to negative ints, so "0xFFFFFFFF" is stored as -1, whereas
		// a decimal beyond the int range makes parseInt throw NumberFormatException.
		case TK_HEX_VALUE:
			// Skips the first two characters, then reads base 16 as unsigned. For example, "0x1F"
			// gives 31.
			intValuesStack.push(Integer.parseUnsignedInt(token.getName().substring(2), 16));
			break;
		case TK_CAP_VALUE:
			capValuesStack.push((CapValueToken) token);
			break;
		case TK_DECIMAL_VALUE:
			intValuesStack.push(Integer.parseInt(token.getName()));
			break;
		case TK_LANG_VALUE:
			langValuesStack.push(token.getName());
			break;
		}
		if (DEBUG)
			System.out.println("Shifting token " + token.getName());
	}

	/**
	 * On the first call both arrays are null and become 256 slots; later calls copy the old
	 * contents into arrays 256 longer.
	 */
	void reallocateStacks() {
		int[] oldStack = stack;
		stack = new int[(oldStack == null ? 0 : oldStack.length) + STACK_INCREMENT];
		if (oldStack != null)
			System.arraycopy(oldStack, 0, stack, 0, oldStack.length);
		Token[] oldLocStack = locationStack;
		locationStack = new Token[(oldLocStack == null ? 0 : oldLocStack.length) + STACK_INCREMENT];
		if (oldLocStack != null)
			System.arraycopy(oldLocStack, 0, locationStack, 0, oldLocStack.length);
	}

	/**
	 * Scanner IOException and syntax ParseException pass straight to the caller.
	 */
	public static MMP getMMP(String fileName) throws IOException, ParseException {
		return new MMPParser(new MMPScanner(fileName).scan()).parse();
	}
	
	public MMP parse() throws ParseException {
		// Rewinds the token stream so parsing starts at its first token.
		lexStream.reset();
		Token currentToken = lexStream.getToken();
		int act = START_STATE;
		stateStackTop = -1;
		// Each pass pushes the current state and lookahead token, then asks t_action what to do.
		// Codes up to NUM_RULES are reductions, and codes above ERROR_ACTION mean a shift followed
		// by a reduction of rule act minus ERROR_ACTION. Codes below ACCEPT_ACTION are plain
		// shifts to that state, and the remaining codes leave the loop.
		Loop: while (true) {
			if (++stateStackTop >= (stack == null ? 0 : stack.length))
				reallocateStacks();
			stack[stateStackTop] = act;
			locationStack[stateStackTop] = currentToken;

			act = t_action(act, currentToken.getKind());
			if (act <= NUM_RULES) {
				stateStackTop--; // make reduction look like a shift-to
			} else if (act > ERROR_ACTION) {
				// shift followed by a reduction
				consumeToken(currentToken);
				currentToken = lexStream.getToken();
				// Turns the combined code into the rule number. No decrement is needed, because
				// the shifted token's slot is already at stateStackTop.
				act -= ERROR_ACTION;
			} else if (act < ACCEPT_ACTION) {
				consumeToken(currentToken);
				currentToken = lexStream.getToken();
				continue Loop;
			} else
				break Loop;

			// Moving down rhs[act] minus one slots puts stateStackTop on the rule's first symbol,
			// which getToken relies on while consumeRule runs; a three-symbol rule at
			// stateStackTop 7 moves it to 5. The goto from nt_action may itself be another
			// reduction, hence the loop.
			do {
				stateStackTop -= (rhs[act] - 1);
				consumeRule(act);
				act = nt_action(stack[stateStackTop], lhs[act]);
			} while (act <= NUM_RULES);
		}
		// The lookahead token that the tables could not handle is named in the exception.
		if (act == ERROR_ACTION) {
			throw new ParseException("Error detected on token "
					+ currentToken);
		}
		System.out.println("Input parsed successfully");
		// Expects the top element list to start with the MMP that consumeCompilationBlock pushed,
		// and casts that first item.
		return (MMP) mmpElementsStack.pop().next();
	}
	
	/**
	 * Folds the top statement list into a new MMP and pushes it as a one-item list.
	 */
	public void consumeCompilationBlock() {
		MMP mmp = new MMP();
		constructMMP(mmp);
		mmpElementsStack.push(mmp);
	}
	
	/**
	 * Joins the newest statement's list onto the list before it, so a whole sequence of statements
	 * ends as one list.
	 */
	public void consumeStatementList() {
		mmpElementsStack.concatLists();
	}
	
	/**
	 * Pops in reverse shift order: the bitmap list first, then resource, source path and target
	 * file, one string each.
	 */
	public void consumeAIFExpression() {
		// colour depth token is optional
		Token token = getToken(5);
		// The bitmap list may hold several names; for each of the other three, only the first
		// string popped is used.
		Iterator<String> bitmaps = stringValuesStack.pop();
		String resource = stringValuesStack.pop().next();
		String sourcePath = stringValuesStack.pop().next();
		AIFElement aif = new AIFElement(
				stringValuesStack.pop().next(),
				sourcePath,
				resource,
				token.getKind() == TK_COLOR_DEPTH ? (ColorDepthToken) token : null,
				bitmaps);
		mmpElementsStack.push(aif);
	}

	/**
	 * Merges adjacent string lists so a statement taking several strings pops them as one list.
	 */
	public void consumeStringValueList() {
		stringValuesStack.concatLists();
	}

	/**
	 * Flag statements carry no value: the element keeps only its token kind, which constructMMP
	 * turns into a true setting.
	 */
	public void consumeAlwaysBuildAsARMExpression() {
		mmpElementsStack.push(new BooleanElement(TK_ALWAYS_BUILD_AS_ARM));
	}

	public void consumeASSPABIExpression() {
		mmpElementsStack.push(new BooleanElement(TK_ASSPABI));
	}

	public void consumeASSPLIBRARYExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_ASSPLIBRARY, stringValuesStack.pop()));
	}

	public void consumeASSPEXPORTSExpression() {
		mmpElementsStack.push(new BooleanElement(TK_ASSPEXPORTS));
	}

	/**
	 * Pops one int list; constructMMP reads only its first item.
	 */
	public void consumeBaseAddressExpression() {
		mmpElementsStack.push(new IntListValueElement(TK_BASEADDRESS, intValuesStack.pop()));
	}

	public void consumeCapabilityExpression() {
		mmpElementsStack.push(new CapabilityListValueElement(capValuesStack.pop()));
	}

	public void consumeCapabilityValueList() {
		capValuesStack.concatLists();
	}

	/**
	 * Replaces the newest capability with CapValueToken.negativeOf it as a new one-item list, so
	 * consumeCapabilityValueList merges it like any other entry.
	 */
	public void consumeCapabilityValueSubtraction() {
		capValuesStack.push(CapValueToken.negativeOf(capValuesStack.pop().next()));
	}
	
	public void consumeCompressTargetExpression() {
		mmpElementsStack.push(new BooleanElement(TK_COMPRESSTARGET));
	}

	public void consumeDebugLibraryExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_DEBUGLIBRARY, stringValuesStack.pop()));
	}

	public void consumeDefFileExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_DEFFILE, stringValuesStack.pop()));
	}

	public void consumeDocumentExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_DOCUMENT, stringValuesStack.pop()));
	}

	/**
	 * Minimum and maximum arrive as two one-item lists, and joining them lets constructMMP read
	 * items 0 and 1; values 4096 and 1048576 become one list of two.
	 */
	public void consumeEPOCHeapSizeExpression() {
		intValuesStack.concatLists();
		mmpElementsStack.push(new IntListValueElement(TK_EPOCHEAPSIZE, intValuesStack.pop()));
	}

	/**
	 * Takes the priority name directly from the rule's second token rather than from a value
	 * stack.
	 */
	public void consumeEPOCProcessPriorityExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_EPOCPROCESSPRIORITY,
				new String[]{getToken(2).getName()}));
	}

	public void consumeEPOCStackSizeExpression() {
		mmpElementsStack.push(new IntListValueElement(TK_EPOCSTACKSIZE, intValuesStack.pop()));
	}

	public void consumeExportLibraryExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_EXPORTLIBRARY, stringValuesStack.pop()));
	}

	public void consumeExportUnfrozenExpression() {
		mmpElementsStack.push(new BooleanElement(TK_EXPORTUNFROZEN));
	}

	/**
	 * Language codes have their own stack, so they never mix with plain string values.
	 */
	public void consumeLangExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_LANG, langValuesStack.pop()));
	}

	public void consumeLangList() {
		langValuesStack.concatLists();
	}

	public void consumeLibraryExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_LIBRARY, stringValuesStack.pop()));
	}

	public void consumeLinkAsExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_LINKAS, stringValuesStack.pop()));
	}

	public void consumeMacroExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_MACRO, stringValuesStack.pop()));
	}

	public void consumeNoCompressTargetExpression() {
		mmpElementsStack.push(new BooleanElement(TK_NOCOMPRESSTARGET));
	}

	public void consumeNoExportLibraryExpression() {
		mmpElementsStack.push(new BooleanElement(TK_NOEXPORTLIBRARY));
	}

	public void consumeNoStrictDefExpression() {
		mmpElementsStack.push(new BooleanElement(TK_NOSTRICTDEF));
	}
	
	/**
	 * The option name comes from the rule's second token, and the compiler options are the popped
	 * string list.
	 */
	public void consumeOptionExpression() {
		mmpElementsStack.push(new OptionElement(
				getToken(2).getName(),
				stringValuesStack.pop()));
	}
	
	public void consumeResourceExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_RESOURCE, stringValuesStack.pop()));
	}
	
	public void consumeSourceExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_SOURCE, stringValuesStack.pop()));
	}
	
	public void consumeSourcePathExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_SOURCEPATH, stringValuesStack.pop()));
	}

	public void consumeSrcDbgExpression() {
		mmpElementsStack.push(new BooleanElement(TK_SRCDBG));
	}

	public void consumeStaticLibraryExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_STATICLIBRARY, stringValuesStack.pop()));
	}

	public void consumeStrictDependExpression() {
		mmpElementsStack.push(new BooleanElement(TK_STRICTDEPEND));
	}

	public void consumeSystemIncludeExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_SYSTEMINCLUDE, stringValuesStack.pop()));
	}

	public void consumeSystemResourceExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_SYSTEMRESOURCE, stringValuesStack.pop()));
	}

	public void consumeTargetExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_TARGET, stringValuesStack.pop()));
	}

	public void consumeTargetTypeExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_TARGETTYPE,
				new String[]{getToken(2).getName()}));
	}

	public void consumeTargetPathExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_TARGETPATH, stringValuesStack.pop()));
	}

	/**
	 * A single UID gives a one-item list, so constructMMP sets only UID1.
	 */
	public void consumeUIDExpression1() {
		mmpElementsStack.push(new IntListValueElement(TK_UID, intValuesStack.pop()));
	}


	/**
	 * Two UIDs are joined into one list of two, so both UID1 and UID2 get set.
	 */
	public void consumeUIDExpression2() {
		intValuesStack.concatLists();
		mmpElementsStack.push(new IntListValueElement(TK_UID, intValuesStack.pop()));
	}

	public void consumeUserIncludeExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_USERINCLUDE, stringValuesStack.pop()));
	}

	public void consumeVendorIdExpression() {
		mmpElementsStack.push(new IntListValueElement(TK_VENDORID, intValuesStack.pop()));
	}

	public void consumeWin32LibraryExpression() {
		mmpElementsStack.push(new StringListValueElement(TK_WIN32_LIBRARY, stringValuesStack.pop()));
	}
	
	/**
	 * Pops the bitmap name, then the two newest element lists. Both lists fill the same element,
	 * so a kind present in both ends with the value from the second pop, which is the list pushed
	 * earlier.
	 */
	public void consumeBitmapStatement() {
		BitmapStatementElement bitmapStatementElement;
		bitmapStatementElement = new BitmapStatementElement(stringValuesStack.pop().next());
		constructBitmapStatement(
				mmpElementsStack.pop(),
				bitmapStatementElement);
		constructBitmapStatement(
				mmpElementsStack.pop(),
				bitmapStatementElement);
		mmpElementsStack.push(bitmapStatementElement);
	}
	
	/**
	 * Copies recognised statements into the bitmap element and skips other kinds; path statements
	 * use only their first string.
	 */
	private void constructBitmapStatement(
			Iterator<IMMPElement> statementListInsideBitmapBlock,
			BitmapStatementElement bitmapStatementElement) {
		while (statementListInsideBitmapBlock.hasNext()) {
			IMMPElement statement = statementListInsideBitmapBlock.next();
			switch (statement.getKind()) {
			case TK_SOURCEPATH:
				bitmapStatementElement.setSourcePath(((StringListValueElement) statement).getValue()[0]);
				break;
			case TK_TARGETPATH:
				bitmapStatementElement.setTargetPath(((StringListValueElement) statement).getValue()[0]);
				break;
			case TK_SOURCE:
				bitmapStatementElement.setSource((SourceStatementElement) statement);
				break;
			case TK_HEADER:
				bitmapStatementElement.setHeader(true);
				break;
			}
		}
	}
	
	public void consumeStatementListInsideBitmapBlock1() {
		mmpElementsStack.concatLists();
	}
	
	/**
	 * Joins the top three lists into one; lengths [2, 1, 1] become [4].
	 */
	public void consumeStatementListInsideBitmapBlock2() {
		mmpElementsStack.concatLists();
		mmpElementsStack.concatLists();
	}
	
	/**
	 * Pushes an empty list so that a later pop finds an entry where the optional list is absent.
	 */
	public void consumeStatementListInsideBitmapBlockOptEmpty() {
		mmpElementsStack.pushZeroLength();
	}
	
	public void consumeStatementListInsideBitmapBlockOpt() {
		mmpElementsStack.concatLists();
	}
	
	/**
	 * The rule's second token is cast to ColorDepthToken, so a token of that type must sit there;
	 * the file names come from the popped string list.
	 */
	public void consumeSourceStatement() {
		mmpElementsStack.push(new SourceStatementElement(
				(ColorDepthToken) getToken(2),
				stringValuesStack.pop()));
	}
	
	public void consumeHeaderExpression() {
		mmpElementsStack.push(new BooleanElement(TK_HEADER));
	}
	
	/**
	 * Pops the resource file name first, then the block's statement list, which is the reverse of
	 * their shift order.
	 */
	public void consumeResourceStatement() {
		ResourceStatementElement rse =
			new ResourceStatementElement(stringValuesStack.pop().next());
		constructResourceStatement(mmpElementsStack.pop(), rse);
		mmpElementsStack.push(rse);
	}
	
	/**
	 * TK_UID sets uid2 only when a second value was given; kinds without a case are ignored.
	 */
	private void constructResourceStatement(
			Iterator<IMMPElement> statementListInsideResourceBlock,
			ResourceStatementElement rse) {
		while (statementListInsideResourceBlock.hasNext()) {
			IMMPElement statement = statementListInsideResourceBlock.next();
			switch (statement.getKind()) {
			case TK_TARGETPATH:
				rse.setTargetPath(((StringListValueElement) statement).getValue()[0]);
				break;
			case TK_LANG:
				rse.setLang(((StringListValueElement) statement).getValue());
				break;
			case TK_TARGET:
				rse.setTargetFile(((StringListValueElement) statement).getValue()[0]);
				break;
			case TK_UID:
				Integer[] value = ((IntListValueElement) statement).getValue();
				rse.setUid1(value[0]);
				if (value.length > 1)
					rse.setUid2(value[1]);
				break;
			case TK_HEADER:
				rse.setHeader(true);
				break;
			}
		}
	}
	
	public void consumeStatementListInsideResourceBlock() {
		mmpElementsStack.concatLists();
	}
	
	/**
	 * An empty block still pushes a zero-length list, so consumeResourceStatement always has a
	 * list to pop.
	 */
	public void consumeStatementListInsideResourceBlockEmpty() {
		mmpElementsStack.pushZeroLength();
	}
	
	/**
	 * The two platform variants differ only in copyForStaticLinkage: true here and false in
	 * variant 2.
	 */
	public void consumePlatformStatement1() {
		mmpElementsStack.push(constructPlatformSpecificMMPOverridesElement(true));
	}
	
	public void consumePlatformStatement2() {
		mmpElementsStack.push(constructPlatformSpecificMMPOverridesElement(false));
	}
	
	/**
	 * The platform name is the rule's second token, and the override block is filled from the top
	 * statement list in the same way as a top-level MMP.
	 */
	private PlatformSpecificMMPOverridesElement constructPlatformSpecificMMPOverridesElement(
			boolean copyForStaticLinkage) {
		PlatformSpecificMMPOverridesElement pse;
		pse = new PlatformSpecificMMPOverridesElement(getToken(2).getName(),
				copyForStaticLinkage);
		constructMMP(pse);
		return pse;
	}
	
	/**
	 * Drains the top element list in order, dispatching first on element class and then on kind.
	 * The class test matters because TK_RESOURCE occurs twice: a StringListValueElement is a plain
	 * resource statement, while a ResourceStatementElement is a block added through
	 * addResourceBlock. Kinds without a case are ignored, and single-value setters read item 0.
	 */
	private void constructMMP(MMP mmp) {
		Iterator<IMMPElement> statements = mmpElementsStack.pop();
		while (statements.hasNext()) {
			IMMPElement statement = statements.next();
			if (statement instanceof BooleanElement) {
				switch (statement.getKind()) {
				case TK_ALWAYS_BUILD_AS_ARM:
					mmp.setAlwaysBuildAsArm(true);
					break;
				case TK_ASSPABI:
					mmp.setASSPABI(true);
					break;
				case TK_ASSPEXPORTS:
					mmp.setASSPExports(true);
					break;
				case TK_COMPRESSTARGET:
					mmp.setCompressTarget(true);
					break;
				case TK_EXPORTUNFROZEN:
					mmp.setExportUnfrozen(true);
					break;
				case TK_NOCOMPRESSTARGET:
					mmp.setNoCompressTarget(true);
					break;
				case TK_NOEXPORTLIBRARY:
					mmp.setNoExportLibrary(true);
					break;
				case TK_NOSTRICTDEF:
					mmp.setNoStrictDef(true);
					break;
				case TK_SRCDBG:
					mmp.setSrcDbg(true);
					break;
				case TK_STRICTDEPEND:
					mmp.setStrictDepend(true);
					break;
				}
			} else if (statement instanceof StringListValueElement) {
				StringListValueElement stringList
					= (StringListValueElement) statement;
				switch (statement.getKind()) {
				case TK_ASSPLIBRARY:
					mmp.setASSPLibrary(stringList.getValue());
					break;
				case TK_DEBUGLIBRARY:
					mmp.setDebugLibrary(stringList.getValue());
					break;
				case TK_DEFFILE:
					mmp.setDefFile(stringList.getValue()[0]);
					break;
				case TK_DOCUMENT:
					mmp.setDocument(stringList.getValue());
					break;
				case TK_EPOCPROCESSPRIORITY:
					mmp.setEPOCProcessPriority(stringList.getValue()[0]);
					break;
				case TK_EXPORTLIBRARY:
					mmp.setExportLibrary(stringList.getValue()[0]);
					break;
				case TK_LANG:
					mmp.setLang(stringList.getValue());
					break;
				case TK_LIBRARY:
					mmp.setLibrary(stringList.getValue());
					break;
				case TK_LINKAS:
					mmp.setLinkAs(stringList.getValue()[0]);
					break;
				case TK_MACRO:
					mmp.setMacro(stringList.getValue());
					break;
				case TK_RESOURCE:
					mmp.setResource(stringList.getValue());
					break;
				case TK_SOURCEPATH:
					mmp.setSourcePath(stringList.getValue()[0]);
					break;
				case TK_SOURCE:
					mmp.setSource(stringList.getValue());
					break;
				case TK_SYSTEMINCLUDE:
					mmp.setSystemInclude(stringList.getValue());
					break;
				case TK_SYSTEMRESOURCE:
					mmp.setSystemResource(stringList.getValue());
					break;
				case TK_STATICLIBRARY:
					mmp.setStaticLibrary(stringList.getValue());
					break;
				case TK_TARGETTYPE:
					mmp.setTargetType(stringList.getValue()[0]);
					break;
				case TK_TARGETPATH:
					mmp.setTargetPath(stringList.getValue()[0]);
					break;
				case TK_TARGET:
					mmp.setTarget(stringList.getValue()[0]);
					break;
				case TK_USERINCLUDE:
					mmp.setUserInclude(stringList.getValue());
					break;
				case TK_WIN32_LIBRARY:
					mmp.setWin32Library(stringList.getValue());
					break;
				}
			} else if (statement instanceof IntListValueElement) {
				IntListValueElement intList
					= (IntListValueElement) statement;
				switch (statement.getKind()) {
				case TK_BASEADDRESS:
					mmp.setBaseAddress(intList.getValue()[0]);
					break;
				case TK_EPOCHEAPSIZE:
					// Needs a list of two items, which consumeEPOCHeapSizeExpression builds.
					mmp.setEPOCHeapSize(intList.getValue()[0], intList.getValue()[1]);
					break;
				case TK_EPOCSTACKSIZE:
					mmp.setEPOCStackSize(intList.getValue()[0]);
					break;
				case TK_UID:
					Integer[] value = intList.getValue();
					mmp.setUID1(value[0]);
					// UID2 is set only when the statement gave a second value.
					if (value.length > 1)
						mmp.setUID2(value[1]);				
					break;
				case TK_VENDORID:
					mmp.setVendorId(intList.getValue()[0]);
					break;
				}
			} else {
				switch (statement.getKind()) {
				case TK_CAPABILITY:
					mmp.setCapabilities(
							((CapabilityListValueElement) statement).getValue());
					break;
				case TK_OPTION:
					OptionElement option = (OptionElement) statement;
					mmp.setOption(option.getValue(),
							option.getCompilerOptions());
					break;
				// Platform, resource and bitmap blocks are added to the MMP, while an AIF element
				// is set.
				case TK_PLT_VALUE:
					mmp.addPlatformBlock(
							(PlatformSpecificMMPOverridesElement) statement);
					break;
				case TK_RESOURCE:
					mmp.addResourceBlock(
							(ResourceStatementElement) statement);
					break;
				case TK_BITMAP:
					mmp.addBitmapBlock(
							(BitmapStatementElement) statement);
					break;
				case TK_AIF:
					mmp.setAIF((AIFElement) statement);
					break;
				}
			}
		}
	}

}
