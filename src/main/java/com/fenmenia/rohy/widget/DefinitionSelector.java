package com.fenmenia.rohy.widget;

import java.util.LinkedHashMap;

/** A player that plays one of several definitions (name to URL) of the same video. */
public interface DefinitionSelector {
    void switchDefinition(String definition);

    /**
     * A linked map keeps its keys in insertion order, which is the order the names are offered.
     */
    LinkedHashMap<String, String> getDefinitionData();
}
