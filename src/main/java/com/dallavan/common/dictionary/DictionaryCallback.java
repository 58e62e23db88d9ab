/*
 * Receives a dictionary load's outcome: the loaded item list, an empty result, or an error
 * message.
 */
package com.dallavan.common.dictionary;

import com.dallavan.common.model.dictionary.DictionaryChildVo;

import java.util.List;

public interface DictionaryCallback {

    void onLoaded(List<DictionaryChildVo> itemList);

    void onEmpty();

    void onError(String message);

}
