/*
 * Takes the page count, then each newly current page index.
 */
package com.galvebex.healthaide.widget.autoviewpager;

public interface HintView {
    void initView(int length);

    void setCurrent(int current);
}
