// Stand-in for the Spork binder library, which no registry serves: the @BindClick annotation.
package io.github.sporklibrary.android.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Spork.bind makes a click on each view with one of these ids call the annotated method, which
 * takes no parameters. The value is an array because one use is written {@code @BindClick({R.id.x})};
 * a single id still works as {@code @BindClick(R.id.x)}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BindClick {
    int[] value();
}
