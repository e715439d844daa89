package com.pelronor;

/**
 * Told the result a page passes to closeWin (MDConstants.mIWinClose).
 */
public interface e {
    void onWinClose(String result);
}
