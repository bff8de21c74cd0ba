// Stand-in for Google Play services' GoogleApiClient: Play services is a device service that can't be had here;
// connect() reports onConnected on the main looper when the device has a LocationManager, else onConnectionFailed.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	private final Builder b;
	private boolean connecting, connected;

	private GoogleApiClient(Builder b) {
		this.b = b;
	}

	public Context getContext() {
		return b.ctx;
	}

	/**
	 * Unlike Play services, nothing is reached over a connection: the outcome is only whether the
	 * device has a LocationManager, reported on the main looper unless disconnect() runs first.
	 */
	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting)
					return;
				connecting = false;
				connected = b.ctx.getSystemService(Context.LOCATION_SERVICE) != null;
				if (connected)
					b.callbacks.onConnected(null);
				else
					b.failed.onConnectionFailed(new ConnectionResult());
			}
		});
	}

	public void disconnect() {
		connecting = connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context ctx;
		private ConnectionCallbacks callbacks;
		private OnConnectionFailedListener failed;

		public Builder(Context ctx) {
			this.ctx = ctx;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener failed) {
			this.failed = failed;
			return this;
		}

		/**
		 * The API is ignored here, unlike the library, which registers it with the client.
		 */
		public Builder addApi(Object api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
