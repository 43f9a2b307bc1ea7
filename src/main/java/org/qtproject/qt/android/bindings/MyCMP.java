/*
 * Requests the user's ad consent through the User Messaging Platform on the first getConsent call
 * and starts ads through MyFyber.initAds when ads may be requested. getConsent refreshes the
 * consent state, shows the consent form on the UI thread if UMP requires it, and checks
 * canRequestAds both straight away and after the form closes. consentInformation is shared with
 * revokeConsent, which reopens the privacy options form only after getConsent has set it.
 */
package org.qtproject.qt.android.bindings;

import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

// Manages user consent through the User Messaging Platform
public class MyCMP
{
    /**
     * Null until getConsent runs, which revokeConsent checks before showing any form.
     */
    public  static ConsentInformation consentInformation = null;
    /**
     * Set before the request is sent, so every later getConsent returns at once whether the
     * request succeeded or failed.
     */
    public  static boolean consentFormRequested = false;
    /**
     * Set true on both paths that call MyFyber.initAds.
     */
    public  static boolean doInitAds_ConsentGiven = false;

    public static void getConsent()
    {
        do
        {
            if( consentFormRequested )
            {
                break;
            }
            // Params
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            consentFormRequested = true;
            consentInformation = UserMessagingPlatform.getConsentInformation( MyQtActivity.m_instance );
            // Request
            consentInformation.requestConsentInfoUpdate(
                    MyQtActivity.m_instance,
                    params,
                    () ->
                    {
                        // The success callback hops to the UI thread before loading the form.
                        MyQtActivity.m_instance.runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Shows a form only when UMP reports one is required; otherwise
                                // the listener runs at once with no error.
                                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                        MyQtActivity.m_instance,
                                        ( FormError formError) ->
                                        {
                                            if( formError != null)
                                            {
                                                // Consent gathering failed.
                                                Log.w(MyConstants.LOG_TAG, String.format("MyCMP -loadAndShowError- %s: %s", formError.getErrorCode(), formError.getMessage()));
                                            }
                                            // Checked whether or not the form failed, so consent
                                            // stored earlier still starts ads; the request-error
                                            // listener below only logs and never reaches this
                                            // check.
                                            if( consentInformation.canRequestAds() )
                                            {
                                                Log.d(MyConstants.LOG_TAG, "MyCMP -canRequestAds- after Form");
                                                doInitAds_ConsentGiven = true;
                                                MyFyber.initAds();
                                            }
                                        }
                                    );
                            }
                        } );
                    },
                    ( FormError formError ) ->
                    {
                        // Consent gathering failed.
                        Log.w( MyConstants.LOG_TAG, String.format("MyCMP -requestConsentError- %s: %s", formError.getErrorCode(), formError.getMessage()) );
                    } );
            // Request Ads
            if( consentInformation.canRequestAds() )
            {
                // This check runs right after the request is sent, before its callback, and reads
                // consent stored from an earlier session; when both this and the form path pass,
                // MyFyber.initAds is reached twice in one call.
                Log.d( MyConstants.LOG_TAG, "MyCMP -canRequestAds- on Init" );
                doInitAds_ConsentGiven = true;
                MyFyber.initAds();
            }
            break;
        }
        while( false );
    }

    /**
     * Before getConsent has set consentInformation there is no form to show. The options form
     * opens only when UMP reports it as required, and its result is ignored.
     */
    public static void revokeConsent()
    {
        // Posted to the UI thread because the form is shown from there.
        MyQtActivity.m_instance.runOnUiThread( new Runnable()
        {
                @Override
                public void run()
                {
                    Log.d( MyConstants.LOG_TAG,"showPrivacyOptionsForm" );
                    if( consentInformation != null && consentInformation.getPrivacyOptionsRequirementStatus()== ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED )
                    {
                        UserMessagingPlatform.showPrivacyOptionsForm( MyQtActivity.m_instance,  ( FormError formError ) ->
                        {
                        } );
                    }
                }
            } );
    }


}
