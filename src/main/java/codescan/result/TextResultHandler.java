package codescan.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/** A plain implementation of {@link ResultHandler} used for every scanned result.
 */
public final class TextResultHandler extends ResultHandler {
    /**
     * Constructor to create a result handler
     *
     * @param activity the activity which contains the results
     * @param result {@link ParsedResult} parsed from the raw result
     * @param rawResult {@link Result} the raw decoded result
     */
    public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        // Adds no behaviour of its own; all handling comes from ResultHandler with the given
        // activity and both result forms.
        super(activity, result, rawResult);
    }


}
