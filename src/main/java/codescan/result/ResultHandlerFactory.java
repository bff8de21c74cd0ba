/*
 * Turns a decoded barcode Result into a handler: ResultParser classifies the raw result into a
 * ParsedResult, and every result, whatever its parsed type, is wrapped in a TextResultHandler
 * together with the raw result.
 */
package codescan.result;

import codescan.CaptureActivity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/** Factory to return a {@link ResultHandler}
 */
public final class ResultHandlerFactory {

    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult) {
        ParsedResult result = parseResult(rawResult);
        return new TextResultHandler(activity, result, rawResult);
    }

    private static ParsedResult parseResult(Result rawResult) {
        return ResultParser.parseResult(rawResult);
    }

}
