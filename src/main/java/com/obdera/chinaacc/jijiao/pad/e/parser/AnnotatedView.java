/*
 * Turns a subclass into a self-building view. createView inflates the layout whose id comes from
 * the class-level TypeId annotation, then fills each FieldId-annotated field with the matching
 * child view. It can also install the root as an Activity's content view. ViewSource hides whether
 * lookups go through a View or an Activity, so injectFields can also populate objects other than
 * this one. Visibility helpers and empty lifecycle hooks are left for subclasses to use or
 * override, and extending Observable lets observers be registered on any view.
 */
package com.obdera.chinaacc.jijiao.pad.e.parser;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Observable;

public abstract class AnnotatedView extends Observable {

    /**
     * Enum for injecting the right view source
     */
    public enum ViewSource {
        VIEW {
            @Override
            public View findView(Object source, int viewId) {
                return ((View) source).findViewById(viewId);
            }
        },
        ACTIVITY {
            @Override
            public View findView(Object source, int viewId) {
                return ((Activity) source).findViewById(viewId);
            }
        };

        /**
         * Each constant casts source to its own type, so a source that does not match the chosen
         * constant throws ClassCastException; an id that is not found yields null.
         */
        public abstract View findView(Object source, int viewId);
    }

    // Context passed to this view's last createView call
    protected Context appContext = null;
    /**
     * Written only by inflateFromAnnotation; while it is null, createView skips injection and
     * attaching and returns null.
     */
    private View rootView = null;

    /**
     * getDeclaredAnnotations ignores annotations inherited from superclasses, and the loop stops
     * at the first TypeId. If none is present, rootView keeps its previous value, which is null on
     * a first call.
     */
    private void inflateFromAnnotation(Context context) {
        Annotation[] annos = this.getClass().getDeclaredAnnotations();
        if (annos != null && annos.length > 0) {
            for (Annotation anno : annos) {
                if (anno.annotationType() == TypeId.class) {
                    int layoutId = ((TypeId) anno).value();
                    rootView = View.inflate(context, layoutId, null);
                    break;
                }
            }
        }
    }

    /**
     * Whether the inflated root view should be set as the content view of
     * the Activity passed to createView.
     * 
     * @return TRUE if the root view should be set as content view.
     */
    protected abstract boolean shouldAttachToActivity();

    /**
     * Inflates the layout named by the class annotation and injects the
     * annotated view fields.
     * 
     * @param context Context used for inflating; it must be an Activity if
     *            the root view is set as content view.
     * @return Inflated view, or null if the class has no layout annotation.
     */
    public View createView(Context context) {
        // Stored before inflation, so subclasses can read it even when no layout annotation
        // exists.
        appContext = context;
        // Inflate the layout from the class-annotation
        inflateFromAnnotation(context);

        if (rootView != null) {
            // Inject fields from the field-annotations
            injectViews(this.rootView);

            // The cast means context must be an Activity whenever the subclass returns true,
            // otherwise ClassCastException is thrown after injection has already run.
            if (this.shouldAttachToActivity()) {
                ((Activity) context).setContentView(this.rootView);
            }
        }
        return rootView;
    }

    public void hide(View... views) {
        setVisibility(View.GONE, views);
    }

    public void show(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public void showViews(View... views) {
        show(views);
    }

    public void makeInvisible(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    /**
     * A null or empty varargs array is ignored, but a null element inside it throws
     * NullPointerException.
     */
    private void setVisibility(int visibility, View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                view.setVisibility(visibility);
            }
        }
    }

    public boolean isViewShown(View view) {
        return view.isShown();
    }

    public void injectViews(View view) {
        this.injectFields(this, view, ViewSource.VIEW);
    }

    /**
     * Only fields declared on target's own runtime class are scanned, not those of its
     * superclasses. Each FieldId field receives the view sourceType finds for its id, or null if
     * none matches. A reflection failure is rethrown as a RuntimeException naming the id, which
     * stops injection of the remaining fields.
     */
    public void injectFields(Object target, Object source, ViewSource sourceType) {
        if (target == null) {
            return;
        }
        Field[] fields = target.getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                if (field.isAnnotationPresent(FieldId.class)) {
                    FieldId fieldId = field
                            .getAnnotation(FieldId.class);
                    try {
                        // Required so private annotated fields can be written.
                        field.setAccessible(true);
                        field.set(target,
                                sourceType.findView(source, fieldId.value()));
                    } catch (IllegalArgumentException e) {
                        throw new RuntimeException(
                                "IllegalArgumentException, View for id="
                                        + fieldId.value(), e);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(
                                "IllegalAccessException, View for id="
                                        + fieldId.value(), e);
                    }
                }
            }
        }
    }

    /**
     * Empty lifecycle hooks for subclasses to override.
     */
    public void onResume() {
    }

    public void onPause() {
    }
}
