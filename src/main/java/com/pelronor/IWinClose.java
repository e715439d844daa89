package com.pelronor;

/**
 * Told the result a page passes to closeWin (MDConstants.mIWinClose).
 */
public interface IWinClose {
    /**
     * Gets the text the page gave to closeWin.
     */
    void onWinClose(String result);
}
