// Stands in for the OMRON connect SDK's client (the SDK cannot be had here): it names the app
// that asks and whether OMRON connect is installed; the app queries OMRON connect's provider itself.
package u9;

import android.content.Context;
import android.content.pm.PackageManager;

public class OmronConnectClient {
    public final Context context;
    public final String packageName;
    public final String accessKey;

    public OmronConnectClient(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        this.accessKey = packageName;
    }

    public boolean isAvailable() {
        try {
            context.getPackageManager().getApplicationInfo("jp.co.omron.healthcare.omron_connect", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
