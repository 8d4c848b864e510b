/*
 * Pairs a billing response code with a message that always ends in the code's description, so logs
 * and toString show both. isSuccess treats only code 0 as success.
 */
package sound.staxx.big.google_in_app_pay;

/** The outcome of an in-app billing operation: a response code and a readable message. */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message falls back to the bare description, so (3, "") gives "3:Billing
        // Unavailable". A real message gets the description appended, so (3, "Setup failed") gives
        // "Setup failed (response: 3:Billing Unavailable)".
        if (message == null || message.trim().length() == 0) {
            mMessage = describe(response);
        } else {
            mMessage = message + " (response: " + describe(response) + ")";
        }
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }

    /** "code:description", e.g. "1:User Canceled". */
    static String describe(int code) {
        String text;
        switch (code) {
            case 0: text = "OK"; break;
            case 1: text = "User Canceled"; break;
            case 2: text = "Service Unavailable"; break;
            case 3: text = "Billing Unavailable"; break;
            case 4: text = "Item unavailable"; break;
            case 5: text = "Developer Error"; break;
            case 6: text = "Error"; break;
            case 7: text = "Item Already Owned"; break;
            case 8: text = "Item not owned"; break;
            case IabHelper.IABHELPER_BAD_RESPONSE: text = "Bad response received"; break;
            case IabHelper.IABHELPER_VERIFICATION_FAILED: text = "Purchase signature verification failed"; break;
            case IabHelper.IABHELPER_SEND_INTENT_FAILED: text = "Send intent failed"; break;
            case IabHelper.IABHELPER_USER_CANCELLED: text = "User cancelled"; break;
            case IabHelper.IABHELPER_UNKNOWN_PURCHASE_RESPONSE: text = "Unknown purchase response"; break;
            case IabHelper.IABHELPER_MISSING_TOKEN: text = "Missing token"; break;
            // Codes not listed here, such as 9 or -1001, read as "Unknown", giving for example
            // "9:Unknown".
            default: text = "Unknown"; break;
        }
        return code + ":" + text;
    }
}
