/*
 * Checks at activity creation whether Google Play services is available and, if so, asks the
 * provider installer to update the security provider in the background, recording the outcome
 * through App.getSecurity(). A user-resolvable failure shows the Play services error dialog. Its
 * result arrives in onActivityResult, which flags one retry that onPostResume then starts, and a
 * second result for that dialog gives up. The static providerActive flag is shared by every
 * instance of every subclass, so once an install succeeds, later activities skip the whole check.
 * Subclasses also get clearFragments for emptying the fragment manager.
 */
package com.altero.pugpigbolt.ui.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.altero.pugpigbolt.App;

import java.util.List;

/**
 * Base Activity class for Activities which may require Google Play update and security provider installation
 */
public abstract class GooglePlayServicesUpdateBaseActivity extends AppCompatActivity implements ProviderInstaller.ProviderInstallListener
{
    /**
     * Tri-state retry flag: null means no error dialog result has arrived yet, true means a retry
     * is waiting for onPostResume, and false means the single retry has been started, so a later
     * dialog result gives up.
     */
    private Boolean mRetryProviderInstall = null;
    /**
     * Static, so it lasts across activity instances for the life of the process; only
     * onProviderInstalled sets it, and nothing here resets it.
     */
    private static boolean providerActive = false;
    /**
     * Request code passed to the error dialog and matched in onActivityResult to tell that
     * dialog's result apart from other activity results.
     */
    private static final int ERROR_DIALOG_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(!providerActive)
        {
            boolean needToInstall = false;

            // Only SUCCESS leads to an install attempt; every other status, including unknown
            // codes reaching the default branch, is just logged and then reported as unavailable
            // below.
            int googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

            switch(googlePlayServicesAvailable)
            {
                case ConnectionResult.SUCCESS:
                    App.getLog().i("Google Play services SUCCESS (is available and up to date)");
                    needToInstall = true;
                    break;

                case ConnectionResult.SERVICE_MISSING:
                    App.getLog().i("Google Play services SERVICE_MISSING");
                    break;

                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    App.getLog().i("Google Play services SERVICE_VERSION_UPDATE_REQUIRED");
                    break;

                case ConnectionResult.SERVICE_DISABLED:
                    App.getLog().i("Google Play services SERVICE_DISABLED");
                    break;

                case ConnectionResult.SERVICE_UPDATING:
                    App.getLog().i("Google Play services SERVICE_UPDATING");
                    break;

                case ConnectionResult.SERVICE_INVALID:
                    App.getLog().i("Google Play services SERVICE_INVALID");
                    break;

                default:
                    App.getLog().i("Google Play services ???" + Integer.toString(googlePlayServicesAvailable));
                    break;
            }
            if(needToInstall)
            {
                // The installer reports back asynchronously through onProviderInstalled or
                // onProviderInstallFailed on this activity.
                ProviderInstaller.installIfNeededAsync(this, this);
            }
            else
                onProviderInstallerNotAvailable();
        }
    }

    /**
     * This method is only called if the provider is successfully updated.
     */
    @Override
    public void onProviderInstalled()
    {
        App.getLog().i("Google Play services updated and security provider installed.");
        App.getSecurity().setSecurityProviderInstalled(true);
        providerActive = true;
    }

    /**
     * This method is called if updating fails; the error code indicates whether the error is
     * resolvable.
     */
    @Override
    public void onProviderInstallFailed(final int errorCode, final Intent intent)
    {
        // Cancelling the dialog counts as giving up; going through it instead comes back as an
        // activity result carrying ERROR_DIALOG_REQUEST_CODE.
        if(GoogleApiAvailability.getInstance().isUserResolvableError(errorCode))
        {
            // Recoverable error. Show a dialog prompting the user to install/update/select an installed Google Play services.
            GoogleApiAvailability.getInstance().showErrorDialogFragment(this, errorCode, ERROR_DIALOG_REQUEST_CODE,
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog) { onProviderInstallerNotAvailable(); }
                    });
        }
        else
            onProviderInstallerNotAvailable();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Example trace: the first result turns null into true, and onPostResume retries and sets
        // false; if that retry fails again and its dialog returns, the flag is no longer null, so
        // the else branch gives up.
        if(requestCode == ERROR_DIALOG_REQUEST_CODE)
        {
            // Set a flag so that installation is retried once after the activity resumes.
            if(mRetryProviderInstall == null)
                mRetryProviderInstall = true;
            else
            {
                App.getLog().i("Google Play services not updated and security provider could not be installed. Need to use DeprecatedTLSSocketFactory.");
                onProviderInstallerNotAvailable();
            }
        }
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        // The null check comes first because the flag is a Boolean that starts as null, and
        // unboxing null would throw; the retry waits for resume instead of running inside
        // onActivityResult.
        if(mRetryProviderInstall != null && mRetryProviderInstall)
        {
            // We can now safely retry installation.
            mRetryProviderInstall = false;
            ProviderInstaller.installIfNeededAsync(this, this);
        }
    }

    /**
     * Records that no updated provider is available; providerActive stays false, so the next
     * activity created runs the check again.
     */
    private void onProviderInstallerNotAvailable()
    {
        App.getLog().i("Google Play services security provider could not be installed. Need to use DeprecatedTLSSocketFactory.");
        App.getSecurity().setSecurityProviderInstalled(false);
    }

    /**
     * Removes every fragment from the support fragment manager in one transaction and commits it
     * at once; state loss is allowed so it can run after state has been saved, and nothing happens
     * when there are no fragments.
     */
    protected void clearFragments()
    {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // remove all existing fragments
        if (!fragments.isEmpty())
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for(Fragment fragment : fragments)
                ft.remove(fragment);
            ft.commitNowAllowingStateLoss();
        }
    }
}
