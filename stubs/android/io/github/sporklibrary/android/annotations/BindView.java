// Stand-in for the Spork binder library, which no registry serves: the @BindView annotation.
package io.github.sporklibrary.android.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Spork.bind sets the annotated field to the view with this id, found in the Activity's window or
 * in the Fragment's view.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int value();
}
