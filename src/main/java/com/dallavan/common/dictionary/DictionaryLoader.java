/*
 * Loads a dictionary by its id and reports the result to a DictionaryCallback.
 */
package com.dallavan.common.dictionary;

public interface DictionaryLoader {

    void loadDictionary(String dictionaryId, DictionaryCallback callback);

}
