// Stand-in for the Zendesk Support SDK (not served; a support service, not rebuilt): the screen
// where the player writes a new ticket, opened with the ticket's tags and custom fields. It shows
// them and sends nothing.
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import zendesk.support.CustomField;

public class RequestActivity extends Activity {

    public static final String TAGS = "zendesk.tags";
    public static final String FIELDS = "zendesk.fields";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(String.valueOf(getIntent().getStringArrayListExtra(TAGS)));
        setContentView(text);
    }

    /** The ticket's settings, as the builder made them. */
    public static final class UiConfig {
        final ArrayList<String> tags;
        final ArrayList<CustomField> fields;

        UiConfig(ArrayList<String> tags, ArrayList<CustomField> fields) {
            this.tags = tags;
            this.fields = fields;
        }
    }

    public static final class Builder {
        private final ArrayList<String> tags = new ArrayList<>();
        private final ArrayList<CustomField> fields = new ArrayList<>();

        public Builder withTags(String... values) {
            tags.addAll(Arrays.asList(values));
            return this;
        }

        public Builder withCustomFields(List<CustomField> values) {
            fields.addAll(values);
            return this;
        }

        public UiConfig config() {
            return new UiConfig(new ArrayList<>(tags), new ArrayList<>(fields));
        }

        public void show(Context context, UiConfig config) {
            context.startActivity(new Intent(context, RequestActivity.class)
                    .putStringArrayListExtra(TAGS, config.tags)
                    .putExtra(FIELDS, config.fields));
        }
    }
}
