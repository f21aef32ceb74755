package com.galrara.cdt.project.mmp.core.ast;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract public class AbstractMMPElement implements IMMPElement {

	/**
	 * Evaluate an iterator object to get an array of type of specified class
	 * 
	 * @param iter
	 *            an iterator to a list of to-be-returned object values
	 * @param elementType
	 *            the class of the return type
	 * @return an array holding the remaining elements of the iterator
	 */
	@SuppressWarnings("unchecked")
	protected <T> T[] eval(Iterator<T> iter, Class<T> elementType) {
		List<T> list = new ArrayList<T>(5);
		while (iter.hasNext()) {
			list.add(iter.next());
		}

		// The array is created with elementType at runtime, so the cast holds. It is sized
		// exactly, so toArray fills it in place, and an empty iterator yields a zero-length array.
		T[] ret = (T[]) Array.newInstance(elementType, list.size());
		ret = list.toArray(ret);
		return ret;
	}
}
