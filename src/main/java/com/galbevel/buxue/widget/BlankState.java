package com.galbevel.buxue.widget;

/**
 * State of a blank in a sentence: empty, filled, or being filled while a chip flies to it.
 */
public enum BlankState {
    /**
     * Only a selected blank empties on tap; an animating one is passed over.
     */
    unselect, selected, animating
}
