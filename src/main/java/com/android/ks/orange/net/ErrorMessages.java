/*
 * Maps numeric error codes to localized strings through the static
 * KSApplication.applicationContext, which must be set before any call. Each method compares the
 * code against GameCodes fields in turn and returns the first matching string, or an empty string
 * when none matches. serviceErrorMessage covers a whole numeric range with one string, while
 * errorMessage and smsErrorMessage choose per code, so the caller's choice of method decides which
 * table applies.
 */
package com.android.ks.orange.net;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.umeng.socialize.utils.Log;

public class ErrorMessages {
    public static String serviceErrorMessage(int code){
        String errorMessage="";
        // Every code from 300 through 505 inclusive, such as 404 or 500, gets the same generic
        // service-error string, while 299 and 506 give "". The SMS codes 456–478 also fall in this
        // range, so they get generic text here and their own text only from smsErrorMessage.
        if(code>=300&&code<=505){
            // Logs each code that matched, before the string lookup.
            Log.i("sfgsgsgs",""+code);
            errorMessage= KSApplication.applicationContext.getString(R.string.code_services_error);
        }
        return errorMessage;
    }
    /**
     * 返回错误码的提示信息
     * @param code 错误码
     * @return 提示信息，未知错误码时为空字符串
     */
    public static String errorMessage(int code){
        // Starts empty so that an unmatched code returns "" rather than null.
        String errorMessage="";
        // The GameCodes fields are not final, so each comparison reads the field's current value
        // at call time.
        if(code== GameCodes.phoneRegistered){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_phone_registed);
        }else if (code== GameCodes.messageError){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_message_error);
        }else if (code== GameCodes.originalPwdError){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_original_pwd_error);
        }else if (code== GameCodes.newPwdEmpty){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_new_pwd_not_null);
        }else if (code== GameCodes.thirdAccountRegistered){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_third_accouont_registed);
        }else if (code== GameCodes.phoneError){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_phone_error);
        }else if (code== GameCodes.accountOrPwdEmpty){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_account_or_pwd_not_null);
        }else if (code== GameCodes.pwdRequired){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_pwd_fill_in);
        }else if (code== GameCodes.pwdMismatch){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_pwd_not_identical);
        }else if (code== GameCodes.accountOrPwdError){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_account_or_pwd_error);
        }else if (code== GameCodes.accountOrPwdErrorAlt){
            // The second code for the same message: accountOrPwdError and accountOrPwdErrorAlt
            // both return code_account_or_pwd_error.
            errorMessage= KSApplication.applicationContext.getString(R.string.code_account_or_pwd_error);
        }else if (code== GameCodes.accountFrozen){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_account_frozen);
        }else if (code== GameCodes.macExists){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_mac_exist);
        }else if (code== GameCodes.uuidExists){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_uuid_exist);
        }else if (code== GameCodes.treadmillBound){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_bind_treadmill);
        }else if (code== GameCodes.notSport){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_not_sport);
        }else if (code== GameCodes.weekNotSport){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_week_not_sport);
        }else if (code== GameCodes.resourceOther){
            // 该错误码没有提示信息
        }else if (code== GameCodes.resourceNotFound){
            // 4000 is matched explicitly yet left empty, while 4001 gets the not-found text.
            errorMessage= KSApplication.applicationContext.getString(R.string.code_not_found_resource);
        }
        return errorMessage;
    }

    /**
     * 返回短信验证错误码的提示信息
     */
    public static String smsErrorMessage(int code){
        // Follows the same first-match pattern, over the SMS verification codes.
        String errorMessage="";
        // 456 and 457 both ask for a correct phone number, and 468 gets the identity error. Every
        // other code listed (462–465, 467, 472, 476–478) returns the same too-frequent message.
        if(code == GameCodes.phoneInvalid){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_put_correct_phone);
        }else if(code == GameCodes.phoneInvalidAlt){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_put_correct_phone);
        }else if(code == GameCodes.smsFrequent462){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_message_frequent);
        }else if(code == GameCodes.smsFrequent463){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_message_frequent);
        }else if(code == GameCodes.smsFrequent464){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_message_frequent);
        }else if(code == GameCodes.smsFrequent465){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_message_frequent);
        }else if(code == GameCodes.smsFrequent467){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_message_frequent);
        }else if(code == GameCodes.identityError){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_identifity_error);
        }else if(code == GameCodes.smsFrequent472){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_message_frequent);
        }else if(code == GameCodes.smsFrequent476){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_message_frequent);
        }else if(code == GameCodes.smsFrequent477){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_message_frequent);
        }else if(code == GameCodes.smsFrequent478){
            errorMessage= KSApplication.applicationContext.getString(R.string.code_message_frequent);
        }
        return errorMessage;
    }
}
