// Stand-in for the DSBridge JavaScript bridge library (not served by any registry): only the members this app calls.
package wendu.dsbridge;

/** Answers an asynchronous call of the page: progress values first, then the result. */
public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
