// Stand-in for the Adobe Creative SDK image editor's intent. The editor itself is the host's: it
// is started with this intent and returns the edited picture's Uri in "extra-output-uri".
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;

public final class AdobeImageIntent {
	private static final String ACTION_EDIT = "com.adobe.creativesdk.aviary.EDIT";

	private AdobeImageIntent() {
	}

	public static class Builder {
		private final Intent intent = new Intent(ACTION_EDIT);

		public Builder(Context context) {
			intent.putExtra("client-id", AdobeCSDKFoundation.getCredentials().getClientID());
		}

		public Builder setData(Uri uri) {
			intent.setData(uri);
			return this;
		}

		public Intent build() {
			return intent;
		}
	}
}
