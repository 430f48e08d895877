/*
 * Runs once when the app process starts: it creates the messaging database if its file is missing,
 * then starts the Facebook SDK and app-event activation.
 */
package com.talrivex.services;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.talrivex.services.service.constants.CarrierConstants;

public class TalrivexApplication extends Application {


	private Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
		
		// create db if it does not exist
				MessagingDBHelper messagingDBHelper = new MessagingDBHelper(
						getBaseContext());
				// Asks the helper for a readable database only when no database file with that
				// name exists yet.
				if (!Utils.doesDatabaseExist(getBaseContext(),
						CarrierConstants.DATABASE_NAME)) {
					messagingDBHelper.getReadableDatabase();
				}
				// -----------------------------------------------------

                //facebook sdk
                try {
                    // Failures in the Facebook setup are printed and do not stop app startup.
                    FacebookSdk.sdkInitialize(getApplicationContext());
                    AppEventsLogger.activateApp(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

		
	}
}
