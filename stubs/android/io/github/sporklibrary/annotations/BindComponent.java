// Stand-in for the Spork binder library, which no registry serves: the @BindComponent annotation.
package io.github.sporklibrary.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Spork.bind sets the annotated field to the one instance of this class that the whole process
 * shares, made with its no-arg constructor on first use. State one screen writes into it is what
 * the next screen reads.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindComponent {
    Class<?> value();
}
