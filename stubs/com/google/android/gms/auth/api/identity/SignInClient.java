// Stand-in for Google Identity's sign-in client (play-services-auth), phone-number hint part only:
// the served library asks Google Play services, which this host doesn't have. The hint comes from
// the device itself: the SIM's number (TelephonyManager.getLine1Number) is offered on
// PhoneNumberHintActivity, whose pick is read back by getPhoneNumberFromIntent. With no number
// to offer the request fails, as the real service does.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SignInClient {
    static final String EXTRA_NUMBERS = "phone_hint_numbers";
    static final String EXTRA_PHONE_NUMBER = "phone_hint_number";

    private final Context context;

    SignInClient(Context context) {
        this.context = context;
    }

    public Task<PendingIntent> getPhoneNumberHintIntent(GetPhoneNumberHintIntentRequest request) {
        String number = null;
        try {
            TelephonyManager telephony = context.getApplicationContext().getSystemService(TelephonyManager.class);
            number = telephony == null ? null : telephony.getLine1Number();
        } catch (SecurityException e) {
            // no access to the SIM: nothing to offer
        }
        if (TextUtils.isEmpty(number)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "No phone number found")));
        }
        Intent sheet = new Intent(context, PhoneNumberHintActivity.class)
                .putExtra(EXTRA_NUMBERS, new String[] {number});
        return Tasks.forResult(PendingIntent.getActivity(context, 0, sheet,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public String getPhoneNumberFromIntent(Intent data) throws ApiException {
        String number = data == null ? null : data.getStringExtra(EXTRA_PHONE_NUMBER);
        if (number == null) {
            throw new ApiException(Status.RESULT_CANCELED);
        }
        return number;
    }
}
