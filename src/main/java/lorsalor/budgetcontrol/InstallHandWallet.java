package lorsalor.budgetcontrol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Has no layout of its own. It either refreshes the widgets and closes, or opens the store page
 * for Hand Wallet.
 */
public class InstallHandWallet extends Activity {

	private static final int ACTIVITY_DOWNLOAD_HANDWALLET = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		int hwVersion = GeneralFunctions.getPackageVersionNumber(this,"lorsalor.handwallet");
		// -1 means the package was not found. Both tests are kept so a missing package is never
		// mistaken for a version.
		if (hwVersion != -1 && hwVersion >= Global.MIN_HW_MANIFEST_VERSION)
		{
			// Hand Wallet is already installed, just refresh and return
			GeneralFunctions.refreshAllWidgets(this, 3);
			finish();
			return;
		}
		else
		{
			try {
				GeneralFunctions.redrawAllWidgets(this, false,-1);
				// The market: scheme opens the store app. If no app can handle it, the widgets
				// stay redrawn with false and the activity closes.
				Uri uri = Uri.parse("market://details?id=lorsalor.handwallet");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivityForResult(i, ACTIVITY_DOWNLOAD_HANDWALLET);
			} catch (Exception e) {
				finish();
			}
		}		
	}
	
	/**
	 * The store result code is not relied on. The installed version is checked again, so both
	 * install and cancel end in finish().
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    GeneralFunctions.hwErrorLogInfo("InstallHandWallet.onActivityResult", "requestCode=" + requestCode + ", resultCode=" + resultCode);
	    // Check which request we're responding to
	    if (requestCode == ACTIVITY_DOWNLOAD_HANDWALLET) 
	    {
	    	// See if it was installed
			int hwVersion = GeneralFunctions.getPackageVersionNumber(this,"lorsalor.handwallet");
			if (hwVersion != -1 && hwVersion >= Global.MIN_HW_MANIFEST_VERSION)
			{
				GeneralFunctions.refreshAllWidgets(this, 3);
				// Hand Wallet was installed, just return.
				finish();
				return;
			}
			else
			{
				GeneralFunctions.redrawAllWidgets(this, false, -1);
				finish();
				return;
			}
	    }
	}
	
}
