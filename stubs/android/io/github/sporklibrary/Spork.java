// Stand-in for the Spork binder library, which no registry serves: a runtime reflection binder for
// @BindLayout, @BindView, @BindClick and @BindComponent, with the one entry point the app calls.
package io.github.sporklibrary;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;
import io.github.sporklibrary.annotations.BindComponent;

/**
 * Binds the annotated members of an object. On an Activity (plain, TabActivity or AppCompat) it
 * first sets the content view from @BindLayout; views are then looked up in the Activity's window,
 * or for an androidx Fragment in getView(), so a Fragment binds from onViewCreated on. Annotated
 * members are collected from the class and its superclasses up to the first android, androidx,
 * java or Google library class, once per class: an object with nothing to bind, such as an adapter
 * that binds for every new row, costs a map lookup. An id that is not found is logged and skipped,
 * so the field stays null or the method is simply not wired.
 */
public final class Spork {

    private static final String TAG = "Spork";

    private static final Map<Class<?>, Binding> BINDINGS = new ConcurrentHashMap<>();

    /**
     * The @BindComponent instances, one per class for the whole process.
     */
    private static final Map<Class<?>, Object> COMPONENTS = new HashMap<>();

    private Spork() {
    }

    public static void bind(final Object target) {
        Binding binding = BINDINGS.get(target.getClass());
        if (binding == null) {
            binding = new Binding(target.getClass());
            BINDINGS.put(target.getClass(), binding);
        }
        if (binding.layout != 0) {
            ((Activity) target).setContentView(binding.layout);
        }
        for (Field field : binding.views) {
            int id = field.getAnnotation(BindView.class).value();
            View view = findView(target, id);
            if (view == null) {
                Log.w(TAG, "No view 0x" + Integer.toHexString(id) + " for " + field);
                continue;
            }
            set(field, target, view);
        }
        for (final Method method : binding.clicks) {
            for (int id : method.getAnnotation(BindClick.class).value()) {
                View view = findView(target, id);
                if (view == null) {
                    Log.w(TAG, "No view 0x" + Integer.toHexString(id) + " for " + method);
                    continue;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invoke(method, target);
                    }
                });
            }
        }
        for (Field field : binding.components) {
            set(field, target, component(field.getAnnotation(BindComponent.class).value()));
        }
    }

    private static View findView(Object target, int id) {
        if (target instanceof Activity) {
            return ((Activity) target).findViewById(id);
        }
        if (target instanceof Fragment) {
            View root = ((Fragment) target).getView();
            return root == null ? null : root.findViewById(id);
        }
        throw new IllegalArgumentException("Cannot bind views of " + target.getClass().getName()
                + ": it is neither an Activity nor an androidx Fragment");
    }

    private static Object component(Class<?> type) {
        synchronized (COMPONENTS) {
            Object component = COMPONENTS.get(type);
            if (component == null) {
                try {
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    component = constructor.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create component " + type.getName(), e);
                }
                COMPONENTS.put(type, component);
            }
            return component;
        }
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void invoke(Method method, Object target) {
        try {
            method.invoke(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /**
     * The annotated members of one class and its own superclasses, made accessible.
     */
    private static final class Binding {

        int layout;
        final List<Field> views = new ArrayList<>();
        final List<Method> clicks = new ArrayList<>();
        final List<Field> components = new ArrayList<>();

        Binding(Class<?> type) {
            for (Class<?> c = type; c != null && !isLibrary(c); c = c.getSuperclass()) {
                BindLayout bindLayout = c.getAnnotation(BindLayout.class);
                if (bindLayout != null && layout == 0) {
                    layout = bindLayout.value();
                }
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(BindView.class)) {
                        field.setAccessible(true);
                        views.add(field);
                    } else if (field.isAnnotationPresent(BindComponent.class)) {
                        field.setAccessible(true);
                        components.add(field);
                    }
                }
                for (Method method : c.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(BindClick.class)) {
                        method.setAccessible(true);
                        clicks.add(method);
                    }
                }
            }
        }

        private static boolean isLibrary(Class<?> c) {
            String name = c.getName();
            return name.startsWith("android.") || name.startsWith("androidx.")
                    || name.startsWith("java.") || name.startsWith("com.google.android.");
        }
    }
}
