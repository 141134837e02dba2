package app.dorrelix;

/** Callback that ignores its boolean result. */
public final class NoOpBooleanCallback implements functions.Callback {
    @Override
    public Object invoke(Object value) {
        ((Boolean) value).booleanValue();
        return runtime.Unit.INSTANCE;
    }
}
