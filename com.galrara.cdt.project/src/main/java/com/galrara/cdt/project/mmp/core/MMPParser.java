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
 * Table-driven LR parser. Each grammar reduction calls one consume* method, which builds AST
 * elements from values kept on typed value stacks.
 */
public class MMPParser extends MMPPHeader implements MMPPsym {

	static final int STACK_INCREMENT = 256;

	/**
	 * Stream of tokens 
	 */
	private LexStream lexStream;

	/**
	 * Top of the state stack
	 */
	private int stateStackTop;
	private int[] stack;

	/**
	 * Location stack
	 */
	private Token[] locationStack;
	
	/**
	 * Value stack that keeps lists. The values array holds the items, and the parallel length
	 * stack records how many of the newest items form each list. For example, lengths [.., 2, 1]
	 * mean the top list is the last item and the list below it is the two items before that.
	 */
	private class ValuesStack<V> {
		private V[] valuesStack = (V[]) new Object[STACK_INCREMENT];
		private int[] valuesLengthStack = new int[STACK_INCREMENT];
		private int valuesPtr = -1;
		private int valuesLengthPtr = -1;
		/**
		 * Pushes a value as a new list of length 1. The two arrays grow independently, because
		 * pushZeroLength adds a length entry with no value.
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
		 * Merges the top two lists into one without moving any values. For example, lengths [..,
		 * 2, 1] become [.., 3]. There must be at least two lists on the stack.
		 */
		void concatLists() {
			valuesLengthStack[valuesLengthPtr - 1] += valuesLengthStack[valuesLengthPtr];
			valuesLengthPtr--;
		}
		/**
		 * Pushes an empty list so that an optional empty construct still has one entry to pop or
		 * concatenate.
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
	
	private ValuesStack<String> stringValuesStack = new ValuesStack<String>();
	private ValuesStack<Integer> intValuesStack = new ValuesStack<Integer>();
	private ValuesStack<String> langValuesStack = new ValuesStack<String>();
	private ValuesStack<CapValueToken> capValuesStack = new ValuesStack<CapValueToken>();
	private ValuesStack<IMMPElement> mmpElementsStack = new ValuesStack<IMMPElement>();

	MMPParser(LexStream lexStream) {
		this.lexStream = lexStream;
	}

	/**
	 * Returns the token where the i-th right-hand-side symbol of the rule being reduced began,
	 * counting from 1. It is only meaningful during a reduction, after parse has lowered
	 * stateStackTop to the rule's first symbol.
	 */
	final Token getToken(int i) {
		return locationStack[stateStackTop + (i - 1)];
	}

	/**
	 * Pushes the value of a shifted token onto the matching values stack.
	 * @param token
	 */
	void consumeToken(Token token) {
		switch (token.getKind()) {
		// Only these kinds carry values. Other tokens are shifted with nothing pushed.
		case 1:
			stringValuesStack.push(token.getName());
			break;
		case 44:
			// Skips the first two characters, then reads base 16 as unsigned. For example, "0x1F"
			// gives 31.
			intValuesStack.push(Integer.parseUnsignedInt(token.getName().substring(2), 16));
			break;
		case 45:
			capValuesStack.push((CapValueToken) token);
			break;
		case 47:
			intValuesStack.push(Integer.parseInt(token.getName()));
			break;
		case 49:
			langValuesStack.push(token.getName());
			break;
		}
		if (DEBUG)
			System.out.println("Shifting token " + token.getName());
	}

	/**
	 * Grows the state stack and the location stack together by STACK_INCREMENT, so they always
	 * have the same length. Both are allocated on first use, when they are null.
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

	public static MMP getMMP(String fileName) throws IOException, ParseException {
		return new MMPParser(new MMPScanner(fileName).scan()).parse();
	}
	
	public MMP parse() throws ParseException {
		lexStream.reset();
		Token currentToken = lexStream.getToken();
		// Actions at or below 83 are rule numbers, so parsing starts from a state above that
		// range.
		int act = 84;
		stateStackTop = -1;
		Loop: while (true) {
			// Pushes the current state together with the lookahead token that began it. Reductions
			// read the lookahead tokens back through getToken.
			if (++stateStackTop >= (stack == null ? 0 : stack.length))
				reallocateStacks();
			stack[stateStackTop] = act;
			locationStack[stateStackTop] = currentToken;

			act = t_action(act, currentToken.getKind());
			// Actions fall into ranges: 83 or less means reduce by that rule, 84 to 281 means
			// shift, 282 means accept, 283 means error, and above 283 means shift and then reduce
			// by act - 283.
			if (act <= 83) {
				stateStackTop--; // make reduction look like a shift-to
			} else if (act > 283) {
				// shift followed by a reduction
				consumeToken(currentToken);
				currentToken = lexStream.getToken();
				act -= 283;
			} else if (act < 282) {
				consumeToken(currentToken);
				currentToken = lexStream.getToken();
				continue Loop;
			} else
				break Loop;

			do {
				// Drops all but one of the rule's right-hand-side entries, so stateStackTop points
				// at its first symbol while consumeRule runs. The goto then takes the state
				// beneath it.
				stateStackTop -= (rhs[act] - 1);
				consumeRule(act);
				act = nt_action(stack[stateStackTop], lhs[act]);
			} while (act <= 83);
		}
		// Only 283 is an error. Reaching here with 282 means the input was accepted.
		if (act == 283) {
			throw new ParseException("Error detected on token "
					+ currentToken);
		}
		System.out.println("Input parsed successfully");
		// After accept, the compilation block's MMP is the single item in the top list.
		return (MMP) mmpElementsStack.pop().next();
	}
	
	public void consumeCompilationBlock() {
		MMP mmp = new MMP();
		constructMMP(mmp);
		mmpElementsStack.push(mmp);
	}
	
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
		Iterator<String> bitmaps = stringValuesStack.pop();
		String resource = stringValuesStack.pop().next();
		String sourcePath = stringValuesStack.pop().next();
		AIFElement aif = new AIFElement(
				stringValuesStack.pop().next(),
				sourcePath,
				resource,
				token.getKind() == 48 ? (ColorDepthToken) token : null,
				bitmaps);
		mmpElementsStack.push(aif);
	}

	public void consumeStringValueList() {
		stringValuesStack.concatLists();
	}

	public void consumeAlwaysBuildAsARMExpression() {
		mmpElementsStack.push(new BooleanElement(11));
	}

	public void consumeASSPABIExpression() {
		mmpElementsStack.push(new BooleanElement(12));
	}

	public void consumeASSPLIBRARYExpression() {
		mmpElementsStack.push(new StringListValueElement(13, stringValuesStack.pop()));
	}

	public void consumeASSPEXPORTSExpression() {
		mmpElementsStack.push(new BooleanElement(14));
	}

	public void consumeBaseAddressExpression() {
		mmpElementsStack.push(new IntListValueElement(15, intValuesStack.pop()));
	}

	public void consumeCapabilityExpression() {
		mmpElementsStack.push(new CapabilityListValueElement(capValuesStack.pop()));
	}

	public void consumeCapabilityValueList() {
		capValuesStack.concatLists();
	}

	public void consumeCapabilityValueSubtraction() {
		// Replaces the top single capability with its negative, as a new one-item list.
		capValuesStack.push(CapValueToken.negativeOf(capValuesStack.pop().next()));
	}
	
	public void consumeCompressTargetExpression() {
		mmpElementsStack.push(new BooleanElement(17));
	}

	public void consumeDebugLibraryExpression() {
		mmpElementsStack.push(new StringListValueElement(18, stringValuesStack.pop()));
	}

	public void consumeDefFileExpression() {
		mmpElementsStack.push(new StringListValueElement(19, stringValuesStack.pop()));
	}

	public void consumeDocumentExpression() {
		mmpElementsStack.push(new StringListValueElement(20, stringValuesStack.pop()));
	}

	public void consumeEPOCHeapSizeExpression() {
		intValuesStack.concatLists();
		mmpElementsStack.push(new IntListValueElement(21, intValuesStack.pop()));
	}

	public void consumeEPOCProcessPriorityExpression() {
		mmpElementsStack.push(new StringListValueElement(22,
				new String[]{getToken(2).getName()}));
	}

	public void consumeEPOCStackSizeExpression() {
		mmpElementsStack.push(new IntListValueElement(23, intValuesStack.pop()));
	}

	public void consumeExportLibraryExpression() {
		mmpElementsStack.push(new StringListValueElement(24, stringValuesStack.pop()));
	}

	public void consumeExportUnfrozenExpression() {
		mmpElementsStack.push(new BooleanElement(25));
	}

	public void consumeLangExpression() {
		mmpElementsStack.push(new StringListValueElement(6, langValuesStack.pop()));
	}

	public void consumeLangList() {
		langValuesStack.concatLists();
	}

	public void consumeLibraryExpression() {
		mmpElementsStack.push(new StringListValueElement(26, stringValuesStack.pop()));
	}

	public void consumeLinkAsExpression() {
		mmpElementsStack.push(new StringListValueElement(27, stringValuesStack.pop()));
	}

	public void consumeMacroExpression() {
		mmpElementsStack.push(new StringListValueElement(28, stringValuesStack.pop()));
	}

	public void consumeNoCompressTargetExpression() {
		mmpElementsStack.push(new BooleanElement(29));
	}

	public void consumeNoExportLibraryExpression() {
		mmpElementsStack.push(new BooleanElement(30));
	}

	public void consumeNoStrictDefExpression() {
		mmpElementsStack.push(new BooleanElement(31));
	}
	
	public void consumeOptionExpression() {
		mmpElementsStack.push(new OptionElement(
				getToken(2).getName(),
				stringValuesStack.pop()));
	}
	
	public void consumeResourceExpression() {
		mmpElementsStack.push(new StringListValueElement(7, stringValuesStack.pop()));
	}
	
	public void consumeSourceExpression() {
		mmpElementsStack.push(new StringListValueElement(5, stringValuesStack.pop()));
	}
	
	public void consumeSourcePathExpression() {
		mmpElementsStack.push(new StringListValueElement(3, stringValuesStack.pop()));
	}

	public void consumeSrcDbgExpression() {
		mmpElementsStack.push(new BooleanElement(33));
	}

	public void consumeStaticLibraryExpression() {
		mmpElementsStack.push(new StringListValueElement(34, stringValuesStack.pop()));
	}

	public void consumeStrictDependExpression() {
		mmpElementsStack.push(new BooleanElement(35));
	}

	public void consumeSystemIncludeExpression() {
		mmpElementsStack.push(new StringListValueElement(36, stringValuesStack.pop()));
	}

	public void consumeSystemResourceExpression() {
		mmpElementsStack.push(new StringListValueElement(37, stringValuesStack.pop()));
	}

	public void consumeTargetExpression() {
		mmpElementsStack.push(new StringListValueElement(8, stringValuesStack.pop()));
	}

	public void consumeTargetTypeExpression() {
		mmpElementsStack.push(new StringListValueElement(38,
				new String[]{getToken(2).getName()}));
	}

	public void consumeTargetPathExpression() {
		mmpElementsStack.push(new StringListValueElement(4, stringValuesStack.pop()));
	}

	public void consumeUIDExpression1() {
		mmpElementsStack.push(new IntListValueElement(9, intValuesStack.pop()));
	}


	public void consumeUIDExpression2() {
		intValuesStack.concatLists();
		mmpElementsStack.push(new IntListValueElement(9, intValuesStack.pop()));
	}

	public void consumeUserIncludeExpression() {
		mmpElementsStack.push(new StringListValueElement(39, stringValuesStack.pop()));
	}

	public void consumeVendorIdExpression() {
		mmpElementsStack.push(new IntListValueElement(40, intValuesStack.pop()));
	}

	public void consumeWin32LibraryExpression() {
		mmpElementsStack.push(new StringListValueElement(41, stringValuesStack.pop()));
	}
	
	/**
	 * Pops the bitmap name first, then two element lists from the block. Both lists are applied to
	 * the same element.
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
	 * Only source path, target path, source and header statements affect a bitmap. All other kinds
	 * are skipped. For path statements, only the first string is used.
	 */
	private void constructBitmapStatement(
			Iterator<IMMPElement> statementListInsideBitmapBlock,
			BitmapStatementElement bitmapStatementElement) {
		while (statementListInsideBitmapBlock.hasNext()) {
			IMMPElement statement = statementListInsideBitmapBlock.next();
			switch (statement.getKind()) {
			case 3:
				bitmapStatementElement.setSourcePath(((StringListValueElement) statement).getValue()[0]);
				break;
			case 4:
				bitmapStatementElement.setTargetPath(((StringListValueElement) statement).getValue()[0]);
				break;
			case 5:
				bitmapStatementElement.setSource((SourceStatementElement) statement);
				break;
			case 46:
				bitmapStatementElement.setHeader(true);
				break;
			}
		}
	}
	
	public void consumeStatementListInsideBitmapBlock1() {
		mmpElementsStack.concatLists();
	}
	
	/**
	 * Merges three lists into one, which leaves a single list for consumeBitmapStatement to pop.
	 */
	public void consumeStatementListInsideBitmapBlock2() {
		mmpElementsStack.concatLists();
		mmpElementsStack.concatLists();
	}
	
	public void consumeStatementListInsideBitmapBlockOptEmpty() {
		mmpElementsStack.pushZeroLength();
	}
	
	public void consumeStatementListInsideBitmapBlockOpt() {
		mmpElementsStack.concatLists();
	}
	
	public void consumeSourceStatement() {
		mmpElementsStack.push(new SourceStatementElement(
				(ColorDepthToken) getToken(2),
				stringValuesStack.pop()));
	}
	
	public void consumeHeaderExpression() {
		mmpElementsStack.push(new BooleanElement(46));
	}
	
	public void consumeResourceStatement() {
		ResourceStatementElement rse =
			new ResourceStatementElement(stringValuesStack.pop().next());
		constructResourceStatement(mmpElementsStack.pop(), rse);
		mmpElementsStack.push(rse);
	}
	
	private void constructResourceStatement(
			Iterator<IMMPElement> statementListInsideResourceBlock,
			ResourceStatementElement rse) {
		while (statementListInsideResourceBlock.hasNext()) {
			IMMPElement statement = statementListInsideResourceBlock.next();
			switch (statement.getKind()) {
			case 4:
				rse.setTargetPath(((StringListValueElement) statement).getValue()[0]);
				break;
			case 6:
				rse.setLang(((StringListValueElement) statement).getValue());
				break;
			case 8:
				rse.setTargetFile(((StringListValueElement) statement).getValue()[0]);
				break;
			// A UID statement can carry one or two numbers. The second one sets uid2 only when it
			// is present.
			case 9:
				Integer[] value = ((IntListValueElement) statement).getValue();
				rse.setUid1(value[0]);
				if (value.length > 1)
					rse.setUid2(value[1]);
				break;
			case 46:
				rse.setHeader(true);
				break;
			}
		}
	}
	
	public void consumeStatementListInsideResourceBlock() {
		mmpElementsStack.concatLists();
	}
	
	public void consumeStatementListInsideResourceBlockEmpty() {
		mmpElementsStack.pushZeroLength();
	}
	
	public void consumePlatformStatement1() {
		mmpElementsStack.push(constructPlatformSpecificMMPOverridesElement(true));
	}
	
	public void consumePlatformStatement2() {
		mmpElementsStack.push(constructPlatformSpecificMMPOverridesElement(false));
	}
	
	/**
	 * The platform name comes from the rule's second token. The statements inside the block are
	 * popped by constructMMP.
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
	 * Applies one popped statement list to mmp. Dispatch is first by element class and then by
	 * kind, so kind 7 means a string list here but a ResourceStatementElement in the last branch.
	 * For set* targets, a later statement overwrites an earlier one. Platform, resource and bitmap
	 * blocks accumulate. Kinds that are not listed are ignored.
	 */
	private void constructMMP(MMP mmp) {
		Iterator<IMMPElement> statements = mmpElementsStack.pop();
		while (statements.hasNext()) {
			IMMPElement statement = statements.next();
			if (statement instanceof BooleanElement) {
				switch (statement.getKind()) {
				case 11:
					mmp.setAlwaysBuildAsArm(true);
					break;
				case 12:
					mmp.setASSPABI(true);
					break;
				case 14:
					mmp.setASSPExports(true);
					break;
				case 17:
					mmp.setCompressTarget(true);
					break;
				case 25:
					mmp.setExportUnfrozen(true);
					break;
				case 29:
					mmp.setNoCompressTarget(true);
					break;
				case 30:
					mmp.setNoExportLibrary(true);
					break;
				case 31:
					mmp.setNoStrictDef(true);
					break;
				case 33:
					mmp.setSrcDbg(true);
					break;
				case 35:
					mmp.setStrictDepend(true);
					break;
				}
			} else if (statement instanceof StringListValueElement) {
				StringListValueElement stringList
					= (StringListValueElement) statement;
				switch (statement.getKind()) {
				case 13:
					mmp.setASSPLibrary(stringList.getValue());
					break;
				case 18:
					mmp.setDebugLibrary(stringList.getValue());
					break;
				case 19:
					mmp.setDefFile(stringList.getValue()[0]);
					break;
				case 20:
					mmp.setDocument(stringList.getValue());
					break;
				case 22:
					mmp.setEPOCProcessPriority(stringList.getValue()[0]);
					break;
				case 24:
					mmp.setExportLibrary(stringList.getValue()[0]);
					break;
				case 6:
					mmp.setLang(stringList.getValue());
					break;
				case 26:
					mmp.setLibrary(stringList.getValue());
					break;
				case 27:
					mmp.setLinkAs(stringList.getValue()[0]);
					break;
				case 28:
					mmp.setMacro(stringList.getValue());
					break;
				case 7:
					mmp.setResource(stringList.getValue());
					break;
				case 3:
					mmp.setSourcePath(stringList.getValue()[0]);
					break;
				case 5:
					mmp.setSource(stringList.getValue());
					break;
				case 36:
					mmp.setSystemInclude(stringList.getValue());
					break;
				case 37:
					mmp.setSystemResource(stringList.getValue());
					break;
				case 34:
					mmp.setStaticLibrary(stringList.getValue());
					break;
				case 38:
					mmp.setTargetType(stringList.getValue()[0]);
					break;
				case 4:
					mmp.setTargetPath(stringList.getValue()[0]);
					break;
				case 8:
					mmp.setTarget(stringList.getValue()[0]);
					break;
				case 39:
					mmp.setUserInclude(stringList.getValue());
					break;
				case 41:
					mmp.setWin32Library(stringList.getValue());
					break;
				}
			} else if (statement instanceof IntListValueElement) {
				IntListValueElement intList
					= (IntListValueElement) statement;
				switch (statement.getKind()) {
				case 15:
					mmp.setBaseAddress(intList.getValue()[0]);
					break;
				case 21:
					mmp.setEPOCHeapSize(intList.getValue()[0], intList.getValue()[1]);
					break;
				case 23:
					mmp.setEPOCStackSize(intList.getValue()[0]);
					break;
				case 9:
					Integer[] value = intList.getValue();
					mmp.setUID1(value[0]);
					if (value.length > 1)
						mmp.setUID2(value[1]);				
					break;
				case 40:
					mmp.setVendorId(intList.getValue()[0]);
					break;
				}
			} else {
				switch (statement.getKind()) {
				case 16:
					mmp.setCapabilities(
							((CapabilityListValueElement) statement).getValue());
					break;
				case 32:
					OptionElement option = (OptionElement) statement;
					mmp.setOption(option.getValue(),
							option.getCompilerOptions());
					break;
				case 55:
					mmp.addPlatformBlock(
							(PlatformSpecificMMPOverridesElement) statement);
					break;
				case 7:
					mmp.addResourceBlock(
							(ResourceStatementElement) statement);
					break;
				case 56:
					mmp.addBitmapBlock(
							(BitmapStatementElement) statement);
					break;
				case 10:
					mmp.setAIF((AIFElement) statement);
					break;
				}
			}
		}
	}

}
