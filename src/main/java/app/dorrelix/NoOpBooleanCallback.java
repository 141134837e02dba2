/*
 * Discards its argument, but the unboxing still throws if the argument is null or not a Boolean.
 */
package app.dorrelix;

/** Callback that ignores its boolean result. */
public final class NoOpBooleanCallback implements kotlin.jvm.functions.Function1 {
    @Override
    public Object invoke(Object value) {
        ((Boolean) value).booleanValue();
        return kotlin.Unit.INSTANCE;
    }
}
