package com.galrara.cdt.project.mmp.core;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the input stream from the lexer to the 
 * parser.  It holds the tokens.
 */
class LexStream {
    
    /**
     * Starts at 0, so the first getToken returns the token at index 1; the token at index 0 is
     * otherwise reached through badToken.
     */
    private int index;
    
    /** Marker value for infinity. */
    static final int INFINITY = Integer.MAX_VALUE;
    
    private List<Token> tokens = new ArrayList<Token>();
    
    /**
     * Add a token to the end of the token list.
     */
    void addToken(Token token){
    	tokens.add(token);
    }

    /**
     * Return the index following i, clamped to the index of the
     * last token in the input stream.
     */
    int nextToken(int i) {
	// Clamps at the last index, so reading past the end repeats the last token; with no tokens
	// this yields -1 and the following get throws.
	return ((i + 1) < tokens.size()
		? (i + 1)
		: (tokens.size() - 1));
    }
    
    /**
     * Return the index of the previous token in the
     * list.
     */
    int previousToken(int i) {
        return ((i > 0) ? (i - 1) : 0);
    }

    /**
     * Return the index of next token in the list.
     */
    int peek() {
	return nextToken(index);
    }
    
    /**
     * Set the index to the token before position i.
     */
    void reset(int i) {
        // Steps back one so the next getToken returns token i; e.g. reset(5) sets index 4, then
        // getToken returns token 5.
        index = previousToken(i);
    }
    
    /**
     * Reset to the first element.
     */
    void reset() {
        index = 0;
    }

    /**
     * Return the next token and increment index to point to
     * it.
     */
    Token getToken() {
    	index = nextToken(index);
    	return tokens.get(index);
    }
    
    /**
     * Return the current index into the token list.
     */
    int getCurrentIndex(){
        return index;
    }
    
    /**
     * Advance to the next token while the index is below endTokenIndex,
     * otherwise move to the last token; return the token at the new index.
     */
    Token getToken(int endTokenIndex) {
        index = index < endTokenIndex ? nextToken(index)
                : (tokens.size() - 1);
        return tokens.get(index);
    }
    
    /**
     * Provide a reference to a bad token.  The token
     * is first in the list.
     */
    Token badToken() {
        return tokens.get(0);
    }

}
