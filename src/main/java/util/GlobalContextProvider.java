/*
 * Captures the application context when the Android system creates this provider and makes it
 * reachable from static code through Companion.getAppContext. onCreate does not keep the context
 * on the object the system created; it writes it into the single GlobalContextProvider held by the
 * lazy holder, which Factory builds on first access. getAppContext later reads it back from that
 * same object, so onCreate must have run before any call to getAppContext. The content operations
 * serve no data.
 */
package util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * 用于获取Application的Context对象app context
 */
public final class GlobalContextProvider extends ContentProvider {

    /**
     * Written only at the end of onCreate, and only on the lazily held instance, so it stays null
     * on the system-created object.
     */
    private Context mContext;

    /**
     * Static accessor that returns the private field as stored, null included.
     */
    public static final Context access$getMContext$p(GlobalContextProvider provider) {
        return provider.mContext;
    }

    @Override
    public boolean onCreate() {
        // the application context is kept on the shared lazily created instance
        GlobalContextProvider provider = Companion.access$getInstance$p(companion);
        Context context = this.getContext();
        // Throws instead of storing null if the provider has no context yet.
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        // Keeps the application-wide context rather than the provider's own context.
        provider.mContext = context.getApplicationContext();
        // Returning true reports that the provider started successfully.
        return true;
    }


    /**
     * This provider exposes no content: query, getType and insert return null, while delete and
     * update report zero affected rows.
     */
    @Override
    @Nullable
    public Cursor query(Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    @Nullable
    public String getType(Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * The first getValue call runs Factory, and later calls return the same object, which is what
     * lets onCreate and getAppContext share one field.
     */
    private static final Lazy instanceHolder$delegate;

    public static final Lazy getInstanceHolder() {
        return instanceHolder$delegate;
    }

    public static final Companion companion = new Companion(null);
    static {
        // Set in the static initializer, so the holder exists before any Companion method calls
        // getInstanceHolder.
        instanceHolder$delegate = LazyKt.lazy(Factory.instance);
    }


    /**
     * Creation function passed to the lazy holder; invoke delegates to create, which builds a new
     * provider object with its plain constructor.
     */
    final static class Factory extends Lambda implements Function0 {
        public final static Factory instance;

        @Override
        public Object invoke() {
            return this.create();
        }

        public final GlobalContextProvider create() {
            return new GlobalContextProvider();
        }

        Factory() {
            super(0);
        }

        static {
            instance = new Factory();
        }
    }

    public static final class Companion {
        static final KProperty[] $$delegatedProperties = new KProperty[]{
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class),
                        "instance", "getInstance()Lutil/GlobalContextProvider;"))};

        public static final GlobalContextProvider access$getInstance$p(Companion companion) {
            return companion.getInstance();
        }

        /**
         * This holds a value only after onCreate has run. A null field goes through
         * Intrinsics.throwNpe() instead of being returned.
         */
        public final Context getAppContext() {
            Context context = getInstance().mContext;
            if (context == null) {
                Intrinsics.throwNpe();
            }
            return context;
        }

        /**
         * The holder alone supplies the instance.
         */
        private final GlobalContextProvider getInstance() {
            Lazy holder = GlobalContextProvider.getInstanceHolder();
            // The first call here triggers Factory; every call returns that one instance.
            return (GlobalContextProvider) holder.getValue();
        }

        private Companion() {
        }

        /**
         * Public constructor that takes a marker argument and is used to build the static
         * companion field with null.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
