package app.util.io;

import kotlin.ExceptionsKt;

import java.io.Closeable;

public abstract class Closeables {
    /**
     * Closes the given closeable, which may be null, in which case this call does nothing.
     * If {@code cause} is not null, an exception thrown while closing is added to it as
     * suppressed instead of being thrown.
     */
    public static final void closeSuppressed(Closeable closeable, Throwable cause) {
        // When cause is null, a throwable from close propagates unchanged, including checked ones
        // such as IOException.
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable th) {
                        ExceptionsKt.addSuppressed(cause, th);
                    }
                }
            }
        } catch (Throwable th2) {
            throw rethrow(th2);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown as is. The return type only lets
        // callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
