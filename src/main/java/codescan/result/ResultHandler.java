package codescan.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/** Base of the handlers of a scanned result: keeps the activity and both forms of the result.
 */
public abstract class ResultHandler {

    private final Activity activity;
    private final ParsedResult result;
    private final Result rawResult;

    protected ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        this.activity = activity;
        this.result = result;
        this.rawResult = rawResult;
    }

    /** The decoded text exactly as scanned (nothing trimmed). */
    public String getRawText() {
        return rawResult.getText();
    }

}
