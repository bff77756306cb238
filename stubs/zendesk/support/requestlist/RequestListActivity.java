// Stand-in for the Zendesk Support SDK (not served; a support service, not rebuilt): the list of
// the player's tickets. It has none to show here.
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class RequestListActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public void show(Context context) {
            context.startActivity(new Intent(context, RequestListActivity.class));
        }
    }
}
