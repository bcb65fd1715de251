// Stand-in for the Blood Magic mod's BooleanResult: a success flag and a value.
package wayoftime.bloodmagic.util;

public class BooleanResult<T> {
    private final boolean success;
    private final T value;

    private BooleanResult(boolean success, T value) {
        this.success = success;
        this.value = value;
    }

    public static <T> BooleanResult<T> newResult(boolean success, T value) { return new BooleanResult<>(success, value); }

    public boolean isSuccess() { return success; }

    public T getValue() { return value; }
}
