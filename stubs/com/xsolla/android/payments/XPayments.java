// Stand-in for Xsolla Payments' XPayments (not on Maven Central). The pay intent opens the Pay Station page for the
// access token; a result counts as COMPLETED only when the result intent's "status" extra says so (which only tests
// build), anything else is CANCELLED, and no result intent is UNKNOWN.
package com.xsolla.android.payments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.xsolla.android.payments.data.AccessToken;

public class XPayments {
    public enum Status { COMPLETED, CANCELLED, UNKNOWN }

    public static IntentBuilder createIntentBuilder(Context context) {
        return new IntentBuilder();
    }

    public static class IntentBuilder {
        private AccessToken accessToken;
        private boolean useWebview;
        private boolean isSandbox;

        public IntentBuilder accessToken(AccessToken accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public IntentBuilder useWebview(boolean useWebview) {
            this.useWebview = useWebview;
            return this;
        }

        public IntentBuilder isSandbox(boolean isSandbox) {
            this.isSandbox = isSandbox;
            return this;
        }

        public Intent build() {
            Uri page = Uri.parse(isSandbox ? "https://sandbox-secure.xsolla.com/paystation4/" : "https://secure.xsolla.com/paystation4/")
                    .buildUpon().appendQueryParameter("token", accessToken.getToken()).build();
            return new Intent(Intent.ACTION_VIEW, page)
                    .putExtra("useWebview", useWebview);
        }
    }

    public static class Result {
        private final Status status;

        private Result(Status status) {
            this.status = status;
        }

        public static Result fromResultIntent(Intent intent) {
            if (intent == null)
                return new Result(Status.UNKNOWN);
            return new Result("COMPLETED".equals(intent.getStringExtra("status")) ? Status.COMPLETED : Status.CANCELLED);
        }

        public Status getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "Result(status=" + status + ")";
        }
    }
}
