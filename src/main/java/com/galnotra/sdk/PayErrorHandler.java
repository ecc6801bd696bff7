/*
 * Turns numeric error codes into toast text and validates form input for the login, bind and pay
 * screens. handleError resolves a string resource through getErrorMessage and passes it to
 * showToast. Each validator tests its input against one of the static patterns, or for ID numbers
 * against the pattern plus a checksum. It then sends the outcome through check, which toasts the
 * field's message only when the input fails and a context is given. Callers that pass a null
 * context get a plain boolean and show the error in their own way.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.regex.Pattern;

/**
 * Tells the user what went wrong: the text for an error code, and the input checks of the login,
 * bind and pay screens. Every check returns its result; with a context it also shows a toast when
 * the input fails, with null it only answers.
 */
public class PayErrorHandler {

    /**
     * Java's \d is ASCII 0-9 unless UNICODE_CHARACTER_CLASS is set, so full-width digits fail; the
     * anchors force the whole input to be a 1 followed by exactly ten digits.
     */
    public static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

    /**
     * Only ASCII letters and digits count, so "a1B2" matches while "12 34" fails on the space and
     * "123" is too short.
     */
    public static final Pattern VERIFY_CODE = Pattern.compile("^[0-9A-Za-z]{4,8}$");

    /**
     * \S rules out any whitespace, so "abc def" fails even at seven characters; the length counts
     * chars, so 21 characters fail.
     */
    public static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");

    /**
     * Same character class as PASSWORD, but the minimum of one means an empty string fails.
     */
    public static final Pattern ACCOUNT = Pattern.compile("^\\S{1,50}$");

    /**
     * Chinese names, with the middle dot of transliterated names.
     */
    public static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5·•]{2,20}$");

    /**
     * Checks only the shape; isValidIdNumber then confirms that the last character is the right
     * check character.
     */
    public static final Pattern ID_NUMBER_18 = Pattern.compile("^\\d{17}[0-9Xx]$");

    /**
     * The 15-digit form has no check character, so isValidIdNumber accepts it on shape alone.
     */
    public static final Pattern ID_NUMBER_15 = Pattern.compile("^\\d{15}$");

    /**
     * GB 11643 weights of the first 17 digits, and the check character for each remainder mod 11.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by sum % 11, which is always 0 to 10 and so covers all eleven entries; a remainder
     * of 2 gives 'X'.
     */
    private static final char[] ID_CHECK_CHARS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * With no login type, the codes that have a phone wording fall back to their account wording.
     */
    public static void handleError(Context context, int code) {
        handleError(context, code, null);
    }

    /**
     * Shows the text for code. The login type picks the phone wording where the account is a
     * phone number; null is the account wording.
     */
    public static void handleError(Context context, int code, LoginType loginType) {
        // Without a context no string resource can be loaded, so the call does nothing and raises
        // no error.
        if (context == null) {
            return;
        }
        showToast(context, getErrorMessage(context, code, loginType));
    }

    /**
     * Each listed constant maps to one string resource. Only the not-registered and UIN-has-bound
     * cases depend on the login type.
     */
    private static String getErrorMessage(Context context, int code, LoginType loginType) {
        // Only TYPE_MOBILE_LOGIN selects the phone wording; null or any other type gives the
        // account wording.
        boolean mobile = loginType == LoginType.TYPE_MOBILE_LOGIN;
        int resId;
        // Case labels must be distinct compile-time constants, so two ErrorConstants sharing a
        // value would stop this from compiling.
        switch (code) {
            case ErrorConstants.ERR_SERVER_UNKNOWN: resId = R.string.lilith_sdk_domestic_err_code_1; break;
            case ErrorConstants.ERR_SERVER_UNDEFINED: resId = R.string.lilith_sdk_domestic_err_code_100; break;
            case ErrorConstants.ERR_SERVER_RECORD_NOT_FOUND: resId = R.string.lilith_sdk_domestic_err_code_101; break;
            case ErrorConstants.ERR_SERVER_USER_NOT_REGISTERED:
                resId = mobile ? R.string.lilith_sdk_domestic_err_code_102_mobile : R.string.lilith_sdk_domestic_err_code_102;
                break;
            case ErrorConstants.ERR_SERVER_USER_REGISTERED: resId = R.string.lilith_sdk_domestic_err_code_103; break;
            case ErrorConstants.ERR_SERVER_TOKEN_ILLEGAL: resId = R.string.lilith_sdk_domestic_err_code_107; break;
            case ErrorConstants.ERR_SERVER_VERIFICATION: resId = R.string.lilith_sdk_domestic_err_code_113; break;
            case ErrorConstants.ERR_SERVER_UIN_HAS_BOUND:
                resId = mobile ? R.string.lilith_sdk_domestic_err_code_114_mobile : R.string.lilith_sdk_domestic_err_code_114;
                break;
            case ErrorConstants.ERR_SERVER_CODE_VERIFICATION: resId = R.string.lilith_sdk_domestic_err_code_116; break;
            case ErrorConstants.ERR_SERVER_PHONE_ALREADY_ASSOCIATED: resId = R.string.lilith_sdk_domestic_err_code_118; break;
            case ErrorConstants.ERR_SERVER_NO_ASSOCIATED_ID: resId = R.string.lilith_sdk_domestic_err_code_122; break;
            case ErrorConstants.ERR_SERVER_IDENTIFY: resId = R.string.lilith_sdk_domestic_err_code_127; break;
            case ErrorConstants.ERR_SERVER_SEND_SMS_FAIL: resId = R.string.lilith_sdk_domestic_err_code_132; break;
            case ErrorConstants.ERR_SERVER_SEND_SMS_LIMIT: resId = R.string.lilith_sdk_domestic_err_code_134; break;
            case ErrorConstants.ERR_SERVER_USER_NEED_CAPTCHA: resId = R.string.lilith_sdk_domestic_err_code_135; break;
            case ErrorConstants.ERR_SERVER_USER_CAPTCHA_FAIL: resId = R.string.lilith_sdk_domestic_err_code_136; break;
            case ErrorConstants.ERR_SERVER_USER_FORBIDDEN: resId = R.string.lilith_sdk_domestic_err_code_137; break;
            case ErrorConstants.ERR_SERVER_USER_DEVICEID_USED: resId = R.string.lilith_sdk_domestic_err_code_139; break;
            case ErrorConstants.ERR_SERVER_IDENTITY_ALREADY: resId = R.string.lilith_sdk_domestic_err_code_140; break;
            case ErrorConstants.ERR_SERVER_IDENTITY_USERID_OVER_LIMIT: resId = R.string.lilith_sdk_domestic_err_code_141; break;
            case ErrorConstants.ERR_SERVER_IDENTITY_ID_CHECK_TOO_MUCH: resId = R.string.lilith_sdk_domestic_err_code_142; break;
            case ErrorConstants.ERR_SERVER_ACTI_CODE_INCORRECT: resId = R.string.lilith_sdk_domestic_err_code_150; break;
            case ErrorConstants.ERR_SERVER_IDENTITY_HAS_BOUND: resId = R.string.lilith_sdk_domestic_err_code_158; break;
            case ErrorConstants.ERR_SERVER_DEVICE_ID_ODD: resId = R.string.lilith_sdk_domestic_err_code_161; break;
            case ErrorConstants.ERR_SERVER_NOT_ENOUGH_VOUCHER: resId = R.string.lilith_sdk_domestic_err_code_163; break;
            case ErrorConstants.ERR_SERVER_HAS_NO_PLATFORM_ACCOUNT: resId = R.string.lilith_sdk_domestic_err_code_164; break;
            case ErrorConstants.ERR_SERVER_HAS_BOUND_ALIPAY: resId = R.string.lilith_sdk_domestic_err_code_165; break;
            case ErrorConstants.ERR_SERVER_ALERT_MSG: resId = R.string.lilith_sdk_domestic_err_code_180; break;
            case ErrorConstants.ERR_SERVER_DEVICE_IS_EMULATOR: resId = R.string.lilith_sdk_domestic_err_code_183; break;
            case ErrorConstants.ERR_SERVER_VERIFY_FACE_ID: resId = R.string.lilith_sdk_domestic_err_code_201; break;
            case ErrorConstants.ERR_SERVER_VERIFY_FACE_ID_FAIL: resId = R.string.lilith_sdk_domestic_err_code_202; break;
            case ErrorConstants.ERR_SERVER_APP_ACCOUNT_BLOCK: resId = R.string.lilith_sdk_domestic_err_code_203; break;
            case ErrorConstants.ERR_SERVER_NO_IDENTITY_INFO: resId = R.string.lilith_sdk_domestic_err_code_204; break;
            case ErrorConstants.ERR_SERVER_CAPTCHA_FAIL_LIMIT: resId = R.string.lilith_sdk_domestic_err_code_205; break;
            case ErrorConstants.ERR_SERVER_ACC_CREATE_LIMIT: resId = R.string.lilith_sdk_domestic_err_code_206; break;
            case ErrorConstants.ERR_SERVER_IP_CHECK_BLOCK: resId = R.string.lilith_sdk_domestic_err_code_207; break;
            case ErrorConstants.ERR_SERVER_FACE_ID_IDENTITY: resId = R.string.lilith_sdk_domestic_err_code_211; break;
            case ErrorConstants.ERR_SERVER_FACE_DEVICE_UNSUPPORTED: resId = R.string.lilith_sdk_domestic_err_code_212; break;
            case ErrorConstants.ERR_SERVER_FACE_ID_APPLY_LIMIT: resId = R.string.lilith_sdk_domestic_err_code_213; break;
            case ErrorConstants.ERR_UNKNOWN: resId = R.string.lilith_sdk_domestic_err_code_minus_1; break;
            case ErrorConstants.ERR_NETWORK: resId = R.string.lilith_sdk_domestic_err_connection; break;
            case ErrorConstants.ERR_LOGIN_STATE_INVALID: resId = R.string.lilith_sdk_domestic_err_code_minus_3; break;
            case ErrorConstants.ERR_PERMISSION: resId = R.string.lilith_sdk_domestic_err_code_minus_4; break;
            case ErrorConstants.ERR_PARAM_NOT_VALID: resId = R.string.lilith_sdk_domestic_err_code_minus_5; break;
            case ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED: resId = R.string.lilith_sdk_domestic_err_code_minus_20; break;
            case ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_AUTH_DENIED: resId = R.string.lilith_sdk_domestic_err_code_minus_21; break;
            case ErrorConstants.ERR_LOGIN_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED: resId = R.string.lilith_sdk_domestic_err_code_minus_22; break;
            case ErrorConstants.ERR_LOGIN_THIRD_PARTY_REAUTH_REQUIRED: resId = R.string.lilith_sdk_domestic_err_code_minus_23; break;
            case ErrorConstants.ERR_LOGIN_THIRD_PARTY_APP_MISCONFIG: resId = R.string.lilith_sdk_domestic_err_code_minus_24; break;
            case ErrorConstants.ERR_PAY_THIRD_PARTY_USER_CANCELED: resId = R.string.lilith_sdk_domestic_err_code_minus_40; break;
            case ErrorConstants.ERR_PAY_THIRD_PARTY_FAILED: resId = R.string.lilith_sdk_domestic_err_code_minus_41; break;
            case ErrorConstants.ERR_PAY_THIRD_PARTY_PROCESSING: resId = R.string.lilith_sdk_domestic_err_code_minus_42; break;
            case ErrorConstants.ERR_PAY_THIRD_PARTY_ITEM_OWNED: resId = R.string.lilith_sdk_domestic_err_code_minus_43; break;
            case ErrorConstants.ERR_PAY_THIRD_PARTY_ITEM_UNAVAILABLE: resId = R.string.lilith_sdk_domestic_err_code_minus_44; break;
            case ErrorConstants.ERR_PAY_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED: resId = R.string.lilith_sdk_domestic_err_code_minus_45; break;
            case ErrorConstants.ERR_PAY_THIRD_PARTY_REST_POINTS_NOT_ENOUGH: resId = R.string.lilith_sdk_domestic_err_code_minus_50; break;
            case ErrorConstants.ERR_PAY_UNSAFE_DEVICE: resId = R.string.lilith_sdk_domestic_err_code_minus_51; break;
            case ErrorConstants.ERR_SHARE_TO_QQ_PARAMS_ILLEGAL: resId = R.string.lilith_sdk_domestic_err_code_minus_66; break;
            case ErrorConstants.ERR_SHARE_TO_QQ_USER_CANCEL: resId = R.string.lilith_sdk_domestic_err_code_minus_67; break;
            // Unlisted codes skip resId and return the generic text with the code filled in as its
            // decimal string.
            default:
                return context.getString(R.string.lilith_sdk_domestic_err_unknown, String.valueOf(code));
        }
        // Every non-default case assigns resId, which Java's definite-assignment rule requires
        // before this read.
        return context.getString(resId);
    }

    /**
     * Account names and Alipay accounts: 1 to 50 characters without spaces.
     */
    public static boolean validateAccount(Context context, CharSequence account) {
        // The null test comes first so a null input never reaches the matcher; null counts as
        // invalid and toasts like any other failure.
        return check(context, account != null && ACCOUNT.matcher(account).matches(),
                R.string.lilith_sdk_domestic_check_account);
    }

    /**
     * 6 to 20 characters without spaces.
     */
    public static boolean validatePassword(Context context, CharSequence password) {
        // matches() needs the whole input to fit the pattern, so a leading or trailing space is
        // rejected, not trimmed.
        return check(context, password != null && PASSWORD.matcher(password).matches(),
                R.string.lilith_sdk_domestic_check_password);
    }

    /**
     * SMS and email codes: 4 to 8 letters or digits.
     */
    public static boolean isValidVerifyCode(Context context, CharSequence code) {
        // Screens that show their own error tip pass a null context here, so only the boolean
        // comes back.
        return check(context, code != null && VERIFY_CODE.matcher(code).matches(),
                R.string.lilith_sdk_domestic_check_verify_code);
    }

    /**
     * Mainland mobile numbers: 11 digits starting with 1.
     */
    public static boolean isValidPhoneNumber(Context context, CharSequence phoneNumber) {
        // A failing number toasts the phone-number message, but only when a context is given.
        return check(context, phoneNumber != null && PHONE_NUMBER.matcher(phoneNumber).matches(),
                R.string.lilith_sdk_domestic_check_phone_number);
    }

    public static boolean isValidEmail(Context context, CharSequence email) {
        // Uses Android's built-in email pattern; matches() requires the entire string to be one
        // address.
        return check(context, email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches(),
                R.string.lilith_sdk_domestic_check_email);
    }

    public static boolean checkProtocolAgreed(Context context, boolean agreed) {
        // There is no input to match here, so a false agreement alone triggers the protocol toast.
        return check(context, agreed, R.string.lilith_sdk_domestic_check_protocol);
    }

    public static boolean checkName(Context context, CharSequence name) {
        // Fewer than two characters, or any Latin letter or digit, fails the name pattern.
        return check(context, name != null && NAME.matcher(name).matches(),
                R.string.lilith_sdk_domestic_check_name);
    }

    public static boolean checkIdNumber(Context context, CharSequence idNumber) {
        // The checksum logic lives in isValidIdNumber, so this method only adds the toast.
        return check(context, isValidIdNumber(idNumber), R.string.lilith_sdk_domestic_check_id_number);
    }

    /**
     * 18 characters with a matching GB 11643 check character, or the old 15-digit form.
     */
    private static boolean isValidIdNumber(CharSequence idNumber) {
        if (idNumber == null) {
            return false;
        }
        // A 15-digit string can never match the 18-character pattern, so it is accepted here
        // without any checksum.
        if (ID_NUMBER_15.matcher(idNumber).matches()) {
            return true;
        }
        // Passing this guarantees exactly 18 characters with digits in the first 17, so the charAt
        // reads below stay in range and each digit value is 0 to 9.
        if (!ID_NUMBER_18.matcher(idNumber).matches()) {
            return false;
        }
        // The weights add up to 100, so the sum is at most 900 and cannot overflow.
        int sum = 0;
        for (int i = 0; i < ID_WEIGHTS.length; i++) {
            // Multiplies each digit by its weight; for seventeen '1' digits this is 1 times each
            // weight, so sum = 100.
            sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // toUpperCase lets a lowercase x match 'X'. Continuing the example, 100 % 11 = 1 selects
        // '0', so seventeen 1s followed by 0 pass.
        return Character.toUpperCase(idNumber.charAt(17)) == ID_CHECK_CHARS[sum % 11];
    }

    /**
     * The result comes back unchanged, so callers can use the same call as both the test and the
     * prompt.
     */
    private static boolean check(Context context, boolean valid, int messageId) {
        // The toast appears only when both conditions hold: a valid input never toasts, and a null
        // context never toasts.
        if (!valid && context != null) {
            showToast(context, context.getString(messageId));
        }
        return valid;
    }

    private static void showToast(Context context, String message) {
        // An empty or null message is skipped, so no blank toast appears.
        if (!TextUtils.isEmpty(message)) {
            // Shows the message for the short toast duration.
            ToastHelper.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
