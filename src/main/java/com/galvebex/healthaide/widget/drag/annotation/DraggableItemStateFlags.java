package com.galvebex.healthaide.widget.drag.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A marker annotation for revealing state flags of draggable item.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DraggableItemStateFlags {
}
